/*
 * Runs a spelling drill over one unit's word list: it shows the Chinese, plays the English audio
 * and checks the typed English. The unit comes from BookManager by the "index" extra, and its
 * unit_word string is split on commas into mContents. updatePage shows the current Chinese entry
 * and posts playback of "<english>.mp3" after one second. Enter compares the input with the
 * English entry and shows a right or wrong icon, while tip fills in the answer. next moves forward
 * until the last item, and onDestroy cancels pending playback and stops audio.
 */
package com.school.spot.reading.activity.textbook;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.school.spot.reading.R;
import com.school.spot.reading.bean.book.BookUnitInfo;
import com.school.spot.reading.business.BookManager;
import com.school.spot.reading.business.PlayManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

public class EnglishExerciseActivity extends BaseActivity {

    BookUnitInfo mUnitInfo;
    private TextView tvCNContent;
    private EditText etENContent;
    private ImageView ivExerciseResult;

    /**
     * Flat word array: item i's English is at 2i and its Chinese at 2i + 1, so mIndex counts
     * items, not entries.
     */
    private String[] mContents;
    private int mIndex = 0;

    PlayManager mPlayManager;
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutID() {
        return R.layout.activity_english_exercise;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mPlayManager = new PlayManager(this);

        int index = getIntent().getIntExtra("index", -1);
        // When the extra is absent (-1), mContents stays null and updatePage shows and plays
        // nothing.
        if (index != -1) {
            mUnitInfo = BookManager.getInstance().getUnitInfo(index);

            if (mUnitInfo == null) {
                Toast.makeText(this, "本模块没有内容", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            if (TextUtils.isEmpty(mUnitInfo.unit_word)) {
                Toast.makeText(this, "本模块没有内容", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Pairs of "english,chinese" entries
            mContents = mUnitInfo.unit_word.split(",");
        }
    }

    private void play() {
        // The English entry also names the audio asset, so an entry "cat" plays "cat.mp3".
        if (mContents != null && mIndex * 2 < mContents.length) {
            mPlayManager.playAssets(mContents[mIndex * 2] + ".mp3");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mPlayManager.exit();
    }

    private void updatePage() {
        if (mContents != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 1000);

            // The Chinese prompt appears at once, while the audio waits one second.
            tvCNContent.setText(mContents[mIndex * 2 + 1]);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.ait_back);
        tvCNContent = (TextView) findViewById(R.id.exercise_content);
        etENContent = (EditText) findViewById(R.id.exercise_english);
        ivExerciseResult = (ImageView) findViewById(R.id.exercise_result);
        // The result icon stays hidden until the answer is checked.
        ivExerciseResult.setVisibility(View.INVISIBLE);

        updatePage();
        setViewsListener(R.id.exercise_enter, R.id.exercise_reListener, R.id.exercise_next, R.id.exercise_tip);
    }

    private void next() {
        // Example: 6 entries hold items 0, 1 and 2; the index stays on the last one shown.
        if (mIndex + 1 >= mContents.length / 2) {
            ToastUtil.showAppToast(this, "没有下一页了");
            return;
        }
        mIndex++;
        // The icon and input are reset so the previous item's result does not carry over.
        ivExerciseResult.setVisibility(View.INVISIBLE);
        etENContent.setText("");
        updatePage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();

        // After finish on back, the chain below still runs, but the back id matches none of its
        // branches.
        if (v.getId() == R.id.ait_back) {
            finish();
        }

        if (viewId == R.id.exercise_enter) {
            String inputText = etENContent.getText().toString();
            ivExerciseResult.setVisibility(View.VISIBLE);

            // String.equals is exact, so case and spaces count: "Cat" or "cat " is marked wrong
            // against "cat".
            if (inputText.equals(mContents[mIndex * 2])) {
                ivExerciseResult.setImageResource(R.drawable.icon_right);
            } else {
                ivExerciseResult.setImageResource(R.drawable.icon_error);
            }
        } else if (viewId == R.id.exercise_next) {
            next();
        } else if (viewId == R.id.exercise_reListener) {
            play();
        } else if (viewId == R.id.exercise_tip) {
            try {
                // Any exception here, for example when no words were loaded, is printed and
                // otherwise ignored.
                etENContent.setText(mContents[mIndex * 2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
