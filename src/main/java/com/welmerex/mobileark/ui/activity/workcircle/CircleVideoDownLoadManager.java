/*
 * Downloads a URL into a "_tmp" sibling of the target path, renames it to the target on success
 * and deletes the partial file on failure. Each in-flight download's HttpHandler is kept under its
 * temp path, so a new request for the same target first stops and discards the earlier one. Every
 * callback is forwarded to the optional caller callback after the manager's own bookkeeping.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;

public class CircleVideoDownLoadManager {
	
    public static final String CIRCLE_NEW_ARTICLE_ACTION = "circle_new_article_action";
    
	private Map<String, HttpHandler<File>> videoLoadMap = new HashMap<String, HttpHandler<File>>();
	private Context mContext;
	private CircleVideoDownLoadManager(Context context){
		this.mContext = context;
	}
	private static CircleVideoDownLoadManager mInstance;
	/**
	 * Double-checked lock; the first caller's context is kept and later contexts are ignored.
	 */
	public static CircleVideoDownLoadManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (CircleVideoDownLoadManager.class) {
				if (mInstance == null) {
					mInstance = new CircleVideoDownLoadManager(context);
				}
			}
		}
		return mInstance;
	}
	
	public void downLoadFile(String url, String target_old,final AjaxCallBack<File> callBack){
		final String target = target_old + "_tmp";
		// A repeat request for the same target stops, cancels and deletes the earlier partial
		// download before starting over.
		if (videoLoadMap.containsKey(target)) {
			HttpHandler<File> handler = videoLoadMap.get(target);
			handler.stop();
			handler.cancel(true);
			CircleUtils.deleteFile(target);
			videoLoadMap.remove(target);
		}
		FileUtil.createFile(target);
		FinalHttp down = new FinalHttp();
		HttpHandler<File> handler = down.download(url, target, new AjaxCallBack<File>() {
		    @Override
			public void onStart() {
				super.onStart();
				if(callBack != null){
					callBack.onStart();
				}
			}
		    @Override
			public void onLoading(long count, long current) {
		    	super.onLoading(count, current);
				if(callBack != null){
					callBack.onLoading(count, current);
				}
		    }

		    @Override
		    public void onSuccess(File t, Header[] headers) {
		        super.onSuccess(t, headers);
		        // The rename and map cleanup run before the caller's onSuccess, so the move to the
		        // final path has already been attempted when it fires.
		        FileUtils.renameFile(target, target_old);
				videoLoadMap.remove(target);
				if(callBack != null){
					callBack.onSuccess(t, headers);
				}
		    }

		    @Override
		    public void onFailure(Throwable t, String strMsg) {
		        super.onFailure(t, strMsg);
		        CircleUtils.deleteFile(target);
				videoLoadMap.remove(target);
				if(callBack != null){
					callBack.onFailure(t, strMsg);
				}
		    }
		});
		// Stored once download returns the handler, so a later call for the same target can stop
		// it.
		videoLoadMap.put(target, handler);
	}
}
