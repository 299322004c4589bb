/*
 * Stand-in for the afinal library's download callback (not served): what FinalHttp.download
 * reports, each on the main thread.
 */
package net.tsz.afinal.http;

import org.apache.http.Header;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count: the whole size (-1 when the server does not tell it); current: bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t, Header[] headers) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
