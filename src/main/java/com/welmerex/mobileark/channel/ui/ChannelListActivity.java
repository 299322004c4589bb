/*
 * Shows the channels returned by ChannelDB.queryChannel("0") in a list, each paired with its
 * latest content item and ordered newest first, and toggles an empty-state notice. Every reload
 * goes through the NOTICE_VISIABLE message: onCreate, an EventRefreshChannel from EventBus and the
 * broadcast receiver each post it on getmHandler(), and initHandler rebuilds the list and adapter
 * from the database each time. The EventBus registration and the receiver are both undone in
 * onDestroy. Tapping a row opens ContentListActivity for that channel, and the two nav buttons
 * open ChannelSearchActivity in local or server mode.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.common.components.eventbus.EventBus;
import com.welmerex.mobileark.channel.adapter.ChannelListAdapter;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.service.event.EventRefreshChannel;
import com.welmerex.mobileark.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ChannelListActivity extends BaseActivity {
	
	private ListView list;
	private ChannelListAdapter adapter;
	private ChannelDB db;
	
	private ArrayList<CMSChannelInfo> channellist;
	
	private TextView notice;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Message code that triggers a full reload from the database and then the empty-notice update
	 * in initHandler.
	 */
	public static final int NOTICE_VISIABLE = 21012;
	
	/**
	 * Starts ChannelListActivity for a result.
	 * @param context
	 * @param requestCode
	 */
	public static void actionStart(final Context context,int requestCode) {

		// The cast below means context must be an Activity; any other Context throws
		// ClassCastException.
		Intent intent = new Intent(context,ChannelListActivity.class);
		((Activity)context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		showRightBtnLayout();
		
		mobark_img_second.setImageResource(R.drawable.mobark_navbar_add_selector);
		
		setTitle(this.getResources().getString(R.string.channal_list_title));
		initBroadcastReceiver();
		// Registering lets onEvent receive EventRefreshChannel; onDestroy unregisters it so the
		// destroyed activity stops being a subscriber.
		EventBus.getDefault().register(this);
		// The first load is posted rather than run inline, so it takes the same handler path as
		// every later refresh.
		getmHandler().sendEmptyMessage(NOTICE_VISIABLE);
		
	}
	
	public void onEvent(EventRefreshChannel event){
		// Does not touch views directly; it only posts the reload message so the work runs in
		// initHandler.
		getmHandler().sendEmptyMessage(NOTICE_VISIABLE);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ChannelListActivity.this,ChannelSearchActivity.class);
				// FROMLOCAL true makes ChannelSearchActivity filter the locally stored channels;
				// the second button passes false for a server query.
				it.putExtra("FROMLOCAL", true);
				startActivityForResult(it,1);
			}
		});
		mobark_img_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ChannelListActivity.this,ChannelSearchActivity.class);
				it.putExtra("FROMLOCAL", false);
				startActivityForResult(it,1);
			}
		});
	}
	
	private void initList(){
		if(channellist != null){
			channellist.clear();
		}
		db = ChannelDB.getInstance();
		channellist = db.queryChannel("0");
		// A null query result becomes an empty list so the loop, sort and adapter below need no
		// null checks.
		if(channellist == null){
			channellist = new ArrayList<CMSChannelInfo>();
		}
		Iterator<CMSChannelInfo> it = channellist.iterator();
		while (it.hasNext()) {
			CMSChannelInfo c = it.next();
			// Each channel's content list is rebuilt with one entry, the result of
			// queryLatestContent for its code, which the comparator then reads at index 0.
			c.mContentInfos = new ArrayList<>();
			c.mContentInfos.add(db.queryLatestContent(c.channelCode));
		}
		// Orders newest first by that entry's publish time; null channels, channels without
		// content and entries without a publish time sink to the end. For example, if A's time is
		// earlier than B's, compare(A, B) returns B's time compareTo A's, a positive number, so B
		// is placed before A.
		Comparator<CMSChannelInfo> comparator = new Comparator<CMSChannelInfo>() {
			public int compare(CMSChannelInfo lhs, CMSChannelInfo rhs) {
				
				if(rhs == null && lhs == null){
					return 0;
				}
				else if(rhs == null){
					return -1;
				}
				else if( lhs == null){
					return 1;
				}
				else if(rhs.mContentInfos.size() < 1 && lhs.mContentInfos.size() < 1){
					return 0;
				}
				else if(rhs.mContentInfos.size() < 1){
					return -1;
				}
				else if(lhs.mContentInfos.size() < 1){
					return 1;
				}
				else if(rhs.mContentInfos.get(0).mPublishTime == null && lhs.mContentInfos.get(0).mPublishTime == null){
					return 0;
				}
				else if(rhs.mContentInfos.get(0).mPublishTime == null){
					return -1;
				}
				else if(lhs.mContentInfos.get(0).mPublishTime == null){
					return 1;
				}
				else{
					return rhs.mContentInfos.get(0).mPublishTime.compareTo(lhs.mContentInfos.get(0).mPublishTime);
				}
			}
			
		};
		if(channellist != null && channellist.size() > 1){
			Collections.sort(channellist,comparator);
		}
		// A new adapter is built on every reload and attached to the list, replacing the previous
		// one.
		adapter = new ChannelListAdapter(this, channellist,false);
		list.setAdapter(adapter);
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case NOTICE_VISIABLE:
				initList();
				// Reads the count from the adapter initList has just created, so the notice
				// matches this reload: visible for zero channels, gone otherwise.
				if(adapter.getCount()==0){
					notice.setVisibility(View.VISIBLE);
				}else{
					notice.setVisibility(View.GONE);
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_channellist);
		list = (ListView) findViewById(R.id.channel_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(ChannelListActivity.this,ContentListActivity.class);
				// Extras come from the adapter by position, so they match the sorted order on
				// screen; isAttended is always true from this screen.
				it.putExtra("channelcode", adapter.getChannelCode(position));
				it.putExtra("channelname", adapter.getChannelName(position));
				it.putExtra("channelhead", adapter.getChannelHead(position));
				it.putExtra("isAttended",true);
				startActivity(it);
			}
		});
		notice = (TextView)findViewById(R.id.note_view);
	}
	
	private void initBroadcastReceiver(){
		// The receiver is kept in mReceiver so onDestroy can unregister the same instance that is
		// registered here.
		mReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("");
		registerReceiver(mReceiver, filter);
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("")){
				getmHandler().sendEmptyMessage(NOTICE_VISIABLE);
			}
		}
	}
}
