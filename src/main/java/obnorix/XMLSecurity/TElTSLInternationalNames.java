/*
 * Keeps an ordered, owned set of language-tagged names that serialize as child elements named Name
 * under one parent element. Every name it creates itself, through add(value, lang), insert or
 * loadFromXML, is a TElTSLMultiLangString built with the normalized-string flag on, so its text is
 * read with normalization. assign deep-copies the source's names, and clearNames and delete free
 * each name they remove. saveToXML passes the set's FTSLVersion down to each name before appending
 * it to the set's own element.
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

public class TElTSLInternationalNames extends TElTSLNode {

    static {
        fpc_init_typed_consts_helper();
    }

    public static TElTSLInternationalNames create(
            Class Self,
            String aXMLName
    ) {
        __fpc_virtualclassmethod_pv_t78 __fpc_type = new __fpc_virtualclassmethod_pv_t78();
        new __fpc_virtualclassmethod_pv_t78(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(__fpc_type);
        return __fpc_type.invoke(
            aXMLName);
    }

    public TElTSLInternationalNames(String aXMLName
    ) {
        super(aXMLName);
    }

    /**
     * Backing store; each entry is read back as TElTSLMultiLangString.
     */
    protected ArrayList FNames = new ArrayList();

    
    
    public static TElTSLInternationalNames create__fpcvirtualclassmethod__(
            Class Self,
            String aXMLName
    ) {
        return new TElTSLInternationalNames(
            aXMLName);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    
    public TElTSLInternationalNames(
            
    ) {
    }
    public void Destroy() {
        // Names are freed before the list holding them; the one-element array lets freeAndNil
        // replace the field's reference.
        clearNames();
        {
            Object[] __r = new Object[]{FNames
            };
            SBUtils.freeAndNil(__r);
            FNames = (ArrayList)__r[0];
        }
        super.Destroy();
    }

    public final int add(
            String value,
            String lang
    ) {
        int retVal = 0;
        // The new name is built with the normalized-string flag on, matching the names loadFromXML
        // creates.
        TElTSLMultiLangString name = new TElTSLMultiLangString("Name", true);
        name.setValue(value);
        name.setLanguage(lang);
        // Returns what add_2 gives for the new entry; the set now owns the name and frees it on
        // clear or delete.
        retVal = FNames.add_2(name);
        return retVal;
    }

    public final int add(
            TElTSLMultiLangString name
    ) {
        int retVal = 0;
        if (name != null) {
            // The element name is forced to "Name" so it saves under that tag; its
            // normalized-string flag is left as the caller set it.
            name.FXMLName = "Name";
            retVal = FNames.add_2(name);
        }
        else {
            // Null is not stored; -1 tells the caller nothing was added.
            retVal = -1;
        }
        return retVal;
    }

    public void assign(TElTSLNode aValue) {
        if (!(aValue instanceof TElTSLInternationalNames)) {
            throw (new EElTSLError(741381, "Invalid type cast"));
        }
        super.assign(aValue);
        // Existing names are freed first, so the result holds exactly the source's names in the
        // same order.
        clearNames();
        int n = ((TElTSLInternationalNames)aValue).getCount() - 1;
        if (n >= 0) {
            int i = -1;
            do {
                i++;
                // The copy starts from the default constructor, but assign then takes over the
                // source's value, language and normalized flag.
                TElTSLMultiLangString curName = new TElTSLMultiLangString();
                curName.assign(((TElTSLInternationalNames)aValue).getName(i));
                FNames.add_2(curName);
            } while (!(n <= i));
        }
    }

    public void clear() {
        super.clear();
        clearNames();
    }

    public final void clearNames() {
        int i = FNames.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                ((TElTSLMultiLangString)FNames.getItem(j)).Free();
                // Each name is freed and its slot cleared before the list is emptied.
                FNames.setItem(j, null);
            } while (!(i <= j));
        }
        FNames.clear();
    }

    public final void delete(
            int index
    )  {
        // Accepts 0 up to count minus one; for an empty set every index raises error 741379.
        if ((index < 0) || (getCount() <= index)) {
            throw (new EElTSLError(741379, "Index out of bounds (%d).", index));
        }
        ((TElTSLMultiLangString)FNames.getItem(index)).Free();
        // The name was freed just above, so references held elsewhere must not be used afterwards.
        FNames.removeAt(index);
    }

    public final int getCount() {
        int retVal = 0;
        retVal = FNames.getCount();
        return retVal;
    }

    public final TElTSLMultiLangString getName(
            int index
    )  {
        TElTSLMultiLangString retVal = null;
        // Same bounds rule as delete; the returned name stays owned by this set.
        if ((index < 0) || (getCount() <= index)) {
            throw (new EElTSLError(741379, "Index out of bounds (%d).", index));
        }
        retVal = (TElTSLMultiLangString)FNames.getItem(index);
        return retVal;
    }

    public final void insert(
            int index,
            String value,
            String lang
    ) {
        // Built exactly as in add(value, lang), but placed at index instead of the end; the index
        // is passed to insert unchecked here.
        TElTSLMultiLangString name = new TElTSLMultiLangString("Name", true);
        name.setValue(value);
        name.setLanguage(lang);
        FNames.insert(index, name);
    }

    public boolean isEmpty() {
        boolean retVal = false;
        // Counts only the names and ignores any base-node state.
        retVal = FNames.getCount() == 0;
        return retVal;
    }

    public void loadFromXML(
            TElXMLDOMElement aNode,
            short aVersion
    )  {
        super.loadFromXML(aNode, aVersion);
        // Only direct children are examined; names nested deeper are ignored.
        TElXMLDOMNode curNode = aNode.getFirstChild();
        while (curNode != null) {
            // Node type 1 is the DOM element type, so text and comment nodes and elements with
            // other local names are skipped.
            if ((curNode.getNodeType() == 1) && ArrayHelper.compareStrings(curNode.getLocalName(), "Name") == 0) {
                // Created with normalization on so loadFromXML reads the text with
                // FNormalizedString set.
                TElTSLMultiLangString name = new TElTSLMultiLangString("Name", true);
                try {
                    name.loadFromXML((TElXMLDOMElement)curNode, aVersion);
                    // Loaded names are appended, so names already held before the call are kept.
                    FNames.add_2(name);
                }
                catch (Throwable e_) {
                    {
                        Object[] __r = new Object[]{name
                        };
                        // If loading a name fails it is freed and the error rethrown; names from
                        // earlier siblings stay in the set.
                        SBUtils.freeAndNil(__r);
                        name = (TElTSLMultiLangString)__r[0];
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
        int n = FNames.getCount() - 1;
        if (n >= 0) {
            int i = -1;
            do {
                i++;
                TElTSLNode curName = (TElTSLMultiLangString)FNames.getItem(i);
                // Each name takes the set's version so it serializes for the same TSL version.
                curName.FTSLVersion = FTSLVersion;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, retVal, curName, aNode);
            } while (!(n <= i));
        }
        return retVal;
    }


    public static final class __fpc_virtualclassmethod_pv_t78 extends MethodPointer {

        public __fpc_virtualclassmethod_pv_t78() {
        }

        public __fpc_virtualclassmethod_pv_t78(Object aObj, String aMethodName, Class[] aArgs) {
            super(aObj, aMethodName, aArgs);
        }

        public __fpc_virtualclassmethod_pv_t78(ClassTypeDescriptor aTypeDescriptor) {
            super(aTypeDescriptor);
        }

        public final TElTSLInternationalNames invoke(
                String aXMLName
        ) {
            return (TElTSLInternationalNames) invokeObjectFunc(new Object[]{aXMLName});
        }

    }

}
