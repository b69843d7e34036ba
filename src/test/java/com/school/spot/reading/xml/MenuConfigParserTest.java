/*
 * Parses the shipped sample book, and small inline XML documents, with MenuConfigParser. It also
 * drives BaseParser through an anonymous subclass to see which root children reach makeConfig. A
 * parser is read by calling nextConfig until isEnd turns true; for the book, one BookInfo comes
 * back and then null. The sample test also checks that every image and voice the book names exists
 * in the assets.
 */
package com.school.spot.reading.xml;

import com.school.spot.reading.SpotTestSupport;
import com.school.spot.reading.bean.book.BookBtnInfo;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;

import org.junit.Test;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MenuConfigParserTest extends SpotTestSupport {

    @Test
    public void readsTheSampleBook() throws Exception {
        MenuConfigParser parser = new MenuConfigParser(app.getAssets().open("book/data.xml.cn"));
        // A fresh parser over a root with a child is not yet at its end, and the first nextConfig
        // yields the whole book.
        assertFalse(parser.isEnd());
        BookInfo book = (BookInfo) parser.nextConfig();
        assertNull(parser.nextConfig());
        assertTrue(parser.isEnd());

        assertTrue(book.isEnglish());
        // book_size stays the raw string here; BookManager.setBook reads the width and height from
        // it.
        assertEquals("320,480", book.book_size);
        assertEquals(3, book.units.size());
        BookUnitInfo unit = book.units.get(0);
        assertEquals(1, unit.unit_num);
        // A unit's grammar voices are kept as one comma-separated string.
        assertEquals("u1_gr1.mp3,u1_gr2.mp3", unit.unit_grvoice);
        assertEquals(2, unit.pages.size());
        BookPageInfo page = unit.pages.get(0);
        assertEquals("image/p1.png", page.page_image);
        // Index 1 is the page's second button; its location holds four comma-separated numbers,
        // and its voices carry the voice/ prefix.
        BookBtnInfo button = page.buttons.get(1);
        assertEquals("20,120,200,50", button.location);
        assertEquals("I'm Tom.", button.enword);
        assertEquals("voice/u1_p1_2_en.mp3", button.envoice);
        assertEquals("voice/u1_p1_2_cn.mp3", button.cnvoice);
        // The third unit has no grammar element, so unit_grammar stays null; that is the unit the
        // usage screen answers with its empty tip.
        assertNull(book.units.get(2).unit_grammar);

        // every voice the book names is shipped
        List<String> voices = Arrays.asList(app.getAssets().list("book/voice"));
        for (BookUnitInfo u : book.units) {
            // Only even positions of unit_word are checked, each as a word plus .mp3 in the voice
            // folder; the entries between are skipped.
            String[] words = u.unit_word.split(",");
            for (int i = 0; i < words.length; i += 2) {
                assertTrue(words[i], voices.contains(words[i] + ".mp3"));
            }
            for (BookPageInfo p : u.pages) {
                // substring(6) drops the six-character image/ or voice/ prefix, so the name can be
                // matched against the folder listing.
                assertTrue(Arrays.asList(app.getAssets().list("book/image")).contains(p.page_image.substring(6)));
                for (BookBtnInfo b : p.buttons) {
                    assertTrue(b.envoice, voices.contains(b.envoice.substring(6)));
                    assertTrue(b.cnvoice, voices.contains(b.cnvoice.substring(6)));
                }
            }
        }
    }

    @Test
    public void anotherRootReadsNothingAndBrokenXmlThrows() {
        // With a root other than root, the parser has nothing to read and is at its end at once;
        // an unclosed document already fails in the constructor with ParserException.
        assertTrue(new MenuConfigParser(stream("<data>\n<book/>\n</data>")).isEnd());
        try {
            new MenuConfigParser(stream("<root>\n<book>"));
            fail();
        } catch (ParserException expected) {
        }
    }

    @Test
    public void firstAndOnlyChildIsReadAndAChildlessRootEndsAtOnce() throws Exception {
        MenuConfigParser parser = new MenuConfigParser(stream(
                "<root><book><book_type>english</book_type><book_name>A</book_name></book></root>"));
        assertFalse(parser.isEnd());
        // A book element with only a type and a name is enough to yield a BookInfo.
        assertEquals("A", ((BookInfo) parser.nextConfig()).book_name);
        assertNull(parser.nextConfig());
        assertTrue(parser.isEnd());

        // A root with no children is at its end straight away, before any nextConfig.
        assertTrue(new MenuConfigParser(stream("<root/>")).isEnd());

        // The remaining checks build a DOM by hand and remove children between runs, so names sees
        // two, then one, then no unit elements.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(stream("<units><unit/><unit/></units>")).getDocumentElement();
        assertEquals(2, names(root).size());
        root.removeChild(root.getFirstChild());
        assertEquals(Arrays.asList("unit"), names(root));
        root.removeChild(root.getFirstChild());
        assertTrue(names(root).isEmpty());
    }

    /** The tags a parser over the given root hands to makeConfig. */
    private static List<String> names(Element root) throws ParserException {
        // Each element becomes its tag name, so the list records exactly which children the base
        // class visits.
        BaseParser parser = new BaseParser(root) {
            @Override
            protected Object makeConfig(Element element) {
                return element.getTagName();
            }
        };
        List<String> names = new ArrayList<String>();
        while (!parser.isEnd()) {
            Object name = parser.nextConfig();
            // As with the book, nextConfig can hand back null before isEnd turns true, so nulls
            // are skipped rather than counted.
            if (name != null) names.add((String) name);
        }
        return names;
    }

    private static ByteArrayInputStream stream(String xml) {
        // getBytes uses the platform charset; the inline documents are plain ASCII, so that
        // changes nothing.
        return new ByteArrayInputStream(xml.getBytes());
    }
}
