/*
 * Wraps a single Dialog that shows one line of text over the given Activity. The dialog is built
 * on the first showTip and reused afterwards, and dismiss closes it only while it is showing.
 */
package com.belvaza.mycardplugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LoadingDialog {
    private Activity activity;
    private TextView tipView;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses before setting the text, so a second call replaces the tip on screen instead of
     * stacking dialogs.
     */
    public void showTip(String msg) {
        if(this.dialog == null) {
            createDialog(activity);
        }

        this.dismiss();
        this.tipView.setText(msg);
        this.dialog.show();
    }

    public void dismiss() {
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }

    private void createDialog(Activity activity) {
        this.dialog = new Dialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.belvaza_mycard_plugin_dialog, null);
        this.tipView = contentView.findViewById(R.id.tvDialogTip);
        this.dialog.setContentView(contentView);
        this.dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Cancelable, so the user can close it with back.
        this.dialog.setCancelable(true);
    }
}
