/*
 * Builds the disconnect question as an AlertDialog whose buttons are wired in init, so the dialog
 * only needs show() after construction. Either button also dismisses it, as AlertDialog buttons
 * do.
 */
package com.quametro.freevpn.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Asks to confirm the disconnect: confirm runs onConfirm, cancel only closes the dialog. */
class DialogConfirmDisconnect(context: Context, onConfirm: () -> Unit) : AlertDialog(context) {
    init {
        setMessage("Disconnect from the VPN?")
        setButton(BUTTON_POSITIVE, "Disconnect") { _, _ -> onConfirm() }
        setButton(BUTTON_NEGATIVE, "Cancel") { _, _ -> }
    }
}
