/*
 * Comparator that sorts TElWebSocketOption items by ascending priority.
 */
package obnorix.HTTPCommon;

import java.util.Comparator;

import app.crypto.support.EventSender;

class TElOptionsSortFunc extends EventSender implements Comparator {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns -1 when Item1 has the lower priority, 1 when it has the higher, and 0 on a tie;
     * priorities 2 and 5 give -1. A non-option argument fails the cast with ClassCastException.
     */
    @Override
    public final int compare(Object Item1, Object Item2) {
        int Result;
        TElWebSocketOption OpA;
        TElWebSocketOption OpB;
        OpA = (TElWebSocketOption) Item1;
        OpB = (TElWebSocketOption) Item2;
        if (OpB.getPriority() != OpA.getPriority()) {
            if (OpB.getPriority() > OpA.getPriority()) {
                Result = -1;
            } else {
                Result = 1;
            }
        } else {
            Result = 0;
        }
        return Result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElOptionsSortFunc() {
    }
}
