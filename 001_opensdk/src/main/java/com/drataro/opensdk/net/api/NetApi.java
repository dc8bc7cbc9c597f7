/*
 * Offers two request methods that differ only in base URL and path and share one POST routine.
 * That routine wraps a blocking HttpURLConnection call in an Observable, so nothing is sent until
 * something subscribes, and each subscription sends its own request.
 */
package com.drataro.opensdk.net.api;

import android.content.Context;

import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.net.endpoints.Endpoints;
import com.drataro.opensdk.storage.SettingsStore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * POSTs a JSON body, off the main thread, and delivers the parsed reply on the main thread. An
 * HTTP error status reaches onError with the reply body as the message.
 */
public class NetApi {

    /** The permission list of an account, from the plugin server. */
    public static Observable<Json> getAccountPermissions(Context context, String body) {
        // The stored base URL and the path are joined as they are, with no separator added between
        // them.
        return post(SettingsStore.getInstance().getPluginUrl(context) + Endpoints.permissionPath, body);
    }

    /** A signed transaction, pushed to the node. */
    public static Observable<Json> pushTransaction(Context context, String body) {
        return post(SettingsStore.getInstance().getNodeUrl(context) + Endpoints.pushTransactionPath, body);
    }

    private static Observable<Json> post(final String url, final String body) {
        return Observable.fromCallable(new Callable<Json>() {
            @Override
            public Json call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream os = connection.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    // The body is written in full and the stream closed before the status is read.
                    os.close();
                    int code = connection.getResponseCode();
                    // Any status from 400 up becomes an IOException carrying the error body, which
                    // Rx passes on to onError.
                    if (code >= 400) {
                        throw new IOException(read(connection.getErrorStream()));
                    }
                    // A reply body that is not valid JSON makes the parser throw here, which also
                    // ends in onError.
                    return new Json(read(connection.getInputStream()));
                } finally {
                    // Runs both on success and when any step above throws.
                    connection.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
            out.write(buffer, 0, len);
        }
        is.close();
        // Decoding only after the whole body is buffered keeps a multi-byte UTF-8 character intact
        // even when it was split across two 4096-byte reads.
        return out.toString("UTF-8");
    }
}
