/*
 * AppServer recomputes signature over the form without sign; %064x keeps leading zero digits, so
 * the hex is always 64 characters.
 */
package vip.qufenqian.sdk.page.event;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import vip.qufenqian.sdk.page.utils.QFQSortUtil;

/** Stand-in for the SDK's page bridge: it holds the page's activity and signs request JSON. */
public class QFQX5Event {
    public final Activity activity;

    public QFQX5Event(Activity activity) {
        this.activity = activity;
    }

    /** The JSON with a "sign" field added: the signature of its fields. */
    public String sign(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return object.put("sign", signature(QFQSortUtil.toMap(object))).toString();
    }

    /** The SHA-256, in hex, of the fields as "key=value&" in key order. */
    public static String signature(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
