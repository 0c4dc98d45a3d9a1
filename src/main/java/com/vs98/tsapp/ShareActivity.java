/*
 * Shows a QR code in one of two modes, chosen by the intent. With a "share_ssid" extra it encodes
 * the SSID and password for Wi-Fi setup and shows an add button. Otherwise it encodes the device
 * ID from "devID" and lets the right title icon share the saved image. initViews builds the text
 * in content and picks a file path under app storage. It then generates a 720x720 JPEG on a
 * background thread and decodes it into qrImage on the UI thread.
 */
package com.vs98.tsapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.util.QrCodeGenerator;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;

import java.io.File;

public class ShareActivity extends TsclientBaseActivity implements View.OnClickListener {

Button addQrButton;
TextView shareInfo;
ImageView qrImage;

    StringBuilder content;
    String qrFilePath;
    /**
     * Uses the app's external files folder when storage is mounted and that folder is available;
     * otherwise it uses internal app storage.
     */
    private String getStorageDir(Context context) {
        String filePath = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                filePath = file.getAbsolutePath();
            } else {
                filePath = context.getFilesDir().getAbsolutePath();
            }
        } else {
            filePath = context.getFilesDir().getAbsolutePath();
        }
        return filePath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initViews() {


        boolean wifiMode = getIntent().getStringExtra("share_ssid")!=null;
        content=new StringBuilder();
        addQrButton = (Button) findView(R.id.add_btn_qr);
        addQrButton.setOnClickListener(this);
        shareInfo = (TextView) findView(R.id.share_info);
        qrImage = (ImageView) findView(R.id.share_QR);
        addQrButton.setOnClickListener(this);
        // Right title shares the saved QR image, or falls back to the default action in Wi-Fi mode
        getRightTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the extra instead of the local wifiMode; both give the same answer
                // because the intent is unchanged.
                if (getIntent().getStringExtra("share_ssid")==null) {
                    File file = new File(qrFilePath);
                    // Until generation finishes, or if it fails, the file is missing and a tap
                    // does nothing.
                    if (file.exists()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            uri = Uri.fromFile(file);
                        } else {
                            uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));

                    }
                } else {
                    onRightTitleClick();
                }
            }
        });


        if (wifiMode) {
            setTitleText(R.string.qr_con);
            shareInfo.setText(getResources().getString(R.string.codeConfig_alert));
            // E.g. ssid "Home" and password "abc" give "Home:abc:7:".
            content.append(getIntent().getStringExtra("share_ssid")).append(":").append(getIntent().getStringExtra("share_passwd")).append(":7:");
        } else {
            setTitleText(R.string.share);
            setRightIcon(R.drawable.share);
            shareInfo.setText(getResources().getString(R.string.share_qr));
            addQrButton.setVisibility(View.GONE);
            DevItem item = NetDevManager.getInstance().getDevice(getIntent().getStringExtra("devID"));
            // If NetDevManager has no such device, content stays empty and is still passed to the
            // generator.
            if(item!=null)
            content.append(item.getDevID());
        }
        // A timestamped name means each opening writes a new file instead of overwriting an
        // earlier one.
        qrFilePath=getStorageDir(ShareActivity.this)+ File.separator+"qr_"+System.currentTimeMillis()+".jpg";

        new Thread(new Runnable() {
            @Override
            public void run() {
            // Runs off the UI thread. Only when generate returns true is the file decoded and
            // posted back to the UI thread, so a failure leaves the image view empty.
            boolean ok=QrCodeGenerator.generate(content.toString(),720,720,null, qrFilePath , 8);
                if (ok) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrImage.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        // The add button is hidden in device share mode, so this branch is reached only in Wi-Fi
        // mode.
        if (v.getId() == R.id.add_btn_qr) {
            startActivity(new Intent(this, AddMethodActivity.class));
        }
    }
}
