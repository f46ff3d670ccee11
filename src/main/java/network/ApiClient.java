/*
 * Builds one Retrofit client for the app's server and hands out its Api. The base URL is read from
 * resources through ContextHolder, so the application's onCreate must have run before the first
 * getInstance. Gson turns each JSON answer into DrBaseDataModel, and callbacks are posted to the
 * main looper, so handlers such as BaseCallback may show toasts and touch views.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import vip.qfq.common.R;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;

/** The app's server, at the base URL that the api_base_url setting names. */
public class ApiClient {
    private static ApiClient instance;
    private final Api api;

    public interface Api {
        @FormUrlEncoded
        @POST("award/time")
        Call<DrBaseDataModel<TimeAwardInfo>> getTimeAward(@FieldMap Map<String, String> params);
    }

    private ApiClient() {
        api = new Retrofit.Builder()
                .baseUrl(ContextHolder.get().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as they do on a device.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(Api.class);
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot build two
     * clients; every later call returns the same object.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
