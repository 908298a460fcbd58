/*
 * Runs a server's listening loop on its own thread. It creates a socket, binds and listens using
 * the owner's host, port, port range, IPv6 and dual-stack settings, then polls for connections
 * until the thread is terminated. Each accepted socket goes to the owner's handleNewConnection,
 * and the owner is notified when listening starts, stops or fails, and when the thread ends.
 * FSocket exists only while internalExecute runs, so the bound address and port accessors report
 * socket values only during that time.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElTCPListeningThread extends TElCustomTCPServerThread
{
    public TElTCPListeningThread(boolean createSuspended)
    {
        super(createSuspended);
    }

    public TElTCPListeningThread()
    {
        super();
    }

    //*Properties Methods

    public final String getBoundAddress()
    {
        String result;
        // FSocket is null before internalExecute creates it and after it is freed, and in that
        // case an empty string is returned.
        if (FSocket == null)
            result = SBStrUtils.EmptyString;
        else
            result = FSocket.getBoundAddress();
        return result;
    }

    public final int getBoundPort(){
        // Reports 0 under the same conditions.
        return FSocket == null ? 0 : FSocket.getBoundPort();
    }

    /**
     * Must run after FSocket is assigned, because it dereferences it at once. Bind must succeed
     * before listen is tried. A nonzero status from either throws EElTCPServerError with the
     * owner's host, port and that status.
     */
    public final void initSocket()
    {
        FSocket.getListenBinding().setLocalIntfAddress(FOwner.getHost());
        FSocket.getListenBinding().setPort(FOwner.getPort());
        FSocket.getListenBinding().setPortRangeFrom(FOwner.getPortRangeFrom());
        FSocket.getListenBinding().setPortRangeTo(FOwner.getPortRangeTo());
        FSocket.setUseIPv6(FOwner.getUseIPv6());
        FSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());

        int res = FSocket.bind();
        if (res != 0)
            throw new EElTCPServerError(
                96274, "Failed to bind a server socket %s:%d (error %d)",
                new Object[] { FOwner.getHost(), FOwner.getPort(), res });
        
        res = FSocket.listen();
        if (res != 0)
            throw new EElTCPServerError(
                96276, "Failed to listen on the socket %s:%d (error %d)",
                new Object[] { FOwner.getHost(), FOwner.getPort(), res });
    }

    @Override
    public void internalExecute()
    {
        // The Throwable catch at the end passes everything to rethrow unchanged. This lets checked
        // exceptions raised in the body leave a method that declares none.
        try
        {
            TElSocket socket;
            Exception ex;
            TSBObject o = new TSBObject();
            TSBBoolean b = new TSBBoolean();

            // the listening socket is created in the thread and kept throughout its lifetime
            FSocket = new TElSocket();

            try
            {
                // If bind or listen fails, the inner try is never entered, so
                // handleListeningStopped is not called. The outer catch and finally still run.
                initSocket();
                try
                {
                    // Reported with the address and port read back from the socket after binding.
                    FOwner.handleListeningStarted(
                        FSocket.getBoundAddress(), FSocket.getBoundPort());

                    while (!getTerminated())
                    {
                        socket = null;
                        // The short accept wait lets the loop recheck getTerminated regularly. An
                        // accept error is rethrown only when defaultExceptionHandler returns true;
                        // otherwise the pass continues with socket still null.
                        try
                        {
                            // poll for an incoming connection
                            FSocket.accept(50, o);
                            socket = (TElSocket) o.value;
                        }
                        catch(Exception ex2)
                        {
                            ex = ex2;
                            if (SBBaseClasses.defaultExceptionHandler(ex, ""))
                                throw ex;
                        }

                        if (socket != null)
                        {
                            // b is reset to false for each connection. If the owner sets it to
                            // true, this thread closes and frees the accepted socket; otherwise
                            // the socket is left as it is.
                            TSBBoolean.assign(false).fpcDeepCopy(b);
                            FOwner.handleNewConnection(socket, b);
                            try
                            {
                                if (TSBBoolean.assign(b))
                                {
                                    socket.close(true);

                                    Object[] socketRef = new Object[1];
                                    socketRef[0] = socket;
                                    SBUtils.freeAndNil(socketRef);
                                    socket = (TElSocket) socketRef[0];
                                }
                            }
                            catch(Exception ex2)
                            {
                                // An error while closing or freeing that socket goes to
                                // handleException, unless defaultExceptionHandler asks for a
                                // rethrow.
                                ex = ex2;
                                if (SBBaseClasses.defaultExceptionHandler(ex, ""))
                                    throw ex;
                                else
                                    FOwner.handleException(ex);
                            }
                        }

                        // Pauses briefly on every pass, including passes that handled a
                        // connection.
                        SBThreading.sleep(1);
                    }
                }
                finally
                {
                    // Closes the listening socket before reporting the stop, whether the loop
                    // ended by termination or by an exception.
                    FSocket.close(true);
                    FOwner.handleListeningStopped(
                        FSocket.getBoundAddress(), FSocket.getBoundPort());
                }
            }
            catch(Exception ex2)
            {
                // Errors from setup, from the loop or from the stop notification end up here.
                ex = ex2;
                if (SBBaseClasses.defaultExceptionHandler(ex, ""))
                    throw ex;
                else
                    FOwner.handleException(ex);
            }
            finally
            {
                // Runs on every exit path, so FSocket is released and
                // handleListeningThreadTerminate is the last step.
                Object[] listenerRef = new Object[1];
                listenerRef[0] = FSocket;
                SBUtils.freeAndNil(listenerRef);
                FSocket = (TElSocket) listenerRef[0];

                FOwner.handleListeningThreadTerminate();
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Builds an invoker for a static method named create__fpcvirtualclassmethod__ with parameters
     * (Class, boolean) on e__type, and returns what the invoker's invoke produces.
     */
    public static TElTCPListeningThread create(Class e__type, boolean createSuspended) {
        __fpc_virtualclassmethod_pv_t77 method = new __fpc_virtualclassmethod_pv_t77(
            e__type, "create__fpcvirtualclassmethod__", new Class[] { 
                Class.class, 
                Boolean.TYPE });
        return method.invoke(createSuspended);
    }

    public static TElTCPListeningThread create__fpcvirtualclassmethod__(Class __p_type, boolean createSuspended) {
        // Ignores __p_type and builds a plain TElTCPListeningThread.
        return new TElTCPListeningThread(createSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static final class __fpc_virtualclassmethod_pv_t77 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t77(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t77(Object typeInfo, String name,
                Class args[]) {
            super(typeInfo, name, args);
        }

		public __fpc_virtualclassmethod_pv_t77() {
		}

		/**
		 * Passes only createSuspended; the cast throws ClassCastException if the invoked method
		 * returns an object of another type.
		 */
		public final TElTCPListeningThread invoke(boolean createSuspended) {
            return (TElTCPListeningThread) invokeObjectFunc(new Object[] { createSuspended });
        }
    }

}
