/*
 * Binds each UrlInfo to a row showing its name and either its cost in milliseconds or a failure
 * label with an indicator icon. Rows are reused through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.didi.one.netdiagnosis;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class UrlAdapter extends ArrayAdapter<UrlInfo> {

    private int layoutId;

    public UrlAdapter(Context context, int resource, List<UrlInfo> objects) {
        super(context, resource, objects);
        layoutId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row. Inflating with attachToRoot false
        // leaves attaching the row to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvContent = convertView.findViewById(R.id.content);
            viewHolder.imgArrow = convertView.findViewById(R.id.img_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UrlInfo info = getItem(position);
        String name = info.name;
        if (info.useTrans) {
            name = "* " + name;
        }
        viewHolder.tvName.setText(name);
        // An empty or null failReason counts as success, so a cost of 120 shows "120ms" with the
        // arrow hidden. Any non-empty reason replaces the time with the failure text and shows the
        // arrow.
        if (TextUtils.isEmpty(info.failReason)) {
            viewHolder.tvContent.setText(String.valueOf(info.cost) + "ms");
            viewHolder.imgArrow.setVisibility(View.GONE);
        } else {
            viewHolder.tvContent.setText("失败");
            viewHolder.imgArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvContent;
        ImageView imgArrow;
    }

}
