/*
 * Client-side TCP forwarding handler that owns and dials its own socket. initialize creates a
 * TElSocket and stores it in both FClientSocket and the inherited FSocket. socketConnect points
 * that socket at the inherited host and port and connects it, and nFinalize frees it and clears
 * both fields. The static create methods build a VirtualClassMethodInvoker for the
 * create__fpcvirtualclassmethod__ method of the given class and call it, and the two nested
 * invoker classes supply the typed invoke calls.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElBuiltinClientTCPForwardingSSHSubsystemHandler extends TElBuiltinTCPForwardingSSHSubsystemHandler  {
  /**
   * Same object as FSocket after initialize; this handler both creates and frees it.
   */
  TElSocket FClientSocket;
  
  static {
    initTypedConstsHelper();
  }
  
  public TElBuiltinClientTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection aOwner, boolean aClient) {
    super(aOwner, aClient);
  }

  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create(Class aclass) {
    
        // An empty invoker receives, by deep copy, the one bound to aclass, the method name and
        // its parameter types, and is then invoked.
        CreateNoArgsInvoker m = new CreateNoArgsInvoker();
        
        (new CreateNoArgsInvoker(
           aclass, "create__fpcvirtualclassmethod__",
           new Class[]{Class.class})
        ).fpcDeepCopy(m);
        return m.invoke();
        
  }

  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class aclass) {
    return new TElBuiltinClientTCPForwardingSSHSubsystemHandler();
  }

  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create(Class aclass, TElSSHTunnelConnection aOwner, boolean aClient) {
    
        CreateTunnelInvoker m = new CreateTunnelInvoker();
        
        (new CreateTunnelInvoker(
           aclass, "create__fpcvirtualclassmethod__",
           new Class[]{Class.class,
               TElSSHTunnelConnection.class,
               boolean.class})
        ).fpcDeepCopy(m);
        return m.invoke(aOwner, aClient);
        
  }

  public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class aclass, TElSSHTunnelConnection aOwner, boolean aClient) {
    return new TElBuiltinClientTCPForwardingSSHSubsystemHandler(aOwner, aClient);
  }

  public TElBuiltinClientTCPForwardingSSHSubsystemHandler() {
  }

  public static void initTypedConstsHelper (){
  }
  
  @Override
  public void initialize() {
    super.initialize();
    FSocket = FClientSocket = new TElSocket();
  }

  @Override
  public void nFinalize() {
    // The reference is passed through a one-element array so SBUtils.freeAndNil can change the
    // slot, and a[0] is then read back into the field.
    Object[] a = new Object[]{FClientSocket};
    SBUtils.freeAndNil(a);
    FClientSocket = (TElSocket)(a[0]);
    // FSocket pointed to the freed socket, so it is cleared before the base class finalizes.
    FSocket = null;
    super.nFinalize();
  }
  
  @Override
  public void socketConnect() {
    // Host and port come from the inherited getters, so they must be set before this call.
    FClientSocket.setAddress(getHost());
    FClientSocket.setPort(getPort());
    FClientSocket.connect(0);
  }

  public static final class CreateNoArgsInvoker extends VirtualClassMethodInvoker {

    public CreateNoArgsInvoker(MethodRecord m){
      super(m);
    }

    public CreateNoArgsInvoker(Object sender, String methodName, Class[] parameterTypes){
      super(sender, methodName, parameterTypes);
    }

    public CreateNoArgsInvoker(){
    }
    
    final public  TElBuiltinClientTCPForwardingSSHSubsystemHandler invoke() {
      return (TElBuiltinClientTCPForwardingSSHSubsystemHandler)(invokeObjectFunc(
          (Object[])(new Object[]{})));
    }

  }

  public static final class CreateTunnelInvoker extends VirtualClassMethodInvoker {

    public CreateTunnelInvoker(MethodRecord m){
      super(m);
    }

    public CreateTunnelInvoker(Object sender, String methodName, Class[] parameterTypes){
      super(sender, methodName, parameterTypes);
    }

    public CreateTunnelInvoker(){
    }
    
    /**
     * Passes aOwner and aClient to invokeObjectFunc in that order, matching the parameter types
     * listed after Class.class.
     */
    final public  TElBuiltinClientTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection aOwner, boolean aClient) {
      return (TElBuiltinClientTCPForwardingSSHSubsystemHandler)(invokeObjectFunc(
          (Object[])(new Object[]{aOwner, aClient})));
    }

  }

}
