/*
 * Forwards a subsystem channel to an outbound TCP connection made through a TElSocket that this
 * handler owns. initialize creates the socket and also stores it in the inherited FSocket field.
 * socketConnect later points it at the inherited host and port and connects with FTimeout, and
 * nFinalize frees it before the ancestor cleanup runs, so initialize must run before
 * socketConnect. The static create methods build instances through an invoker bound to the class
 * passed in, calling create__fpcvirtualclassmethod__ by name.
 */
package obnorix.SSH.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElClientTCPForwardingSSHSubsystemHandler
        extends TElTCPForwardingSSHSubsystemHandler {
    /**
     * Owned by this handler: created in initialize and released in nFinalize, and null before
     * initialize runs.
     */
    TElSocket FClientSocket;

    public TElClientTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownsConnection) {
        super(connection, ownsConnection);
    }

    /**
     * Builds an invoker against _cls for the one-argument create__fpcvirtualclassmethod__, copies
     * it into a blank invoker, then calls that copy and casts the result.
     */
    public static TElClientTCPForwardingSSHSubsystemHandler create(Class _cls) {
        TElClientTCPForwardingSSHSubsystemHandler.CreateNoArgs invoker = new TElClientTCPForwardingSSHSubsystemHandler.CreateNoArgs();
        new TElClientTCPForwardingSSHSubsystemHandler.CreateNoArgs(_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class _cls) {
        return new TElClientTCPForwardingSSHSubsystemHandler();
    }

    /**
     * Same path, but it matches the three-parameter overload and passes connection and
     * ownsConnection through as the call arguments.
     */
    public static TElClientTCPForwardingSSHSubsystemHandler create(Class _cls, TElSSHTunnelConnection connection, boolean ownsConnection) {
        TElClientTCPForwardingSSHSubsystemHandler.CreateWithArgs invoker = new TElClientTCPForwardingSSHSubsystemHandler.CreateWithArgs();
        new TElClientTCPForwardingSSHSubsystemHandler.CreateWithArgs(_cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(connection, ownsConnection);
    }

    public static TElClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class _cls, TElSSHTunnelConnection connection, boolean ownsConnection) {
        return new TElClientTCPForwardingSSHSubsystemHandler(connection, ownsConnection);
    }

    public final static class CreateNoArgs extends VirtualClassMethodInvoker {
        public CreateNoArgs(MethodRecord tag) {
            super(tag);

        }

        public CreateNoArgs(Object target, String tag, Class[] args) {
            super(target, tag, args);

        }

        public CreateNoArgs() {

        }

        public final TElClientTCPForwardingSSHSubsystemHandler invoke() {
            Object __result;
            __result = this.invokeObjectFunc(new Object[]{}
            );
            return (TElClientTCPForwardingSSHSubsystemHandler) __result;
        }
    }

    public final static class CreateWithArgs extends VirtualClassMethodInvoker {
        public CreateWithArgs(MethodRecord tag) {
            super(tag);
        }

        public CreateWithArgs(Object target, String tag, Class[] args) {
            super(target, tag, args);
        }

        public CreateWithArgs() {
        }

        public final TElClientTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownsConnection) {
            Object __result;
            __result = this.invokeObjectFunc(new Object[]{connection, ownsConnection}
            );
            return (TElClientTCPForwardingSSHSubsystemHandler) __result;
        }
    }

    @Override
    public void initialize() {
        // Ancestor setup runs first, then the socket is created; storing it in FSocket as well
        // lets inherited code that reads FSocket reach this same object.
        super.initialize();
        FClientSocket = new TElSocket();
        FSocket = FClientSocket;
    }

    @Override
    public void nFinalize() {
        // freeAndNil takes a one-element holder, so the field is wrapped, released, and then reset
        // from whatever the holder contains afterwards.
        Object[] socketRef = {FClientSocket};
        SBUtils.freeAndNil(socketRef);
        FClientSocket = (TElSocket) socketRef[0];
        // The owned socket is released before ancestor finalization runs.
        super.nFinalize();
    }

    @Override
    public void socketConnect() {
        // Address and port are set before connect and are read from the inherited getters at call
        // time, so values set any time before this call take effect.
        FClientSocket.setAddress(getHost());
        FClientSocket.setPort(getPort());
        FClientSocket.connect(FTimeout);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves the connection unset, and the socket still comes only from initialize.
     */
    public TElClientTCPForwardingSSHSubsystemHandler() {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
