/*
 * Holds one picture row from the server: a numeric id, the capture time, a file path relative to
 * the server host, and the event text. The fragment fills it through the setters and the adapter
 * reads it through the getters.
 */
package com.quaririo.thaistartaxi;

public class PictureData {
    int _id;
    String _capture_time;
    String _filepath;
    String _from_event;

    /**
     * Fields left unset stay null, and the id stays 0; the parser leaves later fields null when an
     * earlier one is missing.
     */
    public PictureData(){

    }
    public PictureData(int id, String capture_time, String filepath, String from_event){
        this._id = id;
        this._capture_time = capture_time;
        this._filepath = filepath;
        this._from_event= from_event;
    }

    // getting ID
    public int get_id(){
        return this._id;
    }

    // setting id
    public void set_id(int id){
        this._id = id;
    }

    // getting capture_time
    public String get_capture_time(){
        return this._capture_time;
    }

    // setting capture_time
    public void set_capture_time(String capture_time){
        this._capture_time = capture_time;
    }

    // getting filepath
    public String get_filepath(){
        return this._filepath;
    }

    // setting filepath
    public void set_filepath(String filepath){
        this._filepath = filepath;
    }

    // getting from_event
    public String get_from_event(){
        return this._from_event;
    }

    // setting from_event
    public void set_from_event(String from_event){
        this._from_event = from_event;
    }




}
