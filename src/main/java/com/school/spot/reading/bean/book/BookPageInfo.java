/*
 * Serializable textbook page: its number, image file name and touchable buttons.
 */
package com.school.spot.reading.bean.book;

import java.io.Serializable;
import java.util.ArrayList;

public class BookPageInfo implements Serializable
{
    public String                  page_num;
    public ArrayList<BookBtnInfo> buttons;
    public String                  page_image;
}
