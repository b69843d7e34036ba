/*
 * Home screen that sends menu taps to the reading, word, usage, download and account screens and
 * keeps the pay-lock state current. loadData subscribes to UserInfo events on the RxBus, fetches
 * the pay status and checks for an app upgrade, and every UserInfo event fetches the pay status
 * again. mPayStatusInfo caches the server answer, and isLock falls back to the stored
 * key_pay_status flag until that answer arrives. A broadcast with action "action_do_pay" drives
 * the unlock flow through MyReceiver, which may log in again, open the pay screen or broadcast
 * ACTION_UNLOCK. onDestroy releases both the receiver and the bus subscription.
 */
package lannelix.en.jj3q.three.down.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.download.DownloadActivity;
import lannelix.en.jj3q.three.down.activity.download.DownloadTextbookActivity;
import lannelix.en.jj3q.three.down.activity.my.AboutActivity;
import lannelix.en.jj3q.three.down.activity.pay.PayActivity;
import lannelix.en.jj3q.three.down.activity.user.LoginActivity;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.custom.UpgradeDialog;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.PayStatusInfo;
import lannelix.en.jj3q.three.down.net.bean.UpgradeInfo;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.Constants;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.StringUtil;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.activity.SpotSplashActivity;
import com.school.spot.reading.activity.read.CrazyReadActivity;
import com.school.spot.reading.activity.use.UseListActivity;
import com.school.spot.reading.activity.word.WordListActivity;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.SharedHandler;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Registered in initParameter and unregistered in onDestroy. The two calls must stay paired,
     * or unregisterReceiver throws.
     */
    private MyReceiver myReceiver;
    /**
     * Pay status from the last successful server answer. It is null until the first success and is
     * reset to null whenever loadPayInfo finds no login.
     */
    private PayStatusInfo.DataBean mPayStatusInfo;

    @Override
    protected void initParameter() {
        super.initParameter();

        myReceiver = new MyReceiver();
        // Registered at runtime, so "action_do_pay" broadcasts are only handled while this
        // activity exists.
        IntentFilter intentFilter = new IntentFilter("action_do_pay");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.home_enter, R.id.home_icon,
                R.id.main_my, R.id.main_crazy_read,
                R.id.main_home, R.id.main_word, R.id.home_about,
                R.id.main_use, R.id.main_download_app, R.id.main_download_textbook);
    }

    @Override
    protected void loadData() {
        // Each UserInfo posted on the bus triggers a pay-status refresh on the main thread that
        // does not open the pay page. The subscription is filed under this activity so onDestroy
        // can drop it.
        Subscription subscription = RxBus.getInstance().toObservable(UserInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo o) {
                        loadPayInfo(false);
                    }
                });

        RxBus.getInstance().addSubscription(this, subscription);

        loadPayInfo(false);

        checkAppUpdate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.home_enter:
            case R.id.home_icon:    // 开始练习
                doTextboot();
                break;

            case R.id.main_my:
                Utils.startWithActivity(this, MyFragment.class);
                break;
            case R.id.main_crazy_read:
                Intent crazyRead = new Intent(MainActivity.this, CrazyReadActivity.class);
                crazyRead.putExtra("path", Constants.PATH_FILE);
                startActivity(crazyRead);
                break;
            case R.id.main_home:
                Utils.startWebviewActivity(this, "dd.html");

                break;
            case R.id.main_word:
                startActivity(new Intent(MainActivity.this, WordListActivity.class));
                break;
            case R.id.home_about:
                Utils.startWithActivity(this, AboutActivity.class);
                break;
            case R.id.main_use:
                Intent use = new Intent(MainActivity.this, UseListActivity.class);
                use.putExtra("path", Constants.PATH_FILE);
                startActivity(use);
                break;
            case R.id.main_download_app:
                Utils.startWithActivity(this, DownloadActivity.class);
                break;
            case R.id.main_download_textbook:
                Utils.startWithActivity(this, DownloadTextbookActivity.class);
                break;
        }
    }

    /**
     * Returns true when StringUtil.getPhoneNum gives null or empty text, and in that case also
     * opens PermissionActivity. A caller must stop its flow when this returns true.
     */
    private boolean isImeiEmpty() {
        String imei = StringUtil.getPhoneNum(this);
        if (TextUtils.isEmpty(imei)) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * isLock is read at launch time. If no status is cached yet, the splash screen gets the stored
     * flag (locked by default) while a refresh starts in the background.
     */
    private void doTextboot() {
        Intent intent = new Intent(MainActivity.this, SpotSplashActivity.class);
        intent.putExtra("path", Constants.PATH_FILE);
        intent.putExtra("lock", isLock());
        startActivity(intent);
    }

    /**
     * There are three outcomes. With no login it opens LoginActivity. When logged in with no
     * cached status it calls loadPayInfo(true), which comes back here once a still-locked status
     * arrives. Otherwise PayActivity receives the cached DataBean as the "info" extra.
     */
    private void doPay() {
        boolean isLogin = UserManager.getInstance().isLogin();
        if (!isLogin) {
            Utils.startWithActivity(this, LoginActivity.class);
            return;
        }
        // 已经登录,
        if (mPayStatusInfo == null) {
            loadPayInfo(true);
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("info", mPayStatusInfo);
            startActivity(intent);
        }
    }

    /**
     * Sends one upgrade request. The dialog appears only for a success code with a data block
     * whose versionCode is above the installed one: for example, 18 against a local 17 shows it,
     * and 17 against 17 does not. Network and parse errors are ignored.
     */
    private void checkAppUpdate() {
        RequestManager.appUpdate(new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    if (HttpHelper.isSucess(code)) {
                        int localVersion = Utils.getAppVersionCode(MainActivity.this);
                        UpgradeInfo upgradeInfo = TalnoRioGsonUtil.toObject(response, UpgradeInfo.class);
                        if (upgradeInfo != null && upgradeInfo.getData() != null) {
                            if (upgradeInfo.getData().getVersionCode() > localVersion) {
                                UpgradeDialog updataDialog = new UpgradeDialog(MainActivity.this, upgradeInfo.getData());
                                updataDialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without a login it clears the cache and sends no request. When the stored key_user_imei
     * equals "aaaaaaaaaaaaa" it also returns without a request and keeps the cache, and MyReceiver
     * covers that case by calling doLogin. doPayPage decides whether a successful answer goes on
     * to the pay or unlock step or only refreshes state.
     */
    private void loadPayInfo(final boolean doPayPage) {
        boolean isLogin = UserManager.getInstance().isLogin();
        if (!isLogin) {
            mPayStatusInfo = null;
            return;
        }

        String imei = SharedHandler.getShared().getValue("key_user_imei");
        if ("aaaaaaaaaaaaa".equals(imei)) return;

        String userid = UserManager.getInstance().getUserInfo().getUserid();
        RequestManager.getPayStatus(userid, "YOUR_PAY_APP_ID", new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // Only a network failure shows a toast. A non-success code or a parse error is
                // silent and keeps the old cache.
                ToastUtil.showAppToast(MainActivity.this, "获取支付信息失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    if (HttpHelper.isSucess(code)) {
                        PayStatusInfo data = TalnoRioGsonUtil.toObject(response, PayStatusInfo.class);

                        // The cache is replaced before isLock runs, so isLock reads the fresh
                        // status and does not start another refresh. Storing the result keeps
                        // later fallbacks current.
                        mPayStatusInfo = data.getData();

                        boolean lock = MainActivity.this.isLock();
                        SharedHandler.getShared().setValue("key_pay_status", lock);

                        // If the status is still locked, doPay now finds a cached status and opens
                        // PayActivity. If it is unlocked, ACTION_UNLOCK is broadcast instead.
                        if (doPayPage) {
                            if (lock) {
                                doPay();
                            } else {
                                MainActivity.this.sendBroadcast(new Intent(com.school.spot.reading.utils.Constants.ACTION_UNLOCK));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Locked means any status other than "01": for example, "01" gives false, while "00" or a null
     * status gives true. With nothing cached it starts a silent refresh and answers from
     * key_pay_status, which defaults to locked.
     */
    private boolean isLock() {
        if (mPayStatusInfo == null) {
            // 未得到结果
            loadPayInfo(false);
            return SharedHandler.getShared().getBooleanValue("key_pay_status", true);
        } else {
            return !"01".equals(mPayStatusInfo.getStatus());
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations, so neither the receiver nor the bus callback runs against a
        // destroyed activity.
        unregisterReceiver(myReceiver);
        RxBus.getInstance().unSubscribe(this);
    }

    /**
     * Logs in again with the phone and password kept in shared preferences plus the current device
     * id. On success it stores that id under key_user_imei, which lets loadPayInfo get past its
     * early return, then updates UserManager and continues with loadPayInfo(true). Every failure
     * logs the user out and shows a toast.
     */
    private void doLogin() {
        String userName = SharedHandler.getShared().getValue("key_user_phone");
        String userPsw = SharedHandler.getShared().getValue("key_user_psw");
        String imei = StringUtil.getPhoneNum(this);
        RequestManager.login(userName, userPsw, imei, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                UserManager.getInstance().logout();
                ToastUtil.showAppToast(MainActivity.this, "同步信息失败，建议重新登录");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.optString("code");
                    if (HttpHelper.isSucess(code)) {
                        UserInfo data = TalnoRioGsonUtil.toObject(response, UserInfo.class);
                        SharedHandler.getShared().setValue("key_user_imei", imei);
                        UserManager.getInstance().login(data.getData());
                        loadPayInfo(true);
                        // Returning here skips the shared logout below. That logout runs for an
                        // error code that has no message and for parse exceptions.
                        return;
                    } else {
                        String message = obj.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(MainActivity.this, "同步信息失败，建议重新登录: " + message);
                            UserManager.getInstance().logout();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UserManager.getInstance().logout();
                ToastUtil.showAppToast(MainActivity.this, "同步信息失败，建议重新登录");
            }
        });
    }


    /**
     * Without a login it opens LoginActivity. With a login it first requires a device id. It then
     * logs in again when the stored key_user_imei equals "aaaaaaaaaaaaa"; otherwise it opens
     * payment if locked or broadcasts ACTION_UNLOCK if not.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLogin = UserManager.getInstance().isLogin();
            if (isLogin) {
                String imei = SharedHandler.getShared().getValue("key_user_imei");
                boolean result = isImeiEmpty();
                if (result) {
                    return;
                }
                if ("aaaaaaaaaaaaa".equals(imei)) {
                    doLogin();
                } else {
                    if (isLock()) {
                        doPay();
                    } else {
                        MainActivity.this.sendBroadcast(new Intent(com.school.spot.reading.utils.Constants.ACTION_UNLOCK));
                    }
                }
            } else {
                Utils.startWithActivity(MainActivity.this, LoginActivity.class);
            }
        }
    }

}
