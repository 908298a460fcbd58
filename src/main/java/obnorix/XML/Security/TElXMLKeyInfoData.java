/*
 * Base key-info data that records whether the object owns its resources and which crypto provider
 * manager it was created with. Both create overloads build an invoker from the class passed in and
 * the name create__fpcvirtualclassmethod__, copy it with fpcDeepCopy, and call the copy, whose
 * default target builds a plain instance. Destroy drops the manager reference before the parent's
 * teardown.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;

public class TElXMLKeyInfoData extends TElXMLKeyInfoItem {
    /**
     * Set by the constructors and by setOwnResources; this class only stores it and returns it.
     */
    protected boolean FOwnResources;
    /**
     * Set only by the three-argument constructor; the other constructors leave it null.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * The creator is looked up by classType with a (Class, boolean) signature, so the class passed
     * in decides which creator runs.
     */
    public static TElXMLKeyInfoData create(Class classType,
            boolean reference) {
        DataCreateInvoker invoker = new DataCreateInvoker();
        new DataCreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(reference);
    }

    public static TElXMLKeyInfoData create__fpcvirtualclassmethod__(
            Class classType, boolean reference) {
        return new TElXMLKeyInfoData(reference);
    }

    public static TElXMLKeyInfoData create(Class classType,
            boolean reference, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        DataCreateWithProviderInvoker invoker = new DataCreateWithProviderInvoker();
        new DataCreateWithProviderInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, boolean.class,
                TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(reference, manager, provider);
    }

    public static TElXMLKeyInfoData create__fpcvirtualclassmethod__(
            Class classType, boolean reference,
            TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new TElXMLKeyInfoData(reference, manager, provider);
    }

    @Override
    public void Destroy() {
        // Only clears the reference; the manager itself is not freed here.
        FCryptoProviderManager = null;
        super.Destroy();
    }

    public boolean getOwnResources() {
        return FOwnResources;
    }

    public void setOwnResources(boolean value) {
        FOwnResources = value;
    }

    public TElXMLKeyInfoData(boolean ownResources) {
        super();
        FOwnResources = ownResources;
        FCryptoProviderManager = null;
    }

    /**
     * Typed wrapper whose invoke boxes the flag into an Object array and casts the created object.
     */
    public static final class DataCreateInvoker extends VirtualClassMethodInvoker {

        public DataCreateInvoker(MethodRecord _rec) { super(_rec); }
        public DataCreateInvoker(Object obj, String meth, Class<?>[] paramTypes) { super(obj, meth, paramTypes); }
        public DataCreateInvoker() {}

        public final TElXMLKeyInfoData invoke(boolean ownResources) {
            return (TElXMLKeyInfoData)invokeObjectFunc(new Object[] {ownResources});
        }
    }

    /**
     * The provider argument is accepted but not stored by this class; only the manager is kept.
     */
    public TElXMLKeyInfoData(boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager,
            TElCustomCryptoProvider cryptoProvider) {
        super();
        FOwnResources = ownResources;
        FCryptoProviderManager = cryptoProviderManager;
    }

    public static final class DataCreateWithProviderInvoker extends VirtualClassMethodInvoker {

        public DataCreateWithProviderInvoker(MethodRecord _rec) { super(_rec); }
        public DataCreateWithProviderInvoker(Object obj, String meth, Class<?>[] paramTypes) { super(obj, meth, paramTypes); }
        public DataCreateWithProviderInvoker() {}

        public final TElXMLKeyInfoData invoke(boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager,
                TElCustomCryptoProvider cryptoProvider) {
            return (TElXMLKeyInfoData)invokeObjectFunc(new Object[] {ownResources,cryptoProviderManager,cryptoProvider});
        }
    }

    static {
fpc_init_typed_consts_helper();

    }
public static void fpc_init_typed_consts_helper() {
}

    /**
     * Leaves the flag at false and the manager at null by Java defaults.
     */
    public TElXMLKeyInfoData() {
        super();
    }

}
