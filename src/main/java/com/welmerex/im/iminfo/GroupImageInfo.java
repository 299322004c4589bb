/*
 * Groups picture messages under one day's label: groupTime names the day and groupImgs holds that
 * day's messages.
 */
package com.welmerex.im.iminfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a chat sent on one day (IMUtil.getImagedate).
 */
public class GroupImageInfo {

    public String groupTime;
    public List<YuntxBaseMsg> groupImgs = new ArrayList<YuntxBaseMsg>();
}
