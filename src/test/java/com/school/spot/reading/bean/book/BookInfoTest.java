/*
 * Checks BookInfo.getUnit, which maps a zero-based page index to the index of the unit holding it,
 * using the sample book's units of 2, 1 and 1 pages.
 */
package com.school.spot.reading.bean.book;

import com.school.spot.reading.SpotTestSupport;
import com.school.spot.reading.xml.MenuLoader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BookInfoTest extends SpotTestSupport {

    @Test
    public void getUnitGivesTheUnitIndexOfABookPage() {
        BookInfo book = MenuLoader.load(app, "book/data.xml.cn");
        // unit pages: 2, 1, 1
        assertEquals(0, book.getUnit(1));
        assertEquals(1, book.getUnit(2));
        assertEquals(2, book.getUnit(3));
        // Index 4 lies past the last page and falls back to 0, as does every index once units is
        // null.
        assertEquals(0, book.getUnit(4));

        book.units = null;
        assertEquals(0, book.getUnit(3));
    }
}
