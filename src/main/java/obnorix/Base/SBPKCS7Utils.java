/*
 * Builds and reads the ASN.1 structures used by the PKCS#7 code: attribute lists and algorithm
 * identifiers. processAttributes and processAlgorithmIdentifier walk an already parsed tag tree
 * and check its shape against the tags SEQUENCE (0x30), OBJECT IDENTIFIER (0x06) and SET (0x31).
 * They copy OIDs and re-encoded child bytes into caller-supplied holders and report problems as
 * int codes rather than exceptions. saveAttributes and saveAlgorithmIdentifier work the other way,
 * adding children to a constrained tag supplied by the caller. Both savers write the stored bytes
 * with header output turned off, so those bytes must already be complete encodings, the kind the
 * readers obtain from saveToBuffer.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

public final class SBPKCS7Utils
{
  /**
   * Result codes are the facility base 7680 (ERROR_FACILITY_PKCS7) plus an offset from 1 through
   * 38; the process methods return 0 for success.
   */
  public static final int SB_PKCS7_ERROR_INVALID_ASN_DATA = 7681;
  public static final int SB_PKCS7_ERROR_NO_DATA = 7682;
  public static final int SB_PKCS7_ERROR_INVALID_CONTENT_INFO = 7683;
  public static final int SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE = 7684;
  public static final int SB_PKCS7_ERROR_INVALID_DATA = 7685;
  public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA = 7686;
  public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_VERSION = 7687;
  public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT = 7688;
  public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFOS = 7689;
  public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO = 7690;
  public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_VERSION = 7691;
  public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_KEY = 7692;
  public static final int SB_PKCS7_ERROR_INVALID_ISSUER = 7693;
  public static final int SB_PKCS7_ERROR_INVALID_ALGORITHM = 7694;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNED_DATA = 7695;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNED_DATA_VERSION = 7696;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFOS = 7697;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION = 7698;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFO = 7699;
  public static final int SB_PKCS7_ERROR_INTERNAL_ERROR = 7700;
  public static final int SB_PKCS7_ERROR_INVALID_ATTRIBUTES = 7701;
  public static final int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA = 7702;
  public static final int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA_VERSION = 7703;
  public static final int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA = 7704;
  public static final int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA_VERSION = 7705;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA = 7706;
  public static final int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA_VERSION = 7707;
  public static final int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA = 7708;
  public static final int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA_VERSION = 7709;
  public static final int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA = 7710;
  public static final int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA_CONTENT = 7711;
  public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA = 7712;
  public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_VERSION = 7713;
  public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_CONTENT = 7714;
  public static final int SB_PKCS7_ERROR_ASN_LIMIT_EXCEEDED = 7715;
  public static final int SB_PKCS7_ERROR_INVALID_AUTH_ENVELOPED_DATA = 7716;
  public static final int SB_PKCS7_ERROR_INVALID_AUTH_ENVELOPED_DATA_VERSION = 7717;
  public static final int SB_PKCS7_ERROR_INVALID_ORIGINATOR_INFO = 7718;
  
  public static final short ERROR_FACILITY_PKCS7 = (short)0x1e00; /* 7680 */
  
  /**
   * Adds one constrained child to tag for each attribute: its first field carries the attribute
   * type OID bytes and its second is a SET holding the attribute's values. tagBuffer is masked to
   * an unsigned byte and becomes the tag id of tag itself; with zero attributes only that id is
   * set.
   */
  public static final void saveAttributes(TElASN1ConstrainedTag tag, TElPKCS7Attributes attributes, byte tagBuffer)
  {
    TElASN1ConstrainedTag CurrentAttr;
    TElASN1SimpleTag SimpleTagObject;
    
    tag.setTagId((byte)(tagBuffer & 0xFF));
    // The do-while starts the index at -1 and increments first, so it visits J = 0..getCount()-1.
    // The surrounding if skips it when the count is 0, since a do-while would otherwise run once;
    // for example, 3 attributes give I = 2 and J takes 0, 1 and 2.
    int I = attributes.getCount() - 1;
    if (I >= 0)
    {
      int J = -1;
      do
      {
        J++;
        CurrentAttr = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        SimpleTagObject = (TElASN1SimpleTag)TaggedFields.addTaggedField(CurrentAttr, (byte)0x30, false);
        // The field returned by TaggedFields.addTaggedField is forced to tag 0x06 whatever id it
        // was created with, so it is written as an OBJECT IDENTIFIER holding the raw type bytes
        // from FAttributes.
        SimpleTagObject.setTagId((byte)0x06);
        SimpleTagObject.setContent(attributes.FAttributes.getItem(J));
        // CurrentAttr is reassigned to the new SET child, so the inner loop appends values inside
        // the SET rather than beside the OID.
        CurrentAttr = (TElASN1ConstrainedTag)CurrentAttr.getField(CurrentAttr.addField(true));
        CurrentAttr.setTagId((byte)0x31);
        int K = (int)attributes.getValue(J).getCount() - 1;
        if (K >= 0)
        {
          int LC_1 = -1;
          do
          {
            LC_1++;
            SimpleTagObject = (TElASN1SimpleTag)CurrentAttr.getField(CurrentAttr.addField(false));
            // Header output is off because each stored value is expected to be a complete encoding
            // already, as processAttributes stores them; writing a header would wrap the value a
            // second time.
            SimpleTagObject.setWriteHeader(false);
            SimpleTagObject.setContent(attributes.getValue(J).getItem(LC_1));
          } while (K > LC_1);
        }
      } while (I > J);
    }
  }
  
  /**
   * Parses an algorithm-identifier tag into out-parameters: algId[0] gets the OID content bytes,
   * and parameters[0] gets the encoding of the optional second field, or an empty array when there
   * is none. Returns 0 or SB_PKCS7_ERROR_INVALID_ALGORITHM. Every error return comes before
   * algId[0] is written, so on failure neither holder is touched.
   */
  public static final int processAlgorithmIdentifier(TElASN1CustomTag tag, byte[][] algId, byte[][] parameters, boolean isInternal)
  {
    TElASN1ConstrainedTag mainTag;
    TElASN1CustomTag customTag;
    
    // isInternal relaxes only the outer tag-id check; a primitive tag is rejected either way.
    // Example: a constrained tag with id 0xA0 passes only when isInternal is true.
    if ((!tag.getIsConstrained()) || (!isInternal && ((tag.getTagId() & 0xFF) != 0x30)))
      return SB_PKCS7_ERROR_INVALID_ALGORITHM;
    
    mainTag = (TElASN1ConstrainedTag)tag;
    
    // Exactly one or two children are accepted: the OID and at most one parameters field.
    if ((mainTag.getCount() > 2) || (mainTag.getCount() < 1))
      return SB_PKCS7_ERROR_INVALID_ALGORITHM;

    int Result = 0 /* ok */;
    if ((mainTag.getField(0).getIsConstrained()) || ((mainTag.getField(0).getTagId() & 0xFF) != 6))
      return SB_PKCS7_ERROR_INVALID_ALGORITHM;
    
    algId[0] = ((TElASN1SimpleTag)mainTag.getField(0)).getContent();
    // With a single child, parameters[0] is set to SBUtils.emptyArray() instead of keeping
    // whatever the caller passed in.
    if (mainTag.getCount() != 2)
    {
      parameters[0] = SBUtils.emptyArray();
      return Result;
    }
    
    // the first save obtains the required size, the second one writes the encoding
    if (!mainTag.getField(1).getIsConstrained())
    {
      // Both branches do the same work and differ only in how the second field is cast. The buffer
      // is emptied first, so the sizing call reports the needed length in bufferSizeHolder[0].
      parameters[0] = (byte [])ArrayHelper.copyBytes(parameters[0], new byte[0], false, true);
      customTag = (TElASN1SimpleTag)mainTag.getField(1);
      byte [][] resultHolder = new byte [1][];
      ArrayHelper.setSlot(resultHolder, 0);
      resultHolder[0] = parameters[0];
      int [] bufferSizeHolder = {0};
      customTag.saveToBuffer(resultHolder, bufferSizeHolder);
      parameters[0] = resultHolder[0];
      parameters[0] = (byte [])ArrayHelper.copyBytes(parameters[0], new byte[bufferSizeHolder[0]], false, true);
      customTag = (TElASN1SimpleTag)mainTag.getField(1);
      byte [][] resultHolder1 = new byte [1][];
      ArrayHelper.setSlot(resultHolder1, 0);
      resultHolder1[0] = parameters[0];
      customTag.saveToBuffer(resultHolder1, bufferSizeHolder);
      parameters[0] = resultHolder1[0];
      // Copying into a new array of bufferSizeHolder[0] bytes leaves parameters[0] exactly as long
      // as the encoding written by the second saveToBuffer call.
      parameters[0] = (byte [])ArrayHelper.copyBytes(parameters[0], new byte[bufferSizeHolder[0]], false, true);
    }
    else
    {
      parameters[0] = (byte [])ArrayHelper.copyBytes(parameters[0], new byte[0], false, true);
      customTag = (TElASN1ConstrainedTag)mainTag.getField(1);
      byte [][] resultHolder = new byte [1][];
      ArrayHelper.setSlot(resultHolder, 0);
      resultHolder[0] = parameters[0];
      int [] bufferSizeHolder = {0};
      customTag.saveToBuffer(resultHolder, bufferSizeHolder);
      parameters[0] = resultHolder[0];
      parameters[0] = (byte [])ArrayHelper.copyBytes(parameters[0], new byte[bufferSizeHolder[0]], false, true);
      customTag = (TElASN1ConstrainedTag)mainTag.getField(1);
      byte [][] resultHolder1 = new byte [1][];
      ArrayHelper.setSlot(resultHolder1, 0);
      resultHolder1[0] = parameters[0];
      customTag.saveToBuffer(resultHolder1, bufferSizeHolder);
      parameters[0] = resultHolder1[0];
      parameters[0] = (byte [])ArrayHelper.copyBytes(parameters[0], new byte[bufferSizeHolder[0]], false, true);
    }
    return Result;
  }
  
  /**
   * Fills attributes from a constrained tag whose children are attribute sequences. For each child
   * J it stores the type OID bytes at J, the whole re-encoded child as the raw sequence at J, and
   * each re-encoded member of the child's SET as a value of J. Returns 0 on success, including
   * when tag has no children. On the first malformed child it returns
   * SB_PKCS7_ERROR_INVALID_ATTRIBUTES, and attributes added before that child stay in the
   * collection.
   */
  public static final int processAttributes(TElASN1CustomTag tag, TElPKCS7Attributes attributes)
  {
    byte [] RawAttr = new byte [0];
    byte [] RawVal = new byte [0];
    TElASN1ConstrainedTag MainTag;
    TElASN1ConstrainedTag CurrentAttr;
    TElASN1ConstrainedTag AllValTag;
    TElASN1CustomTag CurrentVal;
    // The count is reset before any check, so a primitive tag returns with attributes empty rather
    // than still holding the results of an earlier call.
    attributes.setCount(0);
    if (tag.getIsConstrained())
    {
      MainTag = (TElASN1ConstrainedTag)tag;
      int I = (int)MainTag.getCount() - 1;
      if (I >= 0)
      {
        int J = -1;
        do
        {
          J++;

          // Each child must be a constrained SEQUENCE (0x30). It is encoded into RawAttr before
          // its inner shape is checked.
          if ((MainTag.getField(J).getIsConstrained()) && ((MainTag.getField(J).getTagId() & 0xFF) == 0x30))
          {
            CurrentAttr = (TElASN1ConstrainedTag)MainTag.getField(J);
            // the first save obtains the required size, the second one writes the encoding
            byte [] resized = (byte [])ArrayHelper.copyBytes(RawAttr, new byte[0], false, true);
            byte [][] resultHolder = new byte [1][];
            ArrayHelper.setSlot(resultHolder, 0);
            resultHolder[0] = resized;
            int [] bufferSizeHolder = {0};
            CurrentAttr.saveToBuffer(resultHolder, bufferSizeHolder);
            byte [] sized = (byte [])ArrayHelper.copyBytes(resultHolder[0], new byte[bufferSizeHolder[0]], false, true);
            byte [][] resultHolder1 = new byte [1][];
            ArrayHelper.setSlot(resultHolder1, 0);
            resultHolder1[0] = sized;
            CurrentAttr.saveToBuffer(resultHolder1, bufferSizeHolder);
            RawAttr = resultHolder1[0];
            // The child must have at least two fields: a primitive OID (0x06) first and a
            // constrained SET (0x31) second; fields past the second are ignored. The count test
            // comes first, so getField(0) and getField(1) are never reached on a shorter child.
            if ((CurrentAttr.getCount() < 2) || ((CurrentAttr.getField(0).getIsConstrained()) == true) || ((CurrentAttr.getField(0).getTagId() & 0xFF) != 6) || (CurrentAttr.getField(1).getIsConstrained() == false) || ((CurrentAttr.getField(1).getTagId() & 0xFF) != 0x31))
              return SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
          }
          else
            return SB_PKCS7_ERROR_INVALID_ATTRIBUTES;

          // The count grows by one for each accepted child, so index J always addresses the slot
          // just created.
          attributes.setCount((int)attributes.getCount() + 1);
          attributes.setAttribute(J, SBBufferUtils.cloneArray(((TElASN1SimpleTag)CurrentAttr.getField(0)).getContent()));

          // cloneArray keeps the stored copy separate from RawAttr, which is later handed to
          // SBUtils.releaseArrays.
          attributes.setRawAttributeSequence(J, SBBufferUtils.cloneArray(RawAttr));
          AllValTag = (TElASN1ConstrainedTag)CurrentAttr.getField(1);
          int K = (int)AllValTag.getCount() - 1;
          if (K >= 0)
          {
            int LC_1 = -1;
            do
            {
              LC_1++;
              byte [] resized = (byte [])ArrayHelper.copyBytes(RawVal, new byte[0], false, true);
              CurrentVal = AllValTag.getField(LC_1);
              byte [][] resultHolder = new byte [1][];
              ArrayHelper.setSlot(resultHolder, 0);
              resultHolder[0] = resized;
              int [] bufferSizeHolder = {0};
              CurrentVal.saveToBuffer(resultHolder, bufferSizeHolder);
              byte [] sized = (byte [])ArrayHelper.copyBytes(resultHolder[0], new byte[bufferSizeHolder[0]], false, true);
              CurrentVal = AllValTag.getField(LC_1);
              byte [][] resultHolder1 = new byte [1][];
              ArrayHelper.setSlot(resultHolder1, 0);
              resultHolder1[0] = sized;
              CurrentVal.saveToBuffer(resultHolder1, bufferSizeHolder);
              RawVal = resultHolder1[0];

              // Each value is kept in the form written by saveToBuffer, which saveAttributes
              // writes back with header output disabled.
              attributes.getValue(J).add(RawVal);
            } while (K > LC_1);
          }
        } while (I > J);
      }
      byte [][] rawValHolder = new byte [1][];
      ArrayHelper.setSlot(rawValHolder, 0);
      rawValHolder[0] = RawVal;
      byte [][] rawAttrHolder = new byte [1][];
      ArrayHelper.setSlot(rawAttrHolder, 0);
      rawAttrHolder[0] = RawAttr;
      SBUtils.releaseArrays(rawValHolder, rawAttrHolder);
      return 0 /* ok */;
    }
    return SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
  }
  
  
  /**
   * Builds an algorithm identifier in tag: an OID child holding a copy of algId, then an optional
   * parameters child. tagBuffer is read as an unsigned byte and sets the outer tag id; 0 selects
   * SEQUENCE (0x30).
   */
  public static final void saveAlgorithmIdentifier(TElASN1ConstrainedTag tag, byte [] algId, byte [] parameters, byte tagBuffer, boolean isInternal)
  {
    int tagBufferInt = tagBuffer & 0xFF;

    if (tagBufferInt != 0)
      tag.setTagId((byte)tagBufferInt);
    else
      tag.setTagId((byte)0x30);

    TElASN1SimpleTag SimpleTagObject = (TElASN1SimpleTag)tag.getField(tag.addField(false));
    SimpleTagObject.setTagId((byte)0x06);
    SimpleTagObject.setContent(SBBufferUtils.cloneArray(algId));
    // The parameters field is written when parameters has bytes, or when isInternal is true even
    // without any. Example: empty parameters with isInternal false give only the OID; with
    // isInternal true they give the OID followed by an empty NULL (0x05).
    if (((parameters != null && parameters.length > 0) || (isInternal)))
    {
      SimpleTagObject = (TElASN1SimpleTag)tag.getField(tag.addField(false));
      SimpleTagObject.setContent(SBBufferUtils.cloneArray(parameters));
      // Non-empty parameters are written without a header, so they must already be a complete
      // encoding of the field.
      if ((parameters == null || parameters.length == 0))
        SimpleTagObject.setTagId((byte)0x05);
      else
        SimpleTagObject.setWriteHeader(false);
    }
  }

}
