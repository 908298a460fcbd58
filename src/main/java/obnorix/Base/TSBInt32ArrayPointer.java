/*
 * Typed int view over a TSBArrayPointer: each accessor narrows what the inherited getters return
 * to int, and widens int arguments to long for the inherited setters.
 */
package obnorix.Base;

public class  TSBInt32ArrayPointer extends TSBArrayPointer {


    static {
        fpc_init_typed_consts_helper();
    }

    public  TSBInt32ArrayPointer(  TSBDataArray aLink , String offset ) {
        super(aLink,offset);
    }
    public   TSBInt32ArrayPointer()  {
        super();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public final int getAtPtr_2() {
        return (int) getAtPtr();
    }

    @SuppressWarnings("UnusedDeclaration")
    public final void setAtPtr(int value) {
        // The (long) cast selects the inherited long overload; without it this call would resolve
        // to this very method and recurse.
        setAtPtr((long)value);
    }

    public final int getData_2(int itemIndex) {
        return (int) getData(itemIndex);
    }

    @SuppressWarnings("UnusedDeclaration")
    public final void setData( int value, int itemIndex ) {
        setData((long) value, itemIndex);
    }


}
