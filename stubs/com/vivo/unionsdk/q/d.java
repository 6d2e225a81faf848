/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * posts a form with okhttp and reports the parsed JSON answer on the main thread. The system
 * property "unionsdk.server" (e.g. http://127.0.0.1:8080) replaces the URL's scheme, host and
 * port, so that a local server answers. */
package com.vivo.unionsdk.q;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class d {

    public static final String SERVER_PROPERTY = "unionsdk.server";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private d() {
    }

    public static void OooO00o(String url, HashMap<String, String> params, final b callback, final c parser) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            HttpUrl local = HttpUrl.get(server);
            target = target.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(target).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                fail(main, callback, new a_2(-1, String.valueOf(error)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        fail(main, callback, new a_2(answer.code(), answer.message()));
                        return;
                    }
                    final h entity = parser.parseData(new JSONObject(answer.body().string()));
                    main.post(() -> callback.onDataLoadSucceeded(entity));
                } catch (IOException | JSONException error) {
                    fail(main, callback, new a_2(-2, String.valueOf(error)));
                }
            }
        });
    }

    private static void fail(Handler main, final b callback, final a_2 error) {
        main.post(() -> callback.onDataLoadFailed(error));
    }
}
