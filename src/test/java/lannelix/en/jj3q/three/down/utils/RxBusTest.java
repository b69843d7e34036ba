/*
 * Subscribes a String listener on the RxBus singleton under an owner object, posts a String, an
 * Integer and null, unsubscribes the owner and posts again. Only "a" may arrive, so the type
 * filter must drop both the Integer and the null, and unSubscribe(owner) must stop delivery.
 */
package lannelix.en.jj3q.three.down.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;

public class RxBusTest {

    @Test
    public void deliversPostsOfTheSubscribedTypeUntilTheOwnerUnsubscribes() {
        final List<String> got = new ArrayList<>();
        Object owner = new Object();
        RxBus bus = RxBus.getInstance();
        bus.addSubscription(owner, bus.toObservable(String.class).subscribe(new Action1<String>() {
            public void call(String s) {
                got.add(s);
            }
        }));
        bus.post("a");
        bus.post(1);
        bus.post(null);
        bus.unSubscribe(owner);
        bus.post("b");
        assertEquals(Arrays.asList("a"), got);
    }
}
