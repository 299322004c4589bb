/*
 * Serializable holder of one channel's fields, contents and menus. Being Serializable lets it
 * travel whole as an Intent extra, which is how ChannelDetailActivity receives it.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A channel, or a group of its contents published at one time. */
public class CMSChannelInfo implements Serializable {

    public String channelCode;
    public String channelName;
    public String description;
    public String jianpin;
    public String logoUrl;
    public String isAttention;
    /**
     * Starts empty, so contents can be appended without a null check. mChannelMenuInfos has no
     * default and stays null until assigned.
     */
    public ArrayList<ContentInfo> mContentInfos = new ArrayList<ContentInfo>();
    public List<ChannelMenuInfo> mChannelMenuInfos;

    public String getChannelName() {
        return channelName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
