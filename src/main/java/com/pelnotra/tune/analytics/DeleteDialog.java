/*
 * Shows a yes/no confirmation before a delete. The deletion itself happens only in the caller's
 * listenerYes, which runs when the positive button is pressed; the negative button just dismisses
 * the dialog. The context passed in must be able to host a dialog.
 */
package com.pelnotra.tune.analytics;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.R;

public class DeleteDialog {
    public static void showDeleteConfirm(Context context, MaterialDialog.SingleButtonCallback listenerYes) {
        new MaterialDialog.Builder(context)
                .title(R.string.confirm_delete)
                .titleColor(ContextCompat.getColor(context, R.color.black))
                .content(R.string.delete_confirm_msg)
                .positiveText(R.string.yes)
                .onPositive(listenerYes)
                .negativeText(R.string.no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
