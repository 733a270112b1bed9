// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter keeps every
// event sent to JS, in order, in `events` as {name, data}.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter {
        public final List<Object[]> events = new ArrayList<>();

        public void emit(String eventName, Object data) {
            events.add(new Object[]{eventName, data});
        }
    }
}
