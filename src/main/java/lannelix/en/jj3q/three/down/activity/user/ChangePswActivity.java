/*
 * Changes the signed-in user's password, using the old password and a new one typed twice.
 * change() checks that all three fields are filled and that the two new entries match, then sends
 * the old and new passwords through RequestManager.changePsw. On a success code the user is logged
 * out through UserManager and the screen closes. Otherwise a toast shows the server's message, or
 * a generic failure if there is none.
 */
package lannelix.en.jj3q.three.down.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.UserManager;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class ChangePswActivity extends BaseActivity {
    private static final String TAG = "ChangePswActivity";
    private EditText etOldPsw,etNewPsw,etConfirmPsw;
    @Override
    protected void initViews() {
        super.initViews();
        etOldPsw = (EditText) findViewById(R.id.etOldPsw);
        etNewPsw = (EditText) findViewById(R.id.etNewPsw);
        etConfirmPsw = (EditText) findViewById(R.id.etConfirmPsw);

        // The back arrow and the submit button are the only views routed to onClick.
        setViewsListener(R.id.ait_back);
        setViewsListener(R.id.btnSubmmit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ait_back:
                finish();
                break;
            case R.id.btnSubmmit:
                change();
                break;
        }
    }

    /**
     * All three empty checks pass the same label, and the first empty field stops the method; the
     * old password is not compared with anything locally.
     */
    private void change(){
        String oldPsw = etOldPsw.getText().toString();
        String newPsw = etNewPsw.getText().toString();
        String confirmPsw = etConfirmPsw.getText().toString();
        if (isEmpty(etOldPsw,"密码")){
            return;
        }
        if (isEmpty(etNewPsw,"密码")){
            return;
        }
        if (isEmpty(etConfirmPsw,"密码")){
            return;
        }
        // A mismatch is an exact, case-sensitive String.equals failure; it marks the confirm
        // field, and nothing is sent.
        if (!newPsw.equals(confirmPsw)){
            etConfirmPsw.setError("密码不一致");
            return;
        }
        RequestManager.changePsw(oldPsw, newPsw, new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A failure reply with an empty message, or a body that is not valid JSON,
                    // reaches the generic toast after the try block.
                    if (HttpHelper.isSucess(jsonObject.optString("code"))) {
                        ToastUtil.showAppToast(ChangePswActivity.this, "修改成功");
                        // The UserManager logout runs before finish(), so the account is signed
                        // out as soon as the change succeeds.
                        UserManager.getInstance().logout();
                        finish();
                        return;
                    } else {
                        final String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(ChangePswActivity.this, "修改失败: " + message);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.showAppToast(ChangePswActivity.this, "修改失败");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The toast appends the Throwable's message; if that message is null, string
                // concatenation prints it as "null".
                ToastUtil.showAppToast(ChangePswActivity.this, "修改失败："+e.getMessage());
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_change_psw;
    }
}
