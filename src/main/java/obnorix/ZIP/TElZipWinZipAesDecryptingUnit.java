/*
 * Reads one encrypted entry incrementally. Each processBlock call takes whatever bytes are
 * available and reports how many remain. First it gathers the salt and a 2-byte password verifier
 * and asks for passwords until the verifier matches. The derived bytes then set up AES and the
 * HMAC context. The body is hashed as ciphertext, decrypted and passed on through doOutputData.
 * The trailing 10-byte code is collected last and compared with the HMAC.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

class TElZipWinZipAesDecryptingUnit extends TElZipWinZipAesBaseUnit {
	
  protected byte[] FHeaderData;
  protected byte[] FStreamHMAC;
  /**
   * Salt length for the entry's key size: 8, 12 or 16 bytes.
   */
  protected int FSaltSize;
  protected boolean FHeaderRead;
  protected boolean FAuthCodeRead;
  /**
   * Encrypted body bytes still expected, excluding salt, verifier and authentication code.
   */
  protected long FDataToProcess;
  public  TElZipWinZipAesDecryptingUnit() {
   super();
    FSaltSize= 0;
    FHeaderRead= false;
    FAuthCodeRead= false;
    FDataToProcess= 0;
  }
  @Override
  public void Destroy()  {
    if (FProcessingInProgress)
      finalizeProcessing();
    byte[][] temp1=new byte[][] { FHeaderData };
    SBUtils.releaseArray( temp1);
    FHeaderData = temp1[0];
    byte[][] temp2=new byte[][] { FStreamHMAC };
    SBUtils.releaseArray( temp2);
    FStreamHMAC = temp2[0];
    super.Destroy();
  }
  @Override
  public void finalizeProcessing()  {
    super.finalizeProcessing();
  }
  @Override
  public void initializeProcessing()  {
    super.initializeProcessing();
    // Key sizes other than 128, 192 and 256 are rejected before any data is read.
    switch (FProcessingEntry.getWinZipAesKeySize())
    {
       case 128:
        FSaltSize= 8;
        break;
       case 192:
        FSaltSize= 12;
        break;
       case 256:
        FSaltSize= 16;
        break;
      default:
        throw new obnorix.ZIP.EElZipError(124944, "Invalid key size");
    }
    FHeaderRead= false;
    FHeaderData = new byte[0];
    // 12 is the 2-byte verifier plus the 10-byte code. A 1000-byte AES-256 entry gives 1000-16-12
    // = 972 body bytes.
    FDataToProcess = (FProcessingEntry.getCompressedSize() - FSaltSize) - 12;
    FStreamHMAC = new byte[0];
    FAuthCodeRead= false;
  }
  @Override
  public void processBlock(byte InBuffer[], int InOffset, int /* cardinal */ OffRem[])  {
    TSBBoolean Handled = new TSBBoolean();
    TSBString Password = new TSBString();
    byte[] Derived = new byte[0];
    byte[] HMAC = new byte[] {};
    byte[] Salt = new byte[] {};
    int /* cardinal */ I;
    int OS;
    boolean OK;
    int /* cardinal */ I2;
    byte[] Key1 = new byte[] {};
    byte[] Key2 = new byte[] {};
    int CipherID;
    byte[] InitialValue = new byte[] {};
    byte[] OutBuffer= new byte[] {};
    TSBBoolean.assign(false).fpcDeepCopy(Handled);
    TSBString.assign("").fpcDeepCopy(Password);
    Key1 = SBUtils.emptyArray();
    Key2 = SBUtils.emptyArray();
    Salt = SBUtils.emptyArray();
    if (!FHeaderRead)
      {
        OS = ((FHeaderData!=null) ? (FHeaderData.length) : 0);
        // Copies only what the header still lacks. With salt 16 and 10 bytes from a first call, 8
        // are taken next time.
        I = ((FSaltSize + 2) - OS);
        if (OffRem[0] < I) 
          I = OffRem[0];
        if (I > 0)
          {
            FHeaderData = (byte[])(ArrayHelper.resize(FHeaderData, new byte[((OS + I))], false, true));
            SBBufferUtils.sbMove(InBuffer, InOffset, FHeaderData, OS, I);
            OffRem[0] = OffRem[0] - I;
            InOffset = InOffset + I;
          }
        I = FSaltSize + 2;
        if (((FHeaderData!=null) ? (FHeaderData.length) : 0) < I) 
          return;
        // Repeats with each new password until the verifier matches or the supplier sets Handled.
        do
        {
          doPasswordNeeded(FProcessingEntry, Password, Handled);
          Salt = (byte[])(ArrayHelper.resize(Salt, new byte[(FSaltSize)], false, true));SBBufferUtils.sbMove(FHeaderData, 0, Salt, 0, FSaltSize);
          I = ((FProcessingEntry.getWinZipAesKeySize() >>> 3));
          Derived = (byte[])(deriveKeyPBKDF2(SBUtils.bytesOfString(TSBString.assign(Password)), Salt, (I << 1) + 2));
          I2 = obnorix.ZIP.SBZipUtils.bufferToUINT16(Derived, (I << 1));
          OK = (obnorix.ZIP.SBZipUtils.bufferToUINT16(FHeaderData, FSaltSize) == I2);
        } while (!TSBBoolean.or(OK, Handled));
        {
          byte[][] temp4=new byte[][] { Salt };
          SBUtils.releaseArray( temp4);
        }if (!OK) 
          throw new obnorix.ZIP.EElZipError(124937, "Invalid password");
        Key1 = (byte[])(ArrayHelper.resize(Key1, new byte[(I)], false, true));
        Key2 = (byte[])(ArrayHelper.resize(Key2, new byte[(I)], false, true));
        InitialValue = (byte[])(ArrayHelper.resize(InitialValue, new byte[(16)], false, true));
        SBBufferUtils.sbMove(Derived, 0, Key1, 0, I);
        SBBufferUtils.sbMove(Derived, I, Key2, 0, I);
        {
          byte[][] temp5=new byte[][] { Derived };
          SBUtils.releaseArray( temp5, true);
        }ArrayHelper.fill(InitialValue, 16, (byte)(0));
        // Counter starts at 1 with byte 0 least significant, which matches the little-endian
        // increment used in both CTR paths.
        InitialValue[0]=1;
        // Only 256 reaches the default, since initializeProcessing rejects other sizes.
        switch (FProcessingEntry.getWinZipAesKeySize())
        {
           case 128:
            CipherID= 28677;
            break;
           case 192:
            CipherID= 28678;
            break;
          default:
            CipherID= 28679;
        }
        FAESKey= new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
        FAESKey.setKey(Key1);
        {
          byte[][] temp6=new byte[][] { Key1 };
          SBUtils.releaseArray( temp6, true);
        }if (!FUseOwnCtr) 
          {
            FAESKey.setIV(InitialValue);
            {
              byte[][] temp7=new byte[][] { InitialValue };
              SBUtils.releaseArray( temp7);
            }FAESCtx= new TElAESSymmetricCrypto(CipherID, TSBSymmetricCryptoMode.cmCTR, FCryptoProviderManager, null);
            FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
            FAESCtx.setCTRLittleEndian(true);
            FAESCtx.setKeyMaterial(FAESKey);
            FAESCtx.initializeDecryption();
          }
        else
        {
          FCounter = InitialValue;
          // counter blocks are encrypted in ECB mode to form the keystream
          FAESCtx= new TElAESSymmetricCrypto(CipherID, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
          FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
          FAESCtx.setKeyMaterial(FAESKey);
          FAESCtx.initializeEncryption();
        }
        FHMACKey= new TElHMACKeyMaterial(FCryptoProviderManager, null);
        FHMACKey.setKey(Key2);
        {
          byte[][] temp8=new byte[][] { Key2 };
          SBUtils.releaseArray( temp8);
        }FHMACCtx= new TElHashFunction(29441, FHMACKey, FCryptoProviderManager, null);
        FHeaderRead= true;
      }
    I = OffRem[0];
    // unsigned comparison of the available bytes against the remaining data size
    if (Long.compareUnsigned(I, FDataToProcess) > 0) 
      I = (int)(FDataToProcess);
    if (I > 0)
      {
        // The HMAC covers the ciphertext, so it is updated with the input before decryption.
        FHMACCtx.update(InBuffer, InOffset, I);
        OutBuffer = (byte[])(ArrayHelper.resize(OutBuffer, new byte[(I)], false, true));
        if (!FUseOwnCtr) 
          {
            byte[][] temp3=new byte[][] { OutBuffer };
            I2 = FAESCtx.decryptUpdate(InBuffer, InOffset, I, temp3, 0, I);
            OutBuffer = temp3[0];
          }
        else
        {
          byte[][] temp10=new byte[][] { OutBuffer };
          transformCTR(InBuffer, InOffset, I, temp10, 0);
          OutBuffer = temp10[0];
          I2= I;
        }
        doOutputData(OutBuffer, 0, I2);
        {
          byte[][] temp9=new byte[][] { OutBuffer };
          SBUtils.releaseArray( temp9);
          OutBuffer = temp9[0];
        }InOffset = InOffset + I;
        OffRem[0] = OffRem[0] - I;
        FDataToProcess = FDataToProcess - I;
      }
    // The authentication code is read only after the whole body has been consumed.
    if (FDataToProcess != 0) 
      return;
    I = OffRem[0];
    if (I > 0)
      {
        // Any input after a complete code is an error.
        if (FAuthCodeRead) 
          throw new obnorix.ZIP.EElZipError(124960, "Invalid encrypted data");
        OS = ((FStreamHMAC!=null) ? (FStreamHMAC.length) : 0);
        I2 = OffRem[0] + OS;
        // Input that would push the stored code past 10 bytes is rejected.
        if (I2 > 10) 
          throw new obnorix.ZIP.EElZipError(124960, "Invalid encrypted data");
        FStreamHMAC = (byte[])(ArrayHelper.resize(FStreamHMAC, new byte[((I2))], false, true));
        SBBufferUtils.sbMove(InBuffer, InOffset, FStreamHMAC, OS, OffRem[0]);
        // Once 10 bytes are present, both contexts are finished and only the first 10 bytes of the
        // HMAC are compared.
        if (OS + OffRem[0] >= 10) 
          {
            FStreamHMAC = (byte[])(ArrayHelper.resize(FStreamHMAC, new byte[(10)], false, true));
            FAuthCodeRead= true;
            // Finalize;
            if (!FUseOwnCtr) 
              FAESCtx.finalizeDecryption(new byte[][] { OutBuffer }, 0, 0);
            else
            FAESCtx.finalizeEncryption(new byte[][] { OutBuffer }, 0, 0);
            HMAC = (byte[])(FHMACCtx.finish());
            try {
              if (! SBBufferUtils.compareMem(HMAC, 0, FStreamHMAC, 0, 10)) 
                throw new obnorix.ZIP.EElZipError(124948, "Authentication code check failed");
            }finally {
              byte[][] temp11=new byte[][] { HMAC };
              SBUtils.releaseArray( temp11);
            }// Clear;
            // Contexts and keys are freed here, so later Destroy calls find them nil.
            Object[] temp12=new Object[] { FHMACCtx };
            SBUtils.freeAndNil( temp12);
            FHMACCtx = (TElHashFunction)temp12[0];
            Object[] temp13=new Object[] { FHMACKey };
            SBUtils.freeAndNil( temp13);
            FHMACKey = (TElHMACKeyMaterial)temp13[0];
            Object[] temp14=new Object[] { FAESCtx };
            SBUtils.freeAndNil( temp14);
            FAESCtx = (TElSymmetricCrypto)temp14[0];
            Object[] temp15=new Object[] { FAESKey };
            SBUtils.freeAndNil( temp15);
            FAESKey = (TElSymmetricKeyMaterial)temp15[0];
          }
      }
  }

    static {
      fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    }
