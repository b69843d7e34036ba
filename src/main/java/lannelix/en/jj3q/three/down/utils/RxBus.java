/*
 * A process-wide event bus on RxJava 1. post pushes any object into one subject, and toObservable
 * returns a stream of only the events of a given type. Owners register their subscriptions with
 * addSubscription and cancel them all at once with unSubscribe.
 */
package lannelix.en.jj3q.three.down.utils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * 事件总线：post 的对象发给订阅了其类型的人；订阅按持有者保存，unSubscribe 时一起取消
 */
public class RxBus {

    private static RxBus mInstance;

    /**
     * SerializedSubject lets post be called from several threads; PublishSubject delivers only
     * events posted after a subscriber joins, so nothing is replayed.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());
    private final HashMap<Object, CompositeSubscription> mSubscriptions = new HashMap<>();

    public static synchronized RxBus getInstance() {
        if (mInstance == null) {
            mInstance = new RxBus();
        }
        return mInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType passes instances of eventType and its subclasses, cast to T.
        return mBus.ofType(eventType);
    }

    public synchronized void addSubscription(Object owner, Subscription subscription) {
        CompositeSubscription subscriptions = mSubscriptions.get(owner);
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
            mSubscriptions.put(owner, subscriptions);
        }
        subscriptions.add(subscription);
    }

    public synchronized void unSubscribe(Object owner) {
        // remove both cancels and forgets the group, so a later addSubscription for the same owner
        // starts a fresh CompositeSubscription. An unknown owner does nothing.
        CompositeSubscription subscriptions = mSubscriptions.remove(owner);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
