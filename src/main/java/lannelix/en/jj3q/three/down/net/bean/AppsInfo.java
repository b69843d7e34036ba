/*
 * Parsed reply of the apps request. data is a list of groups, each with a group name (apptypename)
 * and its list of AppsBean apps. An AppsBean carries what is needed to show, download and launch
 * one app: id, name, cover and download urls, description, package name, file size and time, all
 * as strings. Unlike the other reply beans, the list and app fields have setters, so callers can
 * fill or change them after parsing.
 */
package lannelix.en.jj3q.three.down.net.bean;

import java.util.List;

/**
 * 应用分组列表的返回
 */
public class AppsInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One named group; apps is the group's own list, and setApps replaces it as a whole.
     */
    public static class DataBean {
        private String apptypename;
        private List<AppsBean> apps;

        public String getApptypename() {
            return apptypename;
        }

        public List<AppsBean> getApps() {
            return apps;
        }

        public void setApps(List<AppsBean> apps) {
            this.apps = apps;
        }

        /**
         * One app entry. packageName is the kind of value Helper.checkApkExist and Helper.startApp
         * take.
         */
        public static class AppsBean {
            private String id;
            private String appname;
            private String coverurl;
            private String description;
            private String downloadurl;
            private String packageName;
            private String filesize;
            private String lastmodifiedtime;
            /**
             * notifiId has a getter but no setter in this class, so it stays 0 unless a value is
             * set from outside, for example by reflective parsing.
             */
            private int notifiId;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAppname() {
                return appname;
            }

            public void setAppname(String appname) {
                this.appname = appname;
            }

            public String getCoverurl() {
                return coverurl;
            }

            public void setCoverurl(String coverurl) {
                this.coverurl = coverurl;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getDownloadurl() {
                return downloadurl;
            }

            public void setDownloadurl(String downloadurl) {
                this.downloadurl = downloadurl;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public String getFilesize() {
                return filesize;
            }

            public void setFilesize(String filesize) {
                this.filesize = filesize;
            }

            public String getLastmodifiedtime() {
                return lastmodifiedtime;
            }

            public void setLastmodifiedtime(String lastmodifiedtime) {
                this.lastmodifiedtime = lastmodifiedtime;
            }

            public int getNotifiId() {
                return notifiId;
            }
        }
    }
}
