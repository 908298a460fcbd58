/*
 * Thread base whose execute runs internalExecute, then fires the session-terminate event, then
 * calls cleanup. Each later step sits in a finally block, so it runs even when the step before it
 * throws. internalExecute and cleanup are empty here. create routes construction through the given
 * class's static create__fpcvirtualclassmethod__.
 */
package obnorix.SSH.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;

public class TElCustomSessionThread extends TElThread {
    /**
     * Listener fired once internalExecute has ended; the getter hands out copies and the setter
     * copies into this field.
     */
    protected TNotifyEvent FOnSessionTerminate =
            new TNotifyEvent();
    public TElCustomSessionThread() {
        super();
    }

    public TElCustomSessionThread(boolean createSuspended) {
        super(createSuspended);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElCustomSessionThread create(Class cls,
            boolean createSuspended) {
        SessionThreadFactory factory;
        factory = new SessionThreadFactory();
        (new SessionThreadFactory(cls, "create__fpcvirtualclassmethod__",
                new Class[] {Class.class, boolean.class})).fpcDeepCopy(factory);
        return factory.invoke(createSuspended);
    }

    /**
     * Ignores cls and always builds a base-class thread.
     */
    public static TElCustomSessionThread create__fpcvirtualclassmethod__(Class cls, boolean createSuspended) {
        return new TElCustomSessionThread(createSuspended);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public void cleanup() {
    }

    @Override
    public void execute() {
        try {
            internalExecute();
        } finally {
            try {
                // Each call to getOnSessionTerminate returns a fresh copy, so the check and the
                // invoke use separate copies of the same handler.
                if (getOnSessionTerminate().method.method != null) {
                    getOnSessionTerminate().invoke(this);
                }
            } finally {
                cleanup();
            }
        }
    }

    public TNotifyEvent getOnSessionTerminate() {
        TNotifyEvent Result = new TNotifyEvent();
        FOnSessionTerminate.fpcDeepCopy(Result);
        return Result;
    }

    public void internalExecute() {
    }

    public void setOnSessionTerminate(TNotifyEvent value) {
        value.fpcDeepCopy(FOnSessionTerminate);
    }

    /**
     * Reflective invoker that boxes createSuspended and casts the result back to a session thread.
     */
    public static final class SessionThreadFactory extends VirtualClassMethodInvoker {
        public SessionThreadFactory(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public SessionThreadFactory(Object instance, String typeName, Class[] paramTypes) {
            super(instance, typeName, paramTypes);
        }

        public SessionThreadFactory() {
            super();
        }

        public final TElCustomSessionThread invoke(boolean createSuspended) {
            return (TElCustomSessionThread)(invokeObjectFunc(new Object[] {createSuspended}));
        }
    }

}
