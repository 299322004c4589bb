/*
 * Inflates the bottom-bar layout into itself and wires its buttons in the constructor. Voice swaps
 * the record button and the text field, the emoji and more buttons toggle their panels, and send
 * hands the field's text to a listener. The two panels are never open together, opening either one
 * hides the soft keyboard, and touching the field closes both. Emoji buttons come from
 * EmojiConfigUtil.CODES and favourites from SelfEmojiManager, which setSelfEmojiManagerChange
 * rebuilds. Most listeners fill a single slot; the emoji and favourite listeners are kept in
 * lists, and every one added is called.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fegroup.yuandong.R;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

/** The chat's input bar: text and send, voice record button, emoji panel and more panel. */
public class MsgRelativeLayout extends RelativeLayout {

    public interface OnShowMoreViewListener { void onShowMoreView(); }
    public interface OnSendClickListener { void onSendClick(View v, String text); }
    public interface OnMoreItemClickListener { void onMoreItemClick(View v); }
    public interface OnFhEmojiItemClickListener { void onFhEmojiItemClick(FhEmoji fhEmoji); }
    public interface OnFavoriteEmojiItemClickListener { void onFavoriteEmojiItemClick(FavoriteEmoji favoriteEmoji); }
    public interface OnRecordTouchListener {
        void onRecordTouchDown(View v, MotionEvent event);
        void onRecordTouchMove(View v, MotionEvent event);
        void onRecordTouchUp(View v, MotionEvent event);
        void onRecordTouchCancel(View v, MotionEvent event);
    }
    public interface MessageInputingListener {
        void meIsInputing(CharSequence chars);
        void isInputat(CharSequence string);
    }

    private final EditText etInput;
    private final View btnRecord, btnEmoji, emojiLayout;
    private final ViewGroup favoriteItems, moreLayout;
    /**
     * When true, typing a single '@' also calls isInputat.
     */
    private boolean needInputAt;
    private GoMessageChatActivityInfo chatInfo;
    private OnShowMoreViewListener showMoreViewListener;
    private OnSendClickListener sendClickListener;
    private OnRecordTouchListener recordTouchListener;
    private MessageInputingListener inputingListener;
    /**
     * Listeners run in the order they were added; one added twice runs twice, and none can be
     * removed.
     */
    private final List<OnFhEmojiItemClickListener> fhEmojiListeners = new ArrayList<>();
    private final List<OnFavoriteEmojiItemClickListener> favoriteListeners = new ArrayList<>();

    public MsgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's children its own, so the lookups below find
        // them; the layout must hold every id used here.
        LayoutInflater.from(context).inflate(R.layout.mobark_msg_bottom, this, true);
        etInput = findViewById(R.id.msg_et_input);
        btnRecord = findViewById(R.id.msg_btn_record);
        btnEmoji = findViewById(R.id.msg_btn_emoji);
        emojiLayout = findViewById(R.id.msg_emoji_layout);
        moreLayout = findViewById(R.id.msg_more_layout);
        favoriteItems = findViewById(R.id.msg_favorite_items);

        findViewById(R.id.msg_btn_voice).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Chosen from the current state. If the record button is hidden, it is shown, the
                // field is hidden and the keyboard closes; otherwise the field returns along with
                // the keyboard.
                boolean toRecord = btnRecord.getVisibility() != VISIBLE;
                btnRecord.setVisibility(toRecord ? VISIBLE : GONE);
                etInput.setVisibility(toRecord ? GONE : VISIBLE);
                hideEmojiAndMoreView();
                if (toRecord) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });
        btnEmoji.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Read before hideEmojiAndMoreView sets the panel GONE; if read after, it would
                // always be true and the button could never close the panel.
                boolean show = emojiLayout.getVisibility() != VISIBLE;
                hideEmojiAndMoreView();
                if (show) {
                    hideKeyboard();
                    emojiLayout.setVisibility(VISIBLE);
                }
            }
        });
        findViewById(R.id.msg_btn_more).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean show = moreLayout.getVisibility() != VISIBLE;
                hideEmojiAndMoreView();
                if (show) {
                    hideKeyboard();
                    moreLayout.setVisibility(VISIBLE);
                    // The listener runs only when the panel opens.
                    if (showMoreViewListener != null) showMoreViewListener.onShowMoreView();
                }
            }
        });
        findViewById(R.id.msg_btn_send).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String text = etInput.getText().toString();
                // Empty text is not sent, but text made only of spaces is; the field is not
                // cleared here, which hideEtinput does.
                if (text.length() > 0 && sendClickListener != null) sendClickListener.onSendClick(v, text);
            }
        });
        btnRecord.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener, returning false lets the button handle the touch as usual.
                if (recordTouchListener == null) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: recordTouchListener.onRecordTouchDown(v, event); break;
                    case MotionEvent.ACTION_MOVE: recordTouchListener.onRecordTouchMove(v, event); break;
                    case MotionEvent.ACTION_UP: recordTouchListener.onRecordTouchUp(v, event); break;
                    case MotionEvent.ACTION_CANCEL: recordTouchListener.onRecordTouchCancel(v, event); break;
                }
                // Consuming every event, the down included, keeps the move, up and cancel events
                // coming to this button.
                return true;
            }
        });
        etInput.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves focus, cursor and keyboard to the field's own handling.
                hideEmojiAndMoreView();
                return false;
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputingListener == null) return;
                inputingListener.meIsInputing(s);
                // meIsInputing sees every change, deletions included. isInputat needs exactly one
                // char inserted and that char to be '@': typing "@" fires it, while pasting "@ab"
                // (count 3) does not.
                if (needInputAt && count == 1 && s.charAt(start) == '@') inputingListener.isInputat(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // One button per code, in CODES order, each click carrying its own FhEmoji to every
        // listener.
        ViewGroup fhItems = findViewById(R.id.msg_fhemoji_items);
        for (String code : EmojiConfigUtil.CODES) {
            final FhEmoji emoji = new FhEmoji(code);
            fhItems.addView(item(code, new OnClickListener() {
                public void onClick(View v) {
                    for (OnFhEmojiItemClickListener l : fhEmojiListeners) l.onFhEmojiItemClick(emoji);
                }
            }));
        }
        setSelfEmojiManagerChange();
    }

    /**
     * click may be null; favorite sets the add entry's listener afterwards.
     */
    private Button item(String text, OnClickListener click) {
        Button v = new Button(getContext());
        v.setText(text);
        v.setOnClickListener(click);
        return v;
    }

    /** Refills the favourites panel: the user's emojis (SelfEmojiManager, id 0), then the add entry (id 1). */
    public void setSelfEmojiManagerChange() {
        // Cleared first so repeated calls do not stack duplicate entries.
        favoriteItems.removeAllViews();
        for (MediaItem mine : SelfEmojiManager.getSelfEmojiManager(getContext()).getSelfEmojis()) {
            ImageView picture = new ImageView(getContext());
            // The stored thumbnail path is turned into a file URI for the image loader.
            IMUtil.setimage("file://" + mine.thumbnailPath, picture);
            favorite(picture, new FavoriteEmoji(0, mine.mediaPath, mine.thumbnailPath));
        }
        // The add entry always comes last.
        favorite(item("+", null), new FavoriteEmoji(1, null, null));
    }

    private void favorite(View v, final FavoriteEmoji emoji) {
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                for (OnFavoriteEmojiItemClickListener l : favoriteListeners) l.onFavoriteEmojiItemClick(emoji);
            }
        });
        favoriteItems.addView(v);
    }

    /** The chat this bar writes to. */
    public void setGoMessageChatActivityInfo(GoMessageChatActivityInfo info) {
        chatInfo = info;
    }

    public void showKeyboard() {
        // Focus comes first, since the input method is shown for the focused field.
        etInput.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etInput, 0);
    }

    /**
     * Hides the keyboard by the field's window token, so it closes for the whole window whatever
     * holds focus there.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    public void hideEmojiView() {
        emojiLayout.setVisibility(GONE);
    }

    public void hideMoreView() {
        moreLayout.setVisibility(GONE);
    }

    public void hideEmojiAndMoreView() {
        hideEmojiView();
        hideMoreView();
    }

    /**
     * Same effect as hideEmojiAndMoreView.
     */
    public void hideAllEmojiView() {
        hideEmojiAndMoreView();
    }

    /** Empties the text field after a send. */
    public void hideEtinput() {
        // setText also runs the TextWatcher, so meIsInputing receives the empty text.
        etInput.setText("");
    }

    public void showChoseEmojiLayout(boolean show) {
        btnEmoji.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNeedInputAt(boolean needInputAt) {
        this.needInputAt = needInputAt;
    }

    public void setMsgContent(CharSequence content) {
        etInput.setText(content);
        // Moves the cursor to the end of the new text.
        etInput.setSelection(etInput.length());
    }

    public void setMsgContentAppend(String content) {
        etInput.append(content);
        etInput.setSelection(etInput.length());
    }

    public CharSequence getMsgContent() {
        // Returns the field's live Editable, which changes with later edits; call toString on it
        // to keep a fixed copy.
        return etInput.getText();
    }

    public void setOnShowMoreViewListener(OnShowMoreViewListener l) {
        showMoreViewListener = l;
    }

    public void setOnSendClickListener(OnSendClickListener l) {
        sendClickListener = l;
    }

    /** Adds a button to the more panel, after those added before. */
    public void addOnMoreItemClickListener(final OnMoreItemClickListener l) {
        // The label is the panel's child count plus one: with two buttons already there, the new
        // one reads 3.
        moreLayout.addView(item(String.valueOf(moreLayout.getChildCount() + 1), new OnClickListener() {
            public void onClick(View v) {
                l.onMoreItemClick(v);
            }
        }));
    }

    public void addOnFhEmojiItemClickListener(OnFhEmojiItemClickListener l) {
        fhEmojiListeners.add(l);
    }

    public void addOnFavoriteEmojiItemClickListener(OnFavoriteEmojiItemClickListener l) {
        favoriteListeners.add(l);
    }

    public void setOnRecordTouchListener(OnRecordTouchListener l) {
        recordTouchListener = l;
    }

    public void setMessageInputingListener(MessageInputingListener l) {
        inputingListener = l;
    }
}
