/*
 * Offers two ways to add a device, by QR scan or by local network search, through the two public
 * View handlers. The scan uses request code 4. onActivityResult accepts the scan only when
 * QrCodeParser returns exactly one non-empty code, which is passed to ModifyDevActivity under key
 * "1"; any other scan result shows a toast.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.QrCodeParser;
import com.zxing.android.CaptureActivity;

public class AddMethodActivity extends TsclientBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_method;
    }

    @Override
    public void initTitle() {
        super.setTitleText(R.string.add_dev);
    }

    public void btnScanQROption(View view) {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // Must stay 4 to match the check in onActivityResult.
        startActivityForResult(intent, 4);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    public void jumpToInnerSearch(View v) {
        Intent intent = new Intent();
        intent.setClass(this, InnerNetSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 扫描二维码回传
        if (requestCode == 4) {
            // A cancelled scan or a null Intent is ignored without a message.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String result = intent.getStringExtra("codedContent");
                    String[] cams = QrCodeParser.parseCodes(result);
                    if (cams != null && cams.length == 1 && !cams[0].isEmpty()) {
                        Intent in = new Intent();
                        in.setClass(this, ModifyDevActivity.class);
                        in.putExtra("1", cams);
			// 发送到下个界面修改修改设备信息
                        startActivity(in);
                    } else {
                        ToastUtils.showShortToast(R.string.scan_noUserCode);
                    }
                }
            }
        }
    }
}
