/*
 * Plugs PGP keys into SSH authentication: it signs and verifies SSH exchange data with PGP keys
 * and converts between SSH key blobs and PGP public keys. Keys of format ordinal 7 are treated as
 * TElSSHPGPKey, and the RSA or DSS PGP algorithm names decide which branch runs. Outgoing
 * signatures are the algorithm name followed by a serialized PGP signature, and key blobs are a
 * prefixed name followed by the serialized public key; the two validators drop the first 16 bytes
 * of what they receive before parsing. Host key algorithms 6 and 7, used for key lookup,
 * correspond to 5 and 6 in getAlgorithmFromClientKexDHReply and validateServerSignature. Temporary
 * streams, hashes, signatures and parsed keys are released in finally blocks, while keyBlobToKey
 * hands its new key to the caller.
 */
package obnorix.PGP.SSH;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSeekOrigin;
import obnorix.PGP.SBPGPConstants;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSignature;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElSSHAuthHandler;
import obnorix.SSH.TElSSHCustomKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TSSH2Params;

/**
 * Overrides of the base SSH auth handler hooks with no fields of its own, so each call works only
 * from its arguments and the inherited SSH2 params, exception handler and doKeyValidate.
 */
public class TElSSHPGPAuthHandler extends TElSSHAuthHandler
{
  /**
   * Hashes AData with hash 28929, has the key's PGP secret key sign that hash, and returns the
   * algorithm name passed through writeString followed by the serialized signature. Keys whose
   * format ordinal is not 7 get an empty array; format 7 is taken to mean a TElSSHPGPKey, which
   * the casts depend on.
   */
  @Override
  public byte[] calculateServerSignature(TElSSHKey AKey, byte[] AData)
  {
    byte[] result;
    result = SBUtils.emptyArray();
    if ((AKey.getKeyFormat().fpcOrdinal() == 7))
    {
      byte[] SignBuff = null;
      TElHashFunction hashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
      try
      {
        hashFunc.update(AData, 0, (AData != null ? AData.length : 0));
        TElPGPSignature sign = new TElPGPSignature();
        try
        {
          TElMemoryStream memStream = new TElMemoryStream();
          try
          {
            ((TElSSHPGPKey)AKey).getPGPSecretKey().sign(hashFunc, sign, 255);
            sign.saveToStream(memStream);
            // SignBuff is sized to the serialized length, and the stream is rewound because saving
            // left its position at the end, so the read starts at the first signature byte.
            SignBuff = (byte[])ArrayHelper.copyArray(result, new byte[(int)memStream.getLength()], false, true);
            memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
            memStream.read(SignBuff, 0, (int)memStream.getLength());
            // The name is DSS only when getAlgorithm() is 1; any other value, 0 included, yields
            // the RSA name. The signature bytes follow the name directly, with nothing written
            // between them.
            result = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(TByteArrayConst.assign_2((((TElSSHPGPKey)AKey).getAlgorithm() != 1) ? SBPGPConstants.C_PGP_SIGN_RSA : SBPGPConstants.C_PGP_SIGN_DSS), false), SignBuff);
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {memStream});
            memStream = null;
          }
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {sign});
          sign = null;
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {hashFunc});
        hashFunc = null;
      }
    }
    return result;
  }

  /**
   * Returns the index of the first storage entry that is a TElSSHPGPKey of format 7 whose PGP
   * algorithm suits Algorithm, else -1. Example: entries [non-PGP key, PGP key with algorithm 17]
   * and Algorithm 7 give 1; the same storage with Algorithm 6 gives -1.
   */
  @Override
  public int findKeyByAlgorithm(TElSSHCustomKeyStorage AStorage, int Algorithm)
  {
    int result;
    // Algorithm 8 gives (8 - 6) ^ MIN_VALUE = MIN_VALUE + 2, which is not below the bound, and
    // Algorithm 5 gives MAX_VALUE, so neither searches; a null storage also leaves -1.
    result = -1;
    // unsigned range check: Algorithm is 6 or 7
    if (((AStorage != null) && ((((Algorithm - 6) ^ (-2147483648)) < -2147483646))))
    {
      int i;
      i = AStorage.getCount();
      if (i > 0)
      {
        for (int index = 0; index < i; index++)
        {
          // Non-PGP keys in the same storage are passed over; the instanceof test guards the casts
          // that follow.
          if ((AStorage.getKey(index) instanceof TElSSHPGPKey))
          {
            if ((((TElSSHPGPKey)AStorage.getKey(index)).getKeyFormat().fpcOrdinal() == 7))
            {
              // public key algorithm 1..3 matches 6, algorithm 17 matches 7
              if ((((((TElSSHPGPKey)AStorage.getKey(index)).getPGPPublicKey().getPublicKeyAlgorithm() - 1) ^ (-2147483648)) < -2147483645 && (Algorithm == 6)) || (((TElSSHPGPKey)AStorage.getKey(index)).getPGPPublicKey().getPublicKeyAlgorithm() == 17) && (Algorithm == 7))
              {
                result = index;
                return result;
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Compares the whole blob with the RSA or DSS name and accepts it only when the negotiated host
   * key algorithm, read from a copy of the SSH2 params, agrees: RSA with 6 gives 5, DSS with 7
   * gives 6. A name that does not match the negotiated algorithm, or any other blob, gives -1.
   */
  @Override
  public int getAlgorithmFromClientKexDHReply(byte[] ASignatureBlob)
  {
    int result;
    result = -1;
    if (SBBufferUtils.compareContent(ASignatureBlob, SBPGPConstants.C_PGP_SIGN_RSA))
    {
      {
        TSSH2Params ssh2params = new TSSH2Params();
        getSSH2Params().fpcDeepCopy(ssh2params);
        if ((ssh2params.ServerHostKeyAlgorithm == 6))
        {
          result = 5;
        }
      }
    }
    if (SBBufferUtils.compareContent(ASignatureBlob, SBPGPConstants.C_PGP_SIGN_DSS))
    {
      {
        TSSH2Params ssh2params = new TSSH2Params();
        getSSH2Params().fpcDeepCopy(ssh2params);
        if ((ssh2params.ServerHostKeyAlgorithm == 7))
        {
          result = 6;
        }
      }
    }
    return result;
  }

  /**
   * Builds the blob as a prefixed algorithm name followed by the PGP public key saved with flag
   * false; keys not of format 7 give an empty array. The validators in this class skip the first
   * 16 bytes of incoming blobs, while keyBlobToKey parses its blob from byte 0.
   */
  @Override
  public byte[] getKeyBlob(TElSSHKey AKey)
  {
    byte[] result;
    result = SBUtils.emptyArray();
    if ((AKey.getKeyFormat().fpcOrdinal() == 7))
    {
      // Tests getAlgorithm() against 0, whereas calculateServerSignature tests against 1; for the
      // values 0 and 1 both pick the same name.
      byte[] AlgTitle = TByteArrayConst.assign_2((AKey.getAlgorithm() != 0) ? SBPGPConstants.C_PGP_SIGN_DSS_PREFIXED : SBPGPConstants.C_PGP_SIGN_RSA_PREFIXED);
      TElMemoryStream memStream = new TElMemoryStream();
      try
      {
        memStream.write(AlgTitle, 0, (AlgTitle != null ? AlgTitle.length : 0));
        ((TElSSHPGPKey)AKey).getPGPPublicKey().saveToStream(memStream, false);
        // The result buffer takes the full stream length, covering name and key, and is filled
        // from position 0 after rewinding.
        result = (byte[])ArrayHelper.copyArray(result, new byte[(int)memStream.getLength()], false, true);
        memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
        memStream.read(result, 0, (int)memStream.getLength());
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {memStream});
        memStream = null;
      }
    }
    return result;
  }

  /**
   * Names hash 28929, the same id the signing and client-verification paths use, only for a
   * format-7 PGP key whose public key algorithm is 17; every other key, non-PGP keys included,
   * gives -1.
   */
  @Override
  public int hashAlgFromKey(TElSSHKey AKey)
  {
    int result;
    result = -1;
    if ((AKey instanceof TElSSHPGPKey))
    {
      if ((((TElSSHPGPKey)AKey).getKeyFormat().fpcOrdinal() == 7) && ((TElSSHPGPKey)AKey).getPGPPublicKey().getPublicKeyAlgorithm() == 17)
      {
        result = 28929;
      }
    }
    return result;
  }

  /**
   * Accepts AAlgorithm only when it equals, as a string, the RSA or DSS name; otherwise returns
   * null without reading the blob. The blob is parsed from its first byte into a temporary PGP
   * public key, which is imported into a new TElSSHPGPKey and then freed. Failures that the
   * default handler does not rethrow give null.
   */
  @Override
  public TElSSHKey keyBlobToKey(String AAlgorithm, byte[] AKeyBlob)
  {
    TElSSHKey result = null;
    try
    {
      result = null;
      if ((SBStrUtils.compareStr(AAlgorithm, SBUtils.stringOfBytes(TByteArrayConst.assign_2(SBPGPConstants.C_PGP_SIGN_RSA))) != 0) && (SBStrUtils.compareStr(AAlgorithm, SBUtils.stringOfBytes(TByteArrayConst.assign_2(SBPGPConstants.C_PGP_SIGN_DSS))) != 0))
      {
        return result;
      }
      TElPGPPublicKey PGPPublicKey = new TElPGPPublicKey();
      try
      {
        TElMemoryStream memStream = new TElMemoryStream();
        try
        {
          memStream.write(AKeyBlob, 0, (AKeyBlob != null ? AKeyBlob.length : 0));
          memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
          PGPPublicKey.loadFromStream(memStream);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {memStream});
          memStream = null;
        }
        TElSSHKey lk = null;
        lk = new TElSSHPGPKey();
        try
        {
          ((TElSSHPGPKey)lk).import__2(PGPPublicKey);
        }
        catch (Exception e)
        {
          // When the handler swallows an import error the half-built key is freed and set to null,
          // so the caller never receives a key whose import failed.
          if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            throw e;
          else
            {
              SBUtils.freeAndNil(new Object[] {lk});
              lk = null;
            }
        }
        // On success the new key belongs to the caller; the temporary PGP public key is still
        // freed below.
        result = lk;
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {PGPPublicKey});
        PGPPublicKey = null;
      }
    }
    catch (Exception ex)
    {
      if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
        throw ex;
      else
        result = null;
    }
    return result;
  }

  /**
   * Returns true whenever AAlgorithm equals the DSS or RSA name, meaning this handler dealt with
   * the request, and false for other names; the verdict goes into AValidateResult. The verdict is
   * true only when the key and signature both parse and the signature verifies over AExchangeData
   * hashed with 28929.
   */
  @Override
  public boolean serverValidateClientSignature(byte[] AAlgorithm, byte[] AKeyBlob, byte[] ASignature, byte[] AExchangeData, TSBBoolean AValidateResult)
  {
    boolean result;
    result = false;
    // Cleared first so each early return below leaves a false verdict.
    TSBBoolean.assign(false).fpcDeepCopy(AValidateResult);
    if (SBBufferUtils.compareContent(AAlgorithm, SBPGPConstants.C_PGP_SIGN_DSS) || SBBufferUtils.compareContent(AAlgorithm, SBPGPConstants.C_PGP_SIGN_RSA))
    {
      TElPGPPublicKey PGPPublicKey = new TElPGPPublicKey();
      try
      {
        TElPGPSignature PGPSignature = new TElPGPSignature();
        try
        {
          TElMemoryStream memStream = new TElMemoryStream();
          try
          {
            try
            {
              // the first 16 bytes are skipped
              memStream.write(AKeyBlob, 16, (AKeyBlob != null ? AKeyBlob.length : 0) - 16);
              memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
              PGPPublicKey.loadFromStream(memStream);
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
              else
                {
                  // A key that fails to parse, with the error swallowed, counts as handled with a
                  // false verdict.
                  result = true;
                  return result;
                }
            }
            // Emptying and rewinding the stream keeps the signature bytes from landing after the
            // key bytes.
            memStream.setLength(0L);
            memStream.setPosition(0L);
            // The outer catch covers the copy into the stream and the inner one the parse; both
            // end as handled with a false verdict.
            try
            {
              memStream.write(ASignature, 16, (ASignature != null ? ASignature.length : 0) - 16);
              memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
              try
              {
                PGPSignature.loadFromStream(memStream);
              }
              catch (Exception e)
              {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                  throw e;
                else
                  {
                    result = true;
                    return result;
                  }
              }
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
              else
                {
                  result = true;
                  return result;
                }
            }
            // Only AExchangeData is hashed, and the PGP key checks the signature against that
            // hash.
            TElHashFunction hashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
            boolean verified;
            try
            {
              hashFunc.update(AExchangeData, 0, (AExchangeData != null ? AExchangeData.length : 0));
              verified = PGPPublicKey.verify(hashFunc, PGPSignature);
            }
            finally
            {
              SBUtils.freeAndNil(new Object[] {hashFunc});
              hashFunc = null;
            }
            if (verified)
            {
              TSBBoolean.assign(true).fpcDeepCopy(AValidateResult);
            }
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {memStream});
            memStream = null;
          }
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {PGPSignature});
          PGPSignature = null;
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {PGPPublicKey});
        PGPPublicKey = null;
      }
      // Reached after any verification outcome, so true here says only that the algorithm was
      // recognized.
      result = true;
    }
    return result;
  }

  /**
   * Handles host key algorithms 5 and 6 and returns true for them, false otherwise. It parses the
   * PGP host key and signature after skipping 16 bytes of each, verifies the signature over
   * AExchangeHash hashed with ASignKeyType, then rebuilds the host key as an SSH key and passes it
   * to doKeyValidate. Problems go to AResult[0] and AError[0]: 6 when a packet fails to parse, 109
   * when verification or key validation fails; on success neither is written.
   */
  @Override
  public boolean validateServerSignature(int AAlgorithm, byte[] AHostKey, byte[] ASignature, byte[] AExchangeHash, int ASignKeyType, int[] AResult, String[] AError)
  {
    boolean result;
    result = false;
    // LRes carries first the signature verdict and then the key-validation verdict.
    TSBBoolean LRes = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(LRes);
    // unsigned range check: AAlgorithm is 5 or 6
    if (((AAlgorithm - 5) ^ (-2147483648)) < -2147483646)
    {
      boolean OK;
      OK = false;
      TElPGPPublicKey PGPPublicKey = new TElPGPPublicKey();
      try
      {
        TElPGPSignature PGPSignature = new TElPGPSignature();
        try
        {
          TElMemoryStream memStream = new TElMemoryStream();
          try
          {
            try
            {
              // the first 16 bytes are skipped
              memStream.write(AHostKey, 16, (AHostKey != null ? AHostKey.length : 0) - 16);
              memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
              PGPPublicKey.loadFromStream(memStream);
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
              AResult[0] = 6;
              AError[0] = "Invalid packet";
              // OK here means a parse error was recorded, and it makes the later steps skip; the
              // method still returns true.
              OK = true;
            }
            if (!(OK))
            {
              // Emptying and rewinding the stream keeps the signature bytes from being appended
              // after the host key.
              memStream.setLength(0L);
              memStream.setPosition(0L);
              try
              {
                memStream.write(ASignature, 16, (ASignature != null ? ASignature.length : 0) - 16);
                memStream.seek(0L, TSBSeekOrigin.soFromBeginning);
                PGPSignature.loadFromStream(memStream);
              }
              catch (Exception ex)
              {
                if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
                  throw ex;
                AResult[0] = 6;
                AError[0] = "Invalid packet";
                OK = true;
              }
            }
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {memStream});
            memStream = null;
          }
          // Verification runs after the stream is freed, using only the parsed key and signature
          // objects.
          if (!(OK))
          {
            // The hash id comes from the caller, unlike the client path, which uses the fixed
            // 28929.
            TElHashFunction hashFunc = new TElHashFunction(ASignKeyType, (TElCustomCryptoProvider)null);
            try
            {
              hashFunc.update(AExchangeHash, 0, (AExchangeHash != null ? AExchangeHash.length : 0));
              TSBBoolean.assign(PGPPublicKey.verify(hashFunc, PGPSignature)).fpcDeepCopy(LRes);
            }
            finally
            {
              SBUtils.freeAndNil(new Object[] {hashFunc});
              hashFunc = null;
            }
            if ((TSBBoolean.not(LRes)))
            {
              // The failure is recorded, but the method goes on to key validation, so
              // doKeyValidate still sees the host key.
              AResult[0] = 109;
              AError[0] = "Host key not verifiable";
            }
            {
              TElSSHPGPKey SSHKey = new TElSSHPGPKey();
              try
              {
                SSHKey.import__2(PGPPublicKey);
                // AAlgorithm picks the key material type: 6 reads DSA parameters into algorithm 1,
                // and 5 reads RSA exponent and modulus into algorithm 0. The casts require the
                // host key inside the blob to be of that type.
                if (AAlgorithm != 6)
                {
                  {
                    TElRSAKeyMaterial RSAKeyMaterial = (TElRSAKeyMaterial)PGPPublicKey.exportKeyMaterial();
                    SSHKey.setAlgorithm(0);
                    SSHKey.setRSAPublicExponent(RSAKeyMaterial.getPublicExponent());
                    SSHKey.setRSAPublicModulus(RSAKeyMaterial.getPublicModulus());
                  }
                }
                else
                {
                  {
                    TElDSAKeyMaterial DSAKeyMaterial = (TElDSAKeyMaterial)PGPPublicKey.exportKeyMaterial();
                    SSHKey.setAlgorithm(1);
                    SSHKey.setDSSP(DSAKeyMaterial.getP());
                    SSHKey.setDSSQ(DSAKeyMaterial.getQ());
                    SSHKey.setDSSG(DSAKeyMaterial.getG());
                    SSHKey.setDSSY(DSAKeyMaterial.getY());
                  }
                }
                // LRes is set to true before the callback, so the signature verdict held in it is
                // replaced; the value left after doKeyValidate decides the second 109 report,
                // while a signature failure has already been written above.
                TSBBoolean.assign(true).fpcDeepCopy(LRes);
                doKeyValidate(SSHKey, LRes);
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {SSHKey});
                SSHKey = null;
              }
              if ((TSBBoolean.not(LRes)))
              {
                AResult[0] = 109;
                AError[0] = "Host key not verifiable";
              }
            }
          }
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {PGPSignature});
          PGPSignature = null;
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {PGPPublicKey});
        PGPPublicKey = null;
      }
      // True for both algorithms even after a parse error or failed verification; the outcome is
      // in AResult and AError.
      result = true;
    }
    return result;
  }

  public TElSSHPGPAuthHandler()
  {
    super();
  }

  /**
   * Runs the typed-constant helper once when the class loads; its body is empty here.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
