package obnorix.KMIP.Client;

import app.crypto.support.AnsiString;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.KMIP.EElKMIPError;

public final class SBCryptoProvKMIP
{

  static final String SObjectIsNotKey = "Object is not a key";

  static final String SSessionNotFound = "KMIP session not found";

  static final String SUnsupportedAttribute = "Unsupported attribute";

  static TElCustomCryptoProvider G_KMIPCryptoProv = null;

  static TByteArrayConst SB_ALGSCHEME_PKCS5 = new TByteArrayConst();

  static TByteArrayConst SB_ALGSCHEME_ANSIX923 = new TByteArrayConst();

  private static final void SBCRYPTOPROVKMIP_$$_finalize_implicit()
  {
  }

  public static final boolean getBooleanValue(byte []attrVal)
  {
    return SBBufferUtils.compareContent(attrVal,
        SBUtils.bytesOfString(AnsiString.of("\u0001")));
  }

  public static final java.util.Date getDateTimeValue(byte []attrVal)
  {
    if ((attrVal == null) || (attrVal.length != 8))
      throw new EElKMIPError("Invalid DateTime value");
    return SBDateUtils.unixTimeToDateTime(SBBufferUtils.getInt64FromByteArrayBE(attrVal, 0));
  }

  public static final void getDefaultKeyAndBlockLengths(int alg, int []keyLen, int []blockLen)
  {
    switch (alg)
    {
      case 28673:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 0;
          }
          break;
      case 28675:
         { // case
          keyLen[0] = 24;
          blockLen[0] = 8;
          }
          break;
      case 28674:
         { // case
          keyLen[0] = 8;
          blockLen[0] = 8;
          }
          break;
      case 28676:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 8;
          }
          break;
      case 28678:
         { // case
          keyLen[0] = 24;
          blockLen[0] = 16;
          }
          break;
      case 28679:
         { // case
          keyLen[0] = 32;
          blockLen[0] = 16;
          }
          break;
      case 28677:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 16;
          }
          break;
      case 28688:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 8;
          }
          break;
      case 28689:
      case 28690:
         { // case
          keyLen[0] = 0;
          blockLen[0] = 16;
          }
          break;
      case 28691:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 8;
          }
          break;
      case 28694:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 16;
          }
          break;
      case 28695:
         { // case
          keyLen[0] = 24;
          blockLen[0] = 16;
          }
          break;
      case 28696:
         { // case
          keyLen[0] = 32;
          blockLen[0] = 16;
          }
          break;
      case 28697:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 16;
          }
          break;
      case 28698:
         { // case
          keyLen[0] = 24;
          blockLen[0] = 16;
          }
          break;
      case 28700:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 16;
          }
          break;
      case 28701:
         { // case
          keyLen[0] = 24;
          blockLen[0] = 16;
          }
          break;
      case 28702:
         { // case
          keyLen[0] = 32;
          blockLen[0] = 16;
          }
          break;
      case 28699:
         { // case
          keyLen[0] = 32;
          blockLen[0] = 16;
          }
          break;
      case 28704:
      case 28705:
         { // case
          keyLen[0] = 16;
          blockLen[0] = 16;
          }
          break;
      case 28693:
         { // case
          keyLen[0] = 0;
          blockLen[0] = 16;
          }
          break;
      default:
        keyLen[0] = 0;
        blockLen[0] = 0;
    }
  }

  public static final TElCustomCryptoProvider kmipCryptoProvider()
  {
    if (G_KMIPCryptoProv == null)
    {
      SBUtils.acquireGlobalLock();
      try 
      {
        if (G_KMIPCryptoProv == null)
        {
          TElCustomCryptoProvider provider = null;
          provider = new TElKMIPCryptoProvider();
          G_KMIPCryptoProv = provider;
          SBUtils.registerGlobalObject(provider,
            110,null);
        }
      }
      finally
      {
        SBUtils.releaseGlobalLock();
      }
    }
    return G_KMIPCryptoProv;
  }

  public static final int kmipMode(int sbMode)
  {
    switch (sbMode)
    {
      case 2:
         { // case
          return 1;
          }
      case 3:
         { // case
          return 4;
          }
      case 4:
         { // case
          return 6;
          }
      case 5:
         { // case
          return 2;
          }
      case 6:
         { // case
          return 8;
          }
      case 7:
         { // case
          return 9;
          }
    }
    return -1;
  }

  public static final int kmipPadding(int sbPad)
  {
    switch (sbPad)
    {
      case 1:
         { // case
          return 3;
          }
      case 2:
         { // case
          return 6;
          }
    }
    return -1;
  }

  public static final byte[] truncateZeros(byte []value, int len)
  {
    int cnt = 0;
    while (cnt <= len - 1)
    {
      if ((value[cnt] & 0xFF) != 0)
        break;
      ++cnt;
    }
    return SBBufferUtils.cloneArray(value,cnt,len - cnt);
  }
} // SBCryptoProvKMIP
