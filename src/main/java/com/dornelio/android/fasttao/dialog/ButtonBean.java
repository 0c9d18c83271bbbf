/*
 * Immutable pair of a button label and the DialogInterface click listener to run for it, set once
 * through the constructor and read back by getters.
 */
package com.dornelio.android.fasttao.dialog;

import android.content.DialogInterface;

public class ButtonBean {
    private String buttonName;
    private DialogInterface.OnClickListener listener;

    public String getButtonName() {
        return buttonName;
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }

    public ButtonBean(String buttonName, DialogInterface.OnClickListener listener) {
        super();
        this.buttonName = buttonName;
        this.listener = listener;
    }

}
