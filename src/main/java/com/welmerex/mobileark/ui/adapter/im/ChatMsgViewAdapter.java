/*
 * getView builds each chat row from one layout: sender, a text or per-type summary, transfer
 * progress, resend, multi-select and click behaviour. Progress arrives through setMdataProgress,
 * keyed by message id, and is read back on the next getView. Delete and resend are not done here;
 * they are broadcast with the message id. Multi-select writes into mMoreChoseMap and calls back
 * into the chat. Voice playback uses one MediaPlayer plus the static isPlaying set, and
 * stopVoicePlay clears both.
 */
package com.welmerex.mobileark.ui.adapter.im;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The rows of a chat: the sender, the text or a summary, the transfer progress; resend for a
 * failed own message; a long press offers delete and choosing several; a voice row plays.
 */
public class ChatMsgViewAdapter extends CommonBaseAdapter<YuntxBaseMsg> {

    /** Ids of the videos playing in their rows (no row plays a video in place). */
    public static Set<String> isPlayVideo = new HashSet<String>();
    /** The id of the voice message playing. */
    public static Set<String> isPlaying = new HashSet<String>();
    /** Whether the newest row came from the other side, and its time. */
    public static boolean isLastOtherNotice;
    public static long lastNoticetime;
    /** Set when the chat comes to the front again. */
    public static boolean isneedRePalay;

    private final Context context;
    private final MessageChatActivity chat;
    /**
     * Holds the last reported percent per message id. Entries are only ever added or overwritten
     * in this class, so a finished message keeps its 100.
     */
    private final Map<String, Float> progress = new HashMap<String, Float>();
    /**
     * At most one voice player exists, because play is reached only right after stopVoicePlay has
     * released the previous one.
     */
    private MediaPlayer player;

    public ChatMsgViewAdapter(Context context, String groupId, MessageChatActivity chat) {
        this.context = context;
        // The chat is kept for its isMoreChose flag and its selection callbacks.
        this.chat = chat;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes the static isLastOtherNotice and lastNoticetime from the last item of mData
        // before every refresh. An empty list leaves the previous values in place.
        if (!mData.isEmpty()) {
            YuntxBaseMsg newest = mData.get(mData.size() - 1);
            // TextUtils.equals treats two nulls as equal, so a message with no sender counts as
            // one's own only when im_account is also null.
            isLastOtherNotice = !TextUtils.equals(newest.getFrom(), GlobalConfig.im_account);
            lastNoticetime = newest.getTimestamp();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getPositionByMessageId(String messageId) {
        // Scans from the top and returns the first match or -1. Every row's getMessageid() must be
        // non-null, because equals is called on it.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getMessageid().equals(messageId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setMdataProgress(String messageId, float progress) {
        // Only stores the value. The row shows it on the next getView, so a notifyDataSetChanged
        // must follow.
        this.progress.put(messageId, progress);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Rows are recycled, so every part below has its text, visibility and listener set on each
        // call. Otherwise a row could keep what an earlier message left.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.mobark_chat_msg_item, parent, false);
        }
        final YuntxBaseMsg msg = getItem(position);
        final String id = msg.getMessageid();
        int type = msg.getMessagebodytype();
        // A message is one's own when its sender equals the signed-in IM account. This decides
        // resend and the video ring.
        boolean mine = TextUtils.equals(msg.getFrom(), GlobalConfig.im_account);
        ((TextView) row.findViewById(R.id.tv_chat_sender)).setText(persondetail.get(msg.getFrom()).mName);
        ((TextView) row.findViewById(R.id.tv_chat_content)).setText(content(msg));

        // done is null until setMdataProgress has been called for this id.
        Float done = progress.get(id);
        // The progress parts show only while a value below 100 exists. For example, 42.5 shows
        // "42.5%", while 100 or no value hides them.
        int busy = done != null && done < 100 ? View.VISIBLE : View.GONE;
        ProgressBar loading = (ProgressBar) row.findViewById(R.id.pb_message_loading);
        loading.setVisibility(busy);
        // intValue truncates, so 99.9 fills the bar to 99.
        loading.setProgress(done == null ? 0 : done.intValue());
        TextView percent = (TextView) row.findViewById(R.id.tv_message_progress);
        percent.setVisibility(busy);
        percent.setText(done == null ? "" : done + "%");
        row.findViewById(R.id.iv_cancel).setVisibility(busy);
        TextView fileState = (TextView) row.findViewById(R.id.tv_message_file_state);
        // The file-state label shows only for body type 3. Its text is cleared when there is no
        // progress; otherwise it is not touched here.
        fileState.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        if (done == null) {
            fileState.setText("");
        }
        RoundProgressBar ring = (RoundProgressBar) row.findViewById(R.id.mobark_short_video_progress);
        // The ring shows only for body type 13. On one's own message it shows while the status is
        // SEND_SENDING; on a received one, while getMediadownloadstatus() is not 1.
        ring.setVisibility(type == 13 && (mine ? msg.getSendstatus() == YuntxBaseMsg.SEND_SENDING
                : msg.getMediadownloadstatus() != 1) ? View.VISIBLE : View.GONE);
        ring.setProgress(done == null ? 0 : done.intValue());

        View resend = row.findViewById(R.id.btn_chat_resend);
        // Resend is offered only on one's own messages whose send status is SEND_FAILED.
        resend.setVisibility(mine && msg.getSendstatus() == YuntxBaseMsg.SEND_FAILED ? View.VISIBLE : View.GONE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only broadcasts the message id. The resend itself is left to whatever receives
                // RESEND_IMNOTICE_ACTION.
                context.sendBroadcast(new Intent(MessageChatActivity.RESEND_IMNOTICE_ACTION).putExtra("msgid", id));
            }
        });

        final CheckBox chose = (CheckBox) row.findViewById(R.id.cb_chat_chose);
        // The checked state comes from mMoreChoseMap, not the view, so it survives recycling.
        chose.setVisibility(chat.isMoreChose ? View.VISIBLE : View.GONE);
        chose.setChecked(mMoreChoseMap.containsKey(id));
        chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After each toggle the chat recounts its selection buttons through
                // setChoseDoButton.
                if (chose.isChecked()) {
                    mMoreChoseMap.put(id, msg);
                } else {
                    mMoreChoseMap.remove(id);
                }
                chat.setChoseDoButton();
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheet menu = new ActionSheet(context);
                menu.addItems(new String[]{context.getString(R.string.im_chat_delete),
                        context.getString(R.string.im_chat_more)});
                menu.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        // Item 0 deletes by broadcast. Item 1 starts multi-select with this
                        // message already chosen, then shows the selection view and updates its
                        // buttons.
                        if (itemPosition == 0) {
                            context.sendBroadcast(new Intent(MessageChatActivity.DEL_IMNOTICE_ACTION).putExtra("msgid", id));
                        } else {
                            mMoreChoseMap.put(id, msg);
                            chat.showMoreView();
                            chat.setChoseDoButton();
                        }
                    }
                });
                menu.showMenu();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // Only body types 2, 21 and 4 get a click listener. Others get null, which also removes a
        // listener left by a recycled row.
        row.setOnClickListener(type != 4 && type != 2 && type != 21 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 4) {
                    // Types 2 and 21 open PhotoViewActivity with the message, marked FROM_CHAT_IMG
                    // for 2 and FROM_CHAT_EMOJI for 21.
                    context.startActivity(new Intent(context, PhotoViewActivity.class).putExtra("IMINFORM", msg).putExtra(
                            "fromWhere", type == 2 ? PhotoViewActivity.FROM_CHAT_IMG : PhotoViewActivity.FROM_CHAT_EMOJI));
                    return;
                }
                // This is read before stopVoicePlay clears the set. Tapping the playing voice row
                // only stops it; tapping another row stops the current voice and starts the new
                // one.
                boolean start = !isPlaying.contains(id);
                stopVoicePlay();
                if (start) {
                    play(msg);
                }
            }
        });
        return row;
    }

    private void play(YuntxBaseMsg msg) {
        player = new MediaPlayer();
        try {
            // Plays only from the local file. prepare() blocks the calling thread until the player
            // is ready.
            player.setDataSource(msg.getLocalpath());
            player.prepare();
            // On completion the same cleanup as a stop runs, releasing the player and clearing
            // isPlaying.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoicePlay();
                }
            });
            player.start();
            // The id is added only after start(), so a failed prepare leaves no id marked as
            // playing.
            isPlaying.add(msg.getMessageid());
        } catch (IOException e) {
            // An IOException from setDataSource or prepare releases the half-built player.
            stopVoicePlay();
        }
    }

    @Override
    public void stopVoicePlay() {
        // Clears every id, since only one voice plays at a time. Nulling the field makes a second
        // call do nothing.
        isPlaying.clear();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private String content(YuntxBaseMsg msg) {
        // Types without a special summary show getText().
        switch (msg.getMessagebodytype()) {
            case 2:
                return context.getString(R.string.im_chat_picture);
            case 3:
            case 16:
                // Types 3 and 16 share the file string, filled with the file name, or with empty
                // text when the name is null.
                return context.getString(R.string.im_chat_file, msg.getFilename() == null ? "" : msg.getFilename());
            case 4:
                // The duration fills the format placeholder of im_chat_voice.
                return context.getString(R.string.im_chat_voice, msg.getDuration());
            case 13:
            case 15:
                return context.getString(R.string.im_chat_video);
            case 21:
                return context.getString(R.string.im_chat_emoji);
            case 22:
                // The remote path is wrapped in an IMCommNormalMessage so ContentParser.getImage
                // can parse it, and the row shows the emojicode of the result.
                IMCommNormalMessage content = new IMCommNormalMessage();
                content.content = msg.getRemotepath();
                return ContentParser.getImage(content).emojicode;
            default:
                return msg.getText();
        }
    }
}
