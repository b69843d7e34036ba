/*
 * Callbacks through which FileDownloadThread reports its start, byte progress, the finished file
 * and failures.
 */
package lannelix.en.jj3q.three.down.custom;

import java.io.File;

/**
 * 展示下载进度
 */

public interface FiledownloadListener {
	void  onStart ();
	void  onLoading (int currentLeng , int  totalLeng);
	void  onCompelet (File file);
	void   onError (int  errocode, String  err);
}
