/*
 * Shows a gesture-pattern screen that does one of five jobs, chosen by the boolean extras it was
 * started with: unlock the app, check the old pattern and then set a new one, set a pattern when
 * the lock is turned on, set one at first login, or confirm the pattern to turn the lock off.
 * onCreate loads the stored pattern hash from SharedPreferencesHelper into pwd and sets up the
 * chosen mode. The LocusPassWordView completion listener hashes each drawing with Md5Utils and
 * compares it with pwd. On a match it saves the result to preferences, starts or stops
 * LockService, reports back to the caller and finishes. The handlers re-read the mode extras from
 * the kept launch intent, and pwd doubles as state: when it is empty, the next drawing begins a
 * new pattern.
 */
package com.welmerex.mobileark.watchdog.service;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.pad.GesturePadActivity;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.app.WsActivity;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable;

import java.util.Calendar;
import java.util.Locale;

public class WatchDogMySelfActivity extends BaseActivity {
	
	/**
	 * Launch intent, kept so the key, click and completion handlers can re-read the mode extras at
	 * any time.
	 */
	Intent intent;
	SharedPreferencesHelper sph = null;
	

	private LocusPassWordView mPwdView;
	private LockIndicator mPwdView_small;
	private TextView passWordText;
	private TextView passWordWarnText;
	private TextView pwdSet;
	
	/**
	 * Hash the next drawing is compared with: the stored hash when unlocking or verifying, the
	 * first drawing's hash while a new pattern is being confirmed, and empty when the next drawing
	 * starts a new pattern.
	 */
	String pwd = null;
	/**
	 * Counts matches in modify mode. Trace: the old pattern matches (1) and pwd is cleared. The
	 * new pattern is drawn, which is not compared. It is drawn again and matches (2), so the new
	 * hash is saved.
	 */
	private int passedTime = 0;
	/**
	 * Consecutive wrong drawings in the counted modes; a match resets it to 0, and at 5 the lock
	 * is switched off.
	 */
	private int pwdTime = 0;
	/**
	 * True only while modify mode is still checking the old pattern; cleared on the first match.
	 */
	private boolean pwdVerify = false;
	/**
	 * Set once the old pattern has been verified, so that later mismatches are treated as
	 * confirmation errors and are not counted toward the five-attempt limit.
	 */
	private boolean modifyVerified = false;
	
	/**
	 * Message code that initHandler turns into a logout request.
	 */
	private final int LOGOUT_MSGNO = 2;
	private String mPasswordCopy = "";
	private RelativeLayout topLay;
	/**
	 * Set when the phone pattern-settings screen is opened, so that onResume reloads the stored
	 * hash after returning from it.
	 */
	private boolean isManagepassword = false;
	
	/**
	 * Static flag, set true only when no mode extra was given (plain unlock) and false in every
	 * other mode.
	 */
	public static boolean OPENGESTRUE = false;
	/**
	 * Request code for the pattern-settings screen; onActivityResult finishes this screen when
	 * that request returns RESULT_OK.
	 */
	public static final int ISPWDCHECKED = 2;
	protected static final boolean defaultValue = false;
	/**
	 * Explicit LockService intent with its action set; it is started when a lock is set and
	 * stopped after five failures on an unmanaged device.
	 */
	private Intent intentfilter;
	private ImageView person_img;

	/**
	 * Avatar URL. It is cached in the preference "photoUrlPre" on the first run, and later runs
	 * use the cached value instead of the one from Global.
	 */
	public static String photoUrl = "";
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("WatchDogMySelfActivity", "restart");

		showLeftBtnLayout();
		setSwipeBackEnable(false);
		// Applies the saved language before any title or hint strings are set, so they are taken
		// from the chosen locale.
		languageSet();
		String image = GlobalSet.FACE_IMG_URL;

		photoUrl = Global.getInstance().getImageUrl(image);
		String url = ActivityUtil.getPreference(getApplicationContext(), "photoUrlPre", "");
		// The preference is empty only the first time, so the URL built from Global is stored once
		// and afterwards the stored copy wins.
		if (StringUtils.isEmpty(url)) {
			ActivityUtil.savePreference(getApplicationContext(), "photoUrlPre", photoUrl);
		} else {
			photoUrl = ActivityUtil.getPreference(getApplicationContext(), "photoUrlPre", "");
		}
		
		intentfilter = new Intent(WatchDogMySelfActivity.this,LockService.class);
		intentfilter.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());
		// Stored hash; when it is empty, the first drawing is taken as the start of a new pattern.
		pwd = sph.getString("password", "");

		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mobark_icon_default)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();

		
		intent = getIntent();
		// The first matching extra decides the mode, in this order; with none of them the screen
		// is a plain unlock.
		if (intent.getBooleanExtra("modifyHandPw", false)) {
				
			passWordText.setText(R.string.more_watch_old);
			this.setTitle(R.string.more_watch_validate);
			pwdVerify = true;
			OPENGESTRUE = false;
		}else if (intent.getBooleanExtra("openHandLock", false)) {
			
			// Emptying pwd makes the first drawing start a new pattern instead of being compared
			// with the stored one.
			pwd = "";
			this.setTitle(R.string.more_watch_set);
			pwdVerify = false;
			OPENGESTRUE = false;
			
			// Setup modes swap the avatar for the LockIndicator, which echoes the first drawing
			// back.
			person_img.setVisibility(View.GONE);
			mPwdView_small.setVisibility(View.VISIBLE);
		
		}else if (intent.getBooleanExtra("cancelHandLock", false)) {
			
			this.setTitle(R.string.more_watch_validate);
			OPENGESTRUE = false;
		}else if(intent.getBooleanExtra("IsFirstLogin", false)){
			backImage.setVisibility(View.GONE);
			this.setTitle(R.string.more_watch_set);
			// The ignore option is offered only when the pattern is not forced; the right-title
			// click handler recognises it by this text.
			if(!GlobalSet.ISPWDFORCED){
				this.showRightTxt(Utils.getString(R.string.more_watch_ignore));
			}
			pwdVerify = false;
			OPENGESTRUE = false;
			person_img.setVisibility(View.GONE);
			mPwdView_small.setVisibility(View.VISIBLE);
		}else {
			// Unlock mode hides the top bar and shows pwdSet, the link to the pattern settings.
			passWordText.setText(R.string.more_watch);
			topLay.setVisibility(View.INVISIBLE);
			pwdSet.setVisibility(View.VISIBLE);
			OPENGESTRUE = true;
		}
		
		// A local face bitmap is preferred when AppConstant.isNeedUpdateFace is set, wrapped in a
		// CircleDrawable to match the circle displayer. Otherwise, or when no bitmap is found,
		// photoUrl is loaded, and nothing is loaded when the URL is empty.
		if (AppConstant.isNeedUpdateFace) {
			Bitmap icon = AppConstant.getLocalFace(WatchDogMySelfActivity.this, true);
			if(icon ==null){
				if(!StringUtils.isEmpty(photoUrl)){
					imageLoader.displayImage(photoUrl, person_img,
							options);
				}
			}else {
				CircleDrawable icondDrawable = new CircleDrawable(
						icon, null, 0);
				person_img.setImageDrawable(icondDrawable);
			}
		}else{
			if(!StringUtils.isEmpty(photoUrl)){
				imageLoader.displayImage(photoUrl, person_img,
						options);
			}
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Reapplies the saved language, because a configuration change brings in the system
		// locale.
		languageSet();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only after the pattern-settings screen, which may have saved a new hash.
		if (isManagepassword) {
			pwd = sph.getString("password", "");
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In modify, open and first-login modes, open-lock reports HASPWDSET false. A forced first
		// login sends the user to the home screen without finishing, so the pattern is still
		// required on return. Every other case just finishes. Cancel mode falls through to the
		// lock-screen branch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (intent.getBooleanExtra("modifyHandPw", false) || intent.getBooleanExtra("openHandLock", false) || intent.getBooleanExtra("IsFirstLogin", false))) {
			
			if (intent.getBooleanExtra("openHandLock", false)) {
				Intent backIntent1 = new Intent();
				backIntent1.putExtra("HASPWDSET", false);
				setResult(RESULT_OK, backIntent1);
			}
			if (intent.getBooleanExtra("IsFirstLogin", false) && GlobalSet.ISPWDFORCED) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory( Intent.CATEGORY_HOME);
				startActivity(intent);
			}else {
				finish();
			}
			
		}else{
			// Lock screen: back goes to the home screen instead of the locked app
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Going home marks LockTask.verifyFlag true, whereas a successful unlock sets it
				// false.
				LockTask.verifyFlag = true;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory( Intent.CATEGORY_HOME);
				startActivity(intent);
				finish();
			}
		}
		// The default back handling still runs after the handling above.
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void initHandler(Message msg) {
		// LOGOUT_MSGNO is posted by the five-failure dialog and sends a LogoutReqEvent, with a
		// LogoutRsp to receive the reply.
		switch (msg.what) {
		case 1013:
			if (msg.obj instanceof LogoutRsp) {
				
			}
			break;

		case LOGOUT_MSGNO:
			LogoutReqEvent event = new LogoutReqEvent();
			LogoutRsp logoutrsp = new LogoutRsp();
			sendHttpMsg(event, logoutrsp);
			break;

		default:
			break;
		}
	}
	
	

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// Tablets open GesturePadActivity and phones open GesturePwdSetActivity, both under
		// ISPWDCHECKED; only the phone path flags the reload in onResume.
		pwdSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityUtil.isPad(WatchDogMySelfActivity.this)) {
					Intent windowIntent = new Intent(WatchDogMySelfActivity.this,
							GesturePadActivity.class);
					startActivityForResult(windowIntent,  ISPWDCHECKED);
				}else {
					Intent windowIntent = new Intent(WatchDogMySelfActivity.this,
							GesturePwdSetActivity.class);
					startActivityForResult(windowIntent, ISPWDCHECKED);
					isManagepassword = true;
				}
			}
		});

		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				boolean passed = false;
				Md5Utils md5 = new Md5Utils();
				
				// No stored pattern yet: this drawing is the first of two for a new pattern
				if (pwd.length() == 0) {
					// The first drawing's hash is kept in pwd, the view is cleared and the
					// indicator shows the path; the next drawing is compared with it.
					pwd = md5.toMd5(mPassword, "");
					mPwdView.clearPassword();
					mPwdView.invalidate();
					passWordText.setText(R.string.more_watch_draw_next);
					passWordText.setTextColor(Color.parseColor("#8e8e8e"));
					mPwdView_small.setPath(mPassword);
					passWordText.setTextColor(Color.parseColor("#8e8e8e"));
					passWordText.invalidate();
					
				}else {
					String secondPwd = md5.toMd5(mPassword, "");
					// A match clears the failure count, and in modify mode it ends the check of
					// the old pattern.
					if (secondPwd.equals(pwd)) {
						passed = true;
						pwdTime = 0;
						if (pwdVerify) {
							pwdVerify = false;
							modifyVerified = true;
						}
						passWordWarnText.setVisibility(View.GONE);
						
					} else {
						mPwdView.markError();
						Animation shake = AnimationUtils.loadAnimation(
								WatchDogMySelfActivity.this, R.anim.mobark_watchdog_shake);
						
						// In setup modes, or after the old pattern has been verified, a mismatch
						// is a confirmation error: it is not counted and offers a reset while no
						// old-pattern check is pending.
						if(intent.getBooleanExtra("openHandLock", false)|| modifyVerified || intent.getBooleanExtra("IsFirstLogin", false)){
							passWordText.setText(R.string.more_watch_draw_error);
							passWordText.setTextColor(Color.parseColor("#ffff695e"));
							passWordText.startAnimation(shake);
							if (!pwdVerify)
								showRightTxt(Utils.getString(R.string.more_watch_reset));
						}else {
							// After five wrong attempts the lock is turned off and the user must log in again
							pwdTime = pwdTime + 1;
							// Trace: after the third miss pwdTime is 3 and the hint shows 5 - 3 =
							// 2 tries left. At 5, isOpenHandLock is cleared, and LockService is
							// stopped only when the MDM agent reports the device as unmanaged.
							if (pwdTime == 5) {
								if(!MAEngineManager.getInstance().getMdmAgent().isDeviceManaged()){
									sph.putBoolean("isOpenHandLock", false);
									stopService(intentfilter);
								}else {
									sph.putBoolean("isOpenHandLock", false);
								}
								
								CustomDialog.Builder customBuilder = new CustomDialog.Builder(
										WatchDogMySelfActivity.this);
								customBuilder
										.setIconVisible(false)
										.setMessage(R.string.more_watch_error)
										.setMessageTxtGravity(Gravity.CENTER_VERTICAL
												| Gravity.CENTER_HORIZONTAL)
										.setPositiveButton(R.string.item_ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														// The logout request is sent only when online; the
														// relogin runs either way.
														if (!WsActivity.offLine) {
															getmHandler().sendEmptyMessage(
																	LOGOUT_MSGNO);
														}
														Utils.doRelogin(WatchDogMySelfActivity.this);
														Utils.isLoginShow(WatchDogMySelfActivity.this);
														finish();

													}
												}).create().show();

							}
							
							// This also runs at pwdTime 5, so the hint shows 0 tries while the
							// dialog is open.
							passWordText.setText(Utils.getString(R.string.more_watch_tip)+ (5 - pwdTime)+ Utils.getString(R.string.more_watch_ci));
							passWordText.setTextColor(Color.parseColor("#ffff695e"));
							if (intent.getBooleanExtra("modifyHandPw", false) && !pwdVerify) {
								showRightTxt(Utils.getString(R.string.more_watch_reset));
							}
						}
						
						passWordWarnText.setTextColor(Color.parseColor("#ffff695e"));
						passWordText.startAnimation(shake);
						passWordWarnText.startAnimation(shake);
						// The avatar shakes only when it is shown, which is never in the setup
						// modes.
						if (person_img.getVisibility() == View.VISIBLE) {
							person_img.startAnimation(shake);
					    }		
					}
				}
				if (passed) {
					// The first match (the old pattern) clears pwd and switches to setting a new
					// pattern; the second match confirms the new one.
					if (intent.getBooleanExtra("modifyHandPw", false)) {
						passedTime = passedTime + 1;
						pwd = "";
						mPwdView.clearPassword();
						mPwdView.invalidate();
						passWordText.setText(R.string.more_watch_draw);
						WatchDogMySelfActivity.this.setTitle(R.string.more_watch_set);
						
						person_img.setVisibility(View.GONE);
						mPwdView_small.setVisibility(View.VISIBLE);
						
						passWordText.setTextColor(Color.parseColor("#8e8e8e"));
						passWordText.invalidate();
						
						
						if (passedTime == 2) {
							// Saves the new hash both to preferences and through Global.
							sph.putString("password",  md5.toMd5(mPassword, ""));
							Global.getInstance().changeGesturesPassword(md5.toMd5(mPassword, ""));
							showToast(R.string.more_watch_set_success);
							mPasswordCopy = mPassword;
							finish();
						}
					}else if(intent.getBooleanExtra("openHandLock", false) || intent.getBooleanExtra("IsFirstLogin", false)){
						// Saves the hash. The caller receives HASPWDSET true only when this is
						// neither a first login nor a forced pattern; otherwise isOpenHandLock is
						// written here. LockService is then started and the current time in
						// milliseconds is stored in time.
						LockTask.verifyFlag = false;

						sph.putString("password", md5.toMd5(mPassword, ""));
						
						if(!LockTask.isFirstLogin && !GlobalSet.ISPWDFORCED){
							Intent backIntent1 = new Intent();
							backIntent1.putExtra("HASPWDSET", true);
							setResult(RESULT_OK, backIntent1);
						}else{
							sph.putBoolean("isOpenHandLock", true);
						}

						startService(intentfilter);
						time = Calendar.getInstance().getTimeInMillis();
						
						Global.getInstance().changeGesturesPassword(md5.toMd5(mPassword, ""));
						showToast(R.string.more_watch_set_success);
						mPasswordCopy = mPassword;
						finish();
					}else if(intent.getBooleanExtra("cancelHandLock", false)){
						
						 // Overwrites the stored hash, clears isOpenHandLock and tells the caller
						 // HASPWDCANCEL true.
						 sph.putString("password", md5.toMd5("", ""));
						 sph.putBoolean("isOpenHandLock", false);
						
						 Intent backIntent1 = new Intent();
					     backIntent1.putExtra("HASPWDCANCEL", true);
					     setResult(RESULT_OK, backIntent1);
					     finish();
					}else {
						// Plain unlock: clears LockTask.verifyFlag and closes the lock screen.
						LockTask.verifyFlag = false;
						finish();
					}

				}
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The back image acts only in modify, open and cancel modes; in unlock and
				// first-login modes a tap does nothing.
				if (intent.getBooleanExtra("modifyHandPw", false) || intent.getBooleanExtra("openHandLock", false)|| intent.getBooleanExtra("cancelHandLock", false)) {
					
					if (intent.getBooleanExtra("openHandLock", false)) {
						Intent backIntent1 = new Intent();
						backIntent1.putExtra("HASPWDSET", false);
						setResult(RESULT_OK, backIntent1);
					}else if(intent.getBooleanExtra("cancelHandLock", true)) {
						Intent backIntent1 = new Intent();
						backIntent1.putExtra("HASPWDCANCEL", false);
						setResult(RESULT_OK, backIntent1);
					}
					finish();
				}
			}
		});
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right title serves two roles, told apart by its text: "ignore" sets
				// isloginshow false and leaves; any other text resets the pattern being drawn.
				if(mobark_righttitle.getText().toString().equals(Utils.getString(R.string.more_watch_ignore))){
					SharedPreferencesHelper.getInstance(WatchDogMySelfActivity.this).putBoolean("isloginshow", false);
					finish();
				}else {
					pwd = "";
					mPwdView.clearPassword();
					mPwdView.invalidate();
					passWordText.setText(R.string.more_watch_draw);
					passWordWarnText.setVisibility(View.GONE);
					passWordText.setTextColor(Color.parseColor("#8e8e8e"));
					passWordText.invalidate();
					mPwdView_small.setPath("");
					
					// After a reset, first login brings the ignore option back unless the pattern
					// is forced; in other modes the button stays hidden until the next
					// confirmation error shows it.
					if(intent.getBooleanExtra("IsFirstLogin", false)){
						if(GlobalSet.ISPWDFORCED){
							mobark_righttitle.setVisibility(View.GONE);
						}else {
							mobark_righttitle.setText(R.string.more_watch_ignore);
						}
					}else {
						mobark_righttitle.setVisibility(View.GONE);
					}
					
				}
				
			}
		});

	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void findAllButton() {
		super.findAllButton();

		// The views found here are used by onCreate and by every listener set in
		// initButtonCallBack.
		mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
		mPwdView_small = (LockIndicator) findViewById(R.id.mPassWordView_small);

		passWordText = (TextView) findViewById(R.id.multi_tv_token_time_hint);
		passWordWarnText = (TextView) findViewById(R.id.multi_tv_false_hint);
		pwdSet = (TextView) findViewById(R.id.reset);
		person_img = (ImageView) findViewById(R.id.person_img);
		topLay = (RelativeLayout) findViewById(R.id.mobark_topbar_layout);
		
	}

	@Override
	public void initLayout() {
		// The ids looked up in findAllButton are read from whichever of these three layouts is
		// set.
		if (ActivityUtil.isPad(this)) {
			setContentView(R.layout.mobark_watchdog_pad_myself);
		} else if(ActivityUtil.isPhoneHD(this)){
			setContentView(R.layout.mobark_watchdog_phone_hd);
		} else {
			setContentView(R.layout.mobark_watchdog_myself);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ISPWDCHECKED:
			// When the settings screen reports RESULT_OK, the new hash is reloaded and this screen
			// closes; any other result leaves it open.
			if (resultCode == RESULT_OK) {
				pwd = sph.getString("password", "");
				finish();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Clears LockTask.isFirstLogin, which the open-lock success path checks when deciding
		// whether to report HASPWDSET.
		LockTask.isFirstLogin = false;
		super.onDestroy();
	}
	
	private void languageSet(){
		// "en" selects English and "cn" simplified Chinese; any other value leaves the current
		// locale. updateConfiguration changes the shared Resources, so later string lookups use
		// the chosen locale.
		String language = com.welmerex.mos.contact.utils.ActivityUtil.getPreference(getApplicationContext(), "language", "", false);
        if("en".equals(language)){
            Resources resources = getResources(); 
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            confiObj.locale=Locale.ENGLISH;
            resources.updateConfiguration(confiObj, dm);
            Log.e("EN",""+confiObj.locale);
        }else if("cn".equals(language)){
            Resources resources = getResources(); 
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            confiObj.locale=Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(confiObj, dm);
            Log.e("EN",""+confiObj.locale);
        }
	}
}
