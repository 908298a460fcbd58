/*
 * Maps variable names to XPath values held in two parallel lists: entry i of FNames names entry i
 * of FValues. The map owns its values and frees them when they are replaced or deleted, on clear,
 * and on Destroy. add accepts only node sets, booleans, numbers and strings; the typed add methods
 * wrap plain values before calling it. Lookups compare names case-sensitively in a linear scan.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElXMLVarMap extends DestructibleObject
{
    /**
     * Kept the same length as FValues; every change updates both lists together.
     */
    protected ArrayList FNames;
    protected ArrayList FValues;

    public TElXMLVarMap() {
        super();
        FNames = new ArrayList();
        FValues = new ArrayList();
    }

    @Override
    public void Destroy() {
        // Values are freed before the lists are, because clear walks FValues.
        clear();
        Object[] oArr = new Object[] { FNames };
        SBUtils.freeAndNil(oArr);
        FNames = (ArrayList) oArr[0];
        Object[] oArr2 = new Object[] { FValues };
        SBUtils.freeAndNil(oArr2);
        FValues = (ArrayList) oArr2[0];
        super.Destroy();
    }

    public final void add(String name, DestructibleObject value) {
        int i;
        int ss;
        if (value == null || (!(value instanceof TElXMLNodeSet)) && (!(value instanceof TElBoolean)) && (!(value instanceof TElNumber)) && (!(value instanceof TElString))) {
            // Any other value type, or null, is refused with error 725083, and the map does not
            // free the refused object.
            throw new EElXMLPathError(725083, "Incorrect value");
        }
        ss = FNames.getCount() - 1;
        i = 0;
        if (i <= ss) {
            do {
                // A name that is already present has its old value freed and the new one stored at
                // the same index, so names stay unique. add("x", a) then add("x", b) frees a and
                // leaves one entry.
                if (((String) FNames.getItem(i)).equals(name)) {
                    ((DestructibleObject) FValues.getItem(i)).Free();
                    FValues.setItem(i, value);
                    return;
                }

                i++;
            } while (!(i > ss));
        }

        // Both lists are appended together so the indexes stay paired.
        FNames.add(name);
        FValues.add_2(value);
    }

    public final void addBoolean(String name, boolean value) {
        TElBoolean e;
        e = new TElBoolean();
        e.m_bValue = value;
        e.m_bIsNaN = false;
        add(name, e);
    }

    public final void addNodeList(String name, TElXMLNodeSet value) {
        // The node set itself is stored, so the map will later free it.
        add(name, value);
    }

    public final void addNumber(String name, double value) {
        TElNumber e;
        e = new TElNumber();
        e.setReal(value);
        e.m_bIsNaN = false;
        add(name, e);
    }

    public final void addString(String name, String value) {
        TElString e;
        e = new TElString();
        e.m_sValue = value;
        e.m_bIsNaN = false;
        add(name, e);
    }

    public final void clear() {
        int i;
        int ss;
        ss = FValues.getCount() - 1;
        i = 0;
        if (i <= ss) {
            do {
                ((DestructibleObject) FValues.getItem(i)).Free();
                FValues.setItem(i, null);

                i++;
            } while (!(i > ss));
        }

        FValues.clear();
        FNames.clear();
    }

    public final void delete(String name) {
        int i;
        int ss;
        ss = FNames.getCount() - 1;
        i = 0;
        if (i <= ss) {
            do {
                // Removes the pair from both lists; an unknown name is ignored.
                if (((String) FNames.getItem(i)).equals(name)) {
                    ((DestructibleObject) FValues.getItem(i)).Free();
                    FValues.removeAt(i);
                    FNames.removeAt(i);
                    return;
                }

                i++;
            } while (!(i > ss));
        }

    }

    public final DestructibleObject getValue(String name) {
        DestructibleObject result;
        int i;
        int ss;
        ss = FNames.getCount() - 1;
        i = 0;
        if (i <= ss) {
            do {
                if (((String) FNames.getItem(i)).equals(name)) {
                    // The stored object is returned without a copy and stays owned by the map.
                    result = (DestructibleObject) FValues.getItem(i);
                    return result;
                }

                i++;
            } while (!(i > ss));
        }

        result = null;
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
