/*
 * Parses and builds the version-2 link witness value. loadFromBuffer accepts exactly one outer
 * SEQUENCE of three fields, in the order SEQUENCE, SEQUENCE, OCTET STRING. saveToBuffer writes the
 * same layout from the fields. The two algorithm fields stay null until loadFromBuffer runs or a
 * caller sets them.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

/**
 * CMC proof-of-possession link witness, version 2: a SEQUENCE of the key generation algorithm,
 * the MAC algorithm and the witness OCTET STRING. The attribute owns both algorithm identifiers.
 */
public class TElPopLinkWitnessV2Attribute extends TElControlAttribute
{
  TElAlgorithmIdentifier FKeyGenAlgorithm = null;
  TElAlgorithmIdentifier FMacAlgorithm = null;
  /**
   * Starts empty, so saving before any load writes an empty OCTET STRING.
   */
  byte[] FWitness = SBUtils.emptyArray();

  @Override
  public void Destroy()
  {
    // freeAndNil receives a fresh array, so the nil it stores does not reach the fields; the two
    // assignments below clear them.
    Object[] t = new Object[]{FKeyGenAlgorithm, FMacAlgorithm};
    for (int i = 0; i < t.length; i++)
      SBUtils.freeAndNil(new Object[]{t[i]});
    FKeyGenAlgorithm = null;
    FMacAlgorithm = null;
    super.Destroy();
  }

  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_POP_LINK_WITNESS_V2);
  }

  @Override
  public void loadFromBuffer(byte[] buffer, int offset, int length)
  {
    TElASN1ConstrainedTag FMsgTag = TElASN1ConstrainedTag.createInstance();
    try
    {
      // 48 is a constructed SEQUENCE; the buffer must hold that single top-level element and
      // nothing else.
      if (!FMsgTag.loadFromBuffer(buffer, offset, length) || (FMsgTag.getCount() != 1) || !FMsgTag.getField(0).checkType((byte)48, true))
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      TElASN1ConstrainedTag FTmpTag = (TElASN1ConstrainedTag)FMsgTag.getField(0);
      // The inner SEQUENCE must have exactly three fields: two SEQUENCEs (the algorithm
      // identifiers) and a primitive OCTET STRING (tag 4).
      if ((FTmpTag.getCount() != 3) || !FTmpTag.getField(0).checkType((byte)48, true)
        || !FTmpTag.getField(1).checkType((byte)48, true) || !FTmpTag.getField(2).checkType((byte)4, false))
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      FKeyGenAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)FTmpTag.getField(0));
      FMacAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)FTmpTag.getField(1));
      // getContent yields the witness octets without the tag and length.
      FWitness = ((TElASN1SimpleTag)FTmpTag.getField(2)).getContent();
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{FMsgTag});
    }
  }

  /**
   * Writes the fields in the order loadFromBuffer reads them; both algorithms must be set.
   */
  @Override
  public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length)
  {
    TElASN1ConstrainedTag FMsgTag = TElASN1ConstrainedTag.createInstance();
    try
    {
      FMsgTag.setTagId((byte)48);
      FKeyGenAlgorithm.saveToTag((TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true)));
      FMacAlgorithm.saveToTag((TElASN1ConstrainedTag)FMsgTag.getField(FMsgTag.addField(true)));
      TElASN1SimpleTag tag = (TElASN1SimpleTag)FMsgTag.getField(FMsgTag.addField(false));
      // The header is turned off because writeOctetString already produces the complete
      // tag-length-value.
      tag.setWriteHeader(false);
      tag.setContent(SBASN1.writeOctetString(FWitness));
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
  public static TElPopLinkWitnessV2Attribute create__fpcvirtualclassmethod__(Class cls)
  {
    return new TElPopLinkWitnessV2Attribute();
  }
}
