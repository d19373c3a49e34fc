/*
 * Lists volumes, one row per volume showing its ID. The rows come from a copy of the list given to
 * the constructor. There is no setter, so showing new volumes needs a new adapter. getView reuses
 * recycled rows through a holder kept in the view tag and tints the expand icon with the theme
 * color on every bind.
 */
package com.calvodex.ec2manager.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.modal.EBSVolume;

import java.util.ArrayList;
import java.util.List;

public class EbsListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<EBSVolume> ebsVolumeList;

    public EbsListAdapter(Context context, List<EBSVolume> ebsVolumeList) {
        this.context = context;
        // Copies the caller's list, so later additions or removals there do not change the row
        // count.
        this.ebsVolumeList = new ArrayList<EBSVolume>();
        this.ebsVolumeList.addAll(ebsVolumeList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ebsVolumeList.size();
    }

    @Override
    public Object getItem(int position) {
        return ebsVolumeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EBSItemHolder ebsItemHolder;

        // A null convertView means no row to recycle. The holder built here is stored in the tag
        // and read back for recycled rows.
        if (convertView == null) {
            ebsItemHolder = new EBSItemHolder();
            convertView = mInflater.inflate(R.layout.ebs_list_item, null);
            ebsItemHolder.ebs_vol_id = (TextView) convertView.findViewById(R.id.tv_ebs_list_item);
            ebsItemHolder.ebs_expand = (ImageView) convertView.findViewById(R.id.ebs_expand_icon);
            convertView.setTag(ebsItemHolder);
        } else {
            ebsItemHolder = (EBSItemHolder) convertView.getTag();
        }
        ebsItemHolder.ebs_vol_id.setText(ebsVolumeList.get(position).getEbsVolumeId());
        // Applied on every bind, so recycled and new rows get the same tint.
        ebsItemHolder.ebs_expand.setColorFilter(context.getResources().getColor(R.color.main_theme));
        return convertView;
    }

    private static class EBSItemHolder {
        TextView ebs_vol_id;
        ImageView ebs_expand;
    }

}
