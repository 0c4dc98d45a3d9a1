/*
 * Hosts three pages, local pictures, local videos and remote playback, in a FragmentTabHost whose
 * tab changes are mirrored by a NoScrollViewPager and by three styled TextViews. onTabChanged
 * moves the pager and onPageSelected moves the tab host, so either control keeps the other in
 * step. The right header view toggles edit mode on the picture or video page through
 * switchEditMode, which flips the adapter's mode, swaps the header text and wires the page's
 * delete trigger to showDeleteDialog. The editMode flag here and each page's editing flag, adapter
 * mode and selection are reset on tab change and on destruction, and updateEmptyView shows or
 * hides each page's placeholder from a table query. initData uses the pager and tab host that
 * initView assigns, so initView must run first.
 */
package com.vs98.tsapp;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.blankj.utilcode.utils.SizeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.vs98.tsapp.fragment.BaseFragment;
import com.vs98.tsapp.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager, tab host and header views, and to the picture and video fragments
 * through their listener interfaces.
 */
public class LocalOfMediaActivity extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TabHost.OnTabChangeListener, FragmentLocalPicture.LocalPictureListener, FragmentLocalVideo.LocalVideoListener {
    private static final String TAG = "LocalOfMediaActivity";
    private FragmentTabHost tabHost;
    private FragmentLocalPicture pictureFragment;
    private FragmentLocalVideo videoFragment;
    private RemotePlayFragment remotePlayFragment;
    /**
     * Pages for the pager adapter, in tab order; indexes 0 and 1 are the same objects as
     * pictureFragment and videoFragment.
     */
    private List<Fragment> fragments;
    private LayoutInflater inflater;
    /**
     * fragmentClasses and tabTitles are indexed in parallel by tab position: 0 picture, 1 local
     * video, 2 remote play. initView loops over tabTitles and reads fragmentClasses at the same
     * index, so fragmentClasses must be at least as long.
     */
    private Class[] fragmentClasses = new Class[]{FragmentLocalPicture.class, FragmentLocalVideo.class, RemotePlayFragment.class};
    private int[] tabTitles = {R.string.picture, R.string.local, R.string.main_remotePlay};
    private NoScrollViewPager pager;
    private TextView rightTextView, leftTextView;
    /**
     * True while the current picture or video page is in edit mode. showDeleteDialog does nothing
     * unless it is set, and switchEditMode sets it from the page's editing flag just before
     * flipping that flag.
     */
    private boolean editMode;
    private TextView videoTab;
    private TextView remotePlayTab;
    private TextView pictureTab;


    /**
     * 根据当前tab设置缺省界面
     */
    private void updateEmptyView(int tabIndex) {
        // tabIndex 0 checks the picture table, 1 the video table, and any other
        // value does nothing. A null or empty result shows the placeholder, while rows hide it and
        // refresh the page.
        if (tabIndex == 0) {//如果是图片tab
            // pictureFragment is null until initFragments runs, so calls before that do nothing.
            if (pictureFragment == null)
                return;
            if (pictureFragment.queryAll("com_vs98_tsapp_db_Pcture") == null || pictureFragment.queryAll("com_vs98_tsapp_db_Pcture").size() == 0) {//如果查询不到数据库,就显示缺省页面图片,
                // The placeholder is shown only when both views are non-null; otherwise the page
                // is left as it is.
                if (pictureFragment.emptyLayout != null && pictureFragment.emptyImage != null) {
                    pictureFragment.emptyLayout.setVisibility(View.VISIBLE);
                    pictureFragment.emptyImage.setBackgroundResource(R.drawable.no_picture);
                }
            } else {//如果查询到了数据库,判断是否有图片,有就隐藏掉
                if (pictureFragment.emptyLayout != null)
                    pictureFragment.emptyLayout.setVisibility(View.GONE);
                //如果数据库有数据,就刷新
                pictureFragment.refresh();
            }
        } else if (tabIndex == 1) {
            if (videoFragment == null)
                return;
            if (videoFragment.queryAll("com_vs98_tsapp_db_VideoModel") == null || videoFragment.queryAll("com_vs98_tsapp_db_VideoModel").size() == 0) {//如果查询不到数据库,就显示缺省页面图片,
                if (videoFragment.emptyLayout != null && videoFragment.emptyImage != null) {
                    videoFragment.emptyLayout.setVisibility(View.VISIBLE);
                    videoFragment.emptyImage.setBackgroundResource(R.drawable.no_video);
                }
            } else {//如果查询到了数据库,判断是否有视频,有就隐藏掉
                if (videoFragment.emptyLayout != null)
                    videoFragment.emptyLayout.setVisibility(View.GONE);
                //如果数据库有数据,就刷新
                videoFragment.refresh();
            }
        }
    }

    //初始化tabView
    private View createTabView(int tabNum) {
        // The indicator view is inflated without a parent and hidden, so the tab host's own
        // indicators never show; the three TextViews bound in initView are styled in onTabChanged
        // instead.
        View view = inflater.inflate(R.layout.tab_content, null);
        view.setVisibility(View.GONE);
        TextView mTextView = (TextView) view.findViewById(R.id.tab_textview);
        mTextView.setText(tabTitles[tabNum]);
        return view;
    }

    /**
     * Creates the pages in tab order and registers this class on the picture and video pages, so
     * their item callbacks reach onMediaItemCheck and onMediaItemRefresh. remotePlayFragment gets
     * no listener. Must run before the pager adapter is set in initData.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        pictureFragment = new FragmentLocalPicture();
        pictureFragment.setListener(this);
        videoFragment = new FragmentLocalVideo();
        videoFragment.setListener(this);
        remotePlayFragment = new RemotePlayFragment();
        fragments.add(pictureFragment);
        fragments.add(videoFragment);
        fragments.add(remotePlayFragment);
    }

    private void showDeleteDialog() {
        // Outside edit mode the delete trigger does nothing. On the picture or video page an empty
        // or null selection shows a toast and returns; any other tab index goes straight to the
        // dialog.
        if (!editMode) return;
        // Captured as a final local so the Yes handler acts on the tab that was current when the
        // dialog opened, even if the tab changes while it is showing.
        final int currentTab = tabHost.getCurrentTab();
        if (currentTab == 0) {
            // When the fragment itself is null the check is skipped and the dialog still opens.
            if (pictureFragment != null && (pictureFragment.selectedList == null || pictureFragment.selectedList.size() == 0)) {
                ToastUtils.showShortToast(R.string.local_playback_list_no_choose);
                return;
            }
        } else if (currentTab == 1) {
            if (videoFragment != null && (videoFragment.selectedList == null || videoFragment.selectedList.size() == 0)) {
                ToastUtils.showShortToast(R.string.local_playback_list_no_choose);
                return;
            }
        }
        // The del_dialog_item layout supplies the hint, no and yes views filled in convertView.
        // The dialog gets a 10 dp margin converted to pixels, is dismissed by a touch outside and
        // lives in the child fragment manager.
        NiceDialog.init()
                .setLayoutId(R.layout.del_dialog_item)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        holder.setText(R.id.hint, getResources().getString(R.string.really_delete));
                        holder.setOnClickListener(R.id.no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // No leaves edit mode on the page current at that moment, then
                                // forces editMode false whatever switchEditMode set.
                                switchEditMode(tabHost.getCurrentTab());
                                editMode = false;
                            }
                        });
                        holder.setOnClickListener(R.id.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (currentTab == 0) {
                                    if (pictureFragment != null) {
                                        // Deletion must come before switchEditMode, because
                                        // switchEditMode clears the page's selection. The adapter
                                        // is then reloaded from a fresh query so the deleted rows
                                        // disappear from the list.
                                        pictureFragment.deleteSelected("FilePath");
                                        switchEditMode(currentTab);
                                        pictureFragment.adapter.setData(pictureFragment.queryAll("com_vs98_tsapp_db_Pcture"));
                                        pictureFragment.adapter.notifyDataSetChanged();
                                    }
                                } else if (currentTab == 1) {
                                    if (videoFragment != null) {
                                        videoFragment.deleteSelected("FilePath");
                                        switchEditMode(currentTab);
                                        videoFragment.adapter.setData(videoFragment.queryAll("com_vs98_tsapp_db_VideoModel"));
                                        videoFragment.adapter.notifyDataSetChanged();
                                    }
                                }
                                // Reset for every tab index, including one where nothing was
                                // deleted.
                                editMode = false;
                            }
                        });
                    }
                })
                .setMargin(SizeUtils.dp2px(10.0F))
                .setOutCancel(true)
                .show(getChildFragmentManager());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_of_media;
    }

    /**
     * Toggles edit mode on the picture (0) or video (1) page, using the adapter's editMode to
     * choose the direction. The page's editing flag is flipped separately, and editMode here takes
     * its new value: with editing false, editMode becomes true and editing true. Each toggle
     * clears the page's selection. Any other index changes nothing, and updateEmptyView then does
     * nothing for it.
     */
    public void switchEditMode(int currentTab) {
        if (currentTab == 0) {//图片编辑
            if (pictureFragment != null && pictureFragment.adapter != null) {
                if (!pictureFragment.adapter.editMode) {//进入编辑模式时：1.显示底部菜单
                    pictureFragment.adapter.setEditMode(true);
                    rightTextView.setText(R.string.no);//2.顶部显示"取消"
                    leftTextView.setText("");//3.左边没有显示
                    pictureFragment.bottomLayout.setVisibility(View.VISIBLE);//4.显示底部布局
                    // In picture edit mode actionLayout is hidden, and deleteView and
                    // selectAllView in the bottom layout act as the menu.
                    pictureFragment.actionLayout.setVisibility(View.GONE);
                    // A view holds one click listener, so setting it again on each entry replaces
                    // the earlier one instead of stacking handlers.
                    pictureFragment.deleteView.setOnClickListener(new View.OnClickListener() {//6.点击删除，弹出对话框提示
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog();
                        }
                    });
                    pictureFragment.selectAllView.setOnClickListener(new View.OnClickListener() {//7.点击全选
                        @Override
                        public void onClick(View v) {
                            pictureFragment.selectAll();
                        }
                    });
                } else {//不进入编辑模式时：1.不显示底部菜单
                    pictureFragment.adapter.setEditMode(false);
                    pictureFragment.bottomLayout.setVisibility(View.GONE);
                    rightTextView.setText(R.string.local_playback_list_edit);//2.顶部显示"编辑"
                    leftTextView.setText("");//3.左边没有显示
                }
                editMode = !pictureFragment.editing;
                pictureFragment.editing = !pictureFragment.editing;
                pictureFragment.clearSelection();
            }
        } else if (currentTab == 1) {//视频编辑
            if (videoFragment != null && videoFragment.adapter != null) {
                if (!videoFragment.adapter.editMode) {//进入编辑模式时：1.显示底部菜单
                    videoFragment.adapter.setEditMode(true);
                    rightTextView.setText(R.string.no);//2.顶部显示"取消"
                    leftTextView.setText("");//3.左边没有显示
                    videoFragment.bottomLayout.setVisibility(View.VISIBLE);//4.显示底部布局
                    // Video edit mode differs: actionLayout is shown and becomes the delete
                    // trigger, while deleteView and selectAllView are hidden, so the video page
                    // has no select-all.
                    videoFragment.actionLayout.setVisibility(View.VISIBLE);
                    videoFragment.deleteView.setVisibility(View.GONE);
                    videoFragment.selectAllView.setVisibility(View.GONE);
                    (videoFragment.actionLayout).setOnClickListener(new View.OnClickListener() {//6.点击删除，弹出对话框提示
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog();
                        }
                    });
                } else {//不进入编辑模式时：1.不显示底部菜单
                    videoFragment.bottomLayout.setVisibility(View.GONE);
                    videoFragment.adapter.setEditMode(false);
                    rightTextView.setText(R.string.local_playback_list_edit);//2.顶部显示"编辑"
                    leftTextView.setText("");//3.左边没有显示
                }
                editMode = !videoFragment.editing;
                videoFragment.editing = !videoFragment.editing;
                videoFragment.clearSelection();
            }
        }
        // Runs after every toggle, so the placeholder follows the page's rows and a page with rows
        // is refreshed.
        updateEmptyView(currentTab);
    }

    /**
     * Both fragment callbacks ignore the view and path and toggle edit mode on the current tab: a
     * call enters edit mode when it is off and leaves it when it is on.
     */
    @Override
    public void onMediaItemCheck(View view, String path) {
        int currentTab = tabHost.getCurrentTab();
        switchEditMode(currentTab);
    }

    @Override
    public void initView() {
        pager = (NoScrollViewPager) findViewById(R.id.local_pager);
        // Keeps one page on each side of the current page created, so from the middle video page
        // both other pages stay alive.
        pager.setOffscreenPageLimit(1);

        rightTextView = (TextView) findViewById(R.id.medie_rightView);
        leftTextView = (TextView) findViewById(R.id.medie_leftView);
        leftTextView.setBackgroundResource(R.drawable.transparent_bg);
        videoTab = (TextView) findViewById(R.id.media_video);
        pictureTab = (TextView) findViewById(R.id.media_pic);
        remotePlayTab = (TextView) findViewById(R.id.media_remotePlay);
        videoTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        remotePlayTab.setOnClickListener(this);

        rightTextView.setText(R.string.local_playback_list_edit);
        rightTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        rightTextView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        // Must be set before the tab loop below, which calls createTabView.
        inflater = LayoutInflater.from(getContext());
        pager.addOnPageChangeListener(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The tab host uses local_pager as its content container, the same id the ViewPager is
        // looked up by.
        tabHost.setup(getContext(), getChildFragmentManager(), R.id.local_pager);
        tabHost.setOnTabChangedListener(this);
        int count = tabTitles.length;
        TabHost.TabSpec tabSpec;
        for (int i = 0; i < count; i++) {
            // Each tab's tag is its resolved title string, and its indicator is the hidden view
            // from createTabView.
            tabSpec = tabHost.newTabSpec(getResources().getString(tabTitles[i])).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
            tabHost.setTag(i);
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background_choosed);
        }
    }

    /**
     * Same toggle as onMediaItemCheck.
     */
    @Override
    public void onMediaItemRefresh(View view, String path) {
        switchEditMode(tabHost.getCurrentTab());
    }

    /**
     * Opens on tab 2, remote play. Through onTabChanged this moves the pager to page 2, highlights
     * remotePlayTab and hides both header views. The adapter must be set first so the pager has
     * pages to move to.
     */
    @Override
    protected void initData() {
        initFragments();
        pager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragments));
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setCurrentTab(2);
    }

    @Override
    public void onClick(View v) {
        int currentItem;
        switch (v.getId()) {
            case R.id.media_remotePlay:
            case R.id.media_pic:
            case R.id.media_video:
                // The three tab views carry their page index as a String tag, which is parsed
                // here; a null or non-numeric tag makes Integer.valueOf throw. A change of page
                // fires onPageSelected, which moves the tab host.
                currentItem = Integer.valueOf((String) (v.getTag()));
                pager.setCurrentItem(currentItem);
                break;
            case R.id.medie_rightView:
                // Before toggling, the picture or video page is checked for rows, and an empty or
                // null query shows a toast and returns. On the remote tab the click reaches
                // switchEditMode, which does nothing for index 2.
                int currentTab = tabHost.getCurrentTab();
                if (currentTab == 0) {
                    if (pictureFragment != null && (pictureFragment.queryAll("com_vs98_tsapp_db_Pcture") == null || pictureFragment.queryAll("com_vs98_tsapp_db_Pcture").size() == 0)) {
                        ToastUtils.showShortToast(R.string.no_pic);
                        return;
                    }
                } else if (currentTab == 1) {
                    if (videoFragment != null && (videoFragment.queryAll("com_vs98_tsapp_db_VideoModel") == null || videoFragment.queryAll("com_vs98_tsapp_db_VideoModel").size() == 0)) {
                        ToastUtils.showShortToast(R.string.no_pic);
                        return;
                    }
                }
                switchEditMode(currentTab);
                break;
        }
    }

    /**
     * Leaves both pages out of edit mode with nothing selected; the pages' editing flags are reset
     * only in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        editMode = false;
        if (pictureFragment != null) {
            pictureFragment.clearSelection();
            if (pictureFragment.adapter != null) pictureFragment.adapter.setEditMode(false);
        }
        if (videoFragment != null) {
            videoFragment.clearSelection();
            if (videoFragment.adapter != null) videoFragment.adapter.setEditMode(false);
        }
    }

    /**
     * Also clears each page's editing flag, so after the view is rebuilt the editing flag, the
     * adapter mode and editMode all start off and agree.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        editMode = false;
        if (pictureFragment != null) {
            pictureFragment.editing = false;
            pictureFragment.clearSelection();
            if (pictureFragment.adapter != null) pictureFragment.adapter.setEditMode(false);
        }
        if (videoFragment != null) {
            videoFragment.editing = false;
            videoFragment.clearSelection();
            if (videoFragment.adapter != null) videoFragment.adapter.setEditMode(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll position is the page at the left edge, so the placeholder check runs for
        // that page on every scroll callback.
        updateEmptyView(position);
    }

    @Override
    public void onPageSelected(int position) {
        if (position > tabTitles.length) {
            return;
        }
        TabWidget tabWidget = tabHost.getTabWidget();
        // Descendant focus is blocked around setCurrentTab so the tab widget's children do not
        // take focus during the switch, and the earlier setting is then restored. setCurrentTab
        // fires onTabChanged, which asks the pager for the page it already shows, so no further
        // onPageSelected follows.
        int oldFocusability = tabWidget.getDescendantFocusability();
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(oldFocusability);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The index comes from the tab host, not from tabId. The three tab views are restyled:
     * position 0 gives videoTab, 1 pictureTab and any other remotePlayTab app_main_bg text on a
     * white background, while the other two get white text on black. The header edit views are
     * hidden on the remote tab.
     */
    @Override
    public void onTabChanged(String tabId) {
        int position = tabHost.getCurrentTab();
        pager.setCurrentItem(position);
        if (position == 0) {
            videoTab.setTextColor(ContextCompat.getColor(getContext(), R.color.app_main_bg));
            videoTab.setBackgroundResource(R.drawable.tab_item_bg_white_pic);

            remotePlayTab.setTextColor(Color.WHITE);
            remotePlayTab.setBackgroundResource(R.drawable.tab_item_bg_black_video);

            pictureTab.setTextColor(Color.WHITE);
            pictureTab.setBackgroundResource(R.drawable.tab_item_bg_black_pic_midle);
            rightTextView.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            videoTab.setTextColor(Color.WHITE);
            videoTab.setBackgroundResource(R.drawable.tab_item_bg_black_pic);

            remotePlayTab.setTextColor(Color.WHITE);
            remotePlayTab.setBackgroundResource(R.drawable.tab_item_bg_black_video);

            pictureTab.setTextColor(ContextCompat.getColor(getContext(), R.color.app_main_bg));
            pictureTab.setBackgroundResource(R.drawable.tab_item_bg_white_pic_midle);
            rightTextView.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.VISIBLE);
        } else {
            videoTab.setTextColor(Color.WHITE);
            videoTab.setBackgroundResource(R.drawable.tab_item_bg_black_pic);

            remotePlayTab.setTextColor(ContextCompat.getColor(getContext(), R.color.app_main_bg));
            remotePlayTab.setBackgroundResource(R.drawable.tab_item_bg_white_video);

            pictureTab.setTextColor(Color.WHITE);
            pictureTab.setBackgroundResource(R.drawable.tab_item_bg_black_pic_midle);
            rightTextView.setVisibility(View.GONE);
            leftTextView.setVisibility(View.GONE);
        }
        // Arriving at one local page takes the other out of edit mode: position 1 resets the
        // picture page and position 0 the video page. The header text is reset only when that
        // adapter was still in edit mode. Position 2 resets neither page and leaves editMode as it
        // was.
        if (position == 1) {
            if (pictureFragment != null) {
                if (pictureFragment.adapter != null && pictureFragment.adapter.editMode) {
                    pictureFragment.adapter.setEditMode(false);
                    rightTextView.setText(R.string.local_playback_list_edit);
                    leftTextView.setText("");
                }
                editMode = false;
                pictureFragment.editing = false;
                pictureFragment.clearSelection();
            }
        } else if (position == 0) {
            if (videoFragment != null) {
                if (videoFragment.adapter != null && videoFragment.adapter.editMode) {
                    videoFragment.adapter.setEditMode(false);
                    rightTextView.setText(R.string.local_playback_list_edit);
                    leftTextView.setText("");
                }
                editMode = false;
                videoFragment.editing = false;
                videoFragment.clearSelection();
            }
        }
        // With edit mode off, both bottom menus are hidden whichever page is shown.
        if (!editMode) {
            if (videoFragment != null && videoFragment.bottomLayout != null) videoFragment.bottomLayout.setVisibility(View.GONE);
            if (pictureFragment != null && pictureFragment.bottomLayout != null)
                pictureFragment.bottomLayout.setVisibility(View.GONE);
        }
    }
}
