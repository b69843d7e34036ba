/*
 * Feeds an expandable list from an AppsInfo response: each DataBean is a group row showing its
 * type name, and its apps become child rows with a cover image, a name and a description. setData
 * copies the response's list into the adapter's own list and tells the view to redraw. Every other
 * method indexes into that copy, so callers must go through setData to change what is shown. Group
 * and child rows are recycled through holder objects kept in each row's tag.
 */
package lannelix.en.jj3q.three.down.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.net.bean.AppsInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DwonloadAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the adapter's own copy of the groups; the capacity of 2 is only a starting size, and
     * the list grows as needed.
     */
    private ArrayList<AppsInfo.DataBean> mGroupList = new ArrayList<>(2);

    private Context mContext;

    public DwonloadAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Always clears first, so a null response, a null data list or an empty one all leave the list
     * empty rather than keeping old groups; notifyDataSetChanged runs in every case.
     */
    public void setData(AppsInfo info) {
        mGroupList.clear();
        if (info == null || info.getData() == null || info.getData().size() <= 0) {
        } else {
            List<AppsInfo.DataBean> list = info.getData();
            mGroupList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose apps list is null reports zero children, so the list never asks getChild
        // for that group.
        return mGroupList.get(groupPosition).getApps() == null ? 0 : mGroupList.get(groupPosition).getApps().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Relies on getChildrenCount having bounded childPosition; for a group with three apps,
        // only positions 0 to 2 are requested.
        return mGroupList.get(groupPosition).getApps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions, so group 2 has id 2, and child ids repeat from one group to
        // the next.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // A null convertView means there is no row to recycle: the layout is inflated once, its
        // views are looked up and stored in a holder on the tag, and later reuses read the holder
        // back instead of searching the views again.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_download_item, null, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.download_title);
            holder.ivIndicator = (ImageView) convertView.findViewById(R.id.download_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        AppsInfo.DataBean bean = (AppsInfo.DataBean) getGroup(groupPosition);
        holder.tvTitle.setText(bean.getApptypename());
        // The arrow image follows the expanded state, up when the group is open and down when it
        // is closed.
        holder.ivIndicator.setImageResource(isExpanded ? R.drawable.up : R.drawable.down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_download_child_item, null, false);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.download_icon);
            holder.tvContent = (TextView) convertView.findViewById(R.id.download_content);
            holder.tvVersion = (TextView) convertView.findViewById(R.id.download_version);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        AppsInfo.DataBean.AppsBean bean = (AppsInfo.DataBean.AppsBean) getChild(groupPosition, childPosition);
        // Glide loads the cover URL as a bitmap into the recycled icon view, replacing whatever an
        // earlier row left there.
        Glide.with(mContext).load(bean.getCoverurl()).asBitmap().into(holder.ivIcon);
        holder.tvContent.setText(bean.getAppname());
        // Both branches set the text, so a recycled row never keeps a previous app's description;
        // a null or empty description shows a fixed placeholder instead.
        if (!TextUtils.isEmpty(bean.getDescription())) {
            holder.tvVersion.setText(bean.getDescription());
        } else {
            holder.tvVersion.setText("无");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        TextView tvTitle;
        ImageView ivIndicator;
    }

    class ChildHolder {
        ImageView ivIcon;
        TextView tvContent;
        TextView tvVersion;
    }
}
