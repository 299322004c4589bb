/*
 * Builder stores the dialog's texts, layout choices and button listeners, and create applies them
 * all at once to a new CustomDialog with no title bar, built from the custom dialog layout. The
 * values are copied at create time, so later builder changes do not reach a dialog already
 * created. Each button is wired by bind, which hides the button when its text was never set.
 * Nothing appears until the caller shows the returned dialog.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fegroup.yuandong.R;

/**
 * The app's message dialog: an optional icon, a title, a message and up to two buttons. A button
 * click dismisses the dialog, then calls its listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        /**
         * The icon shows unless turned off; the title shows only when one is set.
         */
        private boolean iconVisible = true;
        private String title;
        private boolean titleInCenter;
        /**
         * Messages are centred unless setMessageTxtGravity gives another Gravity value.
         */
        private int messageGravity = Gravity.CENTER;
        private String message;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconVisible(boolean visible) {
            iconVisible = visible;
            return this;
        }

        public Builder setTitle(int titleResId) {
            // Resolved to text at once, so the builder holds only strings.
            return setTitle(context.getString(titleResId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleInCenter(boolean center) {
            titleInCenter = center;
            return this;
        }

        public Builder setMessageTxtGravity(int gravity) {
            messageGravity = gravity;
            return this;
        }

        public Builder setMessage(int messageResId) {
            // Only a resource id is accepted, so the message always comes from resources.
            message = context.getString(messageResId);
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            negativeText = context.getString(textResId);
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(textResId);
            positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Requested before setContentView, because window features must be set before the
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobark_custom_dialog);
            dialog.findViewById(R.id.custom_dialog_icon).setVisibility(iconVisible ? View.VISIBLE : View.GONE);
            TextView titleView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
            // A null title hides the title view.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            // START follows the layout direction, so the title sits on the right in right-to-left
            // languages.
            titleView.setGravity(titleInCenter ? Gravity.CENTER : Gravity.START);
            TextView messageView = (TextView) dialog.findViewById(R.id.custom_dialog_message);
            messageView.setText(message);
            messageView.setGravity(messageGravity);
            // Each button reports its DialogInterface constant, so one listener can serve both
            // buttons and tell them apart by which.
            bind(dialog, R.id.custom_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, R.id.custom_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private static void bind(final CustomDialog dialog, int id, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            // A button with no text is hidden, so setting only the positive button gives a
            // one-button dialog.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; with a null listener the
                    // button only closes the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
