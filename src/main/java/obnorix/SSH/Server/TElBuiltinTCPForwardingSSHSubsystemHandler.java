/*
 * Adapts a TElSocket held in FSocket to the socket hooks of a forwarding subsystem handler, so
 * connection check, disconnect, read, readability test and write all go through that one socket.
 * FSocket is not assigned here, so it must be set before any hook runs. Instances come either from
 * the constructors or from the static create methods, which run construction by method name and
 * parameter types through an invoker built against the class passed in.
 */
package obnorix.SSH.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElBuiltinTCPForwardingSSHSubsystemHandler
        extends TElCustomSocketForwardingSSHSubsystemHandler {
    /**
     * Must be assigned before any socket hook below is called, since none of them checks it for
     * null and both constructors leave it unset.
     */
    protected TElSocket FSocket;

    public TElBuiltinTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownsConnection) {
        super(connection, ownsConnection);
    }

    /**
     * Builds an invoker against _cls for the one-argument create__fpcvirtualclassmethod__, copies
     * it into a blank invoker with fpcDeepCopy, then calls that copy and casts its result to this
     * type.
     */
    public static TElBuiltinTCPForwardingSSHSubsystemHandler create(Class _cls) {
        TElBuiltinTCPForwardingSSHSubsystemHandler.CreateNoArgs invoker = new TElBuiltinTCPForwardingSSHSubsystemHandler.CreateNoArgs();
        new TElBuiltinTCPForwardingSSHSubsystemHandler.CreateNoArgs(_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElBuiltinTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class _cls) {
        return new TElBuiltinTCPForwardingSSHSubsystemHandler();
    }

    /**
     * Follows the no-argument create path but matches the three-parameter overload and passes
     * connection and ownsConnection as the call arguments.
     */
    public static TElBuiltinTCPForwardingSSHSubsystemHandler create(Class _cls, TElSSHTunnelConnection connection, boolean ownsConnection) {
        TElBuiltinTCPForwardingSSHSubsystemHandler.CreateWithArgs invoker = new TElBuiltinTCPForwardingSSHSubsystemHandler.CreateWithArgs();
        new TElBuiltinTCPForwardingSSHSubsystemHandler.CreateWithArgs(_cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(connection, ownsConnection);
    }

    public static TElBuiltinTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class _cls, TElSSHTunnelConnection connection, boolean ownsConnection) {
        return new TElBuiltinTCPForwardingSSHSubsystemHandler(connection, ownsConnection);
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

        public final TElBuiltinTCPForwardingSSHSubsystemHandler invoke() {
            Object __result;
            __result = this.invokeObjectFunc(new Object[]{}
            );
            return (TElBuiltinTCPForwardingSSHSubsystemHandler) __result;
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

        public final TElBuiltinTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownsConnection) {
            Object __result;
            __result = this.invokeObjectFunc(new Object[]{connection, ownsConnection}
            );
            return (TElBuiltinTCPForwardingSSHSubsystemHandler) __result;
        }
    }

    @Override
    public boolean socketConnected() {
        // Only the state value 4 counts as connected; every other state reports false.
        boolean result = FSocket.getState() == 4;
        return result;
    }

    @Override
    public void socketDisconnect() {
        FSocket.close(false);
    }

    @Override
    public int socketRead(byte[][] buffer, int size) {
        int result;
        // the socket may replace the buffer, so it is passed through a one-element holder
        byte[][] buffer_ref = new byte[1][];
        ArrayHelper.initArray(buffer_ref, 0);
        buffer_ref[0] = buffer[0];
        // Starts at 0 and is filled in by receive, so the returned count is exactly what the
        // socket reports.
        int[] bytesRead = {0};
        FSocket.receive(buffer_ref, size, bytesRead);
        buffer[0] = buffer_ref[0];
        result = bytesRead[0];
        return result;
    }

    @Override
    public boolean socketReadable(int timeout) {
        boolean result;
        // The timeout goes straight to the socket, so its unit is whatever canReceive expects.
        result = FSocket.canReceive(timeout);
        return result;
    }

    @Override
    public void socketWrite(byte[] data, int offset, int size) {
        int o = offset;
        int bytesWritten = 0;
        int sz = size;
        // Keeps sending the unsent tail until nothing is left, e.g. offset 10 and size 100: a
        // first send of 60 gives o=70 and sz=40, and a second send of 40 gives sz=0, which ends
        // the loop.
        while (sz > 0) {
            int[] written = {bytesWritten};
            FSocket.send(data, o, sz, written);
            bytesWritten = written[0];
            o += bytesWritten;
            sz -= bytesWritten;
            // A send that writes nothing leaves sz unchanged, so without this check the loop would
            // never end; any remaining bytes are then left unsent.
            if (bytesWritten == 0) {
                break;
            }
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves the connection unset and is the constructor the no-argument create path uses.
     */
    public TElBuiltinTCPForwardingSSHSubsystemHandler() {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
