/*
 * Lazily builds one shared Retrofit instance with a lenient Gson converter, for use with
 * ApiInterface.
 */
package com.cyleto.lastexpenseminet.retrofit_networkRelatedClass;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyleto.lastexpenseminet.Util.ServerAddress;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClient
{
    /**
     * Retrofit rejects a base URL that does not end in a slash, and the ApiInterface paths resolve
     * beneath it.
     */
    private static final String BASE_URL = ServerAddress.of("https://api.example/ServiceAPI/");

    /**
     * Lenient mode lets Gson accept slightly malformed JSON.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();

    private RetrofitApiClient() {}

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient()
    {
        // Because the method is synchronized, two threads cannot both see null and build separate
        // clients.
        if (retrofit == null)
        {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }

        return retrofit;
    }
}
