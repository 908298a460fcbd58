/*
 * Exposes TSBDataArray storage as 16-bit values, widening a short to long on write and narrowing
 * on read.
 */
package obnorix.Base;

public class TSBInt16Array extends TSBDataArray {


    static {
        fpc_init_typed_consts_helper();
    }

    public TSBInt16Array( int itemCount ) {
        super(itemCount);
    }
    public TSBInt16Array(){
        super();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public final short getData( int index ) {
        // Only the low 16 bits survive the read: a stored 70000 comes back as 4464.
        return (short) (int) getArrayData(index);
    }

    @SuppressWarnings("UnusedDeclaration")
    public final void setData( short aData , int index ) 
    {
        setArrayData( (long) aData , index );
    }


}
