/*
 * Backs the device management list: each row shows one DeviceNode from devList with its name, a
 * status line and a cover picture loaded from the device's image path. Each row's holder wires its
 * buttons and a long-press menu dialog to one onClick switch, which opens share, modify, settings
 * or remote playback screens through startDevActivity, or runs a confirmed delete that clears the
 * device's image file, its database rows and its NetDevManager entry. Ticked rows are tracked in
 * checkedMap by position. setDevList must be called before the list is shown, and the Context must
 * be an Activity, since it is cast to one in the constructor and when starting screens.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.ModifyDevActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.RemotePlayBackActivity;
import com.vs98.tsapp.SettingsActivity;
import com.vs98.tsapp.ShareActivity;
import com.vs98.tsapp.bean.EventBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.NetDevManager.DeviceNode;
import com.vs98.tsapp.others.RoundCornerImageView;
import com.vs98.tsapp.util.ActivityHelper;
import com.vs98.tsapp.util.DevPathUtils;
import com.vs98.tsapp.util.QrCodeParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 设备管理列表
 */

public class DevListAdapter extends BaseAdapter {

    private Context context = null;

    public List<DeviceNode> devList;
    ItemClickListener itemClickListener;
    /**
     * Positions whose operation box is ticked; an unticked position is removed rather than stored
     * as false, so containsKey alone gives the state.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    /**
     * Only compared in getView to show or hide the operation strip; the row layout inflated there
     * is always item_list_copy.
     */
    private int layoutId = R.layout.item_list_copy;
    private DeleteListener deleteListener;

    public DevListAdapter(Context context) {
        this.context = context;
        ActivityHelper.addActivity((Activity) this.context);
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Opens clazz for the device at position, passing its ID under "devID"; share screens also get
     * "flag" set to "share", and the slide animation is applied to the calling Activity.
     */
    public void startDevActivity(int position, Class clazz, boolean isShare) {
        Intent intent = new Intent();
        DeviceNode dev = devList.get(position);
        intent.putExtra("devID", dev.getDevID());
        if (isShare) {
            intent.putExtra("flag", "share");
        }
        intent.setClass(context, clazz);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDevList(List<DeviceNode> devList) {
        this.devList = devList;
    }

    /**
     * A DeviceNode is returned as a DevItem, its supertype.
     */
    public DevItem getDevItem(int position) {
        return devList.get(position);
    }

    @Override
    public int getCount() {
        // Reads devList directly, so it must have been set before the list view asks for a count.
        return devList.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DevItemHolder devItemHolder = null;
        final DeviceNode dev = devList.get(position);
        String str_imagePath;
        // New rows look up their child views and bind listeners once; recycled rows only reset
        // cover and online mark, because the handlers read the current row through setData.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_copy, parent,false);
            devItemHolder = new DevItemHolder();
            devItemHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item_left);
            devItemHolder.coverImage = (RoundCornerImageView) convertView
                    .findViewById(R.id.iv);

            devItemHolder.settingButton = (ImageView) convertView
                    .findViewById(R.id.swipe_item_setting);
            devItemHolder.shareButton = (ImageView) convertView
                    .findViewById(R.id.swipe_item_share);
            devItemHolder.maxText = (TextView) convertView
                    .findViewById(R.id.tv_max);
            devItemHolder.minText = (TextView) convertView
                    .findViewById(R.id.tv_min);
            devItemHolder.onlineCheck = (CheckBox) convertView
                    .findViewById(R.id.isOnline_point);
            devItemHolder.operationCheck = (CheckBox) convertView
                    .findViewById(R.id.dev_operation);
            devItemHolder.operateLayout = (LinearLayout) convertView
                    .findViewById(R.id.dev_operate);
            devItemHolder.modifyButton = (ImageView) convertView
                    .findViewById(R.id.swipe_modify);
            devItemHolder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.swipe_del_dev);
            devItemHolder.remotePlayButton = (ImageView) convertView
                    .findViewById(R.id.remote_play);
            devItemHolder.bindListeners();
            if (layoutId == R.layout.item_list_copy) {
                devItemHolder.operateLayout.setVisibility(View.VISIBLE);
            } else {
                devItemHolder.operateLayout.setVisibility(View.GONE);
            }

            convertView.setTag(devItemHolder);
        } else {
            // Clearing the old bitmap and background stops a recycled row from showing the
            // previous device's cover when this device has none.
            devItemHolder = (DevItemHolder) convertView.getTag();
            devItemHolder.coverImage.setImageBitmap(null);
            devItemHolder.coverImage.setBackgroundResource(0);
            devItemHolder.onlineCheck.setChecked(false);

        }

        // The listener is replaced on every bind so it captures this row's position; it is set
        // before setChecked, so that call writes the same state back into checkedMap rather than
        // into another row's entry.
        devItemHolder.operationCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            checkedMap.put(position, true);
                        } else {
                            checkedMap.remove(position);
                        }
                    }
                });
        // A recycled box shows this row's state from checkedMap.
        devItemHolder.operationCheck.setChecked(checkedMap.containsKey(position));

        // When isReadyForAv is true the text is green and online; otherwise the status code picks
        // the text, and -5 and any unlisted code both show offline.
        if (dev.isReadyForAv()) {
            devItemHolder.minText.setTextColor(Color.GREEN);
            devItemHolder.minText.setText(R.string.main_online);
            devItemHolder.onlineCheck.setChecked(true);
        } else {
            devItemHolder.onlineCheck.setChecked(false);
            int statusRes = 0;
            switch (dev.getStatusCode()) {
                case -5:
                    devItemHolder.minText.setTextColor(Color.BLACK);
                    statusRes = R.string.main_offline;
                    break;
                case -4:
                    devItemHolder.minText.setTextColor(Color.BLACK);
                    statusRes = R.string.main_infoError;
                    break;
                case -3:
                    devItemHolder.minText.setTextColor(Color.BLACK);
                    statusRes = R.string.main_no_exist;
                    break;
                default:
                    devItemHolder.minText.setTextColor(Color.BLACK);
                    statusRes = R.string.main_offline;
            }
            devItemHolder.minText.setText(statusRes);
        }
        devItemHolder.maxText.setText(dev.getDevName());

        // The cover path comes from the device ID with an empty suffix, the same path the delete
        // handler removes.
        str_imagePath = DevPathUtils.getPath(context, dev.getDevID(), "");

        if (QrCodeParser.fileExists(str_imagePath)) {
            Bitmap bm = BitmapFactory.decodeFile(str_imagePath);
            // A square picture is centred without cropping; any other shape, or a file that fails
            // to decode, uses CENTER_CROP, and a null bitmap leaves the image empty.
            if (bm != null && bm.getWidth() == bm.getHeight()) {
                devItemHolder.coverImage
                        .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                devItemHolder.coverImage
                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            devItemHolder.coverImage.setImageBitmap(bm);
        } else {
            // With no file the fallback drawable goes in as background, which is why recycled rows
            // reset the background to 0.
            devItemHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            devItemHolder.coverImage.setBackgroundResource(R.drawable.tulips);
        }
        // Runs on every bind, new or recycled, so the holder's click handlers act on this row's
        // device and position.
        devItemHolder.setData(position, dev);


        return convertView;
    }

    public interface ItemClickListener {
        void onItemClick(View view, DeviceNode item, int position);
    }

    public interface DeleteListener {
        void onDataChanged();
    }

    /**
     * Holds one row's views and handles clicks and long clicks for both the row and its menu
     * dialog; position and devItem are refreshed by setData on each bind.
     */
    class DevItemHolder implements View.OnClickListener, View.OnLongClickListener {
        RoundCornerImageView coverImage;
        ImageView settingButton;
        ImageView shareButton;
        ImageView modifyButton;
        ImageView deleteButton;
        ImageView remotePlayButton;
        TextView maxText;
        TextView minText;
        RelativeLayout itemLayout;
        CheckBox onlineCheck;
        CheckBox operationCheck;
        LinearLayout operateLayout;

        private int position;
        private DeviceNode devItem;

        public AlertDialog menuDialog;

        /**
         * Called once when the row is first built; it also creates this holder's long-press menu.
         */
        public void bindListeners() {
            settingButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            modifyButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
            remotePlayButton.setOnClickListener(this);
            initMenuDialog();
        }

        public void setData(int position, DeviceNode item) {
            this.position = position;
            this.devItem = item;
        }

        /**
         * Created at most once per holder; the dialog's buttons reuse the row button IDs, so
         * onClick handles them through the same cases.
         */
        public void initMenuDialog() {
            if (menuDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context, R.style.dialog);
                View view = LayoutInflater.from(context).inflate(
                        R.layout.friend_set_layout, null, false);
                view.findViewById(R.id.swipe_item_share).setOnClickListener(
                        this);
                view.findViewById(R.id.swipe_modify).setOnClickListener(this);
                view.findViewById(R.id.swipe_item_setting).setOnClickListener(
                        this);
                view.findViewById(R.id.swipe_del_dev)
                        .setOnClickListener(this);
                builder.setView(view);
                menuDialog = builder.create();
                menuDialog.setCancelable(true);
            }
        }

        @Override
        public void onClick(View v) {
            // Each action that proceeds dismisses the long-press menu if it is showing, so the
            // same code serves taps from the row and from the menu.
            switch (v.getId()) {
                case R.id.swipe_item_share:
                    // 分享
                    if (devList.get(position).isAuthFailed()) {
                        ToastUtils.showShortToast(R.string.main_not_login_share);
                        return;
                    }
                    startDevActivity(position, ShareActivity.class, true);
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    break;
                case R.id.swipe_modify:
                    // 修改
                    startDevActivity(position, ModifyDevActivity.class, false);
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    break;
                case R.id.swipe_item_setting:
                    // 设置
                    if (!devItem.isReadyForAv()) {
                        ToastUtils.showShortToast(R.string.main_offline);
                        return;
                    }
                    startDevActivity(position, SettingsActivity.class, false);
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    break;
                // Deletion asks first; only the yes button removes anything, and no just closes
                // the confirmation.
                case R.id.swipe_del_dev:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context,
                            R.style.dialog);
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.del_dialog_item, null, false);
                    TextView yes = (TextView) view.findViewById(R.id.yes);
                    TextView no = (TextView) view.findViewById(R.id.no);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    no.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Removes the cover file, then the DevItem row by its database id and
                            // every custom_content row whose uid is this device ID; a database
                            // error is printed and the toast, manager removal and notifications
                            // still run.
                            DeviceNode item = devList.get(position);
                            String devID = item.getDevID();
                            FileUtils.deleteFile(DevPathUtils.getPath(context, devID, ""));
                            try {
								DBHelper.getInstance(context).deleteById(DevItem.class, devList.get(position).getId());
								DBHelper.getInstance(context).execNonQuery(new SqlInfo("DELETE FROM com_vs98_tsapp_bean_custom_content WHERE id IN(" +
										"SELECT id FROM com_vs98_tsapp_bean_custom_content where uid = ?)", devID));
							} catch (DbException e) {
								e.printStackTrace();
							}
                            // The toast reads the name from devList at this position before the
                            // device is removed from NetDevManager.
                            ToastUtils.showShortToast(context.getResources()
                                    .getString(
                                            R.string.local_playback_list_del_ok)
                                    +devList.get(position).getDevName());
							NetDevManager.getInstance().removeDevice(devID);
                            // Posts an EventBean on the default EventBus for any subscribers, then
                            // calls deleteListener so the owner can reload its list.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new EventBean());
                            if (deleteListener != null) {
                                deleteListener.onDataChanged();
                            }
                        }
                    });
                    dialog.show();
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    break;
                // With no itemClickListener a tap does nothing; a device with a non-empty user
                // goes to the listener, and one with an empty user opens the modify screen
                // instead.
                case R.id.item_left:
                    if (itemClickListener == null) {
                        return;
                    }
                    if (!devItem.getUser().isEmpty()) {
                        itemClickListener.onItemClick(v, devItem, position);
                    } else {
                        startDevActivity(position, ModifyDevActivity.class,
                                false);
                    }
                    break;
                // Remote playback opens without checking whether the device is online.
                case R.id.remote_play:
                    startDevActivity(position, RemotePlayBackActivity.class,
                            false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.item_left:
                    if (menuDialog != null && !menuDialog.isShowing()) {
                        menuDialog.show();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

    }
}
