/*
 * Holds one entry of the other-apps list, filled field by field from the JSON objects parsed in
 * HomeActivity and read by Adsadapter for the name, icon file and store id.
 */
package com.belrotor.loopvid;

public class MoreApp {
    /**
     * Each field starts as an empty string, so a getter returns null only if a setter was given
     * null.
     */
    private String Name = "";
    private String Description = "";
    private String ID = "";
    private String AppID = "";
    private String Icon = "";

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }
}
