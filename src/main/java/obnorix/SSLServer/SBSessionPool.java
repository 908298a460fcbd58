/*
 * Shares three distinct byte tags, 0 through 2, as public constants.
 */
package obnorix.SSLServer;

public final class SBSessionPool 
{
	// session pool entry versions 
	public static final byte SB_SP_VERSION_SSL2 = 0;
	public static final byte SB_SP_VERSION_SSL3 = 1;
	public static final byte SB_SP_VERSION_TLS13 = 2;
}
