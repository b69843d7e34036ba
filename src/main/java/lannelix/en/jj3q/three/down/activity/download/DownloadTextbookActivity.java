/*
 * Shows a featured textbook app in a header and lists further apps per category, with each button
 * reflecting that app's download state. loadData first fills mMap from the stored download table,
 * keyed by download url, and then requests the root app. When that request completes or fails,
 * loadOtherApps refreshes the header and requests the categories, which fill the spinner.
 * Selecting a category puts its apps into the list. RxBus DownloadTable events update mMap and
 * redraw the header or the list, and the subscription is released in onDestroy.
 */
package lannelix.en.jj3q.three.down.activity.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.business.DownloadManager;
import lannelix.en.jj3q.three.down.db.DBDataUtils;
import lannelix.en.jj3q.three.down.db.bean.DownloadTable;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.AppRootInfo;
import lannelix.en.jj3q.three.down.net.bean.AppsInfo;
import lannelix.en.jj3q.three.down.utils.Constants;
import lannelix.en.jj3q.three.down.utils.Helper;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.bumptech.glide.Glide;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.custom.CommonAdapter;
import com.school.spot.reading.custom.ViewHolder;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DownloadTextbookActivity extends BaseActivity {
    private static final String TAG = "DownloadTextbookActivity";
    private MySpiAdapter mySpinAdapter;
    private Spinner mSpinner;
    private ListView mListView;
    private MyAdapter myAdapter;
    List<AppsInfo.DataBean> mSpinnerList = new ArrayList<>(2);
    /**
     * Holds the latest known DownloadTable per download url. It is seeded from the database and
     * overwritten by each RxBus event, and the header and list rows read their button label and
     * progress from it.
     */
    private HashMap<String, DownloadTable> mMap = new HashMap<>(2);
    /**
     * Header app built from the root-app response; it stays null until that response succeeds,
     * which keeps the header hidden.
     */
    private AppsInfo.DataBean.AppsBean mCollectApp;

    @Override
    protected void initParameter() {
        super.initParameter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initSpinnerView();
        // Starts with a null list; rows arrive only when a spinner category is selected.
        myAdapter = new MyAdapter(this, null, R.layout.layout_download_single);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setEmptyView(findViewById(R.id.empty));
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on resume re-runs checkApkExist inside convert, so a package installed while
        // away switches its row to the open label.
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the header from mCollectApp and mMap on every call, looking its views up each time,
     * so it can run repeatedly from RxBus events.
     */
    private void updateHead() {
        View mHead = findViewById(R.id.download_head);
        if (mHead != null) {
            mHead.setVisibility(mCollectApp == null ? View.GONE : View.VISIBLE);
            if (mCollectApp != null) {
                TextView downloadTitle = (TextView) mHead.findViewById(R.id.download_title);
                TextView download_btn = (TextView) mHead.findViewById(R.id.download_btn);
                TextView download_progress = (TextView) mHead.findViewById(R.id.download_progress);
                View downloading = mHead.findViewById(R.id.downloading);
                ImageView download_icon = (ImageView) mHead.findViewById(R.id.download_icon);
                // The indicator is reset before the lookup, so it shows only while the stored
                // status equals DOWNLOADING.
                downloading.setVisibility(View.GONE);
                String btnText = "下载";
                if (mMap != null && mMap.containsKey(mCollectApp.getDownloadurl())) {
                    DownloadTable downloadTable = mMap.get(mCollectApp.getDownloadurl());
                    if (downloadTable != null) {
                        btnText = getBtnText(downloadTable.status);//获得状态
                        // The float cast avoids integer division: progress 512 of total 2048 gives
                        // 0.25 * 100 = 25, shown as 25%, whereas int division would give 0.
                        int progress = (int) (((float) downloadTable.progress / downloadTable.total) * 100);
                        download_progress.setText(progress + "%");

                        downloading.setVisibility(Constants.DownloadState.DOWNLOADING.equals(downloadTable.status) ? View.VISIBLE : View.GONE);
                    }
                }
                // An installed package overrides any status label with the open label, which
                // createListener maps to starting the app.
                download_btn.setText(Helper.checkApkExist(this, mCollectApp.getPackageName()) ? "打开" : btnText);
                // A new listener replaces the previous one on every refresh.
                download_btn.setOnClickListener(createListener(mCollectApp));
                downloadTitle.setText(mCollectApp.getAppname());
                if (!TextUtils.isEmpty(mCollectApp.getCoverurl())) {
                    Glide.with(this).load(mCollectApp.getCoverurl()).placeholder(R.drawable.default_bg).into(download_icon);
                }
            }
        }
    }

    private void initSpinnerView() {
        mySpinAdapter = new MySpiAdapter(this, mSpinnerList, R.layout.layout_download);
        mSpinner = (Spinner) findViewById(R.id.download_spinner);
        mSpinner.setAdapter(mySpinAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppsInfo.DataBean item = (AppsInfo.DataBean) mySpinAdapter.getItem(position);
                // Each selection replaces the list contents with that category's apps.
                loadTextbooks(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    protected void loadData() {
        super.loadData();
        loadDownloadDBData();
        loadAllApp();
        // Events are observed on the main thread because the callback touches views and adapters.
        Subscription subscription = RxBus.getInstance().toObservable(DownloadTable.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadTable>() {
                    @Override
                    public void call(DownloadTable downloadTable) {
                        // The map is updated before either redraw, so both paths see the new
                        // status. An event for the header app redraws only the header; any other
                        // event refreshes the whole list.
                        mMap.put(downloadTable.url, downloadTable);
                        if (mCollectApp != null && !TextUtils.isEmpty(mCollectApp.getDownloadurl()) && mCollectApp.getDownloadurl().equals(downloadTable.url)) {
                            updateHead();
                        } else {
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });
        // Registered under this activity so that onDestroy can release it with unSubscribe(this).
        RxBus.getInstance().addSubscription(this, subscription);
    }

    private void loadDownloadDBData() {
        // Stored rows let buttons show the saved status before any new event arrives; a later row
        // with the same url replaces an earlier one in the map.
        List<DownloadTable> infos = DBDataUtils.getInfos(DownloadTable.class);
        if (infos != null) {
            for (DownloadTable downloadTable : infos) {
                mMap.put(downloadTable.url, downloadTable);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the subscription registered in loadData, so events no longer reach this
        // activity after it is destroyed.
        RxBus.getInstance().unSubscribe(this);
    }

    private void loadTextbooks(AppsInfo.DataBean dataBean) {
        // A null or empty category is ignored, which leaves the previously shown apps in place.
        if (dataBean != null && dataBean.getApps() != null && dataBean.getApps().size() > 0) {
            myAdapter.setData(dataBean.getApps());
        }
    }

    private void loadOtherApps() {
        // This runs from the root-app callbacks, so mCollectApp is already set if that response
        // succeeded, and the header is shown or hidden to match.
        updateHead();
        RequestManager.getApps(new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(DownloadTextbookActivity.this, "加载错误：" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>loadOtherApps response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String ret = object.optString("code");
                    if (HttpHelper.isSucess(ret)) {
                        AppsInfo appsInfo = TalnoRioGsonUtil.toObject(response, AppsInfo.class);
                        filterSelf(appsInfo);
                        if (appsInfo != null && appsInfo.getData() != null && appsInfo.getData().size() != 0) {
                            // Only the spinner receives the categories here; the list is filled
                            // later, when a category is selected.
                            mySpinAdapter.setData(appsInfo.getData());
                        } else {
                            ToastUtil.showAppToast(DownloadTextbookActivity.this, "没有数据");
                        }
                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showAppToast(DownloadTextbookActivity.this, "加载错误：" + message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Keeps only non-empty groups, without this app's own entry
    private void filterSelf(AppsInfo appsInfo) {
        if (appsInfo != null && appsInfo.getData() != null) {
            List<AppsInfo.DataBean> data = appsInfo.getData();
            // Builds new lists instead of removing in place. Each non-empty group gets a copy of
            // its apps without the fixed id, and only groups that still hold apps are kept. For
            // example, a group with that app and two others keeps two, and a group with only that
            // app is dropped.
            List<AppsInfo.DataBean> dataBeans = new ArrayList<>(2);
            for (AppsInfo.DataBean dataBean : data) {
                if (dataBean.getApps() != null && dataBean.getApps().size() != 0) {
                    List<AppsInfo.DataBean.AppsBean> apps = dataBean.getApps();
                    List<AppsInfo.DataBean.AppsBean> appsBeans = new ArrayList<>(2);
                    for (AppsInfo.DataBean.AppsBean appsBean : apps) {
                        if (!"2c92c3cc73beb006017768ad7e810365".equals(appsBean.getId())) {
                            appsBeans.add(appsBean);
                        }
                    }
                    dataBean.setApps(appsBeans);
                }
                if (dataBean != null && dataBean.getApps() != null && dataBean.getApps().size() > 0) {
                    dataBeans.add(dataBean);
                }
            }
            // Replaces the response's list, so the caller sees the filtered groups through the
            // same appsInfo object.
            appsInfo.setData(dataBeans);
        }
    }

    private void loadAllApp() {
        RequestManager.getRootApp(new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
                // loadOtherApps is called from both onCompleted and onError, so the categories are
                // requested once the root request ends, whether or not it succeeded.
                loadOtherApps();
            }

            @Override
            public void onError(Throwable e) {
                loadOtherApps();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String ret = object.optString("code");
                    if (HttpHelper.isSucess(ret)) {
                        AppRootInfo appRootInfo = TalnoRioGsonUtil.toObject(response, AppRootInfo.class);
                        if (appRootInfo != null && appRootInfo.getData() != null) {
                            AppRootInfo.DataBean data = appRootInfo.getData();
                            // Copies the root bean's fields into an AppsBean so the header can
                            // share the mMap lookup, getBtnText and createListener with list rows.
                            // The package name is fixed here for the installed check.
                            mCollectApp = new AppsInfo.DataBean.AppsBean();
                            mCollectApp.setAppname(data.getAppname());
                            mCollectApp.setCoverurl(data.getCoverurl());
                            mCollectApp.setDescription(data.getDescription());
                            mCollectApp.setDownloadurl(data.getDownloadurl());
                            mCollectApp.setPackageName("com.zhihui.primary.textbook");
                            mCollectApp.setFilesize(data.getFilesize());
                            mCollectApp.setId(data.getId());
                            mCollectApp.setLastmodifiedtime(data.getLastmodifiedtime());
                        }
                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getBtnText(String state) {
        String btnText = null;
        // Any status other than downloading or success, including null, yields the download label.
        if (Constants.DownloadState.DOWNLOADING.equals(state)) {
            btnText = "暂停";
        } else if (Constants.DownloadState.DOWNLOAD_SUCCESS.equals(state)) {
            btnText = "安装";
        } else {
            btnText = "下载";
        }
        return btnText;
    }

    class MySpiAdapter extends CommonAdapter<AppsInfo.DataBean> {

        public MySpiAdapter(Context context, List<AppsInfo.DataBean> list, int viewId) {
            super(context, list, viewId);
        }

        @Override
        public void convert(ViewHolder holder, AppsInfo.DataBean item) {
            // Spinner rows show each category's getApptypename value.
            holder.setText(R.id.content, item.getApptypename());
        }
    }

    private View.OnClickListener createListener(final AppsInfo.DataBean.AppsBean apps) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the button's current text, so these literals must match those set
                // by getBtnText, updateHead and convert. Text that matches none of them does
                // nothing.
                TextView textView = (TextView) v;
                String text = textView.getText().toString();
                if ("下载".equals(text)) {
                    Helper.doDownloadService(DownloadTextbookActivity.this, apps.getDownloadurl(), apps.getAppname());
                } else if ("暂停".equals(text)) {
                    DownloadManager.getInstance().doPause(apps.getDownloadurl());
                } else if ("安装".equals(text)) {
                    // The apk file is looked up in the download directory under the download url
                    // followed by .apk.
                    String apkfile = Utils.getApkDownloadPath() + File.separator + apps.getDownloadurl() + ".apk";
                    Utils.commandIntall(new File(apkfile));
                } else if ("打开".equals(text)) {
                    Helper.startApp(DownloadTextbookActivity.this, apps.getPackageName());
                }
            }
        };
    }

    class MyAdapter extends CommonAdapter<AppsInfo.DataBean.AppsBean> {

        public MyAdapter(Context context, List<AppsInfo.DataBean.AppsBean> list, int viewId) {
            super(context, list, viewId);
        }

        @Override
        public void convert(ViewHolder holder, final AppsInfo.DataBean.AppsBean item) {
            holder.setText(R.id.download_title, item.getAppname());
            ImageView download_icon = (ImageView) holder.getView(R.id.download_icon);

            // Reset first so a row bound for an earlier item does not keep its downloading
            // indicator.
            holder.setVisible(R.id.downloading, false);

            String btnText = "下载";
            // Uses the same label and progress rules as the header in updateHead.
            if (mMap != null && mMap.containsKey(item.getDownloadurl())) {
                DownloadTable downloadTable = mMap.get(item.getDownloadurl());
                if (downloadTable != null) {
                    btnText = getBtnText(downloadTable.status);//获得状态
                    int progress = (int) (((float) downloadTable.progress / downloadTable.total) * 100);
                    holder.setText(R.id.download_progress, progress + "%");

                    holder.setVisible(R.id.downloading, Constants.DownloadState.DOWNLOADING.equals(downloadTable.status));
                }
            }
            holder.setText(R.id.download_btn, Helper.checkApkExist(DownloadTextbookActivity.this, item.getPackageName()) ? "打开" : btnText);
            // The size is the filesize value followed by M, so 35 is shown as 35M after the fixed
            // prefix.
            holder.setText(R.id.download_size, "热门教材  " + item.getFilesize() + "M");
            holder.setOnClickListener(R.id.download_btn, createListener(item));
            if (!TextUtils.isEmpty(item.getDescription())) {
                holder.setText(R.id.download_tip, item.getDescription());
            }
            // The tip is hidden when the description is empty, so the setText above only runs when
            // the tip will be shown.
            holder.setVisible(R.id.download_tip, !TextUtils.isEmpty(item.getDescription()));

            if (!TextUtils.isEmpty(item.getCoverurl())) {
                Glide.with(DownloadTextbookActivity.this).load(item.getCoverurl()).placeholder(R.drawable.default_bg).into(download_icon);
            }
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_download_textbook;
    }
}
