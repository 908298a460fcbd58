/*
 * Owns a list of TElBackBlazeLifecycleRule objects and converts it to and from a JSON array. add
 * and loadFromJSON create the rules, and clear and remove free them, so every rule in FList
 * belongs to this list. loadFromJSON keeps only the array elements that are JSON objects and that
 * load without error. saveToJSON returns null rather than an empty array when no rule produces
 * JSON.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeLifecycleRules extends TSBBaseObject {
    protected ArrayList FList = new ArrayList();

    @Override
    public void Destroy() {
        try {
            // Rules are freed before the list itself, and the finally block still runs the base
            // Destroy if this step throws.
            this.clear();
            Object[] holder = {this.FList};
            SBUtils.freeAndNil(holder);
            this.FList = (ArrayList) holder[0];
        } finally {
            super.Destroy();
        }
    }

    public final int add() {
        TElBackBlazeLifecycleRule rule = new TElBackBlazeLifecycleRule();
        // Returns the index of the new empty rule, which the caller then fills through getItem.
        int i = this.FList.add_2(rule);
        return i;
    }

    public final void clear() {
        int i = this.FList.getCount() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                ((TElBackBlazeLifecycleRule) this.FList.getItem(j)).Free();
                if (i <= j) {
                    break;
                }
            }
        }
        // Each rule has already been freed above because this list owns it; this call then removes
        // the entries.
        this.FList.clear();
    }

    public final int getCount() {
        return this.FList.getCount();
    }

    public final TElBackBlazeLifecycleRule getItem(int index) {
        return (TElBackBlazeLifecycleRule) this.FList.getItem(index);
    }

    public final TElBackBlazeLifecycleRule getItems(int index) {
        return this.getItem(index);
    }

    public final void loadFromJSON(TElJsonArray array) {
        Object rule = null;
        // Cleared first, so a null array leaves the list empty.
        this.clear();
        if (array == null) {
            return;
        }
        int i = array.getLength() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                // Elements that are not JSON objects are skipped without an error.
                if ((array.getItem(j) instanceof TElJsonObject)) {
                    try {
                        rule = new TElBackBlazeLifecycleRule();
                        ((TElBackBlazeLifecycleRule) rule).loadFromJSON((TElJsonObject) array.getItem(j));
                        // The rule is added only after it has loaded completely, so a failed load
                        // never leaves a half-filled rule in the list.
                        this.FList.add(rule);
                    } catch (Throwable e) {
                        // a rule that fails to load is released and skipped
                        Object[] holder = {rule};
                        SBUtils.freeAndNil(holder);
                        rule = holder[0];
                    }
                }
                if (i <= j) {
                    break;
                }
            }
        }
    }

    public final void remove(int index) {
        ((TElBackBlazeLifecycleRule) this.FList.getItem(index)).Free();
        this.FList.removeAt(index);
    }

    public final TElJsonArray saveToJSON() {
        TElJsonObject json = null;
        TElJsonArray array = new TElJsonArray();
        int i = this.FList.getCount() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                json = this.getItem(j).saveToJSON();
                // Rules whose saveToJSON returns null, because the prefix is empty or both counts
                // are zero, are left out.
                if (json != null) {
                    array.append(json);
                }
                if (i <= j) {
                    break;
                }
            }
        }
        // An array with no entries is freed and null is returned, so callers must be ready for
        // null.
        if (array.getLength() == 0) {
            Object[] holder = {array};
            SBUtils.freeAndNil(holder);
            array = (TElJsonArray) holder[0];
        }
        return array;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
