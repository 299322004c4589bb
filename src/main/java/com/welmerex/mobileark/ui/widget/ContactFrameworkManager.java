package com.welmerex.mobileark.ui.widget;

import com.welmerex.mos.contact.model.EnterDetailInfo;

/** The enterprise address book. */
public class ContactFrameworkManager {

    private static final ContactFrameworkManager instance = new ContactFrameworkManager();

    public static ContactFrameworkManager getContactInstance() {
        return instance;
    }

    /** The stored contact with this member id; none is stored here yet. */
    public EnterDetailInfo getMemberByMemberID(String memberId) {
        return null;
    }
}
