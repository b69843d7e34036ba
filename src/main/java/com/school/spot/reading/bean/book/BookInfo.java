/*
 * Describes a textbook: its name, cover, type, units and publishing details. The type string
 * chooses both the menu labels and the menu icons. getUnit maps a page position in the whole book
 * to the unit that contains it by adding up each unit's page count.
 */
package com.school.spot.reading.bean.book;

import com.school.spot.reading.R;

import java.util.ArrayList;

public class BookInfo
{
    public String              book_name;
    public String              book_cover;
    public String              book_type; // english chinese math other
    public ArrayList<BookUnitInfo> units;
    public String              book_ver;
    public String              book_size;
    public String              book_pub;

    public boolean isEnglish()
    {
        return "english".equals(book_type);
    }
    public boolean isChinese()
    {
        return "chinese".equals(book_type);
    }

    public boolean isMath()
    {
        return "math".equals(book_type);
    }

    public boolean isOther()
    {
        return "other".equals(book_type);
    }

    /**
     * Walks the units, adding up page counts until pageIndex is below the running total. With
     * units of 3 and 4 pages, index 5 passes 3 and stops at 7, so it returns unit 1. A null units
     * list or an index past the last page returns 0.
     */
    public int getUnit(int pageIndex)
    {
        if (units != null)
        {
            int offer = 0;
            for (int i = 0; i < units.size(); i++)
            {
                offer += units.get(i).pages.size();
                if (pageIndex < offer)
                {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Gives the menu labels for this book type; any type other than the four known ones returns
     * null, so callers must check for it.
     */
    public String[] getMenuString()
    {
        if ("chinese".equals(book_type))
        {
            return new String[] { "目录", "播放全部", "讲解", "学习要点", "词语解释" };
        }
        else if ("english".equals(book_type))
        {
            return new String[] { "目录", "播放全部", "讲解", "语法", "复习", "单词训练", "听力练习" };
        }
        else if ("math".equals(book_type))
        {
            return new String[] { "目录", "播放全部", "学习要点" };
        }
        else if ("other".equals(book_type))
        {
            return new String[] { "目录", "讲解", "学习要点" };
        }

        return null;
    }

    /**
     * Gives the icon resource IDs listed for each book type next to getMenuString; unknown types
     * return null.
     */
    public int[] getMenuImage()
    {
        if ("chinese".equals(book_type))
        {
            return new int[] { R.drawable.menu_unit, R.drawable.menu_quanwenlandu, R.drawable.menu_jiangjie, R.drawable.menu_review, R.drawable.menu_ciyujieshi, R.drawable.menu_ciyujieshi };
        }
        else if ("english".equals(book_type))
        {
            return new int[] { R.drawable.menu_unit, R.drawable.menu_quanwenlandu, R.drawable.menu_jiangjie, R.drawable.menu_gr, R.drawable.menu_review, R.drawable.menu_exercise, R.drawable.menu_tililianxi  };
        }
        else if ("math".equals(book_type))
        {
            return new int[]{ R.drawable.menu_unit, R.drawable.menu_quanwenlandu, R.drawable.menu_review };
        }
        else if ("other".equals(book_type))
        {
            return new int[]{ R.drawable.menu_unit,  R.drawable.menu_jiangjie, R.drawable.menu_review };
        }
        return null;
    }
}
