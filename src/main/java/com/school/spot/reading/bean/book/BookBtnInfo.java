/*
 * Serializable data for one touchable area on a page: its location plus English and Chinese text
 * and voice fields.
 */
package com.school.spot.reading.bean.book;

import java.io.Serializable;

public class BookBtnInfo implements Serializable
{
    public String location;
    public String voice;
    public String enword;
    public String envoice;
    public String cnword;
    public String cnvoice;
    public int    btn_num;
}
