/*
 * Replaces the body of each outgoing request with a counting wrapper, so one listener receives
 * upload progress from every request that carries a body.
 */
package com.ldf.forummodule.custom;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Intercepteur qui compte l'envoi du corps de chaque requête
 */
public class UpLoadProgressInterceptor implements Interceptor {

    private final CountingRequestBody.Listener listener;

    public UpLoadProgressInterceptor(CountingRequestBody.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without a body, such as GET, go through unchanged.
        if (request.body() == null) return chain.proceed(request);
        // The method is passed again because the builder sets the new body through method().
        return chain.proceed(request.newBuilder()
                .method(request.method(), new CountingRequestBody(request.body(), listener))
                .build());
    }
}
