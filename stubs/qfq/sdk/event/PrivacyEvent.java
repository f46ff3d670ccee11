/*
 * Posted by InitManager with PrivacyUtil.isAgreed.
 */
package qfq.sdk.event;

/** Stand-in for the SDK's event: its answer to InitEvent, whether the user agreed to the privacy policy. */
public class PrivacyEvent {
    public final boolean agreed;

    public PrivacyEvent(boolean agreed) {
        this.agreed = agreed;
    }
}
