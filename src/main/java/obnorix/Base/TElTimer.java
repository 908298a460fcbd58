/*
 * Periodic timer that hands timing to a TTimerThread created on demand and forwards its ticks to
 * the FOnTimer handler through handleTimerEvent. Reads and writes of FTimerThread are guarded by
 * the FTimerThreadCS read/write lock. Enabling creates the thread if absent and switches it on.
 * Disabling switches it off and, when FRecreateThreads is set, detaches and ends it so the next
 * enable builds a fresh one. Interval changes reach a live thread at once; step changes apply only
 * to threads created later.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElTimer extends TSBBaseObject
{
    protected TNotifyEvent FOnTimer = new TNotifyEvent();
    protected int FInterval = 1000;
    /**
     * Read only in createTimerIfNeeded, so a change affects only the next thread created.
     */
    protected int FTimerStep = 100;
    protected boolean FRecreateThreads = true;
    protected TTimerThread FTimerThread = null;
    protected TElSharedResource FTimerThreadCS = new TElSharedResource();
    
    public final void handleTimerEvent(DestructibleObject sender)
    {
        // Ticks are dropped while no handler is set, and the handler receives this timer as
        // sender.
        if (FOnTimer.method.method != null)
            FOnTimer.invoke(this);
    }
    
    @Override
    public void Destroy()
    {
        // Killing the thread must come before the lock is freed, because killTimer takes that
        // lock.
        if (FTimerThread != null)
            killTimer();
        // freeAndNil works on a one-element array; the slot it clears is copied back into the
        // field.
        Object[] obj={FTimerThreadCS};SBUtils.freeAndNil(obj);FTimerThreadCS=(TElSharedResource)obj[0];
        super.Destroy();
    }
    
    public final void createTimerIfNeeded()
    {
        FTimerThreadCS.waitToWrite();
        try
        {
            // The null check happens under the write lock, so concurrent callers create a single
            // thread.
            if (FTimerThread == null)
            {
                FTimerThread = new TTimerThread();
                // The thread starts out disabled; setEnabled(true) switches it on after creation.
                FTimerThread.setEnabled(false);
                FTimerThread.setTimerStep(FTimerStep);
                // The thread frees itself on termination, so killTimer only needs to drop the
                // reference.
                FTimerThread.setFreeOnTerminate(true);
                FTimerThread.setOnTimer(new TNotifyEvent(this, "handleTimerEvent", (Class<?>[])new Class[]{ DestructibleObject.class }));
                // An interval of 0 is not passed on, leaving the thread's own setting.
                if (FInterval != 0)
                    FTimerThread.setInterval(FInterval);
                FTimerThread.resume();
            }
        }
        finally
        {
            FTimerThreadCS.done();
        }
    }
    
    public final boolean getEnabled()
    {
        FTimerThreadCS.waitToRead();
        try
        {
            return FTimerThread == null?false:FTimerThread.getEnabled();
        }
        finally
        {
            FTimerThreadCS.done();
        }
    }
    
    public int getInterval()
    {
        return FInterval;
    }
    
    public TNotifyEvent getOnTimer()
    {
        // Returns a copy, so changes by the caller do not alter the stored handler.
        TNotifyEvent e = new TNotifyEvent();
        FOnTimer.fpcDeepCopy(e);
        return e;
    }
    
    public boolean getRecreateThreads()
    {
        return FRecreateThreads;
    }
    
    public int getTimerStep()
    {
        return FTimerStep;
    }
    
    public final void killTimer()
    {
        FTimerThreadCS.waitToWrite();
        try
        {
            if (FTimerThread != null)
            {
                // The handler is cleared first, so a tick arriving during termination calls no
                // user code.
                FTimerThread.setOnTimer(new TNotifyEvent());
                FTimerThread.setTerminateNow(true);
                FTimerThread = null;
            }
        }
        finally
        {
            FTimerThreadCS.done();
        }
    }
    
    public final void setEnabled(boolean parameter)
    {
        if (!parameter)
        {
            FTimerThreadCS.waitToWrite();
            try
            {
                if (FTimerThread != null)
                {
                    FTimerThread.setEnabled(false);
                    // Without FRecreateThreads the disabled thread is kept and reused on the next
                    // enable.
                    if (FRecreateThreads)
                        killTimer();
                }
            }
            finally
            {
                FTimerThreadCS.done();
            }
        }
        else
        {
            createTimerIfNeeded();
            FTimerThreadCS.waitToWrite();
            try
            {
                FTimerThread.setEnabled(true);
            }
            finally
            {
                FTimerThreadCS.done();
            }
        }
    }
    
    public final void setInterval(int parameter)
    {
        // Setting the current value again skips the lock entirely.
        if (FInterval != parameter)
        {
            FInterval = parameter;
            FTimerThreadCS.waitToWrite();
            try
            {
                if (FTimerThread != null)
                    FTimerThread.setInterval(parameter);
            }
            finally
            {
                FTimerThreadCS.done();
            }
        }
    }
    
    public void setOnTimer(TNotifyEvent parameter)
    {
        // Copies into the existing field rather than keeping the caller's object.
        parameter.fpcDeepCopy(FOnTimer);
    }
    
    public void setRecreateThreads(boolean parameter)
    {
        FRecreateThreads = parameter;
    }
    
    public void setTimerStep(int parameter)
    {
        // Only stored; a running thread keeps the step it was created with.
        FTimerStep = parameter;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
}


//  TElTimer
//
//  Timer object, implemented using TTimerThread.
