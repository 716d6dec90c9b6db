/*
 * Closes the dialog it is attached to when clicked.
 */
package com.obvalio;

import android.content.DialogInterface;

/** The OK button of the store's messages. */
final class MessageDismissListener implements DialogInterface.OnClickListener {
    MessageDismissListener(ObvaLioStore store) {
    }

    /**
     * Any button closes the dialog; which one was pressed isn't read.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
