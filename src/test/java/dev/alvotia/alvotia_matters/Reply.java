/*
 * Sends one call to a named channel of the host and records how the handler answered, so a test
 * can inspect the outcome afterwards.
 */
package dev.alvotia.alvotia_matters;

import unnamed.HostActivity;
import unnamed.ResultCallback;

/** The engine's side of a channel call: sends it and keeps the app's answer. */
final class Reply implements ResultCallback {
    /**
     * Stays null until a handler answers, which lets a test see that an answer is still pending.
     */
    String kind;
    Object value;
    String code;
    String message;

    static Reply call(HostActivity host, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The fields are filled whenever the handler answers, which may be after this returns.
        host.channels.get("dev.alvotia.matters/" + channel).call(method, arguments, reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        kind = "success";
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        kind = "error";
        this.code = code;
        this.message = message;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }
}
