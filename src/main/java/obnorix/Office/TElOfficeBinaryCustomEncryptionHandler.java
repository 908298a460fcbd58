/*
 * Declares what an encryption handler for binary Office documents must provide. It reports which
 * document types it can encrypt and which streams or storages are encrypted, transforms data block
 * by block between two streams, resets block state, and loads or saves its settings through a
 * stream. create builds an instance through a class-level factory looked up by name.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeBinaryCustomEncryptionHandler extends TElOfficeCustomEncryptionHandler {
    /**
     * This is the factory that create looks up by name on the given class; on this base class it
     * returns null.
     */
    public static TElOfficeBinaryCustomEncryptionHandler create__fpcvirtualclassmethod__(java.lang.Class cls) {
        return null;
    }

    public TElOfficeBinaryCustomEncryptionHandler(TSBBaseObject aOwner) {
        super(aOwner);
    }

    public TElOfficeBinaryCustomEncryptionHandler() {
        super();
    }

    /**
     * ivk1 is bound to the factory on cls and passed ivk through fpcDeepCopy, then ivk is invoked
     * with no arguments. The result is whatever that factory returns, including null.
     */
    public static TElOfficeBinaryCustomEncryptionHandler create(java.lang.Class cls) {
        CreateInvoker ivk = new CreateInvoker();
        CreateInvoker ivk1 = null;
        ivk1 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        ivk1.fpcDeepCopy(ivk);
        return ivk.invoke();
    }

    public abstract boolean canEncrypt(TSBOfficeBinaryDocumentType encryptionStream);

    public abstract boolean isStreamEncrypted(String streamName, TSBOfficeBinaryDocumentType encryptionStream);

    public abstract boolean isStreamEncryptedInEncryptionStream(String streamName, TSBOfficeBinaryDocumentType encryptionStream);

    public abstract boolean isStorageEncryptedInEncryptionStream(String storageName, TSBOfficeBinaryDocumentType encryptionStream);

    public abstract void resetBlock(TSBOfficeBinaryDocumentType encryptionStream, int blockInd, boolean encrypted);

    /**
     * encryptBlock and decryptBlock take a long in the encryptionStream parameter, unlike the
     * other members here, which take a document type.
     */
    public abstract void encryptBlock(TElStream src, TElStream dst, long encryptionStream, boolean sourceEncrypted);

    public abstract void decryptBlock(TElStream src, TElStream dst, long encryptionStream, boolean sourceEncrypted);

    public abstract void loadFromStream(TElStream src, TSBOfficeBinaryDocumentType encryptionStream);

    public abstract void saveToStream(TElStream dst, TSBOfficeBinaryDocumentType encryptionStream);

    public abstract TSBOfficeVersion getEncryptionVersionInfo();

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }


    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord mr) {
            super(mr);
        }

        public CreateInvoker(Object dc, String fpcName, Class[] types) {
            super(dc, fpcName, types);
        }

        public CreateInvoker() {
            super();
        }

        /**
         * Casts the factory result to the handler type; null passes through unchanged.
         */
        public final TElOfficeBinaryCustomEncryptionHandler invoke() {
            return (TElOfficeBinaryCustomEncryptionHandler) invokeObjectFunc(new Object[0]);
        }
    }
}
