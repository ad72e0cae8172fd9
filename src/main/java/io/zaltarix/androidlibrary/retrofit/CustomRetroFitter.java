/*
 * Builds Retrofit service proxies against one fixed base URL, each backed by a freshly built
 * OkHttp client. All three createRetrofitAdapter overloads follow the same steps. They take the
 * given converter or fall back to Gson, add full body logging when the constructor flag is set,
 * and set 60-second read and connect timeouts. They then pass the builder to withBackendSetting,
 * which appends a URL-rewriting interceptor and builds the client. The overloads differ only in
 * their optional extras: an authenticator, and in the widest form a connectivity interceptor plus
 * one more interceptor.
 */
package io.zaltarix.androidlibrary.retrofit;

import io.zaltarix.androidlibrary.utilities.ConnectivityInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CustomRetroFitter {

    /**
     * Base URL given to Retrofit; Retrofit rejects a base URL whose path does not end in a slash
     * when an adapter is built.
     */
    private String mEndpoint;
    /**
     * Set only in the constructor, and it decides for every adapter built here whether its client
     * logs full request and response bodies.
     */
    private boolean isLogsEnabled;

    public CustomRetroFitter(String endpoint,boolean enabled) {
        mEndpoint = endpoint;
        isLogsEnabled = enabled;
    }

    /**
     * Each call builds a new Retrofit and OkHttpClient and returns the generated implementation of
     * adapterClass; a null converterFactory means Gson.
     */
    public <T>T createRetrofitAdapter(Converter.Factory converterFactory, Class<T> adapterClass) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(mEndpoint);

        if (converterFactory == null) {
            builder.addConverterFactory(GsonConverterFactory.create());
        } else {
            builder.addConverterFactory(converterFactory);
        }
        Retrofit adapter;
        // Both branches set the same timeouts; the only difference is the BODY-level logging
        // interceptor, which records the headers and bodies of each call.
        if (isLogsEnabled) {
            HttpLoggingInterceptor logging =
                    new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder client = new OkHttpClient.Builder();
            // Added before withBackendSetting appends its rewrite interceptor, so the outgoing
            // request line is logged with the original URL, before any redirect to the setting's
            // server.
            client.addInterceptor(logging);
            client.readTimeout(60, TimeUnit.SECONDS);
            client.connectTimeout(60, TimeUnit.SECONDS);

            adapter = builder
                    .client(withBackendSetting(client))
                    .build();
        } else {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.readTimeout(60, TimeUnit.SECONDS);
            client.connectTimeout(60, TimeUnit.SECONDS);
            adapter = builder
                    .client(withBackendSetting(client))
                    .build();
        }
        // Retrofit accepts only an interface here and throws IllegalArgumentException for any
        // other class.
        return adapter.create(adapterClass);
    }

    /**
     * Same as the two-argument form, plus an optional Authenticator that OkHttp consults when a
     * response demands authentication, such as a 401; null keeps OkHttp's default, which answers
     * no challenge.
     */
    public <T>T createRetrofitAdapter(Converter.Factory converterFactory, Class<T> adapterClass, Authenticator authenticator) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(mEndpoint);

        if (converterFactory == null) {
            builder.addConverterFactory(GsonConverterFactory.create());
        } else {
            builder.addConverterFactory(converterFactory);
        }
        Retrofit adapter;
        if (isLogsEnabled) {
            HttpLoggingInterceptor logging =
                    new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.addInterceptor(logging);
            client.readTimeout(60, TimeUnit.SECONDS);
            client.connectTimeout(60, TimeUnit.SECONDS);

            if (authenticator != null)
                client.authenticator(authenticator);

            adapter = builder
                    .client(withBackendSetting(client))
                    .build();
        } else {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.readTimeout(60, TimeUnit.SECONDS);
            client.connectTimeout(60, TimeUnit.SECONDS);

            if (authenticator != null)
                client.authenticator(authenticator);

            adapter = builder
                    .client(withBackendSetting(client))
                    .build();
        }
        return adapter.create(adapterClass);
    }

    /**
     * On top of the converter and authenticator handling, connectivityInterceptor is added in both
     * branches and interceptor only when non-null. Application interceptors then run in this
     * order: logging (when enabled), connectivityInterceptor, interceptor, and last the backend
     * rewrite.
     */
    public <T>T createRetrofitAdapter(Converter.Factory converterFactory, Class<T> adapterClass, Authenticator authenticator, ConnectivityInterceptor connectivityInterceptor, Interceptor interceptor) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(mEndpoint);

        if (converterFactory == null) {
            builder.addConverterFactory(GsonConverterFactory.create());
        } else {
            builder.addConverterFactory(converterFactory);
        }
        Retrofit adapter;
        if (isLogsEnabled) {
            HttpLoggingInterceptor logging =
                    new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.addInterceptor(logging);
            client.interceptors().add(connectivityInterceptor);
            client.readTimeout(60, TimeUnit.SECONDS);
            client.connectTimeout(60, TimeUnit.SECONDS);

            if (authenticator != null)
                client.authenticator(authenticator);

            // Runs before the rewrite, so when the setting is present any scheme, host or port
            // this interceptor sets is replaced afterwards.
            if (interceptor != null)
                client.interceptors().add(interceptor);

            adapter = builder
                    .client(withBackendSetting(client))
                    .build();
        } else {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.readTimeout(60, TimeUnit.SECONDS);
            client.connectTimeout(60, TimeUnit.SECONDS);

            client.interceptors().add(connectivityInterceptor);
            if (authenticator != null)
                client.authenticator(authenticator);

            if (interceptor != null)
                client.interceptors().add(interceptor);

            adapter = builder
                    .client(withBackendSetting(client))
                    .build();
        }
        return adapter.create(adapterClass);
    }

    /** System property that points every request at another server, e.g. http://127.0.0.1:8080; unset, the code's own URLs stand. */
    public static final String BACKEND_SETTING = "talmeto.backend";

    /** The setting's server, or null when it is unset or empty. */
    public static String backendSetting() {
        String backend = System.getProperty(BACKEND_SETTING);
        // An empty value counts as unset, so a property defined with nothing after the equals sign
        // keeps the normal URLs.
        return backend == null || backend.isEmpty() ? null : backend;
    }

    // Rewrites each request's scheme, host and port to the setting's server, keeping the path.
    private static OkHttpClient withBackendSetting(OkHttpClient.Builder client) {
        client.addInterceptor(chain -> {
            // Read on each request rather than when the client is built, so setting or clearing
            // the property later also redirects calls made through adapters that already exist.
            String backend = backendSetting();
            if (backend == null) return chain.proceed(chain.request());
            // HttpUrl.get throws IllegalArgumentException for a value that is not a well-formed
            // http or https URL, which fails the call; any path in the setting is ignored.
            HttpUrl target = HttpUrl.get(backend);
            // Example: a request for /v1/items?page=2, with the setting naming host h on port 8080
            // over http, goes out over http to h:8080 with the path and query unchanged; a setting
            // without a port gets the scheme's default, 80 or 443.
            HttpUrl url = chain.request().url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        });
        // The client is built only after the rewrite is added, so the rewrite comes after every
        // interceptor the callers added.
        return client.build();
    }

}
