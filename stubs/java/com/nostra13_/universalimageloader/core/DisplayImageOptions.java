/*
 * Stand-in for the app's renamed fork of Universal Image Loader: wraps the served UIL 1.9.5 options.
 */
package com.nostra13_.universalimageloader.core;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageForEmptyUri(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
