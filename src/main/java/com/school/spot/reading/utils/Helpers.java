/*
 * Opens the exercise screens, passing the page to practise as an intent extra.
 */
package com.school.spot.reading.utils;

import android.app.Activity;
import android.content.Intent;

import com.school.spot.reading.activity.textbook.ChinessExerciseActivity;
import com.school.spot.reading.activity.textbook.EnglishExerciseActivity;
import com.school.spot.reading.bean.book.BookPageInfo;

public class Helpers {

    /**
     * 单词训练, index 为全书的页码
     */
    public static void doEnglishExercisePage(Activity activity, int index) {
        Intent intent = new Intent(activity, EnglishExerciseActivity.class);
        // The target screen reads this value back under the key "index", so both sides must use
        // the same key.
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    /**
     * 听力练习, 练习当前页的按钮
     */
    public static void doChinessExercisePage(Activity activity, BookPageInfo page) {
        Intent intent = new Intent(activity, ChinessExerciseActivity.class);
        // The page goes in under the key "page"; putExtra accepts it only because BookPageInfo is
        // serializable or parcelable.
        intent.putExtra("page", page);
        activity.startActivity(intent);
    }
}
