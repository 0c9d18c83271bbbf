/*
 * Builds a custom alert dialog from a fixed layout: a title row, a message area, an optional
 * custom view or item list, and up to two buttons. Setters fill in views and a button list while
 * the dialog is built, usually through the nested Builder. show() then hides the empty sections
 * and wires the buttons. Button taps become handler messages, so the chosen listener runs first
 * and a dismiss follows on the same queue. The static buildDialog helper assembles a title, a
 * message and two buttons that share one listener.
 */
package com.dornelio.android.fasttao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class LaBiAlertDialog extends Dialog {

    private static final String TAG = "LaBiAlertDialog";
    // 上邊內容
    private CharSequence mTitle;
    private Drawable mIcon;
    private ImageView mIconImageView;
    private TextView mAlertDialogTextView;
    private LinearLayout topPanelLayout;
    // 中間內容
    private CharSequence mMessage;
    private TextView mMessageTextView;
    private LinearLayout contentPanelLayout;
    // 底部內容
    private List<ButtonBean> buttonData;
    private LinearLayout buttonPanelLayout;
    private LinearLayout twoButtonLayout;
    private Button mButton1, mButton2, mButton3;
    private FrameLayout customPanel;
    private FrameLayout custom;
    /**
     * Message templates built by setupButtons, each carrying a button's listener as obj; taps send
     * copies so the templates can be reused.
     */
    private Message positiveButtonMessage;
    private Message negativeButtonMessage;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private ScrollView scrollView;
    private View view3;
    /**
     * Carries both the listener calls and the dismiss requests for button taps.
     */
    private Handler mHandler;
    protected Context mContext;
    /**
     * Always this; lets the anonymous listeners pass the dialog itself rather than their own
     * instance.
     */
    private Dialog mDialog;
    /**
     * The last view given to setView; null makes show() hide the custom panel.
     */
    private View addView;

    private String progressTitle = null;
    private String progressMessage = null;
    /**
     * Set to true by setupButtons once at least one button exists; a tap on a list row dismisses
     * the dialog only while this is false.
     */
    private boolean hasButton = false;

    /**
     * Picks the single-choice row layout and choice mode in createListView; setSingleChoiceItems
     * sets it before the list is built.
     */
    private boolean mIsSingleChoice = false;

    protected LaBiAlertDialog(Context context) {
        super(context, R.style.LaBiAlertDialogTheme_white);
        mContext = context;
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.labi_alert_dialog2);
        // The handler binds to the Looper of the thread running this constructor, so the dialog
        // must be built on a thread that has one, normally the main thread.
        mHandler = new ButtonHandler(this);
        mDialog = this;
        // 上邊內容
        this.mIconImageView = (ImageView) findViewById(R.id.icon);
        this.mAlertDialogTextView = (TextView) findViewById(R.id.alertTitle);
        this.mMessageTextView = (TextView) findViewById(R.id.message);
        this.contentPanelLayout = (LinearLayout) findViewById(R.id.contentPanel);
        this.topPanelLayout = (LinearLayout) findViewById(R.id.topPanel);
        // 底部內容
        this.buttonData = new ArrayList<ButtonBean>();
        this.buttonPanelLayout = (LinearLayout) findViewById(R.id.buttonPanel);
        this.twoButtonLayout = (LinearLayout) findViewById(R.id.twoButton);

        // button1 and button2 form the two-button row; button3 is the lone button used when
        // exactly one is configured.
        this.mButton1 = (Button) findViewById(R.id.button1);
        this.mButton2 = (Button) findViewById(R.id.button2);
        this.mButton3 = (Button) findViewById(R.id.button3);
        this.customPanel = (FrameLayout) findViewById(R.id.customPanel);
        this.custom = (FrameLayout) findViewById(R.id.custom);
        this.view3 = findViewById(R.id.view3);
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Same setup as the other constructor, but with a theme chosen by the caller.
     */
    protected LaBiAlertDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.labi_alert_dialog2);
        mHandler = new ButtonHandler(this);
        mDialog = this;
        // 上邊內容
        this.mIconImageView = (ImageView) findViewById(R.id.icon);
        this.mAlertDialogTextView = (TextView) findViewById(R.id.alertTitle);
        this.mMessageTextView = (TextView) findViewById(R.id.message);
        this.contentPanelLayout = (LinearLayout) findViewById(R.id.contentPanel);
        this.topPanelLayout = (LinearLayout) findViewById(R.id.topPanel);
        // 底部內容
        this.buttonData = new ArrayList<ButtonBean>();
        this.buttonPanelLayout = (LinearLayout) findViewById(R.id.buttonPanel);
        this.twoButtonLayout = (LinearLayout) findViewById(R.id.twoButton);

        this.mButton1 = (Button) findViewById(R.id.button1);
        this.mButton2 = (Button) findViewById(R.id.button2);
        this.mButton3 = (Button) findViewById(R.id.button3);
        this.customPanel = (FrameLayout) findViewById(R.id.customPanel);
        this.custom = (FrameLayout) findViewById(R.id.custom);
        this.view3 = findViewById(R.id.view3);
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * The drawable becomes the icon view's background, not its image source.
     */
    public void setIcon(int resId) {
        mIcon = mContext.getResources().getDrawable(resId);
        mIconImageView.setBackgroundDrawable(mIcon);
    }

    /**
     * 去掉没有按钮的基线
     */
    public void setBaseLineGone() {
        // INVISIBLE hides the divider but keeps its space in the layout.
        this.view3.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the title so show() can decide whether the top panel stays visible.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        mAlertDialogTextView.setText(mTitle);
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        mMessageTextView.setText(message);
    }

    /**
     * Each non-null call adds another child that fills the custom frame; passing null adds nothing
     * but makes show() hide the custom panel.
     */
    public void setView(View view) {
        addView = view;
        if (addView != null) {
            custom.addView(addView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Visibility is decided from the state at call time: a null title hides the top panel, a null
     * message hides the content panel, and no custom view hides the custom panel.
     */
    public void show() {
        if (mTitle == null) {
            topPanelLayout.setVisibility(View.GONE);
        }

        if (mMessage != null) {
            mMessageTextView.setVisibility(View.VISIBLE);
        } else {
            contentPanelLayout.setVisibility(View.GONE);
        }

        if (addView == null) {
            customPanel.setVisibility(View.GONE);
        }
        // Buttons are wired only here, so every button setter must be called before show().
        setupButtons();
        // Any exception from Dialog.show() is printed and swallowed, so callers get no failure
        // signal.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void setupButtons() {
        // With no buttons the whole button panel is removed and hasButton stays false, so list
        // taps close the dialog.
        if (buttonData.size() == 0) {
            buttonPanelLayout.setVisibility(View.GONE);
        } else {
            hasButton = true;
            // One button: the two-button row stays INVISIBLE so it still reserves space, and
            // button3 carries the entry as BUTTON_POSITIVE.
            if (buttonData.size() == 1) {
                twoButtonLayout.setVisibility(View.INVISIBLE);
                mButton3.setVisibility(View.VISIBLE);
                mButtonPositive = mButton3;
                mButton3.setText(buttonData.get(0).getButtonName());
                // obtainMessage ties the message to mHandler, with what set to the button constant
                // and obj set to that entry's listener.
                positiveButtonMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, buttonData.get(0).getListener());
                mButtonPositive.setOnClickListener(mButtonHandler);
            } else if (buttonData.size() == 2) {
                twoButtonLayout.setVisibility(View.VISIBLE);
                mButton3.setVisibility(View.INVISIBLE);
                mButton1.setText(buttonData.get(0).getButtonName());
                mButtonPositive = mButton1;
                positiveButtonMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, buttonData.get(0).getListener());
                mButtonPositive.setOnClickListener(mButtonHandler);

                mButton2.setText(buttonData.get(1).getButtonName());
                mButtonNegative = mButton2;
                negativeButtonMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, buttonData.get(1).getListener());
                mButtonNegative.setOnClickListener(mButtonHandler);
            }
        }
    }

    /**
     * An empty or null name adds nothing. A null listener becomes a no-op so the handler can
     * always invoke it. Before adding, the oldest entries are dropped until at most one remains,
     * so the dialog keeps the last two buttons set.
     */
    public void setPositiveButton(String buttonName, OnClickListener listener) {
        if (!TextUtils.isEmpty(buttonName)) {
            if (listener == null) {
                listener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
            }

            ButtonBean buttonBean = new ButtonBean(buttonName, listener);
            int size = buttonData.size();
            // Example: with [A, B] the loop drops A, leaving [B], and appending C gives [B, C].
            while (size > 1) {
                buttonData.remove(0);
                size = buttonData.size();
            }
            buttonData.add(buttonBean);
        }
    }

    /**
     * Appends through the same path as setPositiveButton, so the slot and constant this button
     * gets depend only on call order.
     */
    public void setNegativeButton(String buttonName, OnClickListener listener) {
        setPositiveButton(buttonName, listener);
    }

    /**
     * 设置中间内容通过滑动
     * 
     * @param isEnable
     *            是否滑动
     */
    private void setScrollView(boolean isEnable) {
        scrollView.setEnabled(isEnable);
    }

    /**
     * dp转换px
     */
    public int changeDip2Pixel(Context context, int dip) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 1 dip at
        // density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px; at density 2.0 it gives 2.5, so 2 px.
        return (int) (dip * this.getDensity(context) + 0.5f);
    }

    public float getDensity(Context context) {
        // Reads the density from the application context's resources, not from the dialog's own
        // context.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.density;
    }

    @SuppressWarnings("deprecation")
    private void createListView(final CharSequence[] items, int checkedItem, final OnClickListener listener) {
        ListView listView = new ListView(mContext);
        // Both row layouts must contain a TextView with id text1, which ArrayAdapter fills with
        // each item.
        int itemLayout = mIsSingleChoice ? R.layout.labi_select_dialog_singlechoice : R.layout.labi_select_dialog_item;
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, itemLayout, R.id.text1, items);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
        listView.setDividerHeight(changeDip2Pixel(mContext, 1));
        if (mIsSingleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // checkedItem is applied only inside 0 to items.length - 1; the -1 from setItems, or
            // any value out of range, leaves nothing checked.
            if (checkedItem > -1 && checkedItem < items.length) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);
        // A null listener leaves the rows with no click handler.
        if (listener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The listener gets the dialog and the row position as which, for example 2
                    // for the third row.
                    listener.onClick(mDialog, position);
                    // hasButton is set in setupButtons during show(), so a dialog with buttons
                    // stays open after a row tap and closes through its buttons instead.
                    if (!hasButton) {
                        mDialog.dismiss();
                    }
                }
            });
        }
        // Clears the custom frame's padding so the list fills it.
        custom.setPadding(0, 0, 0, 0);
        setView(listView);
    }

    /**
     * The flag must be set before createListView, which reads it to choose the layout and choice
     * mode.
     */
    public void setSingleChoiceItems(CharSequence[] items, int checkedItem, final OnClickListener listener) {
        mIsSingleChoice = true;
        createListView(items, checkedItem, listener);
    }

    public void setItems(CharSequence[] items, final OnClickListener listener) {
        createListView(items, -1, listener);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Does not call super, so the text goes only to the custom title view and show() sees a
     * non-null title.
     */
    @Override
    public void setTitle(int titleId) {
        mTitle = mContext.getResources().getString(titleId);
        mAlertDialogTextView.setText(mTitle);
    }

    public void setMessage(int messageId) {
        mMessage = mContext.getResources().getString(messageId);
        mMessageTextView.setText(mMessage);
    }

    /**
     * Resolves the string resource, then follows the same empty-name and trimming rules as the
     * string overload.
     */
    public void setPositiveButton(int buttonNameId, OnClickListener listener) {
        String buttonName = mContext.getResources().getString(buttonNameId);
        setPositiveButton(buttonName, listener);
    }

    /**
     * Delegates to the positive overload; call order alone decides the button's slot.
     */
    public void setNegativeButton(int buttonNameId, OnClickListener listener) {
        setPositiveButton(buttonNameId, listener);
    }

    /**
     * Creates the dialog at once and forwards each setter to it; create() returns that same
     * instance, so one Builder yields one dialog.
     */
    public static class Builder {

        private LaBiAlertDialog dialog;

        public Builder(Context context) {
            dialog = new LaBiAlertDialog(context);
        }

        public Builder(Context context, int theme) {
            dialog = new LaBiAlertDialog(context, theme);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            dialog.setMessage(messageId);
            return this;
        }

        public Builder setBaseLineGone() {
            dialog.setBaseLineGone();
            return this;
        }

        /**
         * Reaches the dialog's private setScrollView, which only toggles the scroll view's enabled
         * state.
         */
        public Builder setScrollView(boolean isEnable) {
            dialog.setScrollView(isEnable);
            return this;
        }

        public Builder setPositiveButton(int buttonNameId, OnClickListener listener) {
            dialog.setPositiveButton(buttonNameId, listener);
            return this;
        }

        public Builder setPositiveButton(String buttonName, OnClickListener listener) {
            dialog.setPositiveButton(buttonName, listener);
            return this;
        }

        public Builder setNegativeButton(String buttonName, OnClickListener listener) {
            dialog.setNegativeButton(buttonName, listener);
            return this;
        }

        public Builder setNegativeButton(int buttonNameId, OnClickListener listener) {
            dialog.setNegativeButton(buttonNameId, listener);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public LaBiAlertDialog create() {
            return dialog;
        }

        /**
         * Shows the dialog, which also wires its buttons, and returns it.
         */
        public LaBiAlertDialog show() {
            dialog.show();
            return dialog;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, final OnClickListener listener) {
            dialog.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, final OnClickListener listener) {
            dialog.setItems(items, listener);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean is) {
            dialog.setCanceledOnTouchOutside(is);
            return this;
        }

        /**
         * Sets the message directly and installs LinkMovementMethod so clickable spans in the text
         * respond to taps; the non-null message keeps the content panel shown.
         */
        public Builder setClickMessage(CharSequence message) {
            dialog.mMessage = message;
            dialog.mMessageTextView.setText(message);
            dialog.mMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            return this;
        }

        public Builder setOnKeyListener(android.content.DialogInterface.OnKeyListener onKeyListener) {
            dialog.setOnKeyListener(onKeyListener);
            return this;
        }
    }

    /**
     * Shared by both button views; the tapped view is matched by identity against the buttons
     * chosen in setupButtons.
     */
    View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {

            Message m = null;
            if (v == mButtonPositive && positiveButtonMessage != null) {
                // Sends a copy because a message is recycled after dispatch; the template stays
                // available for later taps.
                m = Message.obtain(positiveButtonMessage);
            } else if (v == mButtonNegative && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            }
            // The listener message is queued before the dismiss request on the same handler, so
            // the listener runs first and the dialog is dismissed after every tap.
            if (m != null) {
                m.sendToTarget();
            }

            // The DialogInterface button constants are negative, so they never collide with
            // MSG_DISMISS_DIALOG.
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialog).sendToTarget();
        }
    };

    /**
     * Runs button callbacks and dismissals from queued messages, holding the dialog only through a
     * WeakReference.
     */
    private static final class ButtonHandler extends Handler {
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * get() returns null once the dialog has been garbage collected, and listeners then
         * receive that null.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // what is either a DialogInterface button constant, whose obj is the listener, or
            // MSG_DISMISS_DIALOG, whose obj is the dialog to close; any other value is ignored.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * Returns a dialog that is not yet shown. button1 is added first and button2 second, both with
     * listernOK. With both set, button1 takes the button1 view reporting BUTTON_POSITIVE and
     * button2 reports BUTTON_NEGATIVE; a single one uses button3 as BUTTON_POSITIVE.
     */
    public static Dialog buildDialog(Context context, String title, String message, String button1, String button2, final OnClickListener listernOK) {
        Builder builder = new Builder(context);

        builder.setTitle(title);

        builder.setMessage(message);

        // Null names are skipped here; empty names are skipped inside setPositiveButton.
        if (button1 != null) {
            builder.setNegativeButton(button1, listernOK);
        }

        if (button2 != null) {
            builder.setPositiveButton(button2, listernOK);
        }

        return builder.create();
    }
}
