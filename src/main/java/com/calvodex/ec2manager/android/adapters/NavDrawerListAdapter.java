/*
 * Shows the navigation drawer with two kinds of rows. Items with a title become header rows, and
 * the rest become small menu rows with a name and a tinted icon. getItemViewType picks the kind,
 * so the list only hands back a view of the same kind for reuse. getView fills that view and gives
 * the row at selectedItem the selected background.
 */
package com.calvodex.ec2manager.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.modal.ListItem;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter{
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_MENU_SMALL = 4;
    private LayoutInflater mInflater;
    public static ArrayList<ListItem> navItems;
    /**
     * Position of the highlighted row; it starts at the first row.
     */
    int selectedItem = 0;
    private ArrayList<ListItem> navDrawerItems;
    private Context context;
    boolean stopped;
    /**
     * The last item looked up. getItemViewType and getView both overwrite it, so getView sets it
     * again after asking for the type.
     */
    private ListItem dItem;
    public NavDrawerListAdapter(Context context, List<ListItem> navDrawerItems){
        this.context = context;
        // A copy, so changes to the caller's list don't change the drawer.
        this.navDrawerItems = new ArrayList<ListItem>();
        this.navDrawerItems.addAll(navDrawerItems);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        dItem = navDrawerItems.get(position);
        return (dItem.getTitle() != null)? TYPE_HEADER : TYPE_MENU_SMALL;
    }

    @Override
    public int getViewTypeCount() {
        // Every type returned must be below this count; the two used, 2 and 4, both are.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * A position of 4 leaves the highlight where it was, but the list still redraws.
     */
    public void setSelectedItem(int selectedItem){
        if(selectedItem != 4)
            this.selectedItem = selectedItem;

        notifyDataSetChanged();
    }

    private static class DrawerItemHolder {
        TextView itemName;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DrawerItemHolder holder;
        View v = convertView;
        final int type = getItemViewType(position);
        dItem = navDrawerItems.get(position);
        // Views are looked up when a row is inflated; text and icon are set on every bind, since a
        // reused view shows another row.
        if (v == null) {  

            holder = new DrawerItemHolder();

            switch (type) {
            case TYPE_HEADER:
                // Header rows leave the holder fields unset; only menu rows fill in text and icon
                // below.
                v = mInflater.inflate(R.layout.nav_drawer_header, null);
                break;
            case TYPE_MENU_SMALL:
                v = mInflater.inflate(R.layout.nav_drawer_small_list, null);
                holder.itemName = (TextView) v.findViewById(R.id.tvMainSmallDrawerList);
                holder.icon = (ImageView) v.findViewById(R.id.mainSmallIcon);
                break;
            }
            v.setTag(holder);
        } else {
            holder = (DrawerItemHolder) v.getTag();
        }
        if (type == TYPE_MENU_SMALL) {
            holder.itemName.setText(dItem.getItemName());
            Drawable myIcon = context.getResources().getDrawable(dItem.getIcon());
            // mutate gives this drawable its own state, so the tint doesn't spread to other uses
            // of the same resource.
            myIcon.mutate().setColorFilter(context.getResources().getColor(R.color.dash_icon_color), PorterDuff.Mode.MULTIPLY);
            holder.icon.setImageDrawable(myIcon);
        }
        // Set on every bind, since a reused view may carry the previous row's background.
        if(selectedItem == position){
            v.setBackgroundResource(R.color.nav_drawer_selected);
        }
        else{
            v.setBackgroundResource(R.color.nav_drawer_background);
        }
        return v;
    }
}
