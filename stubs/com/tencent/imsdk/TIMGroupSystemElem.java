// Stand-in for the Tencent IM SDK's TIMGroupSystemElem: a group system notice with the server's
// user data. Only the server sends these, so a run builds one with the constructor.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private final byte[] userData;

    public TIMGroupSystemElem(byte[] userData) {
        this.userData = userData;
    }

    public byte[] getUserData() {
        return userData;
    }
}
