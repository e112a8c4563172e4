/*
 * Plain holder for one app's ad settings: identity fields, pop-up content, int flags, a rating
 * value, an ad priority and an extra parameter string. appid, appname, appicon and extraparameter
 * have setters only, while every other field has both a getter and a setter. The class does no
 * validation.
 */
package com.renvotro.renvotroCamera.internal.ui.model;

public class AdData {
    private String appid;
    private String appname;
    private String appicon;
    /**
     * showpopup and forcetotap are int flags, and their setters accept any value without range
     * checks.
     */
    private int showpopup;
    private int forcetotap;
    private String popupimage;
    private String popuptitle;
    private String popupappid;
    private String popupmessage;
    /**
     * showrate and adspriority match the JSON keys of the same names that AdsClass reads from the
     * ad service and stores as NativePriority and Priority.
     */
    private int showrate;
    private int adspriority;
    private String extraparameter;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public int getShowpopup() {
        return showpopup;
    }

    public void setShowpopup(int showpopup) {
        this.showpopup = showpopup;
    }

    public int getForcetotap() {
        return forcetotap;
    }

    public void setForcetotap(int forcetotap) {
        this.forcetotap = forcetotap;
    }

    public String getPopupimage() {
        return popupimage;
    }

    public void setPopupimage(String popupimage) {
        this.popupimage = popupimage;
    }

    public String getPopuptitle() {
        return popuptitle;
    }

    public void setPopuptitle(String popuptitle) {
        this.popuptitle = popuptitle;
    }

    public String getPopupappid() {
        return popupappid;
    }

    public void setPopupappid(String popupappid) {
        this.popupappid = popupappid;
    }

    public String getPopupmessage() {
        return popupmessage;
    }

    public void setPopupmessage(String popupmessage) {
        this.popupmessage = popupmessage;
    }

    public int getShowrate() {
        return showrate;
    }

    public void setShowrate(int showrate) {
        this.showrate = showrate;
    }

    public int getAdspriority() {
        return adspriority;
    }

    public void setAdspriority(int adspriority) {
        this.adspriority = adspriority;
    }

    public void setExtraparameter(String extraparameter) {
        this.extraparameter = extraparameter;
    }
}
