/*
 * Loads the book config through one MyAsyncTask: doWork returns the book BookManager already
 * holds, or loads it with MenuLoader from mPath and hands it to BookManager, and afterWorkCallback
 * reports onError for a null result and onSuccess otherwise.
 */
package com.school.spot.reading.business;

import com.school.spot.reading.SpotApp;
import com.school.spot.reading.bean.book.BookInfo;
import lannelix.en.jj3q.three.down.custom.IMyTaskCallBack;
import lannelix.en.jj3q.three.down.custom.MyAsyncTask;
import com.school.spot.reading.xml.MenuLoader;

public class InitConfigManager implements IMyTaskCallBack {
	private MyAsyncTask mAsyncTask;
	private IReadConfigCallback mCallback;

	public InitConfigManager() {
		mAsyncTask = new MyAsyncTask(this, 0);
	}

	private String mPath = "book/data.xml.cn";

	/**
	 * mPath is set before execute so doWork reads the new path; the other overload keeps the
	 * current one.
	 */
	public void startReadConfig(String path, IReadConfigCallback callback) {
		mPath = path;
		mCallback = callback;
		mAsyncTask.execute("");
	}

	public void startReadConfig(IReadConfigCallback callback) {
		mCallback = callback;
		mAsyncTask.execute("");
	}

	public void exit() {
		mAsyncTask.cancel(true);
	}

	@Override
	public Object doWork(Object object, int type) {
		// An already loaded book is returned as is, without reading mPath.
		BookInfo bookInfo = BookManager.getInstance().getBooks();
		if (bookInfo != null) {
			return bookInfo;
		}

		bookInfo = MenuLoader.load(SpotApp.sContext, mPath);
		BookManager.getInstance().setBook(bookInfo);
		return bookInfo;
	}

	@Override
	public void afterWorkCallback(Object result, int type) {
		if (mCallback != null) {
			if (result == null) {
				mCallback.onError();
			} else {
				mCallback.onSuccess();
			}
		}
	}

	public interface IReadConfigCallback {
		public void onSuccess();

		public void onError();
	}

}
