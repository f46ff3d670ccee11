/*
 * ServiceManager's doMultiple calls one of these, on the caller's thread.
 */
package qfq.sdk.callback;

import vip.qufenqian.crayfish.entities.reward.MultipleModel;

/** Stand-in for the SDK's callback of a multiple award. */
public interface MultipleCallback {
    void onSuccess(MultipleModel model);

    void onError(String reason);
}
