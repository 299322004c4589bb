/*
 * A ChannelReplyResponse for one channel's contents, tagged with a fixed message number through
 * setMsgno.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.http.mos.response.ChannelReplyResponse;

public class GetContentByIdRsp extends ChannelReplyResponse {

    public GetContentByIdRsp(String channelCode) {
        super(channelCode);
        setMsgno(262178);
    }
}
