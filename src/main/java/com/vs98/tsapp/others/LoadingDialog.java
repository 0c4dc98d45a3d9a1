/*
 * Shows a non-cancelable progress dialog with a message, and the dialog closes itself after a
 * timeout. Each show call opens the dialog if needed and posts a delayed message with what = 1 to
 * its own Handler. When that message arrives the dialog is dismissed; dismissing early removes the
 * pending message. The message text is set after the dialog is shown.
 */
package com.vs98.tsapp.others;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vs98.tsapp.R;

public class LoadingDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private TextView messageView;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * LoadingDialog, which must have one; the timeout dismissal then happens on that thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (LoadingDialog.this.dialog.isShowing())
                    LoadingDialog.this.dismissDialog();
            }
            super.handleMessage(msg);
        }
    };

    public LoadingDialog(Context context) {
        super();
        this.context = context;
        Looper.getMainLooper();
        this.builder = new AlertDialog.Builder(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.rogressbar_layout, null, true);
        this.messageView = (TextView) view.findViewById(R.id.stateInfo);
        // Back presses and outside touches cannot close it, so only dismissDialog or the timeout
        // do.
        this.builder.setCancelable(false);
        this.builder.setView(view);
        this.dialog = this.builder.create();
        this.dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        if ((this.dialog != null) && (this.dialog.isShowing()))
            this.dialog.dismiss();

        // Removing the pending timeout means a dismissed dialog leaves no delayed message behind.
        this.handler.removeMessages(1);
    }

    public void showDialog(int timeout) {
        if (this.dialog == null)
            this.dialog = this.builder.show();
        if (!this.dialog.isShowing())
            this.dialog.show();
        // The timeout is in milliseconds. Each call replaces the pending timeout.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, timeout);
    }

    public void showHint(int resId) {
        showShortMessage(resId);
    }

    public void showMessageResTimed(int resId, int timeout) {
        showDialog(timeout);
        this.messageView.setText(this.context.getResources().getString(resId));
    }

    public void setMessage(CharSequence msg){
        messageView.setText(msg);
    }

    public void showMessageTimed(CharSequence msg, int timeout) {
        showDialog(timeout);
        this.messageView.setText(msg);
    }

    public void showShortMessage(int resId) {
        // Fixed timeout of 2000 ms, so a short hint stays for about two seconds.
        showDialog(2000);
        this.messageView.setText(this.context.getResources().getString(resId));
    }
}
