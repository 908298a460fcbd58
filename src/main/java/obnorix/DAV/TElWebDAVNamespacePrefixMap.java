/*
 * Assigns short letter prefixes to XML namespace URIs by keeping the namespaces in a sorted string
 * list and deriving each prefix from its current position. Because addNS and removeNS change that
 * list, adding or removing a namespace can shift the prefix of every namespace sorted after it, so
 * prefixes hold only while the list is unchanged.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElWebDAVNamespacePrefixMap extends TSBBaseObject {
    /**
     * Sorted, so find locates entries and each index fixes a prefix.
     */
    protected TElStringList FList;

    /**
     * Adds a namespace to the map.
     *
     * @param ns   NS to add.
     */
    public final void addNS(String ns) {
        // Duplicates are ignored; the index that find reports is discarded.
        if (!(FList.find(ns, new int[1])))
            FList.add(ns);
    }

    /**
     * Clears the prefix map.
     */
    public final void clear() {
        FList.clear();
    }

    public TElWebDAVNamespacePrefixMap(boolean prepopulateMap) {
        FList = new TElStringList();
        FList.setSorted(true);
        if (prepopulateMap) {
            addNS("DAV:");
            addNS("urn:ietf:params:xml:ns:carddav");
        }
    }

    /**
     * Leaves FList null, so the other methods need the boolean constructor.
     */
    public TElWebDAVNamespacePrefixMap() {
    }

    /**
     * Returns the prefix associated with the given NS.
     */
    public final String getPrefix(String ns) {
        try {
            int[] index = new int[1];
            boolean found = FList.find(ns, index);
            int i = index[0];
            // An unknown namespace yields an empty prefix.
            String result = "";
            if (found) {
                // indices from 26 on (taken as unsigned) get two-character prefixes
                if (Integer.compareUnsigned(i, 26) >= 0) {
                    if ((i < 26) || (i > 676))
                        throw new Exception("TElWebDAVNamespacePrefixMap supports only 2-character prefixes");
                    String[] tempVar0 = new String[1];
                    ArrayHelper.initStringArray(tempVar0, 0);
                    tempVar0[0] = "";
                    String[] tmpStrArray1 = new String[3];
                    ArrayHelper.initStringArray(tmpStrArray1, 0);
                    tmpStrArray1[0] = "";
                    // Two letters encode i - 26 in base 26: i = 26 gives AA, i = 27 gives AB, i =
                    // 52 gives BA, i = 676 gives ZA; 677 and above throw.
                    char[] tmpStrChar2 = {prefixChars.charAt((i - 26) / 26)};
                    tmpStrArray1[1] = new String(tmpStrChar2);
                    char[] tmpStrChar3 = {prefixChars.charAt((i - 26) % 26)};
                    tmpStrArray1[2] = new String(tmpStrChar3);
                    ArrayHelper.concatMulti(tempVar0, tmpStrArray1);
                    result = tempVar0[0];
                } else {
                    String[] tempVar4 = new String[1];
                    ArrayHelper.initStringArray(tempVar4, 0);
                    tempVar4[0] = "";
                    // Indices 0 to 25 map straight to A to Z.
                    char[] tmpStrChar5 = {prefixChars.charAt(i)};
                    ArrayHelper.concat("", new String(tmpStrChar5), tempVar4);
                    result = tempVar4[0];
                }

            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows the checked range exception unchanged without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    ;

    @Override
    public void Destroy() {
        // Frees the list and sets the field to null before the base teardown.
        Object[] tempVar = {FList};
        SBUtils.freeAndNil(tempVar);
        FList = (TElStringList) tempVar[0];
        super.Destroy();
    }

    /**
     * Removes a namespace from the map.
     *
     * @param ns   NS to remove from the map.
     */
    public final void removeNS(String ns) {
        int[] index = new int[1];
        boolean found = FList.find(ns, index);
        int i = index[0];
        if (found)
            FList.removeAt(i);
    }

    static String prefixChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
