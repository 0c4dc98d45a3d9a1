/*
 * Shows the device list from NetDevManager in a swipe-to-refresh ListView and offers an add menu,
 * QR code scanning and per-device actions. The first list comes from syncing the devices stored in
 * the database. After that, reloadDevices rebuilds the list from NetDevManager on resume, on pull
 * to refresh and on every error, login or data-change event. The fragment registers itself as
 * NetDevManager's event listener, and registers a network receiver, in onResume and removes both
 * in onPause, so events reach it only while it is resumed. A network tip view is shown or hidden
 * as connectivity changes.
 */
package com.vs98.tsapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.AddCameraOptionActivity;
import com.vs98.tsapp.InnerNetSearchActivity;
import com.vs98.tsapp.MainYuvShowUI;
import com.vs98.tsapp.ModifyDevActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.util.DateFormatUtil;
import com.vs98.tsapp.util.PreferenceHelper;
import com.vs98.tsapp.util.QrCodeParser;
import com.vs98.tsapp.adapter.DevListAdapter;
import com.vs98.tsapp.bean.EventBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.vscore.NetUtils;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OneFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        DevListAdapter.DeleteListener, DevListAdapter.ItemClickListener,NetDevManager.EventListener{

    private View networkTipView;
    private SwipeRefreshLayout refreshLayout;


    public DevListAdapter adapter;
    public List<NetDevManager.DeviceNode> devList;
    private static final String TAG = "OneFragment";
    private NetworkBroadcastReceiverHelper networkReceiver;
    private ListView listView;
    /**
     * Defaults to 0, so the first reload shows the top of the list.
     */
    private int lastVisiblePosition;
    /**
     * Kept in a field so each menu item's click handler can dismiss the popup it belongs to;
     * showAddMenu replaces it on every call.
     */
    private PopupWindow popupWindow;

    /**
     * Error, login-result and data-change events all just rebuild the list, and their arguments
     * are not used.
     */
    @Override
    public void onError(final String devId, final String err, int errId) {
        reloadDevices();
    }

    @Override
    public void onLoginResult(final String devId, boolean result) {
        reloadDevices();
    }

    @Override
    public void onDataChanged() {
        reloadDevices();
    }

    public void setBackgroundAlpha(Context context, float bgAlpha) {
    }

    /**
     * overridePendingTransition must follow startActivity directly for the slide animations to
     * apply to this launch.
     */
    public static void startActivityWithAnim(Activity activity, Class<? extends Activity> activityCls) {
        Intent intent = new Intent(activity, activityCls);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    private void showAddMenu(View view) {
        @SuppressLint("InflateParams")
        final View menuView = LayoutInflater.from(activity).inflate(R.layout.popupwind_add, null);
        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable is set so that outside touches can dismiss the popup on
        // platform versions that need a background for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override

            public void onDismiss() {

                // Restores the full alpha that showAddMenu lowered to 0.5 before showing the
                // popup.
                setBackgroundAlpha(OneFragment.this.activity, 1f);

            }

        });
        RelativeLayout addCameraItem = (RelativeLayout) menuView.findViewById(R.id.key);
        RelativeLayout lanSearchItem = (RelativeLayout) menuView.findViewById(R.id.Charactron);
        RelativeLayout scan_qr_code = (RelativeLayout) menuView.findViewById(R.id.menu_scanning);
        RelativeLayout manual_input = (RelativeLayout) menuView.findViewById(R.id.man_inpute);

        addCameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAnim(activity, AddCameraOptionActivity.class);
                popupWindow.dismiss();
            }
        });
        lanSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAnim(activity, InnerNetSearchActivity.class);
                popupWindow.dismiss();
            }
        });
        manual_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The manAdd flag is passed to ModifyDevActivity, unlike the QR path, which passes
                // parsed codes under "1".
                intent.putExtra("manAdd", true);
                intent.setClass(activity, ModifyDevActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
                popupWindow.dismiss();
            }
        });
        scan_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Started from the fragment with request code 0, so the result arrives in this
                // fragment's onActivityResult, which checks for 0.
                startActivityForResult(intent, 0);
                popupWindow.dismiss();
            }
        });

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        setBackgroundAlpha(activity, 0.5f);
        // With NO_GRAVITY the offsets give the popup's top-left corner on screen: an anchor at
        // (40, 120) with height 56 puts the popup at (40, 176), just below it.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment1;
    }

    /**
     * Runs from onCreateView, before initData, so the add button works as soon as the view exists.
     */
    @Override
    protected void initView() {
        findViewById(R.id.iv_confirm).setVisibility(View.GONE);
        findViewById(R.id.add_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu(v);
            }
        });
    }

    @Override
    protected void initData() {
        initViews();
    }

    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_ly);
        // The spinner scales in and travels from 100 px to 200 px from the top.
        refreshLayout.setProgressViewOffset(true,100,200);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.black, android.R.color.holo_red_light, android.R.color.darker_gray);
        listView = (ListView)rootView.findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is saved only when scrolling stops, and
                // reloadDevices restores it.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lastVisiblePosition = listView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        networkTipView = rootView.findViewById(R.id.include_home_fragment_network);
        // Starts as an empty list so the adapter still gets a list if reading the database throws.
        devList = new ArrayList<>();
        try {
            // Only this first sync passes the stored DevItem rows; reloadDevices passes null.
            devList = NetDevManager.getInstance().syncDevices(DBHelper.getInstance(getContext()).findAll(DevItem.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The adapter is not attached to listView here. reloadDevices attaches it, first from
        // onResume, which runs after this method.
        adapter = new DevListAdapter(activity);
        adapter.setDevList(devList);
        adapter.setDeleteListener(this);
        adapter.setItemClickListener(this);
        if(!QrCodeParser.isNetworkAvailable(activity))
            ToastUtils.showShortToast(R.string.net);
    }

    @Override
    public void onItemClick(View v, NetDevManager.DeviceNode node, int position) {
        // A null node is ignored.
        if(node == null) return;
        if(node.isReadyForAv()){
            // A weak password only raises a long warning, and the stream still opens.
            if(DateFormatUtil.isWeakPassword(node.getPass()))
                Toast.makeText(getContext(), R.string.main_passWeak,
                        Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(getContext(), MainYuvShowUI.class);
            intent.putExtra("devID", node.getDevID());
            intent.putExtra("pos",position);
            // The stream preference is reset to -1 before every launch of the live view.
            PreferenceHelper.getInstance(getActivity()).putInt("stream", -1);
            getContext().startActivity(intent);
        }
        else {          //设备状态未就绪
            // Each listed status code maps to its own message. Any other code shows main_noUse
            // only when the device is online and not odm6, and main_offline otherwise.
            switch (node.getStatusCode()) {
                case -7:
                    ToastUtils.showShortToast(R.string.main_moreConnect); break;
                case -4:
                    ToastUtils.showShortToast(R.string.main_infoError);
                    break;
                case -3:
                    ToastUtils.showShortToast(R.string.main_no_exist); break;
                case -5:
                    ToastUtils.showShortToast(R.string.main_offline);
                    break;
                default:
                    if(node.isOnline() && !node.isOdm6()) ToastUtils.showShortToast(R.string.main_noUse);
                    else ToastUtils.showShortToast(R.string.main_offline); break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // Only a parse result with exactly one non-empty entry is
            // accepted; anything else, including null, shows the no-user-code message.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    String[] strs = QrCodeParser.parseCodes(content);
                    if (strs != null && strs.length == 1 && !strs[0].isEmpty()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ModifyDevActivity.class);
                        // The whole parsed array goes under the key "1", holding its single entry.
                        intent.putExtra("1", strs);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShortToast(R.string.scan_noUserCode);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // LAN search is stopped whenever the fragment leaves the foreground.
        NetUtils.lanSearchStop();

        if (networkReceiver != null) {
            networkReceiver.unregister();
            // Cleared so that onResume always registers a fresh receiver and the null check above
            // skips a second unregister.
            networkReceiver = null;
        }
        // Removing the event listener stops NetDevManager callbacks from reloading the list while
        // the fragment is paused.
        NetDevManager.getInstance().setEventListener(null);
    }

    @Override
    public void onRefresh() {
        reloadDevices();
        // The spinner stops after a fixed 2000 ms, independent of any loading the reload starts.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(R.string.refresh);
                refreshLayout.setRefreshing(false);
            }
        },2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the reload below, so changes that arrive after it trigger another
        // reload.
        NetDevManager.getInstance().setEventListener(this);

        // The tip is shown whenever NetworkUtils.isConnected() is false, and the same check below also raises the error
        // message.
        networkTipView.setVisibility(NetworkUtils.isConnected() ? View.GONE : View.VISIBLE);
        registerNetworkReceiver();
        // Both image caches are cleared once after a cover change, and the flag is reset so later
        // resumes skip this.
        if (MyAppLication.coverChanged) {
            ImageLoader.getInstance().clearMemoryCache(); //清除缓存
            ImageLoader.getInstance().clearDiskCache();
            MyAppLication.coverChanged = false;
        }
        reloadDevices();

        if (!NetworkUtils.isConnected()) {    //判断是否有网络
            showNetError();
        }
    }
    private void registerNetworkReceiver() {
        // A new receiver is created on every resume and unregistered in onPause; only the
        // connected and disconnected callbacks act.
        networkReceiver = new NetworkBroadcastReceiverHelper(getActivity(), new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onWiFiConnected() {
            }

            @Override
            public void onMobConnected() {
            }

            @Override
            public void onConnected() {
                hideNetError();
            }

            @Override
            public void onDisConnected() {
                showNetError();
            }
        });
        networkReceiver.register();
    }
    /**
     * Called from onResume and from the receiver's disconnect callback.
     */
    private void showNetError() {
        Log.i(TAG, "onNetDisConnected: ");
        ToastUtils.showShortToast(R.string.remote_playback_net_error);
        networkTipView.setVisibility(View.VISIBLE);
    }

    private void hideNetError() {
        Log.i(TAG, "onNetConnected: ");
        networkTipView.setVisibility(View.GONE);
    }

    /**
     * adapter and listView stay null until initViews runs, so events that arrive earlier only
     * update devList and post the event.
     */
    private void reloadDevices() {
        devList = NetDevManager.getInstance().syncDevices(null);
        // An EventBean is posted on the default EventBus on every reload, whether or not the list
        // is shown.
        EventBus.getDefault().post(new EventBean());
        if(adapter != null && listView != null) {
            adapter.setDevList(devList);
            // Setting the adapter again moves the list back to the top, which is why the saved
            // position is applied afterwards.
            listView.setAdapter(adapter);
            // The row layout is set before notifyDataSetChanged so the redraw uses item_list_copy.
            adapter.setLayoutId(R.layout.item_list_copy);
            adapter.notifyDataSetChanged();
            listView.setSelection(lastVisiblePosition);
        }
    }
}
