/*
 * Base for Retrofit callbacks: a 2xx answer goes to the subclass's onResponseSuccess, while
 * another status or a call that got no answer shows a toast through the application context.
 */
package vip.qufenqian.crayfish.util;

import network.ContextHolder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a server answer into a 2xx success and a failure. The failure paths tell the user;
 * subclasses that override them call super.
 */
public abstract class BaseCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The body is not inspected here, so a 2xx answer whose status field reports a failure
        // still reaches onResponseSuccess.
        if (response.isSuccessful()) {
            onResponseSuccess(response);
        } else {
            onResponseFailed(response);
        }
    }

    protected abstract void onResponseSuccess(Response<T> response);

    protected void onResponseFailed(Response<T> response) {
        ToastUtil.show(ContextHolder.get(), "请求失败（" + response.code() + "）");
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Reached when no HTTP answer could be used, such as a connection or parsing error, so
        // there is no code to show.
        ToastUtil.show(ContextHolder.get(), "网络连接失败，请稍后重试");
    }
}
