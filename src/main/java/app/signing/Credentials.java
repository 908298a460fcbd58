/*
 * Mutable holder of a user name, password and two integer fields.
 */
package app.signing;

public final class Credentials {
    public String user;
    public String password;
    public int type;
    public int version;
}
