/*
 * Carries one client event across a Parcel as a type, a parameter string and a timestamp.
 * writeToParcel writes the type's constant name, then the parameters, then the timestamp, and the
 * Parcel constructor reads them back in that order, so the two must change together. sourceName
 * and packageName are set only by the five-argument constructor and are never parcelled, so an
 * unparcelled copy holds null in both.
 */
package com.fenvarex.shared.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable event with a type, its parameters and a GMT timestamp.
 */
public class ClientEvent implements Parcelable {

    public ClientEventType type;
    public String parameters;
    public long gmtTimestamp;

    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String sourceName;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String packageName;

    public ClientEvent(ClientEventType type, String parameters, long timestamp, String sourceName, String packageName) {
        this.type = type;
        this.parameters = parameters;
        this.gmtTimestamp = timestamp;

        this.sourceName = sourceName;
        this.packageName = packageName;
    }

    public ClientEvent(Parcel source) {
        // valueOf matches the constant name written by writeToParcel, not wireName, and throws
        // IllegalArgumentException for an unknown name.
        type = ClientEventType.valueOf(source.readString());
        parameters = source.readString();
        gmtTimestamp = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null here, because name() is called on it.
        dest.writeString(type.name());
        dest.writeString(parameters);
        dest.writeLong(gmtTimestamp);
    }

    public static final Parcelable.Creator<ClientEvent> CREATOR = new Parcelable.Creator<ClientEvent>() {
        @Override
        public ClientEvent createFromParcel(Parcel parcel) {
            return new ClientEvent(parcel);
        }

        @Override
        public ClientEvent[] newArray(int size) {
            return new ClientEvent[size];
        }
    };

    @Override
    public String toString() {
        return "ClientEvent{" +
                "type=" + type +
                ", parameters='" + parameters + '\'' +
                '}';
    }
}
