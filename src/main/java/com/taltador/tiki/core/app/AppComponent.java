/*
 * Lazily builds and keeps one story API client for the process; getStoryManager is synchronized,
 * so concurrent first calls still build it only once and share it.
 */
package com.taltador.tiki.core.app;

import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.story.StoryManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppComponent {
    private static final AppComponent INSTANCE = new AppComponent();

    private StoryManager storyManager;

    public static AppComponent getInstance() {
        return INSTANCE;
    }

    public synchronized StoryManager getStoryManager() {
        if (storyManager == null) {
            // The interceptor reads currentUid on each request, so a later sign-in changes the
            // header without rebuilding the client.
            OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("uid", String.valueOf(AppConstants.currentUid)).build()))
                .build();
            // apiBaseUrl is read only here, on first build, so changing it afterwards has no
            // effect on this client.
            storyManager = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(StoryManager.class);
        }
        return storyManager;
    }
}
