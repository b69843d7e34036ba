/*
 * Shows a dialog-styled screen with a title and message from intent extras and plays the
 * comma-separated asset paths through a PlayManager created in onCreate. The close button finishes
 * the screen, and onDestroy exits the manager.
 */
package com.school.spot.reading.activity.textbook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.business.PlayManager;

public class TipActivity extends Activity {


    private PlayManager mPlayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_layout);

        mPlayManager = new PlayManager(this);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("content");
        String paths = getIntent().getStringExtra("paths");

        TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
        TextView dialog_msg = (TextView) findViewById(R.id.dialog_msg);

        if (!TextUtils.isEmpty(paths)) {
            // Each comma-separated entry is passed as one asset; with no paths, nothing plays.
            String[] assets = paths.split(",");
            mPlayManager.playAssets(assets);
        }

        if (!TextUtils.isEmpty(msg)) {
            // Indents the text and starts a new indented line after each full stop, so "A。B"
            // becomes two tabs, A。, a newline, two tabs, B.
            msg = "\t\t" + msg.replace("。", "。\n\t\t");
        }

        dialog_title.setText(title);
        dialog_msg.setText(msg);


    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        mPlayManager.exit();

    }
}
