/*
 * Shows a swipeable full-screen pager of images opened from a web page, a group's image list, a
 * chat message or a chat emoji. A long-press menu can forward an image, save it to the camera
 * folder, add it as an emoji or jump to its chat. onCreate reads the "fromWhere" extra and lets
 * one init method fill items (and, for IM sources, the parallel imgList of messages). It then
 * hands items to MediaCenterPageAdapter and opens the page at pos. For IM sources the adapter
 * requests images through a GetMediaListener, which downloads them with FhimUtils; pos, kept
 * current by the page listener, indexes both items and imgList for every menu action.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.welmerex.Logger.L;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.adapter.MediaCenterPageAdapter;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.im.IMGroupImageActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.HackyViewPager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Image viewer page (web images, group images, chat images, emoji).
 */
public class PhotoViewActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PhotoViewActivity.class.getSimpleName();
	/**
	 * Set by the chat and group init paths; the adapter calls it with a page index when it needs
	 * that page's image path.
	 */
	private MediaCenterPageAdapter.GetMediaListener mGetMediaListener;
	/**
	 * Overwritten on every getMediaPath request; the download callback reads this field, not the
	 * parameter, so a finished download reports to whichever listener was stored last.
	 */
	private MediaCenterPageAdapter.OnReceiveMediaListener mReceiveMediaListener;
	/**
	 * Values of the "fromWhere" extra; onCreate and showActionSheet branch on them, and any other
	 * value is handled like FROM_CHAT_IMG.
	 */
	public static final int FROM_WEBVEIW = 1;
	public static final int FROM_GROUP_IMG = 2;
	public static final int FROM_CHAT_IMG = 3;
	public static final int FROM_CHAT_EMOJI = 4;

	/**
	 * urls is one string of image addresses joined by ";", and currentUrl picks the first page;
	 * for example urls "a;b;c" with currentUrl "b" opens the second of three pages.
	 */
	public static void startThisWithUrls(final Context context,
			final String currentUrl, final String urls) {
		Intent intent = new Intent();
		intent.putExtra("fromWhere", FROM_WEBVEIW);
		intent.putExtra("imageurl", urls);
		intent.putExtra("imgPosition",currentUrl);
		intent.setClass(context, PhotoViewActivity.class);
		context.startActivity(intent);
	}

	private HackyViewPager mViewPager;
	private MediaCenterPageAdapter samplePagerAdapter = null;
	/**
	 * Messages behind each page in the IM modes, built in the same loop as items so both share an
	 * index; it stays null in web mode, which the menu code uses to tell the modes apart.
	 */
	private ArrayList<YuntxBaseMsg> imgList;
	private List<MediaItem> items = new ArrayList<MediaItem>();
	private ImageView imgMenu;
	private TextView imgnum;
	/**
	 * Page count shown after the slash in the counter text; the web and chat/group paths set it,
	 * while the emoji path leaves it at zero.
	 */
	private int imgSize = 0;
	/**
	 * Index of the page on screen, first taken from the launch extras and then updated by
	 * onPageSelected and onActivityResult.
	 */
	private int pos = 0;
	private String group_Id = "";
	/**
	 * Written by showActionSheet when it builds the chat/group menu and read when item 0 is
	 * tapped, so it reflects the image at pos when the menu opened.
	 */
	private boolean imgExists = true;
	private YuntxBaseMsg notice;
	private int fromWhere;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Swipe-back is turned off, so horizontal swipes only move between pages.
		setSwipeBackEnable(false);
		samplePagerAdapter = new MediaCenterPageAdapter();
		Intent data = getIntent();
		// The init methods use imgnum and imgMenu, so those views must already be bound by
		// findAllButton before this switch runs.
		fromWhere = data.getIntExtra("fromWhere", 0);
		switch (fromWhere) {
		case FROM_WEBVEIW:
			initWhenFromWebView(data);
			break;
		case FROM_GROUP_IMG:
			initWhenFromGroupImg(data);
			break;
		case FROM_CHAT_IMG:
			initWhenFromChatView(data);
			break;
		case FROM_CHAT_EMOJI:
			initWhenFromEmojiImg(data);
			break;
		// An unknown or missing "fromWhere" falls back to the chat path, which needs an "IMINFORM"
		// message extra.
		default:
			initWhenFromChatView(data);
		}
		samplePagerAdapter.setData(items);
		mViewPager.setAdapter(samplePagerAdapter);
		// setCurrentItem runs only after the adapter has its data, so pos can point past the first
		// page.
		mViewPager.setCurrentItem(pos);
	}

	/**
	 * Loads every image message of the session named by the "IMINFORM" message and opens on that
	 * message's own page.
	 */
	private void initWhenFromChatView(final Intent data) {
		if (data != null) {
			notice = (YuntxBaseMsg) data.getSerializableExtra("IMINFORM");
		}
		// The first argument tells getChatImgList whether the session id is a group.
		imgList = (ArrayList<YuntxBaseMsg>) YuntxMsgManger
				.getInstance(this).getChatImgList(
						YuntxImUtil.isGroupMessage(notice.getSessionid()), notice
								.getSessionid(), notice.getPrivatemsg());
		// group_Id holds the session id here so locateMsgLocation can decide between group and
		// one-to-one chats.
		group_Id = notice.getSessionid();
		for (int i = 0; i < imgList.size(); i++) {
			MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
			item.thumbnailPath = IMUtil
					.getSmallImageUrl(imgList.get(i));
			item.mediaPath = imgList.get(i).getLocalpath();
			items.add(item);
			YuntxBaseMsg temp = imgList.get(i);
			// Message ids are compared to find the opened image; if none matches, pos stays 0.
			if (temp.getMessageid().equals(notice.getMessageid())) {
				pos = i;
			}
			// Each call sets imgSize to the full list size, so after the loop the counter shows
			// "1/n" with n the number of images.
			refreshGallery(imgList);
		}
		samplePagerAdapter
				.setChildViewLongClickListener(new MediaCenterPageAdapter.OnLongClickListener() {

					public void onLongClick() {
						showActionSheet();
					}
				});
		// The adapter asks for a page's image through this listener; the image is downloaded into
		// the session's save path and the path is passed back.
		mGetMediaListener = new MediaCenterPageAdapter.GetMediaListener() {

			@Override
			public void getMediaPath(final int position,
					final MediaCenterPageAdapter.OnReceiveMediaListener listener) {
				mReceiveMediaListener = listener;
				FhimUtils.downloadImage(imgList.get(position), false,
						imgList.get(position).getRemotepath(),
						imgList.get(position).getMessageid(),
						imgList.get(position).getSessionid(),
						IMUtil.getImageSavePath(imgList.get(position).getSessionid()),
						new FhimUtils.DownLoadImageListener() {

							@Override
							public void onFinished(final int result,
									final String err) {
								// Only an HTTP 200 result reports a path; any other result leaves
								// the page as it was.
								if (result == HttpURLConnection.HTTP_OK) {
									mReceiveMediaListener.onReceiveMediaPath(
											position, imgList.get(position)
													.getLocalpath());
									// RESULT_OK tells the caller that at least one image was
									// fetched while viewing.
									PhotoViewActivity.this
											.setResult(Activity.RESULT_OK);
								}

							}

						});

			}

		};
		samplePagerAdapter.setGetMeidaListener(mGetMediaListener);
	}

	private void initWhenFromWebView(final Intent data) {
		// Web images have no group image list, so the menu button is hidden.
		imgMenu.setVisibility(View.GONE);
		String[] urls = data.getStringExtra("imageurl").split(";");
		String posUrl = data.getStringExtra("imgPosition");
		for (int i = 0; i < urls.length; i++) {
			// When the same address appears twice, the later index wins; with no match pos stays
			// 0.
			if(urls[i].equals(posUrl)){
				pos = i;
			}
		}
		imgSize = urls.length;
		// A single image shows no counter; otherwise pos is zero-based, so pos 1 of 3 shows "2/3".
		if (imgSize == 1) {
			imgnum.setText("");
		} else {
			imgnum.setText((pos + 1) + "/" + imgSize);
		}
		// Web items carry only mediaPath, the address itself, and get no GetMediaListener.
		for (int i = 0; i < imgSize; i++) {
			MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
			item.mediaPath = urls[i];
			items.add(item);
		}
		samplePagerAdapter
				.setChildViewLongClickListener(new MediaCenterPageAdapter.OnLongClickListener() {

					public void onLongClick() {
						showActionSheet();
					}
				});
	}

	/**
	 * Opens the image list of the group in the "group_id" extra, starting at the message in the
	 * "messageId" extra.
	 */
	private void initWhenFromGroupImg(final Intent data) {
		imgMenu.setVisibility(View.GONE);
		String messageId = "";
		if (data != null) {
			group_Id = data.getStringExtra("group_id");
			messageId = data.getStringExtra("messageId");
		}
		// The last argument 0 passes no private-message flag, unlike the chat path, which passes
		// the message's own value.
		imgList = (ArrayList<YuntxBaseMsg>) YuntxMsgManger.getInstance(this).getChatImgList(YuntxImUtil.isGroupMessage(group_Id),
				group_Id, 0); 
			// drop images that are not downloaded and older than 30 days
			for (int i = 0; i < imgList.size(); i++) {
				File file = new File(imgList.get(i).getLocalpath());
				if (!file.exists() ||  file.length() <= 0 
						||imgList.get(i).getMediadownloadstatus() == -1
						|| imgList.get(i).getMediadownloadstatus() == 0) {
					// Thirty days in milliseconds: 24*30*60*60 is 2,592,000 as an int, and
					// multiplying by the long 1000 gives 2,592,000,000, which would overflow an
					// int.
					long time = 24 * 30 * 60 * 60 * 1000l;
					if (System.currentTimeMillis()
							- imgList.get(i).getTimestamp() > time) {
						// Stepping i back after a removal keeps the loop from skipping the item
						// that shifts into slot i.
						imgList.remove(i);
						i--;
					}
				} 
			}
			// The list is reversed before the pages and pos are built from it, so page order
			// follows the reversed list.
			Collections.reverse(imgList);
			for (int i = 0; i < imgList.size(); i++) {
				MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
				item.thumbnailPath = IMUtil
						.getSmallImageUrl(imgList.get(i));
				item.mediaPath = imgList.get(i).getLocalpath();
				items.add(item);
				YuntxBaseMsg temp = imgList.get(i);
				// A null or absent messageId matches nothing and leaves pos at 0.
				if (temp.getMessageid().equals(messageId)) {
					pos = i;
				}
				refreshGallery(imgList);
			}
			samplePagerAdapter
			.setChildViewLongClickListener(new MediaCenterPageAdapter.OnLongClickListener() {

				public void onLongClick() {
					showActionSheet();
				}
			});
			mGetMediaListener = new MediaCenterPageAdapter.GetMediaListener() {

				@Override
				public void getMediaPath(final int position,
						final MediaCenterPageAdapter.OnReceiveMediaListener listener) {
					mReceiveMediaListener = listener;
					FhimUtils.downloadImage(imgList.get(position), false,
							imgList.get(position).getRemotepath(),
							imgList.get(position).getMessageid(),
							imgList.get(position).getSessionid(),
							IMUtil.getImageSavePath(imgList.get(position).getSessionid()),
							new FhimUtils.DownLoadImageListener() {

								@Override
								public void onFinished(final int result,
										final String err) {
									if (result == HttpURLConnection.HTTP_OK) {
										mReceiveMediaListener.onReceiveMediaPath(
												position, imgList.get(position)
												.getLocalpath());
										PhotoViewActivity.this
										.setResult(Activity.RESULT_OK);
									}

								}

							});

				}

			};
			samplePagerAdapter.setGetMeidaListener(mGetMediaListener);
	}
	
	/**
	 * Shows one emoji message; its file is shown as an animated GIF when the filename ends in
	 * ".gif", otherwise as a still picture.
	 */
	private void initWhenFromEmojiImg(final Intent data){
		imgMenu.setVisibility(View.GONE);
		notice = (YuntxBaseMsg) data.getSerializableExtra("IMINFORM");
		imgList = new ArrayList<YuntxBaseMsg>();
		imgList.add(notice);
		for (int i = 0; i < imgList.size(); i++) {
			MediaItem item = new MediaItem(MediaItem.TYPE.ITEM);
			item.mediaPath = imgList.get(i).getLocalpath();
			if(imgList.get(i).getFilename().endsWith(".gif")){
				item.type = MediaItem.TYPE.GIF;
			}
			else{
				item.type = MediaItem.TYPE.PIC;
			}
			items.add(item);
			imgnum.setText("");
		}
		samplePagerAdapter
				.setChildViewLongClickListener(new MediaCenterPageAdapter.OnLongClickListener() {

					@Override
					public void onLongClick() {
						showActionSheet();
					}
				});
		// A plain tap on the emoji closes the viewer.
		samplePagerAdapter
		.setChildViewClickListener(new MediaCenterPageAdapter.OnClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
	}

	/**
	 * No messages are handled; every code falls to the empty default.
	 */
	@Override
	public void initHandler(final Message msg) {
		switch (msg.what) {

		default:
			break;
		}
	}

	/**
	 * Binds the pager, the page counter and the menu button that the init methods and callbacks
	 * use.
	 */
	@Override
	public void findAllButton() {
		super.findAllButton();
		mViewPager = (HackyViewPager) findViewById(R.id.vPager);
		imgnum = (TextView) findViewById(R.id.imgnum);
		imgMenu = (ImageView) this.findViewById(R.id.img_backmenu);
	}

	/**
	 * Keeps pos and the counter in step with swipes and wires the menu button that opens the image
	 * overview.
	 */
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(final int position,
							final float positionOffset,
							final int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(final int position) {
						L.d(TAG, "onPageSelected");
						pos = position;
						// Counter text is 1-based, so selecting index 4 of 10 shows "5/10".
						imgnum.setText((position + 1) + "/" + imgSize);
					}

					@Override
					public void onPageScrollStateChanged(final int state) {

					}
				});
		imgMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// On pads the preview screen opens for a result under request code 1, which
				// onActivityResult reads back; phones open the group image list of the current
				// session.
				if(ActivityUtil.isPad(PhotoViewActivity.this)){
					Intent it = new Intent(PhotoViewActivity.this,
						PhotoPreviewActivity.class);
						it.putExtra("IMINFORM", notice);
						startActivityForResult(it, 1);
				}else{
			Intent it = new Intent(PhotoViewActivity.this,IMGroupImageActivity.class);
			it.putExtra("group_id", notice.getSessionid());
			startActivity(it);
				}
			}
		});
	}
	

	/**
	 * Sets imgSize from the list size and resets the counter to the first page.
	 */
	private void refreshGallery(final ArrayList<YuntxBaseMsg> imgList) {
		imgSize = imgList.size();
		imgnum.setText("1/" + imgSize);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_viewpager);
	}

	/**
	 * Handles only request code 1, the pad preview, whose "position" extra moves the pager;
	 * without that extra the current pos is kept.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				pos = data.getIntExtra("position", pos);
				mViewPager.setCurrentItem(pos);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any click routed to the activity closes it.
	 */
	@Override
	public void onClick(final View v) {
		finish();
	}

	/**
	 * Builds and shows the long-press menu for the page at pos; item order depends on device and
	 * source, and the click handler reads the tapped index by that same order.
	 */
	public void showActionSheet() {
		// The menu opens in web mode (no messages) or when the current message's private flag is
		// not 1; for private messages nothing is shown.
		if (imgList == null
				|| !(imgList.get(pos).getPrivatemsg() == 1 ? true : false)) {
			final ActionSheet menuView = new ActionSheet(this);
			menuView.setCancelButtonTitle(Utils
					.getString(R.string.contact_cancel));
			// Pads get only a save item at index 0.
			if(ActivityUtil.isPad(Global.getInstance().getContext())){
				menuView.addItems(new String[]{Utils
						.getString(R.string.contact_photoview_save)});
			}else{
			if (FROM_GROUP_IMG == fromWhere|| FROM_CHAT_IMG == fromWhere) {
					File file = new File(imgList.get(pos).getLocalpath());
					// The image counts as missing when its file is absent or empty or its download
					// status is -1 or 0; then only the locate-chat item is offered, at index 0.
					if (!file.exists()||file.length() <= 0 
							||imgList.get(pos).getMediadownloadstatus() == -1
							||imgList.get(pos).getMediadownloadstatus() == 0) {
						menuView.addItems(new String[]{Utils
								.getString(R.string.mobark_locate_chat)});
						imgExists = false;
					} else {
						menuView.addItems(new String[]{Utils.getString(R.string.contact_transform_transform),
								Utils.getString(R.string.contact_photoview_save),
								Utils.getString(R.string.mobark_locate_chat)});
						imgExists = true;
					} 
			}
            else if (FROM_CHAT_EMOJI == fromWhere){
    			// Emoji order is forward, add as emoji, save, so save sits at index 2 here while
    			// it is index 1 elsewhere.
    			menuView.addItems(new String[]{Utils.getString(R.string.contact_transform_transform),
    					"\u6dfb\u52a0\u5230\u8868\u60c5",
    					Utils.getString(R.string.contact_photoview_save)});
            }else{
            	// Web images get forward and save only.
            	menuView.addItems(new String[]{Utils.getString(R.string.contact_transform_transform),
						Utils.getString(R.string.contact_photoview_save)});
            }
			}
			menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

				@Override
				public void onItemClick(final int itemPosition) {
					// On pads index 0 is the save item, handled like the save below.
					if(ActivityUtil.isPad(Global.getInstance().getContext())){
						if (itemPosition == 0) {
							long imageTime = System.currentTimeMillis();
							String path,filename;
							if(imgList != null){
								path = imgList.get(pos).getLocalpath();
								filename = imgList.get(pos).getFilename();
							}else{
								path = items.get(pos).mediaPath;
								filename = new File(items.get(pos).mediaPath).getName();
							}
							// The copy is named from the current time in milliseconds followed by
							// the filename, e.g. 12345 and "a.jpg" give "/DCIM/Camera/12345a.jpg",
							// so repeated saves do not share a name.
							FileUtil.copyFile(path, Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/"
									+ imageTime
									+ filename);
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/" + imageTime + filename);
							// The media scanner broadcast lets the gallery list the new file.
							Intent intentBroadcast = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intentBroadcast.setData(Uri.fromFile(file));
							Global.getInstance().getContext().sendBroadcast(intentBroadcast);
							showToast(Utils
									.getString(R.string.contact_photoview_save_ok));
							menuView.dismissMenu();
						}
					}else{
					if (itemPosition == 0) {
						// On pads, forwarding returns the message to the caller with
						// "isneedtransform" false instead of opening a chat picker.
						if(ActivityUtil.isPad(PhotoViewActivity.this)){
							if(imgList != null){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("message", imgList.get(pos));
								bundle.putBoolean("isneedtransform", false);
								intent.putExtra("bundle", bundle);
								setResult(Activity.RESULT_OK,intent);
							}
							finish();
						}
						else {
							// imgExists false means index 0 is the locate-chat item, so the tap
							// opens the chat instead of forwarding.
							if (imgExists) {
								Intent intent = new Intent(
										PhotoViewActivity.this,
										StartGroupChatActivity.class);
								intent.putExtra("type", "forward_to_im");
								if(imgList != null){
									// IM modes forward the message object; web mode forwards only
									// the image address under a different data type.
									intent.putExtra("forward_data_type", "forward_data_im_message");
									intent.putExtra("forward_data", imgList.get(pos));
								}else{
									intent.putExtra("forward_data_type", "forward_data_image_message");
									intent.putExtra("forward_data", items.get(pos).mediaPath);
								}
								startActivity(intent);
							} else {
								locateMsgLocation();
							}
							menuView.dismissMenu();
						}
					} else if (itemPosition == 1) {
						if(FROM_CHAT_EMOJI == fromWhere){
							// The emoji's local file is added to the user's own emoji set;
							// RESULT_OK on success lets the caller refresh.
							SelfEmojiManager.getSelfEmojiManager(PhotoViewActivity.this).addSelfEmoji(imgList.get(pos).getLocalpath(), new SelfEmojiManager.SelfEmojiListener() {
								
								@Override
								public void onFinish(ArrayList<MediaItem> selfEmojis) {
									Toast.makeText(PhotoViewActivity.this,
											Utils.getString(R.string.emoji_addsuc),
											Toast.LENGTH_LONG).show();
									PhotoViewActivity.this.setResult(Activity.RESULT_OK);
								}
								
								@Override
								public void onError(int errCode, String errMsg) {
									Toast.makeText(PhotoViewActivity.this, errMsg,
											Toast.LENGTH_LONG).show();
								}
							});
							menuView.dismissMenu();
						}
						else{
							// Web images fall back to the page's address and its last path segment
							// as the filename.
							long imageTime = System.currentTimeMillis();
							String path,filename;
							if(imgList != null){
								path = imgList.get(pos).getLocalpath();
								filename = imgList.get(pos).getFilename();
							}else{
								path = items.get(pos).mediaPath;
								filename = new File(items.get(pos).mediaPath).getName();
							}
							FileUtil.copyFile(path, Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/"
									+ imageTime
									+ filename);
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/" + imageTime + filename);
							Intent intentBroadcast = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intentBroadcast.setData(Uri.fromFile(file));
							Global.getInstance().getContext().sendBroadcast(intentBroadcast);
							showToast(Utils
									.getString(R.string.contact_photoview_save_ok));
							menuView.dismissMenu();
						}
					} else if (itemPosition == 2) {
						// Index 2 saves in emoji mode; in chat and group modes it is locate-chat.
						if(FROM_CHAT_EMOJI == fromWhere){
							long imageTime = System.currentTimeMillis();
							FileUtil.copyFile(imgList.get(pos)
									.getLocalpath(), Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/"
									+ imageTime
									+ imgList.get(pos).getFilename());
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera/" + imageTime + imgList.get(pos).getFilename());
							Intent intentBroadcast = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intentBroadcast.setData(Uri.fromFile(file));
							Global.getInstance().getContext().sendBroadcast(intentBroadcast);
							showToast(Utils
									.getString(R.string.contact_photoview_save_ok));
							menuView.dismissMenu();
						}else{
						locateMsgLocation();
						}
					}
				}
				}
			});
			menuView.setCancelableOnTouchMenuOutside(true);
			menuView.showMenu();
		}
	}

	/**
	 * Opens the chat holding the current image, filling in a readable session name first when the
	 * stored name is just the session id.
	 */
	private void locateMsgLocation() {
		Intent it = new Intent();
		it.setClass(PhotoViewActivity.this,
				MessageChatActivity.class);
		// A name equal to the id means no display name was stored; groups take theirs from the
		// database and people from the cached persondetail map.
		if (imgList.get(pos).getSessionid()
				.equals(imgList.get(pos).getSessionname())) {
			if (YuntxImUtil.isGroupMessage(group_Id)) {
				imgList.get(pos).setSessionname(FhimUtils
						.getGroupNameFromDB(imgList.get(pos)
								.getSessionid()));
			} else {
				if (ImMessageListAdapter.persondetail != null) {
					imgList.get(pos).setSessionname(
							ImMessageListAdapter.persondetail
									.get(imgList.get(pos).getSessionid()).mName);
				}
			}

		}
		GoMessageChatActivityInfo msgChatInfo;
		// Group chats pass an empty third argument and the group id; one-to-one chats pass the
		// message's session id instead.
		if (YuntxImUtil.isGroupMessage(group_Id)) {
			msgChatInfo = new GoMessageChatActivityInfo(
					true, "Search", "", imgList
							.get(pos).getSessionname(),
					group_Id);
		} else {
			msgChatInfo = new GoMessageChatActivityInfo(
					false, "Search", imgList
							.get(pos).getSessionid(),// 会话ID
					imgList.get(pos).getSessionname(),
					group_Id);
		}
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("msgChatInfo", msgChatInfo);
		mBundle.putSerializable("notice", imgList.get(pos));
		// NEW_TASK is added to the intent before the chat activity starts.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtras(mBundle);
		startActivity(it);
	}
}
