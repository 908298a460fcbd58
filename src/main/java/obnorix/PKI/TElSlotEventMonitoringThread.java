/*
 * A background thread that watches a PKCS#11 module for token changes and reports the affected
 * slot ID through FOnSlotEvent. execute loops until terminated. It either polls every slot with
 * refresh and compares token presence before and after, or asks the library for a slot event
 * without blocking and sleeps 500 ms when none is reported. Each detected change stores the slot
 * ID in FLastSlotID and calls slotIDEvent, which fires only when a handler is set. execute uses
 * FModule, which only the four-argument constructor assigns.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.TElThread;

public class TElSlotEventMonitoringThread extends TElThread {

    protected TElPKCS11Module FModule;

    protected TElSlotEventMonitoringThreadEvent FOnSlotEvent = new TElSlotEventMonitoringThreadEvent();

    protected boolean FSynchronizeGUI;

    protected boolean FUseGetSlotInfo;

    /**
     * Milliseconds slept after each polling pass; the boolean constructor sets it to 1000.
     */
    protected int FDelay;

    /**
     * Slot ID passed to the handler, narrowed from the module's long value to int.
     */
    protected int FLastSlotID;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSlotEventMonitoringThread() {
        super();
    }

    public TElSlotEventMonitoringThread(TElPKCS11Module module, boolean synchronizeGUI, boolean useGetSlotInfo, int delay) {
        super(true);
        this.FModule = module;
        this.FSynchronizeGUI = synchronizeGUI;
        this.FUseGetSlotInfo = useGetSlotInfo;
        this.FDelay = delay;
    }

    public TElSlotEventMonitoringThread(boolean synchronizeGUI) {
        super(true);
        this.FModule = null;
        this.FSynchronizeGUI = false;
        this.FUseGetSlotInfo = false;
        this.FDelay = 1000;
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types, then calls it
     * through CreateInvoker. The base version of that method returns a new
     * TElSlotEventMonitoringThread.
     */
    public static TElSlotEventMonitoringThread create(Class cls, boolean synchronizeGUI) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(synchronizeGUI);
    }

    public static TElSlotEventMonitoringThread create__fpcvirtualclassmethod__(Class cls, boolean synchronizeGUI) {
        return new TElSlotEventMonitoringThread(synchronizeGUI);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void execute() {
        long rv;
        long slotID;
        int i;
        boolean tokenPresent;
        int lastIndex;

        // while not self.Terminated do
        while (!getTerminated()) {
            // Polling mode checks every slot on each pass and then sleeps FDelay.
            if (FUseGetSlotInfo) {
                try {
                    lastIndex = FModule.getSlotCount() - 1;
                    if (lastIndex >= 0) {
                        i = -1;
                        do {
                            i++;
                            // Presence is read before refresh and compared after it. For example,
                            // false before and true after fires an event for that slot's ID.
                            tokenPresent = FModule.getSlot(i).getTokenPresent();
                            FModule.getSlot(i).refresh();
                            if (FModule.getSlot(i).getTokenPresent() != tokenPresent) {
                                FLastSlotID = (int) FModule.getSlot(i).getSlotID();
                                slotIDEvent();
                            }
                        } while (lastIndex > i);
                    }
                } catch (Exception e) {
                    // An exception during a pass goes to defaultExceptionHandler and is rethrown
                    // only when that handler returns true. Otherwise the thread sleeps and starts
                    // the next pass.
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw (e);
                    }
                }
                SBThreading.sleep(FDelay);
            } else {
                // non-blocking wait; the slot ID is returned through the array
                long[] slotIDRef = new long[]{0L};
                // Only a zero return value is treated as an event. Any other value waits 500 ms
                // before asking again, so the loop does not spin.
                rv = SBPKCS11Base.c_WaitForSlotEvent(FModule.getHLib(), 1L, slotIDRef, 0L);
                slotID = slotIDRef[0];
                if (rv == 0) {
                    FLastSlotID = (int) slotID;
                    slotIDEvent();
                } else {
                    SBThreading.sleep(500);
                }
            }
        }
    }

    public TElSlotEventMonitoringThreadEvent getOnSlotEvent() {
        // Returns a copy, so changing the returned object does not change the thread's handler.
        TElSlotEventMonitoringThreadEvent Result = new TElSlotEventMonitoringThreadEvent();
        FOnSlotEvent.fpcDeepCopy(Result);
        return Result;
    }

    public void setOnSlotEvent(TElSlotEventMonitoringThreadEvent value) {
        // Copies into the existing FOnSlotEvent object instead of replacing it.
        value.fpcDeepCopy(FOnSlotEvent);
    }

    public final void slotIDEvent() {
        // Called from execute, so the handler runs on the monitoring thread, and only when a
        // method is bound.
        if (FOnSlotEvent.method.method != null) {
            FOnSlotEvent.invoke(this, FLastSlotID);
        }
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }

        public final TElSlotEventMonitoringThread invoke(boolean synchronizeGUI) {
            return (TElSlotEventMonitoringThread) invokeObjectFunc(new Object[]{synchronizeGUI});
        }
    }

}
