/*
 * Collects free-text feedback and posts it to the server. A text watcher enables or disables the
 * submit button after every edit. Submitting runs request, which checks the text again and needs a
 * logged-in user before it calls RequestManager.feekback. The response's code field decides
 * between a success toast that clears the input and a failure toast, which carries the server's
 * message when there is one.
 */
package lannelix.en.jj3q.three.down.activity.my;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class FeekbackActivity extends BaseActivity {
    private final static String TAG = "FeekbackActivity";
    private EditText contentTv;
    private Button btnSubmmit;

    @Override
    protected void initViews() {
        super.initViews();

        // Only the back view goes through the shared click handling; the submit button gets its
        // own listener below, so onClick never sees it.
        setViewsListener(R.id.ait_back);
        contentTv = (EditText) findViewById(R.id.content_tv);
        btnSubmmit = (Button) findViewById(R.id.btnSubmmit);
        btnSubmmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });

        // Button state is refreshed only when the text changes, so until the first edit the button
        // keeps whatever state the layout gives it.
        contentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isCanSubmit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.ait_back){
            finish();
        }
    }

    /**
     * A field with at least one character enables the button with the normal colour, and an empty
     * one disables it with the disabled colour. Whitespace counts as content, since
     * TextUtils.isEmpty checks only for null or zero length, so "  " enables submit.
     */
    private void isCanSubmit() {
        if (!TextUtils.isEmpty(contentTv.getText().toString())) {
            btnSubmmit.setBackgroundResource(R.color.btn_nomal);
            btnSubmmit.setEnabled(true);
        } else {
            btnSubmmit.setBackgroundResource(R.color.disabel);
            btnSubmmit.setEnabled(false);
        }
    }

    private void request() {
        String content = contentTv.getText().toString();
        // This checks the text on its own, apart from the button state, which is set only after an
        // edit.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showAppToast(this,"内容不能为空!");
            return;
        }
        // A logged-out user gets neither a request nor a message.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        RequestManager.feekback(content, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String retCode = obj.optString("code");
                    // On success the field is cleared, which fires afterTextChanged and so
                    // disables the button again.
                    if (HttpHelper.isSucess(retCode)) {
                        ToastUtil.showAppToast(FeekbackActivity.this,"反馈成功");
                        contentTv.setText("");
                    } else {
                        // A non-success code shows the server's message appended to the failure
                        // text when it is non-empty; an empty or absent message gives the plain
                        // failure toast.
                        String message = obj.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败: " + message);
                            return;
                        }
                        ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败");
                    }

                } catch (Exception e) {
                    // An unparseable response is treated like a failed submission.
                    e.printStackTrace();
                    ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(FeekbackActivity.this, "反馈失败");
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_feekback;
    }
}
