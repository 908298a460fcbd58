/*
 * Runs a loop for an IMAP client. Once start() sets FStart, the loop waits on FStop for the
 * client's FIdleTimeout, and if that wait runs out it calls the client's tryIdle and re-arms
 * itself. FStart and FStop are manual-reset events shared with the calling thread. destroy sets
 * both events so the loop sees termination, and the loop then frees them.
 */
package obnorix.Mail;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;

public class TElIMAPTimeoutThread extends TElThread
{
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {

        public TElIMAPTimeoutThread invoke(boolean flag)
        {
            Object aobj[] = {
                Boolean.valueOf(flag)
            };
            TElIMAPTimeoutThread elimaptimeoutthread = (TElIMAPTimeoutThread)invokeObjectFunc(aobj);
            return elimaptimeoutthread;
        }

        public CreateInvoker(MethodRecord methodrecord)
        {
            super(methodrecord);
        }

        public CreateInvoker(Object obj, String s, Class aclass[])
        {
            super(obj, s, aclass);
        }

        public CreateInvoker()
        {
        }
    }


    protected TElIMAPClient FClient;
    protected ManualResetEvent FStart;
    protected ManualResetEvent FStop;

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPTimeoutThread(TElIMAPClient elimapclient)
    {
        super(true);
        FStart = new ManualResetEvent(false);
        FStop = new ManualResetEvent(false);
        FClient = elimapclient;
        // resume comes last, after FStart, FStop and FClient are assigned, since execute reads all
        // three.
        resume();
    }

    public TElIMAPTimeoutThread(boolean flag)
    {
        super(flag);
    }

    public TElIMAPTimeoutThread()
    {
    }

    public static TElIMAPTimeoutThread create(Class oclass, boolean flag)
    {
        // A temporary invoker bound to create__fpcvirtualclassmethod__ on oclass, with a (Class,
        // boolean) signature, is copied into createinvoker and then run with flag.
        CreateInvoker createinvoker = new CreateInvoker();
        (new CreateInvoker(oclass, "create__fpcvirtualclassmethod__", (new Class[] {
            Class.class, Boolean.TYPE
        }))).fpcDeepCopy(createinvoker);
        return createinvoker.invoke(flag);
    }

    public static TElIMAPTimeoutThread create__fpcvirtualclassmethod__(Class oclass, boolean flag)
    {
        return new TElIMAPTimeoutThread(flag);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void destroy()
    {
        // terminate comes before the events are set, so the loop wakes from either wait and then
        // sees the terminated flag.
        terminate();
        start();
        stop();
    }

    @Override
    public void execute()
    {
        while (!getTerminated()) 
        {
            FStart.waitOne();
            // Resetting right after each wait keeps a single signal from being taken twice.
            FStart.reset();
            if (getTerminated())
                break;
            // flag is false when the wait ran out; an FIdleTimeout of 30 is passed as 30000.
            boolean flag = FStop.waitOne(1000 * FClient.FIdleTimeout);
            FStop.reset();
            if (getTerminated())
                break;
            if (!flag)
                try
                {
                    FClient.tryIdle(true, true, false);
                }
                finally
                {
                    start();
                }
        }
        Object aobj[] = {
            FStart
        };
        // The fields become null here, so later start or stop calls do nothing.
        SBUtils.freeAndNil(aobj);
        FStart = (ManualResetEvent)aobj[0];
        Object aobj1[] = {
            FStop
        };
        SBUtils.freeAndNil(aobj1);
        FStop = (ManualResetEvent)aobj1[0];
    }

    public final void start()
    {
        if (FStart != null)
            FStart.set();
    }

    public final void stop()
    {
        if (FStop != null)
            FStop.set();
    }
}
