/*
 * Base screen that ties together the subclass's layout, the title-bar views and server calls.
 * sendHttpMsg runs a request on HttpPoster.EXECUTOR and returns its ResponseMsg to initHandler on
 * the main thread through mHandler, with msgno as the what. The show and hide helpers tolerate a
 * missing view, so one layout can omit any title-bar item.
 */
package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fegroup.yuandong.R;
import com.welmerex.mobileark.net.HttpPoster;
import com.welmerex.mobileark.net.event.RequestMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;

/**
 * The base of every screen: the title bar, the screen's Handler and the setup hooks.
 * onCreate runs initLayout, findAllButton and initButtonCallBack in that order. A screen may run
 * them again or set its content later, so a title-bar view that is not there is skipped.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected TextView titleText;
    protected View titleImage;
    protected ImageView mobark_img_first;
    protected ImageView mobark_img_second;
    protected ImageView mobark_img_third;
    protected TextView mobark_righttitle;
    protected View backImage;
    protected View imUserState;
    protected View mobark_cancle;
    protected long time;

    private boolean swipeBackEnable = true;


    /**
     * Bound to the main Looper, so initHandler always runs on the UI thread, even for messages
     * sent from the worker in sendHttpMsg. As an anonymous inner class, the Handler refers to this
     * Activity.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            initHandler(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout must set the content view, because findAllButton looks views up in it; any
        // view missing from the layout binds to null.
        initLayout();
        findAllButton();
        // Runs last, so listeners attach to the views just bound.
        initButtonCallBack();
    }

    public abstract void initLayout();

    public abstract void initHandler(Message msg);

    /** Binds the title-bar views; only binds, so it may run more than once. */
    public void findAllButton() {
        // Each field's type decides the cast, so an id whose view has a different type throws
        // ClassCastException at this assignment.
        titleText = $(R.id.titleText);
        titleImage = $(R.id.titleImage);
        mobark_img_first = $(R.id.mobark_img_first);
        mobark_img_second = $(R.id.mobark_img_second);
        mobark_img_third = $(R.id.mobark_img_third);
        mobark_righttitle = $(R.id.mobark_righttitle);
        backImage = $(R.id.mobark_img_back);
        imUserState = $(R.id.imUserState);
        mobark_cancle = $(R.id.mobark_cancle);
    }

    public void initButtonCallBack() {
        if (backImage != null) {
            // A new listener replaces any earlier one, so running this again does no harm.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Only a screen that itself implements View.OnClickListener receives the first right
        // button's clicks; on other screens the button gets no listener here.
        if (mobark_img_first != null && this instanceof View.OnClickListener) {
            mobark_img_first.setOnClickListener((View.OnClickListener) this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Posts the request to the server off the main thread, fills the response from the answer
     * (or marks it failed) and hands it to initHandler with what = its msgno.
     */
    public void sendHttpMsg(final RequestMsg event, final ResponseMsg rsp) {
        // Runs on a pooled thread because post blocks on network I/O.
        HttpPoster.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // toJson and the post both run here, so a JSONException from building the body
                    // is handled the same way as a network failure.
                    rsp.parse(HttpPoster.post(event.getPath(), event.toJson()));
                } catch (Exception e) {
                    // Any exception, including a status other than 200, becomes a failed response
                    // whose message is the exception's text.
                    rsp.setFailed(e.toString());
                }
                // Sent after success and failure alike, so initHandler gets exactly one message
                // per call. msg.obj is the same rsp instance the caller passed in.
                mHandler.obtainMessage(rsp.getMsgno(), rsp).sendToTarget();
            }
        });
    }

    /**
     * Lets every caller pass a view that may be missing from the layout.
     */
    private static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void showLeftBtnLayout() {
        show(backImage);
    }

    /** Shows the right button pair: the first (search) and the second button. */
    public void showRightBtnLayout() {
        show(mobark_img_first);
        show(mobark_img_second);
    }

    /**
     * Sets the image before showing it; when there is no third view, nothing happens.
     */
    public void showThirdBtnLayout(int drawableResId) {
        if (mobark_img_third != null) {
            mobark_img_third.setImageResource(drawableResId);
            show(mobark_img_third);
        }
    }

    public void showRightTxt(String text) {
        if (mobark_righttitle != null) {
            mobark_righttitle.setText(text);
            show(mobark_righttitle);
        }
    }

    public void setImUserState(String state) {
        // instanceof also rejects null, so a missing view or one that is not text is skipped.
        if (imUserState instanceof TextView) {
            ((TextView) imUserState).setText(state);
            show(imUserState);
        }
    }

    public void showDisturbBtnLayout() {
        // Looked up on each call instead of being bound in findAllButton; show handles a missing
        // view.
        show($(R.id.mobark_img_disturb));
    }

    public void hideDisturbBtnLayout() {
        View disturb = $(R.id.mobark_img_disturb);
        if (disturb != null) {
            disturb.setVisibility(View.GONE);
        }
    }

    /**
     * A String argument picks this overload over Activity's setTitle(CharSequence), so the text
     * goes to the title-bar view, not the window title.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Sends a resource title to the title-bar text too, instead of the window title that
        // Activity's own version sets.
        setTitle(getString(titleId));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showProgressBar() {
        // Looked up on each call, like the disturb button, and skipped when the layout has no
        // progress view.
        show($(R.id.mobark_progress));
    }

    public void hideProgressBar() {
        View progress = $(R.id.mobark_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /** The app has no swipe-back gesture; the choice is only kept. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }
}
