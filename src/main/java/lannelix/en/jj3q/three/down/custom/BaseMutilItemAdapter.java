/*
 * Multi-type list adapter that starts with an empty list and installs an empty view holding a
 * loading spinner and a no-data notice. The inner EmptyViewManager inflates that view and switches
 * between its two states. The adapter's public methods forward to it, so callers switch to loading
 * before a request and to no-data after an empty result.
 */
package lannelix.en.jj3q.three.down.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public abstract class BaseMutilItemAdapter<T extends BaseMultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {
    EmptyViewManager emptyViewManager;

    public BaseMutilItemAdapter(Context mContext) {
        super(new ArrayList<T>());
        // mContext must be set before initEmptyView, because the EmptyViewManager constructor
        // inflates its layout with it.
        this.mContext = mContext;
        this.initEmptyView();
    }

    private void initEmptyView() {
        this.emptyViewManager = new EmptyViewManager();
    }

    public void onLoading() {
        emptyViewManager.onLoading();
    }

    public void onNoData() {
        // Shows the no-data notice only when the list is empty; with items present the call does
        // nothing.
        if (getData() == null || getData().size() == 0) {
            emptyViewManager.onNoData();
        }
    }

    public void onNoDataText(String noData) {
        emptyViewManager.setNodataText(noData);
    }

    public void setNodataPic(int res) {
        emptyViewManager.setNodataPic(res);
    }

    public void setOnRefreshClick(View.OnClickListener onRefreshListener) {
        emptyViewManager.setOnRefreshClick(onRefreshListener);
    }

    public EmptyViewManager getEmptyViewManager() {
        return emptyViewManager;
    }

    public void isHaveDatas() {
        if (getData().size() == 0) {
            onNoData();
        }
    }

    public class EmptyViewManager {
        View mEmptyView;
        ProgressBar loading;
        View notification_layout;
        TextView nodata;
        ImageView nodata_pic;

        public EmptyViewManager() {
            mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.item_recycleview_emptyview, null);
            // Registers the inflated view with the enclosing adapter, which shows it when the list
            // has no items.
            setEmptyView(mEmptyView);
            loading = (ProgressBar) mEmptyView.findViewById(R.id.recycle_empty_progressbar);
            notification_layout = mEmptyView.findViewById(R.id.recycle_empty_notification_layout);
            nodata = (TextView) mEmptyView.findViewById(R.id.recycle_empty_nodata);
            nodata_pic = (ImageView) mEmptyView.findViewById(R.id.recycle_empty_nodata_pic);
        }

        public void setNodataText(String noData) {
            nodata.setText(noData);
        }

        public void setNodataPic(int res) {
            nodata_pic.setImageResource(res);
        }

        /**
         * Hides the notice and shows the spinner; onNoData does the exact reverse.
         */
        private void onLoading() {
            notification_layout.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        private void onNoData() {
            notification_layout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }

        private void setOnRefreshClick(View.OnClickListener listener) {
            // The listener sits on the no-data text, so tapping the message triggers the refresh.
            nodata.setOnClickListener(listener);
        }

        public TextView getNodata() {
            return nodata;
        }
    }
}
