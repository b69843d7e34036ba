/*
 * Shows the activity_cancel_account layout and adds nothing beyond BaseActivity's own initViews;
 * it handles no input of its own.
 */
package lannelix.en.jj3q.three.down.activity.user;

import lannelix.en.jj3q.three.down.R;

import com.school.spot.reading.custom.BaseActivity;

public class CancelAccountActivity extends BaseActivity {




    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_cancel_account;
    }
}
