/*
 * Holds app-wide string constants, such as broadcast action names.
 */
package com.school.spot.reading.utils;

public class Constants {
    /** 支付成功后解锁课本 */
    public static final String ACTION_UNLOCK = "com.school.spot.reading.action_unlock";
}
