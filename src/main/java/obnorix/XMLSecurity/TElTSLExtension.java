/*
 * Models one extension element of a trust list whose only own state is a critical flag, kept on
 * top of the base node's state. assign, clear, loadFromXML and saveToXML each call the base
 * version first and then handle FCritical, so base data is copied, reset, read or written before
 * the flag is. The flag travels through a Critical attribute that saveToXML always writes as
 * "true" or "false" and loadFromXML reads back without regard to case.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLExtension extends TElTSLAnyType {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds the instance through a method pointer bound to Self and the name
     * create__fpcvirtualclassmethod__, so the class passed as Self decides which
     * create__fpcvirtualclassmethod__ runs; the pointer is deep-copied into __fpc_type before
     * invoke is called with aXMLName.
     */
    public static TElTSLExtension create(
            Class Self,
            String aXMLName
    ) {
        __fpc_virtualclassmethod_pv_t460 __fpc_type = new __fpc_virtualclassmethod_pv_t460();
        new __fpc_virtualclassmethod_pv_t460(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(__fpc_type);
        return __fpc_type.invoke(
            aXMLName);
    }

    public TElTSLExtension(String aXMLName
    ) {
        super(aXMLName);
    }

    /**
     * False after construction and after clear; only setCritical, assign and loadFromXML change
     * it.
     */
    protected boolean FCritical = false;
    
    
    public static TElTSLExtension create__fpcvirtualclassmethod__(
            Class Self,
            String aXMLName
    ) {
        return new TElTSLExtension(
            aXMLName);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    
    public TElTSLExtension(
            
    ) {
        // A default-built extension uses "Extension" as its element name, the name
        // TElTSLExtensionList looks for when loading.
        this("Extension");
    }

    public void assign(TElTSLNode aValue
    ) {
        // A null argument also fails the instanceof test, so it raises the same "Invalid type
        // cast" error as a node of another type.
        if (!(aValue instanceof TElTSLExtension)) {
            throw (new EElTSLError(741381, "Invalid type cast"));
        }

        super.assign(aValue);
        FCritical = ((TElTSLExtension)aValue).FCritical;
    }

    public void clear() {
        super.clear();
        FCritical = false;
    }

    public boolean getCritical() {
        return FCritical;
    }

    public TElXMLDOMElement saveToXML(
            TElXMLDOMDocument aNode,
            TElXMLCustomFormatter aFormatter
    ) {
        TElXMLDOMElement retVal = null;
        retVal = super.saveToXML(aNode, aFormatter);
        // The attribute is written even when the flag is false, so every saved element carries
        // Critical.
        retVal.setAttribStrings("Critical", (String)(((!(FCritical))) ? ("false") : ("true")));
        return retVal;
    }

    public void setCritical(boolean _Arg1
    ) {
        FCritical = _Arg1;
    }

    public void loadFromXML(
            TElXMLDOMElement aNode,
            short aVersion
    )  {
        super.loadFromXML(aNode, aVersion);
        // Invariant lowercasing makes "TRUE" and "True" compare equal to "true".
        String valStr = SBStrUtils.stringToLowerInvariant(aNode.getAttribStrings("Critical"));
        // Only "true" in any case, or "1", sets the flag; for example "yes" or "0" both leave it
        // false.
        if ((ArrayHelper.compareStrings(valStr, "true") != 0) && (!(valStr).equals("1"))) {
            FCritical = false;
        }
        else {
            FCritical = true;
        }
    }


    public static final class __fpc_virtualclassmethod_pv_t460 extends MethodPointer {

        public __fpc_virtualclassmethod_pv_t460() {
        }

        public __fpc_virtualclassmethod_pv_t460(Object aObj, String aMethodName, Class[] aArgs) {
            super(aObj, aMethodName, aArgs);
        }

        public __fpc_virtualclassmethod_pv_t460(ClassTypeDescriptor aTypeDescriptor) {
            super(aTypeDescriptor);
        }

        public final TElTSLExtension invoke(
                String aXMLName
        ) {
            return (TElTSLExtension) invokeObjectFunc(new Object[]{aXMLName});
        }

    }

}
