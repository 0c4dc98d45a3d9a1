package com.vs98.tsapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Plain confirm dialogs. */
public class DialogHelper {
    /** Shows a dialog with a title, a message and two buttons; a null listener just closes it. */
    public static void showConfirmDialog(Context context, int title, int message, int positive,
                                         DialogInterface.OnClickListener onPositive, int negative,
                                         DialogInterface.OnClickListener onNegative,
                                         DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative)
                .setOnCancelListener(onCancel).show();
    }
}
