/*
 * Reuses the encapsulated PKI data element under the default element name "CertifiedRole". Its own
 * code only adds constructors, a class-level factory and an override of createInstance that
 * returns this type, so instances made through that hook remain certified roles. All loading,
 * saving and storage behaviour comes from the parent class.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElXMLCertifiedRole extends TElXMLEncapsulatedPKIData {
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLCertifiedRole(short aVersion) {
        super(aVersion, "CertifiedRole", false);
    }

    public TElXMLCertifiedRole(short aVersion, String aLocalName) {
        super(aVersion, aLocalName, false);
    }

    public TElXMLCertifiedRole(short aVersion, String aLocalName, boolean aLanguage) {
        super(aVersion, aLocalName, aLanguage);
    }

    public TElXMLCertifiedRole() {
    }

    /**
     * Looks up the static create__fpcvirtualclassmethod__ on cls by name and signature, then calls
     * it through a copied invoker.
     */
    public static TElXMLCertifiedRole create(Class cls, short aVersion, String aLocalName, boolean aLanguage) {
        CertifiedRoleInvoker i = new CertifiedRoleInvoker();
        new CertifiedRoleInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(i);
        return i.invoke(aVersion, aLocalName, aLanguage);
    }

    public static TElXMLCertifiedRole create__fpcvirtualclassmethod__(Class cls, short aVersion, String aLocalName, boolean aLanguage) {
        return new TElXMLCertifiedRole(aVersion, aLocalName, aLanguage);
    }


    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public TElXMLAdESElement createInstance(short aVersion) {
        return new TElXMLCertifiedRole(aVersion);
    }

    public static final class CertifiedRoleInvoker extends VirtualClassMethodInvoker {

        public  CertifiedRoleInvoker(MethodRecord m) {
            super(m);
        }

        public CertifiedRoleInvoker(Object obj, String name, Class<?>[] params) {
            super(obj, name, params);
        }
        public  CertifiedRoleInvoker()
        {

        }

        public TElXMLCertifiedRole invoke(short p1, String p2, boolean p3) {
            return (TElXMLCertifiedRole) invokeObjectFunc(new Object[]{p1, p2, p3});
        }

    }
}
