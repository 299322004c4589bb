/*
 * Answer to LogoutReqEvent, delivered with what 1013; only ok and message are read.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.ResponseMsg;

public class LogoutRsp extends ResponseMsg {

    public LogoutRsp() {
        super(1013);
    }
}
