/*
 * Builder collects the choices as views in a white vertical LinearLayout, and create wraps that
 * layout in a focusable popup of the chosen width. Each item's click dismisses the popup through
 * the builder's popup field, which create assigns. It then passes the item's two params to that
 * item's own listener.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fegroup.yuandong.R;

/** A column of choices; a click dismisses it and reports the choice's two params. */
public class ChoicePopupWindow extends PopupWindow {

    private ChoicePopupWindow(View content, int width) {
        // The height wraps the items; true makes the popup focusable.
        super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static class Builder {

        public interface OnItemClickListenerWithParams {
            void onItemClick(View v, Object arg1, Object arg2);
        }

        private final Context context;
        private final LinearLayout items;
        private ChoicePopupWindow popup;
        /**
         * Wraps the widest item unless setWidth is called.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * When true, create appends a cancel item before building the popup.
         */
        private boolean cancel;

        public Builder(Context context) {
            this.context = context;
            items = new LinearLayout(context);
            items.setOrientation(LinearLayout.VERTICAL);
            items.setBackgroundColor(0xFFFFFFFF);
        }

        public Builder addItemNormal(String text, int textSize, int textColor, final Object param1,
                                     final Object param2, final OnItemClickListenerWithParams l) {
            TextView item = new TextView(context);
            item.setText(text);
            item.setTextSize(textSize);
            item.setTextColor(textColor);
            // Padding is in pixels; setTextSize reads textSize as sp.
            item.setPadding(20, 20, 20, 20);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popup is read at click time and refers to the window made by the latest
                    // create call.
                    popup.dismiss();
                    if (l != null) {
                        l.onItemClick(v, param1, param2);
                    }
                }
            });
            items.addView(item);
            return this;
        }

        public Builder addItemWithDivLine(String text, int textSize, int textColor, Object param1,
                                          Object param2, OnItemClickListenerWithParams l) {
            addItemNormal(text, textSize, textColor, param1, param2, l);
            View line = new View(context);
            line.setBackgroundColor(0xFFDDDDDD);
            // A full-width line one pixel high follows the item.
            items.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder showCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public ChoicePopupWindow create(int type) {
            if (cancel) {
                // The cancel item has null params and no listener, so it only dismisses the popup;
                // it is appended again on every create call while cancel is true.
                addItemNormal(context.getString(R.string.mobark_cancel), 14, 0xFF4F535C, null, null, null);
            }
            // The builder's items layout becomes the popup's content.
            popup = new ChoicePopupWindow(items, width);
            return popup;
        }
    }
}
