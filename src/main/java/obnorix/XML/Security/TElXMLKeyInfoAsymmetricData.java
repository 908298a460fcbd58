/*
 * Asymmetric-key kind of TElXMLKeyInfoData that adds no state; its constructors pass their
 * arguments straight to the base class. Each static create builds an invoker bound to cls, the
 * method name create__fpcvirtualclassmethod__ and the exact parameter types, copies it into a
 * fresh invoker with fpcDeepCopy, and calls invoke with the arguments. The matching
 * create__fpcvirtualclassmethod__ overload is the target of that lookup; it builds the instance,
 * which invoke casts back to this type.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;

public class TElXMLKeyInfoAsymmetricData extends TElXMLKeyInfoData {

    public TElXMLKeyInfoAsymmetricData(boolean ownsObject) {
        super(ownsObject);
    }


    /**
     * Typed front for the one-argument lookup; invoke puts the boolean into an Object array and
     * casts what invokeObjectFunc returns.
     */
    public final static class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord rec) {
            super(rec);
        }

        public CreateInvoker(Object object, String methodName, Class[] paramList) {
            super(object, methodName, paramList);
        }

        public CreateInvoker() {
        }

        public final TElXMLKeyInfoAsymmetricData invoke(boolean ownsObject) {
            return (TElXMLKeyInfoAsymmetricData) invokeObjectFunc(new Object[]{ownsObject});
        }
    }

    /**
     * The cls argument chooses the class whose method is looked up by name, so the object returned
     * is whatever that class's create__fpcvirtualclassmethod__ builds.
     */
    public static TElXMLKeyInfoAsymmetricData create(Class cls, boolean ownsObject) {
        CreateInvoker invoker = new CreateInvoker();
        // The parameter type list starts with Class.class because the target method takes the
        // class as its first parameter.
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
        return invoker.invoke(ownsObject);
    }

    // looked up by name through the virtual class method invoker
    public static TElXMLKeyInfoAsymmetricData create__fpcvirtualclassmethod__(Class cls, boolean ownsObject) {
        return new TElXMLKeyInfoAsymmetricData(ownsObject);
    }


    public TElXMLKeyInfoAsymmetricData(boolean ownsObject, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        super(ownsObject, manager, provider);
    }


    /**
     * Same pattern as CreateInvoker, for the overload that also carries a provider manager and a
     * provider.
     */
    public final static class CreateWithProvidersInvoker extends VirtualClassMethodInvoker {
        public CreateWithProvidersInvoker(MethodRecord rec) {
            super(rec);
        }

        public CreateWithProvidersInvoker(Object object, String methodName, Class[] paramList) {
            super(object, methodName, paramList);
        }

        public CreateWithProvidersInvoker() {
        }

        public final TElXMLKeyInfoAsymmetricData invoke(boolean ownsObject, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElXMLKeyInfoAsymmetricData) invokeObjectFunc(new Object[]{ownsObject, manager, provider});
        }
    }

    public static TElXMLKeyInfoAsymmetricData create(Class cls, boolean ownsObject, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        CreateWithProvidersInvoker invoker = new CreateWithProvidersInvoker();
        // The four types must line up with the four-parameter create__fpcvirtualclassmethod__
        // overload below.
        new CreateWithProvidersInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(ownsObject, manager, provider);
    }

    // looked up by name through the virtual class method invoker
    public static TElXMLKeyInfoAsymmetricData create__fpcvirtualclassmethod__(Class cls, boolean ownsObject, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new TElXMLKeyInfoAsymmetricData(ownsObject, manager, provider);
    }

    public TElXMLKeyInfoAsymmetricData() {
        super();

    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }

}
