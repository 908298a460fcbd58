package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * The Poly1305 code.
 */
public final class SBPoly1305 
{
  public static final byte TPoly1305PartSize = (byte)(17);
  public static final byte TPoly1305KeySize = (byte)(32);
  
  
  
  public static final byte[] generatePoly1305(byte[] key, byte[] msg){
	    byte[] tag  = new byte[16];
	    byte[] r  = new byte[17];
	    byte[] s  = new byte[17];
	    byte[] acc  = new byte[17];
	    byte[] block  = new byte[17];
	    int[] prod  = new int[17];
	    int currentByte  = 0;
	
	    if (((key == null) || ((key.length != TPoly1305KeySize)))) {
	            throw new EElBasicCryptoError("Wrong Poly1305 key size");
	    }
	    for (int index0 = 0, limit0 = (int)15, step0 = 1; ((step0 > 0) && index0 <= limit0) || ((step0 < 0) && index0 >= limit0); index0 += step0) {
	            r[index0] = (byte)((int)(key[index0] & 0xff));
	            s[index0] = (byte)((int)(key[index0 + 16] & 0xff));
	    }
	    r[16] = 0;
	    s[16] = 0;
	    // clamp r
	    poly1305Clamp(r);
	    // zero accumulator
	    for (int index1 = 0, limit1 = (int)16, step1 = 1; ((step1 > 0) && index1 <= limit1) || ((step1 < 0) && index1 >= limit1); index1 += step1) {
	            acc[index1] = 0;
	    }
	    currentByte = (((msg != null) ? msg.length : 0)/ 16);
	    for (int index2 = 0, limit2 = (currentByte - 1), step2 = 1; ((step2 > 0) && index2 <= limit2) || ((step2 < 0) && index2 >= limit2); index2 += step2) {
	            // calculate an accumulator for this block
	            for (int index3 = 0, limit3 = (int)15, step3 = 1; ((step3 > 0) && index3 <= limit3) || ((step3 < 0) && index3 >= limit3); index3 += step3) {
	                    block[index3] = (byte)((int)(msg[index3+(index2 << 4)] & 0xff));
	            }
	            block[16] = 1;
	            poly1305Add(block, acc);
	            prod = poly1305Mult(r, acc);
	            acc = poly1305Squeeze(prod);
	    }
	    if ((int)(((msg != null) ? msg.length : 0)& 15) != 0) {
	            // calculate an accumulator for the last part
	            for (int index5 = 0, limit5 = (((msg != null) ? msg.length : 0) - (currentByte << 4) - 1), step5 = 1; ((step5 > 0) && index5 <= limit5) || ((step5 < 0) && index5 >= limit5); index5 += step5) {
	                    block[index5] = (byte)((int)(msg[index5+(currentByte << 4)] & 0xff));
	            }
	            block[(((msg != null) ? msg.length : 0)-(currentByte << 4))] = 1;
	            for (int index6 = (int)(((((msg != null) ? msg.length : 0)-(currentByte << 4))) + 1), limit6 = 16, step6 = 1; ((step6 > 0) && index6 <= limit6) || ((step6 < 0) && index6 >= limit6); index6 += step6) {
	                    block[index6] = 0;
	            }
	            poly1305Add(block, acc);
	            prod = poly1305Mult(r, acc);
	            acc = poly1305Squeeze(prod);
	    }
	    poly1305Final(acc);
	    poly1305Add(s, acc);
	    for (int index7 = 0, limit7 = (int)15, step7 = 1; ((step7 > 0) && index7 <= limit7) || ((step7 < 0) && index7 >= limit7); index7 += step7) {
	            tag[index7] = (byte)((int)(acc[index7] & 0xff));
	    }
	    return tag;
	    
  }
  
  // -p, added in poly1305Final to reduce the accumulator
  static byte[] poly1305FinalMinusP;

  static {
    ArrayHelper.loadBytes(17, "\u0500\u0000\u0000\u0000\u0000\u0000\u0000\u0000\ufc00", poly1305FinalMinusP = new byte[17]);
  }

  public static final void poly1305Add(byte[] addMe, byte[] addTo){
    int carry = 0;
    int sum = 0;
    
    for (int index0 = 0, limit0 = (int)16, step0 = 1; ((step0 > 0) && index0 <= limit0) || ((step0 < 0) && index0 >= limit0); index0 += step0) {
            sum = ((((int)(addMe[index0] & 0xff))+carry)+(int)(addTo[index0] & 0xff));
            addTo[index0] = (byte)(sum & 0xff);
            carry = (int)((sum & 0xffff) >>> 8);
    }
}
  
  public static final void poly1305Clamp(byte[] r){
	    int mask  = (int)(0xf);
	    
	    // clamp r
	    r[3] = (byte)((int)(((int)(r[3] & 0xff)) & mask & 0xff));
	    r[7] = (byte)((int)(((int)(r[7] & 0xff)) & mask & 0xff));
	    r[11] = (byte)((int)(((int)(r[11] & 0xff)) & mask & 0xff));
	    r[15] = (byte)((int)(((int)(r[15] & 0xff)) & mask & 0xff));
	    r[4] = (byte)(((int)(r[4] & 0xff)) & (~3) & 0xff);
	    r[8] = (byte)(((int)(r[8] & 0xff)) & (~3) & 0xff);
	    r[12] = (byte)(((int)(r[12] & 0xff)) & (~3) & 0xff);
  }
  
  public static final void poly1305Final(byte[] dAcc){
	    byte[] mask  = new byte[17];
	    int select = 0;
	    
	    for (int index0 = 0, limit0 = (int)16, step0 = 1; ((step0 > 0) && index0 <= limit0) || ((step0 < 0) && index0 >= limit0); index0 += step0) {
	            mask[index0] = (byte)((int)(dAcc[index0] & 0xff));
	    }
	    poly1305Add(poly1305FinalMinusP, dAcc);
	    // 0xff when adding -p went negative, so the saved value is restored
	    select = (0x0 - ((int)(((int)(dAcc[16] & 0xff)) >>> 7))) & 0xff;
	    for (int index1 = 0, limit1 = (int)16, step1 = 1; ((step1 > 0) && index1 <= limit1) || ((step1 < 0) && index1 >= limit1); index1 += step1) {
	            dAcc[index1] = (byte)((int)((((int)(dAcc[index1] & 0xff)) ^ (((int)((((int)(dAcc[index1] & 0xff)) ^ ((int)(mask[index1] & 0xff))) & 0xff)) & select & 0xff)) & 0xff));
	    }
  }
  
  public static final int[] poly1305Mult(byte[] r, byte[] acc){
    int[] dOut  = new int[17];
    
    for (int index0 = 0, limit0 = (int)(16), step0 = 1; ((step0 > 0) && index0 <= limit0) || ((step0 < 0) && index0 >= limit0); index0 += step0) {
            dOut[index0] = (int)(0);
            for (int index1 = 0, limit1 = (int)(index0), step1 = 1; ((step1 > 0) && index1 <= limit1) || ((step1 < 0) && index1 >= limit1); index1 += step1) {
                    dOut[index0] = (dOut[index0]+(((r[index0-index1]&0xff)*(acc[index1]&0xff))&0xffff));
            }
            for (int index2 = (int)(index0 + 1), limit2 = 16, step2 = 1; ((step2 > 0) && index2 <= limit2) || ((step2 < 0) && index2 >= limit2); index2 += step2) {
                    dOut[index0] = (dOut[index0]+(((((r[17+index0-index2]&0xff)*(acc[index2]&0xff))&0xffff) << 8))+(((((r[17+index0-index2]&0xff)*(acc[index2]&0xff))&0xffff) << 6)));
            }
    }
    
    return dOut;
}
  
public static final byte[] poly1305Squeeze(int[] mult){
	    byte[] dOut  = new byte[17];
	    int carry = 0;
	    int carryUp = 0;
	    
	    for (int index0 = 0, limit0 = (int)15, step0 = 1; ((step0 > 0) && index0 <= limit0) || ((step0 < 0) && index0 >= limit0); index0 += step0) {
	            carry += mult[index0];
	            dOut[index0] = (byte)(carry & 0xff);
	            carry = carry >>> 8;
	    }
	    carryUp = (carry + (int)(mult[16]));
	    dOut[16] = (byte)((int)(((int)(carryUp & 0xff)) & 3 & 0xff));
	    carry = (((carryUp >>> 2))+(((carryUp >>> 2)) << 2))+(int)(dOut[0] & 0xff);
	    dOut[0] = (byte)((carry & 0xff));
	    carry = (carry >>> 8);
	    for (int index1 = 1, limit1 = (int)15, step1 = 1; ((step1 > 0) && index1 <= limit1) || ((step1 < 0) && index1 >= limit1); index1 += step1) {
	            carry += (dOut[index1] & 0xff);
	            dOut[index1] = (byte)(carry & 0xff);
	            carry = carry >>> 8;
	    }
	    dOut[16] = (byte)(((dOut[16]))+(carry));
	    return dOut;
	    
}

}
