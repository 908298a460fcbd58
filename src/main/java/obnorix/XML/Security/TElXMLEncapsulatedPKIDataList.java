/*
 * Keeps an ordered, owning list of TElXMLEncapsulatedPKIData entries: delete, clear and Destroy
 * call Free on the entries they remove. add ignores null, and assign rebuilds the list as fresh
 * copies made for a given version.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLEncapsulatedPKIDataList extends DestructibleObject {
    protected ArrayList FPKIDatas = new ArrayList();

    public final int add(TElXMLEncapsulatedPKIData value) {
        // Null is not stored; the -1 result tells the caller nothing was added.
        return value == null ? -1 : this.FPKIDatas.add_2(value);
    }

    public final void assign(TElXMLEncapsulatedPKIDataList value, short version) {
        this.clear();
        int i1 = 0;

        for(int i2 = value.FPKIDatas.getCount() - 1; i1 <= i2; ++i1) {
            // Each copy is a plain TElXMLEncapsulatedPKIData built for the target version,
            // whatever subclass the source entry is; assign then copies Id, data and encoding into
            // it.
            TElXMLEncapsulatedPKIData data = new TElXMLEncapsulatedPKIData(version);
            data.assign((TElXMLEncapsulatedPKIData)value.FPKIDatas.getItem(i1));
            this.FPKIDatas.add_2(data);
        }

    }

    public void clear() {
        if (this.FPKIDatas != null) {
            int i1 = 0;

            for(int i2 = this.FPKIDatas.getCount() - 1; i1 <= i2; ++i1) {
                ((TElXMLEncapsulatedPKIData)this.FPKIDatas.getItem(i1)).Free();
                // The slot is nulled right after Free so the freed entry is no longer referenced
                // before the list is emptied.
                this.FPKIDatas.setItem(i1, null);
            }

            this.FPKIDatas.clear();
        }

    }

    public void delete(int index) {
        if (index < 0 || this.getCount() <= index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Integer.valueOf(index));
        } else {
            ((TElXMLEncapsulatedPKIData)this.FPKIDatas.getItem(index)).Free();
            this.FPKIDatas.removeAt(index);
        }
    }

    public final int getCount() {
        return this.FPKIDatas.getCount();
    }

    public final TElXMLEncapsulatedPKIData getPKIData(int index) {
        if (index < 0 || this.getCount() <= index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Integer.valueOf(index));
        } else {
            return (TElXMLEncapsulatedPKIData)this.FPKIDatas.getItem(index);
        }
    }

    public void insert(int index, TElXMLEncapsulatedPKIData value) {
        // No range check here; out-of-range indexes are left to the ArrayList.
        this.FPKIDatas.insert(index, value);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Entries are freed by clear before the list itself is released.
        this.clear();
        Object[] listHolder = new Object[]{this.FPKIDatas};
        SBUtils.freeAndNil(listHolder);
        this.FPKIDatas = (ArrayList)listHolder[0];
        super.Destroy();
    }
}
