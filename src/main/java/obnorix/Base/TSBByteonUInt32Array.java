/*
 * Presents a TSBUInt32Array as a sequence of bytes, packing four bytes into each 32-bit word with
 * byte 0 in the low bits. A byte index plus Offset splits into a word index (index >>> 2) and a
 * bit shift ((index & 3) * 8). getData extracts that byte from its word, and setData clears and
 * replaces it, then writes the word back. setData does nothing when Base_Array is null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TSBByteonUInt32Array extends DestructibleObject
{
    public long Offset;
    public TSBUInt32Array Base_Array;
    
    
    @Override
    public void Destroy() {
       super.Destroy();
    }
    public TSBByteonUInt32Array(TSBUInt32Array aBase_Array, String aNameInBase) {
        super();
        Base_Array = aBase_Array;
        // Offset starts at 0, so byte index 0 maps to the low byte of word 0.
        Offset = 0;
    }
    public TSBByteonUInt32Array() {
		super();
	}
    
    public final byte getData(int anIndex){
        byte Result = 0;
        long Ind = 0, Ofs = 0;
        int Shift = 0, Mask = 0, W = 0;
        if (Base_Array == null) {
            new Exception("Child byte array not defined!");
        }
        // linearize index
        Ind = Offset + anIndex;
        // Worked example with Offset 0 and anIndex 6: Ind is 6, Ofs is 2, Shift is 16, Mask is
        // 0x00FF0000 and the word index is 1. A word of 0x11223344 then yields 0x22.
        Ofs = Ind&3;
        Shift = (int)(Ofs << 3);
        Mask = 255 << Shift;
        Ind = Ind >>> 2;
        W = Base_Array.getData((int)Ind);
        W = (W & Mask) >>> Shift;
        Result = (byte)(W& 0xff);
        return Result;
    }
    public final void setData(byte newValue, int anIndex){
    	int aux = newValue & 0xff;
        if (Base_Array != null) {
            long ind = (Offset + anIndex);
            long ofs = (ind &3L);
            ofs =  ofs << 3;
            long Msk = ((long)255 << (int)ofs);
            int tmp = Base_Array.getData((int)(ind >>> (long)2));
            // Clears the target byte: for ofs 24, Msk is 0xFF000000L, and (int)~Msk is 0x00FFFFFF.
            int V = (tmp & (int)(~Msk));
            // The compound |= narrows the long back to int, keeping the low 32 bits. For example,
            // writing 0xAB at byte 3 of word 0x11223344 gives 0xAB223344, sign bit included.
            V |=  ((long)aux << (int)ofs) ;
            Base_Array.setData(V,(int)((Offset + anIndex) >>> (long)2));
        }
      
    }
    
    
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
}
