package com.norvator.util;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final DialogHelper owner;

    DialogDismissListener(DialogHelper owner) {
        this.owner = owner;
    }

    /**
     * The dismiss callback can arrive after a forced replacement has been stored. The identity
     * check keeps it from clearing the new dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        synchronized (owner) {
            // Only forget the dialog if it is still the current one
            if (owner.dialog != null && owner.dialog.equals(dialog)) {
                owner.dialog = null;
            }
        }
    }

}
