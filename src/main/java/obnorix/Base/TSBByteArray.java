/*
 * Byte view over TSBDataArray: getData narrows the stored element to a byte, and setData stores
 * the byte's unsigned value 0..255. For example, -1 is stored as 255 and read back as -1.
 */
package obnorix.Base;

public class TSBByteArray extends TSBDataArray{

    public TSBByteArray(int aSize) {
		super(aSize);
	}
    
    public TSBByteArray() {
    	super();
	}
    
    public final byte getData(int anIndex){
        return (byte)(getArrayData(anIndex) & 0xff);
    }
    
    public final void setData(byte newValue, int anIndex){
    	int aux = newValue & 0xff;
        setArrayData(aux,anIndex);
    }
    
    
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
		
	}
   
}
