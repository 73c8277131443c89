/*
 * Plain holder with a getter and setter for each field, except fuel_left, temp, in1, in2 and
 * address, which have setters only.
 */
package com.quaririo.thaistartaxi;

/**
 * One vehicle's last report, as TrackingFragment parses it. Strings start as "" and numbers as 0,
 * so a vehicle listed without a data date still binds without null errors.
 */
public class TrackingData {
    /**
     * Row number; 0 until set.
     */
    private int no = 0;
    private String imei = "";
    private String plate_no = "";
    private String data_date = "";
    private String iconPath = "";
    private String state = "";
    private int speed = 0;
    private int heading = 0;
    private String gps_status = "";
    private String power_status = "";
    /**
     * 0 until set, like speed and heading.
     */
    private int diff_minute = 0;
    private String fuel_left = "";
    private String temp = "";
    private String in1 = "";
    private String in2 = "";
    private String address = "";
    /**
     * Coordinates are kept as text; the "" default is not a number, so code that needs doubles has
     * to parse a set value.
     */
    private String lat = "";
    private String lng = "";
    private String license = "";

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public void setPlate_no(String plate_no) {
        this.plate_no = plate_no;
    }

    public String getData_date() {
        return data_date;
    }

    public void setData_date(String data_date) {
        this.data_date = data_date;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public String getGps_status() {
        return gps_status;
    }

    public void setGps_status(String gps_status) {
        this.gps_status = gps_status;
    }

    public String getPower_status() {
        return power_status;
    }

    public void setPower_status(String power_status) {
        this.power_status = power_status;
    }

    public int getDiff_minute() {
        return diff_minute;
    }

    public void setDiff_minute(int diff_minute) {
        this.diff_minute = diff_minute;
    }

    /**
     * fuel_left, temp, in1, in2 and address can be set but have no getter in this class, so
     * nothing here reads them back.
     */
    public void setFuel_left(String fuel_left) {
        this.fuel_left = fuel_left;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setIn1(String in1) {
        this.in1 = in1;
    }

    public void setIn2(String in2) {
        this.in2 = in2;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * license starts as "" like the other text fields.
     */
    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
