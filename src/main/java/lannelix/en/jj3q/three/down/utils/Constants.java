/*
 * Holds the asset path of the textbook data file, which is passed as the path extra when the book
 * opens, and the download status codes stored in download_table.
 */
package lannelix.en.jj3q.three.down.utils;

public class Constants {

    /**
     * 教材配置文件（assets 中）
     */
    public static final String PATH_FILE = "book/data.xml.cn";

    /**
     * 下载状态，存在 download_table.status；SchoolApp 启动时把 1、7 改为暂停 3
     */
    public static class DownloadState {
        /**
         * These are String codes, so compare them with equals, not ==.
         */
        public static final String DOWNLOADING = "1";
        public static final String DOWNLOAD_SUCCESS = "2";
        public static final String PAUSE = "3";
        public static final String DOWNLOAD_FAIL = "4";
        public static final String WAIT = "7";
    }
}
