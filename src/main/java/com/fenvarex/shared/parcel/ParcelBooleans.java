package com.fenvarex.shared.parcel;

import android.os.Parcel;

/**
 * Writes and reads booleans in a Parcel as a single byte.
 */
public final class ParcelBooleans {

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeByte((byte) (value ? 1 : 0));
    }

    /**
     * Any byte other than 1 reads as false, matching writeBoolean's 1/0.
     */
    public static boolean readBoolean(Parcel parcel) {
        return parcel.readByte() == 1;
    }
}
