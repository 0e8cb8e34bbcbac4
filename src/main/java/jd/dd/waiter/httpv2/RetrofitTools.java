/*
 * Process-wide holder for one OkHttpClient and one Retrofit instance, each created lazily on first
 * request. getRetrofit builds a Gson whose List and ArrayList values are read by
 * JsonDeserializerListCompat, wraps it in a converter factory and attaches the shared client from
 * getClient. Every service created from it therefore shares the 10-second connect timeout and the
 * lenient list parsing.
 */
package jd.dd.waiter.httpv2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitTools {
    private static RetrofitTools _instance;

    private RetrofitTools() {
    }

    public static RetrofitTools tool() {
        // Checked twice: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (RetrofitTools.class) {
                if (_instance == null) {
                    _instance = new RetrofitTools();
                }
            }
        }
        return _instance;
    }

    private OkHttpClient mClient;


    public OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }


    private Retrofit retrofit;

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitTools.class) {
                if (retrofit == null) {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(List.class, new JsonDeserializerListCompat())
                            .registerTypeAdapter(ArrayList.class, new JsonDeserializerListCompat())
                            .create();


                    GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);

                    retrofit = new Retrofit.Builder()
                            .baseUrl("http://chat.example/")
                            .client(tool().getClient())
                            .addConverterFactory(converterFactory)
                            .build();
                }
            }
        }
        return retrofit;
    }
}
