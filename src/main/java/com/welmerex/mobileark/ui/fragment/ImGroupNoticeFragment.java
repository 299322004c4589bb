/*
 * Builds the group notice screen from the fragment's arguments: actionStart stores the owner flag
 * and the notice text in a Bundle, and onCreateView reads them back to fill the text field and
 * decide whether it can be edited.
 */
package com.welmerex.mobileark.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fegroup.yuandong.R;

/**
 * Shows a group's notice; only the group's owner may edit it.
 */
public class ImGroupNoticeFragment extends Fragment {

    /**
     * Bundle keys written by actionStart and read by onCreateView; both sides must use the same
     * strings.
     */
    private static final String ISOWNER = "isowner";
    private static final String NOTICE = "groupNotice";

    /**
     * Assigned in onCreateView, so it is null until the view has been created.
     */
    public EditText im_group_notice_edit;

    public static ImGroupNoticeFragment actionStart(boolean isowner, String groupNotice) {
        ImGroupNoticeFragment fragment = new ImGroupNoticeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ISOWNER, isowner);
        args.putString(NOTICE, groupNotice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobark_im_group_notice_fragment, container, false);
        im_group_notice_edit = (EditText) view.findViewById(R.id.im_group_notice_edit);
        im_group_notice_edit.setText(getArguments().getString(NOTICE));
        boolean isowner = getArguments().getBoolean(ISOWNER);
        // For a non-owner the field is disabled and cannot take focus, so the notice is shown but
        // cannot be changed.
        im_group_notice_edit.setEnabled(isowner);
        im_group_notice_edit.setFocusable(isowner);
        return view;
    }

    /** The fragment draws no status bar of its own: the hosting screen's title bar stands there. */
    public void hideStatusBar() {
    }
}
