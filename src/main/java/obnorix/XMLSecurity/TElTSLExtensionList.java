/*
 * Holds an ordered collection of extension nodes under one parent element of the trust list, and
 * owns them. Items enter through add, insert, assign or loadFromXML and live in FExtensions;
 * clearExtensions and delete free every item they remove. saveToXML copies the list's FTSLVersion
 * into each item before appending it under the list's element, while loadFromXML appends each
 * child named Extension after whatever is already stored. clear and Destroy both run
 * clearExtensions, which frees the items before the list itself is emptied or freed.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLExtensionList extends TElTSLNode {

    static {
        fpc_init_typed_consts_helper();
    }

    public static TElTSLExtensionList create(
            Class Self,
            String aXMLName
    ) {
        __fpc_virtualclassmethod_pv_t492 __fpc_type = new __fpc_virtualclassmethod_pv_t492();
        new __fpc_virtualclassmethod_pv_t492(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(__fpc_type);
        return __fpc_type.invoke(
            aXMLName);
    }

    public TElTSLExtensionList(String aXMLName
    ) {
        super(aXMLName);
    }

    /**
     * Backing store for the extensions; every read casts the entry to TElTSLExtension.
     */
    protected ArrayList FExtensions = new ArrayList();

    
    
    public static TElTSLExtensionList create__fpcvirtualclassmethod__(
            Class Self,
            String aXMLName
    ) {
        return new TElTSLExtensionList(
            aXMLName);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    
    public TElTSLExtensionList(
            
    ) {
    }
    public void Destroy() {
        // Items are freed first; the one-element array then lets freeAndNil replace the list
        // reference, and the field takes back whatever it left in the slot.
        clearExtensions();
        {
            Object[] __r = new Object[]{FExtensions
            };
            SBUtils.freeAndNil(__r);
            FExtensions = (ArrayList)__r[0];
        }
        super.Destroy();
    }

    public final int add() {
        int retVal = 0;
        // Appends a fresh extension with name "Extension" and the critical flag false; the result
        // is whatever add_2 returns for the new entry.
        retVal = FExtensions.add_2(new TElTSLExtension());
        return retVal;
    }

    public final int add(
            TElTSLExtension extension
    ) {
        int retVal = 0;
        if (extension != null) {
            // The element name is forced to "Extension" so the item saves under that tag whatever
            // name it was built with; once stored, a later clear or delete frees it.
            extension.FXMLName = "Extension";
            retVal = FExtensions.add_2(extension);
        }
        else {
            // Null is not stored; -1 tells the caller nothing was added.
            retVal = -1;
        }
        return retVal;
    }

    public void assign(TElTSLNode aValue) {
        if (!(aValue instanceof TElTSLExtensionList)) {
            throw (new EElTSLError(741381, "Invalid type cast"));
        }
        super.assign(aValue);
        // Current items are freed before copying, so afterwards the count equals the source's
        // count.
        clearExtensions();
        int n = ((TElTSLExtensionList)aValue).getCount() - 1;
        if (n >= 0) {
            int i = -1;
            do {
                i++;
                // Each source item is copied into a new extension, so the two lists share no item
                // objects and editing one leaves the other unchanged.
                TElTSLExtension em = new TElTSLExtension();
                em.assign(((TElTSLExtensionList)aValue).getExtension(i));
                FExtensions.add_2(em);
            } while (!(n <= i));
        }
    }

    public void clear() {
        super.clear();
        clearExtensions();
    }

    public final void clearExtensions() {
        int i = FExtensions.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                ((TElTSLExtension)FExtensions.getItem(j)).Free();
                // Each item is freed and its slot cleared before the whole list is emptied.
                FExtensions.setItem(j, null);
            } while (!(i <= j));
        }
        FExtensions.clear();
    }

    public final void delete(
            int index
    )  {
        // Valid indexes run from 0 to count minus one; with three items, -1 or 3 raises error
        // 741379 carrying the index in the message.
        if ((index < 0) || (getCount() <= index)) {
            throw (new EElTSLError(741379, "Index out of bounds (%d).", index));
        }
        ((TElTSLExtension)FExtensions.getItem(index)).Free();
        // The item was already freed above, so any reference a caller kept to it must not be used
        // after this.
        FExtensions.removeAt(index);
    }

    public final int getCount() {
        int retVal = 0;
        retVal = FExtensions.getCount();
        return retVal;
    }

    public final TElTSLExtension getExtension(
            int index
    )  {
        TElTSLExtension retVal = null;
        if ((index < 0) || (getCount() <= index)) {
            throw (new EElTSLError(741379, "Index out of bounds (%d).", index));
        }
        retVal = (TElTSLExtension)FExtensions.getItem(index);
        return retVal;
    }

    public final void insert(
            int index,
            TElTSLExtension extension
    ) {
        // The extension is stored as given; unlike add, its element name is not changed and null
        // is not rejected here.
        FExtensions.insert(index, extension);
    }

    public boolean isEmpty() {
        boolean retVal = false;
        // Counts only the extensions and ignores any base-node state.
        retVal = FExtensions.getCount() == 0;
        return retVal;
    }

    public void loadFromXML(
            TElXMLDOMElement aNode,
            short aVersion
    )  {
        super.loadFromXML(aNode, aVersion);
        // Only direct children are scanned; extensions nested deeper are not picked up.
        TElXMLDOMNode curNode = aNode.getFirstChild();
        while (curNode != null) {
            // Node type 1 is the DOM element type, so text, comments and elements with other local
            // names are skipped; matching uses the local name only, ignoring any prefix.
            if ((curNode.getNodeType() == 1) && ArrayHelper.compareStrings(curNode.getLocalName(), "Extension") == 0) {
                TElTSLExtension extension = new TElTSLExtension();
                try {
                    extension.loadFromXML((TElXMLDOMElement)curNode, aVersion);
                    FExtensions.add_2(extension);
                }
                catch (Throwable e_) {
                    {
                        Object[] __r = new Object[]{extension
                        };
                        // On a failed load only the half-built extension is freed before the error
                        // is rethrown; items added from earlier siblings stay in the list.
                        SBUtils.freeAndNil(__r);
                        extension = (TElTSLExtension)__r[0];
                    }
                    throw e_;
                }
            }
            curNode = curNode.getNextSibling();
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument aNode,
            TElXMLCustomFormatter aFormatter
    ) {
        TElXMLDOMElement retVal = null;
        retVal = super.saveToXML(aNode, aFormatter);
        int n = FExtensions.getCount() - 1;
        if (n >= 0) {
            int i = -1;
            do {
                i++;
                TElTSLNode saveNode = (TElTSLExtension)FExtensions.getItem(i);
                // Each item takes the list's version so it serializes for the same TSL version as
                // its parent.
                saveNode.FTSLVersion = FTSLVersion;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, retVal, saveNode, aNode);
            } while (!(n <= i));
        }
        return retVal;
    }


    public static final class __fpc_virtualclassmethod_pv_t492 extends MethodPointer {

        public __fpc_virtualclassmethod_pv_t492() {
        }

        public __fpc_virtualclassmethod_pv_t492(Object aObj, String aMethodName, Class[] aArgs) {
            super(aObj, aMethodName, aArgs);
        }

        public __fpc_virtualclassmethod_pv_t492(ClassTypeDescriptor aTypeDescriptor) {
            super(aTypeDescriptor);
        }

        public final TElTSLExtensionList invoke(
                String aXMLName
        ) {
            return (TElTSLExtensionList) invokeObjectFunc(new Object[]{aXMLName});
        }

    }

}
