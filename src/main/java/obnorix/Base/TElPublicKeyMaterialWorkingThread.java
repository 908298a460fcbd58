/*
 * Runs key generation for a TElPublicKeyMaterial owner on its own thread and records the outcome.
 * execute reads FBits and FQBits, calls the owner's internalGenerate, fills FSuccess or
 * FErrorMessage, then hands itself to the owner's onThreadTerminate so the owner can read the
 * result.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElPublicKeyMaterialWorkingThread extends TElThread {
    boolean FSuccess;
    int FBits;
    int FQBits;
    String FErrorMessage;
    TElPublicKeyMaterial FOwner;

    public TElPublicKeyMaterialWorkingThread(TElPublicKeyMaterial owner) {
        // Passes true for createSuspended; Bits and QBits must be set before the thread runs
        // execute.
        super(true);
        FSuccess = false;
        FBits = 0;
        FQBits = 0;
        FErrorMessage = "";
        FOwner = owner;
    }

    public final void progressHandler(long aBytesProcessed, long aBytesTotal, DestructibleObject sender, TSBBoolean cancel) {
        // Copies the terminated flag into cancel, so a generation that reports progress is told to
        // stop once termination is requested.
        TSBBoolean.assign(getTerminated()).fpcDeepCopy(cancel);
    }

    public TElPublicKeyMaterialWorkingThread(boolean createSuspended) {
        super(createSuspended);
        FSuccess = false;
        FBits = 0;
        FQBits = 0;
        FErrorMessage = "";
        FOwner = null;
    }

    public TElPublicKeyMaterialWorkingThread() {
    }

    public static TElPublicKeyMaterialWorkingThread create(Class typeObject, boolean createSuspended) {
        CreateInvoker invoker = new CreateInvoker();
        // Binds the invoker to the factory method named below on typeObject; invoke passes
        // createSuspended and casts the result.
        new CreateInvoker(typeObject, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(createSuspended);
    }

    public static TElPublicKeyMaterialWorkingThread create__fpcvirtualclassmethod__(Class typeObject, boolean createSuspended) {
        return new TElPublicKeyMaterialWorkingThread(createSuspended);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void execute() {
        FSuccess = false;

        try {
            // The two-size DSA call is used only when QBits is nonzero; DSA material with QBits 0
            // takes the one-size path.
            if ((FOwner instanceof TElDSAKeyMaterial) && (FQBits != 0))
                ((TElDSAKeyMaterial) FOwner).internalGenerate(FBits, FQBits);
            else
                FOwner.internalGenerate(FBits);
            FSuccess = true;
        } catch (Exception e) {
            // When the default handler returns true the exception is rethrown and the owner is not
            // notified; otherwise its message is kept.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            FErrorMessage = e.getMessage();
        }

        // Reached after success or a handled failure, once FSuccess and FErrorMessage hold their
        // final values.
        FOwner.onThreadTerminate(this);
    }


    public int getBits() {
        return FBits;
    }


    public String getErrorMessage() {
        return FErrorMessage;
    }


    public int getQBits() {
        return FQBits;
    }


    public boolean getSuccess() {
        return FSuccess;
    }


    public void setBits(int value) {
        FBits = value;
    }


    public void setQBits(int value) {
        FQBits = value;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker() {
        }

        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object realObject, String methodClassName, Class[] methodParameterTypes) {
            super(realObject, methodClassName, methodParameterTypes);
        }

        public final TElPublicKeyMaterialWorkingThread invoke(boolean createSuspended) {
            Object _result = invokeObjectFunc(new Object[]{createSuspended});

            TElPublicKeyMaterialWorkingThread result = (TElPublicKeyMaterialWorkingThread) _result;
            return result;
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
