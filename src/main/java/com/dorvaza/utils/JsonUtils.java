package com.dorvaza.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JsonUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the body and returns the answer's text. The system property api.url, when set,
     * replaces the URL's scheme and host (e.g. http://127.0.0.1:8080).
     */
    public static String okhttpPost(String url, RequestBody requestBody) throws IOException {
        String base = System.getProperty("api.url");
        if (base != null) {
            url = url.replaceFirst("^[a-zA-Z]+://[^/]+", base);
        }
        Request request = new Request.Builder().url(url).post(requestBody).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
