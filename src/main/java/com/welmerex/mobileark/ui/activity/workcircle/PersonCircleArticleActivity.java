/*
 * Shows one person's work-circle articles in a pull-to-refresh, load-more list under a header that
 * carries the person's background image and avatar. initData sets up the adapter and asks for the
 * first page, and initEvent wires the list, row, header and scroll listeners; both rely on the
 * views that initLayout binds. Pages flow from requestPersonCircle to requestSuccessHandler, which
 * replaces or appends to circleList and keeps the returned ts as the cursor for the next page.
 * circleList is shared by every row callback, the action sheet and onActivityResult, and list
 * indices are shifted by the adapter's header count before the adapter is notified.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.welmerex.mediaselector.ui.VideoPreviewActivity;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.NoAlphaItemAnimator;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonCircleArticleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The extra under this key is read in initData as a serialized WorkGroupPersoninfo, not as a
	 * bare id string.
	 */
	public static final String PERSON_USER_INFO = "person_user_id";

	/**
	 * Request codes that onActivityResult switches on: this one for the article detail screen, the
	 * next for the background editor.
	 */
	public static final int REQUEST_CIRCLE_ARTICLE_DETAIL = 16;
	public static final int REQUEST_USER_BG_EDIT = 17;

	private RelativeLayout topbarLayout;
	private MySwipeRefreshLayout refreshView;
	private LoadingRecyclerView contentRV;
	
	private ImageView backIV;
	private TextView noArticleTV;
	
	private CircleListWithHeadAdapter circleArticleListAdapter;
	private LinearLayoutManager linearLayoutmanager;
	private WorkGroupPersoninfo userInfo;

	/**
	 * Page size sent with each request, and also passed to setRequestSuccess together with the
	 * received count, and to setRequestFail.
	 */
	private final int PAGE_LIMIT = 10;
	/**
	 * Reply limit sent with each page request; zero is passed as is.
	 */
	private final int REPLYS_LIMIT = 0;
	/**
	 * Paging cursor: 0 asks for the first page, and after each successful page it holds result.ts,
	 * which LoadMore sends back.
	 */
	private long ts = 0;
	/**
	 * Set by requestPersonCircle when ts is 0; tells requestSuccessHandler to replace circleList
	 * rather than append, and is cleared once the replace is done.
	 */
	private boolean isRefrsh = false;
	/**
	 * Index into circleList of the article opened in CircleDetailActivity; onActivityResult uses
	 * it to replace or remove that row.
	 */
	private int detailPosition = 0;
	/**
	 * Header cover URL: taken from the image cache at start, then overwritten by the server result
	 * or the background editor, and saved each time through savePersonArticleCover.
	 */
	private String userBgImg;
	
	
	/**
	 * Remembers which back icon is shown, so setImageResource runs only when the state flips and
	 * not on every scroll event.
	 */
	private boolean topbarBlueStyle = false;
	/**
	 * The one backing list given to the adapter; positions reported by the row callbacks are used
	 * directly as indices into it, with no header offset.
	 */
	private List<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();
	
	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_person_circle_article);

		findAllButton();
		
		refreshView = (MySwipeRefreshLayout) findViewById(R.id.mobark_person_circle_article_RefreshLayout);
		contentRV = (LoadingRecyclerView) findViewById(R.id.mobark_person_circle_article_RecyclerView);
		topbarLayout = (RelativeLayout) findViewById(R.id.mobark_topbar_layout);
		backIV = (ImageView) findViewById(R.id.mobark_img_back);
		noArticleTV = (TextView) findViewById(R.id.mobark_circle_no_article_tv);

		// The top bar is as tall as the status bar plus the normal bar height, because onCreate
		// makes the status bar transparent and the bar draws under it; for example a 24 px status
		// bar and a 48 px bar give 72 px.
		topbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CircleUtils.getStatusBarHeigh(this) + getResources().getDimensionPixelOffset(R.dimen.topbar_height)));
		topbarLayout.setBackgroundResource(R.color.white);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Transparent status bar with light-mode icons, so the header image shows behind the
		// system bar.
		CircleUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
		CircleUtils.StatusBarLightMode(this);

		initData();
		initEvent();
	}
	
	public void initData() {
		contentRV.setItemAnimator(new NoAlphaItemAnimator());
		// The caller must supply this extra; userInfo.userid is read on the next line without a
		// null check.
		userInfo = (WorkGroupPersoninfo) getIntent().getSerializableExtra(PERSON_USER_INFO);
		String cacheImage = CircleUtils.getPersonArticleCover(this, userInfo.userid);
		// The stored cover is used only if ImageLoader already holds that image in its disk or
		// memory cache; otherwise the header waits for the URL from the first page.
		if (ImageLoader.getInstance().getDiskCache().get(cacheImage) != null || ImageLoader.getInstance().getMemoryCache().get(cacheImage) != null) {
			userBgImg = CircleUtils.getPersonArticleCover(this, userInfo.userid);
		}
		
		circleArticleListAdapter = new CircleListWithHeadAdapter(PersonCircleArticleActivity.this);
		linearLayoutmanager = new LinearLayoutManager(PersonCircleArticleActivity.this);
		contentRV.setLayoutManager(linearLayoutmanager);
		circleArticleListAdapter.setPersonInfo(userInfo);

		if (!TextUtils.isEmpty(userBgImg)) {
			circleArticleListAdapter.setUserBgImg(userBgImg);
		}
			// This screen hides the circle-top area and turns off reply and like in the rows.
			circleArticleListAdapter.setIsShowCircleTop(false);
		circleArticleListAdapter.setIsCanReplyAndLike(false);
		contentRV.setAdapter(circleArticleListAdapter);

		contentRV.initRefreshAndLoadMore(refreshView);
		contentRV.pauseScrollImageLoading();
		if (!Global.getInstance().getPersonInfo().getAccount().equals(userInfo.userid)) {
		}

		// The first load passes ts, still 0 here, so requestPersonCircle treats it as a refresh.
		showProgressBar();
		requestPersonCircle(ts);
	}

	public void initEvent() {
		backIV.setOnClickListener(this);
		
		contentRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
			@Override
			public void Refresh() {
				// Pull-to-refresh restarts from cursor 0, which makes the next success replace the
				// whole list.
				contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
				requestPersonCircle(0);
			}

			@Override
			public void LoadMore() {
				// Load-more sends the cursor saved by the last successful page.
				contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
				requestPersonCircle(ts);
			}
		});


		circleArticleListAdapter.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {
			@Override
			public void onCircleFromClick(View v, int position) {
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleListActivity.class);
				intent.putExtra("circle_id", circleList.get(position).groupId);
				startActivity(intent);
			}

			@Override
			public void onMoreClick(View v, int position) {
				// Sharing is offered only when the article's groupType is not "3" and the "im"
				// license module is present.
				boolean isShare = !(("3").equals(circleList.get(position).groupType)) && MenuUtil.isLicenseModule(PersonCircleArticleActivity.this, "im");
				// reply_options "0" makes the forbid-comment item available; once
				// showFobiddenComment sets it to "1", that item is no longer offered.
				boolean isCanComment = ("0").equals(circleList.get(position).reply_options);
				// The fuller author menu, with delete and possibly forbid-comment, is shown when
				// the current account is the article's administrator userid or the owner of this
				// profile; isTop and isAdministrator are always passed false from here.
				if (Global.getInstance().getPersonInfo().getAccount().equals(circleList.get(position).getAdministrator().userid)
						|| Global.getInstance().getPersonInfo().getAccount().equals(userInfo.userid)) {
					showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, true, isCanComment, isShare);
				} else {
					showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, false, isCanComment, isShare);
				}
			}

			@Override
			public void onCommentCountClick(View v, int position, int offset) {
				// The row index is stored before launching so onActivityResult knows which row to
				// update or remove.
				detailPosition = position;
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
			}

			@Override
			public void onLikesCountClick(View v, int position) {
				detailPosition = position;
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
			
			@Override
			public void onCommentClick(View v, int position, int commentPosition) {
			}

			@Override
			public void onCommentFromClick(View v, int position, int commentPosition) {

			}		

			@Override
			public void onCommentToClick(View v, int position, int commentPosition) {

			}

			@Override
			public void onPlayVieoClick(View v, String shortViewPath, int position) {
				// Only article types "3" and "6" open the video preview; taps on other types do
				// nothing.
				if (("3").equals(circleList.get(position).type) || ("6").equals(circleList.get(position).type)) {
					MediaItem mediaItem = new MediaItem(MediaItem.TYPE.VIDEO);
					mediaItem.mediaPath = shortViewPath;
					VideoPreviewActivity.startThisForPlayVideo(PersonCircleArticleActivity.this, mediaItem);
				}
			}

			@Override
			public void onLocationClick(View v, int position) {
				if (!TextUtils.isEmpty(circleList.get(position).mars)) {
					// The mars string is parsed into a pair whose two values go, in that order, to
					// DetailActivity along with the location text; nothing happens when mars is
					// empty.
					double[] mars = CircleUtils.getCoordinate(circleList.get(position).mars);
					String address = circleList.get(position).location;
					DetailActivity.actionStart(PersonCircleArticleActivity.this, mars[0], mars[1], address);	
				}
			}

			@Override
			public void onHeadClick(View v, int position) {
				detailPosition = position;
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
			}

			@Override
			public void onShareClick(View v, int position) {
				// The content is split on "\n" and its second line is opened as the link, so
				// content with only one line does nothing.
				String[] shareurl = circleList.get(position).content.split("\n");
				if (shareurl.length > 1) {
					AppHtmlPreviewActivity.actionStart(PersonCircleArticleActivity.this, shareurl[1], false, true, true);
				}
			}

			@Override
			public void onHtmlShareClick(View v, int position) {
				// This variant splits on "\r\n" and hands the second line to toLinkActivity.
				String[] shareurl =  circleList.get(position).content.split("\r\n");
				if (shareurl.length > 1) {
					IntentLinkUtil.toLinkActivity(PersonCircleArticleActivity.this, shareurl[1], 3);
				}
			}

			@Override
			public void onFileClick(View v, int position, int filePosition) {
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleFileActivity.class);
				// filePosition indexes the article's attchlist, and the id, name and size of that
				// attachment go to CircleFileActivity.
				intent.putExtra("file_id", circleList.get(position).attchlist.get(filePosition).getDocumentid());
				intent.putExtra("file_name", circleList.get(position).attchlist.get(filePosition).getDocumentname());
				intent.putExtra("file_size", circleList.get(position).attchlist.get(filePosition).getSize());
				startActivity(intent);
			}
		});
		
		circleArticleListAdapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				detailPosition = position;
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleDetailActivity.class);
				intent.putExtra("detail_circle_id", circleList.get(position).id);
				startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
			}
		});
		
		circleArticleListAdapter.setOnPersonalHeadClickListener(new CircleListWithHeadAdapter.OnPersonalHeadClickListener() {
			@Override
			public void onPersonalBgClick(View v) {
				Intent intent = new Intent(PersonCircleArticleActivity.this, CircleBgEditActivity.class);
				intent.putExtra("type_edit_bg", "type_user_bg");
				intent.putExtra("circle_bg_url", userBgImg);
				startActivityForResult(intent, REQUEST_USER_BG_EDIT);
			}
			
			@Override
			public void onPersonalHeadClick(View v) {
				Intent intent = new Intent(PersonCircleArticleActivity.this, PersonalInfoActivity.class);
				intent.putExtra("memberId", userInfo.memberid);
				// In offline mode the member record from the local contact store is passed as
				// well, along with the member id.
				if (!GlobalConfig.mdatatypeisonline) {
					intent.putExtra("personDetailInfo", ContactFrameworkManager.getContactInstance().getMemberByMemberID(userInfo.memberid));
				}
				startActivity(intent);
			}
		});

		contentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// startY is the bar height and finishY the header height minus the bar height;
				// between them the bar's alpha ramps from 0 to 1. For example, with a 100 px bar
				// and a 500 px header, startY is 100 and finishY is 400, so scrolling 250 px gives
				// (250-100)/(400-100) = 0.5.
				int startY = topbarLayout.getHeight();
				int finishY = recyclerView.getChildAt(0).getHeight() - topbarLayout.getHeight();

				// The first child's negative top is how far the header has scrolled; this is only
				// meaningful while item 0 is the first visible item, which the checks below
				// require.
				int scrollY = -recyclerView.getChildAt(0).getTop();
				if (scrollY < finishY && linearLayoutmanager.findFirstVisibleItemPosition() == 0) {
					if (scrollY < startY) {
						if (topbarLayout.getAlpha() != 0f) {
							topbarLayout.setAlpha(0);
						}
					} else {
						topbarLayout.setAlpha(((float) scrollY - startY) / (finishY - startY));
					}
				} else if (topbarLayout.getAlpha() != 1f) {
					topbarLayout.setAlpha(1);
				}
				
				// The white back icon is kept while the header is still under the bar; after that
				// the normal navbar icon is used.
				if (scrollY <= startY && linearLayoutmanager.findFirstVisibleItemPosition() == 0) {
					if (topbarBlueStyle) {
						topbarBlueStyle = false;
						backIV.setImageResource(R.drawable.mobark_circle_back_white);
					}
				} else if (!(topbarBlueStyle)) {
					topbarBlueStyle = true;
					backIV.setImageResource(R.drawable.mobark_navbar_back);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mobark_img_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * The ts parameter shadows the field: 0 means refresh, any other value is the cursor for the
	 * next page.
	 */
	public void requestPersonCircle(long ts) {
		if (ts == 0) {
			isRefrsh = true;
		} else {
			isRefrsh = false;
		}
		
		contentRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
		// The results arrive on requestSuccessHandler or requestErrorHandler; "1" and the user id
		// select this person's articles.
		MAWorkGroupManager.getGroupArticleUserListfromnet(requestSuccessHandler, requestErrorHandler,"1", userInfo.userid, PAGE_LIMIT, ts, REPLYS_LIMIT);
	}

	/**
	 * Builds a menu whose entries depend on role and permissions, and records at which position
	 * each action landed so the click listener can match taps; position 0 is always save or
	 * unsave.
	 */
	public void showActionSheet(final int position, final boolean isSave, boolean isTop, boolean isAdministrator, boolean isAuthor, boolean isCancomment, boolean isCanShare) {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));

		// Actions that are absent get distinct negative sentinels (-100, -101, -102), which can
		// never equal a tapped row position, so those branches are skipped.
		final int deleteIndex;
		final int forbidCommentIndex;
		final int shareIndex;

		String save = isSave ? Utils.getString(R.string.work_circle_item_save_cancel) : Utils.getString(R.string.work_circle_item_save);

		// Example: author, comments allowed, sharing allowed gives [save, share, forbid, delete],
		// so shareIndex 1, forbidCommentIndex 2 and deleteIndex 3; without sharing, everything
		// after save moves up by one.
		if (isAuthor || isAdministrator){
			if (isCancomment) {
				if (isCanShare) {
					menuView.addItems(3, new String[]{save, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
					deleteIndex = 3;
					shareIndex = 1;
					forbidCommentIndex = 2;
				} else {
					menuView.addItems(2, new String[]{save, Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
					deleteIndex = 2;
					shareIndex = -101;
					forbidCommentIndex = 1;
				}
			} else {
				if (isCanShare) {
					menuView.addItems(2, new String[]{save, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_delete)});
					deleteIndex = 2;
					shareIndex = 1;
					forbidCommentIndex = -102;
				} else {
					menuView.addItems(1, new String[]{save, Utils.getString(R.string.work_circle_item_delete)});
					deleteIndex = 1;
					shareIndex = -101;
					forbidCommentIndex = -102;
				}
			}

		} else {
			// Non-authors only get save, plus share when allowed, at position 1.
			if (isCanShare) {
				menuView.addItems(new String[]{save, Utils.getString(R.string.work_circle_item_share)});
				deleteIndex = -100;
				shareIndex = 1;
				forbidCommentIndex = -102;
			} else {
				menuView.addItems(new String[]{save});
				deleteIndex = -100;
				shareIndex = -101;
				forbidCommentIndex = -102;
			}

		}

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// Position 0 toggles the favourite according to isSave; on server success the
				// row's isfav flips and the row is redrawn.
				if (itemPosition == 0) {
					if (isSave) {
						MAWorkGroupManager.groupArticleUNFavfornet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).isfav = "0";
								notifyItemChanged(position);
								Toast.makeText(PersonCircleArticleActivity.this, Utils.getString(R.string.work_circle_item_save_cancel_success), Toast.LENGTH_SHORT).show();
							}
						}, requestErrorHandler, circleList.get(position).id);
					} else {
						MAWorkGroupManager.groupArticleFavfornet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).isfav = "1";
								notifyItemChanged(position);
								Toast.makeText(PersonCircleArticleActivity.this, Utils.getString(R.string.work_circle_item_save_success), Toast.LENGTH_SHORT).show();
							}
						}, requestErrorHandler, circleList.get(position).id);
					}
				} else if (itemPosition == deleteIndex) {
					CustomDialog deleteDialog = new CustomDialog.Builder(PersonCircleArticleActivity.this).setIconVisible(false).
							setTitle(R.string.app_update_tip).setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER).setMessage(R.string.work_circle_dialog_delete_article).
							setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
									MAWorkGroupManager.groupArticleDelfromnet(new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											// The row is removed only after the server confirms;
											// the article id was read when the request was made,
											// before this removal, and an emptied list shows the
											// no-article text.
											circleList.remove(position);
											notifyItemRemoved(position);
											if (circleList.size() == 0) {
												noArticleTV.setVisibility(View.VISIBLE);
											}
										}
									}, requestErrorHandler, circleList.get(position).id);
								}
							}).
							setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					deleteDialog.show();

				} else if (position == 1 && isAdministrator) {
					if (isTop) {
						MAWorkGroupManager.groupArticleTopfromnet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).top = "1";
								Toast.makeText(PersonCircleArticleActivity.this, Utils.getString(R.string.work_circle_item_top_success), Toast.LENGTH_SHORT).show();
							}
						}, requestErrorHandler, circleList.get(position).id);
					} else {
						MAWorkGroupManager.groupArticleUNTopfromnet(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								circleList.get(position).top = "0";
								Toast.makeText(PersonCircleArticleActivity.this, Utils.getString(R.string.work_circle_item_top_cancel_success), Toast.LENGTH_SHORT).show();
							}
						}, requestErrorHandler, circleList.get(position).id);
					}

				} else if (itemPosition == forbidCommentIndex) {
					CustomDialog forbidCommentDialog = new CustomDialog.Builder(PersonCircleArticleActivity.this).setIconVisible(false).
							setTitle(R.string.app_update_tip).setTitleInCenter(true).setMessageTxtGravity(Gravity.CENTER).setMessage(R.string.work_circle_dialog_forbidden_comment).
							setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
									MAWorkGroupManager.groupBackgroundSetfornet(new Handler(){
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											showFobiddenComment(position);
											showToast(Utils.getString(R.string.work_circle_forbidden_comment_success));
										}
									}, requestErrorHandler, circleList.get(position).id);
								}
							}).
							setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					forbidCommentDialog.show();
				} else if (itemPosition == shareIndex) {
					// Sharing builds an in-app link from the article id and type, then picks a
					// cover: the first image URL for types 2, 5, 7 and 9 when urlslist is not
					// empty, the snapshot for types 3 and 6, and otherwise the cover field.
					WorkGroupArticleinfo item = circleList.get(position);
					String data = IntentLinkUtil.getInnerAppLinkData("quanzi/", "param?type=quanwen&id=" + item.id + "&articletype=" + item.type);
					String cover = "";
					if (("2".equals(item.type) ||
							"5".equals(item.type) ||
							"7".equals(item.type) ||
							"9".equals(item.type)) && item.urlslist.size() > 0) {
						cover = item.urlslist.get(0);
					} else if ("3".equals(item.type) ||
							"6".equals(item.type)) {
						cover = item.snapshot;
					} else {
						cover = item.cover;
					}
					// The article is forwarded to a chat through StartGroupChatActivity as JSON
					// holding the author name, subject, a "shared from" line with the current user
					// name, the type label, the cover and the link.
					Intent intent = new Intent(PersonCircleArticleActivity.this, StartGroupChatActivity.class);
					intent.putExtra("type", "forward_to_im");
					intent.putExtra("forward_data_type", "forward_data_circle_article_message");
					intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(item.getAuthor_id().name, item.subject, String.format(Utils.getString(R.string.work_circle_article_share_from), GlobalSet.USERNAME), Utils.getString(R.string.work_circle_im_share_type), cover, data));
					startActivity(intent);
				}
				// The menu is dismissed after every tap, including taps that go on to open a
				// confirm dialog.
				menuView.dismissMenu();
			}
		});

		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Handles a successful page: it hides the progress bar and reports the received count against
	 * PAGE_LIMIT to the list. A refresh replaces circleList and updates the cover, while any other
	 * page is appended; ts then moves forward. For example, a refresh returning 10 articles leaves
	 * 10 rows, and a following load-more returning 4 leaves 14.
	 */
	private Handler requestSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			if (msg.obj != null) {
				WorkGroupArticlesinfo result = (WorkGroupArticlesinfo) msg.obj;
				contentRV.setRequestSuccess(result.workGroupArticleinfos.size(), PAGE_LIMIT);

				if (isRefrsh) {
					circleList.clear();
					isRefrsh = false;
					circleList.addAll(result.workGroupArticleinfos);
					if (circleList.size() == 0) {
						noArticleTV.setVisibility(View.VISIBLE);
					} else {
						noArticleTV.setVisibility(View.GONE);
					}
					circleArticleListAdapter.setdatas(circleList);
					// The server's background URL replaces the cached one and is saved under this
					// user id, so the next visit can show it from cache.
					userBgImg = result.userBgImg;
					
					CircleUtils.savePersonArticleCover(PersonCircleArticleActivity.this, userInfo.userid, userBgImg);
					circleArticleListAdapter.setUserBgImg(userBgImg);
				} else {
					if (result.workGroupArticleinfos != null) {
						circleList.addAll(result.workGroupArticleinfos);
					}
				}

				// The whole adapter is refreshed because both the append and the replace paths
				// change the list.
				circleArticleListAdapter.notifyDataSetChanged();
				ts = result.ts;
			}
		}
	};


	/**
	 * Shows the error text if one is given, marks the request as failed and hides the progress
	 * bar; ts is left unchanged, so the next load-more asks for the same page again.
	 */
	private Handler requestErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				Toast.makeText(PersonCircleArticleActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			contentRV.setRequestFail(PAGE_LIMIT);
			circleArticleListAdapter.notifyDataSetChanged();
			hideProgressBar();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CIRCLE_ARTICLE_DETAIL:
				if (resultCode == RESULT_OK) {
					// The updated article comes through a static field on CircleDetailActivity
					// rather than the intent, and it is cleared after use so a later result cannot
					// pick up a stale article.
					WorkGroupArticleinfo result = CircleDetailActivity.requestResultForBack;
					if (result != null) {
						// The returned article's replies are dropped and the row's expand state
						// (isSeeAll) is carried over before it replaces the old entry.
						if (result.workGroupArticleReplayinfos != null)
							result.workGroupArticleReplayinfos.clear();
						
						result.isSeeAll = circleList.get(detailPosition).isSeeAll;
						circleList.set(detailPosition, result);
						notifyItemChanged(detailPosition);
						CircleDetailActivity.requestResultForBack = null;
					} else {
						return;
					}
				} else if (resultCode == 3) {
					// A result code of 3 removes the opened article from the list.
					circleList.remove(detailPosition);
					notifyItemRemoved(detailPosition);
				}
				break;
			case REQUEST_USER_BG_EDIT:
				if (resultCode == RESULT_OK && data != null) {
					// The new background URL is saved and the header, adapter position 0, is
					// redrawn.
					userBgImg = data.getStringExtra("circle_back_bg_url");
					CircleUtils.savePersonArticleCover(PersonCircleArticleActivity.this, userInfo.userid, userBgImg);
					circleArticleListAdapter.setUserBgImg(userBgImg);
					circleArticleListAdapter.notifyItemChanged(0);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode,data);
	}

	/**
	 * Updates the like flag and count on one row locally; an empty count counts as 0, so liking
	 * "5" gives "6" and unliking gives "4".
	 */
	public void changeCircleLiked(int position, boolean isLike) {
		int likes = 0;
		if (!TextUtils.isEmpty(circleList.get(position).likes))
			likes = Integer.parseInt(circleList.get(position).likes);

		if (isLike) {
			circleList.get(position).liked = "1";
			circleList.get(position).likes = "" + (likes + 1);
		} else {
			circleList.get(position).liked = "0";
			circleList.get(position).likes = "" + (likes - 1);
		}
		notifyItemChanged(position);
	}

	public void showFobiddenComment(int position) {
		// Marks comments as closed, sets the reply count to "0" and empties the loaded replies
		// before redrawing the row.
		circleList.get(position).reply_options = "1";
		circleList.get(position).reply = "0";
		circleList.get(position).workGroupArticleReplayinfos.clear();
		notifyItemChanged(position);
	}

	/**
	 * Converts a circleList index to an adapter position by adding the header count; with one
	 * header, list index 2 becomes adapter position 3.
	 */
	public void notifyItemChanged(int position) {
		circleArticleListAdapter.notifyItemChanged(position + circleArticleListAdapter.getHeadViewCount());
	}

	public void notifyItemRemoved(int position) {
		// After the removal the following rows are rebound too, so their stored positions match
		// the shortened list.
		circleArticleListAdapter.notifyItemRemoved(position + circleArticleListAdapter.getHeadViewCount());
		circleArticleListAdapter.notifyItemRangeChanged(position + circleArticleListAdapter.getHeadViewCount(), circleList.size() + circleArticleListAdapter.getHeadViewCount());
	}
	

}
