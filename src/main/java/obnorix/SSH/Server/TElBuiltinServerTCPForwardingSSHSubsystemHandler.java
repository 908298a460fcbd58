/*
 * Server-side TCP forwarding handler that never opens a connection itself. socketConnect does
 * nothing, and the socket is supplied from outside through setSocket and read back through
 * getSocket, both acting on the inherited FSocket. The static create methods build a
 * VirtualClassMethodInvoker for the create__fpcvirtualclassmethod__ method of the given class and
 * call it, with the two nested invoker classes returning the typed result.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElBuiltinServerTCPForwardingSSHSubsystemHandler extends TElBuiltinTCPForwardingSSHSubsystemHandler  {
  
  static {
    initTypedConstsHelper();
  }
  
  public TElBuiltinServerTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection aOwner, boolean aClient) {
    super(aOwner, aClient);
  }

  public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create(Class aclass) {
    
        // The configured invoker is deep-copied into the empty m, which then runs the bound method
        // with no extra arguments.
        CreateNoArgsInvoker m = new CreateNoArgsInvoker();
        
        (new CreateNoArgsInvoker(
           aclass, "create__fpcvirtualclassmethod__",
           new Class[]{Class.class})
        ).fpcDeepCopy(m);
        return m.invoke();
        
  }

  public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class aclass) {
    return new TElBuiltinServerTCPForwardingSSHSubsystemHandler();
  }

  public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create(Class aclass, TElSSHTunnelConnection aOwner, boolean aClient) {
    
        // Same pattern, with the owner connection and the client flag forwarded through invoke.
        CreateTunnelInvoker m = new CreateTunnelInvoker();
        
        (new CreateTunnelInvoker(
           aclass, "create__fpcvirtualclassmethod__",
           new Class[]{Class.class,
               TElSSHTunnelConnection.class,
               boolean.class})
        ).fpcDeepCopy(m);
        return m.invoke(aOwner, aClient);
        
  }

  public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class aclass, TElSSHTunnelConnection aOwner, boolean aClient) {
    return new TElBuiltinServerTCPForwardingSSHSubsystemHandler(aOwner, aClient);
  }

  public TElBuiltinServerTCPForwardingSSHSubsystemHandler() {
  }

  public static void initTypedConstsHelper (){
  }
  
  public TElSocket getSocket() {
    return FSocket;
  }

  /**
   * Replaces the inherited FSocket reference with no check for null or for a socket already set.
   */
  public void setSocket(TElSocket value) {
    FSocket = value;
  }

  /**
   * Does nothing, so the handler depends on the socket given through setSocket.
   */
  @Override
  public void socketConnect() {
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
    
    final public  TElBuiltinServerTCPForwardingSSHSubsystemHandler invoke() {
      return (TElBuiltinServerTCPForwardingSSHSubsystemHandler)(invokeObjectFunc(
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
     * Packs aOwner and aClient into an Object array for invokeObjectFunc and casts the result to
     * this handler type.
     */
    final public  TElBuiltinServerTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection aOwner, boolean aClient) {
      return (TElBuiltinServerTCPForwardingSSHSubsystemHandler)(invokeObjectFunc(
          (Object[])(new Object[]{aOwner, aClient})));
    }

  }

}
