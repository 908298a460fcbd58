/*
 * Background worker that downloads one chunk's byte range on the chunk's own client connection. It
 * opens the connection, logs in, lets the owner react to the new login, changes to the chunk's
 * directory, receives the range and then closes. The outcome is kept in FSucceeded, and the
 * optional FOnFinish handler is called with this thread when execute ends without rethrowing.
 */
package obnorix.FTPS.Client;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;

class TElFTPSTransferThread extends TElThread {
    protected TElFTPSTransferChunk FChunk;
    protected TNotifyEvent FOnFinish = new TNotifyEvent();
    protected boolean FSucceeded;

    public TElFTPSTransferThread(TElFTPSTransferChunk chunk) 
    {
        // The thread is created suspended, so the caller can set FOnFinish before starting it.
        super(true);

        FChunk = chunk;
        FSucceeded = false;
    }

    public TElFTPSTransferThread(boolean createSuspended)
    {
        super(createSuspended);
    }

    /**
     * Dispatches by name to a static create__fpcvirtualclassmethod__ found through threadClass, so
     * the class passed in decides which constructor runs.
     */
    public static TElFTPSTransferThread create(Class threadClass, boolean createSuspended)
    {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(threadClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(createSuspended);
    }

    public static TElFTPSTransferThread create__fpcvirtualclassmethod__(Class threadClass,
            boolean createSuspended)
    {
        return new TElFTPSTransferThread(createSuspended);
    }

    @Override
    public void execute() 
    {
        try
        {
            try
            {
                FChunk.FClient.open();
                try
                {
                    FChunk.FClient.login();
                    FChunk.FOwner.doInnerClientLoggedIn(FChunk.FClient);
                    FChunk.FClient.cwd(FChunk.FDir);
                    FChunk.FClient.receive(FChunk.FFilename, FChunk.FStream, FChunk.FStartPos, FChunk.FEndPos);
                    FSucceeded = true;
                }
                finally
                {
                    try
                    {
                        // Close runs whether or not the transfer failed; its errors are swallowed
                        // unless the default handler asks for a rethrow.
                        FChunk.FClient.close(true);
                    }
                    catch (Exception E)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(E, ""))
                        {
                            throw E;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A rethrown error skips FOnFinish below; a handled one just leaves FSucceeded
                // false.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    throw e;
                }
                FSucceeded = false;
            }

            if (FOnFinish.method.method != null)
            {
                FOnFinish.invoke(this);
            }
            // Drops the chunk reference only after the finish handler has run.
            FChunk = null;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public TElFTPSTransferThread()
    {
        
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns a copy, so changing it does not alter the handler; setOnFinish copies the given
     * value into the field instead.
     */
    public TNotifyEvent getOnFinish()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(result);
        return result;
    }

    public void setOnFinish(TNotifyEvent value)
    {
        value.fpcDeepCopy(FOnFinish);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateInvoker(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateInvoker()
        {
        }

        public final TElFTPSTransferThread invoke(boolean createSuspended)
        {
            return (TElFTPSTransferThread) invokeObjectFunc(new Object[]{createSuspended});
        }
    }
}
