// Stand-in for the shared module's HXIMMsgEvent: EventBus event posted when IM messages were stored.
package com.kangxin.common.byh.event;

public class HXIMMsgEvent {
}
