/*
 * Keeps the logged-in user in memory and mirrors it in the database. login replaces every stored
 * user row with the given one. logout clears the memory, the stored rows and the saved phone and
 * password preferences, then posts an empty UserInfo on RxBus so subscribers can react.
 */
package lannelix.en.jj3q.three.down.business;

import lannelix.en.jj3q.three.down.db.DBDataUtils;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.RxBus;

import com.lidroid.xutils.exception.DbException;
import com.school.spot.reading.utils.SharedHandler;

public class UserManager {

    private static UserManager mInstance;

    private UserInfo.DataBean mUserInfo;

    private UserManager() {

    }

    public static UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    public void login(UserInfo.DataBean info) {
        this.mUserInfo = info;
        // A null info still clears the in-memory user but leaves the stored rows in place.
        if (null != mUserInfo) {
            DBDataUtils.deleteInfo(UserInfo.DataBean.class);
            try {
                mUserInfo.save();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public UserInfo.DataBean getUserInfo() {
        return mUserInfo;
    }

    /**
     * Reads only the in-memory field, so it is false until login is called with a non-null user in
     * this process.
     */
    public boolean isLogin() {
        return mUserInfo != null ? true : false;
    }

    public void logout() {
        mUserInfo = null;
        DBDataUtils.deleteInfo(UserInfo.DataBean.class);
        SharedHandler.getShared().setValue("key_user_phone", "");
        SharedHandler.getShared().setValue("key_user_psw", "");
        RxBus.getInstance().post(new UserInfo());
    }
}
