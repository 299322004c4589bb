/*
 * Lays the chat's pictures out as a four-column grid of thumbnails and returns the index of the
 * one tapped. The list comes from YuntxMsgManger.getChatImgList, with the session id, the group
 * check and the private flag all taken from the passed message.
 */
package com.welmerex.mediaselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;

/**
 * The pictures of the chat of the given message ("IMINFORM"), in the viewer's order; a tap
 * answers RESULT_OK with the picture's "position".
 */
public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YuntxBaseMsg notice = (YuntxBaseMsg) getIntent().getSerializableExtra("IMINFORM");
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        // Resource id 0 is fine because getView builds every cell itself and never inflates a
        // layout.
        grid.setAdapter(new ArrayAdapter<YuntxBaseMsg>(this, 0, YuntxMsgManger.getInstance(this).getChatImgList(
                YuntxImUtil.isGroupMessage(notice.getSessionid()), notice.getSessionid(), notice.getPrivatemsg())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as ImageViews and just given the new thumbnail.
                ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                IMUtil.setimage(IMUtil.getSmallImageUrl(getItem(position)), view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the grid index, which matches the order of the list
                // getChatImgList returned.
                setResult(RESULT_OK, new Intent().putExtra("position", position));
                finish();
            }
        });
        setContentView(grid);
    }
}
