/*
 * Dialog that asks whether to download a named file, then downloads it on a FileDownloadThread and
 * hands the result to Utils.commandIntall. Progress arrives on the download thread and is posted
 * through the handler, so the progress bar and percentage text are updated on the thread that
 * created the dialog. The confirm button's text doubles as state: when it shows the install label,
 * a click installs currentFile instead of downloading again.
 */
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
 * 自定义Dialog
 */
public class DownloadDialog extends BaseAlertDialog<UpgradeDialog> implements View.OnClickListener {

    final String TAG = "UpgradeDialog";
    File currentFile;
    TextView dialogUpgradeContent;
    TextView dialogUpgradeYesBtb;
    TextView dialogUpgradeText;
    TextView tvCancel;
    ProgressBar dialogUpgradeProgressBar;
    LinearLayout dialogUpgradeDownloadinglayout;
    /**
     * arg1 of 0 means a progress update with the percentage in arg2; any other arg1 switches the
     * dialog to its install state.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                // Updates are dropped once the dialog is closed, because the download thread is
                // not stopped by dismiss.
                if (isShowing()) {
                    dialogUpgradeProgressBar.setProgress(msg.arg2);
                    dialogUpgradeText.setText(msg.arg2 + "%");
                }
            } else {
                dialogUpgradeDownloadinglayout.setVisibility(View.GONE);
                dialogUpgradeYesBtb.setVisibility(View.VISIBLE);
                dialogUpgradeYesBtb.setText("立即安装");
            }
        }
    };
    private String mUrl;
    private String mName;

    public DownloadDialog(Context context, String mUrl, String Name) {
        super(context);
        this.mUrl = mUrl;
        this.mName = Name;
        // Touching outside cannot close the dialog, and onCreateView also turns off cancelling, so
        // the user closes it through the cancel text.
        setCanceledOnTouchOutside(false);
    }

    public DownloadDialog(Context context, UpgradeInfo.DataBean mUpgradeInfo) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        View inflate = View.inflate(mContext, R.layout.dialog_download, null);
        dialogUpgradeContent = (TextView) inflate.findViewById(R.id.dialog_upgrade_content);
        dialogUpgradeYesBtb = (TextView) inflate.findViewById(R.id.dialog_upgrade_yes_btb);
        dialogUpgradeProgressBar = (ProgressBar) inflate.findViewById(R.id.dialog_upgrade_progressBar);
        dialogUpgradeText = (TextView) inflate.findViewById(R.id.dialog_upgrade_text);
        dialogUpgradeDownloadinglayout = (LinearLayout) inflate.findViewById(R.id.dialog_upgrade_downloadinglayout);
        // A maximum of 100 matches the percentage computed in onLoading.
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

    private void dowanloadAPK() {
        dialogUpgradeDownloadinglayout.setVisibility(View.VISIBLE);
        dialogUpgradeYesBtb.setVisibility(View.GONE);
        // From here on, cancel only closes the dialog while the thread keeps downloading, hence
        // the new label.
        tvCancel.setText("后台下载");
        String fileUrl = mUrl;
        FileDownloadThread fileDownloadThread = new FileDownloadThread(fileUrl, new FiledownloadListener() {
            @Override
            public void onCompelet(File file) {
                try {
                    // Stored so that a later click on the install label installs the same file
                    // again.
                    currentFile = file;
                    Utils.commandIntall(file);
                    if (isShowing()) {
                        dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int errocode, String err) {
                dismiss();

            }

            @Override
            public void onLoading(int currentLeng, int totalLeng) {
                Message msg = new Message();
                // Multiplying by 100L first avoids int overflow and keeps precision, e.g. 512000
                // of 2048000 bytes gives 25; an unknown or zero length reports 0.
                long myprogress = totalLeng > 0 ? currentLeng * 100L / totalLeng : 0;
                msg.arg1 = 0;
                msg.arg2 = (int) myprogress;
                handler.sendMessage(msg);
            }

            @Override
            public void onStart() {

            }
        });
        fileDownloadThread.start();
    }

    @Override
    public void setUiBeforShow() {
        super.setUiBeforShow();
        // Puts the name given to the constructor into the prompt before each show.
        dialogUpgradeContent.setText("是否下载《" + mName + "》");
    }

    @Override
    public void onClick(View view) {

        // Compares against the exact label the handler sets, so both texts must change together.
        if (dialogUpgradeYesBtb.getText().toString().equals("立即安装")) {
            Utils.commandIntall(currentFile);
        } else {
            dowanloadAPK();
        }
    }
}
