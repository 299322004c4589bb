/*
 * Carries only the typing peer's id, in a public field set by the poster.
 */
package com.welmerex.im.iminfo;

/**
 * EventBus event: the peer userId is typing.
 */
public class OtherMessageInputEvent {

    public String userId;
}
