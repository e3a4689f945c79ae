/*
 * Backs a popup list of MenuResp.MenuData entries, each row showing the entry's title and an icon
 * chosen from its numeric type. A recycled row keeps its ViewHolder in the view tag, so the views
 * are looked up only once per inflated row.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.MenuResp;

import java.util.List;

public class PopupListAdapter extends BaseAdapter {

    private Context context;

    private List<MenuResp.MenuData> strings;

    public PopupListAdapter(List<MenuResp.MenuData> strings, Context context) {
        // The given list is used directly, so changes to it show up once the owning view redraws.
        this.strings = strings;
        this.context = context;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //优化listView
        if (convertView == null) {
            holder = new ViewHolder();
            // A null root means no parent layout params are applied while inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tm_qing_news_popup, null);
            holder.imageIcon = convertView.findViewById(R.id.menu_image);
            holder.tvTitle = convertView.findViewById(R.id.menu_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(strings.get(position).title);
        // Types 1, 4, 10, 6, 11, 2 and 99 each select their own icon, and any other value falls
        // through to the person icon. Every branch sets an image, so a recycled row never keeps
        // its old icon.
        if (strings.get(position).type == 1) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_article);
        } else if (strings.get(position).type == 4) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_video);
        } else if (strings.get(position).type == 10) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_camera);
        } else if (strings.get(position).type == 6) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_live);
        } else if (strings.get(position).type == 11) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_qa);
        } else if (strings.get(position).type == 2) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_atlas);
        } else if (strings.get(position).type == 99) {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_manuscript);
        } else {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_person);
        }
        return convertView;
    }

    class ViewHolder {

        ImageView imageIcon;

        TextView tvTitle;
    }
}
