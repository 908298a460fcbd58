/*
 * Decrypts entries stored with WinZip-style AES and supplies the pieces a subclass needs for it:
 * password lookup, key derivation and a software counter mode. deriveKeyPBKDF2 stretches a
 * password and salt into key bytes by calling prfHmacSha1 1000 times per 20-byte block.
 * initializeProcessing decides whether counter mode comes from the crypto provider or from
 * transformCTR. When transformCTR is used, the subclass must first set FCounter and an
 * ECB-encrypting FAESCtx. FCounter and FCTRTail then carry keystream state from one transformCTR
 * call to the next.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFIPSCompliantCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

class TElZipWinZipAesBaseUnit extends obnorix.ZIP.TElZipProcessingUnit {
	
  /**
   * Handler asked for a password when FPassword is empty; it is copied in and out by value through
   * the accessors.
   */
  protected TSBZipPasswordNeededEvent FOnPasswordNeeded = new TSBZipPasswordNeededEvent();
  protected java.lang.String FPassword;
  protected TElHashFunction FHMACCtx;
  protected TElHMACKeyMaterial FHMACKey;
  protected TElSymmetricCrypto FAESCtx;
  protected TElSymmetricKeyMaterial FAESKey;
  /**
   * Next 16-byte counter block and keystream bytes already generated but not yet used; both
   * persist across transformCTR calls within one entry.
   */
  protected byte FCounter[];
  protected byte FCTRTail[];
  /**
   * True only when the manager is FIPS-compliant; then transformCTR builds the counter stream
   * instead of the provider's CTR mode.
   */
  protected boolean FUseOwnCtr;
  public  TElZipWinZipAesBaseUnit() {
   super();
    new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
    FPassword= "";
    FHMACCtx=null;
    FHMACKey=null;
    FAESCtx=null;
    FAESKey=null;
    FCounter = new byte[0];
    FCTRTail = new byte[0];
    FUseOwnCtr= false;
  }
  /**
   * A non-empty stored password wins. Otherwise an assigned handler fills Password and Handled
   * itself. With neither, the empty password is returned and Handled is set true, so a caller's
   * retry loop stops after one attempt.
   */
  public final void doPasswordNeeded(DestructibleObject Sender, TSBString Password, TSBBoolean Handled)  {
    java.lang.String pwd;
    if ((FPassword!=null) && ((FPassword.length()) > 0)) 
      pwd= FPassword;
    else
    {
      if ((FOnPasswordNeeded.method.method!=null)) 
      {
        // the handler supplies both the password and the handled flag
        FOnPasswordNeeded.invoke(this, Sender, Password, Handled);
        return;
      }
      pwd= "";
    }
    TSBString.assign(pwd).fpcDeepCopy(Password);
    TSBBoolean.assign(true).fpcDeepCopy(Handled);
  }
  @Override
  public void Destroy()  {
    // Pending processing is ended before the contexts and keys below are freed.
    if (FProcessingInProgress)
      finalizeProcessing();
    // Each key is freed only inside the check of its context, so a key without a context is left
    // as is.
    if ((FHMACCtx!=null)) 
    {
      Object[] temp1=new Object[] { FHMACCtx };
      SBUtils.freeAndNil( temp1);
      FHMACCtx = (TElHashFunction)temp1[0];
      Object[] temp2=new Object[] { FHMACKey };
      SBUtils.freeAndNil( temp2);
      FHMACKey = (TElHMACKeyMaterial)temp2[0];
    }
    if ((FAESCtx!=null)) 
    {
      Object[] temp3=new Object[] { FAESCtx };
      SBUtils.freeAndNil( temp3);
      FAESCtx = (TElSymmetricCrypto)temp3[0];
      Object[] temp4=new Object[] { FAESKey };
      SBUtils.freeAndNil( temp4);
      FAESKey = (TElSymmetricKeyMaterial)temp4[0];
    }
    byte[][] temp5=new byte[][] { FCTRTail };
    SBUtils.releaseArray( temp5);
    FCTRTail = temp5[0];
    byte[][] temp6=new byte[][] { FCounter };
    SBUtils.releaseArray( temp6);
    FCounter = temp6[0];
    super.Destroy();
  }
  /**
   * PBKDF2 with 1000 iterations and 20-byte blocks. Block n chains prfHmacSha1 over salt plus the
   * big-endian index n+1 and XORs every output into U. Blocks are concatenated in B and cut to
   * KeyLength.
   */
  public final byte[] deriveKeyPBKDF2(byte Password[], byte Salt[], int /* cardinal */ KeyLength)  {
    byte[] result = new byte[0];
    DerivationContext Context = new DerivationContext();
    byte[] K = new byte[] {};
    byte[] B = new byte[] {};
    byte[] U = new byte[] {};
    int /* cardinal */ I;
    int /* cardinal */ J;
    int /* cardinal */ L;
    int /* cardinal */ K1;
    Context.owner = this;
    // Index of the last block. KeyLength 34 gives (33)/20 = 1, so two blocks (40 bytes) are built
    // and cut to 34; KeyLength 66 gives 3, four blocks, 80 bytes. KeyLength 0 still gives 0 in
    // Java division, so one block is computed and then dropped.
    K1 = (KeyLength - 1) / 20;
    B = (byte[])(ArrayHelper.resize(B, new byte[((K1 + 1) * 20)], false, true));
    U = (byte[])(ArrayHelper.resize(U, new byte[20], false, true));
    if (K1 >= 0)
    {
    I = 0;
    I -= 1;
    do {
    I += 1;
    // U accumulates the XOR of all iterations for the current block, so it must start at zero each
    // block.
    SBBufferUtils.fillByteArray(U, 0, 20, (byte)(0));
    K = (byte[])(ArrayHelper.resize(K, new byte[((((Salt!=null) ? (Salt.length) : 0) + 4))], false, true));
    SBBufferUtils.sbMove(Salt, 0, K, 0, ((Salt!=null) ? (Salt.length) : 0));
    // Block index is 1-based and written after the salt, making K the seed for the first
    // iteration.
    SBBufferUtils.writeDWordToByteArrayBE( (I + 1),K, ((Salt!=null) ? (Salt.length) : 0));
    J = 0;
    J -= 1;
    do {
    J += 1;
    // Each iteration keys the PRF with the password and feeds it the previous output. The XOR
    // below reads 20 bytes of K.
    K = prfHmacSha1(Context, Password, K);
    L = 0;
    L -= 1;
    do {
    {
      L += 1;
      (U[L])=(byte)(((K[L])&(0xFF))^(((U[L])&(0xFF))));
    }
    } while (L < (20 - 1));
    } while (J < (1000 - 1));
    SBBufferUtils.sbMove(U, 0, B, (I * 20), 20);
    } while (I < K1);
    }
    // Drops the surplus bytes of the last block.
    result = (byte[])(ArrayHelper.resize(B, new byte[(KeyLength)], false, true));
    byte[][] temp7=new byte[][] { U };
    byte[][] temp8=new byte[][] { K };
    SBUtils.releaseArrays( temp7, temp8);
    return result;
  }
  /**
   * Builds a fresh key and hash context from the owner's provider manager for every call and frees
   * both in finally, even if update or finish throws.
   */
  public static final byte[] prfHmacSha1(DerivationContext Context, byte Key[], byte Data[])  {
    TElHMACKeyMaterial FHMACKey1;
    TElHashFunction FHMACCtx1;
    FHMACKey1 = new TElHMACKeyMaterial(Context.owner.FCryptoProviderManager, null);
    FHMACKey1.setKey(Key);
    FHMACCtx1 = new TElHashFunction(29441, FHMACKey1, Context.owner.FCryptoProviderManager, null);
    try {
      FHMACCtx1.update(Data);
      return FHMACCtx1.finish();
    }finally {
      Object[] temp10=new Object[] { FHMACCtx1 };
      SBUtils.freeAndNil( temp10);
      FHMACCtx1 = (TElHashFunction)temp10[0];
      Object[] temp11=new Object[] { FHMACKey1 };
      SBUtils.freeAndNil( temp11);
      FHMACKey1 = (TElHMACKeyMaterial)temp11[0];
    }
  }
  @Override
  public void initializeProcessing()  {
    super.initializeProcessing();
    // Any manager that is missing or not FIPS-compliant keeps the provider's CTR mode. Otherwise
    // counter and leftover keystream are reset for the new entry.
    if (((FCryptoProviderManager==null)||(!(FCryptoProviderManager instanceof TElFIPSCompliantCryptoProviderManager)))) 
      FUseOwnCtr= false;
    else
    {
      FCounter = new byte[0];
      FCTRTail = new byte[0];
      FUseOwnCtr= true;
    }
  }
  /**
   * Returns a copy, so changing the result does not change the stored handler.
   */
  public TSBZipPasswordNeededEvent getOnPasswordNeeded()  {
    TSBZipPasswordNeededEvent result = new TSBZipPasswordNeededEvent();
    FOnPasswordNeeded.fpcDeepCopy(result);
    return result;
  }
  public java.lang.String getPassword()  {
    return FPassword;
  }
  public void  setOnPasswordNeeded(TSBZipPasswordNeededEvent value) {
    value.fpcDeepCopy(FOnPasswordNeeded);
  }
  public void setPassword(java.lang.String value)  {
    FPassword= value;
  }
  /**
   * XORs Size bytes with keystream, taking leftover FCTRTail bytes first. OutBuffer[0] must
   * already hold OutOffset+Size bytes.
   */
  public final void transformCTR(byte InBuffer[], int InOffset, int Size, byte OutBuffer[][], int OutOffset)  {
    {
      int Tail = (FCTRTail!=null) ? (FCTRTail.length) : 0;
      int Encrypted;
      if ((Size <= Tail)) 
        Encrypted = 0;
      else
        {
          // keystream is produced in whole 16-byte blocks
          int /* cardinal */ K = (((((Size + 15) - Tail) >>> 4) << 4));
          // Rounds the shortfall up to whole blocks. With Tail 5 and Size 30, K = ((45-5)>>>4)<<4
          // = 32, so the tail grows to 37 bytes.
          FCTRTail = (byte[])(ArrayHelper.resize(FCTRTail, new byte[(((Tail + K)))], false, true));
          {
            int I, I_end;
            I=0;
            I_end= ((K >>> 4) - 1);
            if (I<=I_end)
            do
            {
              {
                int J, J_end;
                J=0;
                J_end= 16 - 1;
                if (J<=J_end)
                do
                {
                  {
                    (FCTRTail[((Tail + (I << 4)) + J)])=(byte)((FCounter[J])&(0xFF));
                  }J+=1;
                }
                while (!(J==J_end+1));
                // little-endian counter increment
                J=0;
                // Carry propagates from byte 0 upward and stops at the first byte that does not
                // wrap to zero.
                do
                {
                  {
                    (FCounter[J])=(byte)((((FCounter[J])&(0xFF))+1)&(0xFF));
                    if (((FCounter[J])&(0xFF)) != 0) 
                    break;
                  }J+=1;
                }
                while (J < 16);
              }I+=1;
            }
            while (!(I==I_end+1));
          }
          byte[][] temp12=new byte[][] { FCTRTail };
          // Encrypts the copied counter blocks in place after the old tail, turning them into
          // keystream.
          Encrypted = FAESCtx.encryptUpdate(FCTRTail, Tail, K, temp12, Tail, K);
          FCTRTail = temp12[0];
        }
      {
        int I, I_end;
        I=0;
        I_end= Size - 1;
        if (I<=I_end)
        do
        {
          (OutBuffer[0][(OutOffset + I)])=(byte)(((FCTRTail[I])&(0xFF))^(((InBuffer[(InOffset + I)])&(0xFF))));
          I+=1;
        }
        while (!(I==I_end+1));
      }
      // Unused keystream moves to the front. In the example 5+32-30 = 7 bytes remain. When Size <=
      // Tail nothing is encrypted and Tail-Size bytes remain.
      int Rest = Tail + Encrypted - Size;
      if ((Rest > 0)) 
        SBBufferUtils.sbMove(FCTRTail, Size, FCTRTail, 0, Rest);
      FCTRTail = (byte[])(ArrayHelper.resize(FCTRTail, new byte[(Rest)], false, true));
    }
  }

    static {
      fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
