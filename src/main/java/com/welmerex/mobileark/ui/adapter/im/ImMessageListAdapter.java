package com.welmerex.mobileark.ui.adapter.im;

import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.HashMap;
import java.util.Map;

/** The chats list's cache of colleagues shown, by IM account. */
public class ImMessageListAdapter {

    public static Map<String, EnterDetailInfo> persondetail = new HashMap<String, EnterDetailInfo>();
}
