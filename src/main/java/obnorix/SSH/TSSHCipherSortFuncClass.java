/*
 * Orders cipher sort helpers by their FPriority field, highest first, for use as a raw Comparator.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TSSHCipherSortFuncClass extends DestructibleObject implements Comparator {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TSSHCipherSortFuncClass() {
        super();
    }


    // sorts by descending priority
    @Override
    public final int compare(Object item1, Object item2) {
        // Example: for priorities 5 and 3, compare gives 3 - 5 = -2, so the priority-5 item sorts
        // first; an input of any other type fails the cast.
        int Result = 0;
        Result = ((TElSSHCipherSortHelper)item2).FPriority - ((TElSSHCipherSortHelper)item1).FPriority;
        return Result;
    }

}
