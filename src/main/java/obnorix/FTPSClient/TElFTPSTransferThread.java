/*
 * Runs one chunk of a concurrent download on the chunk's own client connection, in a thread
 * created suspended. execute opens the chunk's inner client, logs in, lets the owner handle the
 * new login, changes to the chunk's directory and receives the chunk's byte range into its stream,
 * recording the outcome in FSucceeded. The connection is closed whatever happens, then the
 * optional finish handler is called and the chunk reference is dropped.
 */
package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;

class TElFTPSTransferThread extends TElThread {
    public TNotifyEvent getOnFinish() {
        TNotifyEvent result = new TNotifyEvent();
        // Returns a copy, so changing the result doesn't alter the stored handler; setOnFinish
        // likewise copies the value into the existing field.
        FOnFinish.fpcDeepCopy(result);
        return result;
    }

    public void setOnFinish(TNotifyEvent value) {
        value.fpcDeepCopy(this.FOnFinish);
    }

    protected TElFTPSTransferChunk FChunk;
    protected boolean FSucceeded;
    protected TNotifyEvent FOnFinish = new TNotifyEvent();

    public TElFTPSTransferThread() {
        super();
    }

    public TElFTPSTransferThread(boolean create_suspended) {
        super(create_suspended);
    }

    public TElFTPSTransferThread(TElFTPSTransferChunk chunk) {
        // Created suspended, so FChunk is set before execute can run.
        super(true);
        FChunk = chunk;
        FSucceeded = false;
    }

    @Override
    public void execute() {
        try {
            try {
                FChunk.FClient.open();
                try {
                    FChunk.FClient.login();
                    FChunk.FOwner.doInnerClientLoggedIn(FChunk.FClient);
                    FChunk.FClient.cwd(FChunk.FDir);
                    FChunk.FClient.receive(FChunk.FFilename, FChunk.FStream, FChunk.FStartPos, FChunk.FEndPos);
                    FSucceeded = true;
                } finally {
                    try {
                        // An error while closing is rethrown only when defaultExceptionHandler
                        // returns true; a swallowed close error leaves FSucceeded as the receive
                        // set it.
                        FChunk.FClient.close(true);
                    } catch (Exception ex) {
                        if (SBBaseClasses.defaultExceptionHandler(ex)) {
                            throw ex;
                        }
                    }
                }
            } catch (Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                    throw ex;
                }
                // Errors that defaultExceptionHandler doesn't rethrow mark the chunk as failed,
                // and execution goes on to the finish handler.
                FSucceeded = false;
            }
            // The handler runs after the connection is closed and FSucceeded is final, and is
            // skipped when no method is assigned.
            if ((FOnFinish.method.method != null)) {
                FOnFinish.invoke(this);
            }
            FChunk = null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class CreateInvoker extends MethodPointer {
        public CreateInvoker() {
            super();
        }

        public CreateInvoker(Object instance, String methodName, Class[] parameterTypes) {
            super(instance, methodName, parameterTypes);
        }

        public CreateInvoker(ClassTypeDescriptor descr) {
            super(descr);
        }

        public final TElFTPSTransferThread invoke(boolean create_suspended) {
            return (TElFTPSTransferThread) invokeObjectFunc(new Object[]{create_suspended});
        }

    }

    /**
     * Looks up create__fpcvirtualclassmethod__ through a MethodPointer bound to the given class
     * and calls it with create_suspended.
     */
    public static TElFTPSTransferThread create(Class fpcVirtualClassMethodTag, boolean create_suspended) {
        CreateInvoker temp = new CreateInvoker();
        new CreateInvoker(fpcVirtualClassMethodTag, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(temp);
        return temp.invoke(create_suspended);
    }

    public static TElFTPSTransferThread create__fpcvirtualclassmethod__(Class fpcVirtualClassMethodTag, boolean create_suspended) {
        return new TElFTPSTransferThread(create_suspended);
    }


}
