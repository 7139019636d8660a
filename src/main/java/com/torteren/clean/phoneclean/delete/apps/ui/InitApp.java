/*
 * Holds one installed app's entry: icon, label, package name, the app_in_quae flag, and optionally
 * a date string, the same date in milliseconds, and a size. Only the name, package and flag cross
 * a Parcel. An instance rebuilt from a Parcel has a null icon and date and zero size and millis.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class InitApp implements Serializable, Parcelable {

    private Drawable app_image;
    private String app_name;
    private String app_package;
    private boolean app_in_quae;
    private String date;
    private int size;
    private long date_millis;

    /**
     * Leaves date null and size and date_millis at 0; the longer constructor fills them.
     */
    public InitApp(Drawable app_image, String app_name, String app_package, boolean app_in_quae){
        this.app_image = app_image;
        this.app_name = app_name;
        this.app_package = app_package;
        this.app_in_quae = app_in_quae;
    }

    public InitApp(Drawable app_image, String app_name, String app_package, boolean app_in_quae, long date_millis, String date, int size){
        this.app_image = app_image;
        this.app_name = app_name;
        this.app_package = app_package;
        this.app_in_quae = app_in_quae;
        this.date = date;
        this.size = size;
        this.date_millis = date_millis;
    }


    /**
     * Fields must be read in the same order writeToParcel writes them: name, package, then the
     * flag byte.
     */
    protected InitApp(Parcel in) {
        app_name = in.readString();
        app_package = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        app_in_quae = in.readByte() != 0;
    }

    public Drawable getApp_image() {
        return app_image;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_package() {
        return app_package;
    }

    public boolean getApp_in_quae() {
        return app_in_quae;
    }

    public String getAppDate() {
        return date;
    }

    public int getAppSize() {
        return size;
    }

    public long getAppDateMillis() {return date_millis;}

    public void setApp_image(Drawable app_image) {this.app_image = app_image;}
    public void setApp_name(String app_name) {this.app_name = app_name;}
    public void setApp_package(String app_package) {this.app_package = app_package;}
    public void setApp_in_quae(boolean app_in_quae) {this.app_in_quae = app_in_quae;}

    public void setAppDate(String date) {this.date = date;}
    public void setAppSize(int size) {this.size = size;}
    public void setAppDateMillis(long date_millis) {this.date_millis = date_millis;}

    /**
     * Used by Android to rebuild instances from a Parcel, through the Parcel constructor.
     */
    public static final Creator<InitApp> CREATOR = new Creator<InitApp>() {
        @Override
        public InitApp createFromParcel(Parcel in) {
            return new InitApp(in);
        }

        @Override
        public InitApp[] newArray(int size) {
            return new InitApp[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The icon, date, size and millis are not written, so they do not survive parceling.
        dest.writeString(app_name);
        dest.writeString(app_package);
        dest.writeByte((byte) (app_in_quae ? 1 : 0));
    }
}
