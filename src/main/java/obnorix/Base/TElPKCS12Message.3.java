package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {

    /**
     * Derives NeededKeySize bytes from a password, salt and IDByte through repeated hashing. When
     * es is true, an empty password still contributes its two-byte terminator to P.
     */
    public final byte[] deriveKeyFromPassword(String password, byte[] Salt, byte IDByte,
                            int Algorithm, int NumIterations,
                            int NeededKeySize, boolean es) {
      try {

       TMessageDigest128 dig128 = new TMessageDigest128();
       TMessageDigest160 dig160 = new TMessageDigest160();
       byte[] buffer6d = new byte[0];
       byte[] B = new byte[0];
       byte[] P = new byte[0];
       byte[] D = new byte[0];
       byte[] S = new byte[0];
       byte[] passw = new byte[0];
       byte[] LastBuf = new byte[0];
       byte[] I = SBUtils.emptyArray();
       int jj;
       int u1;
       int PassLen;
       int HashSize;
       int i;
       int j;
       int k;
       int c;

       try {

           passw = SBStrUtils.unicodeChangeEndianness(SBStrUtils.strToWideStr(password));

           if (passw != null) PassLen = passw.length; else PassLen = 0;

           passw = (byte[])ArrayHelper.resize(passw, new byte[PassLen + 2], false, true);
           // two-byte null terminator of the big-endian UTF-16 password
           passw[PassLen] = 0;
           passw[PassLen + 1] = 0;

           if (SBUtils.getDigestSizeBits(Algorithm) > 256) c = 128; else c = 64;

           switch (Algorithm) {

               case 28929: HashSize = 20; break; // SHA-1
               case 28930: HashSize = 16; break; // MD5
               // Returns before any block is built; the finally block still releases the working
               // buffers.
               case 32767: return new byte[0]; // unknown algorithm
               default:
                   HashSize = SBUtils.getDigestSizeBits(Algorithm) >>> 3;

           }

           // Step 1
           D = (byte[])ArrayHelper.resize(D, new byte[c], false, true);
           for (i = 0; i <= ((D != null? D.length : 0)-1); i++)
             D[i] = (byte)IDByte;

           if (Salt != null) u1 = Salt.length; else u1 = 0;

           // Step 2
           if ((Salt != null) && (Salt.length > 0)) {

             // S is the salt repeated up to the next multiple of c. For example, a 20-byte salt
             // with c = 64 gives three full copies plus a 4-byte tail.
             S = (byte[])ArrayHelper.resize(S, new byte[(((u1 % c)) == 0? (u1/c) : (u1/c)+1)*c], false, true);
             for (i = 0; i < (S != null? S.length : 0); i += (Salt != null? Salt.length : 0))
             {

          	   if (i + (Salt != null? Salt.length : 0) > (S != null? S.length : 0))
          		   SBBufferUtils.sbMove(Salt, 0, S, i, (S != null? S.length : 0) - i);
          	   else
          		   SBBufferUtils.sbMove(Salt, 0, S, i, Salt != null? Salt.length : 0);

             }

           }
           else
            S = SBUtils.emptyArray();

           // Step 3
           if (((password != null? password.length() : 0) > 0)||(es && (passw.length > 0))){

	          // passw always holds at least the terminator, so P is never sized from a zero length
	          // here. Its length is a multiple of c.
	          P = (byte[])ArrayHelper.resize(P, new byte[(((passw.length % c)) == 0? (passw.length/c) : (passw.length/c)+1)*c], false, true);

	          for (i = 0; i < (P != null? P.length : 0); i += passw.length)
	          {

	         	 if (i + passw.length > (P != null? P.length : 0))
	         		 SBBufferUtils.sbMove(passw, 0, P, i, (P != null? P.length : 0) - i);
	         	 else
	         		 SBBufferUtils.sbMove(passw, 0, P, i, passw.length);

	          }

           }
           else
            P = SBUtils.emptyArray();

           // Step 4
           I = SBBufferUtils.sbConcatArrays(S, P);
           // Step 5
           jj = ((NeededKeySize / HashSize) + (((NeededKeySize % HashSize) != 0)? 1 : 0));

           byte[] result = new byte[0];

           TLInt[] tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt a = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt b = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt cc = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt one = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt modulus = tmp[0];

           // the shift counts 32-bit digits, giving 2^(8*c)
           tmp = new TLInt[]{modulus};
           SBMath.lShiftLeft(tmp, c >>> 2);
           modulus = tmp[0];

           // Step 6
           for (i = 1; i <= jj; i += 1)
           {

             // Step 6a: hash D || I
             B = SBBufferUtils.sbConcatArrays(D, I);

             if (Algorithm == 28929) { // SHA-1
                 calculateHashSHA1(B, (B != null ? B.length : 0), NumIterations).fpcDeepCopy(dig160);
                 LastBuf = SBBufferUtils.digestToByteArray160(dig160);
             } else if (Algorithm == 28930) { // MD5
                 calculateHashMD5(B, (B != null ? B.length : 0), NumIterations).fpcDeepCopy(dig128);
                 LastBuf = SBBufferUtils.digestToByteArray128(dig128);
             } else if (Algorithm == 32767) {
            	 LastBuf = new byte[0];
             } else LastBuf = calculateHashOth(Algorithm, B, (B != null ? B.length : 0), NumIterations);

             // Step 6b: B = hash repeated to c bytes
             B = (byte[])ArrayHelper.resize(B, new byte[c], false, true);

             // Whole copies of the digest come first. With c = 64 and SHA-1, three copies fill 60
             // bytes.
             for (j = 0; j <= c / HashSize - 1; j += 1 )
                SBBufferUtils.sbMove(LastBuf, 0, B, j * HashSize, HashSize);

             // The tail takes the rest of the block, which is 4 bytes in the SHA-1 case.
             SBBufferUtils.sbMove(LastBuf, 0, B, (c / HashSize) * HashSize, c % HashSize);

             // Step 6c: I_k = (I_k + B + 1) mod 2^(8*c)
             for (k = 0; k <= (((S != null? S.length : 0) + (P != null? P.length : 0)) / c - 1); k += 1){

               buffer6d = (byte[])ArrayHelper.resize(buffer6d, new byte[c], false, true);
               SBBufferUtils.sbMove(I, (k * c), buffer6d, 0, c);

               tmp = new TLInt[]{a};
               SBMath.pointerToLInt(tmp, buffer6d, c);
               a = tmp[0];
               tmp = new TLInt[]{b};
               SBMath.pointerToLInt(tmp, B, (B != null? B.length : 0));
               b = tmp[0];
               tmp = new TLInt[]{cc};
               SBMath.lAdd(a, b, tmp);
               cc = tmp[0];
               tmp = new TLInt[]{a};
               SBMath.lAdd(cc, one, tmp);
               a = tmp[0];
               tmp = new TLInt[]{b};
               SBMath.lModEx(a, modulus, tmp);
               b = tmp[0];
               byte[][] buffer6dout = new byte[1][];
               ArrayHelper.initArray(buffer6dout, 0);
               buffer6dout[0] = buffer6d;
               int[] outLen = {c};

               SBMath.lIntToPointer(b, buffer6dout, outLen);
               buffer6d = buffer6dout[0];
               // Only outLen[0] bytes are copied back into block k of I.
               SBBufferUtils.sbMove(buffer6d, 0, I, (k * c), outLen[0]);

             }

             // Step 7
             result = (byte[])ArrayHelper.resize(result, new byte[result.length + HashSize], false, true);
             // Each round appends its whole digest. Only Step 8 trims the result to the requested
             // size.
             SBBufferUtils.sbMove(LastBuf, 0, result, result.length - HashSize, HashSize);

           }

           // Step 8
           result = (byte[])ArrayHelper.resize(result, new byte[NeededKeySize], false, true);
           SBMath.lDestroy(new TLInt[]{a});
           SBMath.lDestroy(new TLInt[]{b});
           SBMath.lDestroy(new TLInt[]{cc});
           SBMath.lDestroy(new TLInt[]{one});
           SBMath.lDestroy(new TLInt[]{modulus});

           return result;

       } finally {

    	   // The finally block runs on both return and exception, so every working buffer,
    	   // including the password bytes, is released either way.
    	   byte[][] trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = buffer6d;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = B;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = P;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = D;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = S;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = I;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = passw;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = LastBuf;
    	   SBUtils.releaseArray(trToArr);
       }

      } catch (Throwable thrown) {
          // Every throwable, checked or not, leaves through rethrow$.
          throw rethrow$(thrown);
      }
     }


}
