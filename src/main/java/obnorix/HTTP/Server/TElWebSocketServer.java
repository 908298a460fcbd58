/*
 * Server-side end of a WebSocket connection that runs over the SSL control held in the base
 * class's FControl. Both constructors set mode 1, the mode in which processMsg refuses incoming
 * frames that are not masked. Outgoing data and close requests go to the TElSSLServer returned by
 * getServer, which throws when the control has another type. The static create overloads build
 * instances through a method named create__fpcvirtualclassmethod__, looked up on the class passed
 * in and called through the nested invokers. The peer key and query string are plain fields that
 * other code fills in.
 */
package obnorix.HTTP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.HTTP.EElWebSocketException;
import obnorix.HTTP.TElWebSocketBase;
import obnorix.HTTP.TElWebSocketMessage;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.TElSSLClass;

public class TElWebSocketServer extends TElWebSocketBase {

    protected String FPeerKeyStr;
    protected String FPeerQueryString;

    static {
        TElWebSocketServer.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name.
    public static TElWebSocketServer create(Class vt) {
        TElWebSocketServer.CreateInvoker oCreateInvoker = new TElWebSocketServer.CreateInvoker();
        TElWebSocketServer.CreateInvoker resolvedInvoker = new TElWebSocketServer.CreateInvoker(vt, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class});
        resolvedInvoker.fpcDeepCopy(oCreateInvoker);
        return oCreateInvoker.invoke();
    }

    public static TElWebSocketServer create__fpcvirtualclassmethod__(Class vt) {
        return new TElWebSocketServer();
    }

    public TElWebSocketServer() {
        super();
        // Mode 1 is the value processMsg tests before it enforces the masking rule.
        setMode(1);
    }

    /**
     * Same lookup-based creation as the overload above, except that owner is passed through the
     * resolved method to the owner-taking constructor.
     */
    public static TElWebSocketServer create(Class vt, TElSSLClass owner) {
        TElWebSocketServer.CreateWithTesslcInvoker oCreateInvoker = new TElWebSocketServer.CreateWithTesslcInvoker();
        TElWebSocketServer.CreateWithTesslcInvoker resolvedInvoker = new TElWebSocketServer.CreateWithTesslcInvoker(vt, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, TElSSLClass.class});
        resolvedInvoker.fpcDeepCopy(oCreateInvoker);
        return oCreateInvoker.invoke(owner);
    }

    public static TElWebSocketServer create__fpcvirtualclassmethod__(Class vt, TElSSLClass owner) {
        return new TElWebSocketServer(owner);
    }

    public TElWebSocketServer(TElSSLClass owner) {
        super(owner);
        setMode(1);
    }

    public String getPeerKeyStr() {
        return FPeerKeyStr;
    }

    public String getPeerQueryString() {
        return FPeerQueryString;
    }

    /**
     * A null control also fails the instanceof test. So intCloseControl and intDoSend throw
     * EElWebSocketException whenever the control is not a TElSSLServer.
     */
    public final TElSSLServer getServer() {
        if (FControl instanceof TElSSLServer) {
            return (TElSSLServer) FControl;
        } else {
            throw new EElWebSocketException("Wrong control type. Must be an instance of TElSSLServer.");
        }
    }

    @Override
    public void intCloseControl(boolean leaveopen) {
        // The leaveopen flag is handed to the SSL server's close unchanged.
        getServer().close(leaveopen);
    }

    @Override
    public void intDoSend(byte[] aBuffer) {
        getServer().sendData(aBuffer);
    }

    @Override
    public void processMsg(TElWebSocketMessage msg) {
        // Client frames must be masked; unmasked ones close the connection with 1002 (protocol error).
        if (getMode() == 1 && !msg.getMask()) {
            doCloseConnection(false, 1002);
        } else {
            // In any mode other than 1, and for masked frames, messages are handled by the base
            // class.
            super.processMsg(msg);
        }
    }

    public void setPeerKeyStr(String value) {
        FPeerKeyStr = value;
    }

    public void setPeerQueryString(String value) {
        FPeerQueryString = value;
    }

    /**
     * Casts the result of invokeObjectFunc to TElWebSocketServer, so a resolved method that
     * returns another type causes a ClassCastException here.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker(Object obj, String name, java.lang.Class[] types) {
            super(obj, name, types);
        }

        public CreateInvoker() {
            super();
        }

        public final TElWebSocketServer invoke() {
            return (TElWebSocketServer) invokeObjectFunc(new Object[]{});
        }
    }

    public static final class CreateWithTesslcInvoker extends VirtualClassMethodInvoker {

        public CreateWithTesslcInvoker(MethodRecord method) {
            super(method);
        }

        public CreateWithTesslcInvoker(Object obj, String name, java.lang.Class[] types) {
            super(obj, name, types);
        }

        public CreateWithTesslcInvoker() {
            super();
        }

        /**
         * Passes owner as the only element of the argument array.
         */
        public final TElWebSocketServer invoke(TElSSLClass owner) {
            return (TElWebSocketServer) invokeObjectFunc(new Object[]{owner});
        }
    }
}
