/*
 * The test posts it sticky before opening the page.
 */
package qfq.sdk.event;

/** Stand-in for the SDK's event: pages whose data changed refresh. */
public class RefreshEvent {
    public final boolean needRefresh;

    public RefreshEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
