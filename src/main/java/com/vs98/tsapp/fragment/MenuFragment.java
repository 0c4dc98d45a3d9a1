/*
 * Side-menu fragment that shows the app version and a fixed list of ten menu items, marks the item
 * at selectedIndex as selected and reports clicks to an optional listener. Views are looked up in
 * initData, after the activity is created. Clicks are handled in onClick, which may notify the
 * listener, open a screen after a short delay on a background thread or exit the app, and then
 * redraws the selection. selectedIndex survives recreation through the saved-instance Bundle under
 * the key "curr".
 */
package com.vs98.tsapp.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.AboutWebActivity;
import com.vs98.tsapp.BaseActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.RemotePlayBackActivity;

import java.util.ArrayList;

public class MenuFragment extends BaseFragment implements View.OnClickListener {


    private OnMenuSelectListener listener;
    private ImageView headerIcon;
    private ArrayList<View> menuItems;
    private TextView versionText;

    /**
     * Index into menuItems. It starts at 0, and after that it is only set to 0 by a click or
     * restored from saved state.
     */
    private int selectedIndex;

    /**
     * Every call in this class passes true for alreadySelected.
     */
    public interface OnMenuSelectListener {
        void onMenuSelected(int index, boolean alreadySelected);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        setupViews();
        updateSelection();
    }

    protected void setupViews() {
        versionText = (TextView) rootView.findViewById(R.id.soft_version_code);
        try {
            PackageManager manager = getContext().getPackageManager();
            // Shows the versionName with a "V" prefix, so 2.1 becomes V2.1. If the package lookup
            // fails, the text is left unchanged and the error is logged.
            versionText.setText("V" + manager.getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The order of the additions fixes each item's index, so item_user is 0 and the list holds
        // ten entries.
        menuItems = new ArrayList<View>();
        this.headerIcon = (ImageView) rootView.findViewById(R.id.icon_header);
        this.headerIcon.setVisibility(View.VISIBLE);

        menuItems.add(rootView.findViewById(R.id.item_user));
        menuItems.add(rootView.findViewById(R.id.item_one));
        menuItems.add(rootView.findViewById(R.id.item_remotePlay));
        menuItems.add(rootView.findViewById(R.id.item_category));
        menuItems.add(rootView.findViewById(R.id.three));
        menuItems.add(rootView.findViewById(R.id.four));
        menuItems.add(rootView.findViewById(R.id.five));
        menuItems.add(rootView.findViewById(R.id.six));
        menuItems.add(rootView.findViewById(R.id.seven));
        menuItems.add(rootView.findViewById(R.id.eight));


        //条目赋予监听
        for (View v : this.menuItems) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    private void updateSelection() {
        // Only the item at selectedIndex ends up selected, and every other item is cleared.
        for (int i = 0; i < menuItems.size(); i++) {
            View child = menuItems.get(i);
            boolean selected = i == selectedIndex;
            child.setSelected(selected);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks below are separate if statements, not else-if. item_user is matched by
        // identity with the first list entry, and the rest are matched by view id.
        if (menuItems.get(0) == v) {
            selectedIndex = 0;
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
        }
        if (v.getId() == R.id.item_remotePlay) {
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
            // The listener is notified first, then the screen is opened from a new thread after a
            // 500 ms pause.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.openActivity(activity, RemotePlayBackActivity.class);
                }
            }).start();

        }
        if (v.getId() == R.id.item_category) {
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        if (v.getId() == R.id.four) {
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        if (v.getId() == R.id.five) {
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.openActivity(activity, AboutWebActivity.class);
                }
            }).start();
        }
        if (v.getId() == R.id.eight) {
            if (listener != null) {
                listener.onMenuSelected(selectedIndex, true);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Exits without notifying the listener.
        if (v.getId() == R.id.seven) {
            BaseActivity.exitApp();
        }
        // Runs after every click so the selected state follows selectedIndex.
        updateSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only on recreation; on a fresh start selectedIndex keeps its default of 0.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("curr");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before calling super, under the same key that onCreate reads.
        outState.putInt("curr", selectedIndex);
        super.onSaveInstanceState(outState);
    }

}
