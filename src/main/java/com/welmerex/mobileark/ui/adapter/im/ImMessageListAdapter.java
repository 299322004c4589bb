/*
 * One static map of colleagues by IM account. Its get fills itself from the contacts manager on a
 * miss. Callers use it like a plain Map, but an unknown account yields a placeholder instead of
 * null.
 */
package com.welmerex.mobileark.ui.adapter.im;

import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import java.util.HashMap;
import java.util.Map;

/** The chats list's cache of colleagues shown, by IM account. */
public class ImMessageListAdapter {

    /**
     * Shared statically, so one lookup fills it for every reader.
     */
    public static Map<String, EnterDetailInfo> persondetail = new Colleagues();

    /**
     * Colleagues by IM account: one not yet held is read from the contacts and kept; one the
     * contacts lack stands under their account, not kept.
     */
    public static class Colleagues extends HashMap<String, EnterDetailInfo> {
        @Override
        public EnterDetailInfo get(Object account) {
            // A miss asks the contacts manager. An account it lacks is asked again on every later
            // lookup, because the placeholder is never stored.
            if (!containsKey(account)) {
                EnterDetailInfo info = ContactFrameworkManager.getContactInstance()
                        .getMemberByIMAccountUNControl((String) account);
                if (info == null) {
                    info = new EnterDetailInfo();
                    // The placeholder uses the account for both im_account and mName, so the raw
                    // account is what gets shown.
                    info.im_account = info.mName = (String) account;
                    return info;
                }
                put((String) account, info);
            }
            return super.get(account);
        }
    }
}
