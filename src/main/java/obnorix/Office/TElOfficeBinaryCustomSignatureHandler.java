/*
 * Base binary signature handler that ties a signature to a compound-file stream entry and to the
 * storage that holds it. Each load method first calls reset, which subclasses extend, then records
 * the entry, takes the storage from that entry and sets the inherited FCalculated flag to true.
 * reset clears the entry and the storage, but only Destroy clears the intermediate-certificate
 * storage. The static create factory and the nested CreateInvoker build instances through a named
 * static method on a class passed in at run time.
 */
package obnorix.Office;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElOfficeBinaryCustomSignatureHandler extends TElOfficeCustomSignatureHandler {
    protected TElCompoundFileStreamEntry FSignatureStreamEntry;
    protected TElCompoundFileStorage FStorage;
    protected TElCustomCertStorage FIntermediateCertificatesStorage;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Binds an invoker to the static method named create__fpcvirtualclassmethod__ on class c and
     * passes it through fpcDeepCopy into a fresh invoker. It then runs that invoker with no
     * arguments and casts the result, so a returned object of another type fails with
     * ClassCastException.
     */
    public  static   TElOfficeBinaryCustomSignatureHandler create(Class c) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Ignores c and returns a new instance without an owner.
     */
    public  static   TElOfficeBinaryCustomSignatureHandler create__fpcvirtualclassmethod__(Class c) {
        return new TElOfficeBinaryCustomSignatureHandler();
    }

    public  static   void fpc_init_typed_consts_helper() {
    }

    public   TElOfficeBinaryCustomSignatureHandler(TSBBaseObject owner) {
        super(owner);
    }

    public   TElOfficeBinaryCustomSignatureHandler() {
    }

    @Override
    public   void Destroy() {
        FStorage = null;
        FSignatureStreamEntry = null;
        FIntermediateCertificatesStorage = null;
        super.Destroy();
    }

    /**
     * Returns null in this class.
     */
    public   TElOfficeCertificateInfo createCertificateInfo() {
        return null;
    }

    public   TElCompoundFileStreamEntry getSignatureStreamEntry() {
        return FSignatureStreamEntry;
    }

    public   TElCompoundFileStorage getStorage() {
        return FStorage;
    }

    public   void loadFromCertificateInfo(TElOfficeCertificateInfo certificate, TElCompoundFileStreamEntry streamEntry) {
        // reset runs first, so the previous entry and storage are cleared; through virtual
        // dispatch, subclass overrides of reset run as well.
        reset();
        FSignatureStreamEntry = streamEntry;
        // streamEntry must be non-null, since its storage is read at once.
        FStorage = FSignatureStreamEntry.getStorage();
        FCalculated = true;
    }

    public   void loadFromStream(TElStream inputStream, TElCompoundFileStreamEntry streamEntry) {
        reset();
        FSignatureStreamEntry = streamEntry;
        FStorage = FSignatureStreamEntry.getStorage();
        FCalculated = true;
    }

    @Override
    public   void reset() {
        super.reset();
        FStorage = null;
        FSignatureStreamEntry = null;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object object, String name, Class args[]) {
            super(object, name, args);
        }

        public CreateInvoker() {
        }

        public final  TElOfficeBinaryCustomSignatureHandler invoke() {
            return (TElOfficeBinaryCustomSignatureHandler) invokeObjectFunc(new Object[] { });
        }
    }

}
