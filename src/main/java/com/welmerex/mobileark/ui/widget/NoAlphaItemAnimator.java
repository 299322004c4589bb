/*
 * The default item animator with change animations turned off, so a changed row is rebound without
 * a fade.
 */
package com.welmerex.mobileark.ui.widget;

import android.support.v7.widget.DefaultItemAnimator;

/** The default row animations, without the cross-fade of a changed row. */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
