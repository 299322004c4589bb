/*
 * Shows the images sent in one chat session as a grid under date headers, and opens a photo viewer
 * when one is tapped. onCreate reads the session id, getList loads and prunes the image messages
 * into imgList, filterList folds imgList into dated groups in list, and initData hands list to the
 * adapter and a four-column grid. The span lookup, the click handler and onActivityResult all
 * index into list. So list and imgList must be rebuilt together whenever the images change, as
 * happens after the viewer returns.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fegroup.yuandong.R;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.GroupImageInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.IMGroupImageAdapter;
import com.welmerex.util.IMUtil;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群组相关图片列表
 * 
 */
public class IMGroupImageActivity extends BaseActivity {
    private RecyclerView selectBgRV;//图片列表
    private TextView noimage_view;//暂无图片

    /**
     * Besides naming the session, it decides through YuntxImUtil.isGroupMessage whether group or
     * one-to-one images are loaded and which title is shown.
     */
    private String sessionId;//用来记录是哪一个聊天记录的
    private String imagePath;

    /**
     * Flat list of image messages after pruning and reversal; filterList reads it in this order.
     */
    private ArrayList<YuntxBaseMsg> imgList;
    /**
     * Date groups built from imgList; adapter positions, span sizes and click indexes all come
     * from this list, so it is cleared before each rebuild.
     */
    public List<GroupImageInfo> list = new ArrayList<GroupImageInfo>();

    // 图片adapter
    private IMGroupImageAdapter selectBgAdapter;

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_group_image);

        findAllButton();
        showLeftBtnLayout();
        initButtonCallBack();

        // onCreate uses these two views right after super.onCreate, so they have to be looked up
        // by then.
        selectBgRV = (RecyclerView) findViewById(R.id.mobark_rv_circle_select_bg);
        noimage_view = (TextView) findViewById(R.id.noimage_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The group_id extra is the session id; getList needs it, and the title choice and the
        // empty check below read what it set.
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getStringExtra("group_id");
            getList();
        }

        // 群组相关图片||消息界面图片
        if (YuntxImUtil.isGroupMessage(sessionId)) {
            titleText.setText(R.string.im_chatinfo_image);
        } else {
            titleText.setText(R.string.im_chato_image);
        }

        showProgressBar();
        if ((imgList.size() == 0) || (imgList == null)) {
            noimage_view.setVisibility(View.VISIBLE);
            selectBgRV.setVisibility(View.GONE);
        } else {
            noimage_view.setVisibility(View.GONE);
            selectBgRV.setVisibility(View.VISIBLE);
            // Groups are built only when images exist; with none, list stays empty and the grid is
            // hidden behind the placeholder.
            filterList();
        }
        initData();
        initEvent();
        hideProgressBar();

    }

   //取出列表
    private void getList() {
        imgList = (ArrayList<YuntxBaseMsg>) YuntxMsgManger.getInstance(this).getChatImgList(
                YuntxImUtil.isGroupMessage(sessionId), sessionId, 0);
        // 剔除过期且本地文件无效或未下载完成的图片
        for (int i = 0; i < imgList.size(); i++) {
            File imgfile = new File(imgList.get(i).getLocalpath());
            if (!imgfile.exists() || imgfile.length() <= 0
                    || imgList.get(i).getMediadownloadstatus() == -1 || imgList.get(i).getMediadownloadstatus() == 0) {
                // 超过30天视为过期
                long invalidateTime = 2592000000L;
                if (System.currentTimeMillis() - imgList.get(i).getTimestamp() > invalidateTime) {
                    imgList.remove(i);
                    // Stepping i back re-checks the slot the next element has shifted into after
                    // the removal; without it that element would be skipped.
                    i--;
                }
            }
        }
        Collections.reverse(imgList);
    }
   //过滤时间
    private void filterList() {
        // Each image is compared only with the last group, so runs of the same date string merge.
        // Dates A, A, B, A give three groups: A with 2 images, B with 1 and A with 1.
        for (int i = 0; i < imgList.size(); i++) {
            GroupImageInfo gi = new GroupImageInfo();
            gi.groupTime = IMUtil.getImagedate(imgList.get(i).getTimestamp());
            if (list.size() > 0) {

                if (gi.groupTime.equals(list.get(list.size() - 1).groupTime)) {
                    YuntxBaseMsg yb = new YuntxBaseMsg();
                    yb = imgList.get(i);
                    list.get(list.size() - 1).groupImgs.add(yb);
                } else {
                    YuntxBaseMsg yb = new YuntxBaseMsg();
                    yb = imgList.get(i);
                    gi.groupImgs.add(yb);
                    list.add(gi);
                }
            } else {

                YuntxBaseMsg yb = new YuntxBaseMsg();
                yb = imgList.get(i);
                gi.groupImgs.add(yb);
                list.add(gi);
            }
        }

    }


    public void initData() {
        // 图片adapter
        selectBgAdapter = new IMGroupImageAdapter(this);

        selectBgAdapter.setData(list);

        // Four cells per row; a header row takes all four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions run header, its images, next header, and so on. For groups of 3 and 2
                // images, take position 4. At group 0, pos is 4 and 4−1=3 is not below 3, so pos
                // becomes 4−3−1=0. At group 1, pos is 0, so it is a header spanning 4.
                int pos = position;
                for (int i = 0; i < list.size(); i++) {
                    if (pos == 0) {
                        return 4;
                    }
                    if (pos - 1 < list.get(i).groupImgs.size()) {
                        return 1;
                    } else {
                        pos = pos - list.get(i).groupImgs.size() - 1;
                    }
                }
                // Positions past the last group fall back to one cell.
                return 1;
            }
        });
        selectBgRV.setLayoutManager(gridLayoutManager);

        selectBgRV.setAdapter(selectBgAdapter);
    }

    /*
     * 
     * 初始化事件
     */
    public void initEvent() {
        // 图片点击事件
        selectBgAdapter.setOnItemClickListener(new IMGroupImageAdapter.onItemClickListener() {

            @Override
            public void onItemClickListner(View v, int groupPosition, int childPosition) {
                // groupPosition and childPosition index list, not imgList.
                imagePath = list.get(groupPosition).groupImgs.get(childPosition).getLocalpath();

                String urls = "";
                for (int i = 0; i < imgList.size(); i++) {
                        urls += imgList.get(i).getLocalpath() + ";";//图片位置
                }
                // The viewer gets the session id and the tapped message's path and id; request
                // code 2 is the one onActivityResult checks.
                Intent intent = new Intent(IMGroupImageActivity.this, PhotoViewActivity.class);
				intent.putExtra("fromWhere", PhotoViewActivity.FROM_GROUP_IMG);
                intent.putExtra("group_id", sessionId);
                intent.putExtra("imgPosition", imagePath);
                intent.putExtra("messageId", list.get(groupPosition).groupImgs.get(childPosition).getMessageid());
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 2:
            if (resultCode == RESULT_OK) {
                showProgressBar();
                imgList.clear();
                // list has to be emptied because filterList only appends; without this every group
                // would appear twice.
                list.clear();
                getList();
                filterList();
                // The last image may have been deleted: the placeholder shows then.
                if (imgList.size() == 0) {
                    noimage_view.setVisibility(View.VISIBLE);
                    selectBgRV.setVisibility(View.GONE);
                }
                // The adapter is told to redraw after list has been rebuilt in place.
                selectBgAdapter.notifyDataSetChanged();
                hideProgressBar();
            }
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
