/*
 * Carries the credentials of one login attempt on a connection, plus allow and basePath fields a
 * handler can set.
 */
package obnorix;

public class FTPServerAuthAttemptEvent extends java.util.EventObject {
    public FTPServerAuthAttemptEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String username = null;
    public String password = null;
    public boolean allow = false;
    public String basePath = null;
}
