/*
 * Every method takes the full URL through @Url. The GET methods put the map in the query string,
 * and the POST methods send it form-encoded.
 */
package com.pelraria.business.http;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Requests to full URLs; replies come back as the body text.
 */
public interface ApiService {

    /**
     * Unlike post, this wraps the text in Response, so callers can read the status code. A non-2xx
     * reply then arrives as a value rather than an error.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<String>> postForm(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<String> getWeChatUserInfo(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @FieldMap Map<String, String> params);
}
