/*
 * A Parcelable envelope that moves one Serializable value through a binder call, using Java
 * serialization inside the parcel. The receiving side rebuilds it through CREATOR.
 */
package jd.cdyjy.jimcore.core.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One Serializable object carried across the binder.
 */
public class IPCWrappedData implements Parcelable {
    private Serializable mData;

    public IPCWrappedData() {
    }

    protected IPCWrappedData(Parcel in) {
        readFromParcel(in);
    }

    public void putData(Object data) {
        // The cast throws ClassCastException for a value that is not Serializable, so only such
        // values can be stored.
        mData = (Serializable) data;
    }

    public Object getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mData);
    }

    /**
     * Overwrites any value already held, so an existing instance can be refilled from a parcel.
     */
    public void readFromParcel(Parcel in) {
        mData = in.readSerializable();
    }

    public static final Creator<IPCWrappedData> CREATOR = new Creator<IPCWrappedData>() {
        @Override
        public IPCWrappedData createFromParcel(Parcel in) {
            return new IPCWrappedData(in);
        }

        @Override
        public IPCWrappedData[] newArray(int size) {
            return new IPCWrappedData[size];
        }
    };
}
