/*
 * Parcelable value object for one piece of a route: start and end coordinates, an instruction
 * text, an int length and a double distance. All fields are set through setters after the empty
 * constructor. The parcel constructor and writeToParcel must keep the same field order, and copy
 * builds a separate Segment holding the same field values.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Segment implements Parcelable {

    private LatLng mStartPoint;
    private LatLng mEndPoint;
    private String instruction;
    private int length;
    private double distance;
    
    public Segment() {
        
    }
    
    /**
     * Reads start, end, instruction, length and distance in exactly the order writeToParcel writes
     * them. readValue and readString give back null for fields that were written as null.
     */
    public Segment(Parcel parcel) {
        mStartPoint = (LatLng) parcel.readValue(LatLng.class.getClassLoader());
        mEndPoint = (LatLng) parcel.readValue(LatLng.class.getClassLoader());
        instruction = parcel.readString();
        length = parcel.readInt();
        distance = parcel.readDouble();
    }
    
    /**
     * Shallow copy: the new Segment refers to the same LatLng and String objects. Fields are
     * changed only by reassigning them through setters, so a later edit to one copy does not reach
     * the other.
     */
    public Segment copy() {
        Segment newSegment = new Segment();
        newSegment.mStartPoint = mStartPoint;
        newSegment.mEndPoint = mEndPoint;
        newSegment.instruction = instruction;
        newSegment.length = length;
        newSegment.distance = distance;
        return newSegment;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public double getDistance() {
        return distance;
    }
    
    public LatLng getEndPoint() {
        return mEndPoint;
    }
    
    public String getInstruction() {
        return instruction;
    }
    public int getLength() {
        return length;
    }
    
    public LatLng getStartPoint() {
        return mStartPoint;
    }
    
    public void setDistance(double distance) {
        this.distance = distance;
    }
    
    public void setEndPoint(LatLng endPoint) {
        mEndPoint = endPoint;
    }
    
    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setLength(int length) {
        this.length = length;
    }
    
    public void setStartPoint(LatLng startPoint) {
        mStartPoint = startPoint;
    }
    
    @Override
    public String toString() {
        return "segmentstartPoint = " + mStartPoint + 
                " endPoint = " + mEndPoint + 
                " instruction = " + instruction + 
                " length = " + length +
                " distance = " + distance;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // writeValue is used for the points so that a null point also survives the round trip
            // through the parcel.
            dest.writeValue(mStartPoint);
            dest.writeValue(mEndPoint);
            dest.writeString(instruction);
            dest.writeInt(length);
            dest.writeDouble(distance);
    }
    
    public static final Parcelable.Creator<Segment> CREATOR =
            new Parcelable.Creator<Segment>() {
                @Override
                public Segment createFromParcel(Parcel source) {
                    return new Segment(source);
                }
                
                @Override
                public Segment[] newArray(int size) {
                    return new Segment[size];
                }
    };
    
}
