/*
 * Builds its layout in code: the picture fills the space above an original-size checkbox and a
 * send button. Only the send button returns a result; leaving any other way finishes with the
 * default RESULT_CANCELED.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fegroup.yuandong.R;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;


/**
 * Shows the picture it is given ("image", a MediaItem; "position" "from_camera") before it is
 * sent. Send leaves the picture in MediaCache.tempSelectMedia and returns RESULT_OK with
 * "ORIGINAL" (send it at full size).
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "image" extra must be present; a missing one fails on item.mediaPath below.
        final MediaItem item = (MediaItem) getIntent().getSerializableExtra("image");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(this);
        picture.setImageBitmap(BitmapFactory.decodeFile(item.mediaPath));
        // A height of 0 with weight 1 makes the picture take all the space the checkbox and button
        // leave.
        layout.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final CheckBox original = new CheckBox(this);
        original.setText(R.string.gallery_original);
        layout.addView(original);
        Button send = new Button(this);
        send.setText(R.string.msg_send);
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first leaves exactly this one picture in the shared cache for the
                // caller to read.
                MediaCache.tempSelectMedia.clear();
                MediaCache.tempSelectMedia.add(item);
                setResult(RESULT_OK, new Intent().putExtra("ORIGINAL", original.isChecked()));
                finish();
            }
        });
    }
}
