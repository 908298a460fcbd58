/*
 * Public byte codes 0, 1 and 2, named for SSL2, SSL3 and TLS13 session entries.
 */
package obnorix.SSL.Server;

public final class SBSessionPool {

    public static final byte SB_SP_VERSION_SSL2 = (byte) 0;
    public static final byte SB_SP_VERSION_SSL3 = (byte) 1;
    public static final byte SB_SP_VERSION_TLS13 = (byte) 2;
}
