/*
 * Parses and builds the publish-certificate control value as one outer SEQUENCE holding a hash
 * algorithm, a SEQUENCE of OCTET STRING hashes and a PKIPublicationInfo SEQUENCE. loadFromBuffer
 * validates the outer shape, collects each hash's content into FCertHashes and keeps the third
 * element as encoded bytes. saveToBuffer rebuilds the same three fields from those values. Destroy
 * frees the algorithm and the hash list.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

/**
 * CMC publication information: a SEQUENCE of the hash algorithm, the SEQUENCE OF certificate
 * hashes (OCTET STRINGs) and the PKIPublicationInfo, which is kept in its DER encoding. The
 * attribute owns the hash algorithm.
 */
public class TElPublicationInformationAttribute extends TElControlAttribute
{
  TElAlgorithmIdentifier FHashAlgorithm = null;
  /**
   * Holds byte arrays, one hash content per entry, in encoded order.
   */
  ArrayList FCertHashes = new ArrayList();
  /**
   * Holds the PKIPublicationInfo as a complete encoded element, header included.
   */
  byte[] FPubInfo = SBUtils.emptyArray();

  @Override
  public void Destroy()
  {
    // freeAndNil works on a fresh array, so each field is set to null explicitly afterwards.
    SBUtils.freeAndNil(new Object[]{FHashAlgorithm});
    FHashAlgorithm = null;
    SBUtils.freeAndNil(new Object[]{FCertHashes});
    FCertHashes = null;
    super.Destroy();
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_PUBLISH_CERT);
  }

  @Override
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    TElASN1ConstrainedTag FMsgTag = TElASN1ConstrainedTag.createInstance();
    try
    {
      if (!FMsgTag.loadFromBuffer(buffer, offset, length) || (FMsgTag.getCount() != 1) || !FMsgTag.getField(0).checkType((byte)48, true))
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      TElASN1ConstrainedTag FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(0);
      // All three inner fields must be constructed SEQUENCEs (tag 48), and there must be exactly
      // three.
      if ((FTmpTag.getCount() != 3) || !FTmpTag.getField(0).checkType((byte)48, true)
        || !FTmpTag.getField(1).checkType((byte)48, true) || !FTmpTag.getField(2).checkType((byte)48, true))
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      FHashAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)FTmpTag.getField(0));
      TElASN1ConstrainedTag hashes = (TElASN1ConstrainedTag)FTmpTag.getField(1);
      // Clearing first keeps a repeated load from appending to hashes left by an earlier one.
      FCertHashes.clear();
      for (int i = 0; i < hashes.getCount(); i++)
      {
        // Any element other than a primitive OCTET STRING makes the whole value corrupt.
        if (!hashes.getField(i).checkType((byte)4, false))
          throw new EElCertificateRequestError("Control attribute values is corrupted");
        FCertHashes.add(((TElASN1SimpleTag)hashes.getField(i)).getContent());
      }
      // The first call reports the size of the encoding, the second writes it.
      byte[][] pubInfo = {null};
      int[] size = {0};
      FTmpTag.getField(2).saveToBuffer(pubInfo, size);
      FTmpTag.getField(2).saveToBuffer(pubInfo, size);
      // The stored bytes include the element's own tag and length, which is why saveToBuffer
      // writes them with the header off.
      FPubInfo = pubInfo[0];
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{FMsgTag});
    }
  }

  /**
   * Writes the fields in the order loadFromBuffer reads them; the hash algorithm must be set.
   */
  @Override
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
  {
    TElASN1ConstrainedTag FMsgTag = TElASN1ConstrainedTag.createInstance();
    try
    {
      FMsgTag.setTagId((byte)48);
      FHashAlgorithm.saveToTag((TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true)));
      TElASN1ConstrainedTag hashes = (TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true));
      hashes.setTagId((byte)48);
      // An empty hash list still produces an empty SEQUENCE, so the saved value keeps three
      // fields.
      for (int i = 0; i < FCertHashes.getCount(); i++)
      {
        TElASN1SimpleTag hash = (TElASN1SimpleTag)hashes.getField(hashes.addField(false));
        // writeOctetString already returns tag, length and content, so the tag's own header is
        // suppressed.
        hash.setWriteHeader(false);
        hash.setContent(SBASN1.writeOctetString((byte[])FCertHashes.getItem(i)));
      }
      TElASN1SimpleTag pubInfo = (TElASN1SimpleTag)FMsgTag.getField(FMsgTag.addField(false));
      pubInfo.setWriteHeader(false);
      pubInfo.setContent(FPubInfo);
      return FMsgTag.saveToBuffer(buffer, offset, length);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{FMsgTag});
    }
  }

  /**
   * The cls argument is ignored; the method always returns a new instance of this class.
   */
  public static TElPublicationInformationAttribute create__fpcvirtualclassmethod__(Class cls)
  {
    return new TElPublicationInformationAttribute();
  }
}
