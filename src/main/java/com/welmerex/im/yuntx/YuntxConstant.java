/*
 * Shared static booleans that start false and can be read and written from anywhere in the
 * process.
 */
package com.welmerex.im.yuntx;

/**
 * The IM connection's state flags (ImCoreHelperManger.imreLogin sets them).
 */
public class YuntxConstant {

    public static boolean isLogedOutByOther;
    public static boolean isnetbroken;
    public static boolean isLoinedFailed;
}
