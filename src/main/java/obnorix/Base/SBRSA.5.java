package obnorix.Base;

import support.ArrayHelper;

final public class SBRSA 
{
   
  /**
   * Performs the RSA private-key operation on inBuffer using the CRT key parts, with blinding when
   * params is given. Returns false for a key with any empty part or for a too-small output buffer.
   * On success outputLen holds the number of bytes written, never more than the modulus length.
   */
  static public final boolean performExponentiation(
      byte[] /*const void * */  keyBuffer, int keyOffset, int keySize,
      byte[] /*const void * */  inBuffer,  int inBufOffset, int inBufSize,
      byte[] /*void * */  outBuffer,  int outBufOffset, final int[] /*int32_t * */  outputLen,
      TElRSAAntiTimingParams params)
    {
      try
      {
         byte[]     prvkey;
         byte[][]   modulus;
         int[]      modulusSize;
         byte[][]   pubexp;
         int[]      pubexpSize;
         byte[][]   privexp;
         int[]      privexpSize;
         byte[][]   prime1;
         int[]      prime1Size;
         byte[][]   prime2;
         int[]      prime2Size;
         byte[][]   exponent1;
         int[]      exponent1Size;
         byte[][]   exponent2;
         int[]      exponent2Size;
         byte[][]   coefficient;
         int[]      coefficientSize;
         
         /* First pass: only the sizes of the key components are needed */
         
         prvkey = SBBufferUtils.cloneArray(keyBuffer, keyOffset, keySize);
         
         modulus = new byte[1][];
         ArrayHelper.initArrayElements(modulus, 0);
         modulus[0] = new byte[0];
         modulusSize = new int[]{0};
         pubexp = new byte[1][];
         ArrayHelper.initArrayElements(pubexp, 0);
         pubexp[0] = new byte[0];
         pubexpSize = new int[]{0};
         privexp = new byte[1][];
         ArrayHelper.initArrayElements(privexp, 0);
         privexp[0] = new byte[0];
         privexpSize = new int[]{0};
         prime1 = new byte[1][];
         ArrayHelper.initArrayElements(prime1, 0);
         prime1[0] = new byte[0];
         prime1Size = new int[]{0};
         prime2 = new byte[1][];
         ArrayHelper.initArrayElements(prime2, 0);
         prime2[0] = new byte[0];
         prime2Size = new int[]{0};
         exponent1 = new byte[1][];
         ArrayHelper.initArrayElements(exponent1, 0);
         exponent1[0] = new byte[0];
         exponent1Size = new int[]{0};
         exponent2 = new byte[1][];
         ArrayHelper.initArrayElements(exponent2, 0);
         exponent2[0] = new byte[0];
         exponent2Size = new int[]{0};
         coefficient = new byte[1][];
         ArrayHelper.initArrayElements(coefficient, 0);
         coefficient[0] = new byte[0];
         coefficientSize = new int[]{0};
         
         decodePrivateKey(prvkey, modulus, modulusSize, pubexp, pubexpSize, privexp, privexpSize, prime1, prime1Size, prime2, prime2Size, exponent1, exponent1Size, exponent2, exponent2Size, coefficient, coefficientSize);
         
         // A part of size zero or less means the key did not decode; this is checked before the
         // output size, so a bad key never reports a required length.
         if(modulusSize[0] <= 0 || pubexpSize[0] <= 0 || privexpSize[0] <= 0 ||
            prime1Size[0] <= 0 || prime2Size[0] <= 0 || exponent1Size[0] <= 0 ||
            exponent2Size[0] <= 0 || coefficientSize[0] <= 0)
         {
            return false;
         }
         
         // Size probe: the required length is reported back through outputLen so the caller can
         // retry with a larger buffer. Nothing is written in this case.
         if(outputLen[0] < modulusSize[0])
         {
            outputLen[0] = modulusSize[0];
            return false;
         }
         
         /* Second pass: decode into buffers of the exact component sizes */
         
         byte[] cookedModule = (byte[]) ArrayHelper.resizeArray(modulus[0], new byte[modulusSize[0]], false, true);
         byte[] cookedPubexp = (byte[]) ArrayHelper.resizeArray(pubexp[0], new byte[pubexpSize[0]], false, true);
         byte[] cookedPrivexp = (byte[]) ArrayHelper.resizeArray(privexp[0], new byte[privexpSize[0]], false, true);
         byte[] cookedPrime1 = (byte[]) ArrayHelper.resizeArray(prime1[0], new byte[prime1Size[0]], false, true);
         byte[] cookedPrime2 = (byte[]) ArrayHelper.resizeArray(prime2[0], new byte[prime2Size[0]], false, true);
         byte[] cookedExponent1 = (byte[]) ArrayHelper.resizeArray(exponent1[0], new byte[exponent1Size[0]], false, true);
         byte[] cookedExponent2 = (byte[]) ArrayHelper.resizeArray(exponent2[0], new byte[exponent2Size[0]], false, true);
         byte[] cookedCoefficient = (byte[]) ArrayHelper.resizeArray(coefficient[0], new byte[coefficientSize[0]], false, true);
         
         // The second pass decodes from a fresh copy of the key bytes into buffers sized from the
         // first pass.
         prvkey = SBBufferUtils.cloneArray(keyBuffer, keyOffset, keySize);
         
         ArrayHelper.initArrayElements(modulus, 0);
         modulus[0] = cookedModule;
         ArrayHelper.initArrayElements(pubexp, 0);
         pubexp[0] = cookedPubexp;
         ArrayHelper.initArrayElements(privexp, 0);
         privexp[0] = cookedPrivexp;
         ArrayHelper.initArrayElements(prime1, 0);
         prime1[0] = cookedPrime1;
         ArrayHelper.initArrayElements(prime2, 0);
         prime2[0] = cookedPrime2;
         ArrayHelper.initArrayElements(exponent1, 0);
         exponent1[0] = cookedExponent1;
         ArrayHelper.initArrayElements(exponent2, 0);
         exponent2[0] = cookedExponent2;
         ArrayHelper.initArrayElements(coefficient, 0);
         coefficient[0] = cookedCoefficient;
         
         if(!decodePrivateKey(prvkey, modulus, modulusSize, pubexp, pubexpSize, privexp, privexpSize, prime1, prime1Size, prime2, prime2Size, exponent1, exponent1Size, exponent2, exponent2Size, coefficient, coefficientSize)) 
            return false;
         
         /*BigInteger storage*/
         
         TLInt[] /* hBigInts */  Modul = new TLInt[1];
         SBMath.lCreate(Modul);
         TLInt[] /* hBigInts */  Ex = new TLInt[1];
         SBMath.lCreate(Ex);
         TLInt[] /* hBigInts */  P = new TLInt[1];
         SBMath.lCreate(P);
         TLInt[] /* hBigInts */  Q = new TLInt[1];
         SBMath.lCreate(Q);
         TLInt[] /* hBigInts */  MP = new TLInt[1];
         SBMath.lCreate(MP);
         TLInt[] /* hBigInts */  MQ = new TLInt[1];
         SBMath.lCreate(MQ);
         TLInt[] /* hBigInts */  U = new TLInt[1];
         SBMath.lCreate(U);
         TLInt[] /* hBigInts */  M1 = new TLInt[1];
         SBMath.lCreate(M1);
         TLInt[] /* hBigInts */  m2 = new TLInt[1];
         SBMath.lCreate(m2);
         TLInt[] /* hBigInts */  TMessage = new TLInt[1];
         SBMath.lCreate(TMessage);
         TLInt[] /* hBigInts */  Temp = new TLInt[1];
         SBMath.lCreate(Temp);
         TLInt[] /* hBigInts */  Temp2 = new TLInt[1];
         SBMath.lCreate(Temp2);
         TLInt[] /* hBigInts */  Blinder = new TLInt[1];
         SBMath.lCreate(Blinder);
         TLInt[] /* hBigInts */  InvBlinder = new TLInt[1];
         SBMath.lCreate(InvBlinder);
         
         byte[] modulusCopy;
         byte[] POut;
         int POutLen;
         
         try
         {
            // Only the modulus length is used from this copy, after the big integers are
            // destroyed, to bound the output.
            modulusCopy = SBBufferUtils.cloneArray(modulus[0], 0, modulusSize[0]);
            
            SBMath.pointerToLInt(Modul, modulus[0], modulusSize[0]);
            SBMath.pointerToLInt(Ex, privexp[0], privexpSize[0]);
            SBMath.pointerToLInt(P, prime1[0], prime1Size[0]);
            SBMath.pointerToLInt(Q, prime2[0], prime2Size[0]);
            SBMath.pointerToLInt(MP, exponent1[0], exponent1Size[0]);
            SBMath.pointerToLInt(MQ, exponent2[0], exponent2Size[0]);
            SBMath.pointerToLInt(U, coefficient[0], coefficientSize[0]);
            SBMath.pointerToLInt(TMessage, inBuffer, inBufOffset, inBufSize);
         
            if(params != null) //get the next blinding pair
               params.getNextBlindingPair(Blinder[0], InvBlinder[0]);
            
            // Blinding: the message is multiplied by Blinder mod n before exponentiation, and the
            // result is multiplied by InvBlinder at the end. The two only cancel if the pair
            // returned together is used.
            SBMath.lMult(TMessage[0], Blinder[0], Temp2);
            SBMath.lModEx(Temp2[0], Modul[0], TMessage);
            
            /* CRT: M1 = m^dP mod p, m2 = m^dQ mod q */
            SBMath.lmModPower(TMessage[0], MP[0], P[0], M1, new TSBMathProgressFunc(), null, false);
            SBMath.lmModPower(TMessage[0], MQ[0], Q[0], m2, new TSBMathProgressFunc(), null, false);
            
            // Builds (M1 - m2) mod p without going negative. M1 is below p, but m2 is only below q
            // and may exceed p.
            if(SBMath.lGreater(M1[0], m2[0])) //subtract the lesser from the bigger to stay non-negative
            {
               SBMath.lSub(M1[0], m2[0], Temp2);
            }
            else
            {
               SBMath.lSub(m2[0], M1[0], Temp);
               
               // Example: p=7, M1=2, m2=12 gives Temp=10, 10 mod 7=3, 7-3=4, and (2-12) mod 7 is
               // 4. If M1 equals m2 the result is p rather than 0, which the mod p at 199 turns
               // into 0.
               if(!SBMath.lGreater(P[0], Temp[0]))
               {
                  SBMath.lModEx(Temp[0], P[0], Temp2);
                  SBMath.lSub(P[0], Temp2[0], Temp);
                  SBMath.lCopy(Temp2, Temp[0]);
               }
               else
               {
                  SBMath.lSub(P[0], Temp[0], Temp2);
               }
            }
            
            // Recombination: h = (M1-m2)*U mod p, then m = m2 + h*q. This needs U to be the
            // inverse of q mod p. Example: p=5, q=3, U=2, m=7: M1=2, m2=1, h=2, 1+2*3=7.
            SBMath.lMult(Temp2[0], U[0], Temp);
            SBMath.lModEx(Temp[0], P[0], Temp2);
            // MQ is reused as scratch here, since exponent2 is no longer needed after 176.
            SBMath.lMult(Temp2[0], Q[0], MQ);
            SBMath.lAdd(m2[0], MQ[0], Temp);
            SBMath.lMult(Temp[0], InvBlinder[0], Temp2);
            // This undoes the blinding and reduces the result into [0, n).
            SBMath.lModEx(Temp2[0], Modul[0], Temp);
            
      /* Convert to pointer */
            int bufLen = SBMath.lLength(Temp[0]) << 2;
            byte[][] POutRef = new byte[1][];
            ArrayHelper.initArrayElements(POutRef, 0);
            POutRef[0] = SBBufferUtils.newByteArray(bufLen);
            int[] POutLenRef = {bufLen};
            SBMath.lIntToPointer(Temp[0], POutRef, POutLenRef);
            POut = POutRef[0];
            POutLen = POutLenRef[0];
         }
         finally 
         {
            // The big integers are released even when the arithmetic throws.
            SBMath.lDestroy(/* var */Modul);
            SBMath.lDestroy(/* var */Ex);
            SBMath.lDestroy(/* var */P);
            SBMath.lDestroy(/* var */Q);
            SBMath.lDestroy(/* var */MP);
            SBMath.lDestroy(/* var */MQ);
            SBMath.lDestroy(/* var */U);
            SBMath.lDestroy(/* var */M1);
            SBMath.lDestroy(/* var */m2);
            SBMath.lDestroy(/* var */TMessage);
            SBMath.lDestroy(/* var */Temp);
            SBMath.lDestroy(/* var */Temp2);
            SBMath.lDestroy(/* var */Blinder);
            SBMath.lDestroy(/* var */InvBlinder);
         }
         
      /* Keep only the trailing bytes that fit the modulus length */
         byte[] PadBuf = (byte[]) ArrayHelper.resizeArray(POut, new byte[POutLen], false, true);
         int length = modulusCopy != null ? modulusCopy.length : 0;
         // The encoding may be longer than the modulus. Example: modulus 128 bytes and POutLen 132
         // keep bytes 4..131 moved to the front.
         if(length < POutLen)
         {
            SBBufferUtils.sbMove(PadBuf, POutLen - length, PadBuf, 0, length);
            PadBuf = (byte[]) ArrayHelper.resizeArray(PadBuf, new byte[length], false, true);
         }
         
         // The copy fits outBuffer because length equals modulusSize, which 81 checked against
         // outputLen.
         SBBufferUtils.sbMove(PadBuf, 0, outBuffer, outBufOffset, outputLen[0] = (int) SBUtils.min((long) (PadBuf != null ? PadBuf.length : 0), (long) length));
         
         return true;
      }
      catch (Throwable undeclared$)
      {
         throw rethrow$(undeclared$);
      }
    }
}
