/*
 * Base fragment that fixes the lifecycle order for subclasses: onCreate calls initParameter,
 * onCreateView inflates getLayoutID() into mRootView and then calls bindView and initView, and
 * onActivityCreated calls loadData. View lookups go through mRootView, so they only work from
 * onCreateView onward. The fragment itself is the click listener for views registered with
 * setViewsListener.
 */
package lannelix.en.jj3q.three.down.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * 用于寻找控件id
     */
    public View mRootView;

    /**
     * 子类的布局
     */
    public abstract int getLayoutID();

    public void initParameter() {

    }

    /**
     * 设置监听器
     *
     * @param ids
     */
    public void setViewsListener(int... ids) {
        // Ids whose view is missing, and any call made before the root view exists, are silently
        // skipped.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null)
                view.setOnClickListener(this);
        }

    }

    public void initView() {
    }

    public void loadData() {
    }

    public void bindView(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParameter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 当输入框为空判断
     *
     * @param string
     * @param param
     * @return
     */
    public boolean isEmpty(String string, String param) {
        // Returns true for null or empty input and shows a short toast naming the field, so
        // callers can stop early.
        if (TextUtils.isEmpty(string)) {
            Toast.makeText(getActivity(), param + "不能为空", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutID(), container, false);
        bindView(mRootView);
        initView();
        return mRootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public View findViewById(int id) {
        // Returns null before onCreateView has set the root view.
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }


}
