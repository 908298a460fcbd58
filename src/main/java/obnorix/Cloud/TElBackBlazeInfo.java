/*
 * Keeps an ordered list of name/value string pairs in two parallel string lists, where the pair at
 * index j is FNames[j] with FValues[j]. add, remove and clear change both lists together so their
 * lengths stay equal, and the index getters read either side. loadFromJSON and saveToJSON convert
 * between these pairs and the members of a flat JSON object, and assign copies the pairs from
 * another instance. Duplicate names are allowed, and valueByName returns the value of the first
 * match.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeInfo extends TSBBaseObject {
    protected obnorix.Base.TElStringList FNames = new TElStringList();
    protected obnorix.Base.TElStringList FValues = new TElStringList();

    @Override
    public void Destroy() {
        // Each list is passed in a one-element holder so freeAndNil can replace the reference, and
        // both lists are released before the base Destroy runs.
        Object[] holder = {this.FNames};
        SBUtils.freeAndNil(holder);
        this.FNames = (obnorix.Base.TElStringList) holder[0];
        holder = new Object[]{this.FValues};
        SBUtils.freeAndNil(holder);
        this.FValues = (obnorix.Base.TElStringList) holder[0];
        super.Destroy();
    }

    public final int add(String name, String value) {
        // The index returned is the one the name list gives, and it matches the value's index only
        // while both lists stay in step.
        int i = this.FNames.add(name);
        this.FValues.add(value);
        return i;
    }

    public final void assign(TElBackBlazeInfo source) {
        // Existing pairs are always cleared first, so a null source leaves this object empty.
        this.clear();
        if (source == null) {
            return;
        }
        // i is the last index, so for an empty source it is -1 and the loop is skipped; otherwise
        // j runs from 0 to i, and 3 pairs copy indexes 0, 1 and 2.
        int i = source.getCount() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                this.FNames.add(source.getNamesProperty(j));
                this.FValues.add(source.getValuesProperty(j));
                if (i <= j) {
                    break;
                }
            }
        }
    }

    public final void clear() {
        this.FNames.clear();
        this.FValues.clear();
    }

    public final int getCount() {
        return this.FNames.getCount();
    }

    public final String getName(int index) {
        return this.getNames(index);
    }

    public final String getNames(int index) {
        return this.FNames.getString(index);
    }

    public final String getValue(int index) {
        return this.getValues(index);
    }

    public final String getValues(int index) {
        return this.FValues.getString(index);
    }

    public final void loadFromJSON(TElJsonObject json) {
        // Cleared first, so a null object gives an empty list rather than keeping the old pairs.
        this.clear();
        if (json == null) {
            return;
        }
        int i = json.getCount() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                this.FNames.add(json.nameAtIndex(j));
                // Each value is read as a string under its member name, in the object's member
                // order.
                this.FValues.add(json.getStringValue(json.nameAtIndex(j)));
                if (i <= j) {
                    break;
                }
            }
        }
    }

    public final void remove(int index) {
        this.FNames.removeAt(index);
        this.FValues.removeAt(index);
    }

    public final TElJsonObject saveToJSON() {
        TElJsonObject json = new TElJsonObject();
        int i = this.FNames.getCount() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                // Every pair is written with setStringValue, so each value is stored as a JSON
                // string; an empty list gives an empty object.
                json.setStringValue(this.FNames.getString(j), this.FValues.getString(j));
                if (i <= j) {
                    break;
                }
            }
        }
        return json;
    }

    public final String getNamesProperty(int index) {
        return this.getNames(index);
    }

    public final String getValuesProperty(int index) {
        return this.getValues(index);
    }

    public final String valueByName(String name) {
        // Returned when no name matches, which includes an empty list.
        String result = SBStrUtils.EmptyString;
        int i = this.FNames.getCount() - 1;
        int j = -1;
        if (i >= 0) {
            while (true) {
                j += 1;
                // Returns on the first matching name, so any later duplicate is never reached.
                if (SBStrUtils.stringEquals(this.FNames.getString(j), name, true)) {
                    return this.FValues.getString(j);
                }
                if (i <= j) {
                    break;
                }
            }
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
