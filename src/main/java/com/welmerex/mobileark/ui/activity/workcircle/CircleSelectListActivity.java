/*
 * Lets the user reorder, remove and pick the work circles they follow, then saves the change to
 * the server and returns the result to the caller. initData builds selectTabList from the intent,
 * with two local entries for the new and hot tabs at indices 0 and 1. It also derives
 * recommendTabList as the recommended circles not already followed, and both lists feed
 * DragTabSelectAdapter. Removals go through removeTabFollow, sometimes after an administrator
 * transfer in TransferAdminActivity. Picking an item or closing sends the selected and cancelled
 * id strings through MAWorkGroupManager, and the success handler maps the chosen position onto the
 * server's returned list before finishing.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.DragTabSelectAdapter;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;

import java.util.ArrayList;

public class CircleSelectListActivity extends BaseActivity {
	
	/**
	 * Intent extra keys used both for the incoming lists and position and for the result this
	 * screen sets.
	 */
	public static final String CIRCLE_TAB_SELECT_LIST = "circle_tab_select_list";
	public static final String CIRCLE_TAB_RECOMMEND_LIST = "circle_tab_recommend_list";
	public static final String CIRCLE_TAB_SELECT_POSITION = "circle_tab_select_position";
	public static final int REQUEST_TRANSFER_ADMIN = 1;
	/**
	 * Result code set when finishing without a server edit; the intent still carries the current
	 * selection position.
	 */
	public static final int RESULT_NO_CHANGE = 3;
	public static final int RESULT_REQUEST_ERROR = 4;
	private DragTabSelectAdapter mDragAdapter;
	private DragRecyclerView tabSelectRV;
	private GridLayoutManager gridLayoutManager;
	private ImageView closeIV;
	/**
	 * Indices 0 and 1 hold the local new and hot entries, and followed circles start at index 2.
	 * Before use it is often replaced by the adapter's own list.
	 */
	private ArrayList<WorkGroupinfo> selectTabList = new ArrayList<WorkGroupinfo>();
	private ArrayList<WorkGroupinfo> recommendTabList = new ArrayList<WorkGroupinfo>();
	/**
	 * Followed circles as received, without the two local entries; getCancelListId compares
	 * against it.
	 */
	private ArrayList<WorkGroupinfo> originalSelectTabList = new ArrayList<WorkGroupinfo>();
	private ArrayList<WorkGroupinfo> originalRecommendTabList = new ArrayList<WorkGroupinfo>();
	private int selectPosition;
	/**
	 * Remembers which item started an administrator transfer so onActivityResult can remove it.
	 */
	private int transferAdminPosition;
	@Override
	public void initHandler(Message msg) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_workcircle_tab_selct);
		initview();
		initData();
		initEvent();
	}
	public void initview() {
		tabSelectRV = (DragRecyclerView) findViewById(R.id.mobark_tab_select_recyclerview);
		closeIV = (ImageView) findViewById(R.id.mobark_circle_select_close);
		gridLayoutManager = new GridLayoutManager(this, 3);
		tabSelectRV.setLayoutManager(gridLayoutManager);

	}
	public void initData() {
		// Pairs with the unregister in onDestroy and lets onEventMainThread receive
		// CirclePushEvent.
		EventBus.getDefault().register(this);
		//构造添加全部和热门项
		WorkGroupinfo newInfo = new WorkGroupinfo();
		newInfo.name = getString(R.string.work_circle_tab_new);
		WorkGroupinfo hotInfo = new WorkGroupinfo();
		hotInfo.name = getString(R.string.work_circle_tab_hot);
		selectTabList.add(newInfo);
		selectTabList.add(hotInfo);
		
		selectTabList.addAll((ArrayList<WorkGroupinfo>)getIntent().getSerializableExtra(CIRCLE_TAB_SELECT_LIST));
		originalSelectTabList = (ArrayList<WorkGroupinfo>)getIntent().getSerializableExtra(CIRCLE_TAB_SELECT_LIST);
		originalRecommendTabList = (ArrayList<WorkGroupinfo>)getIntent().getSerializableExtra(CIRCLE_TAB_RECOMMEND_LIST);
		if(originalSelectTabList == null || originalSelectTabList.size() == 0){
			recommendTabList.addAll(originalRecommendTabList);
		}else{
			// A recommended circle is kept only when the inner loop reaches the last selected
			// entry without an id match. Example: selected ids a, b and recommended b, c leave
			// only c.
			for(int i = 0; i < originalRecommendTabList.size(); i++){
				for(int j = 0; j < originalSelectTabList.size(); j++){
					if(originalRecommendTabList.get(i).id.equals(originalSelectTabList.get(j).id))
						break;
					if(j == originalSelectTabList.size() - 1){
						recommendTabList.add(originalRecommendTabList.get(i));
					}
				}
			}
		}
		

		selectPosition = getIntent().getIntExtra(CIRCLE_TAB_SELECT_POSITION, 0);
		mDragAdapter = new DragTabSelectAdapter(this, selectTabList, recommendTabList);
		mDragAdapter.setSelectPosition(selectPosition);
		tabSelectRV.setAdapter(mDragAdapter);
		// Recomputed here and after every change in list size, with the list length as the end
		// position.
		tabSelectRV.setStartAndEndPosition(3, selectTabList.size());
	}

	@Override
	public void initLayout() {
	}

	public void initEvent() {
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override public int getSpanSize(int position) {
				// 第一行和待选标题占满整行，其余条目各占一格
				int spanSize = 3;
				if (position != 0) {
					if (position < selectTabList.size() + 1) {
						spanSize = 1;
					} else if (position >= selectTabList.size() + 2) {
						spanSize = 1;
					}
				}
				return spanSize;
			}
		});
		mDragAdapter.setOnListClickListener(new DragTabSelectAdapter.OnListClickListener() {
			@Override public void onlistDeleteClick(View itemView, int currentPos) {
				// Indices 0 and 1 are the local new and hot entries and can't be removed.
				if (currentPos == 0 || currentPos == 1) {
					return;
				}
				// An administrator can't simply leave. Type "2" circles are refused with a toast,
				// and other circles first need the role handed over.
				if (Global.getInstance().getPersonInfo().getAccount().equals(selectTabList.get(currentPos).getAdministrator().userid)) {
					if("2".equals(selectTabList.get(currentPos).type)){
						Toast.makeText(CircleSelectListActivity.this, getString(R.string.work_circle_default_toast), Toast.LENGTH_SHORT).show();
					} else {
						// Takes the adapter's current order so that currentPos indexes the same
						// list onActivityResult later reads.
						selectTabList = mDragAdapter.getDataList();
						transferAdminPosition = currentPos;
						Intent intent = new Intent(CircleSelectListActivity.this, TransferAdminActivity.class);
						intent.putExtra("circle_id", selectTabList.get(currentPos).id);
						startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
					}
				} else {
					removeTabFollow(currentPos);
				}
			}

			@Override public void onOtherAddClick(View itemView) {          //待选项点击
				selectTabList = mDragAdapter.getDataList();
				tabSelectRV.setStartAndEndPosition(3, selectTabList.size());
			}

			@Override public void onItemClick(View itemView, int currentPos) {          //选择当前项
				selectPosition = currentPos;
				// checkIsChange returns true in every case, so each pick goes through the server
				// edit. The result arrives on requestSuccessHandler or requestErrorHandler.
				if(checkIsChange()){
					showProgressBar();
					MAWorkGroupManager.groupFollowEditfromnet(requestSuccessHandler, requestErrorHandler, getSelectListId(), getCancelListId());
				} else {
					Intent intent = new Intent();
					intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPosition);
					setResult(RESULT_NO_CHANGE, intent);
					CircleSelectListActivity.this.finish();
				}
			}
		});
		mDragAdapter.setOnBarClickListener(new DragTabSelectAdapter.OnBarClickListener() {
			@Override public void onEditClick(View v) {
			}

			@Override public void onDoneClick(View v) {
			}
		});
		closeIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkIsChange()){
					showProgressBar();
					// Unlike a pick, closing keeps whichever position the adapter currently marks
					// as selected.
					selectPosition = mDragAdapter.getSelectPosition();
					MAWorkGroupManager.groupFollowEditfromnet(requestSuccessHandler, requestErrorHandler, getSelectListId(), getCancelListId());
				} else {
					Intent intent = new Intent();
					intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPosition);
					setResult(RESULT_NO_CHANGE, intent);
					CircleSelectListActivity.this.finish();
				}
				
			}
		});
	}
	public boolean checkIsChange(){
		return true;
	}
	/**
	 * 选中条目添加条件，拼成“，”逗号分隔的String字符串，存储选中的id
	 */
	public String getSelectListId() {
		// Skips the two local entries. Example: followed ids x, y, z give "x,y,z", and with none
		// followed the result is empty.
		StringBuilder selectId = new StringBuilder("");
		for(int i = 2; i < selectTabList.size(); i++){
			if(TextUtils.isEmpty(selectId)){
				selectId.append(selectTabList.get(i).id);	
			} else {
				selectId.append(","+selectTabList.get(i).id);
			}
		}
		return selectId.toString();
	}
    /**
     * 取消的条目添加条件，拼成“，”逗号分隔的String字符串，存储取消的id
     */
	public String getCancelListId() {
		StringBuilder cancelId = new StringBuilder("");
		for(int i = 0; i < originalSelectTabList.size(); i++){
			// Uses List.contains, so membership follows WorkGroupinfo's equals. Originals still
			// followed are skipped, and the rest are joined as in getSelectListId.
			if(selectTabList.contains(originalSelectTabList.get(i))){
				continue;
			}
			if(TextUtils.isEmpty(cancelId)){
				cancelId.append(originalSelectTabList.get(i).id);	
			} else {
				cancelId.append(","+originalSelectTabList.get(i).id);
			}
		}
		return cancelId.toString();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_TRANSFER_ADMIN:
			//点击转移返回
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The new administrator id is stored before the CircleFollowObject event is
				// posted, so receivers see it.
				selectTabList.get(transferAdminPosition).setAdministrator(data.getStringExtra("trans_id"));
				EventBus.getDefault().post(new CircleFollowObject(selectTabList.get(transferAdminPosition)));
				removeTabFollow(transferAdminPosition);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void removeTabFollow(int position) {
		// Reads the adapter's list first so the position matches what is on screen after any drag.
		selectTabList = mDragAdapter.getDataList();
		WorkGroupinfo item = selectTabList.get(position);
		selectTabList.remove(item);
		for(int i = 0; i < originalRecommendTabList.size(); i++){
			// Only a circle that was originally recommended reappears, at the top of the candidate
			// list. Its originalRecommendTabList slot is replaced with the updated item, so the
			// returned recommendation list carries it too.
			if(originalRecommendTabList.get(i).id.equals(item.id)){
				recommendTabList.add(0, item);
				originalRecommendTabList.set(i, item);
				break;
			}
		}
		//刷新UI
		tabSelectRV.setStartAndEndPosition(3, selectTabList.size());
		// Keeps the selection on the same circle. Removing index 3 while 5 is selected moves the
		// selection to 4, and removing the selected item falls back to 0.
		if(mDragAdapter.getSelectPosition() > position){
			selectPosition = mDragAdapter.getSelectPosition() - 1;
			mDragAdapter.setSelectPosition(mDragAdapter.getSelectPosition() - 1);
		} else if(mDragAdapter.getSelectPosition() == position){
			mDragAdapter.setSelectPosition(0);
			selectPosition = 0;
		}
		mDragAdapter.notifyDataSetChanged();
	}
	private Handler requestSuccessHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			Intent intent = new Intent();
			ArrayList<WorkGroupinfo> resultList = new ArrayList<WorkGroupinfo>();
			if(msg.obj != null){
				resultList = ((GroupFollowEditResponse) msg.obj).getMyfollowWorkGroupinfos();
			}
			// Positions 0 and 1 are local entries and pass through unchanged. Otherwise the
			// selected id is looked up in the server list and offset by two, so a match at index 1
			// becomes 3. With no match the selection resets to 0, and with an empty list it stays
			// as it was.
			if(selectPosition > 1){
				for(int i = 0; i < resultList.size(); i++){
					if(resultList.get(i).id.equals(selectTabList.get(selectPosition).id)){
						selectPosition = i + 2;
						break;
					} else if(i == resultList.size() - 1){
						//特殊情况，选择的章节已被删除
						selectPosition = 0;
					}
				}
			} 
			intent.putExtra(CIRCLE_TAB_SELECT_LIST, resultList);
			intent.putExtra(CIRCLE_TAB_RECOMMEND_LIST, originalRecommendTabList);
			intent.putExtra(CIRCLE_TAB_SELECT_POSITION, selectPosition);
			setResult(Activity.RESULT_OK, intent);
			CircleSelectListActivity.this.finish();
		}
		
	};
    private Handler requestErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			// Finishes without setResult, so the caller gets the default cancelled result.
			Toast.makeText(CircleSelectListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			CircleSelectListActivity.this.finish();
		}
    };
	
    public void onEventMainThread(CirclePushEvent result) {
        if(result !=  null) {
        	selectTabList = mDragAdapter.getDataList();
        	// Starts at 2 to skip the local entries. The matching circle gets the current account
        	// as administrator, and its adapter item is refreshed.
        	for(int i = 2; i < selectTabList.size(); i++){
        		if(selectTabList.get(i).id.equals(result.id)){
        			selectTabList.get(i).setAdministrator(Global.getInstance().getPersonInfo().getAccount());
        			mDragAdapter.changeListItem(i, selectTabList.get(i));
        			break;
        		}
        	}
        }

    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
