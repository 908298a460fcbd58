/*
 * Byte view over TSBArrayPointer: getData_2 and getAtPtr_2 narrow the base class's getData and
 * getAtPtr results to a byte. setData widens a byte to its unsigned value 0..255, so (byte)0x80 is
 * passed on as 128.
 */
package obnorix.Base;

public class TSBByteArrayPointer extends TSBArrayPointer{
	
	public TSBByteArrayPointer(TSBDataArray aBase_Array, String aNameInBase) {
		super(aBase_Array, aNameInBase);
	}
   
   public TSBByteArrayPointer() {
		super();
	}
    
    public final byte getData_2(int anIndex){
        return (byte)(getData(anIndex) & 0xff);
    }
    
    public final byte getAtPtr_2(){
        return (byte)(getAtPtr() & 0xff);
    }
    
    public final void setData(byte newValue, int anIndex){
    	int aux = newValue & 0xff;
        // aux is an int, so this call resolves to the inherited int overload instead of calling
        // this method again.
        setData(aux,anIndex);
    }
    
    
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
