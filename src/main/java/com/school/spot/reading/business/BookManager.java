/*
 * Holds the app's one current book, its page width and height parsed from book_size, and maps a
 * page number to the unit holding it.
 */
package com.school.spot.reading.business;

import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;

public class BookManager {
	private static BookManager mInstance;
	private BookInfo mBookInfo;
	/** 书的页面宽 */
	private int mBeginWidth;
	/** 书的页面高 */
	private int mBeginHeight;

	public static BookManager getInstance() {
		if (mInstance == null) {
			synchronized (BookManager.class) {
				if (mInstance == null) {
					mInstance = new BookManager();
				}
			}
		}
		return mInstance;
	}

	private BookManager() {
	}

	/**
	 * book_size is read as "width,height"; if parsing fails the book is still kept and the old
	 * sizes stay.
	 */
	public void setBook(BookInfo bookInfo) {
		mBookInfo = bookInfo;
		try {
			String[] sizes = mBookInfo.book_size.split(",");
			mBeginWidth = Integer.valueOf(sizes[0]);
			mBeginHeight = Integer.valueOf(sizes[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBeginWidth() {
		return mBeginWidth;
	}

	public int getBeginHeight() {
		return mBeginHeight;
	}
	
	public BookInfo getBooks() {
		return mBookInfo;
	}
	
	/**
	 * Pages count from zero across units: with units of 3 and 5 pages, page 4 fails 4 < 3, count
	 * becomes 3, then 4 < 8 returns the second unit; page 8 returns null.
	 */
	public BookUnitInfo getUnitInfo(int page) {
		if (mBookInfo == null || mBookInfo.units == null) {
			return null;
		}

		int count = 0;
		for (int i = 0; i < mBookInfo.units.size(); i++) {
			BookUnitInfo bookUnitInfo = mBookInfo.units.get(i);
			if (bookUnitInfo != null) {
				if (page < (count + bookUnitInfo.pages.size())) {
					return bookUnitInfo;
				}
				count += bookUnitInfo.pages.size();
			}
		}

		return null;
	}
}
