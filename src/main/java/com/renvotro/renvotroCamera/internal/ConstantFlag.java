package com.renvotro.renvotroCamera.internal;

public class ConstantFlag {
    public static final String oneTime = "oneTime";
    public static final String showRate = "showRate";
    public static final String Priority = "Priority";
    public static final String NativePriority = "NativePriority";
    /**
     * Index of the editor's chosen filter overlay; 0 is no filter.
     */
    public static int selectedEffect = 0;
}
