/*
 * Supplies the Retrofit converter that turns the purchase server's JSON reply into an OrderInfo.
 * It either returns the order, returns null for a reply without order fields, or throws to mark an
 * error.
 */
package com.brasalin.wechat.queryorder;

import android.util.Log;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class QueryOrderFactory extends Converter.Factory {
    private final String tag = "QueryOrderFactory";

    public static QueryOrderFactory create() {
        return new QueryOrderFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The requested type is ignored and an OrderConverter is always returned. Any service
        // built with this factory must therefore declare OrderInfo as its response type.
        return new OrderConverter();
    }

    final class OrderConverter implements Converter<ResponseBody, OrderInfo> {

        /**
         * {"ret":0,"msg":"ok","num":"...","price":300}: null when num or price is missing.
         */
        @Override
        public OrderInfo convert(ResponseBody value) throws IOException {
            // string() reads and consumes the whole body, so it can be read only once here.
            String resJson = value.string();
            Log.i(tag, resJson);
            try {
                JSONObject json = new JSONObject(resJson);
                // If ret or msg is missing or null, every check is skipped and the method falls
                // through to return null.
                if (!json.isNull("ret") && !json.isNull("msg")) {
                    // For example, "ret":-1 throws, and QueryOrder then reports onOrderFailed
                    // through Retrofit's onFailure.
                    if (json.getInt("ret") < 0) {
                        throw new RuntimeException("ERROR_RET");
                    }
                    if (json.has("num") && json.has("price")) {
                        return new OrderInfo(json.getString("num"), json.getInt("price"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON, or a num or price of the wrong type, ends up here as an
                // unchecked exception.
                throw new RuntimeException("ERROR_JSON");
            }
            return null;
        }
    }
}
