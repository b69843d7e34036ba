/*
 * Wraps one row of the more-apps list: a type constant that chooses the layout, plus a payload of
 * any type that the adapter casts according to that type.
 */
package lannelix.en.jj3q.three.down.bean;

import lannelix.en.jj3q.three.down.custom.BaseMultiItemEntity;

public class MoreAppBean<T> extends BaseMultiItemEntity {

    public static final int TYPE_HEAD = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_BOOK = 3;

    private int mTpye = TYPE_HEAD;

    private T t;

    public MoreAppBean(int type, T t) {
        this.mTpye = type;
        this.t = t;
    }

    public T getBean() {
        return t;
    }

    @Override
    public int getItemType() {
        return mTpye;
    }
}
