/*
 * Overrides the receive check, open, TLS start/stop and internal-socket members of
 * TElCustomSimpleSSLClient, each one only delegating to the superclass, so all behaviour comes
 * from the parent class.
 */
package obnorix.SSL.Client;

public class TElSimpleSSLClient extends TElCustomSimpleSSLClient
{
  static {
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public boolean canReceive(int timeout)
  {
    return super.canReceive(timeout);
  }
  
  @Override
  public boolean getUseInternalSocket()
  {
    return super.getUseInternalSocket();
  }

  @Override
  public void open()
  {
    super.open();
  }
  
  @Override
  public void setUseInternalSocket(boolean value)
  {
    super.setUseInternalSocket(value);
  }
  
  @Override
  public void startTLS()
  {
    super.startTLS();
  }
  
  @Override
  public void stopTLS(boolean sendClosureMessage)
  {
    super.stopTLS(sendClosureMessage);
  }
}
