/*
 * Renders a mixed list of MoreAppBean items in three layouts: a header for the whole app bundle,
 * section titles, and app icons. The constructor registers each type constant with its layout.
 * convert then switches on the holder's view type and casts the item's payload to the class that
 * type carries. Header taps open an update download dialog, and icon taps ask for confirmation
 * before starting a DownloadBusiness download.
 */
package lannelix.en.jj3q.three.down.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.bean.MoreAppBean;
import lannelix.en.jj3q.three.down.business.DownloadBusiness;
import lannelix.en.jj3q.three.down.custom.BaseMutilItemAdapter;
import lannelix.en.jj3q.three.down.custom.UpdateManager;
import lannelix.en.jj3q.three.down.net.bean.AppRootInfo;
import lannelix.en.jj3q.three.down.net.bean.AppsInfo;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

public class MoreAppAdapter extends BaseMutilItemAdapter<MoreAppBean> {
    public MoreAppAdapter(Context context) {
        super(context);
        // Item types must be registered here before any row is bound, or the base adapter has no
        // layout for them.
        attachItemType();
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreAppBean item) {
        // The cast in each branch only holds if the item was built with the matching payload: HEAD
        // with AppRootInfo.DataBean, TITLE with a String, and BOOK with
        // AppsInfo.DataBean.AppsBean.
        if (helper.getItemViewType() == MoreAppBean.TYPE_HEAD) {
            final AppRootInfo.DataBean allInfo = (AppRootInfo.DataBean) item.getBean();
            helper.setText(R.id.app_allTime, allInfo.getLastmodifiedtime());
            ImageView ivIcon = helper.getView(R.id.app_allIcon);
            Integer iconRes = R.drawable.app_icon;
            // The icon is always the bundled app_icon drawable, not a per-app image; ic_launcher
            // is shown if that load fails.
            Glide.with(mContext).load(iconRes).error(R.drawable.ic_launcher).into(ivIcon);
            helper.setOnClickListener(R.id.app_allLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateManager manager = new UpdateManager(mContext);
                    manager.downloadDialog(allInfo.getDownloadurl(), allInfo.getAppname(), true);
                }
            });
        } else if (helper.getItemViewType() == MoreAppBean.TYPE_TITLE) {
            // A title payload such as Games is shown as ">> Games".
            helper.setText(R.id.app_title, ">> " + (String) item.getBean());
        } else if (helper.getItemViewType() == MoreAppBean.TYPE_BOOK) {
            final AppsInfo.DataBean.AppsBean app = (AppsInfo.DataBean.AppsBean) item.getBean();
            ImageView ivIcon = helper.getView(R.id.more_app_icon);
            Integer iconRes = R.drawable.app_icon;
            Glide.with(mContext).load(iconRes).error(R.drawable.ic_launcher).into(ivIcon);
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The app's own notification id is passed through so its progress notification
                    // stays separate from other downloads.
                    showDialog(app.getDownloadurl(), app.getAppname(), app.getNotifiId());
                }
            });
        }
    }

    /**
     * Builds a confirmation dialog that names the app. Only the positive button creates a
     * DownloadBusiness and starts it; the negative button just closes the dialog.
     */
    private void showDialog(final String url, final String name, final int id) {
        new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("是否下载《" + name + "》").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadBusiness down = new DownloadBusiness(mContext, url, name, id);
                down.download();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    public void attachItemType() {
        addItemType(MoreAppBean.TYPE_HEAD, R.layout.layout_more_app_head);
        addItemType(MoreAppBean.TYPE_TITLE, R.layout.layout_more_app_title);
        addItemType(MoreAppBean.TYPE_BOOK, R.layout.layout_more_app_icon);
    }
}
