/*
 * Wraps a NetworkSettings and exposes it through socket-style getters and setters. Each setter
 * assigns one delegate field and rethrows OperationException as ObnoRixException. Names differ on
 * each side, for example getDNSMode reads writeTimeout and getUseIPv6 reads useProxy, so any
 * change must keep each getter and setter pair on the same field. clone copies the delegate's
 * state, and the NetworkSettings constructor shares a stored object for SocketSettingsList.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.NetworkSettings;
import app.signing.OperationException;

public class SocketSettings implements Cloneable{
	/**
	 * DNS mode values 0 to 3; setDNSMode passes any int to the delegate unchanged.
	 */
	final static public int dmAuto = 0;
	final static public int dmPlatform = 1;
	final static public int dmOwn = 2;
	final static public int dmOwnSecure = 3;
	/**
	 * The single backing object: two wrappers built on the same NetworkSettings see each other's
	 * changes.
	 */
	private NetworkSettings delegate = null;
	
	public SocketSettings()
	{
		delegate = new NetworkSettings();
	}
	
	 @Override
	 public Object clone()
	  {
		    // newInstance and copyFrom produce a separate delegate, so changes to the clone do not
		    // reach this object.
		    CloneableState copy = delegate.newInstance();
		    copy.copyFrom(delegate);
		    return new SocketSettings((NetworkSettings)copy);
	    }
	
	 public int getDNSMode()
	
  {
    // The DNS mode is stored in the delegate's writeTimeout field, which setDNSMode also writes.
    return delegate.writeTimeout;
  }
	
	 public int getDNSPort()
	
  {
    // The DNS port is stored in proxyPort.
    return delegate.proxyPort;
  }
	
	 public int getDNSQueryTimeout()
	
  {
    // The query timeout is stored in connectTimeout, and the total timeout further down is stored
    // in readTimeout.
    return delegate.connectTimeout;
  }
	
	 public String getDNSServers()
	
  {
    // The DNS servers string is stored in proxyHost.
    return delegate.proxyHost;
  }
	
	 public int getDNSTotalTimeout()
	
  {
    return delegate.readTimeout;
  }
	
	 public int getIncomingSpeedLimit()
	
  {
    // The incoming limit is stored in cacheTtl, and the outgoing limit is stored in
    // maxConnections.
    return delegate.cacheTtl;
  }
	
	 public String getLocalAddress()
	
  {
    // The local address is stored in host, and the local port is stored in retries.
    return delegate.host;
  }
	
	 public int getLocalPort()
	
  {
    return delegate.retries;
  }
	
	 public int getOutgoingSpeedLimit()
	
  {
    return delegate.maxConnections;
  }
	
	
	 public int getTimeout()
	
  {
    return delegate.timeout;
  }
	
	 public boolean getUseIPv6()
	
  {
    // The IPv6 flag is stored in useProxy.
    return delegate.useProxy;
  }
	
	 public void setDNSMode(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      // Every setter follows this pattern, one field assignment with the delegate's
      // OperationException rethrown as ObnoRixException.
      delegate.writeTimeout = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setDNSPort(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.proxyPort = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setDNSQueryTimeout(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.connectTimeout = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setDNSServers(String paramString)
	
    throws ObnoRixException
  {
    try
    {
      delegate.proxyHost = paramString;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setDNSTotalTimeout(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.readTimeout = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setIncomingSpeedLimit(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.cacheTtl = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setLocalAddress(String paramString)
	
    throws ObnoRixException
  {
    try
    {
      delegate.host = paramString;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setLocalPort(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.retries = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setOutgoingSpeedLimit(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.maxConnections = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	
	 public void setTimeout(int paramInt)
	
    throws ObnoRixException
  {
    try
    {
      delegate.timeout = paramInt;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	 public void setUseIPv6(boolean paramBoolean)
	
    throws ObnoRixException
  {
    try
    {
      delegate.useProxy = paramBoolean;
    }
    catch (OperationException localOperationException)
    {
      throw new ObnoRixException(localOperationException);
    }
  }
	
	public SocketSettings(NetworkSettings settings)
	{
		// The given settings are shared, not copied, so list items and their wrappers stay linked.
		this.delegate = settings;
	}
	
	public NetworkSettings getDelegate()
	{
		return delegate;
	}
}
