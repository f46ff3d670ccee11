/*
 * Only holds its map; InitManager never reads initInfo.
 */
package qfq.sdk.event;

import java.util.Map;

/** Stand-in for the SDK's event: the app asks the SDK to start, with the app's info. */
public class InitEvent {
    public final Map<String, String> initInfo;

    public InitEvent(Map<String, String> initInfo) {
        this.initInfo = initInfo;
    }
}
