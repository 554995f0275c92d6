/*
 * Receives the outcome of one request made through DefaultOkhttpClient, on the main thread:
 * onResponse with the body of a 2xx answer, otherwise onFailure with the HTTP status (or -1 when
 * no answer came), a message and the cause when there is one.
 */
package top.maxim.im.net;

public interface HttpCallback<T> {
    void onResponse(T result);

    void onFailure(int code, String message, Throwable t);
}
