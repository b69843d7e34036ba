/*
 * Parsed reply of the appUpdate request; data describes the offered release by version code, name,
 * description and download url.
 */
package lannelix.en.jj3q.three.down.net.bean;

/**
 * 版本更新的返回
 */
public class UpgradeInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int versionCode;
        private String versionName;
        private String description;
        private String downloadurl;

        /**
         * versionCode is an int, the same kind of value Utils.getAppVersionCode returns for the
         * installed app.
         */
        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public String getDownloadurl() {
            return downloadurl;
        }
    }
}
