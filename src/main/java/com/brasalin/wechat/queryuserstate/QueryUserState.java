/*
 * Asks a purchase server whether a player has bought the game and reports the answer through a
 * listener. queryBuyState builds a Retrofit client that uses QueryUserStateFactory as its
 * converter, sends the player id with API.gameId, and runs the call asynchronously. The callback
 * passes the parsed integer to onStateReceived, or calls onQueryFailed when the body is null or
 * the call or conversion fails. If the listener given at construction is null, results are
 * dropped.
 */
package com.brasalin.wechat.queryuserstate;

import android.util.Log;

import com.brasalin.api.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class QueryUserState {
    private final String tag = "QueryUserState";
    private QueryStateListener listener;

    public interface QueryStateListener {
        void onStateReceived(int state);

        void onQueryFailed();
    }

    public QueryUserState(QueryStateListener listener) {
        this.listener = listener;
    }

    public void queryBuyState(int playerID) {
        Log.i(tag, "11111111" + playerID);

        // A new Retrofit instance is built on each query. An exception thrown by the converter
        // ends up in onFailure, not onResponse.
        API.retrofitBuilder().addConverterFactory(QueryUserStateFactory.create()).build().create(Api.class)
                .getBuyGameState(playerID, API.gameId)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        if (listener == null) {
                            return;
                        }
                        if (response == null) {
                            listener.onQueryFailed();
                        } else {
                            Integer state = response.body();
                            // Retrofit leaves the body null for non-2xx replies, and that counts
                            // as a failure. A reply without ret, msg or state converts to -1,
                            // which still reaches onStateReceived.
                            if (state == null) {
                                listener.onQueryFailed();
                            } else {
                                listener.onStateReceived(state);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        if (listener != null) {
                            listener.onQueryFailed();
                        }
                    }
                });
    }


    private interface Api {
        @GET("http://purchase-server.example/api/buy_game/buy_game_get_state.php")
        Call<Integer> getBuyGameState(@Query("user_id") int userId, @Query("game_id") int gameId);
    }
}
