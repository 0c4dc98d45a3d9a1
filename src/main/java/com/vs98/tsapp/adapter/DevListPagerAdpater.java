/*
 * Pages through devices as one image each, showing the device's saved picture when its file exists
 * and a bundled placeholder drawable otherwise. The page object returned by instantiateItem is the
 * ImageView itself, so isViewFromObject compares by identity and destroyItem removes that object
 * directly.
 */
package com.vs98.tsapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.ImageLoaderOptions;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.DevPathUtils;
import com.vs98.tsapp.util.QrCodeParser;

import java.util.List;

public class DevListPagerAdpater extends PagerAdapter{

    List<NetDevManager.DeviceNode> devices;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return devices == null?0:devices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        String path = DevPathUtils.getPath(container.getContext(), devices.get(position).getDevID(), "");
        String uri = QrCodeParser.fileExists(path) ? "file://"+path : "drawable://" + R.drawable.tulips;
        ImageLoader.getInstance().displayImage(uri,imageView, MyAppLication.roundedOptions, ImageLoaderOptions.getListener());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
