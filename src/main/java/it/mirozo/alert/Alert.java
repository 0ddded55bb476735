/*
 * Holds one regional weather alert as plain get/set fields: the region, its country, the alert's
 * HTML text and level, and a position that a later step fills in.
 */
package it.mirozo.alert;

/**
 * A level 2 to 4 warning for one region; latitude and longitude stay 0 until it is geocoded.
 */
public class Alert {

    String address;
    String country;
    /**
     * The alert's description is kept as markup text and is not parsed here.
     */
    String html;
    /**
     * The level is a string, not a number, so any comparison of levels must be done on text.
     */
    String level;
    /**
     * The default 0.0 also means "not geocoded", so a real position at exactly 0, 0 can't be told
     * apart from a missing one.
     */
    double latitude;
    double longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
