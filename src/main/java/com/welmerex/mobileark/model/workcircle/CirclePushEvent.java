/*
 * Mutable event holding only the circle id, which stays null until set.
 */
package com.welmerex.mobileark.model.workcircle;

/** Pushed when the user was made administrator of the circle with this id. */
public class CirclePushEvent {

    public String id;
}
