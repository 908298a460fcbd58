/*
 * Copyable record of a host, user name, password, domain, path, query, port and scheme. The
 * constructor calls reset, so every string starts empty rather than null and port starts at -1.
 * newInstance and copyFrom let generic CloneableState code duplicate it field by field.
 */
package app.signing;

public final class AuthInfoData extends CloneableState {
    public String host;
    public String userName;
    public String password;
    public String domain;
    public String path;
    public String query;
    public int port;
    public String scheme;

    @Override
    public final CloneableState newInstance() {
        return new AuthInfoData();
    }

    @Override
    public final void copyFrom(CloneableState other) {
        // Unlike POP3MessageInfoData, null is not treated as a reset: it fails the type test and throws.
        if (other instanceof AuthInfoData) {
            AuthInfoData rhs = (AuthInfoData) other;
            this.host = rhs.host;
            this.userName = rhs.userName;
            this.password = rhs.password;
            this.domain = rhs.domain;
            this.path = rhs.path;
            this.query = rhs.query;
            this.port = rhs.port;
            this.scheme = rhs.scheme;
        } else {
            ValueUtils.throwInvalidObjectType();
        }
    }

    public AuthInfoData() {
        reset();
    }

    /**
     * Restores the constructor defaults on an existing instance: every string becomes empty and
     * port returns to -1.
     */
    public final void reset() {
        host = "";
        userName = "";
        password = "";
        domain = "";
        path = "";
        query = "";
        port = -1;
        scheme = "";
    }
}
