/*
 * Holds one car's identity fields plus the totals of its last query. It can be passed between
 * components as a Parcelable and is also stored as JSON by Gson in AddCarActivity. Because of
 * that, the field names are the keys in saved data, and renaming a field loses the stored values.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car: plate number, VIN, engine number, query city, and the last query's violation count, fine, points and time
 */
public class CarBean implements Parcelable {

    private String carNumber;
    private String carCode;
    private String carEngineCode;
    private String cityName;
    /**
     * The query totals are kept as strings, as they are stored and shown, not as numbers.
     */
    private String untreated;
    private String totalFine;
    private String totalPoints;
    /**
     * The time stays 0 until setLastUpdateTime is called.
     */
    private long lastUpdateTime;

    public CarBean() {
    }

    /**
     * Used when adding a car; the query totals start null and the time starts 0.
     */
    public CarBean(String carNumber, String carCode, String carEngineCode, String cityName) {
        this.carNumber = carNumber;
        this.carCode = carCode;
        this.carEngineCode = carEngineCode;
        this.cityName = cityName;
    }

    /**
     * The read order must match writeToParcel exactly, field for field; any mismatch shifts every
     * later value.
     */
    protected CarBean(Parcel in) {
        carNumber = in.readString();
        carCode = in.readString();
        carEngineCode = in.readString();
        cityName = in.readString();
        untreated = in.readString();
        totalFine = in.readString();
        totalPoints = in.readString();
        lastUpdateTime = in.readLong();
    }

    /**
     * Required for Parcelable unmarshalling. Gson skips it because it is static.
     */
    public static final Creator<CarBean> CREATOR = new Creator<CarBean>() {
        @Override
        public CarBean createFromParcel(Parcel in) {
            return new CarBean(in);
        }

        @Override
        public CarBean[] newArray(int size) {
            return new CarBean[size];
        }
    };

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarCode() {
        return carCode;
    }

    public String getCarEngineCode() {
        return carEngineCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getUntreated() {
        return untreated;
    }

    public void setUntreated(String untreated) {
        this.untreated = untreated;
    }

    public String getTotalFine() {
        return totalFine;
    }

    public void setTotalFine(String totalFine) {
        this.totalFine = totalFine;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString and writeString carry null values, so unset totals survive a parcel round
        // trip.
        dest.writeString(carNumber);
        dest.writeString(carCode);
        dest.writeString(carEngineCode);
        dest.writeString(cityName);
        dest.writeString(untreated);
        dest.writeString(totalFine);
        dest.writeString(totalPoints);
        dest.writeLong(lastUpdateTime);
    }
}
