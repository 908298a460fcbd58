/*
 * Exposes TSBDataArray storage as int values, sign-extending to long on write and narrowing on
 * read.
 */
package obnorix.Base;

public class TSBInt32Array extends TSBDataArray {


    static {
        fpc_init_typed_consts_helper();
    }

    public TSBInt32Array( int itemCount )
    {
        super(itemCount);
    }
    public TSBInt32Array()
    {
        super();
    }
    public static void fpc_init_typed_consts_helper() {

    }

    public final int getData( int index )
    {
        // The cast keeps only the low 32 bits, so a stored 4294967297 reads back as 1.
        return (int) getArrayData(index);
    }

    @SuppressWarnings("UnusedDeclaration")
    public final void setData( int aData , int index )
    {
        setArrayData((long) aData, index);
    }


}
