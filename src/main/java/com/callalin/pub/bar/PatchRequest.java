/*
 * Wraps one OkHttp request and turns every outcome into a PatchResult: transport failure, non-JSON
 * body, error status or JSON success. send enqueues the call on the shared NXPOkHttp client and
 * returns at once.
 */
package com.callalin.pub.bar;

import com.callalin.core_ktx.core.networking.NXPOkHttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to the patch server: a GET, or a POST of a JSON body. The listener gets the answer as
 * a {@link PatchResult} on OkHttp's callback thread.
 */
class PatchRequest {

    interface PatchStatusListener {
        void onResult(PatchResult result);
    }

    private final Request request;

    PatchRequest(String url, JSONObject body) {
        Request.Builder builder = new Request.Builder().url(url);
        // Without a body the builder stays a GET; with one it POSTs the JSON text as UTF-8.
        if (body != null) {
            builder.post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")));
        }
        request = builder.build();
    }

    void send(PatchStatusListener listener) {
        NXPOkHttp.INSTANCE.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks that no HTTP answer came, and the text is the exception's string.
                listener.onResult(new PatchResult(-1, null, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json;
                try {
                    // A body that is not JSON is reported as an error with its raw text, even on a
                    // 2xx status.
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    listener.onResult(new PatchResult(response.code(), null, text));
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onResult(new PatchResult(response.code(), json, null));
                } else {
                    // The answer's errorText field is preferred; without it the whole body becomes
                    // the error text.
                    listener.onResult(new PatchResult(response.code(), null, json.optString("errorText", text)));
                }
            }
        });
    }
}
