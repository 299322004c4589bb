/*
 * toString builds the content JSON with filesize as a number; a null fileid or filename is left
 * out, since JSONObject.put drops null values.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud file sent in a chat; toString() is the message's content.
 */
public class DocumentContent {

    public String fileid;
    public long filesize;
    public String filename;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("fileid", fileid).put("filesize", filesize)
                    .put("filename", filename).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
