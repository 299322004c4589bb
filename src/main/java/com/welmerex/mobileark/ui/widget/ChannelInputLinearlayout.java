/*
 * Inflates the input bar into this vertical LinearLayout and keeps the text field and the menu
 * container, which the enable methods then show or fill. Sending reads the field, clears it and
 * passes the text to OnSendInputListener with isReply always false. The picture button and each
 * menu button report to their own listeners. All listeners are read only at click time, so they
 * may be set after the layout is built.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.util.ViewUtil;

import java.util.List;

/** A channel's input bar: a picture button, a text field with send, and the channel's menus. */
public class ChannelInputLinearlayout extends LinearLayout {

    public interface OnSendInputListener {
        void onSendInput(String inputText, boolean isReply);
    }

    public interface OnSendPicListener {
        void onSendPic(View view);
    }

    public interface OnMemuClickListener {
        void onMenuClicked(View view, ChannelMenuInfo info);
    }

    private final EditText edit;
    private final LinearLayout llMenu;
    private OnSendInputListener sendInputListener;
    private OnSendPicListener sendPicListener;
    private OnMemuClickListener menuClickListener;

    public ChannelInputLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.channel_input, this);
        edit = (EditText) findViewById(R.id.channel_input_edit);
        llMenu = (LinearLayout) findViewById(R.id.channel_input_menus);
        findViewById(R.id.channel_input_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared, and a field with no text is still
                // sent.
                String text = edit.getText().toString();
                edit.setText("");
                sendInputListener.onSendInput(text, false);
            }
        });
        findViewById(R.id.channel_input_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicListener.onSendPic(v);
            }
        });
    }

    /** Shows the text field and send button. */
    public void enableChatMod() {
        findViewById(R.id.channel_input_row).setVisibility(VISIBLE);
    }

    public void enablePic() {
        findViewById(R.id.channel_input_pic).setVisibility(VISIBLE);
    }

    public void hideEditText() {
        ViewUtil.hideKeyboard(edit);
    }

    /** One button per menu, in the given order. */
    public void enableMenus(List<ChannelMenuInfo> menus) {
        // Old buttons are removed first, so a second call replaces the menus instead of adding to
        // them.
        llMenu.removeAllViews();
        // info is final so that each button's click reports its own menu.
        for (final ChannelMenuInfo info : menus) {
            Button button = new Button(getContext());
            button.setText(info.menuname);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClickListener.onMenuClicked(v, info);
                }
            });
            // Width 0 with weight 1 shares the row equally; three menus each get a third.
            llMenu.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // An empty list hides the whole menu row.
        llMenu.setVisibility(menus.isEmpty() ? GONE : VISIBLE);
    }

    public View getLlMenu() {
        return llMenu;
    }

    public void setOnSendInputListener(OnSendInputListener listener) {
        sendInputListener = listener;
    }

    public void setOnSendPicListener(OnSendPicListener listener) {
        sendPicListener = listener;
    }

    public void setOnMenuClickListener(OnMemuClickListener listener) {
        menuClickListener = listener;
    }
}
