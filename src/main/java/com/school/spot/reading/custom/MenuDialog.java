/*
 * Shows a grid of menu entries in a dialog with no title. setItems fills the grid through a
 * CommonAdapter and wires taps to a listener that receives the tapped entry.
 */
package com.school.spot.reading.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.school.spot.reading.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 课本菜单: 每项一个图标和名字, 点击后回调并关闭
 */
public class MenuDialog extends Dialog {

    private GridView mGridView;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_menu);
        mGridView = (GridView) findViewById(R.id.gridView);
    }

    /**
     * 图标与名字按位置对应
     */
    public void setItems(final String[] items, final int[] resIds, final IDialogListenter listener) {
        // items and resIds are parallel arrays. resIds must hold at least as many entries as
        // items, because row n takes resIds[n].
        mGridView.setAdapter(new CommonAdapter<String>(getContext(), new ArrayList<String>(Arrays.asList(items)), R.layout.layout_menu_item) {
            @Override
            public void convert(ViewHolder holder, String item) {
                holder.setImageResource(R.id.icon, resIds[holder.getPosition()]);
                holder.setText(R.id.content, item);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first, then the listener gets the tapped view, its text
                // and its position; for example, a tap on the third entry passes items[2] and 2.
                dismiss();
                listener.onCallback(view, items[position], position);
            }
        });
    }

    public interface IDialogListenter {
        void onCallback(View v, String msg, int postionIndex);
    }
}
