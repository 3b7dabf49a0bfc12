package com.telvora.net;

/**
 * One request to the server; DataManager.requestHttp runs it and calls back on the main thread.
 */
public abstract class HttpRequest<T> {
    private String url;
    private String parameter = "";
    private String method = "GET";

    public abstract void onSuccess(T bean);

    public abstract void onFailed(int errorType, String message);

    public HttpRequest<T> post() {
        method = "POST";
        return this;
    }

    public HttpRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    /** The url-encoded form that QGParameter.create() makes. */
    public HttpRequest<T> addParameter(String parameter) {
        this.parameter = parameter;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getParameter() {
        return parameter;
    }

    public String getMethod() {
        return method;
    }
}
