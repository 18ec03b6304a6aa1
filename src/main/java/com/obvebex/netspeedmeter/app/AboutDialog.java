/*
 * Builds the About alert dialog, filling the about text's format placeholder with a version
 * string; its OK button's listener does nothing, so tapping it only dismisses the dialog.
 */
package com.obvebex.netspeedmeter.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class AboutDialog implements DialogInterface.OnClickListener {

    static AlertDialog create(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.action_about)
                .setMessage(String.format(context.getString(R.string.content_about), "1.2.0"))
                .setNeutralButton(android.R.string.ok, new AboutDialog())
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
