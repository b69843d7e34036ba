/*
 * Account screen that shows the user's name and the actions that need a login. updateUserInfo sets
 * the name and shows or hides the logout, change-password, cancel-account and feedback controls
 * from UserManager's login state. It runs once in initViews and again on every UserInfo event from
 * the RxBus, so a login or logout made elsewhere updates this screen. onClick sends taps to about,
 * share, login, change password, feedback and the web pages. The bus subscription made in
 * initParameter is dropped in onDestroy.
 */
package lannelix.en.jj3q.three.down.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.my.AboutActivity;
import lannelix.en.jj3q.three.down.activity.my.FeekbackActivity;
import lannelix.en.jj3q.three.down.activity.user.ChangePswActivity;
import lannelix.en.jj3q.three.down.activity.user.LoginActivity;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.Helper;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.school.spot.reading.custom.BaseActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyFragment extends BaseActivity {
    private static final String TAG = "MyFragment";
    private TextView tvUserName;
    private Button btnLogout;
    private View mCancelAccount;
    private View mFeedback;

    private View mChangePswLayout;

    @Override
    protected void initParameter() {
        super.initParameter();
        // Callbacks run on the main thread because they change views. They call updateUserInfo,
        // which needs every view field looked up in initViews.
        Subscription subscription = RxBus.getInstance().toObservable(UserInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo o) {
                        updateUserInfo();
                    }
                });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    @Override
    public void initViews() {
        setViewsListener(R.id.ait_back);
        tvUserName = (TextView) findViewById(R.id.my_userName);
        btnLogout = (Button) findViewById(R.id.btnlongin);

        mCancelAccount = findViewById(R.id.my_cancelAccount_layout);
        mFeedback = findViewById(R.id.my_feedback_layout);
        mChangePswLayout = findViewById(R.id.my_change_layout);
        // Called only after all five fields it dereferences have been found.
        updateUserInfo();
        setViewsListener(R.id.my_about_layout,
                R.id.my_share,
                R.id.my_feedback_layout, R.id.my_user_layout,
                R.id.btnlongin,
                R.id.my_change_layout,
                R.id.my_protocol_layout,
                R.id.my_cancelAccount_layout,
                R.id.my_privacy_layout);
    }

    /**
     * When logged in, the label shows the nickname, or the mobile value when the nickname is null
     * or empty. When logged out, the label shows "未登录" and four controls are hidden with GONE, so
     * they take no space.
     */
    private void updateUserInfo() {
        boolean isLogin = UserManager.getInstance().isLogin();
        if (isLogin) {
            UserInfo.DataBean info = UserManager.getInstance().getUserInfo();
            tvUserName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getMobile() : info.getNickname());
            btnLogout.setVisibility(View.VISIBLE);

            mChangePswLayout.setVisibility(View.VISIBLE);
            mCancelAccount.setVisibility(View.VISIBLE);
            mFeedback.setVisibility(View.VISIBLE);
        } else {
            tvUserName.setText("未登录");
            mFeedback.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            mChangePswLayout.setVisibility(View.GONE);
            mCancelAccount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unSubscribe(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_about_layout:
                Utils.startWithActivity(this, AboutActivity.class);
                break;
            case R.id.my_share:
                Helper.share(this);
                break;

            // Opens LoginActivity only when nobody is logged in; a tap while logged in does
            // nothing.
            case R.id.my_user_layout:
                boolean isLogin = UserManager.getInstance().isLogin();
                if (!isLogin) {
                    Utils.startWithActivity(this, LoginActivity.class);
                }
                break;
            case R.id.btnlongin:
                // Nothing on this screen changes here. The views change only when updateUserInfo
                // runs on a UserInfo bus event.
                UserManager.getInstance().logout();
                break;
            case R.id.ait_back:
                finish();
                break;

            case R.id.my_change_layout:
                // Checks login again at tap time rather than trusting the row's visibility, so
                // nothing opens without a login.
                isLogin = UserManager.getInstance().isLogin();
                if (isLogin) {
                    Utils.startWithActivity(this, ChangePswActivity.class);
                }
                break;

            case R.id.my_feedback_layout:
                isLogin = UserManager.getInstance().isLogin();
                if (isLogin) {
                    Utils.startWithActivity(this, FeekbackActivity.class);
                }
                break;
            case R.id.my_cancelAccount_layout:
                // Opens without a login check, even though the row is hidden while logged out.
                Utils.startWebviewActivity(this, "cc.html");
                break;

            case R.id.my_privacy_layout:
                Utils.startWebviewActivity(this, "aa.html");
                break;

            case R.id.my_protocol_layout:
                Utils.startWebviewActivity(this, "bb.html");
                break;
        }
    }

    @Override
    public int getLayoutID() {

        return R.layout.fragment_my;
    }
}
