/*
 * Owns an ordered list of CORS rules and converts it to and from a JSON array. The list frees its
 * rules itself: clear and remove free each rule they drop, and Destroy clears before releasing the
 * list, so a rule taken from getItem must not be used after its removal.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeCorsRules extends TSBBaseObject {
    public final void loadFromJSON(TElJsonArray JSON) {
        TElBackBlazeCorsRule R = null;
        int I = 0;
        // Existing rules are freed before loading, even when JSON is null.
        clear();
        if (JSON != null) {
            for (I = 0; I <= (JSON.getLength() - 1); I++) {
                // Items that are not JSON objects are skipped without error.
                if (!(JSON.getItem(I) instanceof TElJsonObject)) {
                    continue;
                } 
                try {
                    R = new TElBackBlazeCorsRule();
                    R.loadFromJSON((TElJsonObject) (JSON.getItem(I)));
                    FList.add_2(R);
                } catch (Throwable e) {
                    {
                        Object[] temp_object = {R};
                        SBUtils.freeAndNil(temp_object);
                        R = (TElBackBlazeCorsRule) (temp_object[0]);
                    }
                }
            } 
        } 
    }
    public final TElJsonArray saveToJSON() {
        TElJsonArray result = null;
        TElJsonObject O = null;
        int I = 0;
        result = new TElJsonArray();
        for (I = 0; I <= (FList.getCount() - 1); I++) {
            O = getItem(I).saveToJSON();
            if (O != null) {
                result.append(O);
            } 
        } 
        // With no rules the array is passed to freeAndNil and the value left in its slot is
        // returned, so callers must handle that value rather than an empty array.
        if (result.getLength() == 0) {
            {
                Object[] temp_object__1 = {result};
                SBUtils.freeAndNil(temp_object__1);
                result = (TElJsonArray) (temp_object__1[0]);
            }
        } 
        return result;
    }
    public final int add() {
        // Appends a blank rule and returns its index for use with getItem.
        return FList.add_2(new TElBackBlazeCorsRule());
    }
    public final void clear() {
        int I = 0;
        for (I = 0; I <= (FList.getCount() - 1); I++) {
            ((TElBackBlazeCorsRule) (FList.getItem(I))).Free();
        } 
        FList.clear();
    }
    public final void remove(int Index) {
        ((TElBackBlazeCorsRule) (FList.getItem(Index))).Free();
        FList.removeAt(Index);
    }
    public final TElBackBlazeCorsRule getItems(int Index) {
        return getItem(Index);
    }
    public final TElBackBlazeCorsRule getItem(int Index) {
        return (TElBackBlazeCorsRule) (FList.getItem(Index));
    }
    public final int getCount() {
        return FList.getCount();
    }
    protected ArrayList FList = new ArrayList();
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
    @Override
    public void Destroy() {
        // The finally block makes sure the base Destroy runs even when freeing the rules throws.
        try {
            clear();
            {
                Object[] temp_object__1 = {FList};
                SBUtils.freeAndNil(temp_object__1);
                FList = (ArrayList) (temp_object__1[0]);
            }
        } finally { 
            super.Destroy();
        } 
    }
}
