/*
 * Carries a reply as two byte arrays, the marshalled header and the body, and parcels them in that
 * order.
 */
package com.obbetia.framework.skysdk.schema;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An answer as bytes: the marshalled header and the body.
 */
public class SkyCmdByte implements Parcelable {
    private byte[] outHeader;
    private byte[] outBody;

    public SkyCmdByte(byte[] header, byte[] body) {
        this.outHeader = header;
        this.outBody = body;
    }

    public byte[] getOutHeader() {
        return outHeader;
    }

    public byte[] getOutBody() {
        return outBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match createFromParcel's read order. A null array is written as
        // length -1 and comes back as null.
        out.writeByteArray(outHeader);
        out.writeByteArray(outBody);
    }

    public static final Creator<SkyCmdByte> CREATOR = new Creator<SkyCmdByte>() {
        @Override
        public SkyCmdByte createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first array read becomes the header
            // and the second becomes the body, matching writeToParcel.
            return new SkyCmdByte(in.createByteArray(), in.createByteArray());
        }

        @Override
        public SkyCmdByte[] newArray(int size) {
            return new SkyCmdByte[size];
        }
    };
}
