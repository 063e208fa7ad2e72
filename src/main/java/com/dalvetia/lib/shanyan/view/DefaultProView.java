package com.dalvetia.lib.shanyan.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The default progress view: a spinner over the Activity; Back hides it.
 */
public class DefaultProView extends Dialog {

    public DefaultProView(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        // Transparent window background, so only the spinner shows and not the dialog's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
    }

    public void showView() {
        show();
    }
}
