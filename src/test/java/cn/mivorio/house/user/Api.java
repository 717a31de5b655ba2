package cn.mivorio.house.user;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Calls the backend stand-in directly as seed user 1 (token seed-token-1), for test data the app does not show. */
final class Api {

    static JsonObject call(String endpoint, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("access_token", "seed-token-1");
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(AppTestBase.server.key() + endpoint).post(form.build()).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }
}
