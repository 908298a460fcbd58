package obnorix.SSH;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * List of tunnels owned by an SSH class. Each listed tunnel points back to this list through
 * FTunnelList.
 */
public class TElSSHTunnelList extends TSBBaseObject {
  protected ArrayList FList = new ArrayList();
  protected TElSSHClass FSSHClass;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  
  /** 
   *  Tries to find a tunnel with a specified properties 
   */
  public final TElCustomSSHTunnel findTunnel(String tunnelType, String tunnelParams){
    TElCustomSSHTunnel result = null;
    String lTunnelType;
    String lTunnelParams;
    int i;
    
    // The type is matched case-insensitively. Params are lowercased, but the subsystem name is
    // compared exactly as stored.
    lTunnelType = SBStrUtils.lowerCase(tunnelType);
    lTunnelParams = SBStrUtils.lowerCase(tunnelParams);;
    for (i = 0; i <= FList.getCount() - 1; i ++ ) {
      // Shell and command tunnels match on type alone, and params are ignored. The first match in
      // list order is returned, or null if nothing matches.
      if ((lTunnelType.equals("shell") && (FList.getItem(i) instanceof TElShellSSHTunnel)) || (lTunnelType.equals("command") && (FList.getItem(i) instanceof TElCommandSSHTunnel)) || (lTunnelType.equals("subsystem") && (FList.getItem(i) instanceof TElSubsystemSSHTunnel) && ((TElSubsystemSSHTunnel)FList.getItem(i)).getSubsystem().equals(lTunnelParams))) {
        result = (TElCustomSSHTunnel)FList.getItem(i);;
        return result;
      }
    }
    return result;
  }
  
  
  /** 
   *  Removes a tunnel from the list. This does NOT free the tunnel's object. 
   */
  public final void remove(int tunnelIndex) {
    // The tunnel's FTunnelList back-link is not cleared here.
    FList.removeAt(tunnelIndex);
  }
  
  
  /** 
   *  Removes a tunnel from the list. This does NOT free the tunnel's object. 
   */
  public final void remove(TElCustomSSHTunnel tunnel) {
    FList.remove(tunnel);
  }
  
  
  public static void fpc_init_typed_consts_helper(){
  }
  
  
  /** 
   *  Detaches all listed tunnels and frees the list. This does NOT free the tunnels' objects. 
   */
  @Override
  public void Destroy(){
    int i;
    int last = FList.getCount() - 1;
    
    // Back-links are cleared before the list is freed, so no tunnel keeps pointing at a destroyed
    // list. Clearing one removes its tunnel from the list, so the walk goes from the end.
    for (i = last; i >= 0; i -- ) {
      if (FList.getItem(i) != null)
        ((TElCustomSSHTunnel)FList.getItem(i)).setTunnelList(null);
    }
    super.Destroy();
    // The holder lets freeAndNil replace the reference, which leaves FList set to whatever the
    // helper stored.
    Object[] holder = {FList};
    SBUtils.freeAndNil(holder);
    FList = (ArrayList) holder[0];
  }
  
  
  /** 
   *  Adds a new tunnel to the list and returns its position. Returns -1 if the tunnel object is already in the list. 
   */
  public final int add(TElCustomSSHTunnel tunnel){
    int result = 0;
    // A tunnel already in the list gives -1 and changes nothing.
    if (FList.indexOf(tunnel) < 0) {
      // A null tunnel is still added, but has no back-link to set.
      if (tunnel != null) 
        tunnel.FTunnelList = this;
      
      result = FList.add_2(tunnel);
    }else {
      result = -1;
    }
    return result;
  }
  
  
  /** 
   *  Holds the number of tunnels currently listed 
   */
  public final int getCount() {
    return FList.getCount();
  }
  
  
  /** 
   *  Holds a link to the owner SSH class 
   */
  public  TElSSHClass getSSHClass() {
    return FSSHClass;
  }
  
  
  /** 
   *  Holds a specific tunnel from the list 
   */
  public final TElCustomSSHTunnel getTunnel(int tunnelIndex) {
    TElCustomSSHTunnel result = null;
    // An index at or beyond the count gives null.
    result = (TElCustomSSHTunnel)
      ((FList.getCount() > tunnelIndex) ? FList.getItem(tunnelIndex) : null)
    ;
    return result;
  }
}
