/*
 * Asynchronous HTTP GET client built on OkHttp, whose results reach the caller on the Android main
 * thread. get hands request building to a private worker HandlerThread, which queues the call with
 * OkHttp. OkHttp then runs a ResponseCallback on its own thread. That callback reads the body,
 * converts it to the ErrorConsumer's type argument, and posts accept or onError to the main
 * Looper. getInstance lazily creates one shared instance with timeouts of 5 s to connect, 10 s to
 * read and 20 s to write.
 */
package chk.goo.lib.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import chk.goo.lib.callback.ErrorConsumer;
import chk.goo.lib.file.FileUtils;
import chk.goo.lib.json.JsonUtils;
import chk.goo.lib.log.LogUtils;
import chk.goo.lib.reflect.GenericTypes;

public class HttpClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static HttpClient instance;

    private final OkHttpClient client;
    private final Handler mainHandler;
    private final Handler workerHandler;
    private final HandlerThread workerThread;

    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its Looper, so
     * workerHandler is usable as soon as the constructor returns.
     */
    private HttpClient(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("http client cannot be null");
        }
        this.client = client;
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread("Http prepare thread " + this.hashCode());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public <T> void get(final String url, ErrorConsumer<T> callback) {
        get(url, null, callback);
    }

    /**
     * Returns at once. Unless callback is null, it later gets exactly one of accept or onError, on
     * the main thread.
     */
    public <T> void get(final String url, final Map<String, String> params, final ErrorConsumer<T> callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback still gets a ResponseCallback, which reads and closes the reply
                // and delivers nothing.
                ResponseCallback responseCallback = new ResponseCallback(callback);
                Request.Builder request = new Request.Builder()
                        .url(url)
                        .get();
                // Map entries are sent as request headers, not as query parameters; a null or
                // empty map adds none.
                if(params != null && params.size() > 0) {
                    Set<String> set = params.keySet();
                    for(String key : set) {
                        request.addHeader(key, params.get(key));
                    }
                }
                enqueue(request, responseCallback);
            }
        });
    }

    private void enqueue(Request.Builder request, Callback responseCallback) {
        newCall(request).enqueue(responseCallback);
    }

    private Call newCall(Request.Builder request) {
        return client.newCall(request.build());
    }

    /**
     * The outer test skips the lock once the instance exists, and the inner test stops two threads
     * that both saw null from building two clients.
     */
    public static void init() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS);
                    OkHttpClient client = okBuilder.build();
                    instance = new HttpClient(client);
                }
            }
        }
    }

    /**
     * The singleton instance.
     */
    public static HttpClient getInstance() {
        HttpClient.init();
        return instance;
    }

    /**
     * Bridges one OkHttp call to one ErrorConsumer.
     */
    private class ResponseCallback<T> implements Callback {

        private final ErrorConsumer<T> callback;
        private final Type type;

        public ResponseCallback(ErrorConsumer<T> callback) {
            this.callback = callback;
            // For an anonymous new ErrorConsumer<User>() {...} the type is User. When the type is
            // String.class the raw body is passed through without parsing.
            this.type = callback == null ? String.class : GenericTypes.getTypeArgument(callback, ErrorConsumer.class, 0);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            notifyError(call, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Trace: a 404 reply throws HttpException(404, message), which is caught below and
            // delivered with code 404. A body that parses to null becomes a fastjson
            // JSONException, which notifyError wraps with code 800200.
            try {
                if (response.isSuccessful()) {
                    String bodyStr = response.body().string();
                    T repBody;
                    if (type == String.class) {
                        repBody = (T) bodyStr;
                    } else {
                        // JsonUtils returns null for empty text and for a parse failure, which is
                        // why the null check follows.
                        repBody = JsonUtils.fromJson(bodyStr, type);
                    }
                    if (repBody == null) {
                        notifyError(call, new JSONException("Invalid json response"));
                    } else {
                        notifySuccess(call, response, repBody);
                    }
                } else {
                    throw new HttpException(response.code(), response.message());
                }
            } catch (Exception e) {
                notifyError(call, e);
            } finally {
                // The response is closed in every outcome, including after string() has already
                // consumed the body.
                FileUtils.close(response);
            }
        }

        private void notifyError(Call call, Exception e) {
            LogUtils.warn(e);
            if (callback == null) return;
            // Other exceptions are wrapped so that onError always gets a numeric code; for
            // example, a timeout IOException becomes 800100.
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            try {
                // Pauses the OkHttp callback thread for 100 ms before the error is posted.
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                // do nothing
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error.getCode(), error.getErrorMessage());
                }
            });
        }

        private void notifySuccess(Call call, Response response, final T body) {
            if (callback == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(body);
                }
            });
        }

    }
}
