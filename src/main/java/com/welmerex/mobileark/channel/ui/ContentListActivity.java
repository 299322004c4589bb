/*
 * Shows one channel's message thread: either the live thread read from ChannelDB or, when the
 * ISHISTORY extra is true, a history fetched over HTTP page by page. All list work goes through
 * channelInfos, a list of CMSChannelInfo groups that the adapter is built on. Code appends groups
 * to it and posts NOTIFY_DATASET_CHANGED or UPDATE_LIST to getmHandler(), and initHandler handles
 * these messages along with the HTTP replies. Outgoing text and pictures are added to the list and
 * to ChannelDB at once, then sent through doChannelAutoReply, whose reply either appends answers
 * or marks the message as failed. New messages arrive by broadcast, EventBus refresh events reload
 * the list from the database, and on destroy the channel code and needUpDate go to MainService.
 */
package com.welmerex.mobileark.channel.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.util.BitmapCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.channel.adapter.ContentListAdapter;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetContentByIdEvent;
import com.welmerex.mobileark.channel.http.GetContentByIdRsp;
import com.welmerex.mobileark.channel.http.GetContentEvent;
import com.welmerex.mobileark.channel.http.GetContentListRsp;
import com.welmerex.mobileark.channel.http.mos.ChannelNetManager;
import com.welmerex.mobileark.channel.http.mos.response.ChannelReplyResponse;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.service.event.EventRefreshChannel;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.TitlePopup;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DisplayUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 频道消息显示界面
 */
public class ContentListActivity extends BaseActivity {
    /**
     * Message codes posted to getmHandler(); initHandler switches on them in the same switch as
     * the HTTP reply codes 262177 and 262178.
     */
    private final int QUERY_HISTOTY = 1;
    private final int SEND_MESSAGE = 2;
    private final int NOTIFY_DATASET_CHANGED = 3;
    private final int UPDATE_LIST = 4;
    private BroadcastReceiver mReceiver;
    private ListView list;
    private ArrayList<String> timelist;
    /**
     * Groups shown in the list, each a CMSChannelInfo holding one or more ContentInfo; the adapter
     * is created over this very list, so appending here and calling notifyDataSetChanged shows the
     * new rows. getContentList and UPDATE_LIST replace it with a new list.
     */
    private ArrayList<CMSChannelInfo> channelInfos;
    public String channelCode;
    private ContentListAdapter adapter;
    private ChannelDB db;
    private CMSChannelInfo channelInfo;
    private ChannelInputLinearlayout llInput;
    /**
     * Last text taken from the input bar; SEND_MESSAGE reads this field, not the message payload.
     */
    private String input;
    private List<ChannelMenuInfo> menus;
    private ChoicePopupWindow popupWindow;
    private boolean isAttended;
    private Toast toast;
    /**
     * History paging flag; it is cleared when a page comes back with fewer items than limit.
     */
    private boolean hasMore;
    /**
     * Number of history items asked for in each request; it grows by 20 after every full page.
     */
    private int limit;
    /**
     * Set when this screen sent or triggered channel content; onDestroy passes it to MainService.
     */
    private boolean needUpDate = false;
    private BitmapCache cache;
    private Intent intent;
    private String ChannelTitle;
    private String channelHead;
    private TitlePopup titlePopup;

    /**
     * Reads the launch extras and the stored channel before calling super.onCreate.
     * initButtonCallBack reads channelInfo to build the menu bar, and the code below uses llInput
     * from findAllButton, so both must be ready by the time they are used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        intent = getIntent();
        channelCode = intent.getStringExtra("channelcode");
        ChannelTitle = intent.getStringExtra("channelname");
        channelHead = intent.getStringExtra("channelhead");
        isAttended = intent.getBooleanExtra("isAttended", false);
        db = ChannelDB.getInstance();
        cache = new BitmapCache(this);//获取图片缓存
        channelInfo = db.queryChannelInfo(channelCode);
        super.onCreate(savedInstanceState);
        initBroadcastReceiver();
        EventBus.getDefault().register(this);

        showLeftBtnLayout();// 单布局加载显示

        // When no channel name was passed, the name and logo come from the stored channel, or are
        // empty if none is stored; in both cases the user is treated as attended.
        if(ChannelTitle == null){
            if(null == channelInfo){
                ChannelTitle = "";
                channelHead = "";
                isAttended = true;
            }else{
                ChannelTitle = channelInfo.getChannelName();
                channelHead = channelInfo.getLogoUrl();
                isAttended = true;
            }
        }

        // History mode posts the first page request, sets limit to 20 with hasMore true, and hides
        // the input bar. Live mode loads the thread from the database now, and UPDATE_LIST loads
        // it again once the handler runs.
        if (intent.getBooleanExtra("ISHISTORY", false) == true) {
            setTitle(getResources().getString(R.string.channal_content_title_history));//历史消息
            getmHandler().sendEmptyMessage(QUERY_HISTOTY);
            channelInfos = new ArrayList<CMSChannelInfo>();
            limit = 20;
            hasMore = true;
            llInput.setVisibility(View.GONE);
        } else {
            showThirdBtnLayout(R.drawable.mobark_navbar_xx_selector);
            channelInfos = getContentList(channelCode);
            setTitle(ChannelTitle);
            llInput.setVisibility(View.VISIBLE);
            getmHandler().sendEmptyMessage(UPDATE_LIST);
        }
        // Both modes share one adapter over channelInfos; setSelection with the list size scrolls
        // to the last row.
        adapter = new ContentListAdapter(ContentListActivity.this, channelInfos, intent.getBooleanExtra("ISHISTORY", false), channelHead,cache, isAttended);
        adapter.setChannelName(ChannelTitle);
        list.setAdapter(adapter);
        list.setSelection(channelInfos.size());
    }

    /**
     * 广播接受者，实时接收新消息
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * For an ADD action, only groups whose first content carries this screen's channelCode are
         * appended, and the stored latest content is reset once if any matched. A REFRESH action
         * only redraws. Redraws go through the handler instead of touching the adapter here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("")) { //判断接收的广播类型
                if (ChannelMessageManager.ChannelNewMessageAction.ADD == intent.getSerializableExtra("action")) { //收到新的消息
                    List<CMSChannelInfo> infos = (List<CMSChannelInfo>) intent.getSerializableExtra("infos");
                    if (infos != null) {
                        boolean changed = false;
                        for (CMSChannelInfo info : infos) {
                            // Each broadcast group must hold at least one content, since get(0) is
                            // read from it.
                            if (info.mContentInfos.get(0).channelCode.equals(channelCode)) {
                                channelInfos.add(info);
                                changed = true;
                            }
                        }
                        if (changed) {
                            getmHandler().sendEmptyMessage(NOTIFY_DATASET_CHANGED);
                            db.resetLatestContentByCode(channelCode);
                        }
                    }
                }
                if (ChannelMessageManager.ChannelNewMessageAction.REFRESH == intent.getSerializableExtra("action")) { //刷新消息列表
                    getmHandler().sendEmptyMessage(NOTIFY_DATASET_CHANGED);
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; onReceive checks the same action
     * string that is added to the filter here.
     */
    private void initBroadcastReceiver() {
        mReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(""); //广播的类型，只传此类型的广播
        registerReceiver(mReceiver, filter);
    }

    /**
     * Resets the channel's stored latest content each time the screen leaves the foreground, as
     * UPDATE_LIST and the receiver do after showing new items.
     */
    @Override
    protected void onPause() {
        db.resetLatestContentByCode(channelCode);
        super.onPause();
    }

    //快速刷新
    public void onEvent(EventRefreshChannel eventRefreshChannel) {
        // EventBus delivers this event because onCreate registers the activity; the list is
        // rebuilt from the database for the current channelCode.
        getmHandler().sendEmptyMessage(UPDATE_LIST);
    }

    //快速刷新
    public void refresh(String code) {
        // channelCode is switched before posting, so UPDATE_LIST reloads the title, the list and
        // the latest-content state for the new channel; channelHead and isAttended keep their old
        // values.
        channelCode = code;
        getmHandler().sendEmptyMessage(UPDATE_LIST);
    }

    /**
     * Unregisters the receiver and EventBus, then passes MainService.doTask a bundle with type 1,
     * the open channel code and the needUpDate flag.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("channelcode", channelCode);
        bundle.putBoolean("needupdate", needUpDate);
        MainService.doTask(ContentListActivity.this, "200", bundle);
        super.onDestroy();
    }

    /**
     * Runs the handler messages posted by this class and the replies to its sendHttpMsg requests,
     * which arrive with their message number in what.
     */
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            // Every history request starts at timestamp 0 and asks for limit items, so each later
            // page fetches the earlier items again; HandlerResponse drops the part already shown.
            case QUERY_HISTOTY:
                showProgressBar();
                GetContentEvent request = new GetContentEvent();
                request.setChannelCode(channelCode);
                request.setType("1");
                request.setTimestamp("0");
                request.setLimit(String.valueOf(limit));
                GetContentListRsp rsponse = new GetContentListRsp();
                // This msgno makes the reply arrive in the 262177 case below.
                rsponse.setMsgno(262177);
                rsponse.setHistory(true);
                sendHttpMsg(request, rsponse);
                break;
            case SEND_MESSAGE://发送文本消息
                // msg.obj carries the id of the local copy so a failed reply can mark that row;
                // the text itself is read from the field input.
                if(input.equals(""))
                    break;

                doChannelAutoReply( (String)msg.obj ,"txt", input, null);
                break;
            case NOTIFY_DATASET_CHANGED://通知列表刷新
                // After the redraw the list jumps to its last row, so new items stay in view.
                adapter.notifyDataSetChanged();
                list.setSelection(channelInfos.size());
                break;
            case UPDATE_LIST:
                // A stored channel updates the title; a channel missing from the database finishes
                // the activity.
                channelInfo = db.queryChannelInfo(channelCode);
                if(channelInfo != null){
                    ChannelTitle = channelInfo.getChannelName();
                    setTitle(ChannelTitle);
                }else{
                    finish();
                }

                // A new adapter is built on a fresh list, so channelInfos and the adapter again
                // share one list; appends made elsewhere later go into this new list.
                channelInfos = getContentList(channelCode);
                adapter = new ContentListAdapter(ContentListActivity.this, channelInfos,
                        intent.getBooleanExtra("ISHISTORY", false), channelHead,cache, isAttended);
                adapter.setChannelName(ChannelTitle);
                list.setAdapter(adapter);
                list.setSelection(channelInfos.size());
                db.resetLatestContentByCode(channelCode);

                break;
            case 262177:
                hideProgressBar();
                if (msg.obj instanceof ResponseMsg) {//历史消息
                    GetContentListRsp rs = (GetContentListRsp) msg.obj;
                    if (rs.isOK()) {
                        // The adapter appends the new groups to its data, which is channelInfos.
                        adapter.addData(HandlerResponse(rs.getList()));
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 262178:
                // Reply to a menu of contentype "1". Returned groups are appended and both the
                // stored content and the latest content are updated. An empty list changes
                // nothing, and a failed reply only shows the server message.
                GetContentByIdRsp rspGetById = (GetContentByIdRsp)msg.obj;
                if(rspGetById.isOK()){
                    if (rspGetById.list.size() > 0) {
                        channelInfos.addAll(rspGetById.list);
                        adapter.notifyDataSetChanged();
                        list.setSelection(channelInfos.size());
                        db.updateContent(rspGetById.contentList);
                        db.updateLatestContent(rspGetById.list, false);
                    }
                }else{
                    Toast.makeText(ContentListActivity.this, rspGetById.getResultmessage(), Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Turns a history page into list groups: neighbouring items with equal mPublishTime share one
     * CMSChannelInfo, while equal times that are not adjacent start new groups. For example, times
     * A, A, B, A give three groups of sizes 2, 1 and 1. It also moves the paging state forward, so
     * it runs once per history reply.
     */
    private ArrayList<CMSChannelInfo> HandlerResponse(ArrayList<ContentInfo> list){
        ArrayList<CMSChannelInfo> channelInfos = new ArrayList<CMSChannelInfo>();
        String time = null;
        CMSChannelInfo channelInfo = null;
        // The answer holds the newest limit items: the first limit - 20 are shown already.
        for(ContentInfo contentInfo: list.subList(Math.min(limit - 20, list.size()), list.size())){
            // time is null only before the first item, and channelInfo is set whenever time is.
            if(time != null && contentInfo.mPublishTime.equals(time)){
                channelInfo.mContentInfos.add(contentInfo);
            }else{
                if(channelInfo != null){
                    channelInfos.add(channelInfo);
                }
                time = contentInfo.mPublishTime;
                channelInfo = new CMSChannelInfo();
                channelInfo.mContentInfos = new ArrayList<ContentInfo>();
                channelInfo.mContentInfos.add(contentInfo);
            }
        }
        // The last open group is added after the loop. When the slice is empty nothing is added;
        // for example, with limit 40 and 15 items the slice runs from 15 to 15.
        if(channelInfo != null){
            channelInfos.add(channelInfo);
        }
        // Only an answer of exactly limit items counts as full. For example, 20 items for limit 20
        // raise limit to 40 and keep hasMore true, while 13 items set hasMore to false.
        if(list.size() != limit){
            hasMore = false;
        }else{
            limit += 20;
        }
        return channelInfos;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_contentlist);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A title showing the cancel text means the adapter is in operate mode; tapping it
                // leaves that mode and restores the channel title and left button.
                if (titleText.getText().equals(Utils.getString(R.string.item_cancel))){

                    adapter.setOperateFlag(false);
                    adapter.notifyDataSetChanged();
                    mobark_img_second.setVisibility(View.GONE);
                    showLeftBtnLayout();
                    titleText.setText(ChannelTitle);
                }
            }
        });

        mobark_img_third.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Details open only for a channel stored in the database. The channel is passed
                // with isAttention "1" under request code 1, and onActivityResult closes this
                // screen when that returns RESULT_OK.
                CMSChannelInfo info = db.queryChannelInfo(channelCode);
                if (null == info) {
                    showToast(R.string.channel_comment_need_attention);
                    return;
                } else {
                    Intent it = new Intent(ContentListActivity.this, ChannelDetailActivity.class);
                    info.isAttention = "1";
                    it.putExtra("channelinfo", info);
                    startActivityForResult(it,1);
                }
            }
        });

        // Paging by scroll exists only in history mode.
        if (getIntent().getBooleanExtra("ISHISTORY", false) == true) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Reacts only when scrolling stops with the last row visible. When nothing
                        // is left, the toast is created once and kept in the field, so it shows at
                        // most once for this screen.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (hasMore) {
                                getmHandler().sendEmptyMessage(QUERY_HISTOTY);
                            } else {
                                if (toast == null){
                                    toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.channal_content_has_no_more), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }



        //发送文本消息
        llInput.setOnSendInputListener(new ChannelInputLinearlayout.OnSendInputListener() {
            @Override
            public void onSendInput(String inputText, boolean isReply) {
                // Blank or whitespace-only input is ignored. Otherwise the text goes into the list
                // and the database at once as a self item of type "4", with an id made of "self_"
                // and the current milliseconds, before the server answers.
                input = inputText;
                if (input.trim().length()>0) {
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());
                    String time = dateFormat.format(date);

                    ContentInfo info = new ContentInfo();
                    info.channelCode = channelCode;
                    info.mAuthor = "self";
                    info.mSummary = input;
                    info.mPublishTime = time;
                    info.mId = "self_"+date.getTime();
                    info.type = "4";

                    CMSChannelInfo item = new CMSChannelInfo();
                    item.mContentInfos = new ArrayList<ContentInfo>();
                    item.mContentInfos.add(info);
                    channelInfos.add(item);
                    adapter.notifyDataSetChanged();
                    list.setSelection(channelInfos.size());

                    // The send runs later through the handler; only the local id travels in
                    // msg.obj.
                    Message msg = new Message();
                    msg.what = SEND_MESSAGE;  //发送文本消息
                    msg.obj = info.mId;  //发送文本消息id
                    getmHandler().sendMessage(msg);

                    db.updateContent(info);
                    db.updateLatestContent(item, false);
                }
            }
        });

        // Any touch on the list hides the editor; returning false lets the list still handle
        // scrolls and clicks.
        list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llInput.hideEditText();
                v.performClick();
                return false;
            }
        });

        llInput.enablePic();
        llInput.setOnSendPicListener(new ChannelInputLinearlayout.OnSendPicListener() {
            @Override
            public void onSendPic(View view) {
                MediaSelector.create(ContentListActivity.this).setCallBack(new MediaSelector.MediaSelectCallback() {
                    @Override
                    public void onCompressStart() {

                    }

                    @Override
                    public void onFinish(boolean isVideo, List<MediaItem> items) {
                        // Each picture becomes its own group of type "6". The "_" plus index
                        // suffix keeps publish time and id apart for pictures picked together,
                        // which the seconds-based time format alone could not separate.
                        for (int i= 0; i < items.size(); i++) {
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());

                            ContentInfo info = new ContentInfo();
                            info.channelCode = channelCode;
                            info.mAuthor = "self";
                            // The thumbnail path is used when present, else the media path; the
                            // same value is later passed to doChannelAutoReply as the file path.
                            if(StringUtil.isNotEmpty(items.get(i).thumbnailPath))
                                info.mSummary = items.get(i).thumbnailPath;
                            else
                                info.mSummary = items.get(i).mediaPath;
                            info.mPublishTime = dateFormat.format(date)+"_"+i;
                            info.mId = "self_"+date.getTime()+"_"+i;
                            info.type = "6";

                            CMSChannelInfo item = new CMSChannelInfo();
                            item.mContentInfos = new ArrayList<ContentInfo>();
                            item.mContentInfos.add(info);
                            channelInfos.add(item);
                            getmHandler().sendEmptyMessage(NOTIFY_DATASET_CHANGED);

                            doChannelAutoReply(info.mId, "image", "", info.mSummary);

                            db.updateContent(info);
                            db.updateLatestContent(item, false);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        // Only menus whose parentid is "-1" go on the bar. A top menu of contentype "0" collects
        // every menu whose parentid equals its menuid, and each list is sorted using its own first
        // element as the comparator.
        if (channelInfo != null && channelInfo.mChannelMenuInfos != null) {
            menus = new ArrayList<ChannelMenuInfo>();
            List<ChannelMenuInfo> menuCache = new ArrayList<ChannelMenuInfo>();
            menuCache.addAll(channelInfo.mChannelMenuInfos);
            for (ChannelMenuInfo info : menuCache) {
                if ("-1".equals(info.parentid)) {
                    if ("0".equals(info.contentype)) {
                        for (ChannelMenuInfo subInfo : menuCache) {
                            // Every menu here needs a non-null parentid, since equals is called on
                            // it.
                            if (subInfo.parentid.equals(info.menuid)) {
                                info.subMenus.add(subInfo);
                            }
                        }
                        if (info.subMenus.size() > 0) {
                            Collections.sort(info.subMenus, info.subMenus.get(0));
                        }
                    }
                    menus.add(info);
                }
            }
            if (menus.size() > 0) {
                Collections.sort(menus, menus.get(0));
            }
            llInput.enableMenus(menus);
            llInput.setOnMenuClickListener(new ChannelInputLinearlayout.OnMemuClickListener() {
                @Override
                public void onMenuClicked(View view, ChannelMenuInfo info) {
                    myOnMenuClicked(view, info);
                }
            });
        }
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        list = (ListView) findViewById(R.id.emp_channel_list);
        llInput = (ChannelInputLinearlayout) findViewById(R.id.ll_channal_input);
        llInput.enableChatMod();
        initPopWindow();
    }

    /**
     * Acts by contentype. "0" shows a popup of sub menus whose items call this method again, "1"
     * fetches content by id, "2" adds a local pushed item, and "3" opens a web page; the last
     * three set needUpDate.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void myOnMenuClicked(View view, ChannelMenuInfo info) {
        if ("0".equals(info.contentype)) {
            ChoicePopupWindow.Builder builder = new ChoicePopupWindow.Builder(
                    ContentListActivity.this);
            int longestCharWidth = 0;
            // Sub menus are added from the last index to the first, and only the first one added
            // has no divider line; the widest name is measured at 15sp.
            for (int i = info.subMenus.size() - 1; i >= 0; i --) {
                int currentMenuWidth = StringUtil.getCharacterWidth(
                        info.subMenus.get(i).menuname,
                        DisplayUtil.sp2px(ContentListActivity.this, 15));
                if (currentMenuWidth > longestCharWidth) {
                    longestCharWidth = currentMenuWidth;
                }

                if (i != info.subMenus.size() - 1) {
                    builder.addItemWithDivLine(
                            info.subMenus.get(i).menuname,
                            14,
                            -11578532,
                            info.subMenus.get(i),
                            null,
                            new ChoicePopupWindow.Builder.OnItemClickListenerWithParams() {

                                @Override
                                public void onItemClick(View v, Object arg1, Object arg2) {
                                    myOnMenuClicked(v, (ChannelMenuInfo) arg1);
                                }
                            });
                } else {
                    builder.addItemNormal(
                            info.subMenus.get(i).menuname,
                            14,
                            -11578532,
                            info.subMenus.get(i),
                            null,
                            new ChoicePopupWindow.Builder.OnItemClickListenerWithParams() {

                                @Override
                                public void onItemClick(View v, Object arg1, Object arg2) {
                                    myOnMenuClicked(v, (ChannelMenuInfo) arg1);
                                }
                            });
                }
            }

            // Width is 20dp plus the widest name plus 20px, capped at the menu bar width, then
            // raised to at least the button width minus 20dp, so the lower bound wins when they
            // conflict. At 2px per dp a 150px name gives 40+150+20=210; with a 300px bar and a
            // 400px button the cap keeps 210 and the floor raises it to 360.
            int dynamicWidth = DisplayUtil.dip2px(this, 20) + longestCharWidth + 20;
            if(dynamicWidth > llInput.getLlMenu().getWidth())
                dynamicWidth = llInput.getLlMenu().getWidth();
            if(dynamicWidth < view.getWidth() - DisplayUtil.dip2px(this, 20) )
                dynamicWidth = view.getWidth() - DisplayUtil.dip2px(this, 20);

            builder.setWidth(dynamicWidth);
            builder.showCancel(false);
            popupWindow = builder.create(3);
            // The popup is centred over the button and shifted by 56dp. When it is wider than the
            // button, edge menus align to a side instead: sequ "0" aligns left edges, and "2" with
            // three menus or "1" with two aligns right edges. For a button at x 100, 200 wide, a
            // 300 popup and 56dp as 112px: centred 162, left 212, right 112.
            int xOffset = (int)view.getX() + (view.getWidth() - popupWindow.getWidth()) / 2 + Utils.dp2px(56, ContentListActivity.this);
            if(view.getWidth()<popupWindow.getWidth()){
                if(menus.size() == 3){
                    if(info.sequ.equals("0")){
                        xOffset = (int)view.getX() + Utils.dp2px(56, ContentListActivity.this);
                    }else if(info.sequ.equals("2")){
                        xOffset = (int)view.getX() + (view.getWidth() - popupWindow.getWidth()) + Utils.dp2px(56, ContentListActivity.this);
                    }

                }else if(menus.size() == 2){
                    if(info.sequ.equals("0")){
                        xOffset = (int)view.getX() + Utils.dp2px(56, ContentListActivity.this);
                    }else if(info.sequ.equals("1")){
                        xOffset = (int)view.getX() + (view.getWidth() - popupWindow.getWidth()) + Utils.dp2px(56, ContentListActivity.this);
                    }
                }
            }

            // Anchored bottom-left, 66dp above the bottom plus the bottom status bar height.
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, xOffset, Utils.dp2px(66, ContentListActivity.this) + DisplayUtil.getBottomStatusHeight(this));
        } else if ("1".equals(info.contentype)) {
            // The reply is a GetContentByIdRsp, handled in the matching case of initHandler.
            GetContentByIdEvent req = new GetContentByIdEvent(this, info.menuinfo);
            GetContentByIdRsp rsp = new GetContentByIdRsp(channelCode);
            sendHttpMsg(req, rsp);
            needUpDate = true;
        } else if ("2".equals(info.contentype)) {//推送
            // Builds a local item of type "2" with file URLs under CHANNEL_URL/files/. Its id has
            // no "self_" prefix, and it is only stored, not sent to the server.
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.channelCode = channelCode;
            contentInfo.mAuthor = "self";
            contentInfo.mSummary = GlobalSet.CHANNEL_URL + "/files/" + info.menuinfo;
            contentInfo.mOriginalUrl = GlobalSet.CHANNEL_URL + "/files/" + info.originalurl;
            contentInfo.mPublishTime = dateFormat.format(date)+"_0";
            contentInfo.mId = date.getTime()+"_0";
            contentInfo.type = "2";

            CMSChannelInfo item = new CMSChannelInfo();
            item.mContentInfos = new ArrayList<ContentInfo>();
            item.mContentInfos.add(contentInfo);
            channelInfos.add(item);
            adapter.notifyDataSetChanged();
            list.setSelection(channelInfos.size());

            db.updateContent(contentInfo);
            db.updateLatestContent(item, false);
            needUpDate = true;
        } else if ("3".equals(info.contentype)) {//单页
            if(!info.menuinfo.startsWith("http"))
                info.menuinfo = "http://" + info.menuinfo;

            AppHtmlPreviewActivity.actionStart(
                    ContentListActivity.this,
                    info.menuinfo,
                    false,
                    true,
                    true,
                    ChannelTitle);
            needUpDate = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses the menu popup if it is still showing after the default back handling.
        super.onBackPressed();
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Builds one group per stored publish time, in the order queryTimeList returns. Groups with no
     * content are dropped, so get(0) on a group elsewhere finds an item. It also replaces the
     * channelInfos field, not only returning the list.
     */
    private ArrayList<CMSChannelInfo> getContentList(String channelCode) {
        timelist = db.queryTimeList(channelCode);
        channelInfos = new ArrayList<CMSChannelInfo>();

        for (String time : timelist) {
            CMSChannelInfo info = new CMSChannelInfo();
            info.mContentInfos = db.queryAllContent(channelCode, time);
            if(info.mContentInfos.size()>0) {
                channelInfos.add(info);
            }
        }
        return channelInfos;
    }

    private void initPopWindow() {
        int dip2pxW = ActivityUtil.dip2px(this, 180);
        int dip2pxH = ActivityUtil.dip2px(this, 41);
        titlePopup = new TitlePopup(this, dip2pxW, dip2pxH);
    }

    /**
     * The resend entry shows only when the group's first content is not marked as sent. Item 0
     * deletes the rows with this group's publish time and item 1 deletes the whole channel by
     * passing null; both then reload the list and the latest content. Item 2 resends.
     */
    public void showTitlePopup(View view, final int position) {

        final CMSChannelInfo info = adapter.getItem(position);
        if(!info.mContentInfos.get(0).mSendSuccess){
            titlePopup.showReSend();
        }else{
            titlePopup.hideReSend();
        }
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    db.deletContent(channelCode, info.mContentInfos.get(0).mPublishTime);
                    adapter.setData(getContentList(channelCode));
                    db.updateLatestContent(channelCode);
                } else if(pos == 1) {
                    db.deletContent(channelCode, null);
                    adapter.setData(getContentList(channelCode));
                    db.updateLatestContent(channelCode);
                } else if(pos == 2) {
                    doReSend(info);
                }
                titlePopup.dismiss();
            }
        });
        titlePopup.show(view);
    }

    /**
     * Moves the group to the end with a new publish time. The database row is deleted by the old
     * time before the time changes, so this order matters. mSendSuccess is set true ahead of the
     * reply, and setSendFailed clears it again on failure.
     */
    private void doReSend(CMSChannelInfo info){
        ContentInfo contentInfo = info.mContentInfos.get(0);

        channelInfos.remove(info);
        db.deletContent(channelCode, contentInfo.mPublishTime);

        contentInfo.mSendSuccess = true;
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());
        contentInfo.mPublishTime = dateFormat.format(date);
        channelInfos.add(info);
        db.updateContent(contentInfo);
        db.updateLatestContent(info, false);
        adapter.notifyDataSetChanged();

        // Only types "4" and "6" are sent again, and mSummary goes as both text and file path;
        // other types are only moved.
        String type = null;
        if(contentInfo.type.equals("4")){
            type = "txt";
        }else if(contentInfo.type.equals("6")){
            type = "image";
        }
        if(type != null){
            doChannelAutoReply(contentInfo.mId, type, contentInfo.mSummary, contentInfo.mSummary);
        }
    }

    /**
     * Sets needUpDate and sends through ChannelNetManager with a Handler created on the calling
     * thread's Looper. On success with items, a reply whose first content is type "2" is split
     * into one group per content, otherwise the groups are kept as returned. A failed or null
     * reply marks the message with contentId as failed.
     */
    private void doChannelAutoReply(final String contentId, String type, String input, String filePath){
        needUpDate = true;
        ChannelNetManager.doChannelAutoReply(
                channelCode,
                type,
                input,
                filePath,
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.obj != null) {
                            ChannelReplyResponse rsp_ = (ChannelReplyResponse) msg.obj;
                            if(rsp_.isOk()){
                                if(rsp_.getContentList() != null && rsp_.getContentList().size()>0){

                                    List<CMSChannelInfo> info = new ArrayList<CMSChannelInfo>();
                                    if(rsp_.getContentList().get(0).mContentInfos.get(0).type.equals("2")){
                                        for(ContentInfo contentInfo:rsp_.getContentList().get(0).mContentInfos){
                                            CMSChannelInfo cmsChannelInfo = new CMSChannelInfo();
                                            cmsChannelInfo.mContentInfos.add(contentInfo);
                                            info.add(cmsChannelInfo);
                                        }
                                    }else{
                                        info = rsp_.getContentList();
                                    }
                                    channelInfos.addAll(info);
                                    getmHandler().sendEmptyMessage(NOTIFY_DATASET_CHANGED);

                                    // Writes every content now in the list to the database, not
                                    // only the new answers.
                                    ArrayList<ContentInfo> allContentInfos = new ArrayList<ContentInfo>();
                                    for(CMSChannelInfo cmsChannelInfo: channelInfos){
                                        allContentInfos.addAll(cmsChannelInfo.mContentInfos);
                                    }
                                    db.updateContent(allContentInfos);
                                    db.updateLatestContent(rsp_.getContentList(), false);
                                }
                            }else{
                                setSendFailed(contentId);
                                Toast.makeText(ContentListActivity.this, rsp_.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            setSendFailed(contentId);
                        }
                    }
                });
    }

    /**
     * Always marks the id as failed in the database. The list is searched from its newest end and
     * only the first group whose first content matches is changed; a null id changes only the
     * database.
     */
    private void setSendFailed(String id){
        db.updateContentToSendFailed(id);
        for (int i = channelInfos.size() - 1; i >= 0; i--) {
            CMSChannelInfo info = channelInfos.get(i);
            if(id != null && id.equals(info.mContentInfos.get(0).mId)){
                info.mContentInfos.get(0).mSendSuccess = false;
                getmHandler().sendEmptyMessage(NOTIFY_DATASET_CHANGED);
                break;
            }
        }
    }

    /**
     * Request code 1 is the channel details screen; RESULT_OK from it closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
