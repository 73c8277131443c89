/*
 * Plain mutable holder for one meter record, read by MeterAdapter to fill a list row. Apart from
 * the two ints, every value, coordinates, distance, duration and fare included, is kept as a
 * String with no parsing or checks. Each String stays null until it is set.
 */
package com.quaririo.thaistartaxi;

public class MeterData {
    /**
     * Row number that MeterAdapter prints in tv_no; kept apart from _id and 0 until set.
     */
    private int no = 0;
    private int _id = 0;
    /**
     * Distance, duration and fare left null show as blank cells in MeterAdapter, while start and
     * stop times are passed to setText as they are.
     */
    private String _imei, _plate_no, _start_time, _start_lat, _start_lng, _stop_time, _stop_lat, _stop_lng, _distance,
    _duration, _fare;
    private String _anomoly_deviated, _anomoly_reason;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_imei() {
        return _imei;
    }

    public void set_imei(String _imei) {
        this._imei = _imei;
    }

    public String get_plate_no() {
        return _plate_no;
    }

    public void set_plate_no(String _plate_no) {
        this._plate_no = _plate_no;
    }

    public String get_start_time() {
        return _start_time;
    }

    public void set_start_time(String _start_time) {
        this._start_time = _start_time;
    }

    public String get_start_lat() {
        return _start_lat;
    }

    public void set_start_lat(String _start_lat) {
        this._start_lat = _start_lat;
    }

    public String get_start_lng() {
        return _start_lng;
    }

    public void set_start_lng(String _start_lng) {
        this._start_lng = _start_lng;
    }

    public String get_stop_time() {
        return _stop_time;
    }

    public void set_stop_time(String _stop_time) {
        this._stop_time = _stop_time;
    }

    public String get_stop_lat() {
        return _stop_lat;
    }

    public void set_stop_lat(String _stop_lat) {
        this._stop_lat = _stop_lat;
    }

    public String get_stop_lng() {
        return _stop_lng;
    }

    public void set_stop_lng(String _stop_lng) {
        this._stop_lng = _stop_lng;
    }

    public String get_distance() {
        return _distance;
    }

    public void set_distance(String _distance) {
        this._distance = _distance;
    }

    public String get_duration() {
        return _duration;
    }

    public void set_duration(String _duration) {
        this._duration = _duration;
    }

    public String get_fare() {
        return _fare;
    }

    public void set_fare(String _fare) {
        this._fare = _fare;
    }

    public String get_anomoly_deviated() {
        return _anomoly_deviated;
    }

    public void set_anomoly_deviated(String _anomoly_deviated) {
        this._anomoly_deviated = _anomoly_deviated;
    }

    public String get_anomoly_reason() {
        return _anomoly_reason;
    }

    public void set_anomoly_reason(String _anomoly_reason) {
        this._anomoly_reason = _anomoly_reason;
    }

}
