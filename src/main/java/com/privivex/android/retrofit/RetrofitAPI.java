/*
 * Declares a GET to get_events that sends the token header and returns a JSON array.
 */
package com.privivex.android.retrofit;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface RetrofitAPI {
    @GET("get_events")
    Call<JsonArray> getSingleEvent(@Header("token") String token);
}
