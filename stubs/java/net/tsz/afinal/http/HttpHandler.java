/*
 * Stand-in for the afinal library's running request (not served): stopping it ends the transfer
 * and silences its callback.
 */
package net.tsz.afinal.http;

public class HttpHandler<T> {

    private Thread thread;
    private volatile boolean stopped;

    /** Runs the request's work. */
    public void start(Thread thread) {
        this.thread = thread;
        thread.start();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Always returns true here, unlike afinal's HttpHandler, whose cancel follows AsyncTask and
     * returns false once the request has already finished.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        stopped = true;
        if (mayInterruptIfRunning) {
            thread.interrupt();
        }
        return true;
    }
}
