// Stand-in for the Tencent IM SDK's TIMMessageOfflinePushSettings: the push text a message
// carries for an offline receiver. Nothing is pushed in-process; the settings ride on the message.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    public enum NotifyMode {
        Custom
    }

    public static class AndroidSettings {
        private NotifyMode notifyMode;

        public NotifyMode getNotifyMode() {
            return notifyMode;
        }

        public void setNotifyMode(NotifyMode notifyMode) {
            this.notifyMode = notifyMode;
        }
    }

    private final AndroidSettings androidSettings = new AndroidSettings();
    private String descr;

    public AndroidSettings getAndroidSettings() {
        return androidSettings;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
