/*
 * Executes Volley requests synchronously with OkHttp. For each request it derives a client
 * carrying that request's timeout, builds an OkHttp request from the URL, the merged headers and a
 * method and body chosen by setMethodAndBody, runs it, and turns the status, headers and body
 * stream into a Volley HttpResponse. The body stream is handed over unread, so Volley consumes and
 * closes it.
 */
package com.welremex.tessa.demo.components;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack running on OkHttp, which follows the redirects of the card alias gateway.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * Base client; newBuilder() on it makes per-request clients that share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient mClient;

    public OkHttpStack() {
        mClient = new OkHttpClient();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The same timeout applies to the connect, read and write phases separately; with 30000 ms
        // each, a slow request can take longer than 30 s in total.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());

        // The request's headers are copied and the additional ones put on top, so when both define
        // a name the additional value wins.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any value already set under the same name.
            builder.header(header.getKey(), header.getValue());
        }

        setMethodAndBody(builder, request);

        // Blocks the calling thread until the response headers arrive; an IOException propagates
        // to Volley as a failed attempt.
        Response response = client.newCall(builder.build()).execute();

        List<Header> responseHeaders = new ArrayList<>();
        // Headers are copied in order, and a repeated name stays as separate entries.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }

        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength() is -1 when the length is unknown, and that value is passed through the
        // int cast.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy method becomes a POST when the request has a body and a GET otherwise.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete(createBody(request));
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are set by name with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                // Any other method code stops the request with an exception.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The request body, or an empty one: OkHttp needs a body for POST, PUT and PATCH.
     */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        // The content type is parsed from the request's getBodyContentType value.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
