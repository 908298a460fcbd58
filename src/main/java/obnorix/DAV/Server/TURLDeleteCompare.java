/*
 * Orders URL strings through a raw Comparator. Collection status from SBWebDAVCommon.collectionURL
 * is compared first. Only strings of the same status go on to the SBWebDAVServer.slashCount
 * comparison.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.DAV.SBWebDAVCommon;

class TURLDeleteCompare extends DestructibleObject implements Comparator {
    static {
        fpc_init_typed_consts_helper();
    }

    public TURLDeleteCompare() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Non-collection URLs sort before collections; deeper paths sort before shallower ones.
    @Override
    public final int compare(Object Obj1, Object Obj2) {
        // The casts are unchecked, so any element that is not a String throws ClassCastException
        // here.
        String S1 = (String) Obj1;
        String S2 = (String) Obj2;
        if ((SBWebDAVCommon.collectionURL(S1)) && (!SBWebDAVCommon.collectionURL(S2))) {
            return 1;
        } else if (((SBWebDAVCommon.collectionURL(S2)) && (!SBWebDAVCommon.collectionURL(S1))) || ((SBWebDAVServer.slashCount(S1)) > (SBWebDAVServer.slashCount(S2)))) {
            return -1;
        } else if ((SBWebDAVServer.slashCount(S1)) >= (SBWebDAVServer.slashCount(S2))) {
            return 0;
        } else {
            return 1;
        }
    }
}
