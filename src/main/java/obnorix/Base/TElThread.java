/*
 * Wraps a java.lang.Thread whose runnable is a TThreadMethod bound to threadFunc, and subclasses
 * put the work in execute. threadFunc runs execute once, unless terminate was already called, and
 * records this in FExecuted. Afterwards it interrupts its own thread. terminate only raises a
 * flag, which execute has to poll through getTerminated, and waitFor joins the thread. create
 * builds an instance through a CreateInvoker bound to create__fpcvirtualclassmethod__ on the class
 * passed in.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElThread extends DestructibleObject
{
    boolean FFreeOnTerminate;
    /**
     * Volatile so that a flag set by terminate on another thread is seen by the worker.
     */
    volatile boolean FTerminated = false;
    boolean FExecuted = false;
    /**
     * Stored value only; setPriority forwards it, but the constructors never apply it to FThread.
     */
    int FPriority = 5;
    java.lang.Thread FThread;
    
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord m)
        {
            super(m);
        }
        
        public CreateInvoker(Object obj, String name, Class<?>[] sig)
        {
            super(obj, name, sig);
        }
        
        public CreateInvoker()
        {
        }
        
        public final TElThread invoke(boolean parameter)
        {
            // Boxes the flag into the argument array and casts the invoker's result back to
            // TElThread.
            return (TElThread)(TElThread)invokeObjectFunc(new Object[]{ parameter });
        }
    }
    
    public void execute()
    {
    }
    
    public boolean getExecuted()
    {
        return FExecuted;
    }
    
    public boolean getFreeOnTerminate()
    {
        return FFreeOnTerminate;
    }
    
    public int getPriority()
    {
        return FPriority;
    }
    
    public final boolean getTerminated()
    {
        return FTerminated;
    }
    
    public final void resume()
    {
        // Only starts a thread that is not alive; a Thread can be started once, so resuming after
        // it has finished reaches start again.
        if (FThread.isAlive())
            return;
        FThread.start();
    }
    
    public void setFreeOnTerminate(boolean value)
    {
        FFreeOnTerminate = value;
    }
    
    public final void setPriority(int value)
    {
        // The value is stored even when there is no thread yet.
        if (FThread != null)
            FThread.setPriority(value);
        FPriority = value;
    }
    
    public final void synchronize(TThreadMethod method)
    {
        TThreadMethod m = new TThreadMethod();
        method.fpcDeepCopy(m);
        // The copied method is invoked directly on the calling thread.
        m.invoke();
    }
    
    public final void terminate()
    {
        FTerminated = true;
    }
    
    public final void threadFunc()
    {
        // If terminate ran before the thread started, execute is skipped and FExecuted stays
        // false.
        if (!getTerminated())
            try
            {
                FExecuted = true;
                execute();
            }
            catch (Exception e)
            {
                // The exception propagates only when defaultExceptionHandler returns true.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
        FThread.interrupt();
    }
    
    public final void waitFor()
    {
        try
        {
            FThread.join();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public static TElThread create(Class aClass, boolean createSuspended)
    {
        CreateInvoker i = new CreateInvoker();
        // The freshly built invoker is deep-copied into i, which then performs the call.
        new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class }).fpcDeepCopy(i);
        return i.invoke(createSuspended);
    }
    
    public static TElThread create__fpcvirtualclassmethod__(Class aClass, boolean createSuspended)
    {
        return new TElThread(createSuspended);
    }
    
    public TElThread(boolean createSuspended)
    {
        FThread = new java.lang.Thread(new TThreadMethod(this, "threadFunc", (Class<?>[])new Class[]{  }));
        // With createSuspended true, nothing runs until resume is called.
        if (!createSuspended)
            FThread.start();
    }
    
    public TElThread()
    {
        FThread = new java.lang.Thread(new TThreadMethod(this, "threadFunc", (Class<?>[])new Class[]{  }));
        // This constructor always starts the thread at once.
        FThread.start();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}


//  TElThread
//
//  Thread object that runs threadFunc on a native Java thread.
