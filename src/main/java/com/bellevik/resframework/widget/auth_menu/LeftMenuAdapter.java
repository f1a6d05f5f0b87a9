/*
 * Binds a list of menu entries to the rows of a list view, each row showing the entry's name and
 * an icon. The icon's drawable name is resolved through MenuUtil.getResource, which falls back to
 * a default drawable for names it cannot find. Rows are recycled through a ViewHolder kept in each
 * row's tag.
 */
package com.bellevik.resframework.widget.auth_menu;

import android.content.Context;
import android.support.v7.view.menu.MenuAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevik.resframework.R;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter {

    private static final String TAG = MenuAdapter.class.getSimpleName();

    private LayoutInflater mInflater = null;

    /**
     * Entries shown, in list order; only the two-argument constructor sets it, and getCount and
     * getView read it directly.
     */
    private List<MenuEntity> list = null;

    public LeftMenuAdapter() {
    }

    public LeftMenuAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public LeftMenuAdapter(Context context, List<MenuEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the MenuEntity, so callers that need the entry
        // must index their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A fresh row is inflated and its two child views are looked up once; a recycled row
        // reuses the holder stored in its tag and skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.menu_list_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.img.setBackgroundResource(MenuUtil.getResource(list.get(position).getIcon()));
        holder.title.setText(list.get(position).getName());

        return convertView;
    }

    static class ViewHolder {
        public ImageView img;
        public TextView title;
    }


}
