/*
 * Abstract base for handlers that encrypt and decrypt parts of an OpenOffice package, driven by
 * entries in the package manifest. Subclasses supply loadFromManifest, decryptStream and
 * encryptStream. create builds a handler of the class given by classRef through that class's
 * static method named create__fpcvirtualclassmethod__, which is called by CreateInvoker, so each
 * subclass must declare a static method with that exact name and a single Class parameter.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElOpenOfficeCustomEncryptionHandler extends TElOfficeCustomEncryptionHandler 
{

    static {
        fpc_init_typed_consts_helper(); 
    }

    public TElOpenOfficeCustomEncryptionHandler(final TSBBaseObject pkg) {
        super(pkg);
    }

    public TElOpenOfficeCustomEncryptionHandler() {
    }

    public static TElOpenOfficeCustomEncryptionHandler create(final Class classRef) {
        TElOpenOfficeCustomEncryptionHandler result;
        CreateInvoker __test = new CreateInvoker();
        // The invoker is bound to classRef and looks up the method by name with one Class
        // parameter, so a subclass without that method cannot be created this way.
        CreateInvoker invoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        invoker.fpcDeepCopy(__test);
        // The object returned by the invoked static method is cast to this base type, so it must
        // be a TElOpenOfficeCustomEncryptionHandler or null.
        result = (TElOpenOfficeCustomEncryptionHandler)__test.invoke();
        return result;
    }

    // Looked up by name from create(); the abstract class has no instance of its own
    public static TElOpenOfficeCustomEncryptionHandler create__fpcvirtualclassmethod__(final Class classRef) {
        return null;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * fileEntry is the manifest file entry of the part whose data flows from source to dest.
     */
    public abstract void decryptStream(final TElStream source, final TElStream dest, final TElOpenOfficeXMLManifestFileEntry fileEntry);

    public abstract void encryptStream(final TElStream source, final TElStream dest, final TElOpenOfficeXMLManifestFileEntry fileEntry);

    public abstract void loadFromManifest(final TElOpenOfficeXMLManifest manifest, final TElOpenOfficePackage pk);
    
    /**
     * Wraps the reflective call; invoke passes no further arguments and casts whatever the static
     * method returns.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        
        public CreateInvoker() {}

        public CreateInvoker(final MethodRecord record) {
            super(record);
        }

        public CreateInvoker(final Object obj, final String staticName, final Class preDefs[]) {
            super(obj, staticName, preDefs);
        }
        
        public final TElOpenOfficeCustomEncryptionHandler invoke() {
            return (TElOpenOfficeCustomEncryptionHandler)invokeObjectFunc(new Object[0]);
        }
    }
}
