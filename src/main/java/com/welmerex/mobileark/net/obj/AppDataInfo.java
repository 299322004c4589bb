/*
 * Serializable app-store entry. AppManager writes and reads whole instances, so changing these
 * fields can make earlier records unreadable, and getApp then returns null.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/** An app of the enterprise's app store; appid_ is its Android package. */
public class AppDataInfo implements Serializable {

    public String appid_;
    public String apptype;
    public String version_;
    public String enginetype;
    /** 0: not installed; 1: downloaded and recorded (see AppManager). */
    public int installState;
    public String artworkurl;
    public String appSize_;
    public String appSizeDescription_;
    public String downloadurl;
}
