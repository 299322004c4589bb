/*
 * Binds one inflated row per article, hiding the parts an article lacks. Each row gets one click
 * listener, built in onCreateViewHolder and attached to the row, its tappable parts and every file
 * entry. That listener tells them apart by view id or, for files, by an Integer tag.
 * getHeadViewCount(), 0 here, is added to the count and subtracted on bind and click. Both
 * listeners are called without null checks, so they must be set before rows can be tapped.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Work-circle articles, one row each. Every position handed to the listeners is an index into
 * the articles (the adapter position less getHeadViewCount()).
 */
public class CircleListAdapter extends BaseLoadingRecylerAdapter {

    public interface OnCircleItemClickListener {
        void onCircleFromClick(View v, int position);

        void onMoreClick(View v, int position);

        void onCommentCountClick(View v, int position, int offset);

        void onLikesCountClick(View v, int position);

        void onCommentClick(View v, int position, int commentPosition);

        void onCommentFromClick(View v, int position, int commentPosition);

        void onCommentToClick(View v, int position, int commentPosition);

        void onPlayVieoClick(View v, String shortViewPath, int position);

        void onLocationClick(View v, int position);

        void onHeadClick(View v, int position);

        void onShareClick(View v, int position);

        void onHtmlShareClick(View v, int position);

        void onFileClick(View v, int position, int filePosition);
    }

    /** Article types with a link: a page shared into the circle, a link into the app. */
    private static final String TYPE_SHARE = "4", TYPE_HTML_SHARE = "8";
    /**
     * These parts share the row's listener. Each id must exist in mobark_item_circle_article,
     * since findViewById's result is used without a null check.
     */
    private static final int[] CLICKABLE = {R.id.circle_item_author, R.id.circle_item_from, R.id.circle_item_link,
            R.id.circle_item_video, R.id.circle_item_location, R.id.circle_item_comment, R.id.circle_item_likes, R.id.circle_item_more};

    protected final Context context;
    /**
     * setdatas replaces this reference rather than copying, so later changes the caller makes to
     * that list appear on the next refresh.
     */
    protected List<WorkGroupArticleinfo> datas = new ArrayList<WorkGroupArticleinfo>();
    private OnCircleItemClickListener circleListener;
    /**
     * The pinned mark needs this flag true and the article's top equal to "1".
     */
    private boolean showCircleTop;

    public CircleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and refreshes every row at once.
     */
    public void setdatas(List<WorkGroupArticleinfo> list) {
        datas = list;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next bind; no refresh is made here.
     */
    public void setIsShowCircleTop(boolean show) {
        showCircleTop = show;
    }

    /** The rows have no reply or like buttons: their counts open the article either way. */
    public void setIsCanReplyAndLike(boolean can) {
    }

    public void setOnCircleItemClickListener(OnCircleItemClickListener listener) {
        circleListener = listener;
    }

    public int getHeadViewCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // With getHeadViewCount() at 0, this is just datas.size().
        return datas.size() + getHeadViewCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row is an article row.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.mobark_item_circle_article, parent, false)) {
        };
        // One listener per holder reads the position when tapped, so it stays right after rows
        // move. With 0 heads, adapter position 3 is article 3.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition() - getHeadViewCount();
                WorkGroupArticleinfo article = datas.get(position);
                switch (v.getId()) {
                    case R.id.circle_item_author:
                        circleListener.onHeadClick(v, position);
                        break;
                    case R.id.circle_item_from:
                        circleListener.onCircleFromClick(v, position);
                        break;
                    case R.id.circle_item_link:
                        // A link on type "8" goes to onHtmlShareClick; any other type, including
                        // "4", goes to onShareClick.
                        if (TYPE_HTML_SHARE.equals(article.type)) {
                            circleListener.onHtmlShareClick(v, position);
                        } else {
                            circleListener.onShareClick(v, position);
                        }
                        break;
                    case R.id.circle_item_video:
                        // The first entry of urlslist is passed as the video path. The video part
                        // is visible only when urlslist is non-empty and snapshot is set.
                        circleListener.onPlayVieoClick(v, article.urlslist.get(0), position);
                        break;
                    case R.id.circle_item_location:
                        circleListener.onLocationClick(v, position);
                        break;
                    case R.id.circle_item_comment:
                        // The offset passed from here is always 0.
                        circleListener.onCommentCountClick(v, position, 0);
                        break;
                    case R.id.circle_item_likes:
                        circleListener.onLikesCountClick(v, position);
                        break;
                    case R.id.circle_item_more:
                        circleListener.onMoreClick(v, position);
                        break;
                    default:
                        // File entries carry their index as an Integer tag and land here because
                        // their ids are not in the switch. The row's own tag is the listener, not
                        // an Integer, so a tap on the row goes to onItemClickListener.
                        if (v.getTag() instanceof Integer) {
                            circleListener.onFileClick(v, position, (Integer) v.getTag());
                        } else {
                            onItemClickListener.onItemClick(v, position);
                        }
                }
            }
        };
        // The row keeps its listener as a tag, so onBindViewHolder can hand the same listener to
        // the file entries it creates.
        holder.itemView.setTag(click);
        holder.itemView.setOnClickListener(click);
        for (int id : CLICKABLE) {
            holder.itemView.findViewById(id).setOnClickListener(click);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorkGroupArticleinfo article = datas.get(position - getHeadViewCount());
        View row = holder.itemView;
        // text() sets text and visibility together, so a recycled row never keeps a part from the
        // previous article.
        text(row, R.id.circle_item_author, article.getAuthor_id().name, true);
        text(row, R.id.circle_item_from, article.groupName, true);
        text(row, R.id.circle_item_top, context.getString(R.string.work_circle_item_top), showCircleTop && "1".equals(article.top));
        text(row, R.id.circle_item_content, article.content, true);
        // The link label shows only for types "4" and "8".
        text(row, R.id.circle_item_link, context.getString(R.string.work_circle_item_link),
                TYPE_SHARE.equals(article.type) || TYPE_HTML_SHARE.equals(article.type));
        // a video article: its still in snapshot, the video in urlslist
        row.findViewById(R.id.circle_item_video).setVisibility(TextUtils.isEmpty(article.snapshot) || article.urlslist.isEmpty() ? View.GONE : View.VISIBLE);
        // The location hides when it is empty or null.
        text(row, R.id.circle_item_location, article.location, !TextUtils.isEmpty(article.location));
        row.findViewById(R.id.circle_item_fav).setVisibility("1".equals(article.isfav) ? View.VISIBLE : View.GONE);
        // The reply count shows only when reply_options is "0"; any other value hides it.
        text(row, R.id.circle_item_comment, article.reply, "0".equals(article.reply_options));
        text(row, R.id.circle_item_likes, article.likes, true);
        LinearLayout files = (LinearLayout) row.findViewById(R.id.circle_item_files);
        // The file list is rebuilt on each bind, because a recycled row still holds the previous
        // article's entries.
        files.removeAllViews();
        for (int i = 0; i < article.attchlist.size(); i++) {
            TextView file = new TextView(context);
            file.setText(article.attchlist.get(i).getDocumentname());
            // The tag is the file's index in attchlist, passed on as filePosition.
            file.setTag(i);
            // This is the same listener built in onCreateViewHolder, taken from the row's tag.
            file.setOnClickListener((View.OnClickListener) row.getTag());
            files.addView(file);
        }
    }

    /**
     * A hidden part still gets its text set.
     */
    private static void text(View row, int id, String text, boolean shown) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
