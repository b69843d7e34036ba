package lannelix.en.jj3q.three.down.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.net.bean.UpgradeInfo;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

import java.io.File;

/**
 * 版本更新Dialog：显示新版本，下载后安装
 */
public class UpgradeDialog extends BaseAlertDialog<UpgradeDialog> implements View.OnClickListener {

    UpgradeInfo.DataBean mUpgradeInfo;
    TextView dialogUpgradeContent;
    TextView dialogUpgradeYesBtb;
    TextView dialogUpgradeText;
    TextView tvCancel;
    ProgressBar dialogUpgradeProgressBar;
    LinearLayout dialogUpgradeDownloadinglayout;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                if (isShowing()) {
                    dialogUpgradeProgressBar.setProgress(msg.arg2);
                    dialogUpgradeText.setText(msg.arg2 + "%");
                }
            } else {
                try {
                    Utils.commandIntall((File) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        }
    };

    public UpgradeDialog(Context context, UpgradeInfo.DataBean mUpgradeInfo) {
        super(context);
        this.mUpgradeInfo = mUpgradeInfo;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        View inflate = View.inflate(mContext, R.layout.dialog_upgrade, null);
        dialogUpgradeContent = (TextView) inflate.findViewById(R.id.dialog_upgrade_content);
        dialogUpgradeYesBtb = (TextView) inflate.findViewById(R.id.dialog_upgrade_yes_btb);
        dialogUpgradeProgressBar = (ProgressBar) inflate.findViewById(R.id.dialog_upgrade_progressBar);
        dialogUpgradeText = (TextView) inflate.findViewById(R.id.dialog_upgrade_text);
        dialogUpgradeDownloadinglayout = (LinearLayout) inflate.findViewById(R.id.dialog_upgrade_downloadinglayout);
        dialogUpgradeProgressBar.setMax(100);
        dialogUpgradeYesBtb.setOnClickListener(this);
        tvCancel = (TextView) inflate.findViewById(R.id.dialog_upgrade_cancle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        super.setUiBeforShow();
        dialogUpgradeContent.setText("发现新版本 " + mUpgradeInfo.getVersionName() + "\n" + mUpgradeInfo.getDescription());
    }

    @Override
    public void onClick(View view) {
        dialogUpgradeDownloadinglayout.setVisibility(View.VISIBLE);
        dialogUpgradeYesBtb.setVisibility(View.GONE);
        tvCancel.setText("后台下载");
        new FileDownloadThread(mUpgradeInfo.getDownloadurl(), new FiledownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(int currentLeng, int totalLeng) {
                handler.obtainMessage(0, 0, (int) (currentLeng * 100L / totalLeng)).sendToTarget();
            }

            @Override
            public void onCompelet(File file) {
                // 下载结束后在主线程安装
                handler.obtainMessage(0, 1, 0, file).sendToTarget();
            }

            @Override
            public void onError(int errocode, String err) {
                dismiss();
            }
        }).start();
    }
}
