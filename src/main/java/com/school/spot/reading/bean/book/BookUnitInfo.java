/*
 * A textbook unit with title, explanation, grammar, word list and pages; BookInfo.getUnit counts
 * its pages.
 */
package com.school.spot.reading.bean.book;

import java.util.ArrayList;

public class BookUnitInfo
{
    public int                   unit_num;
    public String                unit_title;
    public String                unit_key;
    public String                unit_explain;
    public String                unit_exvoice;
    public String                unit_expression;
    /**
     * Holds comma-separated English and Chinese entries in alternating order, which the word
     * details screen splits into pairs.
     */
    public String                unit_word;
    public String                unit_grvoice;
    public String                unit_grammar;
    public ArrayList<BookPageInfo>     pages;
}
