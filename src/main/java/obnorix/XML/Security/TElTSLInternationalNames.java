/*
 * Keeps an ordered, owned list of multilingual name entries, each a TElTSLMultiLangString named
 * "Name" with text normalization on. Entries come from add, insert or loadFromXML. clearNames,
 * delete and Destroy free them. saveToXML writes them as children of the element the base class
 * builds. assign rebuilds the list from fresh copies, so two lists never share entry objects.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLInternationalNames extends TElTSLNode {
    /**
     * Holds TElTSLMultiLangString entries that this node frees in clearNames and delete, so an
     * entry handed to add(name) becomes owned by this list.
     */
    protected ArrayList FNames = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElTSLInternationalNames() {
        super();
    }

    /**
     * Builds a new "Name" entry with normalization on, fills in its value and language, and
     * returns the result of add_2.
     */
    public final int add(String value, String lang) {
        TElTSLMultiLangString s;

        s = new TElTSLMultiLangString("Name", true);
        s.setValue(value);
        s.setLanguage(lang);
        return FNames.add_2(s);
    }

    public final void clearNames() {
        int i;

        // With no entries, stop is -1 and the do-while body is skipped, so an empty list goes
        // straight to clear.
        i = 0;
        int stop = FNames.getCount() - 1;
        if (i <= stop) {
            do {
                ((TElTSLMultiLangString) FNames.getItem(i)).Free();
                // The slot is nulled right after its entry is freed, so the list holds no freed
                // object before clear empties it.
                FNames.setItem(i, null);
                i++;
            }
            while (!(i > stop));
        }
        FNames.clear();
    }

    public final TElTSLMultiLangString getName(int index) {
        // Valid indices run from 0 to getCount()-1; with 3 entries, index 3 or -1 raises error
        // 741379.
        if ((index < 0) || (getCount() <= index)) {
            throw new EElTSLError(741379, "Index out of bounds (%d).", index);
        }
        else
            return (TElTSLMultiLangString) FNames.getItem(index);
    }

    public final void delete(int index) {
        // The entry is freed before its slot is removed, so a deleted entry must not be used
        // afterwards.
        if ((index < 0) || (getCount() <= index)) {
            throw new EElTSLError(741379, "Index out of bounds (%d).", index);
        }
        else
        {
            ((TElTSLMultiLangString) FNames.getItem(index)).Free();
            FNames.removeAt(index);
        }
    }

    /**
     * The index goes straight to FNames.insert, without the range check that getName and delete
     * make.
     */
    public final void insert(int index, String value, String lang) {
        TElTSLMultiLangString s;

        s = new TElTSLMultiLangString("Name", true);
        s.setValue(value);
        s.setLanguage(lang);
        FNames.insert(index, s);
    }

    public TElTSLInternationalNames(String XMLName) {
        super(XMLName);
    }

    /**
     * Renames the given entry's XML name to "Name" so it is saved under that element name; a null
     * argument adds nothing and returns -1.
     */
    public final int add(TElTSLMultiLangString name) {
        int result;

        result = -1;
        if (name != null) {
            name.FXMLName = "Name";
            result = FNames.add_2(name);
        }
        return result;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElTSLInternationalNames create(Class cls, String XMLName) {
        // Looks up the method named create__fpcvirtualclassmethod__ with parameters (Class,
        // String) on cls, deep-copies that invoker into the empty one, then calls it with XMLName.
        TElTSLInternationalNames.CreateInvoker invoker = new TElTSLInternationalNames.CreateInvoker();

        (new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class })).fpcDeepCopy(invoker);
        return invoker.invoke(XMLName);
    }

    /**
     * Ignores cls and always builds a TElTSLInternationalNames with the given XML name.
     */
    public static TElTSLInternationalNames create__fpcvirtualclassmethod__(Class cls, String XMLName) {
        return new TElTSLInternationalNames(XMLName);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final int getCount() {
        return FNames.getCount();
    }

    public void loadFromXML(TElXMLDOMElement node, short TSLVer) {
        TElXMLDOMNode child;

        // Base fields load first, and existing entries are kept, so each load appends to the list
        // rather than replacing it.
        super.loadFromXML(node, TSLVer);
        child = node.getFirstChild();
        while (child != null) {
            // Only element nodes (DOM type 1) whose local name is "Name" become entries; text,
            // comments and other elements are skipped.
            if (child.getNodeType() == 1) {
                if (child.getLocalName().equals("Name")) {
                    TElTSLMultiLangString s = new TElTSLMultiLangString("Name", true);
                    try {
                        s.loadFromXML((TElXMLDOMElement) child, TSLVer);
                        FNames.add_2(s);
                    }
                    catch (Throwable dummy) {
                        // If loading or adding the entry fails, the new entry is freed before the
                        // error is rethrown, so a failed load leaves no orphan object.
                        Object[] tempArray1 = {s};
                        SBUtils.freeAndNil(tempArray1);
                        throw dummy;
                    }
                }
            }
            child = child.getNextSibling();
        }
    }

    public void clear() {
        super.clear();
        // Base state is reset first, then every entry is freed.
        clearNames();
    }

    /**
     * Accepts only another TElTSLInternationalNames and throws error 741381 otherwise; base fields
     * are copied, current entries freed, then each source entry is copied into a new object, so
     * later edits to one list do not touch the other.
     */
    public void assign(TElTSLNode items) {
        int i;
        TElTSLMultiLangString s;

        if (items instanceof TElTSLInternationalNames) {
            super.assign(items);
            clearNames();
            i = 0;
            int stop = ((TElTSLInternationalNames) items).getCount() - 1;
            if (i <= stop) {
                do {
                    s = new TElTSLMultiLangString();
                    s.assign(((TElTSLInternationalNames) items).getName(i));
                    FNames.add_2(s);
                    i++;
                }
                while (!(i > stop));
            }
        }
        else
            throw new EElTSLError(741381, "Invalid type cast");
    }

    public boolean isEmpty() {
        // Only the entry count matters here; base fields do not affect the result.
        return FNames.getCount() == 0;
    }

    public void Destroy() {
        // Entries are freed before the list that holds them, because freeing the list first would
        // leave no way to reach them.
        this.clearNames();
        Object[] tempArray1 = {FNames};
        SBUtils.freeAndNil(tempArray1);
        FNames = (ArrayList) tempArray1[0];
        super.Destroy();
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        int i;
        TElTSLNode item;

        // The base class builds the element; each entry is then appended under it through the
        // formatter, in list order.
        result = super.saveToXML(doc, formatter);
        i = 0;
        int stop = FNames.getCount() - 1;
        if (i <= stop) {
            do {
                item = (TElTSLMultiLangString) FNames.getItem(i);
                // Each entry takes this node's TSL version before it is written, so children are
                // saved with the same version as their parent.
                item.FTSLVersion = FTSLVersion;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, item, doc);
                i++;
            }
            while (!(i > stop));
        }

        return result;
    }

    /**
     * Casts the untyped result of invokeObjectFunc to TElTSLInternationalNames for create.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord m) {
            super(m);
        }

        public CreateInvoker(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public CreateInvoker() {}

        public final TElTSLInternationalNames invoke(String XMLName) {
            return (TElTSLInternationalNames) invokeObjectFunc(new Object[] { XMLName });
        }
    }
}
