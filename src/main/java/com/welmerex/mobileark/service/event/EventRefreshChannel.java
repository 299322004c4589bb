package com.welmerex.mobileark.service.event;

/** Posted when the stored channels changed: open channel screens read them again. */
public class EventRefreshChannel {
}
