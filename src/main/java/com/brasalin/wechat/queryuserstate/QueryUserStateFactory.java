/*
 * Turns the purchase server's JSON reply into an Integer for Retrofit. The factory returns a
 * VersionConverter, which reads the whole body as text, parses it with org.json and extracts the
 * state field, falling back to -1.
 */
package com.brasalin.wechat.queryuserstate;

import android.util.Log;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class QueryUserStateFactory extends Converter.Factory {
    private final String tag = "QueryUserStateFactory";

    public static QueryUserStateFactory create() {
        return new QueryUserStateFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new VersionConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new VersionConverter();
    }

    /**
     * It is generic only in name: each value it returns is an Integer cast to T, which fits the
     * Call<Integer> of QueryUserState's Api.
     */
    final class VersionConverter<T> implements Converter<ResponseBody, T> {

        @Override
        public T convert(ResponseBody value) throws IOException {
            return parseState(value);
        }

        public T parseState(ResponseBody responseBody) {
            // -1 is returned when ret or msg is missing or JSON null, when state is absent, or
            // when reading the body throws IOException, which is caught and only logged.
            T result = (T) Integer.valueOf(-1);
            String resJson;
            try {
                resJson = responseBody.string();
                Log.i(tag, resJson);
                JSONObject json = new JSONObject(resJson);

                if (!json.isNull("ret") && !json.isNull("msg")) {

                    // A negative ret, such as {"ret":-2,"msg":"x"}, throws here, and Retrofit
                    // delivers that error to the caller's onFailure.
                    if (json.getInt("ret") < 0) {
                        throw new RuntimeException("ERROR_RET");
                    }
                    if (json.has("state")) {
                        result = (T) Integer.valueOf(json.getInt("state"));
                    }

                }
            } catch (JSONException e) {
                // Text that cannot be parsed, or a ret or state that is not a number, becomes a
                // RuntimeException instead of -1.
                e.printStackTrace();
                throw new RuntimeException("ERROR_JSON");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
