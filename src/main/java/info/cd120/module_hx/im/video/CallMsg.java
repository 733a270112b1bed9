/*
 * Carries a call's room number between screens as a Parcelable: writeToParcel stores the single
 * int, and CREATOR rebuilds the object through the Parcel constructor, which reads it back.
 */
package info.cd120.module_hx.im.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a video call needs: the TRTC room both sides enter.
 */
public class CallMsg implements Parcelable {

    private int roomId;

    public CallMsg(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomId() {
        return roomId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only roomId; the Parcel constructor must read the same fields in the same order.
        dest.writeInt(this.roomId);
    }

    protected CallMsg(Parcel in) {
        this.roomId = in.readInt();
    }

    public static final Parcelable.Creator<CallMsg> CREATOR = new Parcelable.Creator<CallMsg>() {
        @Override
        public CallMsg createFromParcel(Parcel source) {
            return new CallMsg(source);
        }

        @Override
        public CallMsg[] newArray(int size) {
            return new CallMsg[size];
        }
    };
}
