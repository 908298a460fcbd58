/*
 * Runs one Argon2 segment fill on a worker thread. setData supplies the shared instance and a
 * position, and execute passes both to SBArgon2.fillSegment, so setData must come before the
 * thread runs. create builds the thread through a CreateInvoker that calls
 * create__fpcvirtualclassmethod__ by name for the class given in vcls.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElArgon2Thread extends TElThread
{
	protected TSBArgon2Instance FInstance;
	protected TSBArgon2Position FPosition;
	
	public TElArgon2Thread()
	{
		super();
		FPosition = new TSBArgon2Position();
	}
	
	public TElArgon2Thread(boolean createSuspended)
	{
		super(createSuspended);
		FPosition = new TSBArgon2Position();
	}
	
	@Override
	public void execute()
	{
		
		SBArgon2.fillSegment(FInstance, FPosition);
	}
	
	public final void setData(TSBArgon2Instance instance, TSBArgon2Position position)
	{
		
		FInstance = instance;
		// The instance is shared by reference, but the position is copied, so the caller can reuse
		// its position object for the next thread.
		position.fpcDeepCopy(FPosition);
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static TElArgon2Thread create(Class vcls, boolean createSuspended) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(vcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(createSuspended);
    }

    public static TElArgon2Thread create__fpcvirtualclassmethod__(Class vcls, boolean createSuspended) {
        TElArgon2Thread result = null;
        result = new TElArgon2Thread(createSuspended);
        return result;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker() {
        }

        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object vcls, String methodName, Class[] argTypes) {
            super(vcls, methodName, argTypes);
        }

        public final TElArgon2Thread invoke(boolean createSuspended) {
            // The flag is boxed into the argument array, and the returned object is cast back to
            // the thread type.
            return (TElArgon2Thread) invokeObjectFunc(new Object[]{Boolean.valueOf(createSuspended)});
        }
    }
}
