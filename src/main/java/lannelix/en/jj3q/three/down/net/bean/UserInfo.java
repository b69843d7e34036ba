/*
 * Parsed user reply. Its DataBean carries the user id, nickname and mobile, and can store itself
 * through DataBaseCreator.
 */
package lannelix.en.jj3q.three.down.net.bean;

import lannelix.en.jj3q.three.down.db.DataBaseCreator;

import com.lidroid.xutils.exception.DbException;

/**
 * 登录、微信登录、绑定手机的返回
 */
public class UserInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userid;
        private String nickname;
        private String mobile;

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * 保存当前用户到数据库
         */
        public void save() throws DbException {
            // The inner DataBean is what gets saved here, not the UserInfo wrapper.
            DataBaseCreator.create().save(this);
        }
    }
}
