package obnorix.SSH;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

//provides interactive tunnel properties
//
public class TElInteractiveSSHTunnel extends TElCustomSSHTunnel
{
    /**
     * Not owned by the tunnel: Destroy frees FEnvironment but never FTerminalInfo.
     */
    TElTerminalInfo FTerminalInfo = null;
    TElStringList FEnvironment = new TElStringList();
    boolean FRequestTerminal = true;
    
    /**
     * Sends the current terminal size to every connection's remote channel. Does nothing without a
     * tunnel list, an SSH class or terminal info.
     */
    public final void terminalChange(DestructibleObject tag ){
        if ((( FTunnelList != null) && ( FTunnelList.getSSHClass() != null)) && ( FTerminalInfo != null))
        {
            int count = getConnectionCount();
            for (int i = 0; i < count; ++i){
                getConnectionsIntPrp(i).FParent.sendTerminalResize(getConnectionsIntPrp(i).FRemoteChannel, FTerminalInfo.getCols(), FTerminalInfo.getRows(), FTerminalInfo.getWidth(), FTerminalInfo.getHeight());
            }
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    
    }

    /**
     * Frees only the environment list, then the base class frees the connections.
     */
    @Override
    public void Destroy()
    {
       {
          Object[] __dfmTempObj = {FEnvironment};
          SBUtils.freeAndNil(__dfmTempObj);
          FEnvironment = (TElStringList)__dfmTempObj[0];
        }
        super.Destroy();
    }
    
    //<summary>
    //    The tunnel's local environment variables.
    //</summary>
    public TElStringList getEnvironment()
    {
        return FEnvironment;
    }
    //<summary>
    //    A value indicating whether the terminal is requested from the remote SSH server.
    //</summary>

    public boolean getRequestTerminal(){
        return FRequestTerminal;
    }

    public final TElTerminalInfo getTerminalInfo(){
        return FTerminalInfo;
    }

    //<summary>
    //    A value indicating whether the terminal is requested from the remote SSH server.
    //</summary>
  public void setRequestTerminal(boolean value){
      FRequestTerminal = value;
  }

 // the notification calls terminalChange, looked up by name
 public final void setTerminalInfo(TElTerminalInfo value){
        // The old info is unsubscribed only when a different object is assigned, so it stops
        // calling back into this tunnel.
        if (( FTerminalInfo != value) && ( FTerminalInfo != null))
       {
           FTerminalInfo.removeChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange",
                   new Class[]{DestructibleObject.class}));
       }
       FTerminalInfo = value;
       if ( FTerminalInfo != null){
           // The parameter list given here must keep matching terminalChange, or the method cannot
           // be found.
           FTerminalInfo.addChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange",
                   new Class[]{DestructibleObject.class}));
       }

 }
}
