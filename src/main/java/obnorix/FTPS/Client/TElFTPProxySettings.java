package obnorix.FTPS.Client;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

/**
 * <p>Dedicated object for storing proxy server settings used when accessing the FTP(S) server.</p>
 */
public class TElFTPProxySettings extends TSBBaseObject {
	protected int FPort;
	protected short FProxyType;
	protected String FHost;
	protected String FUsername;
	protected String FPassword;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Only the strings get values here; FPort and FProxyType stay 0 until they are set or
	 * assigned.
	 */
	public TElFTPProxySettings() {
		String emptyString = SBStrUtils.EmptyString;
		FHost = emptyString;
		FUsername = emptyString;
		FPassword = emptyString;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * <p>Copies an instance of TElFTPProxySettings to the current instance.</p>
	 * @param source An instance of TElFTPProxySettings to copy.
	 */
	public void assign(TElFTPProxySettings source)
	{
		// Copies all five fields from source; a null source throws NullPointerException.
		FHost = source.FHost;
		FPassword = source.FPassword;
		FPort = source.FPort;
		FProxyType = source.FProxyType;
		FUsername = source.FUsername;
	}
	/**
	 * <p>Points to the target FTP proxy server.</p>
	 */
	public String getHost()
	{
		return FHost;
	}
	/**
	 * <p>Denotes the password to authenticate with the proxy server.</p>
	 */
	public String getPassword()
	{
		return FPassword;
	}
	/**
	 * <p>The port to connect to at the FTP proxy server.</p>
	 */
	public int getPort()
	{
		return FPort;
	}
	/**
	 * <p>Specifies the preferred proxy type.</p>
	 */
	public short getProxyType()
	{
		return FProxyType;
	}
	/**
	 * <p>Denotes the username to authenticate with the proxy server.</p>
	 */
	public String getUsername()
	{
		return FUsername;
	}
	/**
	 * <p>Points to the target FTP proxy server.</p>
	 */
	public void setHost(String newHost)
	{
		FHost = newHost;
	}
	/**
	 * <p>Denotes the password to authenticate with the proxy server.</p>
	 */
	public void setPassword(String newPW)
	{
		FPassword = newPW;
	}
	/**
	 * <p>The port to connect to at the FTP proxy server.</p>
	 */
	public void setPort(int newPort)
	{
		// No range check is done, so any int, including 0 or a negative value, is stored as given.
		FPort = newPort;
	}
	/**
	 * <p>Specifies the preferred proxy type.</p>
	 */
	public void setProxyType(short newPT)
	{
		// Any short is stored as given; no value is validated here.
		FProxyType = newPT;
	}
	/**
	 * <p>Denotes the username to authenticate with the proxy server.</p>
	 */
	public void setUsername(String newUN)
	{
		FUsername = newUN;
	}
}
