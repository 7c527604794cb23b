/*
 * Pages through a list of image URIs for a ViewPager, one zoomable page per entry. instantiateItem
 * inflates each page anew and starts an ImageLoader load whose listener toggles a progress bar and
 * puts the bitmap into the ZoomImageView. It then adds the page to the container, and destroyItem
 * removes it again. The page view itself is the key object, which is why isViewFromObject compares
 * by identity. Tapping the image closes the hosting Activity.
 */
package com.lorrilio.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.display.MyRoundedBitmapDisplayer;
import com.lorrilio.view.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PhotoBrowserAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Read directly by getCount, so it must not be null.
     */
    private ArrayList<String> picList;

    public PhotoBrowserAdapter(Context context, ArrayList<String> picList) {
        mContext = context;
        this.picList = picList;
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final String pic = picList.get(position);
        // Pages are not recycled: a fresh view is inflated on every call.
        View convertView = View.inflate(mContext, R.layout.item_photo_browser, null);

        // A null entry gives a blank page that is returned but never added to the container.
        if (pic != null) {
            final ZoomImageView zoom_img = (ZoomImageView) convertView.findViewById(R.id.zoom_img);
            final ProgressBar loading_img = (ProgressBar) convertView.findViewById(R.id.loading_img);
            // The context must be an Activity, since a tap casts it and calls finish.
            zoom_img.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((Activity) mContext).finish();
                }
            });

            // loadImage is used rather than displayImage, so the bitmap reaches the ZoomImageView
            // only through onLoadingComplete; the options come from DisplayImageOptionsCfg with a
            // MyRoundedBitmapDisplayer built from 1.
            ImageLoader.getInstance().loadImage(pic,
                    DisplayImageOptionsCfg.getInstance().getOptions(new MyRoundedBitmapDisplayer(1)), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // The progress bar stays visible from load start until the load
                            // completes or fails.
                            loading_img.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            loading_img.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            loading_img.setVisibility(View.GONE);
                            zoom_img.setImageBitmap(bitmap);
                            // FIT_CENTER scales the whole bitmap to fit inside the view, keeping
                            // its aspect ratio.
                            zoom_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
            container.addView(convertView);
        }
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        View view = (View) object;
        container.removeView(view);
    }

}
