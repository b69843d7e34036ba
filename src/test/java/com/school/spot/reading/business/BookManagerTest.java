/*
 * Checks the BookManager singleton: the page-to-unit lookup over the current book, and how setBook
 * reads the begin width and height from book_size.
 */
package com.school.spot.reading.business;

import com.school.spot.reading.SpotTestSupport;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.xml.MenuLoader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class BookManagerTest extends SpotTestSupport {

    @Test
    public void getUnitInfoFindsTheUnitOfABookPage() {
        BookManager books = BookManager.getInstance();
        assertNull(books.getUnitInfo(0));

        BookInfo book = MenuLoader.load(app, "book/data.xml.cn");
        books.setBook(book);
        // unit pages: 2, 1, 1
        assertSame(book.units.get(0), books.getUnitInfo(1));
        assertSame(book.units.get(1), books.getUnitInfo(2));
        assertSame(book.units.get(2), books.getUnitInfo(3));
        // Pages 0 and 1 are in the first unit, page 2 in the second and page 3 in the third; page
        // 4 lies past the end and gives null.
        assertNull(books.getUnitInfo(4));

        // a null unit counts no pages
        book.units.add(1, null);
        // The list now reads u1, null, u2, u3, so page 2 still lands on u2, which is now at list
        // index 2.
        assertSame(book.units.get(2), books.getUnitInfo(2));
    }

    @Test
    public void setBookReadsThePageSizeAndKeepsTheLastOneWhenItCannot() {
        BookManager books = BookManager.getInstance();
        books.setBook(MenuLoader.load(app, "book/data.xml.cn"));
        assertEquals(320, books.getBeginWidth());
        assertEquals(480, books.getBeginHeight());

        BookInfo other = new BookInfo();
        // A book_size of "320,480" gave 320 wide and 480 high; "1024" has no second number, so the
        // book is still replaced but the height from the previous book stays.
        other.book_size = "1024";
        books.setBook(other);
        assertSame(other, books.getBooks());
        assertEquals(480, books.getBeginHeight());
    }
}
