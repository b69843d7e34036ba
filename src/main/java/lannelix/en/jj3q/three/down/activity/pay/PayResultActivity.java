/*
 * Shows a progress view, waits three seconds, then asks the server for the logged-in user's
 * payment status for a fixed product id. Status "01" switches to a success message and posts a new
 * UserInfo on RxBus. Any other status, a non-success code, a parse failure, a request error or a
 * missing login shows an error line instead. Tapping the button closes the screen, and onDestroy
 * drops the pending delayed message.
 */
package lannelix.en.jj3q.three.down.activity.pay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.PayStatusInfo;
import lannelix.en.jj3q.three.down.net.bean.UserInfo;
import lannelix.en.jj3q.three.down.utils.RxBus;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;

import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {
    private static String TAG = "PayResultActivity";
    private View mLayoutSuccess;
    private View btnConfirm;
    private View mLayoutResult;
    private View mLayoutProgress;
    private TextView mResultContent;

    /**
     * Every message triggers one status query; the only message sent is the delayed one from
     * initViews.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadPayInfo();
        }
    };

    @Override
    protected void initViews() {
        super.initViews();

        setViewsListener(R.id.btnSubmmit);

        mLayoutSuccess = findViewById(R.id.result_success_layout);
        mLayoutProgress = findViewById(R.id.result_progress_layout);
        mLayoutResult = findViewById(R.id.result_layout);
        mResultContent = (TextView) findViewById(R.id.result_content);

        // A single query runs 3000 ms after setup, and nothing in this class repeats it if the
        // status is not yet "01".
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void updateSuccess() {
        mLayoutProgress.setVisibility(View.GONE);
        mLayoutResult.setVisibility(View.VISIBLE);
        // The result layout carries both outcomes; the success layout stays hidden, and only
        // success adds the icon beside the text.
        mLayoutSuccess.setVisibility(View.GONE);
        mResultContent.setText("支付成功\n\n如未自动开通，请再次点击开通图标刷新页面");
        mResultContent.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.zfcg), null, null, null);
    }


    private void loadPayInfo() {
        if (!UserManager.getInstance().isLogin()) {
            // Every call in this class passes -1, so the text always reads "(-1)" followed by
            // extraMsg.
            updateError(-1, "");
            return;
        }
        String userid = UserManager.getInstance().getUserInfo().getUserid();
        String prodid = "2c92c3cc73beb006017768ad7e810365";

        RequestManager.getPayStatus(userid, prodid, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String retCode = obj.optString("code");
                    if (HttpHelper.isSucess(retCode)) {
                        PayStatusInfo info =  TalnoRioGsonUtil.toObject(response,PayStatusInfo.class);
                        // "01" is the only status treated as paid.
                        if("01".equals(info.getData().getStatus())){
                            updateSuccess();
                            RxBus.getInstance().post(new UserInfo());
                        }else{
                            // A status other than "01" reports the top-level message, which may be
                            // empty and leave only the "(-1)" text.
                            updateError(-1, obj.optString("message"));
                        }

                    } else {
                        String message = obj.optString("message");
                        updateError(-1,message);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    updateError(-1, "");

                }

            }

            @Override
            public void onError(Throwable e) {
                // getMessage can return null, which string concatenation turns into the text
                // "null".
                updateError(-1, e.getMessage());

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Builds the failure text plus extraMsg, e.g. extraMsg "timeout" gives a line ending in
     * "(-1)timeout".
     */
    private void updateError(int errorCode, String extraMsg) {
        mLayoutProgress.setVisibility(View.GONE);
        mLayoutResult.setVisibility(View.VISIBLE);
        mResultContent.setText("订单信息获取失败(" + errorCode + ")" + extraMsg);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed message so loadPayInfo never runs after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_pay_result;
    }
}
