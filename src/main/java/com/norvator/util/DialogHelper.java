/*
 * Tracks a single current AlertDialog in dialog. showDialog builds one only when none is tracked
 * or force is set, and DialogDismissListener clears the field when the tracked dialog is
 * dismissed. All access locks the helper itself, the same monitor the listener uses.
 */
package com.norvator.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    AlertDialog dialog = null;

    public DialogHelper() {
    }

    /**
     * Only dismisses; the field is cleared afterwards by the dismiss listener.
     */
    public void dismissDialog() {
        synchronized (this) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void showDialog(Context context, String title, String message,
                           String positiveButtonCaption,
                           DialogInterface.OnClickListener positiveButtonListener,
                           String negativeButtonCaption,
                           DialogInterface.OnClickListener negativeButtonListener,
                           String neutralButtonCaption,
                           DialogInterface.OnClickListener neutralButtonListener,
                           boolean force) {
        synchronized (this) {
            if (force) {
                dismissCurrentDialog();
            }
            // Without force, a request made while a dialog is tracked is dropped, not queued.
            if ((dialog == null) || force) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                // A button is added only when both its caption and its listener are non-null.
                if (negativeButtonCaption != null && negativeButtonListener != null) {
                    builder.setNegativeButton(negativeButtonCaption, negativeButtonListener);
                }
                if (neutralButtonCaption != null && neutralButtonListener != null) {
                    builder.setNeutralButton(neutralButtonCaption, neutralButtonListener);
                }
                if (positiveButtonCaption != null && positiveButtonListener != null) {
                    builder.setPositiveButton(positiveButtonCaption, positiveButtonListener);
                }
                dialog = builder.create();
                if (dialog != null) {
                    dialog.setCancelable(false);
                    // The listener compares instances, so a late dismiss of a replaced dialog does
                    // not clear this one.
                    dialog.setOnDismissListener(new DialogDismissListener(this));
                    dialog.show();
                }
            }
        }
    }

    public void dismissCurrentDialog() {
        synchronized (this) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
