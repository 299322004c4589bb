/*
 * Stand-in for the app's renamed fork of Universal Image Loader: the served UIL 1.9.5 displayer.
 */
package com.nostra13_.universalimageloader.core.display;

public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
