/*
 * Server side of the OTP classes, holding a delta value and a reference to a TElOTPUserStorage.
 * The storage is given at construction, through create or through setOTPUserStorage. create
 * resolves a static factory method on the given class and passes the storage on to it. Destroy
 * only runs the base cleanup and leaves the storage object as it is.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBaseObject;

public class TElOTPServer extends TElOTPClass {
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String name, Class[] parameterTypes) {
			super(target, name, parameterTypes);
		}

		public CreateInvoker() {
		}

		public final TElOTPServer invoke(TElOTPUserStorage s) {
			return (TElOTPServer)invokeObjectFunc(new Object[] {s});
        }
    }
    // Dispatches to the create__fpcvirtualclassmethod__ of the given class
    public static TElOTPServer create(Class c, TElOTPUserStorage s) {
        TElOTPServer.CreateInvoker inv = new TElOTPServer.CreateInvoker();
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElOTPUserStorage.class}).fpcDeepCopy(inv);
        return inv.invoke(s);
    }
    public static TElOTPServer create__fpcvirtualclassmethod__(Class cl, TElOTPUserStorage s) { 
        return new TElOTPServer(s);
    }

    static {
      fpc_init_typed_consts_helper();
    }

	public TElOTPServer() {
		super();
        FDelta = 0;
        FOTPUserStorage = null;
	}

	/**
	 * This constructor leaves FDelta at 0 and FOTPUserStorage null through Java defaults.
	 */
	public TElOTPServer(TSBBaseObject Owner) {
		super(Owner);
	}

	/**
	 * Keeps the given reference itself; a null storage is accepted.
	 */
	public TElOTPServer(TElOTPUserStorage storage) {
        FDelta = 0;
        FOTPUserStorage = storage;
	}

	public static void fpc_init_typed_consts_helper() {
	}
    protected int FDelta;
    protected TElOTPUserStorage FOTPUserStorage;
  
    @Override
    public void Destroy() { 
      super.Destroy();
    }
  
    public int getDelta() {
      int result;
      result = FDelta;
      return result;
    }
  
    public TElOTPUserStorage getOTPUserStorage() {
      TElOTPUserStorage result;
      result = FOTPUserStorage;
      return result;
    }
  
    public void setDelta(int value) {
      FDelta = value;
    }
  
    public final void setOTPUserStorage(TElOTPUserStorage value) {
      // Assigns only when the reference differs, so setting the same storage again changes
      // nothing.
      if (FOTPUserStorage != value)
      {
        FOTPUserStorage = value;
      } 
    }
}
