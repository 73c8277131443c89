/*
 * Mutable holder for one recorded vehicle position, filled through setters and read by
 * HistoryAdapter to build a row. Every field starts at 0 or an empty string, so a record with
 * nothing set still binds without meeting null strings.
 */
package com.quaririo.thaistartaxi;

public class HistoryData {
    private int no = 0;
    private int gpsdata_id = 0;
    private String data_date = "";
    private String lat = "";
    private String lng = "";
    /**
     * HistoryAdapter picks a green or yellow icon for "1", depending on speed, and red_park for
     * any other value.
     */
    private String state = "";
    /**
     * A value of "V" overrides state and speed in HistoryAdapter and shows the gpsv icon.
     */
    private String gps_status = "";
    private String ext_power_status = "";
    private int speed = 0;
    private int speed_limited = 0;
    /**
     * Degrees; HistoryAdapter maps 0 to 360 into eight compass sectors and any other value to no
     * direction.
     */
    private int heading = 0;
    private String car_status = "";
    /**
     * When empty, HistoryAdapter shows the no-license icon.
     */
    private String track3 = "";
    /**
     * Shown as given in the fuel column, with no unit or parsing applied.
     */
    private String fuel_left = "";
    private String temp = "";

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getGpsdata_id() {
        return gpsdata_id;
    }

    public void setGpsdata_id(int gpsdata_id) {
        this.gpsdata_id = gpsdata_id;
    }

    public String getData_date() {
        return data_date;
    }

    public void setData_date(String data_date) {
        this.data_date = data_date;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGps_status() {
        return gps_status;
    }

    public void setGps_status(String gps_status) {
        this.gps_status = gps_status;
    }

    public String getExt_power_status() {
        return ext_power_status;
    }

    /**
     * Must not be given null: HistoryAdapter calls equals on this value, as it does on state,
     * gps_status and track3, so binding the row would throw.
     */
    public void setExt_power_status(String ext_power_status) {
        this.ext_power_status = ext_power_status;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed_limited() {
        return speed_limited;
    }

    public void setSpeed_limited(int speed_limited) {
        this.speed_limited = speed_limited;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public String getCar_status() {
        return car_status;
    }

    public void setCar_status(String car_status) {
        this.car_status = car_status;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getFuel_left() {
        return fuel_left;
    }

    public void setFuel_left(String fuel_left) {
        this.fuel_left = fuel_left;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

}
