/*
 * Shows every stored channel, each with the latest content items whose channel code matches,
 * sorted by the jianpin field and navigable through a letter index on the right. onCreate loads
 * the data and builds the adapter once. Each onResume reloads from ChannelDB through DataFresh,
 * hands the new list to that same adapter and posts NOTICE_VISIABLE so initHandler toggles the
 * empty notice and the index bar. Tapping a row opens ContentListActivity and then calls
 * resetLatestContentByCode for that channel; the nav buttons open ChannelSearchActivity in local
 * or server mode.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.channel.adapter.ChannelListIndexAdapter;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.RightIndexListView;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ChannelListIndexActivity extends BaseActivity {
	
	private static final String TAG = ChannelListActivity.class.getSimpleName();
	private ListView list;
	private ChannelListIndexAdapter adapter;
	private ChannelDB db;
	
	private ArrayList<CMSChannelInfo> channellist;
	private ArrayList<ContentInfo> contentlist;
	
	private TextView notice;
	private TextView alphaEffect;
	private RightIndexListView rightListView;
	
	public static final int NOTICE_VISIABLE = 21012;
	public static final int CHANNEL_LISTNO = 21011;
	
	/**
	 * Starts ChannelListIndexActivity for a result.
	 * @param context
	 * @param requestCode
	 */
	public static void actionStart(final Context context,int requestCode) {

		// The cast below means context must be an Activity; any other Context throws
		// ClassCastException.
		Intent intent = new Intent(context,ChannelListIndexActivity.class);
		((Activity)context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findAllButton();
		showLeftBtnLayout();
		findAllButton();
		setTitle(this.getResources().getString(R.string.contact_channel));
		// initList must run here because onResume calls setData on the adapter it creates, and
		// Android always calls onCreate before the first onResume.
		initList();
		addChannel();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// DataFresh replaces channellist with a fresh query, and setData hands that new list to
		// the existing adapter instead of building a new one as initList does.
		DataFresh();
		adapter.setData(channellist);
		adapter.notifyDataSetChanged();
		// Posted after the adapter is updated so getCount in initHandler sees the refreshed data.
		getmHandler().sendEmptyMessage(NOTICE_VISIABLE);
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ChannelListIndexActivity.this,ChannelSearchActivity.class);
				it.putExtra("FROMLOCAL", true);
				startActivityForResult(it,1);
			}
		});
		mobark_img_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ChannelListIndexActivity.this,ChannelSearchActivity.class);
				it.putExtra("FROMLOCAL", false);
				startActivityForResult(it,1);
			}
		});
	}
	
	private void initList(){
		db = ChannelDB.getInstance();
		channellist = db.queryAllChannel();
		contentlist = db.queryLatestContent();
		if(channellist == null){
			channellist = new ArrayList<CMSChannelInfo>();
		}
		if(contentlist == null){
			contentlist = new ArrayList<ContentInfo>();
		}
		// The nested loop attaches every content item whose channelCode equals the channel's, so
		// the cost grows with channels times content items; a channel with no match gets no list
		// created here.
		Iterator<CMSChannelInfo> it = channellist.iterator();
		while (it.hasNext()) {
			CMSChannelInfo cms = it.next();
			Iterator<ContentInfo> it2 = contentlist.iterator();
			while(it2.hasNext()){
				ContentInfo content = it2.next();
				if(cms.channelCode.equals(content.channelCode)){
					if(cms.mContentInfos==null){
						cms.mContentInfos = new ArrayList<ContentInfo>();
					}
					cms.mContentInfos.add(content);
				}
			}
		}
		// Order is ascending by jianpin through ChannelComparator, not by publish time.
		Collections.sort(channellist,new ChannelComparator());
		adapter = new ChannelListIndexAdapter(this, channellist,false);
		list.setAdapter(adapter);
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case NOTICE_VISIABLE:
				// With no channels the notice replaces the letter index; otherwise the index is
				// shown and the notice hidden.
				if(adapter.getCount()==0){
					notice.setVisibility(View.VISIBLE);
					rightListView.setVisibility(View.GONE);
				}else{
					notice.setVisibility(View.GONE);
					rightListView.setVisibility(View.VISIBLE);
				}
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Repeats initList's load and matching but creates no adapter; onResume passes the result to
	 * the existing one.
	 */
	private void DataFresh(){
		db = ChannelDB.getInstance();
		channellist = db.queryAllChannel();
		contentlist = db.queryLatestContent();
		if(channellist == null){
			channellist = new ArrayList<CMSChannelInfo>();
		}
		if(contentlist == null){
			contentlist = new ArrayList<ContentInfo>();
		}
		Iterator<CMSChannelInfo> it = channellist.iterator();
		while (it.hasNext()) {
			CMSChannelInfo cms = it.next();
			Iterator<ContentInfo> it2 = contentlist.iterator();
			while(it2.hasNext()){
				ContentInfo content = it2.next();
				if(cms.channelCode.equals(content.channelCode)){
					if(cms.mContentInfos==null){
						cms.mContentInfos = new ArrayList<ContentInfo>();
					}
					cms.mContentInfos.add(content);
				}
			}
		}
		Comparator<CMSChannelInfo> comparator = new Comparator<CMSChannelInfo>() {
			public int compare(CMSChannelInfo lhs, CMSChannelInfo rhs) {
				
				if(rhs.mContentInfos.size() < 1 && lhs.mContentInfos.size() < 1){
					return 0;
				}
				else if(rhs.mContentInfos.size() < 1){
					return -1;
				}
				else if(lhs.mContentInfos.size() < 1){
					return 1;
				}
				else{
					return rhs.mContentInfos.get(0).mPublishTime.compareTo(lhs.mContentInfos.get(0).mPublishTime);
				}
			}
			
		};
		// Sorts only when there are at least two channels, using ChannelComparator as initList
		// does.
		if(channellist != null && channellist.size() > 1){
			Collections.sort(channellist,new ChannelComparator());
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_channel_list_index);
		list = (ListView) findViewById(R.id.channel_list);
		alphaEffect = $(R.id.alpha_effect);
		rightListView = $(R.id.rightListView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(ChannelListIndexActivity.this,ContentListActivity.class);
				it.putExtra("channelcode", adapter.getChannelCode(position));
				it.putExtra("channelname", adapter.getChannelName(position));
				it.putExtra("channelhead", adapter.getChannelHead(position));
				it.putExtra("isAttended",true);
				startActivity(it);
				// The code is read from the adapter again by the same position, after the launch
				// of ContentListActivity has been requested.
				db = ChannelDB.getInstance();
				db.resetLatestContentByCode(adapter.getChannelCode(position));
			}
		});
		notice = (TextView)findViewById(R.id.note_view);
		rightListView.setOnRightIndexChangeListener(new RightIndexListView.OnRightIndexChangeListener() {
			
			@Override
			public void onRightIndexChanged(String letter) {
				// A negative position means no channel was found for the letter: the overlay shows
				// the contact_index_null string, hides after 400 ms, and the list does not scroll.
				int position = Util.searchFirstNamePositionByChar(letter, adapter.getChannelList());
				if (position < 0) {
					alphaEffect.setVisibility(View.VISIBLE);
					alphaEffect.setText(Utils.getString(R.string.contact_index_null));
					dismissAlpha();
					return;
				}
				// '#' still scrolls the list but keeps the letter overlay hidden; any other letter
				// is shown upper-cased.
				if (letter.equals("#")) {
					alphaEffect.setVisibility(View.GONE);
				} else {
					alphaEffect.setVisibility(View.VISIBLE);
				}
				alphaEffect.setText(letter.toUpperCase());
				list.setSelectionFromTop(position,0);
				dismissAlpha();
			}
		});
	}
	
	/**
	 * Raw Comparator: callers must pass CMSChannelInfo objects or the casts throw
	 * ClassCastException. It orders by jianpin ascending.
	 */
	class ChannelComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			CMSChannelInfo s1 = (CMSChannelInfo) o1;
			CMSChannelInfo s2 = (CMSChannelInfo) o2;
			return s1.jianpin.compareTo(s2.jianpin);
		}
	}
	
	private void dismissAlpha() {
		// Each call posts its own hide 400 ms later; the new Handler is bound to the calling
		// thread's looper, which is the UI thread for the index listener.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				alphaEffect.setVisibility(View.GONE);
			}
		}, 400);
	}
	
	private void addChannel(){
		mobark_img_third.setImageResource(R.drawable.mobark_navbar_add);
		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a server search (fromLocal false) with request code 0.
				ChannelSearchActivity.actionStart(ChannelListIndexActivity.this, 0, false);
			}
		});
	}
}
