/*
 * Holds string keys used across the app; NativePriority and Priority take ConstantFlag's values,
 * so reads through either class reach the same stored entries.
 */
package com.renvotro.renvotroCamera.internal.ui.utils;

import com.renvotro.renvotroCamera.internal.ConstantFlag;

public class Constant {
    public static final String type = "type";
    public static final String facebook = "facebook";
    public static final String showpopup = "showpopup";
    public static final String NativePriority = ConstantFlag.NativePriority;
    public static final String Priority = ConstantFlag.Priority;
    public static final String No_FistTime = "No_FistTime";
}
