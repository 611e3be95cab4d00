/*
 * Holds a driver's number, license and inactive flag as strings and lets an instance cross Android
 * component boundaries through Parcel. writeToParcel writes the three fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.tellario.android.deliverymanager.judeadeva.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Driver implements Parcelable {
    /**
     * Used only as the tag for the debug log lines in CREATOR.
     */
    private static String TAG = "** Driver Class **";
    private String 	drivernum;
    private String  license;
    private String  inactive;

    public String getDrivernum() {
        return drivernum;
    }

    public void setDrivernum(String drivernum) {
        this.drivernum = drivernum;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getInactive() {
        return inactive;
    }

    public void setInactive(String inactive) {
        this.inactive = inactive;
    }

    public Driver() {

    }

    /**
     * Reads must follow writeToParcel's order exactly because Parcel strings carry no keys.
     * Swapping two reads would load the license into drivernum.
     */
    public Driver(Parcel in) {
        drivernum    = in.readString();
        license   = in.readString();
        inactive     = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(drivernum);
        dest.writeString(license);
        dest.writeString(inactive);
    }
    /**
     * The Parcelable framework reads this public static field to rebuild Drivers. newArray only
     * allocates slots, and each slot stays null.
     */
    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {

        public Driver createFromParcel(Parcel in) {
            Log.d(TAG, "createFromParcel()");

            return new Driver(in);
        }


        public Driver[] newArray(int size) {
            Log.d(TAG, "createFromParcel() newArray");

            return new Driver[size];

        }
    };
}
