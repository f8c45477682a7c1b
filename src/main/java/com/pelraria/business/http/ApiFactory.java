/*
 * create uses the shared client as it is. createWithTimeout derives a copy with both the connect
 * and read timeouts set and leaves the shared client unchanged. Both then pass through build,
 * which makes a fresh Retrofit for every service.
 */
package com.pelraria.business.http;

import com.pelraria.business.app.config.UrlConfig;
import com.pelraria.lib.http.HttpManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds Retrofit services (RxJava 1 calls, String bodies) on the shared OkHttpClient. Services
 * call full URLs, so the base URL is only Retrofit's required default.
 */
public class ApiFactory {

    public static <T> T create(Class<T> service) {
        return build(HttpManager.getInstance(), service);
    }

    public static <T> T createWithTimeout(Class<T> service, int timeoutSeconds) {
        // newBuilder keeps the shared client's connection pool and dispatcher, so only the
        // timeouts differ.
        OkHttpClient client = HttpManager.getInstance().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return build(client, service);
    }

    private static <T> T build(OkHttpClient client, Class<T> service) {
        // UrlConfig.h5Host must form a valid http(s) URL, or baseUrl throws
        // IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(UrlConfig.h5Host + "/")
                .client(client)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        // Only String is converted, by reading the whole body as text. Returning
                        // null for any other type lets Retrofit try the next factory; with none
                        // left, that service method fails.
                        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
                    }
                })
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
