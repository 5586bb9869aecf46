package com.pelnotra.tune.analytics;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.R;

public class DeleteDialog {
    /**
     * listenerYes is handed to the builder unchanged.
     */
    public static void showDeleteConfirm(Context context, MaterialDialog.i listenerYes) {
        new MaterialDialog.a_2(context)
                .a(R.string.confirm_delete)
                .b(android.support.v4.b.a_2.c(context, R.color.black))
                .c(R.string.delete_confirm_msg)
                .d(R.string.yes)
                .a(listenerYes)
                .e(R.string.no)
                .b(new MaterialDialog.i() {
                    // This callback does nothing except dismiss the dialog it receives.
                    @Override
                    public void a(MaterialDialog dialog, com.afollestad.materialdialogs.b action) {
                        dialog.dismiss();
                    }
                })
                .c();
    }
}
