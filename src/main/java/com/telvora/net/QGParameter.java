/*
 * Accumulates key=value pairs into one form string; for example, orderId "a b" and amount 1 give
 * orderId=a+b&amount=1.
 */
package com.telvora.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the url-encoded form body of a request.
 */
public class QGParameter {
    private final StringBuilder form = new StringBuilder();

    public QGParameter(Context context) {
    }

    public QGParameter addParameter(String key, Object value) {
        if (form.length() > 0) {
            form.append('&');
        }
        // Both key and value are URL-encoded; a null value becomes the text null through
        // String.valueOf.
        form.append(encode(key)).append('=').append(encode(String.valueOf(value)));
        return this;
    }

    public String create() {
        return form.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this wrapper only spares callers the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
