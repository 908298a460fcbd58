/*
 * Holds the NSS-style settings for PKCS#11 initialization: config directory, certificate and key
 * prefixes, secmod name, flags, an NSS-mode switch and a raw override string. loadModule reads
 * getUseNSSMode to choose NSS init arguments and uses getParamsString as their library-parameter
 * bytes. save writes the settings as an ASN.1 SEQUENCE of five OCTET STRINGs, a BOOLEAN and an
 * OCTET STRING, and load reads that same order back.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElPKCS11NSSParams extends DestructibleObject
{
  protected String FConfigDir; 
  protected String FCertPrefix; 
  protected String FKeyPrefix; 
  protected String FSecMod; 
  protected String FFlags; 
  /**
   * loadModule uses the NSS init structure only when this is true; it is false until set or
   * loaded.
   */
  protected boolean FUseNSSMode;
  /**
   * When non-empty, getParamsString returns this text instead of the composed parameters.
   */
  protected String FRawParamsStr; 
  
  public String getCertPrefix()
  {
    return FCertPrefix;
  }

  public String getConfigDir()
  {
    return FConfigDir;
  }

  public String getFlags()
  {
    return FFlags;
  }

  public String getKeyPrefix()
  {
    return FKeyPrefix;
  }

  /**
   * Example: configDir "db", empty prefixes and flags "readOnly" give configDir='db' certPrefix=''
   * keyPrefix='' secmod='secmod.db' flags=readOnly followed by a NUL character, encoded as UTF-8.
   * A raw string is encoded as is, with no terminator added.
   */
  public final byte[] getParamsString()
  {
    byte[] Result;
    String[] tmp = new String[11];
    Result = null;
    if ((FRawParamsStr == null) || (FRawParamsStr.length() <= 0))
    {
      String[] Joined = new String[1];
      ArrayHelper.initStrings(Joined, 0);
      Joined[0] = "";
      ArrayHelper.initStrings(tmp, 0);
      tmp[0] = "configDir='";
      tmp[1] = FConfigDir;
      tmp[2] = "' certPrefix='";
      tmp[3] = FCertPrefix;
      tmp[4] = "' keyPrefix='";
      tmp[5] = FKeyPrefix;
      tmp[6] = "' secmod='";
      tmp[7] = FSecMod;
      // Unlike the other values, flags is not wrapped in quotes.
      tmp[8] = "' flags=";
      tmp[9] = FFlags;
      // The trailing NUL character terminates the string for the native library.
      tmp[10] = "\0";
      ArrayHelper.concatStrings(Joined, tmp);
      Result = SBStrUtils.strToUTF8(Joined[0]);
    }
    else
    {
      Result = SBStrUtils.strToUTF8(FRawParamsStr);
    }
    return Result;
  }

  public String getRawParamsStr()
  {
    return FRawParamsStr;
  }

  public String getSecMod()
  {
    return FSecMod;
  }

  public boolean getUseNSSMode()
  {
    boolean Result;

    Result = FUseNSSMode;
    return Result;
  }

  /**
   * Returns false on any structural mismatch; a failure at the BOOLEAN or last OCTET STRING check
   * leaves the five string fields already overwritten.
   */
  public final boolean load(byte[] Buffer)
  {
    boolean Result;
    TElASN1ConstrainedTag Tag;
    Result = false;
    Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      if (!Tag.loadFromBuffer(Buffer))
        return Result;
      // 48 = constructed SEQUENCE
      if (!(Tag.getCount() == 1) || !(Tag.getField(0).checkType((byte)48, true)))
        return Result;
      // At least seven children are required; any beyond the seventh are ignored.
      if (!((((TElASN1ConstrainedTag)(Tag.getField(0))).getCount()) >= 7))
        return Result;
      // 4 = OCTET STRING
      for (int k0 = 0, k1 = 5 - 1; k0 <= k1; k0++)
      {
        if (!(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(k0).checkType((byte)4, false)))
          return Result;
      }
      FConfigDir = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(0))).getContent());
      FCertPrefix = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(1))).getContent());
      FKeyPrefix = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(2))).getContent());
      FSecMod = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(3))).getContent());
      FFlags = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(4))).getContent());
      // 1 = BOOLEAN
      if (!(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(5).checkType((byte)1, false)))
        return Result;
      FUseNSSMode = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(5)));
      if (!(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(6).checkType((byte)4, false)))
        return Result;
      FRawParamsStr = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(6))).getContent());
      Result = true;
    }
    finally
    {
      // The tag tree is freed on every exit, including the early returns.
      Object[] TagRef = {Tag};
      SBUtils.freeAndNil(TagRef);
      Tag = (TElASN1ConstrainedTag)(TagRef[0]);
    }
    return Result;
  }
  
  /**
   * Produces the DER form that load accepts; the children are written in the same order load reads
   * them.
   */
  public final byte[] save()
  {
    byte[] Result; 
    TElASN1ConstrainedTag Tag;
    TElASN1SimpleTag SimpleTag;
    byte[] Dummy;
    Result = SBUtils.emptyArray(); 
    Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      // 48 = constructed SEQUENCE, 4 = OCTET STRING, 1 = BOOLEAN
      Tag.setTagId((byte)48);
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)4);
      SimpleTag.setContent(SBStrUtils.strToUTF8(FConfigDir));
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)4);
      SimpleTag.setContent(SBStrUtils.strToUTF8(FCertPrefix));
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)4);
      SimpleTag.setContent(SBStrUtils.strToUTF8(FKeyPrefix));
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)4);
      SimpleTag.setContent(SBStrUtils.strToUTF8(FSecMod));
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)4);
      SimpleTag.setContent(SBStrUtils.strToUTF8(FFlags));
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)1);
      SBASN1Tree.asn1WriteBoolean(SimpleTag, FUseNSSMode);
      SimpleTag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      SimpleTag.setTagId((byte)4);
      SimpleTag.setContent(SBStrUtils.strToUTF8(FRawParamsStr));
      //first call to get the buffer size.
      int[] Size = new int[]{0}; 
      byte[][] DummyBuf = new byte[1][]; 
      ArrayHelper.initByteArrays(DummyBuf, 0);
      DummyBuf[0] = Result;
      Tag.saveToBuffer(DummyBuf, 0, Size);
      Dummy = new byte[Size[0]]; 
      Size[0] = Dummy.length;
      Dummy = (byte[])ArrayHelper.resizeArray(DummyBuf[0], Dummy, false, true);
      DummyBuf = new byte[1][];
      ArrayHelper.initByteArrays(DummyBuf, 0);
      DummyBuf[0] = Dummy;
      Tag.saveToBuffer(DummyBuf, 0, Size);
      // The result is trimmed to the size written by the second call.
      Result = (byte[])ArrayHelper.resizeArray(DummyBuf[0], new byte[Size[0]], false, true);
    }
    finally
    {
      Object[] TagRef = {Tag};
      SBUtils.freeAndNil(TagRef);
      Tag = (TElASN1ConstrainedTag)(TagRef[0]);
    }
    return Result;
  }
  
  public void setCertPrefix(String Value)
  {
    FCertPrefix = Value;
  }

  public void setConfigDir(String Value)
  {
    FConfigDir = Value;
  }

  public void setFlags(String Value)
  {
    FFlags = Value;
  }

  public void setKeyPrefix(String Value)
  {
    FKeyPrefix = Value;
  }

  public void setRawParamsStr(String Value)
  {
    FRawParamsStr = Value;
  }

  public void setSecMod(String Value)
  {
    FSecMod = Value;
  }
  
  public void setUseNSSMode(boolean Value)
  {
    FUseNSSMode = Value;
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  /**
   * secmod defaults to secmod.db, and the other strings default to empty, so a new instance
   * composes parameters without null values.
   */
  public TElPKCS11NSSParams()
  {
    FConfigDir = ""; 
    FCertPrefix = ""; 
    FKeyPrefix = ""; 
    FSecMod = "secmod.db"; 
    FFlags = ""; 
    FRawParamsStr = "";
  }
  
  @Override
  public void Destroy()
  {
    // Resets every string to empty before the base destruction runs.
    FConfigDir = ""; 
    FCertPrefix = ""; 
    FKeyPrefix = ""; 
    FSecMod = ""; 
    FFlags = ""; 
    FRawParamsStr = "";
    super.Destroy();
  }
}
