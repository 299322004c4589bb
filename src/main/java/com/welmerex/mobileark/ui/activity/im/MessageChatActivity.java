/*
 * Runs one chat conversation, either one-to-one or group, in a normal mode or a private mode
 * chosen by the launching intent. onCreate finds the views, reads the GoMessageChatActivityInfo
 * extra, builds the list adapter, loads the first page of stored history and registers two
 * broadcast receivers and EventBus. After that, broadcasts about new, sent, deleted or resent
 * messages funnel into refreshAdapter, which reloads rows from YuntxMsgManger. Outgoing text,
 * media, voice, files and locations all go through ImCoreHelperManger. Shared state such as
 * mSessionid, noticeList, the paging fields and the mention map atpersion ties the input bar, the
 * list and the draft saving in onPause together. The onCreate steps must run in their written
 * order, because each step reads fields set by the one before it.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.welmerex.Logger.L;
import com.welmerex.common.components.audio.AudioRecord;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.imgroup.YuntxGroupNoticeHelper;
import com.welmerex.im.iminfo.BTUserItem;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.OtherMessageInputEvent;
import com.welmerex.im.iminfo.ReadReplyMessageEvent;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.im.imout.yuntxImGroup;
import com.welmerex.im.util.ImActivitUtil;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.ui.GalleryActivity;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.RoundProgressBar;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoPlayFullScreenActivity;
import com.welmerex.mobileark.ui.activity.im.shortview.VideoRecordActivity;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import com.welmerex.mobileark.ui.activity.mcm.IMTOEnterpriseDocActivity;
import com.welmerex.mobileark.ui.activity.selector.HomeActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgPrivateViewAdapter;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.XListView;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mobileark.ui.widget.msg.FavoriteEmoji;
import com.welmerex.mobileark.ui.widget.msg.FhEmoji;
import com.welmerex.mobileark.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * message chat
 */
public class MessageChatActivity extends BaseActivity implements
		View.OnClickListener , AudioRecord.AudioListener {

	/**
	 * Extra key under which the launching intent carries the GoMessageChatActivityInfo.
	 * initBaseView reads it, and the private-chat launcher and the info screens pass the same
	 * literal value.
	 */
	public static final String intentKey = "msgChatInfo";
	/**
	 * The three tags below are passed to refreshAdapter to choose its reload path: a pushed
	 * incoming message, a message sent by us, or the next older page of history.
	 */
	private static final String RECEIVER_NEWMESSAGE = "receiver_newmessage";
	private static final String SEND_NEWMESSAGE = "send_newmessage";
	private static final String HIS_OLDMESSAGE = "his_oldmessage";
	/** 刷新（文件下载成功后，刷新相应的界面） */
	private static final String FILEDOWNLOADSUC_ESSAGE = "filedownloadsuc_essage";
	/**
	 * Broadcast actions this screen registers in initNoticeBroadcast and handles in
	 * MessageChatBroadcastReciver, covering upload and download progress, resend, delete,
	 * re-decode and contact updates.
	 */
	public static final String REFRESH_PROGRESS_ACTION = "refresh_progress_action";
	public static final String RESEND_IMNOTICE_ACTION = "resend_imnotice_action";
	public static final String DEL_IMNOTICE_ACTION = "delete_imnotice_action";
	public static final String REDECODE_MSG_ACTION="redecode_msg_action";
	public static final String UPDATE_SYSCONTACTS_ACTION="update_syscontacts_action";
	/**
	 * Message code handled by initHandler(Message). The group to-do click sends it to the
	 * base-class handler, which starts the app permission check request.
	 */
	private static final int CHECKAPP_MSGNO = 2005;
	private static final String TAG = MessageChatActivity.class.getSimpleName();

	/**
	 * Request code for the group info screen. onActivityResult uses it to close the chat or to
	 * pick up a renamed group.
	 */
	public static final int UPDATAGROUP_RESULT = 11;
	/**
	 * Request code for the file picker launched from the more panel. Its result carries a JSON
	 * array of file paths.
	 */
	private final int REQUEST_FILE = 12345;
	public static final int TRANSFORM_RESULT = 19;
	private final int TAKEPHOTO_RESULT = 13;
	public final int SENDPHOTO_RESULT = 18;
	/**
	 * Message code for mUiHandler. The background check in loadView posts it with "1" to show the
	 * no-disturb indicator and "0" to hide it.
	 */
	private static final int SETISDISTURB = 17;
	public static final int ADDPHOTOS_RESULT = 16;
	private final int REQUEST_SELFEMOJIMANAGER = 25;
	public final int REQUEST_SELFEMOJIPRE = 26;
	/**
	 * Posted 10 s after a typing notice from the peer, so the title switches back from the typing
	 * text to the chat name.
	 */
	public static final int CANCLESHOWINPUT = 24;
	/**
	 * Message code for mMessageHandler. onResume posts it so that checkImStatus runs 1 s later.
	 */
	public static final int UPDATEIMSTATUS = 23;

	protected static final int REQUEST_LOCATION = 20;

	/**
	 * Request code for the short-video recorder. On success the recorded paths are read from
	 * static fields of VideoPlayFullScreenActivity.
	 */
	private static final int SEND_SHORT_VIDEO = 22;

	/**
	 * Shared image loader. The group-avatar threads in mHandler call loadImageSync on it from
	 * background threads.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private XListView message_list;
	private MsgRelativeLayout mMsgChatBottom ;

	private ImageView im_moremsg_zf, im_moremsg_del;

	/**
	 * Describes the current peer. The login name is the peer or owner account, and the group id is
	 * empty for one-to-one chats. Much of the code treats an empty getGroupID() as "not a group".
	 */
	private BTUserItem mUserItem = new BTUserItem();
	private RelativeLayout msgnote_layout;
	private TextView msgnote_btn;
	private TextView msgnote_content;
	private GoMessageChatActivityInfo mGoMessageChatActivityInfo;
	/** 会话信息 */
	private CommonBaseAdapter<YuntxBaseMsg> mChatMsgViewAdapter;
	/**
	 * Rows most recently read from the store. The code maps element i to list position size-1-i,
	 * so index 0 is the newest row and sits at the bottom of the list. refreshAdapter replaces
	 * this list several times.
	 */
	private List<YuntxBaseMsg> noticeList = new ArrayList<YuntxBaseMsg>();
	private String im_account;
	private String subTile = "";
	private RelativeLayout msg_chat_group_lay;
	private LinearLayout msg_chat_group_notice, msg_chat_group_todo,
			msg_chat_group_notice_none;
	private TextView group_chat_todo_content;
	private MessageChatBroadcastReciver messageChatBroadcastReciver;
	private MyBroadcastReciver noticeBroadcastReciver;

	/**
	 * Last scroll state reported by the list. Progress broadcasts update row views only while this
	 * is SCROLL_STATE_IDLE.
	 */
	public int mScrollStates;
	/**
	 * Conversation key: the group id for groups, otherwise the peer's login name. Every store
	 * query, draft save and send in this screen is keyed by it.
	 */
	private String mSessionid;

	private TextView atHead_tv;
	private ImageView atHead_iv;

	private RelativeLayout atMessage_rl;
	private YuntxBaseMsg atmessage;

	private RelativeLayout msg_newmesage_right;
	private ImageView iv_hasNewMesage;
	/**
	 * clickOneT and clickTwoT hold the times of alternate presses on the record button, and click
	 * flips on each press to say which slot the next press fills.
	 */
	private long clickOneT = 0L;
	private long clickTwoT = 0L;
	private boolean click = false;

	private String scheme;
	private String appid;
	private String apptype;
	private AppDataInfo groupTodoDataInfo;
	private Animation anim;

	public static final int RECORD_IDLE = 0;
	public int mRecordState = 0;

	/**
	 * y1 is taken when the record button goes down and y2 on each move. When y1-y2 exceeds 100 px,
	 * the finger has slid up far enough to cancel the recording.
	 */
	protected float x1;
	protected float x2;
	protected float y1;

	/**
	 * Latest group notice text and group to-do text, fetched from YuntxImUtil when the notice
	 * panel is opened or refreshed.
	 */
	private String new_group_notice = "";
	private String todo = "";

	/**
	 * Set to true in mHandler when the group owner is our own account. It is passed to the notice
	 * editor so that the editor knows whether it may change the notice.
	 */
	private boolean isowner = false;

	protected float y2 = 0.0F;

	protected String mAmrPathName;

	/**
	 * Press and release times of the record button. A hold shorter than 1200 ms counts as too
	 * short and is discarded.
	 */
	private long startVoiceT;
	private long endVoiceT;

	private static Handler uiHandler = null;
	private Handler mUiHandler;
	private Handler mAudioHandler = new Handler();
	private RelativeLayout mMoreChoseBottom;

	/**
	 * Stays true until the first onResume. onCreate has already loaded history, so loadView skips
	 * the reload on that first resume.
	 */
	private boolean isFirstStart = true;

	YuntxNoticeMsg mYuntxNoticeMsg = null;
	private EnterDetailInfo enterDetailInfo;

	private static final String TAG_VOICE = "VOICE_"+MessageChatActivity.class.getSimpleName();
	/**
	 * 1 when this screen is a private chat. That value picks ChatMsgPrivateViewAdapter and hides
	 * most items of the more panel, the emoji panels and the info button. 0 is the normal mode.
	 */
	private int isPrivateChat=0;
	/**
	 * Set just before the file picker opens, from either the plain entry or the encrypted entry.
	 * It is read again when the REQUEST_FILE result sends the chosen files.
	 */
	private boolean isEncryptFile = false;
	/**
	 * True between onResume and onPause. Immediate read receipts in
	 * onEventMainThread(ReadReplyMessageEvent) are sent only while this screen is in front.
	 */
	private boolean isOnTop = true;
	/**
	 * True while multi-select mode is shown. showMoreView and hideMoreView flip it.
	 */
	public boolean isMoreChose = false;

	/**
	 * Receives the reply to changeGroupNotice sent from the REFRESH_GROUP_NOTICE result. Code
	 * 10007 reloads the notice panel and shows the "notice changed" toast.
	 */
	private Handler groupNoticeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10007:
				refreshGroupNotice();
				Toast.makeText(MessageChatActivity.this,
						Utils.getString(R.string.toast_im_group_change_notice),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each init step reads fields that an earlier step set, so the order below must be kept when
	 * steps are added or moved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// Runs first because every later step uses the views it looks up. For example,
		// initBaseView configures mMsgChatBottom, and refreshImNotice scrolls message_list.
		initMySelfView();
		initYuntxIm();
		// Reads the intent info and sets mUserItem and isPrivateChat. initData, groupPuzzle,
		// initAdapter and the other steps all depend on these.
		initBaseView();
		groupPuzzle();
		initSoundVolumeDlg();
		initHandler();

		initNoticeBroadcast();
		// Sets mSessionid, firstUnreadMessageId and whoatme. refreshImNotice, setAtmessage and
		// showNewMessage read them.
		initData();
		initAdapter();
		// Needs the adapter from initAdapter because it attaches that adapter to message_list.
		// refreshImNotice then fills the adapter with rows.
		initViewOnlick();
		refreshImNotice();
		// Both steps work from the unread and @-mention ids found by initData, and both need the
		// rows loaded just before.
		setAtmessage();
		showNewMessage();

		checkImStatus();

		setDraft();
		// Default result for the caller. Back, close and group deletion later replace it with
		// RESULT_OK plus a flag.
		this.setResult(1024);

		setGroupChatNotice();
		//如果进入的是私聊页面，客户端展示提示语
		addPrivateMsg();
		// 获取联系人信息
		getPersioDetail();
	}
	
	/**
	 * Waits 1 s so the list has laid out, then shows the "new messages" jump pill when the first
	 * unread message lies above the visible rows. Clicking the pill jumps to that message.
	 */
	private void showNewMessage(){
		Handler mHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Any indexing failure, such as an empty list or a position past the end, is
				// caught and only logged, so the pill simply stays hidden.
				try {
        			if(!TextUtils.isEmpty(firstUnreadMessageId)){
        				//获取当前显示的最后一条时间的messageID
        				int firetposition=message_list.getFirstVisiblePosition();
        				// Converts the first visible list position into a noticeList index. For
        				// example, with 30 rows and first visible position 5, element 25 is read.
        				String firstVisible=noticeList.get(noticeList.size()-firetposition).getMessageid();
        				// Message ids are compared as strings, and a greater string is treated as
        				// later. So the pill shows only when the top visible row is newer than the
        				// first unread message.
        				if(firstVisible.compareTo(firstUnreadMessageId)>0){
        					msg_newmesage_right.setVisibility(View.VISIBLE);
        					msg_newmesage_right.setOnClickListener(new View.OnClickListener() {							
        						@Override
        						public void onClick(View v) {
        							// If the @-mention is at or after the first unread message,
        							// the jump brings it into view too, so the @ prompt is hidden.
        							if(firstUnreadMessageId.compareTo(whoatme) <=0&&atMessage_rl.getVisibility()==View.VISIBLE){
        								atMessage_rl.setVisibility(View.INVISIBLE);
        							}
                         			boolean isdo = false;
        							//当前消息列表里看得到，跳过去即可
        							for (int i=0;i<noticeList.size();i++){
                         				if(firstUnreadMessageId.equals(noticeList.get(i).getMessageid())){
                         					isdo = true;
                         					try {
        									message_list.requestFocus();
        									message_list.setItemChecked(noticeList.size()-1-i,true);
        									message_list.setSelection(noticeList.size()-1-i);
        									message_list.smoothScrollToPosition(noticeList.size()-1-i); 
        								} catch (Exception e) {
        								}
                         					break;
                         				}
                         			}
        							msg_newmesage_right.setVisibility(View.GONE);
        							// When it is not loaded, the store counts the messages from
        							// the first unread one onward, and showatmessage reloads
        							// enough rows to include it.
        							if(!isdo){
        								int size=YuntxMsgManger.getInstance(MessageChatActivity.this).getNoticeFromMessageNumber(
                        						mSessionid,
                        						firstUnreadMessageId, isPrivateChat);
        					                showatmessage(size);
        							}
        						}
        					});
        				}
        			}
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
				return true;
			}
		});
		
		mHandler.sendEmptyMessageDelayed(0, 1*1000);
	}
	
	/**
	 * In private mode, the helper adds a client-side tip to the conversation.
	 */
	private void addPrivateMsg(){
		if(isPrivateChat == 1){
			YuntxGroupNoticeHelper.addPrivateChatTip(mUserItem.getLoginName());
		}
	}
	/**
	 * Only one-to-one chats send the read receipt here. It runs on every onResume, so returning to
	 * the screen acknowledges what arrived while it was hidden.
	 */
	private void sendOtherMessageread(){
		if (StringUtils.isEmpty(mUserItem.getGroupID())){
             //通知发送已读回执
             FhimUtils.sendOtherMessageread(mUserItem.getLoginName(), "", isPrivateChat);

		}
	}
	/**
	 * Looks up the @-mention message by id, resolves its sender to contact details and passes the
	 * result to showwhoatme. Online contact data arrives asynchronously, while offline data is
	 * read at once.
	 */
	private void setAtmessage(){
		if(StringUtils.isNotEmpty(whoatme)){
			atmessage=YuntxMsgManger.getInstance(MessageChatActivity.this).getGroupMessagebyMsgId(whoatme);
			if(atmessage!=null){
				if(StringUtils.isNotEmpty(atmessage.getFrom())){
					List<EnterDetailInfo> persioninfos=new ArrayList<EnterDetailInfo>();
					// Online mode queries with the sender account and our own account@ecid. Code
					// 1111 in the reply carries a list of contacts and 1112 means failure, which
					// shows a default avatar.
					if(GlobalConfig.mdatatypeisonline){
						ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(
								atmessage.getFrom(),
								Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(),
								new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1111:
											EnterDetailInfo personDetailInfo=new EnterDetailInfo();
											List<EnterDetailInfo> persioninfos=new ArrayList<EnterDetailInfo>();
											persioninfos=(ArrayList<EnterDetailInfo>) msg.obj;
											// showwhoatme runs once for each contact returned, so
											// when several come back the last one decides the
											// avatar.
											if(persioninfos!=null){
												for(int i=0;i<persioninfos.size();i++){
													EnterDetailInfo persioninfo=persioninfos.get(i);
													personDetailInfo = persioninfo;
													showwhoatme(personDetailInfo);
												}
											}else{
												showwhoatme(null);
											}
											break;
										case 1112:
											showwhoatme(null);
											break;
										}	
									}
								});
					}else{
						// Offline lookup goes through the local contact store. An empty or null
						// result falls back to the default avatar.
						ArrayList<String> imacounts=new ArrayList<String>();
						imacounts.add(atmessage.getFrom());
						ArrayList<EnterDetailInfo> personDetailInfoList= ContactFrameworkManager.getContactInstance().getMembersByIMAccountsUNControl(imacounts);
						 if(personDetailInfoList == null || personDetailInfoList.size()<1){
							 showwhoatme(null);
						 }else{
							 showwhoatme(personDetailInfoList.get(0));
						 }
					}
				}
			}
		}
	}
	/**
	 * Shows the floating @ prompt with the mentioner's avatar, unless the mention is already among
	 * the rows on screen. Clicking the prompt jumps to the mention.
	 */
	private void showwhoatme(EnterDetailInfo personDetailInfo){
		int firetposition=message_list.getFirstVisiblePosition();
		int lasttposition=message_list.getLastVisiblePosition();
		int showsize=lasttposition-firetposition+1;
		// Scans the first showsize entries of noticeList, which are the newest ones, for an id
		// matching the end of whoatme. Index errors are ignored.
		for(int i=0;i<showsize;i++){
			try {
				if(whoatme.endsWith(noticeList.get(i).getMessageid())){
					return;
				}
			} catch (Exception e) {
			}
		}
		// A null contact gives the default image. A contact with a photo shows the photo, and one
		// without a photo shows text initials instead.
		atMessage_rl.setVisibility(View.VISIBLE);
		if(personDetailInfo==null){
			IMUtil.setimage("",atHead_iv);
			atHead_tv.setVisibility(View.GONE);
			atHead_iv.setVisibility(View.VISIBLE);
		}else{
		if (StringUtils.isNotEmpty(personDetailInfo.mPhoto)) {
	    	IMUtil.setimage(personDetailInfo.mPhoto,atHead_iv);
			atHead_tv.setVisibility(View.GONE);
			atHead_iv.setVisibility(View.VISIBLE);
		} else {
	    	IMUtil.setIconText(atHead_tv, personDetailInfo);
		    atHead_iv.setVisibility(View.GONE);
			atHead_tv.setVisibility(View.VISIBLE);
		}
		}
		atMessage_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing whoatme keeps the prompt from coming back. The jump reloads enough rows
				// to reach the mention, counted from its _id.
				if(whoatme.compareTo(firstUnreadMessageId) <=0&&msg_newmesage_right.getVisibility()==View.VISIBLE){
					msg_newmesage_right.setVisibility(View.INVISIBLE);
				}
				whoatme = "";
				atMessage_rl.setVisibility(View.GONE);
				// If the @ pill for the first unread message points at the same area or earlier,
				// it is hidden as well, because the jump will pass it.
				if (atmessage != null){
					int size=YuntxMsgManger.getInstance(MessageChatActivity.this).getGroupNoticeFromtimeListNumber(atmessage.getSessionid(),atmessage.get_id(),isPrivateChat);
					showatmessage(size);
				}
			}
		});
	}
	/**
	 * Shows the peer's online state under the title. It first uses the cached state, then corrects
	 * it from the server reply. Groups are skipped, as is the case where GlobalSet turns status
	 * display off.
	 */
	private void checkImStatus(){
		if(GlobalSet.ImStausGone() || StringUtils.isNotEmpty(mUserItem.getGroupID())){
			return;
		}
		// The cached state from the intent info appears immediately, so the subtitle is not blank
		// while the query runs.
		if (this.mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
			subTile = Utils.getString(R.string.im_chatmessage_online);
		} else {
			subTile = Utils.getString(R.string.im_chatmessage_offline);
		}
		setImUserState(subTile);

		// The account sits in a one-element final array so the anonymous handler below can read
		// it.
		final String[] persion = { mUserItem.getLoginName() };
		yuntxImGroup.getUsersState(persion,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 1023:
							if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
								subTile = Utils.getString(R.string.im_chatmessage_online);
							} else if (mGoMessageChatActivityInfo
									.getIsImState() == GoMessageChatActivityInfo.ImState_offline) {
								subTile = Utils.getString(R.string.im_chatmessage_offline);
							}
							if (StringUtils.isNotEmpty(subTile)) {
								setImUserState(subTile);
							}
							break;
						case 1024:
							// Code 1024 carries a map from account to online flag. A missing key
							// keeps the cached state, as code 1023 does.
							HashMap<String, Boolean> map = (HashMap<String, Boolean>) msg.obj;
							if (map.containsKey(persion[0])) {
								if (map.get(persion[0])) {
									subTile = Utils.getString(R.string.im_chatmessage_online);
									// When the server also sends presence text, its first
									// non-empty entry replaces the plain online label.
									String[] presence_str = msg.getData()
											.getStringArray("presence_str");
									if (presence_str != null
											&& presence_str.length > 0
											&& !TextUtils
													.isEmpty(presence_str[0])) {
										subTile = presence_str[0];
									}
									// The state is saved and the friend lists are refreshed only
									// when the server state differs from the cached one. Repeated
									// checks with no change therefore do not rebuild those lists.
									if (mGoMessageChatActivityInfo.getIsImState() != GoMessageChatActivityInfo.ImState_online) {
										YuntxImUtil.setImuserState(persion[0],
												map.get(persion[0]));
										Handler handler=new Handler(){
											public void handleMessage(android.os.Message msg) {
												super.handleMessage(msg);
												Util.refreshMyFriend();
												Util.refreshMyFriendGroup();
												Util.deleMyFriendGroup();
												Util.reNameRootFriend();
											}
										};
										Util.getOnLineRefresh(handler);
									}
									mGoMessageChatActivityInfo.setIsImState(GoMessageChatActivityInfo.ImState_online);
								} else {
									subTile = Utils
											.getString(R.string.im_chatmessage_offline);
									if (mGoMessageChatActivityInfo
											.getIsImState() != GoMessageChatActivityInfo.ImState_offline) {
										YuntxImUtil.setImuserState(persion[0],
												map.get(persion[0]));

										Handler handler=new Handler(){
											public void handleMessage(android.os.Message msg) {
												super.handleMessage(msg);
												Util.refreshMyFriend();
												Util.refreshMyFriendGroup();
												Util.deleMyFriendGroup();
												Util.reNameRootFriend();
											}
										};
										Util.getOnLineRefresh(handler);
									}
									mGoMessageChatActivityInfo
											.setIsImState(GoMessageChatActivityInfo.ImState_offline);
								}
								setImUserState(subTile);

							} else {
								// The reply did not mention this account, so the subtitle falls
								// back to the cached online or offline label.
								if (mGoMessageChatActivityInfo.getIsImState() == GoMessageChatActivityInfo.ImState_online) {
									subTile = Utils
											.getString(R.string.im_chatmessage_online);
								} else if (mGoMessageChatActivityInfo
										.getIsImState() == GoMessageChatActivityInfo.ImState_offline) {
									subTile = Utils
											.getString(R.string.im_chatmessage_offline);
								}
								if (StringUtils.isNotEmpty(subTile)) {
									setImUserState(subTile);
								}
							}
							break;

						default:
							break;
						}
					}

				}, false);
	}

	/**
	 * Derives the conversation key and finds the first unread message and any pending @-mention
	 * for it. It then starts loading the custom emoji list.
	 */
	private void initData() {
		mSessionid = mGoMessageChatActivityInfo.isGroup() ? mGoMessageChatActivityInfo
				.getGroupID() : mUserItem.getLoginName();
		// Only a non-empty message id is kept, so firstUnreadMessageId stays "" when nothing is
		// unread, and the jump pill logic then does nothing.
		YuntxBaseMsg baseMsg = YuntxMsgManger.getInstance(this).getFirstUnreadMsg(mSessionid);
		if(baseMsg != null && !TextUtils.isEmpty(baseMsg.getMessageid())){
			firstUnreadMessageId = baseMsg.getMessageid();
		}
		// The mention map can hold an empty value or the literal text "null". Both are treated as
		// "no mention".
		if (StringUtils.isNotEmpty(YuntxImUtil.atmeGroupHashmap
				.get(mSessionid)) && !YuntxImUtil.atmeGroupHashmap
				.get(mSessionid).equals("null")) {
			whoatme = YuntxImUtil.atmeGroupHashmap
					.get(mSessionid);
		}

		initSelfEmojiManager();
	}
	/**
	 * 初始化自定义表情
	 */
	private void initSelfEmojiManager(){
		// When the custom emoji list finishes loading, the input bar rebuilds its emoji panel.
		// Errors are ignored, so the panel keeps whatever it had.
		SelfEmojiManager.getSelfEmojiManager(this).init(new SelfEmojiManager.SelfEmojiListener() {
			@Override
			public void onFinish(ArrayList<MediaItem> selfEmojis) {
				mMsgChatBottom.setSelfEmojiManagerChange();
			}
			@Override
			public void onError(int errCode, String errMsg) {

			}
		});
	}
	/**
	 * Fills the list for the first time. Coming from search, rows load from the found message
	 * onward and the view opens at the top. Otherwise the first history page loads and the view
	 * opens at the bottom.
	 */
	private void refreshImNotice() {
        message_list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // The searched message arrives as a serializable extra. Its session id decides whether
        // group or one-to-one history is queried.
        if ("Search".equals(mGoMessageChatActivityInfo.getFromWhichActivity())) {
            YuntxBaseMsg notice = (YuntxBaseMsg)getIntent().getSerializableExtra("notice");
            List<YuntxBaseMsg> listNotice = null;
            if(YuntxImUtil.isGroupMessage(notice.getSessionid())){
                listNotice = YuntxMsgManger.getInstance(getBaseContext()).getGroupNoticeFromtimeList(notice.getSessionid(), notice.get_id());
            }else{
                listNotice = YuntxMsgManger.getInstance(getBaseContext()).getIandfromtimeList(mSessionid, notice.get_id(),isPrivateChat);
            }
            mChatMsgViewAdapter.addData(listNotice);
            mChatMsgViewAdapter.notifyDataSetChanged();
            message_list.setSelection(0);
            // Counts the loaded rows as pages already read, so a pull-to-refresh continues with
            // older messages from there.
            page_index_ByCategory = listNotice.size();
            if(listNotice.size() > 0){
                // The _id of the last element marks the oldest loaded row. Later new-message
                // reloads query everything from this _id onward.
                mMessageId_firstMessage = listNotice.get(listNotice.size()-1).get_id();
            }
        } else {
            refreshAdapter(MessageChatActivity.HIS_OLDMESSAGE);
            // Selecting position getCount() scrolls to the newest row at the bottom.
            message_list.setSelection(mChatMsgViewAdapter.getCount());
        }
        isFirstStart = true;
    }
	/**
	 * Copies our own IM account from GlobalConfig. If it is null, the method only logs, and
	 * im_account stays null for the sends that use it.
	 */
	private void initYuntxIm() {
		if (GlobalConfig.im_account != null ){
			im_account =GlobalConfig.im_account;
		}else{
			L.debugIMMessage("======================  GlobalConfig.im_account  为空了啊  ======================");
		}
	}
	/**
	 * Creates the handler that serves typing, keyboard, no-disturb and group-notice-error messages
	 * for this screen.
	 */
	private void  initHandler(){
		// uiHandler is static. Each chat screen sets it to its own handler when created and again
		// in onResume, so getAudioUiHandler returns the one in front.
		uiHandler = mUiHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// The message object is the string "1" or "0" produced in loadView. Any value
				// other than "1" hides the indicator.
				case SETISDISTURB:
					String isShow = (String)msg.obj;
					if("1".equals(isShow)) {
						showDisturbBtnLayout();
					}else {
						hideDisturbBtnLayout();
					}
					break;
				// Posted 50 ms after an @ selection returns, so the keyboard reopens once the
				// picker screen is gone.
				case MessageChatActivity.SHOWINPUTKEYBOARD:
					 mMsgChatBottom.showKeyboard();
					break;
				case CANCLESHOWINPUT:
					otherInputing(false);
					break;
				// Shows the group notice change failure toast.
				case 10008:
					Toast.makeText(MessageChatActivity.this,
							Utils.getString(R.string.toast_im_group_change_notice_error),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Returns the handler of the chat screen most recently created or resumed. It is null until a
	 * chat screen has been created.
	 */
	public static Handler getAudioUiHandler() {
		return uiHandler;
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		// Private chats use the private adapter. Both adapters receive the group id, which is
		// empty for one-to-one chats, and this activity.
		if(isPrivateChat == 1){
			mChatMsgViewAdapter = new ChatMsgPrivateViewAdapter(this,mUserItem.getGroupID(), this);
		}else{
			mChatMsgViewAdapter = new ChatMsgViewAdapter(this,mUserItem.getGroupID(), this);
		}
		// The static video-playing map is cleared, so play state from a previous chat screen does
		// not carry over.
		ChatMsgViewAdapter.isPlayVideo.clear();
	}

	/**
	 * Message id of the newest row after the last reload. Incoming-message reloads compare against
	 * it to tell whether anything new arrived.
	 */
	private String lastMessageId = "";
	/**
	 * Id of the newest row at the moment the new-message arrow appeared. Scrolling to or past it
	 * hides the arrow, and clicking the arrow jumps to it.
	 */
	private String mMessageId_showNewMessage = "";
	private String firstUnreadMessageId = "";
	/**
	 * Id of the message that mentions us, or "" when there is none or when its prompt has been
	 * dismissed.
	 */
	private String whoatme = "";
	private HashMap<String, String> atpersion = new HashMap<String, String>();
	/**
	 * Offset of the next older history page, which is the number of rows loaded so far.
	 */
	private int page_index_ByCategory = 0;
	/**
	 * History page size. Twenty rows are loaded per pull-to-refresh.
	 */
	private final int page_size_ByCategory = 20;
	/**
	 * Set while refreshAdapter is loading. A second call during that time returns early instead of
	 * loading on top of it.
	 */
	private boolean isrefeshdata = false;
	/**
	 * Integer.MIN_VALUE means no rows have been loaded yet. Otherwise it holds the _id of the
	 * oldest loaded row.
	 */
	private int mMessageId_firstMessage = Integer.MIN_VALUE;
	@SuppressWarnings("rawtypes")
	private void refreshAdapter(String whatrefresh) {
		message_list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        if (whatrefresh.equals(RECEIVER_NEWMESSAGE)) {
        	// A new incoming message turns pull-to-refresh back on, even if an earlier short page
        	// had turned it off.
        	message_list.setPullRefreshEnable(true);
        }
		// The guard comes after the pull-refresh change but before any store access, so
		// overlapping broadcasts cannot load twice.
		if (isrefeshdata)
			return;

		// Every reload marks this session's messages read and acknowledged.
		IMUtil.setMsgReadandAck(mUserItem,this.mGoMessageChatActivityInfo.getGroupID(), this,isPrivateChat);

		if (whatrefresh.equals(HIS_OLDMESSAGE)) {
			isrefeshdata = true;
			// The row count before loading is kept so that the number of rows just added can be
			// worked out below.
			int lastViewselection = mChatMsgViewAdapter.getCount();
			if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
				noticeList = YuntxMsgManger.getInstance(
						MessageChatActivity.this).getGroupMessageList(
						mGoMessageChatActivityInfo.getGroupID(), page_index_ByCategory,
						page_size_ByCategory,isPrivateChat);
			} else {
				// In private mode the store offset is the adapter's current row count, not
				// page_index_ByCategory.
				if(isPrivateChat == 1){
					int privatePostion = 0;
					if(mChatMsgViewAdapter!=null){
						privatePostion = mChatMsgViewAdapter.getCount();
					}
					noticeList = YuntxMsgManger.getInstance(MessageChatActivity.this)
	                .getPerSionMessageList(mUserItem.getLoginName(),
	                		privatePostion, page_size_ByCategory,isPrivateChat);
				}else{
					noticeList = YuntxMsgManger.getInstance(
							MessageChatActivity.this).getPerSionMessageList(
							mUserItem.getLoginName(), page_index_ByCategory, page_size_ByCategory,isPrivateChat);
				}

			}
			if(noticeList==null){
				isrefeshdata = false;
				return;
			}
			// Only the page is added to the adapter. After that, noticeList is replaced by all
			// rows from the oldest loaded _id, so the scroll and jump code can index every loaded
			// row.
			mChatMsgViewAdapter.addData(noticeList);
			int pageCount = noticeList.size();
            if(noticeList .size()>0){
            	mMessageId_firstMessage = noticeList .get(noticeList .size()-1).get_id();
            }

            if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                noticeList = YuntxMsgManger.getInstance(getBaseContext()).getGroupNoticeFromtimeList(mSessionid, mMessageId_firstMessage);

            }else{
                noticeList = YuntxMsgManger.getInstance(getBaseContext()).getIandfromtimeList(mSessionid, mMessageId_firstMessage,isPrivateChat);
            }
            Log.e("mChatMsgViewAdapter", "********===========" + "his_oldmessage");
            mChatMsgViewAdapter.notifyDataSetChanged();
             FhimUtils.downLoadListImage(noticeList);
            
            // Selecting the number of rows just added keeps the previously top row in place. For
            // example, 20 rows before and 40 after gives selection 20.
            lastViewselection = mChatMsgViewAdapter.getCount()-lastViewselection;
			message_list.setSelection(lastViewselection);
			// A full page of 20 suggests more history, so the offset grows by 20. A short page,
			// such as 13 rows, turns pull-to-refresh off and adds 13.
			if (pageCount >= page_size_ByCategory) {
				page_index_ByCategory += page_size_ByCategory;
			} else {
				message_list.setPullRefreshEnable(false);
				page_index_ByCategory+= pageCount;
			}

		} else if (whatrefresh.equals(RECEIVER_NEWMESSAGE) || whatrefresh.equals(SEND_NEWMESSAGE)) {

			isrefeshdata = true;
			// Incoming and sent messages rebuild the list completely from the oldest loaded row
			// onward, so a new row lands in the right order.
			mChatMsgViewAdapter.clear();
            if (StringUtils.isNotEmpty(mUserItem.getGroupID())) {
                noticeList = YuntxMsgManger.getInstance(getBaseContext()).getGroupNoticeFromtimeList(mSessionid, mMessageId_firstMessage);
                if(noticeList.size()>0){
                	mMessageId_firstMessage = noticeList.get(noticeList.size()-1).get_id();
                }
                // The next history offset equals the number of rows now shown.
                page_index_ByCategory = noticeList.size();
            }else{
                noticeList = YuntxMsgManger.getInstance(getBaseContext()).getIandfromtimeList(mSessionid, mMessageId_firstMessage,isPrivateChat);
                if(noticeList.size()>0){
                	mMessageId_firstMessage = noticeList.get(noticeList.size()-1).get_id();
                }
                page_index_ByCategory = noticeList.size();
            }
            if (noticeList == null) {
                isrefeshdata = false;
               return;
            }
			mChatMsgViewAdapter.addData(noticeList);
			Log.e("mChatMsgViewAdapter", "********===========" + "send_newmessage");
            mChatMsgViewAdapter.notifyDataSetChanged();

            // After our own send, the list jumps to the bottom and the new-message arrow is
            // hidden.
            if(whatrefresh.equals(SEND_NEWMESSAGE)){
                //滑动到最后一行
                message_list.setSelection(mChatMsgViewAdapter.getCount() - 1);
                showHasNewMessage(false);
            } else {
                try {
                	// For incoming messages, the code acts only when the newest row changed. A
                	// newest row from our own account, for example one sent from another device,
                	// scrolls to the bottom. Anything else shows the arrow.
                	if(noticeList.size() > 0 && !lastMessageId.equals(noticeList.get(0).getMessageid())){
                		if (GlobalConfig.im_account.equals(noticeList.get(0).getFrom())) {
                			message_list.setSelection(mChatMsgViewAdapter.getCount() - 1);
                		}else{
                			showHasNewMessage(true);
                		}
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
		// The loading flag is cleared, and the newest id is recorded for the comparison in the
		// next reload.
		isrefeshdata = false;
		if(noticeList.size() > 0){
			lastMessageId = noticeList.get(0).getMessageid();
		}
	}
	/**
	 * Reloads the list so that a target message lies within the loaded rows, then positions the
	 * view on it. size is the number of messages from the target to the newest one.
	 */
	public void showatmessage(int size){
		mChatMsgViewAdapter.clear();
		// When the target is within the first page, one page of 20 loads and the view lands at
		// 20-size+1. For example, size 5 gives position 16.
		if(size<= page_size_ByCategory){
			 if (mGoMessageChatActivityInfo.isGroup()) {
				 noticeList = YuntxMsgManger.getInstance(MessageChatActivity.this).getGroupMessageList(mGoMessageChatActivityInfo.getGroupID(), 0, page_size_ByCategory,isPrivateChat);
			 }else {
				 noticeList = YuntxMsgManger.getInstance(MessageChatActivity.this).getPerSionMessageList(mGoMessageChatActivityInfo.getImAccount(), 0,page_size_ByCategory,isPrivateChat);
			 }
			 mChatMsgViewAdapter.addData(noticeList);
			 mChatMsgViewAdapter.notifyDataSetChanged();
			 message_list.requestFocus();
			try {
				// If positioning throws, the same steps are retried one row earlier, at position
				// 20-size.
				message_list.setItemChecked(page_size_ByCategory-size + 1,true);
				message_list.setSelection(page_size_ByCategory-size + 1);
				message_list.smoothScrollToPosition(page_size_ByCategory-size + 1);
			} catch (Exception e) {
				message_list.setItemChecked(page_size_ByCategory-size,true);
				message_list.setSelection(page_size_ByCategory-size );
				message_list.smoothScrollToPosition(page_size_ByCategory-size); 
				
				e.printStackTrace();
			}
		}else{
			// A target older than one page loads exactly size rows. The target is then the oldest
			// loaded row, so the view goes to the top.
			if (mGoMessageChatActivityInfo.isGroup()) {
			   noticeList = YuntxMsgManger.getInstance(MessageChatActivity.this).getGroupMessageList(mGoMessageChatActivityInfo.getGroupID(), 0, size,isPrivateChat);
			} else {
			   noticeList = YuntxMsgManger.getInstance(MessageChatActivity.this).getPerSionMessageList(mGoMessageChatActivityInfo.getImAccount(), 0, size,isPrivateChat);
		    }
			mChatMsgViewAdapter.addData(noticeList);
			mChatMsgViewAdapter.notifyDataSetChanged();
			message_list.requestFocus();
			 message_list.setItemChecked(0,true);
			message_list.setSelection(0);
			message_list.smoothScrollToPosition(0);
			// A full page keeps pull-to-refresh for older rows. Fewer rows turn it off. In both
			// cases the next offset equals the rows loaded.
			if (noticeList != null && noticeList.size() >= page_size_ByCategory) {
				page_index_ByCategory = noticeList.size();
			} else {
				message_list.setPullRefreshEnable(false);
				page_index_ByCategory = noticeList.size();
			}
  		    
		}

	}

	 /**
     * 初始化当前界面基本视图
     */
    private void initBaseView(){
    	// The keyboard starts hidden, and the window resizes when the keyboard opens so the input
    	// bar stays visible.
    	getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The launching intent must carry this extra. Every later step reads fields from it.
        mGoMessageChatActivityInfo = (GoMessageChatActivityInfo) getIntent()
                .getSerializableExtra(intentKey);
        mUserItem.setLoginName(mGoMessageChatActivityInfo.getImAccount());
        // The group id is reset to "" and filled in only for groups, so empty versus non-empty is
        // the group test in the rest of the class.
        mUserItem.setGroupID("");
        if(mGoMessageChatActivityInfo.isGroup()){
            mUserItem.setGroupID(mGoMessageChatActivityInfo.getGroupID());
        }
        mUserItem.setName(mGoMessageChatActivityInfo.getUserOrGroupName());

        if (mUserItem != null){
            // Both branches set the title text. Only the right-hand navigation icon differs, with
            // a group icon for groups and a person icon for one-to-one chats.
            if(StringUtils.isNotEmpty(mUserItem.getGroupID())){
                titleText.setText(mGoMessageChatActivityInfo.getUserOrGroupName());
            	showThirdBtnLayout(R.drawable.mobark_navbar_dr_selector);
            }
            else {
        	    titleText.setText(mGoMessageChatActivityInfo.getUserOrGroupName());
        	    showThirdBtnLayout(R.drawable.mobark_navbar_xx_selector);
            }
         }
        isPrivateChat = mGoMessageChatActivityInfo.getIsPrivateMsg();
        // The mode is also published in the static IMUtil.isPrivateMsg for code outside this
        // screen.
        IMUtil.isPrivateMsg = isPrivateChat;
        // The emoji chooser appears only in normal mode, and @-input is enabled only in groups.
        mMsgChatBottom.showChoseEmojiLayout(isPrivateChat==0);
        mMsgChatBottom.setNeedInputAt(mGoMessageChatActivityInfo.isGroup());
        // Records the conversation currently open in the static IMUtil.phoneChatSessionid.
        // onDestroy clears it to "".
        if (StringUtil.isEmpty(this.mGoMessageChatActivityInfo.getGroupID())) {
        	IMUtil.phoneChatSessionid = this.mGoMessageChatActivityInfo.getImAccount();
        } else {
        	IMUtil.phoneChatSessionid =  this.mGoMessageChatActivityInfo.getGroupID();
        }
        // Private mode hides the info button and shows a title image instead of the title text.
        if(isPrivateChat == 1){
        	mobark_img_third.setVisibility(View.INVISIBLE);
        	titleText.setVisibility(View.GONE);
        	titleImage.setVisibility(View.VISIBLE);
        }
        this.showLeftBtnLayout();
    }

	/**
	 * Looks up the views this activity uses. The list header is hidden until a pull-down reveals
	 * it.
	 */
	private void initMySelfView() {
		message_list = (XListView) findViewById(R.id.msg_chat_list);
		message_list.hideHead();
		msgnote_layout = (RelativeLayout) findViewById(R.id.msg_chat_note);
		msgnote_btn = (TextView) findViewById(R.id.msg_chat_note_btn);
		msgnote_content = (TextView) findViewById(R.id.msg_chat_note_content);
		mMsgChatBottom = (MsgRelativeLayout) findViewById(R.id.msg_chat_bottom);
		mMoreChoseBottom = (RelativeLayout) findViewById(R.id.msg_more_bottom);
		im_moremsg_zf = (ImageView) findViewById(R.id.im_moremsg_zf);
		im_moremsg_del = (ImageView) findViewById(R.id.im_moremsg_del);
		atMessage_rl = (RelativeLayout) findViewById(R.id.msg_at_right);
		msg_newmesage_right = (RelativeLayout) findViewById(R.id.msg_newmesage_right);
		atHead_tv = (TextView) findViewById(R.id.tv_userhead_at);
		atHead_iv = (ImageView) findViewById(R.id.iv_userhead_at);
		iv_hasNewMesage = (ImageView) findViewById(R.id.iv_newmessage);

		// The group notice panel views are found through the base-class $ helper.
		msg_chat_group_lay = (RelativeLayout) $(R.id.msg_chat_group_lay);
		msg_chat_group_notice = (LinearLayout) $(R.id.msg_chat_group_notice);
		msg_chat_group_todo = (LinearLayout) $(R.id.msg_chat_group_todo);
		group_chat_notice_content = (TextView) $(R.id.group_chat_notice_content);
		group_chat_todo_content = (TextView) $(R.id.group_chat_todo_content);
		msg_chat_group_notice_none = (LinearLayout) $(R.id.msg_chat_group_notice_none);
		group_chat_notice_line = $(R.id.group_chat_notice_line);

	}

	private void initViewOnlick() {

		//初始化listview
	    message_list.setPullLoadEnable(false);
	    // Pulling down at the top loads the next older page after a 400 ms delay and then ends the
	    // refresh animation. Loading more at the bottom stays off.
	    message_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				message_list.postDelayed(new Runnable(){
		            public void run() {
		            	refreshAdapter(MessageChatActivity.HIS_OLDMESSAGE);
						message_list.onRefreshComplete();
		            }
		        }, 400);
			}
			@Override
			public void onLoadMore() {
			}
		});
		message_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMsgChatBottom.hideKeyboard();
				mMsgChatBottom.hideEmojiView();
				mMsgChatBottom.hideMoreView();
				return false;
			}
		});
		message_list.setAdapter(mChatMsgViewAdapter);
		// Opening the more panel switches the list to always-scroll transcript mode, so the newest
		// row stays visible while the bar grows, and hides the new-message arrow.
		mMsgChatBottom.setOnShowMoreViewListener(new MsgRelativeLayout.OnShowMoreViewListener() {
			@Override
			public void onShowMoreView() {
				if(message_list!=null&&mChatMsgViewAdapter!=null){
					if(mChatMsgViewAdapter.getCount()>0){
						message_list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						showHasNewMessage(false);
					}
				}
			}
		});
		mMsgChatBottom.setOnSendClickListener(new MsgRelativeLayout.OnSendClickListener() {
			@Override
			public void onSendClick(View v, String text) {
				// Text longer than 2047 characters is refused with a toast and is not sent.
				if(text.length()>2047){
					Toast.makeText(getBaseContext(), R.string.im_sendmessage_toolang, Toast.LENGTH_LONG).show();
				}else{
					// Without mentions the text is sent as it is. With mentions, a JSON userdata
					// is built from atpersion, each U+2005 separator becomes a space, and the map
					// is cleared after sending.
					if (atpersion.isEmpty()) {
						ImCoreHelperManger.getInstance()
								.sendMessage_Txt(im_account,
										mSessionid,text,
										"", isPrivateChat);
					}else {
						String userdata=YuntxImUtil.getatJsondate(atpersion, "0",text);
						String s = text.replaceAll("\u2005", " ");
						ImCoreHelperManger.getInstance()
								.sendMessage_Txt(im_account,
										mSessionid,s,
										userdata, isPrivateChat);
						atpersion.clear();
					}
					mMsgChatBottom.hideEtinput();
				}
			}
		});
		// Every file-type entry below is added only when the "disableimfile" license module is not
		// present.
		if(!MenuUtil.isLicenseModule(this, "disableimfile")){
			// GIFs can be picked only in normal mode and only when the policy value supportgif is
			// "1".
			final boolean allowGif = isPrivateChat==0&&"1".equals(GlobalSet.policy.supportgif);
			mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
				@Override
				public void onMoreItemClick(final View v) {
					// Images are compressed to the size setting 250, and videos can be picked only
					// in normal mode.
					MediaSelector.create(MessageChatActivity.this).setCompressSize(250).allowVideo(isPrivateChat==0).allowGIF(allowGif)
							.setCallBack(new MediaSelector.MediaSelectCallback() {
								@Override
								public void onCompressStart() {

								}

								@Override
								public void onFinish(boolean isVideo, final List<MediaItem> items) {
									L.e(TAG,"sendImg time :  "+IMUtil.getnowTime());
									// Only the first picked video is sent. Its thumbnail is
									// written for the session first and then sent with the
									// duration converted to a long.
									if (isVideo){
										// Looper.prepare lets code on this thread create Handlers.
										// loop() serves what they queued, then ends with quitSafely.
										new Thread(){
											public void run() {
												Looper.prepare();
												if (items.size() > 0){
													String smallImagePath = YuntxImUtil.createVideolImage(items.get(0).thumbnailPath,mSessionid);
													ImCoreHelperManger.getInstance().sendMessage_Video(im_account,mSessionid,
															items.get(0).mediaPath, smallImagePath,
															""+DateUtil.convert2long(items.get(0).duration),false);
												}
												Looper.myLooper().quitSafely();
												Looper.loop();
											}
										}.start();
									}else {
										new Thread(){
											@Override
											public void run() {
												Looper.prepare();
												for (MediaItem item : items){
													String picPath;
													// Each image is sent from its thumbnail path when
													// one exists and from the media path otherwise. GIFs
													// are sent as emoji messages with the thumbnail as
													// the preview.
													if(StringUtil.isNotEmpty(item.thumbnailPath)){
														picPath = item.thumbnailPath;
													}else{
														picPath = item.mediaPath;
													}
													if (item.type == MediaItem.TYPE.GIF){
														ImCoreHelperManger.getInstance()
																.sendMessage_emoji(im_account, mSessionid,
																		item.mediaPath,"",item.thumbnailPath,isPrivateChat);
													}else {
														ImCoreHelperManger.getInstance().sendMessage_Image(im_account, mSessionid
																,picPath, false,isPrivateChat);
													}
												}
												Looper.myLooper().quitSafely();
												Looper.loop();
											}
										}.start();

									}

								}

								@Override
								public void onCancel() {

								}
							}).show();
				}
			});
			//拍照
			mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
				@Override
				public void onMoreItemClick(View v) {
					Intent getImageByCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes to a fixed im_files/temp/temp.jpg. The TAKEPHOTO_RESULT
					// case renames it to a timestamped file before preview.
					String path = Utils.getSysDirectory("im_files") + "/temp/";
					File file = new File(path);
					if (!file.exists())
						file.mkdirs();
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Utils
									.getSysDirectory("im_files")
									+ "/temp/", "temp.jpg")));
					// isCameraCanUse briefly opens and releases camera 0. If that fails, a toast
					// is shown instead of launching the camera.
					if (isCameraCanUse()) {
						startActivityForResult(getImageByCamera,
								TAKEPHOTO_RESULT);
						LockTask.cameraFlag=true;
					} else {
						showToast(Utils.getString(R.string.camera_not_canuse));
					}
				}
			});

			//小视频录制
			if(!GlobalSet.policy.hideVedio && isPrivateChat==0) {
				// Short-video recording is offered only in normal mode when the policy does not
				// hide video. The recorder reports back under SEND_SHORT_VIDEO.
				mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
					@Override
					public void onMoreItemClick(View v) {
						if (isCameraCanUse()) {
							VideoRecordActivity.actionStart(MessageChatActivity.this, mSessionid
									, MessageChatActivity.SEND_SHORT_VIDEO);
						} else {
							showToast(Utils.getString(R.string.camera_not_canuse));
						}
					}
				});
			}

			// Plain file sending opens the file picker with the policy's maximum file size.
			if(isPrivateChat==0){
				mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
					@Override
					public void onMoreItemClick(View v) {
						// Both file entries open the same picker. This flag is what makes the
						// REQUEST_FILE result send the files encrypted or plain.
						isEncryptFile = false;
						HomeActivity.actionStart(MessageChatActivity.this,
								REQUEST_FILE, "file", GlobalSet.policy.imsendfilesize );
					}
				});
			}
			// The encrypted-file entry appears only when IMUtil says encrypted messages are
			// available in this mode.
			if(isPrivateChat==0&&IMUtil.isEncryptMsg(isPrivateChat)){
				mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
					@Override
					public void onMoreItemClick(View v) {
						isEncryptFile = true;
						HomeActivity.actionStart(MessageChatActivity.this,
								REQUEST_FILE, "file", GlobalSet.policy.imsendfilesize );
					}
				});
			}
			// Enterprise documents are offered when either the module or the page license for
			// "content" is present. The picker returns under request code 0x113.
			if(isPrivateChat==0&& (MenuUtil.isLicenseModule(this, "content") || MenuUtil.isLicensePage(Global.getInstance().getContext(), "content"))){
				//企业文档
				mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
					@Override
					public void onMoreItemClick(View v) {
						Intent intent = new Intent(MessageChatActivity.this,IMTOEnterpriseDocActivity.class);
						intent.putExtra("type",DocumentList.FILE_TYPE.PERSON.getValue());
						startActivityForResult(intent, 0x113);
					}
				});
			}
		}
		// Location sharing opens the location picker. Its result is sent as a text message
		// carrying JSON userdata.
		if(isPrivateChat==0){
			mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
				@Override
				public void onMoreItemClick(View v) {
					LocationActivity.actionStart(MessageChatActivity.this,
							REQUEST_LOCATION);
				}
			});
		}

		// The private-chat entry appears only in normal one-to-one chats when the policy value
		// privatemsg is "1". It opens a second instance of this screen in private mode.
		if(GlobalSet.policy.privatemsg.equals("1")&&isPrivateChat==0&&mGoMessageChatActivityInfo.isGroup()==false){
			mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
				@Override
				public void onMoreItemClick(View v) {
					// Starting a private chat with our own account is refused with a toast.
					if(mGoMessageChatActivityInfo.getImAccount().equals(IMUtil.getMineLoginName())){
						Toast.makeText(MessageChatActivity.this,Utils.getString(R.string.im_privatemsg_cannottoself), Toast.LENGTH_LONG).show();
					}else{
						Intent intent = new Intent();
						intent.setClass(Global.getInstance().getContext(), MessageChatActivity.class);
						// groupId stays " " unless mHandler has filled it from group members. In
						// one-to-one chats that normally does not happen.
						GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
								false, "imfragment", mGoMessageChatActivityInfo.getImAccount(),
								mGoMessageChatActivityInfo.getUserOrGroupName(), groupId);
						msgChatInfo.setIsPrivateMsg(1);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo", msgChatInfo);
						intent.putExtras(mBundle);
						startActivity(intent);
					}

				}
			});
		}
		// Voice and video calls pass enterDetailInfo from getPersioDetail. It is still null if
		// that lookup has not finished.
		if(isPrivateChat==0&&"1".equals(GlobalSet.policy.voicechat)&&mGoMessageChatActivityInfo.isGroup()==false){
			mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
				@Override
				public void onMoreItemClick(View v) {
					ImActivitUtil.startVoiceCallActivity(MessageChatActivity.this,mUserItem.getName(),mUserItem.getLoginName(),enterDetailInfo);
				}
			});
		}
		if(isPrivateChat==0&&"1".equals(GlobalSet.policy.videochat)&&mGoMessageChatActivityInfo.isGroup()==false){
			mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
				@Override
				public void onMoreItemClick(View v) {
					ImActivitUtil.startVideoCallActivity(MessageChatActivity.this,mUserItem.getName(),mUserItem.getLoginName(),enterDetailInfo);

				}
			});
		}
		// Built-in emoji tap sends the emoji image immediately, in normal mode only.
		if(isPrivateChat==0){
			mMsgChatBottom.addOnFhEmojiItemClickListener(new MsgRelativeLayout.OnFhEmojiItemClickListener() {
				@Override
				public void onFhEmojiItemClick(FhEmoji fhEmoji) {
					ImCoreHelperManger.getInstance()
							.sendMessage_FhEmoji(im_account,
									mSessionid, fhEmoji.getImg(), isPrivateChat);
				}
			});
		}
		if(isPrivateChat==0){
			mMsgChatBottom.addOnFavoriteEmojiItemClickListener(new MsgRelativeLayout.OnFavoriteEmojiItemClickListener() {
				@Override
				public void onFavoriteEmojiItemClick(FavoriteEmoji favoriteEmoji) {
					// A favorite entry with a non-zero id opens the custom emoji manager. An entry
					// with id 0 is sent as an emoji message.
					if(favoriteEmoji.getmId()!=0){
						SelfEmojiManager.getSelfEmojiManager(MessageChatActivity.this).startSelfEmojiManageActivity(REQUEST_SELFEMOJIMANAGER);
					}else{
						ImCoreHelperManger.getInstance()
								.sendMessage_emoji(im_account, mSessionid,
										favoriteEmoji.getImgPath(),"",favoriteEmoji.getThumbnailPath(),isPrivateChat);
					}

				}
			});
		}
		mMsgChatBottom.setOnRecordTouchListener(new MsgRelativeLayout.OnRecordTouchListener() {
			@Override
			public void onRecordTouchDown(View v, MotionEvent event) {
				//两次按下间隔过短时不响应
				if(click==false){
					clickOneT =System.currentTimeMillis();
					click=true;
				}else{
					clickTwoT =System.currentTimeMillis();
					click=false;
				}
				// Each press fills the slot that click points to. Example: presses at 1000 and
				// 1300 ms differ by 300 ms, so the second is ignored. A third press at 2000 ms is
				// 700 ms from 1300, so it is accepted.
				if(clickOneT ==0||clickTwoT ==0||Math.abs(clickOneT -clickTwoT)>500){
					y1 = event.getY();
					showVoiceViewDown();
					fhimTouchDown();
				}
			}

			@Override
			public void onRecordTouchMove(View v, MotionEvent event) {
				// Move, up and cancel use the same test, so a press that was ignored does not
				// drive the dialog either.
				if(clickOneT ==0||clickTwoT ==0||Math.abs(clickOneT -clickTwoT)>500){
					y2 = event.getY();
					showVoiceViewMove();
				}
			}

			@Override
			public void onRecordTouchUp(View v, MotionEvent event) {
				if(clickOneT ==0||clickTwoT ==0||Math.abs(clickOneT -clickTwoT)>500){
					showVoiceViewUp();
				}
			}

			@Override
			public void onRecordTouchCancel(View v, MotionEvent event) {
				if(clickOneT ==0||clickTwoT ==0||Math.abs(clickOneT -clickTwoT)>500){
					showVoiceViewCancle();
				}
			}
		});
		// Touching the list closes the keyboard and the emoji and more panels. Returning false
		// lets the list still scroll and handle clicks.
		message_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMsgChatBottom.hideKeyboard();
				mMsgChatBottom.hideEmojiAndMoreView();
				return false;
			}
		});
		// In groups the info button opens group info, or shows a toast when the group id is empty.
		// In one-to-one chats with a non-blank account it opens chat info under request code 2015.
		mobark_img_third.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mGoMessageChatActivityInfo != null
						&& mGoMessageChatActivityInfo.isGroup()) {
					if (TextUtils.isEmpty(mGoMessageChatActivityInfo
							.getGroupID())) {
						Toast.makeText(
								getApplication(),
								Utils.getString(
										R.string.im_chatmessage_dialog_nogeroupid),
								Toast.LENGTH_LONG).show();
					} else {
						Intent it = new Intent().setClass(
								MessageChatActivity.this,
								IMGroupInfoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo",
								mGoMessageChatActivityInfo);
						it.putExtras(mBundle);
						startActivityForResult(it, UPDATAGROUP_RESULT);
					}
					// 单聊
				} else if (mGoMessageChatActivityInfo != null && mGoMessageChatActivityInfo.getImAccount()!=null &&mGoMessageChatActivityInfo.getImAccount().trim().length()!=0) {
					Intent it = new Intent().setClass(
							MessageChatActivity.this,
							ChatInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msgChatInfo",
							mGoMessageChatActivityInfo);
					it.putExtras(mBundle);
					if(mGoMessageChatActivityInfo.getImAccount()!=null &&mGoMessageChatActivityInfo.getImAccount().trim().length()!=0){
						startActivityForResult(it, 2015);
					}
				}

			}
		});
		// The re-login button clears the logged-out-by-other flag, asks the IM core to log in
		// again and hides the note bar.
		msgnote_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YuntxConstant.isLogedOutByOther = false;
				ImCoreHelperManger.getInstance().imreLogin();
				showMsgNote(false, "", false);
			}
		});
		mMsgChatBottom.setMessageInputingListener(new MsgRelativeLayout.MessageInputingListener() {
			@Override
			public void meIsInputing(CharSequence chars) {
				//正在输入
				if(chars.length()==0&&mGoMessageChatActivityInfo.isGroup()==false&&ChatMsgViewAdapter.isLastOtherNotice&&System.currentTimeMillis()-ChatMsgViewAdapter.lastNoticetime< 1*10000){
					// When the input becomes empty in a one-to-one chat, the last notice came from
					// the peer and that notice is under 10 s old (10000 ms), an empty input notice
					// is sent to the peer.
					ImCoreHelperManger.getInstance().sendMessageInput(im_account, mUserItem.getLoginName(), "", "");
				}
			}

			// Typing @ opens the reply-member picker for this conversation. onActivityResult case
			// 4 reads the person it returns.
			@Override
			public void isInputat(CharSequence string) {
				//输入@
				IMSelectReplyActivity.startThisForResult(MessageChatActivity.this,mGoMessageChatActivityInfo);
			}
		});

		// Tapping the new-message arrow jumps to the row recorded in mMessageId_showNewMessage.
		iv_hasNewMesage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickNewMessage();
			}
		});
		// On every scroll state change the code hides the group notice panel and drops each
		// floating prompt whose target row is now in view. Index errors and a null atmessage are
		// caught.
		message_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				try{
				mScrollStates = scrollState;
				if (msg_chat_group_lay.isShown()) {
					msg_chat_group_lay.setVisibility(View.GONE);
					mobark_img_second.setImageResource(R.drawable.mobark_group_chat_nocice);
				}
                if(iv_hasNewMesage.getVisibility()==View.VISIBLE){
                	// size+1-lastVisible turns the bottom visible position into a noticeList
                	// index. For example, size 30 and last visible 31 give index 0, the newest
                	// row, so the arrow hides.
                	if (!"".equals(mMessageId_showNewMessage) && mMessageId_showNewMessage.compareTo(noticeList.get(noticeList.size()+1-view.getLastVisiblePosition()).getMessageid())<=0 ) {
                		iv_hasNewMesage.setVisibility(View.GONE);
					}
                }
                if(msg_newmesage_right.getVisibility()==View.VISIBLE){
                	// The unread pill hides once the top visible row is at or before the first
                	// unread message.
                	if(!"".equals(firstUnreadMessageId) && firstUnreadMessageId.compareTo(noticeList.get(noticeList.size()+1-view.getFirstVisiblePosition()).getMessageid())>=0){
                		msg_newmesage_right.setVisibility(View.GONE);
					}
                }
                // The @ prompt hides the same way once the mention's message id is at or above the
                // top visible row.
                if(atMessage_rl.getVisibility()==View.VISIBLE){
                	if (!"".equals(whoatme) && atmessage.getMessageid().compareTo(noticeList.get(noticeList.size()+1-view.getFirstVisiblePosition()).getMessageid())>=0) {
                		atMessage_rl.setVisibility(View.GONE);
					}
                }
				}catch (Exception e) {
				   e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
				L.d("ceshihuadongg"+view.getLastVisiblePosition());

			}
		});

		// The cancel button in the title bar leaves multi-select mode.
		mobark_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMoreView();
			}
		});

		im_moremsg_zf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forward leaves multi-select mode when at least one message is chosen. With
				// nothing chosen, it does nothing.
				final List<YuntxBaseMsg> baseMsgList = ImActivitUtil.getMoreChoseItem(mChatMsgViewAdapter.mMoreChoseMap);
				if(baseMsgList.size()!=0){
					hideMoreView();
				}
			}
		});

		im_moremsg_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<YuntxBaseMsg> baseMsgList = ImActivitUtil.getMoreChoseItem(mChatMsgViewAdapter.mMoreChoseMap);
				if(baseMsgList.size()!=0){
					// Deletion asks first. The confirm action sits in the negative-button slot and
					// cancel in the positive slot. Confirming deletes the chosen messages from the
					// store and leaves multi-select mode.
					new CustomDialog.Builder(MessageChatActivity.this)
							.setIconVisible(false)
							.setTitle(
									Utils.getString(R.string.imutils_dialog_hint))
							.setTitleInCenter(true)
							.setMessageTxtGravity(Gravity.CENTER)
							.setMessage(
									R.string.imutils_dialog_delmoremessage)
							.setNegativeButton(R.string.im_dialog_ensure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ImMsgModify.delMoreHisMsg(
													MessageChatActivity.this,
													mSessionid,
													baseMsgList, isPrivateChat);
											dialog.dismiss();
											hideMoreView();
										}
									})
							.setPositiveButton(R.string.im_dialog_cancle,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});
	}

	/**
	 * Handles clicks for views that use this activity as listener. The first navigation button
	 * closes with todeleteandclose=true, as back does.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mobark_img_first:
                Intent close=new Intent();
				close.putExtra("todeleteandclose", true);
        		setResult(Activity.RESULT_OK, close);
       			this.finish();
				break;
		}
	}

	/**
	 * Shows or hides the connection note bar under the title. showbtn controls whether the
	 * re-login button appears.
	 */
	public void showMsgNote(boolean isShow, String str, boolean showbtn) {
		if (isShow) {
			msgnote_layout.setVisibility(View.VISIBLE);
		    msgnote_content.setText(str);
		    if(showbtn){
		    	msgnote_btn.setVisibility(View.VISIBLE);
		    }else{
		    	msgnote_btn.setVisibility(View.GONE);
		    }
		} else {
			msgnote_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the saved draft for this session into the input bar and rebuilds the mention map
	 * stored inside it.
	 */
	private void setDraft() {
		mYuntxNoticeMsg = new YuntxNoticeMsg();
		mYuntxNoticeMsg = YuntxMsgManger.getInstance(this).getSessionNoticeById(mSessionid, isPrivateChat);
		mMsgChatBottom.setGoMessageChatActivityInfo(mGoMessageChatActivityInfo);
		if (null != mYuntxNoticeMsg
				&& StringUtils.isNotEmpty(mYuntxNoticeMsg.getDraft())) {
			String myDraft=mYuntxNoticeMsg.getDraft();
			if(mYuntxNoticeMsg.getDraft().contains("\u2006")){
				String[] draftarray=mYuntxNoticeMsg.getDraft().split("\u2006");
				if(draftarray.length>=2){
					myDraft=draftarray[0];
					String[] atpersionarray=draftarray[1].split(";;;");
					if(atpersionarray!=null&&atpersionarray.length>0){
						for(int i=0;i<atpersionarray.length;i++){
							if(StringUtils.isNotEmpty(atpersionarray[i])){
								String[] atpersionkeyval=atpersionarray[i].split(",,,");
								if(atpersionkeyval.length>=2){
									// The second part of each entry is the key and the first part
									// is the value, matching atpersion's layout of account to
									// @name. Entries with fewer than two parts are skipped.
									atpersion.put(atpersionkeyval[1], atpersionkeyval[0]);
								}
							}
						}
					}
				}
			}
			// The draft text goes back through EmojiConfigUtil before filling the input, so the
			// emoji codes in it are rendered again.
			mMsgChatBottom.setMsgContent(EmojiConfigUtil.getInstance(this).getEmojiString(
					myDraft,
					0, 22));
		}
	}

	/**
	 * Takes back the shared handler, sends read receipts, reloads rows that arrived while hidden,
	 * refreshes notice and status, and restarts the adapter's countdown.
	 */
	@Override
	protected void onResume() {
		L.e(TAG,"onResume started :  "+IMUtil.getnowTime());
		super.onResume();
		// Another chat screen may have replaced the static handler while this one was hidden, so
		// it is set back to this screen's handler here.
		uiHandler = mUiHandler;
		this.isOnTop = true;
		sendOtherMessageread();
        //让声音可以播在
		ChatMsgViewAdapter.isneedRePalay = true;
		// Pull-to-refresh turns on again on each resume, even if a short history page had turned
		// it off.
		message_list.setPullRefreshEnable(true);
		loadView();
		InitUtil.reloadInitIm();
		refreshGroupNotice();
		// UPDATEIMSTATUS matches the case in mMessageHandler that calls checkImStatus, so status is
		// fetched again 1 s after every resume.
		mMessageHandler.sendEmptyMessageDelayed(UPDATEIMSTATUS, 1*1000);
		// Marks the session read and acknowledged both on resume and again in onPause.
		FhimUtils.setMsgReadandFhimAck(mSessionid,isPrivateChat);
		mChatMsgViewAdapter.startTimeCountDown();
	}

	/**
	 * Reloads the list and shows any connection warning. A background thread then checks
	 * no-disturb for groups and posts the result to uiHandler.
	 */
	private void loadView() {
		// The first resume only clears the flag, because onCreate has already loaded. Search
		// sessions keep their positioned rows. Other resumes reload to pick up new messages.
		if (isFirstStart) {
			isFirstStart = false;
		} else if ("Search".equals(mGoMessageChatActivityInfo
				.getFromWhichActivity())) {

		} else {
			refreshAdapter(MessageChatActivity.RECEIVER_NEWMESSAGE);
		}
		// Only one warning shows at a time. Network loss comes first, then logout by another
		// login, which shows the re-login button, then login failure.
		if (YuntxConstant.isnetbroken) {
			showMsgNote(true, getApplicationContext().getString(R.string.im_isnetbroken), false);
		} else if (YuntxConstant.isLogedOutByOther) {
			showMsgNote(true, getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
		} else if (YuntxConstant.isLoinedFailed) {
			showMsgNote(true, getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
		} else {
			showMsgNote(false, "", false);
		}
		// A volume dialog left open by an interrupted recording is closed.
		if (soundVolumeDialog.isShowing())
			soundVolumeDialog.dismiss();
		// The no-disturb lookup runs off the main thread. One-to-one chats always post "0".
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String isdisturb = "0";
				if (mGoMessageChatActivityInfo.isGroup()) {
					if (YuntxImUtil
							.IsNoDisturb(mGoMessageChatActivityInfo
									.getGroupID())) {
						isdisturb = "1";
					} else {
						isdisturb = "0";
					}
				}
				Message message = new Message();
				message.what = SETISDISTURB;
				message.obj = isdisturb;
				uiHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	/**
	 * Serves messages from the base-class handler. CHECKAPP_MSGNO sends the app permission
	 * request, and code 1010 carries its CheckAppInfoRsp reply.
	 */
	@Override
	public void initHandler(Message msg) {
		// 添加当前界面需要处理的handle
		switch (msg.what) {
			// The request uses the app id and scheme from the clicked group to-do. The version and
			// type come from the installed app when one was found, and the to-do's type otherwise.
			case CHECKAPP_MSGNO:
				showProgressBar();
				CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
				cReq.appid_=this.appid;
				cReq.scheme=this.scheme;
				if(groupTodoDataInfo!=null){
					cReq.appVersion=groupTodoDataInfo.version_;
					cReq.apptype=groupTodoDataInfo.apptype;
				}else{
					cReq.apptype=apptype;
				}
				CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
				sendHttpMsg(cReq, cRsp);
				break;
			case 1010:
				hideProgressBar();
				if (msg.obj instanceof CheckAppInfoRsp) {
					CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
					if (cir.isOK()) {
						if (cir.isPermit()) {
							// If permitted and the app is known locally, AppBiz continues with it.
							// Otherwise an AppDataInfo is built from the response fields and
							// downloaded.
							if(groupTodoDataInfo!=null){
								AppBiz.doCheckAppBiz(MessageChatActivity.this,cir,groupTodoDataInfo);
							}else{
								AppDataInfo appItem=new AppDataInfo();
								appItem.appid_=appid;
								appItem.apptype=cir.getApptype();
								appItem.enginetype=cir.getEnginetype();
								appItem.installState=0;
								appItem.artworkurl=cir.getArtworkurl();
								appItem.appSize_ = cir.getFilesize();
								appItem.appSizeDescription_= cir.getUpdatescription();
								appItem.downloadurl=cir.getDownloadurl();
								showToast(R.string.app_downloading_tip);
								AppBiz.downloadApp(null,appItem,MessageChatActivity.this, true,false,false,false);
							}
						} else {
							// A refused request and a failed one both show the server's result
							// message as a toast.
							String resultmessage = cir.getResultmessage();
							showToast(resultmessage);
						}
					} else {
						String resultmessage = cir.getResultmessage();
						showToast(resultmessage);
					}

				}
				break;
		}
	}

	@Override
	public void initLayout() {
		this.setContentView(R.layout.mobark_activity_message_chat);
	}

	/**
	 * 广播
	 */
	private void initNoticeBroadcast() {
		// The EventBus registration is paired with the unregister in onDestroy, and it delivers
		// the onEventMainThread methods of this class.
		EventBus.getDefault().register(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fh.im.notice");
		intentFilter.addAction(MessageChatActivity.DEL_IMNOTICE_ACTION);
		intentFilter.addAction(MessageChatActivity.REDECODE_MSG_ACTION);
		intentFilter.addAction(MessageChatActivity.RESEND_IMNOTICE_ACTION);

		intentFilter.addAction("im_isloginsuccessed");
		intentFilter.addAction("im_isloginedfailed");
		intentFilter.addAction("is_LogedOutByOther");
		intentFilter.addAction("im_isnetbroken");
		intentFilter.addAction("im_isnetconnect");

		intentFilter.addAction("im_issendmessagefailed");

		intentFilter.addAction("im_groupdisdeldis");
		intentFilter.addAction(MessageChatActivity.UPDATE_SYSCONTACTS_ACTION);
		intentFilter.addAction(MessageChatActivity.REFRESH_PROGRESS_ACTION);
		intentFilter.addAction("im_groupname_change");

		intentFilter.addAction("com.fh.send_notice_action");
		intentFilter.addAction("com.fh.file_notice_action");
		// The chat receiver is registered for every action added above.
		messageChatBroadcastReciver = new MessageChatBroadcastReciver();
		registerAppReceiver(messageChatBroadcastReciver, intentFilter);

		// The same filter object gets the refresh action added, and then the notice receiver is
		// registered with it. That receiver ignores every action except the refresh action.
		intentFilter.addAction("com.fh.refresh.action");
		noticeBroadcastReciver = new MyBroadcastReciver();
		registerAppReceiver(noticeBroadcastReciver, intentFilter);
	}

	/**
	 * Registers a receiver for this app's broadcasts.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from
		// reaching the receiver. Older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 界面销毁时，注销广播接收。
	 */
	@Override
	public void onDestroy() {

		// Clears the open-session marker, releases the adapter's sensor, unregisters both
		// receivers and EventBus, and clears the static audio and video play state.
		IMUtil.phoneChatSessionid = "";
		// The sensor release and the first unregister share a try block, so a failure there is
		// only logged and the rest of the cleanup still runs.
		try {
            if(mChatMsgViewAdapter!=null){
                mChatMsgViewAdapter.cancleSensor();
            }
			unregisterReceiver(messageChatBroadcastReciver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChatMsgViewAdapter.isPlayVideo.clear();
		ChatMsgViewAdapter.isPlaying.clear();
		unregisterReceiver(noticeBroadcastReciver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Dispatches results from every screen this chat launched, keyed by the request codes above.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		// Request 3 hands the returned picture data to IMUtil.setPicToView when data is present.
		case 3:
			if (data != null) {
				IMUtil.setPicToView(data,getApplicationContext());
			}
			break;

		case 4:		//@的选择
			// The picked person is recorded in atpersion, the name and U+2005 are appended to the
			// input, and the keyboard reopens after 50 ms through SHOWINPUTKEYBOARD.
			if (resultCode == Activity.RESULT_OK) {
				EnterDetailInfo personDetailInfo=(EnterDetailInfo) data.getExtras().getSerializable("selectReply");
				mYuntxNoticeMsg = YuntxMsgManger.getInstance(this).getSessionNoticeById(mSessionid, isPrivateChat);
				atpersion.put(personDetailInfo.im_account, "@"+personDetailInfo.mName+"\u2005");
				mMsgChatBottom.setMsgContentAppend(personDetailInfo.mName+"\u2005");
				Message message=new Message();
				message.what=SHOWINPUTKEYBOARD;
				uiHandler.sendMessageDelayed(message, 50);

			}
			break;
		// The group info screen either asks to close this chat with the group deleted or returns
		// its possibly renamed info.
		case UPDATAGROUP_RESULT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// A deleted or left group closes the chat with imgroupdelete=true for the caller.
				if (data.getBooleanExtra("todeleteandclose", false)) {
					Intent close=new Intent();
					close.putExtra("imgroupdelete", true);
					setResult(Activity.RESULT_OK, close);
					this.finish();
					break;
				}
				Bundle mBundle = data.getExtras();
				if(mBundle == null){
					break;
				}
				try {
					GoMessageChatActivityInfo goMsgChatAcInfo = (GoMessageChatActivityInfo) mBundle
							.getSerializable("msgChatInfo");
					if(goMsgChatAcInfo == null){
						break;
					}
					// The title and cached names change only when the returned name differs. Bad
					// extras are caught and only logged.
					if (!mGoMessageChatActivityInfo.getUserOrGroupName()
							.equals(goMsgChatAcInfo.getUserOrGroupName())) {
						mGoMessageChatActivityInfo
								.setUserOrGroupName(goMsgChatAcInfo
										.getUserOrGroupName());
						mUserItem.setName(mGoMessageChatActivityInfo
								.getUserOrGroupName());
						titleText.setText(goMsgChatAcInfo
								.getUserOrGroupName());

					}
				} catch (Exception e) {
			     e.printStackTrace();
				}
				break;
			}
			// RESULT_OK with no data still closes the chat.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		// RESULT_OK from the chat info screen closes the chat with todeleteandclose=true.
		case 2015:
			if (resultCode == RESULT_OK) {
				Intent close=new Intent();
				close.putExtra("todeleteandclose", true);
				setResult(Activity.RESULT_OK, close);
				this.finish();
			}
			break;
		// An edited notice is stored in the local group info and pushed to the server.
		// groupNoticeHandler refreshes the panel when the change is confirmed.
		case IMGroupNoticeActivity.REFRESH_GROUP_NOTICE:
			if(data!=null && resultCode==RESULT_OK){
				String groupNoticeEdit = data.getStringExtra("groupNoticeEdit");
				if(groupNoticeEdit != null){
					new_group_notice = groupNoticeEdit;
					groupInfos.declared = groupNoticeEdit;
					ImCoreHelperManger.getInstance().changeGroupNotice(
							this.getBaseContext(), groupInfos.group_id,
							groupNoticeEdit, groupInfos, groupNoticeHandler);
				}
			}
			break;
	 	// Request code for the file picker result.
	 	case REQUEST_FILE: {
				if(Activity.RESULT_OK == resultCode ) {
					try{
						// The picker returns a JSON array of paths. A JSON parse error drops the
						// whole selection without notice.
						final JSONArray array = new JSONArray(data.getStringExtra("file"));
						int length = array.length();
							for(int i=0;i<length;i++) {
								Handler mHandler=new Handler(){
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										try {
											ImCoreHelperManger.getInstance()
													.sendMessage_File(im_account,
															mSessionid, array.getString(msg.what),isEncryptFile);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								};
								// Each file goes out on its own handler message, delayed by index
								// × 800 ms, and msg.what carries the array index. For example,
								// three files are sent at 0, 800 and 1600 ms.
								mHandler.sendEmptyMessageDelayed(i, i*800);
							}
					}catch(JSONException e){
					}
				}
			break;
		}

		// Camera capture result.
		case TAKEPHOTO_RESULT:
			mMsgChatBottom.hideMoreView();
			if (resultCode == RESULT_OK) {
                    File file = new File(Utils.getSysDirectory("im_files")
                        + "/temp/temp.jpg");
                    // Spaces and colons in the current time become underscores, so the photo gets
                    // a file name that is unique per second.
                    String time = IMUtil.getnowTime().replace(" ", "_")
                            .replace(":", "_");
                    String path = Utils.getSysDirectory("im_files") + "/temp/"
                            + time + ".jpg";
                    // The photo is rotated according to its orientation, then previewed in
                    // GalleryActivity. Sending waits for the SENDPHOTO_RESULT reply.
                    file.renameTo(new File(path));
                	IMUtil.rotaingDegreeImage(path);
                   //先将图片显示出来 再判断是否发送不发送
				MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
				item.mediaPath = path;
					Intent it = new Intent(this, GalleryActivity.class);
					it.putExtra("position", "from_camera");
					it.putExtra("image", item);
					startActivityForResult(it, SENDPHOTO_RESULT);
			}
			break;

		// Gallery preview result, used after a camera capture.
		case SENDPHOTO_RESULT:
			if (resultCode == RESULT_OK) {
				try{
					// The gallery leaves the chosen image in MediaCache.tempSelectMedia. The first
					// entry is taken and the cache is cleared. The ORIGINAL extra decides whether
					// the full image is sent.
					String path = MediaCache.tempSelectMedia.get(0).mediaPath;
					MediaCache.tempSelectMedia.clear();

					boolean original = data.getBooleanExtra("ORIGINAL", false);
					ImCoreHelperManger.getInstance().sendMessage_Image(im_account
							, mSessionid
							, path, original, isPrivateChat);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			break;

		case TRANSFORM_RESULT:   //转发
			if (resultCode == RESULT_OK) {
				int ret = data.getIntExtra("result", 0);
				if (ret == 1) {
				}
			}
			break;
		// Location picker result.
		case REQUEST_LOCATION:
			if (resultCode == Activity.RESULT_OK){
				try {
					double lat = data.getDoubleExtra("lat", 0);
					double lng = data.getDoubleExtra("lng", 0);
					String address = data.getStringExtra("address");
					String msg= Utils.getString(R.string.im_messagetype_location);
					// Latitude and longitude default to 0 when missing. They are sent as strings
					// inside JSON userdata, with the localized location label as the text.
					String datajson=YuntxImUtil.getLoacationJsondate("0", lat+"",lng+"",address);
					ImCoreHelperManger.getInstance()
							.sendMessage_Txt(im_account,
									mSessionid,msg,
									datajson, isPrivateChat);
				} catch (Exception e) {
				   e.printStackTrace();
				}
			}
			break;
			case SEND_SHORT_VIDEO:
				if(resultCode == Activity.RESULT_OK){
					//发送小视频
					if(!TextUtils.isEmpty(VideoPlayFullScreenActivity.videoPath)) {
						// The recorder leaves its video and thumbnail paths in static fields.
						// Sending happens only when the video path is non-empty.
						ImCoreHelperManger.getInstance()
								.sendMessage_ShortVideo(im_account, mSessionid, VideoPlayFullScreenActivity.videoPath
										, VideoPlayFullScreenActivity.thumbnailVideoPath);
					}
				}
			break;
				// Returning from the custom emoji manager or preview rebuilds the emoji panel.
				case REQUEST_SELFEMOJIMANAGER:
				mMsgChatBottom.setSelfEmojiManagerChange();
				break;
				case REQUEST_SELFEMOJIPRE:
					mMsgChatBottom.setSelfEmojiManagerChange();
				break;
			// Result 9527 for request 9528 carries a new avatar URL for an account. Both the
			// adapter's contact cache and the message list adapter's static cache are updated and
			// the rows redrawn.
			case 9528:
				if(resultCode == 9527){
					String photoUrl = data.getStringExtra("photoUrl");
				    String im_account = data.getStringExtra("im_account");
				    if(mChatMsgViewAdapter.persondetail.containsKey(im_account)){
						EnterDetailInfo enterDetailInfo = new EnterDetailInfo();
						enterDetailInfo = mChatMsgViewAdapter.persondetail.get(im_account);
						enterDetailInfo.mPhoto = photoUrl;
						mChatMsgViewAdapter.persondetail.put(im_account, enterDetailInfo);
						ImMessageListAdapter.persondetail.put(im_account, enterDetailInfo);
						mChatMsgViewAdapter.notifyDataSetChanged();
				    }
				}
				break;
			//企业文档
			case 0x113:
			// Each selected enterprise document is sent as a cloud-file message. Other selected
			// object types are skipped.
			if(resultCode== Activity.RESULT_OK){
				Serializable serializableExtra = data.getSerializableExtra("objs");
				if(serializableExtra!=null &&serializableExtra instanceof ArrayList){
					ArrayList<Object> objs = (ArrayList<Object>) serializableExtra;
					if (objs.size() > 0) {
						for (Object object : objs) {
							if (object instanceof DocumentList) {
								DocumentList d = (DocumentList) object;
								DocumentContent doc = new DocumentContent();
								doc.fileid = d.getDocumentid();
								// The size arrives as a decimal string and is truncated to a long,
								// so "2048.0" becomes 2048. The file name is built as name plus
								// "." plus type.
								double size = Double.parseDouble(d.getSize());
								doc.filesize = (long) size;
								doc.filename = d.getDocumentname() + "." + d.getType();
								ImCoreHelperManger.getInstance()
										.sendMessage_cloudfile(im_account, mSessionid, doc.toString(), "", isPrivateChat);
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Resolves a content URI to a file path through the media store DATA column of the first row.
	 * It returns null when the query gives no cursor.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		String imagePath = null;
		if (cursor != null) {
			int index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(index);
		}
		return imagePath;
	}


	/**
	 * Saves the draft with its mentions, stops voice playback and the proximity sensor, and
	 * acknowledges the session.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        // From here until the next onResume, immediate read receipts are not sent.
        isOnTop = false;
		IMUtil.topActivityIsPrivateMsg = false;
		String draft=mMsgChatBottom.getMsgContent().toString();
		// When mentions exist and the text is non-empty, the mention string is appended after a
		// U+2006 separator. setDraft splits on that separator later.
		if (atpersion!=null&&!atpersion.isEmpty()&&StringUtils.isNotEmpty(draft)) {
			String atstring=YuntxImUtil.getatString(atpersion, draft);
			if(StringUtils.isNotEmpty(atstring)){
				draft=draft+"\u2006"+atstring;
			}
		}
		// The draft is saved even when empty, so clearing the input also clears the stored draft.
		IMUtil.saveDraft(MessageChatActivity.this, mSessionid, draft, isPrivateChat);
		if (soundVolumeDialog.isShowing())
			soundVolumeDialog.dismiss();
		if(mChatMsgViewAdapter!=null){
			mChatMsgViewAdapter.stopVoicePlay();
            mChatMsgViewAdapter.cancleSensor();
		}
		FhimUtils.setMsgReadandFhimAck(mSessionid,isPrivateChat);
		ImMsgModify.deletePrivateHisMessage(1);
	}

	/**
	 * Sets RESULT_OK with todeleteandclose=true before the default back handling finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		Intent close=new Intent();
		close.putExtra("todeleteandclose", true);
		setResult(Activity.RESULT_OK, close);
		super.onBackPressed();
	}
	/**
	 * The recording dialog and its parts. soundVolumeImg shows the level, soundRecordImg shows the
	 * mic or cancel icon, and the two texts show the hint and the cancel prompt.
	 */
	private Dialog soundVolumeDialog = null;
	private ImageView soundVolumeImg = null;
	private ImageView soundRecordImg = null;
	private TextView soundTextRecord = null;
	private TextView soundTextCancle = null;
	private LinearLayout soundVolumeLayout = null;
	/**
	 * 初始化音量大小的Dialog
	 */
	private void initSoundVolumeDlg() {
		// Builds the full-screen, title-less recording dialog once. A touch outside it does not
		// close it.
		soundVolumeDialog = new Dialog(this,
				R.style.mobark_SoundVolumeStyle);
		soundVolumeDialog.setCanceledOnTouchOutside(false);
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.mobark_sound_volume_dialog);

		soundVolumeImg = (ImageView) soundVolumeDialog
				.findViewById(R.id.sound_volume_img);
		soundRecordImg = (ImageView) soundVolumeDialog
				.findViewById(R.id.sound_volume_img_record);
		soundTextRecord = (TextView) soundVolumeDialog
				.findViewById(R.id.audio_text_record);
		soundTextCancle = (TextView) soundVolumeDialog
				.findViewById(R.id.andio_text_cancle);
		soundVolumeLayout = (LinearLayout) soundVolumeDialog
				.findViewById(R.id.sound_volume_bk);
	}

	/**
	 * 更新音量大小显示的Dialog
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {

		// Divides the value by 15 to pick one of six level images. Any level of 5 or more, or a
		// negative level, uses the last image.
		switch ((int) signalEMA / 15) {
		case 0:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_1);
			break;
		case 1:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_2);
			break;
		case 2:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_3);
			break;
		case 3:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_4);
			break;
		case 4:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_5);
			break;
		case 5:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_6);
			break;
		default:
			soundVolumeImg
					.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_6);
			break;
		}
	}

	/**
	 * Called when the record button goes down. It records the start time, resets the dialog to the
	 * speaking look and shows it.
	 */
	public void showVoiceViewDown() {
		L.d(TAG_VOICE,"---showVoiceViewDown1");
		startVoiceT = System.currentTimeMillis();
		soundVolumeImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking_1);
		soundVolumeImg.setVisibility(View.VISIBLE);
        soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking);
        soundTextRecord.setVisibility(View.VISIBLE);
        // A countdown text that is already showing is kept. Any other text is reset to the
        // slide-up-to-cancel hint.
        if(!((String) soundTextRecord.getText()).startsWith(Utils.getString(R.string.btn_msg_record_time))){
            soundTextRecord.setText(Utils.getString(R.string.im_chatmessage_toast_uptocanclesend));
        }
        soundTextCancle.setVisibility(View.GONE);
        soundVolumeDialog.show();
	}

	/**
	 * Switches the dialog between the speaking look and the cancel look as the finger moves.
	 */
	public void showVoiceViewMove() {
        L.d(TAG_VOICE,"---showVoiceViewMove1");
		// Sliding more than 100 px above the press point shows the cancel look.
		if(y1-y2>100) {
			// 进入取消录音界面dialog
			soundVolumeImg.setVisibility(View.GONE);
			soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_cancle);
			soundTextRecord.setVisibility(View.GONE);
			soundTextCancle.setVisibility(View.VISIBLE);
		} else {
			soundVolumeImg.setVisibility(View.VISIBLE);
			soundRecordImg.setImageResource(R.drawable.mobark_info_yuyin_icon_spking);
			soundTextRecord.setVisibility(View.VISIBLE);
			if(!((String) soundTextRecord.getText()).startsWith(Utils.getString(R.string.btn_msg_record_time))){
				soundTextRecord.setText(Utils.getString(R.string.im_chatmessage_toast_uptocanclesend));
			}
			soundTextCancle.setVisibility(View.GONE);
		}

	}

	/**
	 * Called on release. The recording is finished only if the finger stayed within 100 px of the
	 * press point.
	 */
	public void showVoiceViewUp() {
		endVoiceT = System.currentTimeMillis();
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}
		if(y1-y2<=100) {
			// Holds of 1200 ms or more finish the recording. AudioRecord then calls onFinished,
			// which sends the voice message.
			if (endVoiceT - startVoiceT >= 1200) {
				fhimTouchUp();
			} else {
				// A shorter hold shows the too-short warning, closes it after 2 s from a Timer and
				// cancels the recording.
				soundVolumeImg.setVisibility(View.GONE);
	        	soundRecordImg
	        			.setImageResource(R.drawable.mobark_info_yuyin_icon_sjd);
	        	soundTextRecord.setVisibility(View.VISIBLE);
	        	soundTextRecord.setText(Utils
	        			.getString(R.string.im_chatmessage_toast_speaktoshort));
	        	soundTextCancle.setVisibility(View.GONE);
	        	soundVolumeDialog.show();

	            Timer timer = new Timer();
	            timer.schedule(new TimerTask() {
	        	@Override
	        	public void run() {
	        		if (soundVolumeDialog.isShowing()) {
	        			soundVolumeDialog.dismiss();
	        		}
	        		this.cancel();
	        	}
	            }, 2000);
	            fhimThouchCancel();
	            File file = new File("");
				if(file.exists()) {
					file.delete();
				}
			}
		} else {
			// Releasing after sliding up cancels the recording without sending.
			fhimThouchCancel();
				        	L.d(TAG_VOICE,"---showVoiceViewUp4");
		}
	}

	/**
	 * Called when the system cancels the touch. The dialog closes and the recording is discarded.
	 */
	public void showVoiceViewCancle() {
		L.d(TAG_VOICE,"---showVoiceViewCancle");
		endVoiceT = System.currentTimeMillis();
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}
		fhimThouchCancel();
	}

	/**
	 * Progress callback from AudioRecord with the current volume and the elapsed seconds.
	 */
	@Override
	public void voice_change(int volume, float recordTime) {
		L.e("voicetime", recordTime +"");
        // volume*15 passed through updateDisplay's divide by 15 gives back volume as the level.
        // For example, volume 2 selects the third image.
        updateDisplay((double) (volume * 15));
        //倒数10s
        if(((int) (recordTime + 0.51)) >= 50){
            // From 50 s, rounded by adding 0.51, the hint shows the seconds left before 60. For
            // example, 52.6 s rounds to 53 and shows 7. The hint is left alone while it reads
            // release-to-cancel.
            int lastTime = 60 - (int) (recordTime + 0.51);
            if(!Utils.getString(R.string.im_chatmessage_toast_loosencanclesend).equals(soundTextRecord.getText())){
            	soundTextRecord.setText(String.format(Utils.getString(R.string.btn_msg_record_lasttime), lastTime+""));
            }
        }
	}

	/**
	 * Sends the finished recording with its length rounded by adding 0.51 and truncating. For
	 * example, 3.5 s gives 4 and 3.48 s gives 3. The dialog then closes.
	 */
	@Override
	public void onFinished(float recordTime, String audioPath) {
		ImCoreHelperManger.getInstance().sendMessage_Voice(GlobalConfig.im_account
				,mSessionid,( int )(recordTime + 0.51), audioPath, isPrivateChat);
		if (soundVolumeDialog != null && soundVolumeDialog.isShowing()){
			soundVolumeDialog.dismiss();
		}
	}
	AudioRecord mAudioRecord = null;
	/**
	 * Each press creates a new AudioRecord writing under this session's audio path, with this
	 * activity as its listener, and starts recording.
	 */
	public void fhimTouchDown() {
		String filepath = IMUtil.getAudioSavePath(mSessionid);
		mAudioRecord = new AudioRecord(filepath,this);
		mAudioRecord.touchDown();
    	soundTextRecord.setText(Utils
    			.getString(R.string.im_chatmessage_toast_uptocanclesend));
	}
	/**
	 * fhimTouchUp and fhimThouchCancel act on the recorder created by the latest fhimTouchDown, so
	 * they must only run after a press.
	 */
	public void fhimTouchUp() {
		mAudioRecord.touchUp();
	}
	public void fhimThouchCancel() {
		mAudioRecord.touchCancel();
	}


    public void setEditViewat(String imaccount,String uesername) {

				mMsgChatBottom.setMsgContent(mMsgChatBottom.getMsgContent()+"@"+uesername+"\u2005");
				atpersion.put(imaccount, "@"+uesername+"\u2005");
	}
	/**
	 * Reacts to message, connection, group and progress broadcasts while this screen exists,
	 * including while it is paused.
	 */
	public class MessageChatBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.e("BroadcastReceiver", "********===========" + action);
			// 这块是收到广播做的操作
			if (action.equals("com.fh.im.notice")) {

				// A new incoming message triggers a full reload, which also decides whether to
				// scroll down or show the arrow.
				refreshAdapter(MessageChatActivity.RECEIVER_NEWMESSAGE);

			} else if (action.equals("com.fh.file_notice_action")) {
				// A file notice reloads the same way as a new message.
				refreshAdapter(MessageChatActivity.RECEIVER_NEWMESSAGE);
				String messageid= intent.getStringExtra("messageid");
			} else if (action.equals("com.fh.send_notice_action")) {

				// Our own sent message reloads and scrolls to the bottom.
				refreshAdapter(MessageChatActivity.SEND_NEWMESSAGE);

			} else if (action.equals(DEL_IMNOTICE_ACTION)) {
				// Deletes a message by id after looking it up. Success posts code 2 to
				// mMessageHandler, which broadcasts com.fh.im.notice and so reloads this list.
				String msgId = intent.getStringExtra("msgid");
				// 点击删除
				YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
						getApplicationContext(),
						mGoMessageChatActivityInfo.isGroup(), msgId);
				if(!TextUtils.isEmpty(msgId)&&mNotice!=null){
					ImMsgModify.delHisMsgById(getApplicationContext(),
							mNotice.getSessionid(),
							msgId, 2, mMessageHandler, isPrivateChat);
				}
			} else if(action.equals(REDECODE_MSG_ACTION)){
                // Looks up the message by id and asks ImMsgModify to decode it again.
                String msgId = intent.getStringExtra("msgid");

                YuntxBaseMsg baseMsg = ImMsgModify.getImMessageByMessageid(getApplicationContext(), mGoMessageChatActivityInfo.isGroup(), msgId);
                if(!TextUtils.isEmpty(msgId)&&baseMsg!=null){
                    ImMsgModify.reDecodeMsg(baseMsg);
                }
            } else if (action.equals(MessageChatActivity.RESEND_IMNOTICE_ACTION)) {
                // Resend removes the failed copy first, then sends the content again as a new
                // message of the same body type.
                long del = 0;
                String msgId = intent.getStringExtra("msgid");
                // 点击重发
                YuntxBaseMsg mNotice = ImMsgModify.getImMessageByMessageid(
                        getApplicationContext(),
                        mGoMessageChatActivityInfo.isGroup(), msgId);
                if(mNotice!=null){
                    if(!TextUtils.isEmpty(msgId)){
                        // The session id decides whether the group table or the one-to-one table
                        // holds the copy.
                        if(YuntxImUtil.isGroupMessage(mNotice.getSessionid())){
                            del = ImMsgModify.delGroupHisMsg(MessageChatActivity.this, mNotice
                                            .getSessionid(), msgId, 0, null , isPrivateChat);
                        }else{
                            del = ImMsgModify.delPersionHisMsg(MessageChatActivity.this, mNotice
                                    .getSessionid(), msgId, 0 , null , isPrivateChat);
                        }
                    }

                    // Nothing is resent unless the delete removed at least one row.
                    if(del > 0){
                        // Body types handled here: 2 image (sent original size), 4 voice, 3 file,
                        // 13 short video, 15 video, 16 cloud file, 17 share, 21 GIF emoji and 22
                        // built-in emoji. Anything else is resent as text.
                        if(mNotice.getMessagebodytype() == 2) {
                            String imagefilePath = mNotice.getLocalpath();
                            if (new File(imagefilePath).exists()) {
                                ImCoreHelperManger.getInstance()
                                        .sendMessage_Image(im_account,
                                                mNotice.getSessionid(), imagefilePath, true,isPrivateChat);
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        }else if(mNotice.getMessagebodytype() == 4) {
                            String audiofilePath = mNotice.getLocalpath();
                            // The stored duration has its last character dropped and the rest
                            // parsed as the seconds value. The local audio file must still exist.
                            if (new File(audiofilePath).exists()) {
                                ImCoreHelperManger
                                        .getInstance()
                                        .sendMessage_Voice(im_account,
                                                mNotice.getSessionid(), Integer.parseInt(mNotice.getDuration().substring(0, mNotice.getDuration().length() - 1)),
                                                mNotice.getLocalpath(), isPrivateChat);
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        }else if(mNotice.getMessagebodytype() == 3) {
                            String filePath = mNotice.getLocalpath();
                            if (new File(filePath).exists()) {
                                ImCoreHelperManger.getInstance()
                                        .sendMessage_File(im_account,
                                                mNotice.getSessionid(), mNotice.getLocalpath());
                            } else {
                                IMUtil.notFindFileShow(getBaseContext());
                            }
                        }else if (mNotice.getMessagebodytype() == 13){
							String shortViewPath = mNotice.getLocalpath();
							String thumbnailPath = mNotice.getThumbnaillocalpath();
							String filePath = mNotice.getLocalpath();
							if (new File(filePath).exists()) {
								ImCoreHelperManger.getInstance()
										.sendMessage_ShortVideo(im_account,mSessionid,
												shortViewPath, thumbnailPath);
							} else {
								IMUtil.notFindFileShow(getBaseContext());
							}
						}else if(mNotice.getMessagebodytype()==15){
                            // Video resend needs video info in the userdata. For our own messages,
                            // a missing local file is looked for under the media center path using
                            // the stored file name.
                            if (!"".equals(YuntxImUtil.getBigVideoString(mNotice.getUserdata()))) {
                                String filePath = mNotice.getLocalpath();
                                boolean fileExists = false;//文件是否存在
                                if(new File(filePath).exists()){
                                    fileExists = true;
                                }
                                if(!fileExists && mNotice.getFrom().equals(IMUtil.getMineLoginName())){
                                    String mediaPath = AppConstant.getMediaCenterRootPath(Global.getInstance().getContext())+mNotice.getFilename();
                                    if(new File(mediaPath).exists()) {
                                        filePath = mediaPath;
                                        fileExists = true;
                                    }
                                }
                                // The thumbnail name comes from the video path with .mp4 or .MP4
                                // swapped for .jpg. The sent preview path adds a "small_" prefix
                                // under the session's image directory.
                                if (fileExists) {
                                    YuntxImUtil.createVideolImage(filePath.replace(".MP4", ".jpg")
                                    		.replace(".mp4", ".jpg"),StringUtils.isNotEmpty(mUserItem.getGroupID()) ? mUserItem.getGroupID(): mUserItem.getLoginName());
                                    ImCoreHelperManger.getInstance()
                                            .sendMessage_Video(
                                                    GlobalConfig.im_account,
                                                    StringUtils
                                                            .isNotEmpty(mUserItem.getGroupID()) ? mUserItem.getGroupID()
                                                            : mUserItem.getLoginName(),
                                                    filePath, IMUtil.getImageSavePath(mNotice.getSessionid())
                                                            + "small_"
                                                            + mNotice
                                                            .getFilename()
                                                            .replace(".MP4",
                                                                    ".jpg")
                                                            .replace(".mp4",
                                                                    ".jpg"),
                                                    mNotice.getDuration(), true);
                                } else {
                                    // If the video cannot be found, a toast is shown and this chat
                                    // screen closes.
                                    showToast(Utils
                                            .getString(R.string.contact_file_not_download));
                                    finish();
                                }
                            } else {
                                showToast(Utils
                                        .getString(R.string.contact_file_not_download));
                                finish();
                            }
                        }else if(mNotice.getMessagebodytype() == 16){
                            // Cloud files and shares resend from their remote path or text plus
                            // userdata, with no local file check.
                            ImCoreHelperManger.getInstance().sendMessage_cloudfile(
                                	im_account, mNotice.getSessionid(), mNotice.getRemotepath(), mNotice.getUserdata(),0);

                        }else if (mNotice.getMessagebodytype() == 17){
                            ImCoreHelperManger.getInstance().sendMessage_Share(mNotice.getSessionid(),
                                	mNotice.getText(), mNotice.getUserdata());
                        }else if (mNotice.getMessagebodytype() == 21){
						String filePath = mNotice.getLocalpath();
						if (new File(filePath).exists()) {
					    	String	firstFrame = IMUtil.getGifFirstFrameSavePath(mNotice.getSessionid(),mNotice.getFilename());
							ImCoreHelperManger.getInstance()
									.sendMessage_emoji(GlobalConfig.im_account,
											mNotice.getSessionid(),mNotice.getLocalpath(),"",firstFrame,0);
						} else {
							IMUtil.notFindFileShow(getBaseContext());
						}
					}else if (mNotice.getMessagebodytype() == 22){
						// The built-in emoji code is recovered by parsing the stored remote path
						// as an image content payload.
						IMCommNormalMessage msg = new IMCommNormalMessage();
						msg.content = mNotice.getRemotepath();
						ImageContent file = ContentParser.getImage(msg);
						ImCoreHelperManger.getInstance()
								.sendMessage_FhEmoji(GlobalConfig.im_account
								, mNotice.getSessionid(),file.emojicode,0);
					}else{
                        ImCoreHelperManger.getInstance().sendMessage_Txt(
                        		im_account, mNotice.getSessionid(),
                                mNotice.getText(), mNotice.getUserdata(),isPrivateChat);
                    }
                    }
                    }
				} else if (action.equals("is_LogedOutByOther")) {
                    // Logout by another login shows the note with the re-login button.
                    showMsgNote(true, context.getApplicationContext().getString(R.string.im_isloginedbyother_reminder), true);
                } else if (action.equals("im_isloginedfailed")) {
                    // A login failure during network loss shows the network message instead of the
                    // failure message.
                    if (!YuntxConstant.isnetbroken) {
                        showMsgNote(true, context.getApplicationContext().getString(R.string.im_isloginedfailed_reminder), false);
                    } else {
                        showMsgNote(true, context.getApplicationContext().getString(R.string.im_isnetbroken), false);
                    }
                } else if (action.equals("im_isloginsuccessed")) {
                    showMsgNote(false, "", false);
                    // After a successful login, files in the loaded rows may be received
                    // automatically.
                    IMUtil.AutoReceivefile(noticeList,getApplicationContext());
                } else if (action.equals("im_isnetbroken")) {
                    showMsgNote(true, context.getApplicationContext().getString(R.string.im_isnetbroken), false);
                } else if (action.equals("im_isnetconnect")) {
                    showMsgNote(false, "", false);
                } else if (action.equals(UPDATE_SYSCONTACTS_ACTION)) {
                } else if (action.equals("im_groupdisdeldis")) {
                    // When the open group is dissolved or we are removed from it, a dialog is
                    // shown. Other groups are ignored.
                    String groupid = intent.getStringExtra("groupid");
                    if (mGoMessageChatActivityInfo.getGroupID().equals(groupid)) {
                        IMUtil.delGroupDialog(context, null);
                    }
                } else if (action.equals(REFRESH_PROGRESS_ACTION)) {
					// Updates the progress views of a single row directly, without redrawing the
					// whole adapter.
					String messageid = intent.getStringExtra("messageid");
					float progress = intent.getFloatExtra("progress", 0);
					mChatMsgViewAdapter.setMdataProgress(messageid, progress);
					boolean isSuccess =	intent.getBooleanExtra("isSuccess", false);
					intent.getBooleanExtra("isComplete",false);
					boolean isSend = intent.getBooleanExtra("issend", false);
					L.e(TAG, "===========  "+messageid+"   "+ progress+"   "+isSuccess+"   "+isSend+"  ===========");
					// Nothing is updated while the list is scrolling, because the child index
					// below could point at the wrong row.
					if(mScrollStates != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						return;
					}
					// -1 means the message is not among the adapter's rows, so there is nothing to
					// update.
					int thepsstion = mChatMsgViewAdapter.getPositionByMessageId(messageid);
					if(thepsstion == -1){
						return;
					}
					// The adapter position is turned into a child index of the visible list, with
					// +1 for the header. For example, position 12 with first visible 10 gives
					// child 3. An off-screen row gives null.
					int positon = thepsstion
							- message_list.getFirstVisiblePosition() + 1;
					View view = message_list.getChildAt(positon);
					L.e("position",String.valueOf(positon));
					if (view == null){
						return;
					}
					ProgressBar loadingPr = (ProgressBar) view
							.findViewById(R.id.pb_message_loading);
					RoundProgressBar roundProgressBar = (RoundProgressBar) view.findViewById(R.id.mobark_short_video_progress);
					if (loadingPr != null){
						loadingPr.setProgress((int) progress);
						if (loadingPr.getVisibility() == View.GONE)
							loadingPr.setVisibility(View.VISIBLE);
					}
					// The round progress bar is held at 97 once progress reaches 100, so it does
					// not show as complete before the transfer finishes.
					if (roundProgressBar != null && roundProgressBar.getVisibility() == View.VISIBLE){
						if ((int) progress >= 100){
							roundProgressBar.setProgress(97);
						}else{
							roundProgressBar.setProgress((int)progress);
						}
					}
					TextView filestate = (TextView) view
							.findViewById(R.id.tv_message_file_state);
					if (filestate != null) {
						if (isSend){
							filestate.setText(Utils.getString(R.string.im_chatmessage_fileissending));
						}
						else {
							filestate.setText(Utils.getString(R.string.im_chatmessage_fileisdowning));
						}

					}
					TextView picloading = (TextView) view
							.findViewById(R.id.tv_message_progress);
					if (picloading != null) {
						if (picloading.getVisibility() == View.GONE)
							picloading.setVisibility(View.VISIBLE);
						picloading.setText(progress+"%");
					}
					// The cancel icon shows while a transfer is in progress.
					ImageView iv_cancel = (ImageView)view.findViewById(R.id.iv_cancel);
					if(iv_cancel!=null){//上传或者下载过程中要显示取消按钮
						iv_cancel.setVisibility(View.VISIBLE);
					}
				} else if (action.equals("im_groupname_change")){
					// A renamed group updates the title and the cached name when the open group id
					// ends with the broadcast group id and the new name is non-empty.
					String groupname = intent.getStringExtra("groupname");
					String groupid = intent.getStringExtra("groupid");
					if(StringUtils.isNotEmpty(groupname)&&mGoMessageChatActivityInfo.getGroupID().endsWith(groupid)){
						titleText.setText(groupname);
						mGoMessageChatActivityInfo.setUserOrGroupName(groupname);
					}
				}
			}
		}

	/***************************************
	 * 删除消息后刷新列表，及延时检查在线状态
	 *****************************************/
	Handler mMessageHandler = new Handler() {
		// Receives delete results from ImMsgModify and the delayed status check from onResume.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The broadcast goes to the whole application context, so every registered chat screen
			// reloads its list.
			case 2:
				Intent intent = new Intent();
				intent.setAction("com.fh.im.notice");
				Global.getInstance().getContext().sendBroadcast(intent);
				break;
			case UPDATEIMSTATUS:
				checkImStatus();
				break;
			default:
				break;
			}
		}
	};


	private TextView group_chat_notice_content;
	private View group_chat_notice_line;




	/***************************************
	 * 通过IMAccounts获取详细成员信息
	 */

	private void sysImMember() {
		// Queues code 10015 on mHandler, which rebuilds the group member avatars and the owner
		// flag.
		Message meg = new Message();
		meg.what = 10015;
		mHandler.sendMessage(meg);
	}

	/**
	 * Cached group info from groupPuzzle. It stays null for one-to-one chats and when the group is
	 * not found.
	 */
	private GetIMGroupResponse.IMGroupInfo groupInfos;
	/**
	 * Member list used to build the group's head images. It is replaced by each member query.
	 */
	private ArrayList<IMGroupMemberInfo> detailInfos = new ArrayList<IMGroupMemberInfo>();
	/**
	 * Group id used for stored avatars. It stays " " until a member query returns at least one
	 * member.
	 */
	private String groupId = " ";
	/**
	 * Up to five distinct non-null bitmaps for the group head image. The list is stored in
	 * IMGroupInfoActivity.groupHeaderHashMap under the group id.
	 */
	private ArrayList<Bitmap> groupHeaderImg = new ArrayList<Bitmap>();

	/**
	 * Handles replies from getGroupDetail and the member rebuild requests, and turns member data
	 * into stored avatars and the isowner flag.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Codes 1081 and 10018 only rebuild the avatars. Code 10007 also asks again for the
			// group detail.
			case 1081:
				sysImMember();
				break;
			case 10007:
				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos==null?"":groupInfos.im_groupid,mHandler, groupInfos==null?"":groupInfos.im_groupid);
				sysImMember();
				break;

			case 10018:
				// 获取成员头像id列表
				sysImMember();
				break;

			// Work runs only when group info exists with a non-empty member count. Online mode
			// queries members asynchronously, while offline mode reads them locally and builds
			// avatars on a thread.
			case 10015:

				if(groupInfos!=null && !TextUtils.isEmpty(groupInfos.count)){
					if (GlobalConfig.mdatatypeisonline) {
						Handler callback = new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 1:
									// Code 1 delivers the member list. Code 2 falls back to the
									// local member table.
									detailInfos = (ArrayList<IMGroupMemberInfo>) msg.obj;
									groupHeaderImg.clear();
									if (detailInfos.size()>0) {
										groupId = groupInfos.group_id;
									}
									// Groups with more than one member render avatars on a
									// background thread. A one-member group stores null as its
									// head image list.
									if (detailInfos.size() > 1) {
										new Thread() {
											public void run() {
												// Up to 10 members are processed and saved as
												// avatars, but the head image list keeps at most 5
												// of them.
												int needHeaderCount=detailInfos.size() >= 10 ? 10: detailInfos.size();
												for (int i = 0; i < needHeaderCount; i++) {
													// In online mode, members without a short pinyin
													// name are skipped entirely.
													if (!TextUtils.isEmpty(detailInfos.get(i).info.mShortNamePY)) {
														if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
															Bitmap loadedImage = imageLoader
																	.loadImageSync(detailInfos
																			.get(i).info.mPhoto);
															YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
															mYuntxGroupPersionInfo.setGroupid(groupId);
															mYuntxGroupPersionInfo
																	.setImaccount(detailInfos
																			.get(i).info.im_account);
															mYuntxGroupPersionInfo.bitmap = loadedImage;
															YuntxMsgManger.getInstance(getApplicationContext()).saveGroupPuzzle(mYuntxGroupPersionInfo,0,null);
															// A loaded photo is saved for the member, and it is
															// added to the head images only if there is room, it
															// is non-null and it is not already present.
															if (groupHeaderImg.size() < 5 && !groupHeaderImg.contains(loadedImage)
																	&& loadedImage != null) {
																groupHeaderImg.add(loadedImage);
															}
														}else{
															// Members without a photo get a CircleView with
															// their initials. It is measured with UNSPECIFIED
															// specs and laid out at its own size so the drawing
															// cache can produce a bitmap off screen.
															CircleView titleText = new CircleView(
																	getApplicationContext());
															titleText.setDrawingCacheEnabled(true);
															titleText
																	.setGravity(Gravity.CENTER);
															if(!TextUtils.isEmpty(detailInfos
																	.get(i).info.mShortNamePY)){
																titleText.setPadding(5, 5, 5, 5);
																titleText.setTextColor(Color
																		.parseColor("#ffffff"));
																titleText.setTextSize(15);
																IMUtil.setIconText(titleText,
																		detailInfos.get(i).info);
																titleText.measure(
																		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
																		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
																titleText.layout(
																		0,
																		0,
																		titleText.getMeasuredWidth(),
																		titleText.getMeasuredHeight());
																Bitmap bitmap = titleText
																		.getDrawingCache();
																YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
																mYuntxGroupPersionInfo.setGroupid(groupId);
																mYuntxGroupPersionInfo
																		.setImaccount(detailInfos
																				.get(i).info.im_account);
																mYuntxGroupPersionInfo.bitmap = bitmap;
																YuntxMsgManger.getInstance(getApplicationContext()).saveGroupPuzzle(mYuntxGroupPersionInfo,0,null);
																if (groupHeaderImg.size() < 5
																		&& !groupHeaderImg
																				.contains(bitmap)
																		&& bitmap != null) {
																	groupHeaderImg
																			.add(bitmap);
																}
															}

														}
													}
												}
												// The list is published only after the loop ends,
												// and other screens read it from the static map.
												IMGroupInfoActivity.groupHeaderHashMap.put(
														groupId, groupHeaderImg);
											}

										}.start();

									}
									if (detailInfos
											.size() == 1) {
										IMGroupInfoActivity.groupHeaderHashMap.put(groupId,
												null);
									}
									if (groupInfos!=null&&!TextUtils.isEmpty(groupInfos.count)) {
										

									}
									break;
								case 2:
									detailInfos = getmember(groupInfos.group_id);
									break;
								}
							}
						};
						//获取成员信息
						IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(getApplicationContext(),groupInfos.group_id,callback);
					}else{
						// Offline mode reads members from the local store and builds avatars for
						// at most 5 of them on a new thread. It does not publish the list to
						// groupHeaderHashMap.
						detailInfos = getmember(groupInfos.group_id);
						groupHeaderImg.clear();
						if (detailInfos
								.size()>0) {
							groupId = groupInfos.group_id;
						}
						// 获取群成员头像
						new Thread() {

							public void run() {
								int needHeaderCount=detailInfos
										.size() >= 5 ? 5 : detailInfos
										.size();
								for (int i = 0; i < needHeaderCount; i++) {
									if (!TextUtils.isEmpty(detailInfos.get(i).info.mPhoto)) {
										Bitmap loadedImage = imageLoader
												.loadImageSync(detailInfos.get(i).info.mPhoto);
										YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
										mYuntxGroupPersionInfo.setGroupid(groupId);
										mYuntxGroupPersionInfo
												.setImaccount(detailInfos
														.get(i).info.im_account);
										mYuntxGroupPersionInfo.bitmap = loadedImage;
										YuntxMsgManger.getInstance(getApplicationContext()).saveGroupPuzzle(mYuntxGroupPersionInfo,0,null);
										if (groupHeaderImg.size() < 5 && !groupHeaderImg.contains(loadedImage)
												&& loadedImage != null) {
											groupHeaderImg.add(loadedImage);
										}
									} else{
										CircleView titleText = new CircleView(
												getApplicationContext());
										titleText.setDrawingCacheEnabled(true);
										titleText
												.setGravity(Gravity.CENTER);
										titleText.setPadding(5, 5, 5, 5);
										titleText.setTextColor(Color
												.parseColor("#ffffff"));
										titleText.setTextSize(15);
										IMUtil.setIconText(titleText,
												detailInfos
														.get(i).info);
										titleText.measure(
												View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
												View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
										titleText.layout(
												0,
												0,
												titleText.getMeasuredWidth(),
												titleText.getMeasuredHeight());
										Bitmap bitmap = titleText
												.getDrawingCache();
										YuntxGroupPersionInfo mYuntxGroupPersionInfo = new YuntxGroupPersionInfo();
										mYuntxGroupPersionInfo.setGroupid(groupId);
										mYuntxGroupPersionInfo
												.setImaccount(detailInfos
														.get(i).info.im_account);
										mYuntxGroupPersionInfo.bitmap = bitmap;
										YuntxMsgManger.getInstance(getApplicationContext()).saveGroupPuzzle(mYuntxGroupPersionInfo,0,null);
										if (groupHeaderImg.size() < 5
												&& !groupHeaderImg
												.contains(bitmap)
												&& bitmap != null) {
											groupHeaderImg.add(bitmap);
										}
									}
								}

							}

						}.start();
					}
				}

				// isowner becomes true when the group owner account is our own. It is never set
				// back to false here.
				if(groupInfos!=null && !TextUtils.isEmpty(groupInfos.count)){
					String owner = groupInfos.owner;
					if(!TextUtils.isEmpty(owner)&&IMUtil.isSelfimAcount(owner)){
						isowner = true;
					}
				}


				break;

			default:
                break;
			}
		}

	};


	/**
	 * Returns null for an empty group id. Otherwise it returns the member list from IMUtil.
	 */
	private ArrayList<IMGroupMemberInfo> getmember(String groupid) {
		ArrayList<IMGroupMemberInfo> IMGroupmember = null;
		if (TextUtils.isEmpty(groupid)) {
			return IMGroupmember;
		}
		IMGroupmember = IMUtil.getAllIMGroupMemberByGroupId(getApplicationContext(), groupid);
		return IMGroupmember;
	}
	/**
	 * For groups, loads the cached group info, builds circular avatar display options and asks for
	 * the group detail. The reply goes to mHandler.
	 */
	private void groupPuzzle() {
		if (mGoMessageChatActivityInfo.isGroup()) {
			groupInfos = IMUtil.getIMGroupByIMGroupId (getApplicationContext(),
					mGoMessageChatActivityInfo.getGroupID());
			if (groupInfos != null ) {

				options=new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.mobark_icon_default)
						.showImageOnFail(R.drawable.mobark_icon_default)
						.showImageOnLoading(R.drawable.mobark_icon_default)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(new CircleBitmapDisplayer())
						.build();
				ImCoreHelperManger.getInstance().getGroupDetail(
						groupInfos.group_id,mHandler, groupInfos.group_id);
			}
		}

	}

	/**
	 * 判断摄像头是否可用
	 * @return true 可用
	 */
	public static boolean isCameraCanUse() {
		// Tries to open camera 0 and releases it right away. Any exception, such as another app
		// holding the camera, gives false.
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open(0);
			mCamera.setDisplayOrientation(90);
		} catch(Exception e) {
			canUse = false;
		}
		if(canUse) {
			mCamera.release();
			mCamera = null;
		}
		return canUse;
	}
	/**
	 * 设置群公告和待办事项
	 */
	public void setGroupChatNotice(){
		// For groups, shows the notice button in the title bar and sets up the panel holding the
		// group notice and to-do.
		if(mGoMessageChatActivityInfo.isGroup()){
			mobark_img_second.setVisibility(View.VISIBLE);
			mobark_img_second.setImageResource(R.drawable.mobark_group_chat_nocice);
			// Each tap reads the notice and to-do again from YuntxImUtil, then toggles the panel
			// and swaps the button's on and off icon.
			mobark_img_second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(groupInfos != null){
						new_group_notice = YuntxImUtil
								.getGroupNotice(groupInfos.group_id);
						todo = YuntxImUtil
								.getGroupTodoByGroupId(groupInfos.group_id);
					}
					group_chat_notice_content.setText(new_group_notice);
					group_chat_todo_content.setText(todo);
					group_chat_notice_line.setVisibility(View.INVISIBLE);
					if(msg_chat_group_lay.isShown()){
						msg_chat_group_lay.setVisibility(View.GONE);
						mobark_img_second.setImageResource(R.drawable.mobark_group_chat_nocice);
					}else{
						mobark_img_second.setImageResource(R.drawable.mobark_group_chat_nocice_on);
						if(!TextUtils.isEmpty(new_group_notice)){
							msg_chat_group_notice.setVisibility(View.VISIBLE);
						}else{
							msg_chat_group_notice.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(todo)){
							msg_chat_group_todo.setVisibility(View.VISIBLE);
							group_chat_notice_line.setVisibility(View.VISIBLE);
						}else{
							msg_chat_group_todo.setVisibility(View.GONE);
						}
						// When both are empty, the "no notice" placeholder shows instead.
						if(TextUtils.isEmpty(new_group_notice)&&TextUtils.isEmpty(todo)){
							msg_chat_group_notice_none.setVisibility(View.VISIBLE);
							msg_chat_group_notice.setVisibility(View.GONE);
						}else{
							msg_chat_group_notice_none.setVisibility(View.GONE);
						}
						msg_chat_group_lay.setVisibility(View.VISIBLE);
					}
				}
			});
			// Opens the notice editor, passing whether we own the group. The edited text comes
			// back under REFRESH_GROUP_NOTICE.
			msg_chat_group_notice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(MessageChatActivity.this, IMGroupNoticeActivity.class);
					intent.putExtra("type", "imgrouppersonal");
					intent.putExtra("isowner",isowner);
					intent.putExtra("groupNotice", group_chat_notice_content.getText());
					startActivityForResult(intent,IMGroupNoticeActivity.REFRESH_GROUP_NOTICE);
				}
			});
			// Looks up the to-do's app id, scheme and type, finds a matching installed app if
			// there is one, and starts the permission check through CHECKAPP_MSGNO.
			msg_chat_group_todo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					appid = YuntxImUtil.getGroupTodoAppId(groupInfos.group_id);
					scheme= YuntxImUtil.getGroupTodoScheme(groupInfos.group_id);
					apptype= YuntxImUtil.getGroupTodoType(groupInfos.group_id);
					groupTodoDataInfo=AppManager.getInstance().getApp(appid,apptype);
					if(groupTodoDataInfo!=null){
					}
					getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
				}
			});
		}
	}
	/**
	 * 刷新群公告和待办事项
	 */
	private void refreshGroupNotice(){
		// Reloads the notice and to-do text and sets the panel's section visibility without
		// opening or closing the panel.
		if(mGoMessageChatActivityInfo.isGroup()){
			group_chat_notice_line.setVisibility(View.INVISIBLE);
			if(groupInfos != null){
				new_group_notice = YuntxImUtil
						.getGroupNotice(groupInfos.group_id);
				todo = YuntxImUtil
						.getGroupTodoByGroupId(groupInfos.group_id);
				group_chat_notice_content.setText(new_group_notice);
				msg_chat_group_notice_none.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(new_group_notice)){
					msg_chat_group_notice.setVisibility(View.VISIBLE);
				}else{
					msg_chat_group_notice.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(todo)){
					msg_chat_group_todo.setVisibility(View.VISIBLE);
					group_chat_notice_line.setVisibility(View.VISIBLE);
				}else{
					msg_chat_group_todo.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(new_group_notice)&&TextUtils.isEmpty(todo)){
					msg_chat_group_notice_none.setVisibility(View.VISIBLE);
					msg_chat_group_notice.setVisibility(View.GONE);
					msg_chat_group_todo.setVisibility(View.GONE);
				}

			}
		}
	}


	/**
	 * EventBus string event carrying a group id. For the open group, the notice panel refreshes
	 * after 200 ms.
	 */
	public void onEventMainThread(String groupId){
		if(mGoMessageChatActivityInfo.isGroup() && groupId.equals(mGoMessageChatActivityInfo.getGroupID())){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshGroupNotice();
				}
			},200);
		}
	}

    /**
     * Message code for mUiHandler that reopens the keyboard after an @ pick.
     */
    private static final int SHOWINPUTKEYBOARD=21;
	/**
	 * The peer is typing. The title shows the typing text, and any pending restore is replaced so
	 * the title returns 10 s after the latest event.
	 */
	public void onEventMainThread(OtherMessageInputEvent otherMessageInputEvent) {
		if(("" + otherMessageInputEvent.userId).equals(mUserItem.getLoginName())){
			otherInputing(true);
			uiHandler.removeMessages(MessageChatActivity.CANCLESHOWINPUT);
			uiHandler.sendEmptyMessageDelayed(MessageChatActivity.CANCLESHOWINPUT,10*1000);
		}
	}

    /**
     * A read-reply request from the peer gets an immediate read receipt only in a one-to-one chat,
     * while this screen is in front and in the same private mode as the request.
     */
    public void onEventMainThread(ReadReplyMessageEvent omalMessageEvent){
        if(("" + omalMessageEvent.userId).equals(mUserItem.getLoginName())){
            if(StringUtils.isEmpty(mUserItem.getGroupID()) && omalMessageEvent.needReadly && isOnTop && omalMessageEvent.isPrivateMsg == isPrivateChat){
                //调用立即回复命令
                FhimUtils.sendOtherMessagereadNow(mUserItem.getLoginName(), ""+omalMessageEvent.messagid, isPrivateChat);
            }
            // Any read-reply from the peer also ends the typing display.
            otherInputing(false);
        }
    }

    /**
     * Sets the title to the typing text or back to the chat name. Private chats are left unchanged
     * because their text title is hidden.
     */
    public void otherInputing(boolean isInput){
    	 if(isPrivateChat !=1){
    		 if(!isInput){
    			 if (mUserItem != null){
    				    if(StringUtils.isNotEmpty(mUserItem.getGroupID())){
    					   titleText.setText(mGoMessageChatActivityInfo.getUserOrGroupName());
    				    } else {
    					    titleText.setText(mGoMessageChatActivityInfo.getUserOrGroupName());
    				    }
    			 }
    				
    				
    		 } else {
    			 titleText.setText(getResources().getString(R.string.im_message_other_inputing));
    			 
    		 }
    	 }
    }

    /**
     * false hides the arrow. true shows it only when noticeList has more entries than the last
     * visible position, and records the newest id as the arrow's target.
     */
    private void showHasNewMessage(boolean show)
    {
        if(!show){
        	iv_hasNewMesage.setVisibility(View.GONE);

        }else{
            if(message_list != null && noticeList != null){
                int lastVisible = message_list.getLastVisiblePosition();
               // For example, with 30 rows and last visible position 25, the arrow shows. With
               // last visible 31, everything is in view and the arrow hides.
               if(noticeList.size() > lastVisible){
            	  if( iv_hasNewMesage.getVisibility() == View.GONE){
                      // The target is recorded only when the arrow first appears, so more arrivals
                      // keep pointing at the first unseen message.
                      mMessageId_showNewMessage = noticeList.get(0).getMessageid();
                      iv_hasNewMesage.setVisibility(View.VISIBLE);
            	  }
                }else{
                    iv_hasNewMesage.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Jumps to the row recorded when the arrow appeared and hides the arrow. Nothing moves when
     * one row or fewer is loaded.
     */
    private void clickNewMessage()
    {
        if(noticeList.size() > 1){
            for(int i = 0; i < noticeList.size(); i++){
                if(mMessageId_showNewMessage.equals(noticeList.get(i).getMessageid()))
                {
					try {
	                    // The list position is size-i, with size-1-i used if that throws.
	                    message_list.setSelection(noticeList.size() - i);
					} catch (Exception e) {
	                    message_list.setSelection(noticeList.size() - 1 - i);
					}
                    break;
                }
            }
        }
        iv_hasNewMesage.setVisibility(View.GONE);
    }

    /**
     * Adds an image as a custom emoji, then rebuilds the emoji panel and shows a success toast. A
     * failure shows the error text as a toast.
     */
    public void addSelfEmoji(String imgPath){
		SelfEmojiManager.getSelfEmojiManager(this).addSelfEmoji(imgPath,new SelfEmojiManager.SelfEmojiListener() {
			@Override
			public void onFinish(ArrayList<MediaItem> selfEmojis) {
				mMsgChatBottom.setSelfEmojiManagerChange();
				Toast.makeText(MessageChatActivity.this,Utils.getString(R.string.emoji_addsuc), Toast.LENGTH_LONG).show();
			}
			@Override
			public void onError(int errCode, String errMsg) {
				Toast.makeText(MessageChatActivity.this,errMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 显示多选操作
	 */
	public void showMoreView(){
		// Enters multi-select mode. The input bar, info button, status text and back button are
		// hidden and the multi-select bar is shown. Redrawing the adapter lets rows show their
		// check state.
		isMoreChose = true;
		mobark_img_third.setVisibility(View.INVISIBLE);
		imUserState.setVisibility(View.GONE);
		backImage.setVisibility(View.INVISIBLE);
		mMsgChatBottom.hideKeyboard();
		mMsgChatBottom.hideAllEmojiView();
		mMsgChatBottom.setVisibility(View.INVISIBLE);
		mobark_cancle.setVisibility(View.VISIBLE);
		mMoreChoseBottom.setVisibility(View.VISIBLE);
		mChatMsgViewAdapter.notifyDataSetChanged();
		if(mGoMessageChatActivityInfo.isGroup()){
			mobark_img_second.setVisibility(View.GONE);
		}
		// The keyboard is hidden a second time 200 ms later.
		new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mMsgChatBottom.hideKeyboard();
			}
		}.sendEmptyMessageDelayed(0,200);
	}
	/**
	 * 隐藏多选操作
	 */
	private void hideMoreView(){
		// Leaves multi-select mode. The normal title-bar controls and input bar come back and the
		// selected messages are forgotten.
		isMoreChose = false;
		mobark_img_third.setVisibility(View.VISIBLE);
		imUserState.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.VISIBLE);
		mMsgChatBottom.setVisibility(View.VISIBLE);
		mobark_cancle.setVisibility(View.GONE);
		mMoreChoseBottom.setVisibility(View.GONE);
		mChatMsgViewAdapter.notifyDataSetChanged();
		mChatMsgViewAdapter.mMoreChoseMap.clear();
		if(mGoMessageChatActivityInfo.isGroup()){
			mobark_img_second.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Offers a voice call at item 0 and a video call at item 1, both using the contact details
	 * found by getPersioDetail.
	 */
	public void showVoiceCallChose(){
		ActionSheet menuView = new ActionSheet(this);
		menuView.setTitle(Utils.getString(R.string.im_voicecall_actionsheet_title));
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
		menuView.addItems(new String[]{
				Utils.getString(R.string.im_voicecall_actionsheet_voicecall),
				Utils.getString(R.string.im_voicecall_actionsheet_videocall)});
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition){
				if(itemPosition == 0){
					ImActivitUtil.startVoiceCallActivity(MessageChatActivity.this,mUserItem.getName(),mUserItem.getLoginName(),enterDetailInfo);
				}
				if(itemPosition ==1){
					ImActivitUtil.startVideoCallActivity(MessageChatActivity.this,mUserItem.getName(),mUserItem.getLoginName(),enterDetailInfo);
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * For one-to-one chats, looks up the peer's contact details used by the call entries. Online
	 * mode fills enterDetailInfo when the reply arrives, and offline mode reads the local store at
	 * once.
	 */
	private void getPersioDetail (){
		if(!mGoMessageChatActivityInfo.isGroup()){
			if(GlobalConfig.mdatatypeisonline){
				ContactFrameworkManager.getContactInstance().getMembersByIMAccounts_OnLinetype(
						mGoMessageChatActivityInfo.getImAccount(),
						Global.getInstance().getPersonInfo().getAccount()+"@"+Global.getInstance().getSettinfo().getEcid(),
						new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1111:
									List<EnterDetailInfo>	persioninfos = (ArrayList<EnterDetailInfo>) msg.obj;
									if(persioninfos!=null && persioninfos.size()>0){
										enterDetailInfo = persioninfos.get(0);
									}
									break;
								}
							}
						});
			}else {
				String account = mGoMessageChatActivityInfo.getImAccount();
		    	enterDetailInfo = ContactFrameworkManager.getContactInstance().getMemberByIMAccountUNControl(account);
			}

		}
	}

	/**
	 * 设置多选按钮的可点击性
     */
	public void setChoseDoButton(){
		// Shows the forward and delete icons as active when at least one message is selected, and
		// as inactive otherwise.
		if(mChatMsgViewAdapter.mMoreChoseMap!=null){
			if(mChatMsgViewAdapter.mMoreChoseMap.isEmpty()){
				im_moremsg_zf.setImageResource(R.drawable.mobark_zf_un);
				im_moremsg_del.setImageResource(R.drawable.mobark_del_un);
			}else{
				im_moremsg_zf.setImageResource(R.drawable.mobark_zf);
				im_moremsg_del.setImageResource(R.drawable.mobark_del);
			}
		}
	}

	/**
	 * Receives the same filter as the chat receiver plus the refresh action. It shows the
	 * install-finished toast only for the refresh action.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fh.refresh.action")) {
                showToast(getResources().getString(
                        R.string.remind_list_finish_install));
            }
        }
    }
}
