/*
 * Pages through devices two at a time. Each page shows the device name, an online or offline label
 * with a matching checkbox, and a preview picture. A device counts as online when isReadyForAv
 * returns true. Tapping a page's image reports the position and device to the DevSelectListener.
 * The preview is decoded at reduced size from the device's saved picture file, with a bundled
 * drawable as the fallback when no file exists.
 */
package com.vs98.tsapp.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.RoundCornerImageView;
import com.vs98.tsapp.util.DevPathUtils;
import com.vs98.tsapp.util.QrCodeParser;

import java.util.List;

public class VPAdapter<T extends NetDevManager.DeviceNode> extends PagerAdapter{
    /**
     * Must be set before the pager first asks for the count, since getCount reads its size
     * directly.
     */
    private List<T> items;
    private DevSelectListener listener;
    /**
     * Holds the bitmap decoded for the most recently created page.
     */
    private Bitmap previewBitmap;

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setListener(DevSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.gallery_item, container, false);
        final RoundCornerImageView imageView = (RoundCornerImageView)view.findViewById(R.id.imageview);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.gallery_isOnline_point);
        TextView textMin = (TextView) view.findViewById(R.id.gallery_tv_min);
        TextView textName = (TextView) view.findViewById(R.id.gallery_dev_name);
        final T device = items.get(position);
        boolean selected = false;
        if (device.isReadyForAv()){
            textMin.setTextColor(Color.GREEN);
            textMin.setText(R.string.main_online);
            selected  =true;
        }else {
            textMin.setTextColor(Color.BLACK);
            textMin.setText(R.string.main_offline);
        }
        // The checkbox is only a status display here, checked exactly when isReadyForAv returned
        // true.
        checkBox.setChecked(selected);
        textName.setText(device.getDevName());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onDevSelected(position,device);
                }
            }
        });
        String path = DevPathUtils.getPath(container.getContext(), device.getDevID(), "");
        if (QrCodeParser.fileExists(path)){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Sampling by 2 halves both sides, and RGB_565 uses 2 bytes per pixel: a 1280×720
            // picture decodes to 640×360 in 460,800 bytes, instead of 3,686,400 bytes at full size
            // in ARGB_8888.
            opts.inSampleSize = 2;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            previewBitmap = BitmapFactory.decodeFile(path, opts);
                // Square previews are fitted whole inside the view; other shapes, or a failed
                // decode, fill the view by cropping.
                imageView.setScaleType(previewBitmap!=null && previewBitmap.getWidth() == previewBitmap.getHeight()?
                        ImageView.ScaleType.CENTER_INSIDE: ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(previewBitmap);
        }else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The fallback is set as the background, not the image, so the image layer stays
            // empty.
            imageView.setBackgroundResource(R.drawable.tulips);
        }
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes half the pager's width, so two devices are visible side by side.
        return 0.5f;
    }
}
