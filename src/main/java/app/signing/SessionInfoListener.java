/*
 * Declares one callback carrying session id, status and message, plus an int array the implementer
 * can write to.
 */
package app.signing;

public interface SessionInfoListener {
    void onSessionInfo(
            String sessionId, String status, String message, int[] payloadVersion);
}
