/*
 * Shows a download screen with one featured app behind a clickable root layout and an expandable
 * list of app groups below it. loadData sends two independent requests. The root-app response
 * reveals the root layout and stores its data bean as the view tag. The apps response is filtered
 * by filterSelf, handed to the adapter, and its first group is expanded. Tapping the root layout
 * or a child row opens a confirmation dialog whose positive button starts a DownloadBusiness
 * download with a numeric id.
 */
package lannelix.en.jj3q.three.down.activity.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.adapter.DwonloadAdapter;
import lannelix.en.jj3q.three.down.business.DownloadBusiness;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.AppRootInfo;
import lannelix.en.jj3q.three.down.net.bean.AppsInfo;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DownloadActivity extends BaseActivity {
    private static final String TAG = "";
    private View mRootLayout;
    private DwonloadAdapter mAdapter;
    private ExpandableListView mExpandableListView;

    @Override
    protected void initViews() {
        super.initViews();
        mRootLayout = findViewById(R.id.download_all_layout);
        // Stays hidden until the root-app request returns a data bean; if that request fails or
        // has no data, the layout is never shown and cannot be clicked.
        mRootLayout.setVisibility(View.GONE);
        mAdapter = new DwonloadAdapter(this);
        mExpandableListView = (ExpandableListView) findViewById(R.id.listView);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                if (mAdapter != null) {
                    // The child is cast to AppsBean, so the adapter must supply children of that
                    // type.
                    AppsInfo.DataBean.AppsBean apps = (AppsInfo.DataBean.AppsBean) mAdapter.getChild(groupPosition, childPosition);
                    // The id packs both positions: group 2, child 5 gives 2 * 1000 + 5 = 2005.
                    showDialog(apps.getDownloadurl(), apps.getAppname(), groupPosition * 1000 + childPosition);
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs after the dialog is shown.
                return false;
            }
        });
        // Routes clicks on the root layout to onClick below.
        setViewsListener(R.id.download_all_layout);
    }

    /**
     * Only the positive button acts: it creates a DownloadBusiness with the given url, name and id
     * and calls download(). The negative button has an empty handler and only closes the dialog.
     */
    private void showDialog(final String url, final String name, final int id) {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否下载《" + name + "》")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DownloadBusiness(DownloadActivity.this, url, name, id).download();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The two requests do not depend on each other, so their responses may arrive in either
        // order.
        loadAllApp();
        loadOtherApps();
    }

    private void loadAllApp() {
        RequestManager.getRootApp(new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The body is parsed twice: first as a plain JSONObject to read the code
                    // field, then, only when HttpHelper.isSucess accepts that code, as a whole
                    // into AppRootInfo through Gson.
                    String ret = object.optString("code");
                    if (HttpHelper.isSucess(ret)) {
                        AppRootInfo appRootInfo = TalnoRioGsonUtil.toObject(response, AppRootInfo.class);
                        if (appRootInfo != null && appRootInfo.getData() != null) {
                            mRootLayout.setVisibility(View.VISIBLE);
                            // The data bean is stored as the view tag, where downloadRootApp reads
                            // it back on click, so visibility and tag are set together.
                            mRootLayout.setTag(appRootInfo.getData());
                        }
                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            // The early return only ends the method; with or without a message,
                            // nothing else happens on this path.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A malformed body throws from the JSONObject constructor and is only printed;
                    // the layout stays hidden.
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadOtherApps() {
        RequestManager.getApps(new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(DownloadActivity.this, "加载错误：" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>loadOtherApps response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String ret = object.optString("code");
                    if (HttpHelper.isSucess(ret)) {
                        AppsInfo appsInfo = TalnoRioGsonUtil.toObject(response, AppsInfo.class);
                        // Filtering runs before the emptiness check, so a response whose groups
                        // all end up empty shows the no-data toast.
                        filterSelf(appsInfo);
                        if (appsInfo != null && appsInfo.getData() != null && appsInfo.getData().size() != 0) {
                            mAdapter.setData(appsInfo);
                            // Group 0 is expanded only if it has children; see expandGroup.
                            expandGroup(0);
                        } else {
                            ToastUtil.showAppToast(DownloadActivity.this, "没有数据");
                        }
                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(DownloadActivity.this, "加载错误：" + message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Drops empty groups and this app's own entry from the list
    private void filterSelf(AppsInfo appsInfo) {
        if (appsInfo != null && appsInfo.getData() != null) {
            List<AppsInfo.DataBean> data = appsInfo.getData();
            Iterator<AppsInfo.DataBean> dataIterator = data.iterator();
            // Removal goes through the iterators rather than the lists, which is required to
            // remove while iterating. A group is dropped when its app list is null or empty, or
            // when it becomes empty after apps with the fixed id are removed. For example, a group
            // holding only that app is removed entirely.
            while (dataIterator.hasNext()) {
                AppsInfo.DataBean dataBean = dataIterator.next();
                if (dataBean.getApps() == null || dataBean.getApps().size() == 0) {
                    dataIterator.remove();
                } else {
                    List<AppsInfo.DataBean.AppsBean> apps = dataBean.getApps();
                    Iterator<AppsInfo.DataBean.AppsBean> appsIterator = apps.iterator();
                    while (appsIterator.hasNext()) {
                        AppsInfo.DataBean.AppsBean appsBean = appsIterator.next();
                        if ("2c92c3cc73beb006017768ad7e810365".equals(appsBean.getId())) {
                            appsIterator.remove();
                        }
                    }
                    if (apps.size() == 0) {
                        dataIterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.download_all_layout:
                downloadRootApp(v);
                break;
        }
    }

    private void downloadRootApp(View v) {
        Object tag = v.getTag();
        // Does nothing when the tag is missing or of another type, which is the case until the
        // root request succeeds. Downloads started here always use the id 100.
        if (tag != null && tag instanceof AppRootInfo.DataBean) {
            AppRootInfo.DataBean data = (AppRootInfo.DataBean) tag;
            showDialog(data.getDownloadurl(), data.getAppname(), 100);
        }
    }

    private void expandGroup(int position) {
        // The checks skip expansion when the adapter has no groups or the requested group has no
        // children.
        if (position >= 0 && mAdapter != null && mAdapter.getGroupCount() > 0 && mAdapter.getChildrenCount(position) > 0) {
            mExpandableListView.expandGroup(position);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_download;
    }
}
