/*
 * Serializable menu node of a channel that holds its own submenus. The class also acts as a
 * Comparator, so a list of menus can be sorted by their sequ text.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A menu button of a channel; menus sort by sequ. */
public class ChannelMenuInfo implements Comparator<ChannelMenuInfo>, Serializable {

    public String menuid;
    public String parentid;
    public String menuname;
    public String contentype;
    public String sequ;
    public String menuinfo;
    public String originalurl;
    public List<ChannelMenuInfo> subMenus = new ArrayList<ChannelMenuInfo>();

    @Override
    public int compare(ChannelMenuInfo lhs, ChannelMenuInfo rhs) {
        // sequ must be decimal text, or parseInt throws NumberFormatException. For example, sequ
        // "2" against "5" gives -3, so "2" sorts first.
        return Integer.parseInt(lhs.sequ) - Integer.parseInt(rhs.sequ);
    }
}
