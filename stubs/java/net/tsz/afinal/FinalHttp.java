/*
 * Stand-in for the afinal library's HTTP client (not served): downloads a URL to a file with
 * HttpURLConnection on a thread of its own, reporting to the callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinalHttp {

    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpHandler<File> download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        // The target is opened here, so a request stopped before its thread runs never opens the
        // file a later request for the same target writes.
        FileOutputStream opened = null;
        IOException opening = null;
        try {
            opened = new FileOutputStream(target);
        } catch (IOException e) {
            opening = e;
        }
        final OutputStream file = opened;
        final IOException openError = opening;
        handler.start(new Thread(new Runnable() {
            @Override
            public void run() {
                report(handler, new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpURLConnection connection = null;
                try (OutputStream out = file) {
                    if (openError != null) {
                        throw openError;
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only 200 counts as success in this stub, while afinal's HttpHandler fails a
                    // response only when its status code is 300 or above, so a 206 answer succeeds
                    // there but fails here.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    final long count = connection.getContentLengthLong();
                    long current = 0;
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; !handler.isStopped() && (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            final long loaded = current += n;
                            report(handler, new Runnable() {
                                public void run() {
                                    // This stub posts onLoading after every buffer it reads, while
                                    // afinal reports loading at most once per the callback's rate,
                                    // which is one second unless set.
                                    callBack.onLoading(count, loaded);
                                }
                            });
                        }
                    }
                    out.close();
                    final Header[] headers = headers(connection.getHeaderFields());
                    report(handler, new Runnable() {
                        public void run() {
                            callBack.onSuccess(new File(target), headers);
                        }
                    });
                } catch (final Exception e) {
                    report(handler, new Runnable() {
                        public void run() {
                            callBack.onFailure(e, e.toString());
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }));
        return handler;
    }

    /** Runs the report on the main thread unless the request was stopped by then. */
    private void report(final HttpHandler<File> handler, final Runnable report) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isStopped()) {
                    report.run();
                }
            }
        });
    }

    private static Header[] headers(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            for (String value : field.getValue()) {
                if (field.getKey() != null) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }
}
