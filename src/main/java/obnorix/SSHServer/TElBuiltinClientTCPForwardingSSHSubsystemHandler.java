/*
 * Client variant of the built-in TCP forwarding subsystem handler, which owns a TElSocket that
 * connects out. initialize creates that socket and points the inherited FSocket at it, and
 * nFinalize frees it and clears both references. socketConnect takes its address and port from
 * getHost and getPort. The static create overloads build a method pointer to
 * create__fpcvirtualclassmethod__ on the given class, invoke it, and cast the result, and the
 * nested classes supply typed invoke methods for that.
 */
package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElBuiltinClientTCPForwardingSSHSubsystemHandler extends TElBuiltinTCPForwardingSSHSubsystemHandler  {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p>Contains the active socket object. </p>
     */
    TElSocket FClientSocket;

    /**
     * Builds a CreateMethod naming create__fpcvirtualclassmethod__ on cls with a Class parameter.
     * It copies that into m with fpcDeepCopy and returns what m.invoke yields.
     */
    public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create(Class cls) {
        CreateMethod m = new CreateMethod();
        CreateMethod m2;
        m2 = new CreateMethod(cls, "create__fpcvirtualclassmethod__",new Class[]{Class.class});
        m2.fpcDeepCopy(m);

        return m.invoke();
    }

    public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls) {
        return new TElBuiltinClientTCPForwardingSSHSubsystemHandler();
    }
    /**
     * Works like the single-argument create, but it looks up the three-parameter factory and
     * forwards tunnelConnection and forwarded through invoke.
     */
    public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create(Class cls,TElSSHTunnelConnection tunnelConnection,boolean forwarded) {
        CreateWithConnectionMethod m = new CreateWithConnectionMethod();
        CreateWithConnectionMethod m2;
        m2 = new CreateWithConnectionMethod(cls, "create__fpcvirtualclassmethod__",new Class[]{Class.class,TElSSHTunnelConnection.class,boolean.class});
        m2.fpcDeepCopy(m);

        return m.invoke(tunnelConnection,forwarded);
    }

    public static TElBuiltinClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls,TElSSHTunnelConnection tunnelConnection,boolean forwarded) {
        return new TElBuiltinClientTCPForwardingSSHSubsystemHandler(tunnelConnection,forwarded);
    }
    public TElBuiltinClientTCPForwardingSSHSubsystemHandler() {
    }

    public TElBuiltinClientTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection value,boolean value1) {
        super(value,value1);
    }

    public static void fpc_init_typed_consts_helper() {
    }


    /**
     * super.initialize runs first. Then FSocket, the inherited field, is set to the same new
     * TElSocket, so code that uses FSocket works with this client socket.
     */
    @Override
    public void initialize() {
        super.initialize();
        FClientSocket = new TElSocket();
        FSocket = FClientSocket;
    }

    @Override
    public void nFinalize() {
        // The socket is wrapped in an array so freeAndNil can write the cleared reference back,
        // which is then copied into FClientSocket.
        Object[] tempvar = new Object[] {FClientSocket};
        SBUtils.freeAndNil(tempvar);
        FClientSocket = (TElSocket) tempvar[0];
        // FSocket is cleared as well, since it pointed at the socket just freed. super.nFinalize
        // runs last.
        FSocket = null;
        super.nFinalize();
    }

    /**
     * Host and port are read at connect time, so they must be set before this is called.
     */
    @Override
    public void socketConnect() {
        FClientSocket.setAddress(getHost());
        FClientSocket.setPort(getPort());


        FClientSocket.connect(0);
    }

 /**
  * Method-pointer type for the no-argument factory; invoke calls it with an empty argument array
  * and casts the result.
  */
 public final static class  CreateMethod extends MethodPointer {

     public CreateMethod() {
     }

     public CreateMethod(ClassTypeDescriptor cls) {
         super(cls);
     }

     public CreateMethod(Object obj, String methodName,Class<?>[] parms) {
         super(obj, methodName,parms);
     }
     public final TElBuiltinClientTCPForwardingSSHSubsystemHandler invoke(){
         return (TElBuiltinClientTCPForwardingSSHSubsystemHandler) (invokeObjectFunc(new Object[] {}));
     }
 }
    /**
     * Method-pointer type for the connection factory. invoke passes tunnelConnection and the boxed
     * forwarded flag, in that order, and casts the result.
     */
    public final static class  CreateWithConnectionMethod extends MethodPointer {
        public CreateWithConnectionMethod() {
        }

        public CreateWithConnectionMethod(ClassTypeDescriptor cls) {
            super(cls);
        }

        public CreateWithConnectionMethod(Object obj, String methodName,Class<?>[] parms) {
            super(obj, methodName,parms);
        }
        public final TElBuiltinClientTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection tunnelConnection,boolean forwarded){
            return (TElBuiltinClientTCPForwardingSSHSubsystemHandler) (invokeObjectFunc(new Object[] {tunnelConnection,forwarded}));
        }
    }
}
