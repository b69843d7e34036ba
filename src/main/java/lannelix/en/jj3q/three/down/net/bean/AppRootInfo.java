/*
 * Parsed reply of the rootApp request: a single DataBean under data. It describes one app by id,
 * name, cover and download urls, description, file size and last-modified time, all as strings.
 */
package lannelix.en.jj3q.three.down.net.bean;

/**
 * 教材合集(根应用)的返回
 */
public class AppRootInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Fields have getters only, and every value, file size included, is a String.
     */
    public static class DataBean {
        private String id;
        private String appname;
        private String coverurl;
        private String description;
        private String downloadurl;
        private String filesize;
        private String lastmodifiedtime;

        public String getId() {
            return id;
        }

        public String getAppname() {
            return appname;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public String getDescription() {
            return description;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getLastmodifiedtime() {
            return lastmodifiedtime;
        }
    }
}
