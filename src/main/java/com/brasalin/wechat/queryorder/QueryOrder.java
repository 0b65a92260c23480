/*
 * Fetches the current order for a user and this game. Each call builds a Retrofit client with
 * QueryOrderFactory as its converter and sends one asynchronous GET. The result goes back to the
 * listener as either loaded or failed.
 */
package com.brasalin.wechat.queryorder;

import android.util.Log;

import com.brasalin.api.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class QueryOrder {
    private final String tag = "QueryOrder";
    /**
     * This may be null; every callback checks it, so a null listener silently drops the result.
     */
    private QueryOrderListener listener;

    public interface QueryOrderListener {
        void onOrderLoaded(OrderInfo orderInfo);

        void onOrderFailed();
    }

    public QueryOrder(QueryOrderListener listener) {
        this.listener = listener;
    }

    public void queryOrder(int userId) {
        Log.i(tag, "queryOrder " + userId);

        // A new Retrofit and service proxy are built on every call. Nothing is cached between
        // queries.
        API.retrofitBuilder().addConverterFactory(QueryOrderFactory.create()).build().create(Api.class)
                .getOrder(userId, API.gameId)
                .enqueue(new Callback<OrderInfo>() {
                    @Override
                    public void onResponse(Call<OrderInfo> call, Response<OrderInfo> response) {
                        if (listener == null) {
                            return;
                        }
                        // body() is null for non-2xx replies, where Retrofit does not run the
                        // converter, and also when OrderConverter returns null because num or
                        // price is missing. Both cases are reported as failures.
                        if (response == null || response.body() == null) {
                            listener.onOrderFailed();
                        } else {
                            listener.onOrderLoaded(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderInfo> call, Throwable t) {
                        // This also receives network errors and the RuntimeExceptions that
                        // OrderConverter throws for a negative ret or bad JSON, because Retrofit
                        // passes converter exceptions to onFailure.
                        if (listener != null) {
                            listener.onOrderFailed();
                        }
                    }
                });
    }


    private interface Api {
        @GET("http://purchase-server.example/api/buy_game/buy_game_get_order.php")
        Call<OrderInfo> getOrder(@Query("user_id") int userId, @Query("game_id") int gameId);
    }
}
