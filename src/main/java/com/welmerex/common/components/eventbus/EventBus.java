/*
 * A single app-wide facade whose register, unregister and post go straight to greenrobot's default
 * bus, so every caller shares one subscriber registry.
 */
package com.welmerex.common.components.eventbus;

/**
 * The app's event bus: hands on to greenrobot's EventBus 2.4 (subscribers are found by the
 * onEvent / onEventMainThread names).
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
