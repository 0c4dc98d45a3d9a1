/*
 * Runs the app's main screen: a tab host and a non-swiping view pager that keep each other on the
 * same one of four fragments, plus one reusable dialog with two modes. On creation it checks
 * runtime permissions and may replace an empty device database with a backup and relaunch the
 * process. It starts a local network device search, then offers any new devices in the dialog once
 * a 4000 ms timeout message arrives. Alarm messages from local broadcasts, push callbacks or the
 * launch intent show the same dialog in alarm mode. searchFinished decides whether its yes button
 * opens the search results or the live view.
 */
package com.vs98.tsapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.util.PermissionUtil;
import com.vs98.tsapp.util.QrCodeParser;
import com.vs98.tsapp.util.ScreenUtil;
import com.vs98.tsapp.bean.Dev;
import com.vs98.tsapp.bean.EventBean2;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.fragment.OneFragment;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.ToastManager;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.server.NotificationUtils;
import com.vs98.tsapp.server.TagAliasOperatorHelper;
import com.vs98.tsapp.widget.NoScrollViewPager;
import com.vs98.tsapp.widget.PullRightLayout;
import com.vs98.vscore.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own pager and tab listener so each can move the other, and as the push callback from
 * onResume until onDestroy.
 */
public class MainActivity extends ActionBarActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		FragmentTabHost.OnTabChangeListener, NotificationUtils.PushMsgCB {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * tabFragmentClasses, tabIcons and tabTitles are parallel arrays indexed by tab position, and
	 * initTabHost loops over tabTitles.length, so all three must keep the same length and order.
	 */
	private Class[] tabFragmentClasses = { OneFragment.class,
			MessageFragment.class, LocalOfMediaActivity.class,
			SettingFragment.class };

	OneFragment oneFragment;

	LocalOfMediaActivity localMediaFragment;

	MessageFragment messageFragment;

	SettingFragment settingFragment;

	private int[] tabIcons = { R.drawable.tab_home_btn, R.drawable.tab_view_btn,
			R.drawable.tal_album_selector, R.drawable.tab_setting_selector

	};
	private int[] tabTitles = { R.string.mian_camera, R.string.msg,
			R.string.main_localMedia, R.string.about };

	/**
	 * Order must match the tabs, because onTabChanged uses the tab index as the pager item index.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private NoScrollViewPager pager;
	private View pagerView;
	private FragmentTabHost tabHost;
	private LayoutInflater layoutInflater;

	private MyFragmentAdapter pagerAdapter;

	/**
	 * Time of the last back press that showed the exit hint; onKeyDown compares the next press
	 * against it.
	 */
	private long lastBackPressTime;

	/**
	 * Requested with request code 0, the only code onRequestPermissionsResult acts on.
	 */
	public static String[] permissions = new String[] {
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.RECORD_AUDIO",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.READ_PHONE_STATE" };

	/**
	 * Set only in onRequestPermissionsResult, from the result of checkDatabaseAndPermissions.
	 */
	private boolean permissionGranted;
	/**
	 * Once any permission is refused, later checks show a toast instead of asking again.
	 */
	private boolean permissionDenied;

	private Dialog alertDialog;

	private TextView alertTitle;
	private TextView alertMessage;
	private TextView noButton;

	private TextView yesButton;

	/**
	 * Set when the user taps no on the new-device offer; it then stops the automatic search in
	 * onCreate and on Wi-Fi connect for the rest of this activity instance.
	 */
	private boolean ignoreAlert;

	/**
	 * Stored devices, reloaded at each startLanSearch; hasDevice reads it from the search
	 * callback.
	 */
	private List<DevItem> devItems;

	/**
	 * Selects the dialog's mode: true for the new-device offer, false for an alarm alert.
	 */
	private boolean searchFinished;
	private Thread searchThread;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread;
	 * message 3 is the search timeout that startLanSearch schedules, and onPause removes it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				// LAN search timed out: offer to add the newly found devices
				if (searchResults.size() > 0) {
					// If nothing was found, the dialog stays hidden and searchFinished keeps its
					// old value.
					searchFinished = true;
					NetUtils.lanSearchStop();
					alertTitle.setText(R.string.local_playback_list_hint);
					alertMessage.setText(R.string.main_searchNewDevice);
					yesButton.setText(R.string.main_addNow);
					if (alertDialog != null && !alertDialog.isShowing()) {
						alertDialog.show();
					}
				}
				break;
			}
		}
	};

	/**
	 * Picture from the last alarm message, passed to the live view as alert_msg_img.
	 */
	private String alertImageUrl;

	/**
	 * Filled by the search callback, cleared at the start of each search and passed whole to
	 * InnerNetSearchActivity.
	 */
	private List<SearchDevList> searchResults = new ArrayList<SearchDevList>();

	/**
	 * Builds the indicator view for one tab from the parallel arrays; layoutInflater must already
	 * be set, which initTabHost does before its loop.
	 */
	private View createTabView(int index) {
		View view = this.layoutInflater.inflate(R.layout.tab_content, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.tab_imageview);
		TextView textView = (TextView) view.findViewById(R.id.tab_textview);
		imageView.setBackgroundResource(this.tabIcons[index]);
		textView.setText(this.tabTitles[index]);
		return view;
	}

	/**
	 * Device of the last alarm, looked up by ID; the yes button needs it to open the live view.
	 */
	private DevItem selectedDev = null;

	/**
	 * Ignores an empty ID, and does nothing while the dialog is showing, so a second alert never
	 * replaces the first. When the ID is found in the database, the device name becomes the title.
	 * Otherwise the title and message keep their last text.
	 */
	private void showDeviceAlert(String deviceID) {
		if (deviceID == null || deviceID.length() == 0) {
			return;
		}
		if (alertDialog != null && !alertDialog.isShowing()) {
			searchFinished = false;
			yesButton.setText(R.string.checkout);
			DbUtils dbUtils = DBHelper.getInstance(this);
			try {
				selectedDev = dbUtils.findFirst(Selector.from(DevItem.class)
						.where("devID", "=", deviceID));
			} catch (DbException e) {
			}
			if (selectedDev != null) {
				alertMessage.setText(getResources().getString(
						R.string.msg_center_happen));
				alertTitle.setText(selectedDev.getDevName());
			}
			alertDialog.show();
		}
	}

	/**
	 * Linear scan of devItems comparing each stored ID with uuid.
	 */
	private boolean hasDevice(String uuid) {
		for (DevItem item : devItems) {
			if (item.getDevID().equals(uuid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cleared near the end of onCreate, before the first onResume, so the permission block in
	 * onResume runs on every resume, the first included.
	 */
	private boolean firstLaunch = true;

	/**
	 * Collects every stored device ID into a set for the tag helper; if the database read fails,
	 * an empty set is passed.
	 */
	private void retryTagAliasAdd() {
		List<DevItem> items = new ArrayList<DevItem>();
		try {
			items = DBHelper.getInstance(this).findAll(DevItem.class);
		} catch (DbException e2) {
			e2.printStackTrace();
		}
		Set<String> newSet = new HashSet<String>();
		if (items.size() > 0) {
			for (DevItem item : items) {
				newSet.add(item.getDevID());
			}
		}
		TagAliasOperatorHelper.getInstance().checkIfNeedRetryAdd(this, newSet);
	}

	private NetworkBroadcastReceiverHelper networkHelper;

	/**
	 * Only a Wi-Fi connection acts, restarting the search unless the user declined. onResume calls
	 * this and onPause unregisters, so each resume makes a fresh helper.
	 */
	private void registerNetworkListener() {
		networkHelper = new NetworkBroadcastReceiverHelper(this,
				new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {

					@Override
					public void onConnected() {

					}

					@Override
					public void onWiFiConnected() {
						if (!MainActivity.this.ignoreAlert) {
							MainActivity.this.startLanSearch();
						}
					}

					@Override
					public void onMobConnected() {

					}

					@Override
					public void onDisConnected() {

					}
				});
		networkHelper.register();
	}

	/**
	 * Syncs the device manager with the stored devices. If none result and a backup file exists,
	 * the backup replaces the database file and the app is relaunched. Returns false at the first
	 * data file type whose media path fails QrCodeParser.check, and true only if every type
	 * passes.
	 */
	private boolean checkDatabaseAndPermissions() {
		List<NetDevManager.DeviceNode> list = new ArrayList<>();
		try {
			list = NetDevManager.getInstance().syncDevices(
					DBHelper.getInstance(this).findAll(DevItem.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		String dest = DBHelper.getInstance(this).getDatabase().getPath();
		File file = new File(DBHelper.DBdir + DBHelper.BACKUPDBNAME);
		// No devices stored but a backup exists: restore it and restart the app
		if (list.size() == 0 && file.exists()) {
			// The current database file is deleted first so the backup is copied onto an empty
			// path.
			File tempFile = new File(dest);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			if (!FileUtils.copyFile(DBHelper.DBdir + DBHelper.BACKUPDBNAME, dest)) {
				// A failed copy is only logged, and execution continues without a restart.
				Log.e(TAG, "makeDirs: 复制失败！");
			} else {
				Intent intent = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());
				// FLAG_ONE_SHOT lets the relaunch intent fire only once.
				PendingIntent pendingIntent = PendingIntent
						.getActivity(getApplicationContext(), 0, intent,
								PendingIntent.FLAG_ONE_SHOT);
				AlarmManager mgr = (AlarmManager) this
						.getSystemService(ALARM_SERVICE);
				// The alarm fires 50 ms later; killing this process right after means the
				// restarted app opens the restored database, and nothing after this line runs.
				mgr.set(AlarmManager.RTC,
						System.currentTimeMillis() + 50, pendingIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		QrCodeParser.DataFileType[] types = QrCodeParser.DataFileType.values();
		for (QrCodeParser.DataFileType type : types) {
			if (!QrCodeParser.check(QrCodeParser.getMediaPath(type))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the one dialog used by both modes and keeps its text views as fields, so the handler
	 * and showDeviceAlert can retitle it; onCreate calls this before startLanSearch, whose timeout
	 * handler uses those fields.
	 */
	private void initAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = LayoutInflater.from(this);
		View view = inflate.inflate(R.layout.msg_dialog_item, null);
		builder.setView(view);
		alertDialog = builder.create();
		alertMessage = (TextView) view.findViewById(R.id.msg_alert);
		alertTitle = (TextView) view.findViewById(R.id.msgTitle);
		noButton = (TextView) view.findViewById(R.id.no);
		yesButton = (TextView) view.findViewById(R.id.yes);

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// In search mode, declining also stops later automatic searches; in alarm mode it
				// only closes the dialog.
				if (searchFinished) {
					ignoreAlert = true;
				}
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				Intent intent;
				// Search mode opens the list of found devices. Alarm mode opens the live view for
				// selectedDev and silently stops if there is no selected device or manager node.
				// It shows a toast instead when that node's authentication failed.
				if (searchFinished) {
					intent = new Intent();
					intent.setClass(MainActivity.this,
							InnerNetSearchActivity.class);
					intent.putParcelableArrayListExtra("find",
							(ArrayList<? extends Parcelable>) searchResults);
				} else {
					intent = new Intent();
					intent.setClass(MainActivity.this, MainYuvShowUI.class);
					if (selectedDev == null) {
						return;
					}
					NetDevManager.DeviceNode device = NetDevManager
							.getInstance().getDevice(selectedDev);
					if (device == null) {
						return;
					}
					if (device.isAuthFailed()) {
						ToastUtils.showShortToast(R.string.failed);
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("alert_msg_dev", selectedDev);
					bundle.putString("alert_msg_img", alertImageUrl);
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Tears down any earlier search before starting a new one: stops the scan, drops the pending
	 * timeout, interrupts the old thread and clears the results. It then reloads the stored
	 * devices, schedules the timeout message and scans on a new thread.
	 */
	private void startLanSearch() {
		NetUtils.lanSearchStop();
		handler.removeMessages(3);
		if (searchThread != null) {
			searchThread.interrupt();
			searchThread = null;
		}
		searchResults.clear();

		try {
			devItems = DBHelper.getInstance(MainActivity.this).findAll(
					DevItem.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		Message message = handler.obtainMessage();
		message.what = 3;
		// This 4000 ms delay equals the value passed to lanSearchStart below.
		handler.sendMessageDelayed(message, 4000);
		searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtils.lanSearchStart(NetUtils.getBroadcastAddr(MainActivity.this),
						4000, new NetUtils.CBScanEvent() {
							@Override
							public void onEvent(String uid, String name,
									int version, String ipa, String mac,
									int mask, int status) {
								// A result is kept only when status is 2, mask is 6, the uid is
								// not already stored and version is not 3.
								if (status != 2) {
									return;
								}
								if (mask != 6)
									return;
								if (hasDevice(uid) || version == 3) {
									return;
								}
								searchResults.add(new SearchDevList(uid, name,
										version, ipa, mac));
							}
						});
			}
		});
		searchThread.start();
	}

	/**
	 * The tab host uses the pager's view as its content container. An offscreen limit of 4 keeps
	 * all four pages alive while tabs switch.
	 */
	private void initTabHost() {
		this.pager = ((NoScrollViewPager) findViewById(R.id.main_pager));
		this.pager.setOffscreenPageLimit(4);
		this.pager.addOnPageChangeListener(this);
		this.layoutInflater = LayoutInflater.from(this);
		this.tabHost = ((FragmentTabHost) findViewById(android.R.id.tabhost));
		this.tabHost.setup(this, getSupportFragmentManager(), R.id.main_pager);
		this.tabHost.setOnTabChangedListener(this);
		for (int i = 0; i < this.tabTitles.length; i++) {
			TabHost.TabSpec tabSpec = this.tabHost
					.newTabSpec(getString(this.tabTitles[i]))
					.setIndicator(createTabView(i));
			this.tabHost.addTab(tabSpec, this.tabFragmentClasses[i], null);
			this.tabHost.setTag(Integer.valueOf(i));
			this.tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
		}
	}

	/**
	 * Must run after initTabHost, because it uses the pager and tab host that method finds; the
	 * fragments are added in tab order.
	 */
	private void initFragments() {
		this.oneFragment = new OneFragment();
		this.messageFragment = new MessageFragment();
		this.localMediaFragment = new LocalOfMediaActivity();
		this.settingFragment = new SettingFragment();

		this.fragmentList.add(this.oneFragment);
		this.fragmentList.add(this.messageFragment);
		this.fragmentList.add(this.localMediaFragment);
		this.fragmentList.add(this.settingFragment);

		this.pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(),
				this.fragmentList);
		this.pager.setAdapter(this.pagerAdapter);
		this.tabHost.getTabWidget().setDividerDrawable(null);
	}

	private MessageReceiver messageReceiver;

	/**
	 * Listens for local MESSAGE_RECEIVED_ACTION broadcasts until onDestroy unregisters the
	 * receiver.
	 */
	public void registerMessageReceiver() {
		this.messageReceiver = new MessageReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		localIntentFilter.addAction("MESSAGE_RECEIVED_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				this.messageReceiver, localIntentFilter);
	}

	/**
	 * Any click only hides the pull-out menu; no view ID has its own case.
	 */
	public void onClick(View view) {
		PullRightLayout.hideMenu();
		switch (view.getId()) {

		default:
			return;
		}
	}

	/**
	 * The theme is set before super.onCreate and the content view before initTabHost looks up
	 * views. initFragments then needs the pager and tab host that initTabHost found.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MyTheme);
		super.onCreate(savedInstanceState);
		ScreenUtil.setStatusBarColor(this, R.color.app_main_bg);
		setContentView(R.layout.activity_main_fragment);

		FirebaseMessaging.getInstance().subscribeToTopic("news");

		this.pagerView = findViewById(R.id.main_pager);
		initTabHost();
		initFragments();
		if (firstLaunch) {
			if (!PermissionUtil.hasPermissions(this, permissions)) {
				if (permissionDenied) {
					ToastManager.getInstance().makeText(this, R.string.allow_sd_hint, Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(this, permissions, 0);
				}
			} else if (!permissionGranted) {
				checkDatabaseAndPermissions();
				com.vs98.tsapp.manager.PushRegistrar.getInstance().registerIfEnabled(
						MainActivity.this);
			}
		}
		custom_content bean = null;
		try {
			QrCodeParser.init(this, null);
		} catch (Exception e) {
		}

		initAlertDialog();
		registerMessageReceiver();
		firstLaunch = false;
		if (!ignoreAlert) {
			startLanSearch();
		}
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// Every extra is tried as custom_content; a failed cast leaves bean unchanged, so bean
			// ends as the last value that cast, null included.
			for (String key : intent.getExtras().keySet()) {
				try {
					bean = (custom_content) getIntent().getExtras().get(key);

				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "Key: " + key + " Value: " + bean);
			}

		}
		// A castable extra with a device opens the live view directly with its uid as devID.
		if (bean != null) {
			Intent intentto = new Intent();
			intentto.setClass(MainActivity.this, MainYuvShowUI.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("devID", bean.getUid());

			intentto.putExtras(bundle);
			startActivity(intentto);
		}

		Dev msgBean = getIntent().getParcelableExtra("msgbean");
		// An alarm message in the launch intent opens the live view for its device. If the manager
		// has no node for it, onCreate returns here and retryTagAliasAdd is skipped.
		if (msgBean != null) {
			Intent intent2 = null;

			alertImageUrl = msgBean.getPic();
			intent2 = new Intent();
			intent2.setClass(MainActivity.this, MainYuvShowUI.class);
			Bundle bundle = new Bundle();
			DbUtils dbUtils = DBHelper.getInstance(this);
			try {
				selectedDev = dbUtils.findFirst(Selector.from(DevItem.class)
						.where("devID", "=", msgBean.getUuid()));
			} catch (DbException e) {
			}
			final NetDevManager.DeviceNode device = NetDevManager.getInstance()
					.getDevice(selectedDev);
			if (device == null) {
				return;
			}

			EventBus.getDefault().post(new EventBean2());
			bundle.putSerializable("alert_msg_dev", selectedDev);
			bundle.putSerializable("devID", msgBean.getUuid());
			bundle.putString("alert_msg_img", alertImageUrl);
			intent2.putExtras(bundle);

			final Intent startIntent = intent2;

			// The start is delayed 100 ms and skipped, with a toast, if the device's
			// authentication has failed by then.
			pagerView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (device.isAuthFailed()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShortToast(R.string.failed);
							}
						});
						return;
					}
					startActivity(startIntent);
				}
			}, 100);
		}

		retryTagAliasAdd();
	}

	/**
	 * Drops the push callback and the local receiver that onResume and onCreate set up.
	 */
	protected void onDestroy() {
		super.onDestroy();
		NotificationUtils.getInstence().setPushMsgCB(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
	}

	/**
	 * Back needs two presses within 2000 ms: presses at 0 and 1500 ms exit the process, while
	 * presses at 0 and 2500 ms show the hint again and reset the timer.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
				ToastUtils.showShortToast(R.string.again_according_to_the_exit);
				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Focus is blocked on the tab widget while the tab is switched, so the switch does not move
	 * focus into the tabs; the old setting is then restored.
	 */
	public void onPageSelected(int position) {
		TabWidget tabWidget = tabHost.getTabWidget();
		int old = tabWidget.getDescendantFocusability();

		tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		tabWidget.setDescendantFocusability(old);
	}

	/**
	 * Removing all handler messages also drops a pending search timeout, so a search started
	 * before the pause never shows its offer.
	 */
	protected void onPause() {
		super.onPause();
		ToastUtils.cancelToast();
		if (networkHelper != null) {
			networkHelper.unregister();
			networkHelper = null;
		}

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for request code 0 only. An empty result array is ignored. A refusal sets
		// permissionDenied, and a full grant runs the database check and push registration once.
		if (requestCode == 0) {
			if (grantResults.length <= 0) {
				return;
			}
			if (!PermissionUtil.allGranted(grantResults)) {
				permissionDenied = true;
			} else if (!permissionGranted) {
				permissionGranted = checkDatabaseAndPermissions();
				com.vs98.tsapp.manager.PushRegistrar.getInstance().registerIfEnabled(
						MainActivity.this);
			}
		}
	}

	/**
	 * Registers the network listener and the push callback before super.onResume. Later resumes
	 * request missing permissions again or, once denied, only show a hint.
	 */
	@Override
	protected void onResume() {
		registerNetworkListener();
		NotificationUtils.getInstence().setPushMsgCB(this);
		if (!firstLaunch) {
			if (!PermissionUtil.hasPermissions(this, permissions)) {
				if (permissionDenied) {
					ToastManager.getInstance().makeText(this, R.string.permission_hint, Toast.LENGTH_SHORT)
							.show();
				} else {
					ActivityCompat.requestPermissions(this, permissions, 0);
				}
			} else if (!permissionGranted) {
				checkDatabaseAndPermissions();
				ToastManager.getInstance().cancel();
			}
		}

		super.onResume();
	}

	

	/**
	 * The pager follows the tab index and the adapter is refreshed. Every tab label is recolored,
	 * app_main_bg for the selected one and grey for the rest.
	 */
	public void onTabChanged(String id) {
		int pos = tabHost.getCurrentTab();
		this.pager.setCurrentItem(pos);
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			((TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_textview))
					.setTextColor(pos == i ? ContextCompat.getColor(
							MainActivity.this,
							R.color.app_main_bg) : ContextCompat.getColor(
							MainActivity.this, R.color.grey));
		}
	}

	/**
	 * Handles alarm broadcasts: stores the picture, shows the alert for the device and posts
	 * EventBean2. Any exception is swallowed.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			try {

				if ("MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
					Dev msgBean = intent.getParcelableExtra("msgbean");
					if (msgBean != null) {
						alertImageUrl = msgBean.getPic();
						showDeviceAlert(msgBean.getUuid());
						EventBus.getDefault().post(new EventBean2());
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the alert on the UI thread because it changes dialog views.
	 */
	@Override
	public void pushMsg(final custom_content content) {
		// With the Alarm switch off a push is only stored and listed.
		if (!MyAppLication.alarmEnabled) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDeviceAlert(content.getUid());
			}
		});

	}
}
