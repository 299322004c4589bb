/*
 * Plain public fields, no checks; IMUtil.setIconText falls back from mShortNamePY to mName.
 */
package com.welmerex.mos.contact.model;

import java.io.Serializable;

/**
 * A colleague from the contacts.
 */
public class EnterDetailInfo implements Serializable {

    public String mName;
    public String mPhoto;
    public String im_account;
    public String mShortNamePY;
}
