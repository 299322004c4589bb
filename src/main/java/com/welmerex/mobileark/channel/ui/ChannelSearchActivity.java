/*
 * Searches channels either among those stored in ChannelDB or on the server, chosen by the
 * FROMLOCAL intent extra, and lists the matches. Submitting the search field, by an editor action
 * or the cancel view, goes through checkInput, which stores the keyword and posts
 * LOCALSEARCH_MSGNO or SEARCH_MSGNO. initHandler then either filters the in-memory list or sends a
 * QueryChannelEvent whose reply comes back as message 1036, and both paths end in
 * refreshSearchList. A chosen result opens ChannelDetailActivity, and a RESULT_OK from it is
 * passed on to this activity's caller before finishing.
 */
package com.welmerex.mobileark.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.Logger.L;
import com.welmerex.mobileark.channel.adapter.ChannelSearchListAdapter;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.QueryChannelEvent;
import com.welmerex.mobileark.channel.http.QueryChannelRsp;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.ViewUtil;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ChannelSearchActivity extends BaseActivity {
	private ChannelSearchListAdapter adapter;
	/**
	 * Holds every stored channel, loaded in onCreate only in local mode; SearchLocal reads it.
	 */
	private ArrayList<CMSChannelInfo> list;
	private boolean fromLocal;
	private final String TAG = ChannelSearchActivity.class.getSimpleName();
	private final int SEARCH_MSGNO = 4003;
	private final int LOCALSEARCH_MSGNO = 4004;
	
	View note_view, searchclear_txt;
	EditText inputTxt;
	View cancelTxt;
	View result_layout;
	TextView result_txt;
	ListView channelresult_listview;
	
	public static void actionStart(final Context context,int requestCode,boolean fromLocal) {

		Intent intent = new Intent(context,ChannelSearchActivity.class);
		// FROMLOCAL picks the search mode read in onCreate; when the extra is missing it counts as
		// false, a server search.
		intent.putExtra("FROMLOCAL", fromLocal);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromLocal = getIntent().getBooleanExtra("FROMLOCAL", false);
		if(fromLocal){
			list = ChannelDB.getInstance().queryAllChannel();
			setTitle(this.getResources().getString(R.string.channal_search_title));
		}else{
			setTitle(this.getResources().getString(R.string.channal_search_title_add));
			// Relies on findAllButton having bound note_view before this line.
			note_view.setVisibility(View.GONE);
			// keyword is still null at this point, so this first server query is built without a
			// keyword.
			getmHandler().sendEmptyMessage(SEARCH_MSGNO);
		}
	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_appsearch);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		inputTxt = (EditText) findViewById(R.id.searchbar_input_txt);
		cancelTxt = findViewById(R.id.searchbar_cancel_txt);
		searchclear_txt = findViewById(R.id.searchclear_txt);
		note_view = findViewById(R.id.note_view);
		note_view.setVisibility(View.GONE);
		result_layout = findViewById(R.id.result_layout);
		result_txt = (TextView) findViewById(R.id.result_txt);
		channelresult_listview = (ListView) findViewById(R.id.appresult_listview);
		// The adapter is attached once here; later searches only swap its data through setData.
		adapter = new ChannelSearchListAdapter(this);
		channelresult_listview.setAdapter(adapter);
		showLeftBtnLayout();
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		this.inputTxt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear and cancel views; empty text hides the results
				// and the clear view but leaves the cancel view as it was.
				if (!TextUtils.isEmpty(s)) {
					searchclear_txt.setVisibility(View.VISIBLE);
					cancelTxt.setVisibility(View.VISIBLE);
				} else {
					channelresult_listview.setVisibility(View.INVISIBLE);
					result_layout.setVisibility(View.INVISIBLE);
					searchclear_txt.setVisibility(View.INVISIBLE);
				}
			}
		});
		this.inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// Any editor action starts a search; returning false lets the default handling for
				// that action still run.
				checkInput(inputTxt);
				return false;
			}
		});

		this.searchclear_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputTxt.setText("");
			}
		});
		// The cancel view submits the search through checkInput rather than leaving the screen.
		this.cancelTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkInput(inputTxt);
			}
		});
		this.channelresult_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				Object o = l.getItemAtPosition(position);
				if (o != null) {
					CMSChannelInfo info = (CMSChannelInfo) o;
					if(fromLocal){
						// In local mode the selected channel is marked with isAttention "1" before
						// it is handed to the detail screen.
						info.isAttention = "1";
					}
					Intent it = new Intent(ChannelSearchActivity.this,ChannelDetailActivity.class);
					it.putExtra("channelinfo", info);
					// Request code 1 is the one onActivityResult checks to pass a success back up.
					startActivityForResult(it,1);
				}
			}
		});
	}
	
	private String keyword = null;
	
	private void checkInput(EditText inputTxt){
		String input = inputTxt.getText().toString();
        // Blank input only shows a toast; otherwise the keyword is kept in a field so the handler
        // cases can read it once the message is delivered.
        if(StringUtils.isNotEmpty(input)){
        	note_view.setVisibility(View.GONE);
        	ViewUtil.hideKeyboard(inputTxt);
        	keyword = input;
        	adapter.setUserInput(keyword);
        	if(fromLocal){
    			getmHandler().sendEmptyMessage(LOCALSEARCH_MSGNO);
        	}else{
				getmHandler().sendEmptyMessage(SEARCH_MSGNO);
        	}
        }else{
     	   showToast(ChannelSearchActivity.this.getResources().getString(R.string.channal_search_error_empty));
        }
	}
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			// 1036 is the msgno set on QueryChannelRsp in the SEARCH_MSGNO case, so this handles
			// the server's reply: the progress bar is hidden whether or not the reply is OK, and a
			// failed reply shows its result message.
			case 1036: {
				hideProgressBar();
				if (msg.obj instanceof QueryChannelRsp) {
					QueryChannelRsp rsp = (QueryChannelRsp) msg.obj;
					if (rsp.isOK()) {
						result_layout.setVisibility(View.VISIBLE);
						refreshSearchList(rsp.getChannelList());
					}
					else {
						showToast(rsp.getResultmessage());
					}
				}
				break;
			}
			case LOCALSEARCH_MSGNO:
				refreshSearchList(SearchLocal(keyword));
				break;
			case SEARCH_MSGNO:
				showProgressBar();
			    QueryChannelEvent event = new QueryChannelEvent(keyword);
				QueryChannelRsp rsp = new QueryChannelRsp();
				rsp.setMsgno(1036);
				sendHttpMsg(event,rsp);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Case-sensitive substring match on name, code or description; for example, keyword "new"
	 * matches a channel named "news" but not "News". Matches keep the order of list.
	 */
	private ArrayList<CMSChannelInfo> SearchLocal(String keyword){
		ArrayList<CMSChannelInfo> temp = new ArrayList<CMSChannelInfo>();
		for(CMSChannelInfo info : list){
			if(info.channelName.contains(keyword) || info.channelCode.contains(keyword) || info.description.contains(keyword)){
				temp.add(info);
			}
		}
		return temp;
	}
	
	private void refreshSearchList(ArrayList<CMSChannelInfo> list) {
		result_layout.setVisibility(View.VISIBLE);
		result_txt.setText(this.getResources().getString(R.string.channal_search_result));
		result_txt.setVisibility(View.VISIBLE);
		// A null or empty result hides the list view but leaves the adapter's previous data in
		// place; the result header is shown in both cases.
		if(list!=null && list.size()>0){
			channelresult_listview.setVisibility(View.VISIBLE);
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}else{
			channelresult_listview.setVisibility(View.INVISIBLE);
			L.d(TAG, "current apps is null or size is 0");
		}
		channelresult_listview.postInvalidate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Only a RESULT_OK from the detail screen ends this search screen, and it forwards
				// RESULT_OK to the caller.
				if(resultCode == RESULT_OK){
					setResult(RESULT_OK);
					finish();
				}
				break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
