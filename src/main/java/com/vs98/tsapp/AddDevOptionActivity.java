/*
 * Offers three ways to add a device: scanning a QR code, Wi-Fi configuration in
 * AddCameraOptionActivity, and a local network search. The scan is started for a result with
 * request code 0. onActivityResult parses the returned "codedContent" with QrCodeParser and opens
 * ModifyDevActivity with the codes under key "1". onStepChanged finishes the add flow through
 * completeAdd.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.QrCodeParser;
import com.zxing.android.CaptureActivity;

public class AddDevOptionActivity extends BaseAddActivity implements View.OnClickListener {

    private RelativeLayout recordLayout;
    private RelativeLayout wifiConfLayout;
    private RelativeLayout alarmLayout;

    public void startTransition() {
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    @Override
    public void onStepChanged(int step) {
        // Only step 2 completes the add; every other step is ignored here.
        if(step == 2){
            super.completeAdd();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.add_dev_opt_activity;
    }

    @Override
    public void initViews() {
        recordLayout = (RelativeLayout) findViewById(R.id.record);
        wifiConfLayout = (RelativeLayout) findViewById(R.id.wifiConf);
        alarmLayout = (RelativeLayout) findViewById(R.id.baojin);


        wifiConfLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        titleBar.setMiddleText(R.string.add_dev);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 扫描二维码回传
        if (requestCode == 0) {
            // A cancelled scan or a missing result Intent does nothing.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String result = intent.getStringExtra("codedContent");
                    String[] cams = QrCodeParser.parseCodes(result);
                    // Exactly one non-empty code is accepted. For example, a result with two
                    // codes, or with one empty code, shows the toast instead.
                    if (cams != null && cams.length == 1 && !cams[0].isEmpty()) {
                        Intent in = new Intent();
                        in.setClass(this, ModifyDevActivity.class);
                        in.putExtra("1", cams);
                        startActivity(in);
                    } else {
                        ToastUtils.showShortToast(R.string.scan_noUserCode);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.wifiConf:
                /************************************** 扫描二维码添加摄像机 ***************************************/
                intent.setClass(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.record:
                /************************************** 网络配置 ***************************************/
                intent.setClass(this, AddCameraOptionActivity.class);
                startActivity(intent);
                break;

            case R.id.baojin:
                //局域网搜索摄像机
                intent.setClass(this, InnerNetSearchActivity.class);
                startActivity(intent);
                break;

            // Unknown views return here, so no transition runs for them.
            default:
                return;
        }
        // Runs right after startActivity so that the slide animation applies to the screen just
        // launched.
        startTransition();
    }
}
