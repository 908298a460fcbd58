/*
 * Holds a record of four int IV words, several long pairs and sizes, and a 32-entry long table. It
 * can be duplicated two ways: fpcDeepCopy writes into an existing instance and clone builds a new
 * one, and both copy the scalars by assignment and the table through ArrayHelper.copy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final
class TSBGCMContext
extends Copyable
{
    public int IV0;
    public int IV1;
    public int IV2;
    public int IV3;
    public long H0;
    public long H1;
    public long Y0;
    public long Y1;
    public long Ctr0;
    public long Ctr1;
    public long ASize;
    public long PSize;
    public long[] HTable = new long[32]; // array of 32 elements

    static
    {
        fpc_init_typed_consts_helper();
    }

    // copies this context into the given context
    @Override
    public final void fpcDeepCopy(Copyable dest)
    {
        TSBGCMContext dest_cast = (TSBGCMContext) dest;
        dest_cast.IV0 = this.IV0;
        dest_cast.IV1 = this.IV1;
        dest_cast.IV2 = this.IV2;
        dest_cast.IV3 = this.IV3;
        dest_cast.H0 = this.H0;
        dest_cast.H1 = this.H1;
        dest_cast.Y0 = this.Y0;
        dest_cast.Y1 = this.Y1;
        dest_cast.Ctr0 = this.Ctr0;
        dest_cast.Ctr1 = this.Ctr1;
        dest_cast.ASize = this.ASize;
        dest_cast.PSize = this.PSize;
        // dest_cast.HTable keeps pointing at the destination's own array, because ArrayHelper.copy
        // gets the reference by value and cannot reassign the field.
        ArrayHelper.copy(this.HTable, dest_cast.HTable);
    }

    public TSBGCMContext()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final Object clone()
    {
        // This repeats the field list from fpcDeepCopy, so a field added to the class must be
        // added in both places; super.clone() is not used.
        TSBGCMContext result = new TSBGCMContext();
        result.IV0 = this.IV0;
        result.IV1 = this.IV1;
        result.IV2 = this.IV2;
        result.IV3 = this.IV3;
        result.H0 = this.H0;
        result.H1 = this.H1;
        result.Y0 = this.Y0;
        result.Y1 = this.Y1;
        result.Ctr0 = this.Ctr0;
        result.Ctr1 = this.Ctr1;
        result.ASize = this.ASize;
        result.PSize = this.PSize;
        ArrayHelper.copy(this.HTable, result.HTable);
        return result;
    }
}
