/*
 * The callback of the app's manager calls over HTTP (AppManager): the same two outcomes as
 * HttpCallback, with the result already parsed into what the caller reads.
 */
package top.maxim.im.net;

public interface HttpResponseCallback<T> extends HttpCallback<T> {
}
