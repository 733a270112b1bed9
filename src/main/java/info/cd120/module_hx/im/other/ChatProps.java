/*
 * Carries a chat's peer and sub-id as a pair that can cross Android component boundaries in a
 * Parcel. writeToParcel writes peer and then subId, and the Parcel constructor reads them back in
 * that same order, so the two methods must be changed together.
 */
package info.cd120.module_hx.im.other;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天相关信息
 */

public class ChatProps implements Parcelable {

    private String peer;
    private String subId;


    public ChatProps(String peer, String subId) {
        this.peer = peer;
        this.subId = subId;
    }

    public String getPeer() {
        return peer;
    }

    public String getSubId() {
        return subId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.peer);
        dest.writeString(this.subId);
    }

    protected ChatProps(Parcel in) {
        this.peer = in.readString();
        this.subId = in.readString();
    }

    /**
     * The platform calls this to rebuild instances from a Parcel. newArray only allocates the
     * array and leaves every slot null.
     */
    public static final Parcelable.Creator<ChatProps> CREATOR = new Parcelable.Creator<ChatProps>() {
        @Override
        public ChatProps createFromParcel(Parcel source) {
            return new ChatProps(source);
        }

        @Override
        public ChatProps[] newArray(int size) {
            return new ChatProps[size];
        }
    };
}
