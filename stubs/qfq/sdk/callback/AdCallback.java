/*
 * AdManager calls onAdShow at once and onAdClose after AD_MILLIS.
 */
package qfq.sdk.callback;

/** Stand-in for the SDK's ad callback. */
public interface AdCallback {
    void onAdShow();

    void onAdClose();
}
