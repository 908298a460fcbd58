/*
 * Configures X11 forwarding for SSH: the cookie, authentication protocol and screen number are
 * stored as given, along with an environment list and whether a terminal is requested. The tunnel
 * can be tied to a session-requesting target tunnel and to a TElTerminalInfo. terminalChange is
 * registered with that terminal info, so a size change is sent to every open connection as a
 * terminal resize.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElX11ForwardSSHTunnel extends TElCustomSSHTunnel
{
  byte[] FCookie;
  byte[] FAuthenticationProtocol;
  int FScreenNumber;
  TElStringList FEnvironment;
  boolean FRequestTerminal;
  TElCustomSSHTunnel FTarget;
  TElTerminalInfo FTerminalInfo;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final void terminalChange(DestructibleObject sender)
  {
    int i = 0;
    // Returns early when there is no tunnel list or the list has no SSH class.
    if (!((FTunnelList != null) &&
          (FTunnelList.getSSHClass() != null)))
      return;

    // Each connection's parent sends the resize on that connection's remote channel, using the
    // current columns, rows, width and height.
    if (FTerminalInfo != null)
      for (i = 0; i < getConnectionCount(); i++)
        getConnectionsIntPrp(i).FParent.
          sendTerminalResize(getConnectionsIntPrp(i).FRemoteChannel,
                             FTerminalInfo.getCols(),
                             FTerminalInfo.getRows(),
                             FTerminalInfo.getWidth(),
                             FTerminalInfo.getHeight());
  }
    
  public TElX11ForwardSSHTunnel ()
  {
    FEnvironment = new TElStringList();
    // A terminal is requested by default, and no target is set.
    FRequestTerminal = true;
    FTarget = null;
  }	

  public static void fpc_init_typed_consts_helper()
  {
    ;
  }

  @Override
  public void Destroy()
  {
    Object[] tempObjects;

    tempObjects = new Object[] { FEnvironment };
    SBUtils.freeAndNil(tempObjects);
    FEnvironment = (TElStringList)tempObjects[0];
    super.Destroy();
  }

  public byte[] getAuthenticationProtocol()
  {
    return FAuthenticationProtocol;
  }

  public byte[] getCookie()
  {
    return FCookie;
  }

  public TElStringList getEnvironment()
  {
    return FEnvironment;
  }

  public boolean getRequestTerminal()
  {
    return FRequestTerminal;
  }

  public int getScreenNumber()
  {
    return FScreenNumber;
  }

  public TElCustomSSHTunnel getTarget()
  {
    return FTarget;
  }
    
  public final TElTerminalInfo getTerminalInfo()
  {
    return FTerminalInfo;
  }

  public void setAuthenticationProtocol(byte[] value)
  {
    FAuthenticationProtocol = (byte[])(value);
  }

  public void setCookie(byte[] value)
  {
    FCookie = (byte[])(value);
  }

  public void setRequestTerminal(boolean value)
  {
    FRequestTerminal = value;
  }

  public void setScreenNumber(int value)
  {
    FScreenNumber = value;
  }

  public final void setTarget(TElCustomSSHTunnel value)
  {
    // Only shell, subsystem or command tunnels, or null to clear the target, are accepted; any
    // other tunnel type raises EElSSHError.
    if ((value != null) &&
        (!(value instanceof TElShellSSHTunnel)) &&
        (!(value instanceof TElSubsystemSSHTunnel)) &&
        (!(value instanceof TElCommandSSHTunnel)))
      throw new EElSSHError("Session-requesting tunnel objects are only allowed");

    FTarget = value;
  }
    
  public final void setTerminalInfo(TElTerminalInfo value)
  {
    // The handler is detached from the old terminal info before the switch and then attached to
    // the new one.
    if (FTerminalInfo != value)
      if (FTerminalInfo != null)
      {
        FTerminalInfo.removeChangeNotification(new 
                       TSBTerminalChangeNotificationEvent(this,
                     "terminalChange",
                     new Class[] { DestructibleObject.class }));
      }

    FTerminalInfo = value;
    if (FTerminalInfo != null)
    {
      FTerminalInfo.addChangeNotification(new 
                     TSBTerminalChangeNotificationEvent(this,
                     "terminalChange",
                     new Class[] { DestructibleObject.class }));
    }
  }
}
