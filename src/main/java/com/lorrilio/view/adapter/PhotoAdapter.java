/*
 * Shows the photos of a PhotoAlbumData as square grid cells, each a third of the screen width,
 * with a selection marker over chosen photos. Images are loaded from local paths through
 * ImageLoader, and cells are reused through a ViewHolder kept in the view tag. setData swaps the
 * album, and getCount, getItem and getView all read its bitList.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrilio.bean.PhotoAlbumData;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.RejectedExecutionException;

public class PhotoAdapter extends BaseAdapter {

    private Context context;
    private PhotoAlbumData album;

    public PhotoAdapter(Context context, PhotoAlbumData album) {
        this.context = context;
        this.album = album;
    }

    public void setData(PhotoAlbumData album) {
        this.album = album;
    }


    @Override
    public int getCount() {
        // Reads album.bitList directly, so album must be set before the grid asks for a count.
        return OtherUtils.listSize(album.bitList);
    }

    @Override
    public Object getItem(int position) {
        return album.bitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_photo_gridview, null);
            holder.photo_img_view = (ImageView) convertView.findViewById(R.id.photo_img_view);
            holder.photo_select = (ImageView) convertView.findViewById(R.id.photo_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no album or an empty bitList, the cell is returned without being bound.
        if (album != null && !OtherUtils.isListEmpty(album.bitList)) {
            // 动态赋值宽高
            ViewGroup.LayoutParams layoutParams = holder.photo_img_view
                    .getLayoutParams();
            // For example, a scrrenWidth of 1080 gives 360-pixel cells; integer division drops any
            // remainder.
            layoutParams.height = Cfg.scrrenWidth / 3;
            layoutParams.width = Cfg.scrrenWidth / 3;
            holder.photo_img_view.setLayoutParams(layoutParams);
            try {
                ImageLoader.getInstance().displayImage("file://" + album.bitList.get(position).path,holder.photo_img_view,
                        DisplayImageOptionsCfg.getInstance().getOptions(R.drawable.notify_pic_default));
            }catch(RejectedExecutionException e){
                e.printStackTrace();
            }

            // Cells are reused, so the marker is set either way; INVISIBLE keeps its place in the
            // layout.
            if (album.bitList.get(position).select) {
                holder.photo_select.setVisibility(View.VISIBLE);
            } else {
                holder.photo_select.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView photo_img_view;
        ImageView photo_select;
    }

}
