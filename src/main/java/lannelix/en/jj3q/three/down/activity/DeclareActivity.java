/*
 * Static screen that only supplies the declaration layout; BaseActivity builds everything else.
 */
package lannelix.en.jj3q.three.down.activity;

import lannelix.en.jj3q.three.down.R;

import com.school.spot.reading.custom.BaseActivity;

public class DeclareActivity extends BaseActivity{
    @Override
    public int getLayoutID() {
        return R.layout.activity_declare;
    }
}
