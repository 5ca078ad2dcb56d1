/*
 * Lists the supported device models, each paired with a display string that simpleName returns,
 * and groups some of them into family sets. The enum is Parcelable: writeToParcel writes the
 * constant's name and CREATOR reads it back with valueOf. getDeviceImage hands the model to
 * DeviceImageRegistry and returns whatever int that registry maps it to.
 */
package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.internal.util.Guarded;

import java.util.EnumSet;

/**
 * Model Identifier for Garmin Device
 *
 */
public enum DeviceModel implements Parcelable {

    VIVOACTIVE_3("v\u00edvoactive 3"),
    VIVOACTIVE_3_MUSIC("v\u00edvoactive 3 Music"),
    VIVOACTIVE_4("v\u00edvoactive 4"),
    VIVOACTIVE_4_LEGACY("v\u00edvoactive 4 Legacy"),
    VIVOACTIVE_4S("v\u00edvoactive 4S"),
    VIVOSMART_3("v\u00edvosmart 3"),
    VIVOSMART_4("v\u00edvosmart 4"),
    LILY("Lily"),
    VIVOSPORT("v\u00edvosport"),
    VIVOMOVE_HR("v\u00edvomove HR"),
    VIVOMOVE_LUXE("v\u00edvomove Luxe"),
    VIVOMOVE_STYLE("v\u00edvomove Style"),
    VIVOMOVE_3("v\u00edvomove 3"),
    VIVOMOVE_3S("v\u00edvomove 3S"),
    FENIX_5("f\u0113nix 5"),
    FENIX_5S("f\u0113nix 5S"),
    FENIX_5X("f\u0113nix 5X"),
    FENIX_5_PLUS("f\u0113nix 5 Plus"),
    FENIX_5S_PLUS("f\u0113nix 5S Plus"),
    FENIX_5X_PLUS("f\u0113nix 5X Plus"),
    FENIX_6("f\u0113nix 6"),
    FENIX_6S("f\u0113nix 6S"),
    FENIX_6_PRO("f\u0113nix 6 Pro"),
    FENIX_6_PRO_SOLAR("f\u0113nix 6 Pro Solar"),
    FENIX_6S_PRO("f\u0113nix 6S Pro"),
    FENIX_6S_PRO_SOLAR("f\u0113nix 6S Pro Solar"),
    FENIX_6X_PRO("f\u0113nix 6X Pro"),
    ENDURO("Enduro"),
    TACTIX_CHARLIE("tactix Charlie"),
    TACTIX_DELTA("tactix Delta"),
    TACTIX_DELTA_SOLAR("tactix Delta Solar"),
    QUATIX_5("quatix 5"),
    FENIX_INSTINCT("Instinct"),
    FENIX_INSTINCT_SOLAR("Instinct Solar"),
    MARQ_ADVENTURER("MARQ Adventurer"),
    MARQ_ATHLETE("MARQ Athlete"),
    MARQ_AVIATOR("MARQ Aviator"),
    MARQ_CAPTAIN("MARQ Captain"),
    MARQ_COMMANDER("MARQ Commander"),
    MARQ_DRIVER("MARQ Driver"),
    MARQ_EXPEDITION("MARQ Expedition"),
    MARQ_GOLFER("MARQ Golfer"),
    VENU("Venu"),
    VENU_2("Venu 2"),
    VENU_2S("Venu 2S"),
    VENU_SQ("Venu Sq"),
    FORERUNNER_245("Forerunner 245"),
    FORERUNNER_245_MUSIC("Forerunner 245 Music"),
    FORERUNNER_645("Forerunner 645"),
    FORERUNNER_645_MUSIC("Forerunner 645 Music"),
    FORERUNNER_945("Forerunner 945"),
    FORERUNNER_945_LTE("Forerunner 945 LTE"),
    FORERUNNER_745("Forerunner 745");

    /**
     * This family is created empty with noneOf, so contains() is false for every model.
     */
    public static final EnumSet<DeviceModel> VIVOFIT_FAMILY = EnumSet.noneOf(DeviceModel.class);
    public static final EnumSet<DeviceModel> VIVOSMART_FAMILY = EnumSet.of(VIVOSMART_3, VIVOSMART_4, VIVOMOVE_HR, VIVOSPORT,
            VIVOMOVE_LUXE, VIVOMOVE_STYLE, VIVOMOVE_3, VIVOMOVE_3S, LILY);
    public static final EnumSet<DeviceModel> VIVOACTIVE_FAMILY = EnumSet.of(VIVOACTIVE_3, VIVOACTIVE_3_MUSIC, VIVOACTIVE_4, VIVOACTIVE_4S, VIVOACTIVE_4_LEGACY
            , VENU, VENU_SQ, VENU_2, VENU_2S);

    /**
     * A name read here must match a constant of this enum, or valueOf throws
     * IllegalArgumentException, so renaming a constant breaks parcels written under the old name.
     */
    public static final Parcelable.Creator<DeviceModel> CREATOR = new Parcelable.Creator<DeviceModel>() {
        public DeviceModel createFromParcel(Parcel in) {
            return DeviceModel.valueOf(in.readString());
        }

        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }
    };
    /**
     * Set once by the constructor and returned by simpleName; it is separate from name().
     */
    @Guarded
    private String displayName;

    /**
     * Constructs enumerated model with the given display string
     *
     * @param name the string Display Name of enumerated model
     */
    DeviceModel(String name) {
        this.displayName = name;
    }

    public static int getDeviceImage(DeviceModel deviceModel){
        return DeviceImageRegistry.imageFor(deviceModel);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors; only a string
        // is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes name(), not displayName, because CREATOR looks the value up with valueOf; for
        // example VIVOACTIVE_3 is written as "VIVOACTIVE_3", not "vívoactive 3".
        parcel.writeString(this.name());
    }

    /**
     * Returns the display string, not the constant name; for example FENIX_5 gives "fēnix 5" and
     * FENIX_INSTINCT gives "Instinct".
     */
    public String simpleName() {
        return this.displayName;
    }
}
