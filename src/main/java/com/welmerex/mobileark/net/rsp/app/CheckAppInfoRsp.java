/*
 * Response to CheckAppInfoReqEvent. Its constructor fixes msgno at 1010, so the answer arrives at
 * initHandler with what 1010. parseBody fills the permit and package details only for an ok
 * answer, and otherwise every getter returns false or null.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.rsp.ResponseMsg;

import org.json.JSONObject;

/** The answer to CheckAppInfoReqEvent: whether the user may use the app, and its package. */
public class CheckAppInfoRsp extends ResponseMsg {

    private boolean permit;
    private String apptype;
    private String enginetype;
    private String artworkurl;
    private String filesize;
    private String updatescription;
    private String downloadurl;

    public CheckAppInfoRsp() {
        super(1010);
    }

    @Override
    protected void parseBody(JSONObject json) {
        // A missing "permit" reads as false, so the app is treated as not allowed.
        permit = json.optBoolean("permit");
        // Each text field is null when its key is absent. updatescription keeps the server's key
        // spelling exactly.
        apptype = json.optString("apptype", null);
        enginetype = json.optString("enginetype", null);
        artworkurl = json.optString("artworkurl", null);
        filesize = json.optString("filesize", null);
        updatescription = json.optString("updatescription", null);
        downloadurl = json.optString("downloadurl", null);
    }

    public boolean isPermit() {
        return permit;
    }

    public String getApptype() {
        return apptype;
    }

    public String getEnginetype() {
        return enginetype;
    }

    public String getArtworkurl() {
        return artworkurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getUpdatescription() {
        return updatescription;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
