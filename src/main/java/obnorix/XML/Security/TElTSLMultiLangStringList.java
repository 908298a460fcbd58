/*
 * Keeps an ordered, owned list of multilingual strings, each a TElTSLMultiLangString named
 * "String" with normalization off. add and insert build new entries or take in given ones.
 * getString and delete check the index, and clearStrings, delete and Destroy free the entries they
 * remove. assign rebuilds the list from fresh copies of another list's entries, so two lists never
 * share entry objects.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangStringList extends TElTSLNode {
    /**
     * Holds entries that this node frees on removal, so an entry given to add(name) becomes owned
     * by this list.
     */
    protected ArrayList FStrings = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElTSLMultiLangStringList() {
        super();
    }

    /**
     * Builds a new "String" entry with normalization off, fills in its value and language, and
     * returns the result of add_2.
     */
    public final int add(String value, String lang) {
        TElTSLMultiLangString s;

        s = new TElTSLMultiLangString("String", false);
        s.setValue(value);
        s.setLanguage(lang);
        return FStrings.add_2(s);
    }

    public final void clearStrings() {
        int i;

        // An empty list gives stop = -1, so the loop is skipped and only clear runs.
        i = 0;
        int stop = FStrings.getCount() - 1;
        if (i <= stop) {
            do {
                ((TElTSLMultiLangString) FStrings.getItem(i)).Free();
                // The slot is nulled right after its entry is freed, so no freed object stays in
                // the list before clear.
                FStrings.setItem(i, null);
                i++;
            }
            while (!(i > stop));
        }
        FStrings.clear();
    }

    public final TElTSLMultiLangString getString(int index) {
        // Valid indices run from 0 to getCount()-1; with 2 entries, index 2 raises error 741379.
        if ((index < 0) || (getCount() <= index))
        {
            throw new EElTSLError(741379, "Index out of bounds (%d).", index);
        }
        else
            return (TElTSLMultiLangString) FStrings.getItem(index);
    }

    public final void delete(int index) {
        // Checks the same range as getString, then frees the entry before removing its slot.
        if ((index < 0) || (getCount() <= index)) {
            throw new EElTSLError(741379, "Index out of bounds (%d).", index);
        }
        else
        {
            ((TElTSLMultiLangString) FStrings.getItem(index)).Free();
            FStrings.removeAt(index);
        }
    }

    /**
     * The index goes straight to FStrings.insert, without the range check that getString and
     * delete make.
     */
    public final void insert(int index, String value, String lang) {
        TElTSLMultiLangString s;

        s = new TElTSLMultiLangString("String", false);
        s.setValue(value);
        s.setLanguage(lang);
        FStrings.insert(index, s);
    }

    public TElTSLMultiLangStringList(String XMLName) {
        super(XMLName);
    }

    /**
     * Renames the given entry to "String" so it is saved under that element name; null adds
     * nothing and returns -1.
     */
    public final int add(TElTSLMultiLangString name) {
        int result;

        result = -1;
        if (name != null) {
            name.FXMLName = "String";
            result = FStrings.add_2(name);
        }
        return result;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElTSLMultiLangStringList create(Class cls, String XMLName) {
        // Looks up the method named create__fpcvirtualclassmethod__ with parameters (Class,
        // String) on cls, deep-copies that invoker into the empty one, then calls it with XMLName.
        TElTSLMultiLangStringList.CreateInvoker invoker = new TElTSLMultiLangStringList.CreateInvoker();

        (new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class })).fpcDeepCopy(invoker);
        return invoker.invoke(XMLName);
    }

    /**
     * Ignores cls and always builds a TElTSLMultiLangStringList.
     */
    public static TElTSLMultiLangStringList create__fpcvirtualclassmethod__(Class cls, String XMLName) {
        return new TElTSLMultiLangStringList(XMLName);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final int getCount() {
        return FStrings.getCount();
    }

    public void loadFromXML(TElXMLDOMElement node, short TSLVer) {
        throw new EElTSLError(741378, "Not implemented");
    }

    public void clear() {
        // Base state is reset before every entry is freed.
        super.clear();
        clearStrings();
    }

    /**
     * Accepts only another TElTSLMultiLangStringList and throws error 741381 otherwise; base
     * fields are copied, current entries freed, and each source entry is copied into a new object.
     */
    public void assign(TElTSLNode items) {
        int i;
        TElTSLMultiLangString s;

        if (items instanceof TElTSLMultiLangStringList) {
            super.assign(items);
            clearStrings();
            i = 0;
            int stop = ((TElTSLMultiLangStringList) items).getCount() - 1;
            if (i <= stop) {
                do {
                    // The new entry starts with the default constructor, and its assign then
                    // copies value, language and normalization flag from the source.
                    s = new TElTSLMultiLangString();
                    s.assign(((TElTSLMultiLangStringList) items).getString(i));
                    FStrings.add_2(s);
                    i++;
                }
                while (!(i > stop));
            }
        }
        else
            throw new EElTSLError(741381, "Invalid type cast");
    }

    public boolean isEmpty() {
        // Only the entry count counts; base fields do not affect the result.
        return FStrings.getCount() == 0;
    }

    public void Destroy() {
        // Entries are freed before the list holding them, since they could not be reached once the
        // list is gone.
        this.clearStrings();
        Object[] tempArray1 = {FStrings};
        SBUtils.freeAndNil(tempArray1);
        FStrings = (ArrayList) tempArray1[0];
        super.Destroy();
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        throw new EElTSLError(741378, "Not implemented");
    }

    /**
     * Casts the untyped result of invokeObjectFunc to TElTSLMultiLangStringList for create.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord m) {
            super(m);
        }

        public CreateInvoker(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public CreateInvoker() {}

        public final TElTSLMultiLangStringList invoke(String XMLName) {
            return (TElTSLMultiLangStringList) invokeObjectFunc(new Object[] { XMLName });
        }
    }
}
