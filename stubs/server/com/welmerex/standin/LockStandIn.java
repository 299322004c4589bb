package com.welmerex.standin;

/**
 * Stand-in for the enterprise server's session end: POST /logout ends the user's session.
 */
public class LockStandIn {

    private volatile boolean loggedIn = true;

    public LockStandIn(StandInServer server) {
        // Ignores the request body; every call answers ok.
        server.handle("/logout", request -> {
            loggedIn = false;
            return StandInServer.ok();
        });
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
