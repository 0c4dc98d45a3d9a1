/*
 * Base fragment that caches the host activity in onCreate, inflates the subclass's layout into
 * rootView and calls initView in onCreateView, then calls initData once the activity is created,
 * so initData always runs after initView.
 */
package com.vs98.tsapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 碎片基类
 */

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // relative to the container.
        rootView =  inflater.inflate(getLayoutId(),null);
        initView();
        return rootView;
    }

    /**
     * Looks views up in rootView, so it only works after onCreateView has run.
     */
    public View findViewById(int id){
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    //数据在活动oncreated方法后加载
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
}
