package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetRequest extends TElKMIPRequestBatchItem
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Unique Identifier of the object to retrieve.
   */
  protected String FUniqueIdentifier;
  /**
   * Optionally, the Key Format Type requested for the response.
   */
  protected int FKeyFormatType;
  /**
   * Optionally, the Key Compression Type requested for the response.
   */
  protected int FKeyCompressionType;
  /**
   * Optionally, the Key Wrapping Specification structure specifies keys and 
   other information for wrapping the returned key.
   */
  protected TELKMPKeyWrappingSpecification FKeyWrappingSpecification;

  /**
   * Fields keep Java defaults here, so the unique identifier starts as null rather than an empty
   * string.
   */
  public TElKMIPGetRequest()
  {
    
  }

  public TElKMIPGetRequest(int usageMask, 
                           byte[] asyncCorrelationValue)
  {
    super(usageMask, asyncCorrelationValue);
  }

  public TElKMIPGetRequest(String uniqueIdentifier, 
                           byte[] asyncCorrelationValue)
  {
    // Operation code 10 is Get.
    super(10, asyncCorrelationValue);
    // Zero for both types and a null specification mean none of these optional fields is written.
    FKeyWrappingSpecification = null;
    FKeyFormatType = 0;
    FKeyCompressionType = 0;
    FUniqueIdentifier = uniqueIdentifier;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    if(FKeyWrappingSpecification != null)
    {
      // freeAndNil works on an array slot, so the field is read back afterwards and becomes null.
      Object[] freeHelperArr = new Object[1];
      freeHelperArr[0] = FKeyWrappingSpecification;
      SBUtils.freeAndNil(freeHelperArr);
      FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) freeHelperArr[0];
    }
    super.Destroy();
  }

  /**
   * Assign the other request to this request.
   * @param src The source request.
   */
  @Override
  public void assign(TElKMIPRequestBatchItem src)
  {
    // The type is checked before super.assign, so a mismatched source leaves this request
    // unchanged.
    if(!(src instanceof TElKMIPGetRequest))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(src);
    // Copy all properties representing Get Payload fields.
    // Fields are either assigned directly, or as a whole structure
    // with explicit support of assignment.
    FUniqueIdentifier = ((TElKMIPGetRequest) src).getUniqueIdentifier();
    FKeyFormatType = ((TElKMIPGetRequest) src).getKeyFormatType();
    FKeyCompressionType = ((TElKMIPGetRequest) src).getKeyCompressionType();
    // Going through the setter gives this request its own copy, so the two requests never share a
    // structure.
    setKeyWrappingSpecification(((TElKMIPGetRequest) src).getKeyWrappingSpecification());
  }

  @Override
  public void clear()
  {
    super.clear();
    // Reset all fields to defaults
    FUniqueIdentifier = "";
    FKeyFormatType = 0;
    FKeyCompressionType = 0;
    if(FKeyWrappingSpecification != null)
    {
      Object[] freeHelperArr = new Object[1];
      freeHelperArr[0] = FKeyWrappingSpecification;
      SBUtils.freeAndNil(freeHelperArr);
      FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) freeHelperArr[0];
    }
  }

  public int getKeyCompressionType()
  {
    return FKeyCompressionType;
  }

  /**
   * Optionally, the Key Format Type requested for the response.
   */
  public int getKeyFormatType()
  {
    return FKeyFormatType;
  }

  /**
   * Optionally, the Key Wrapping Specification for the returned key.
   */
  public TELKMPKeyWrappingSpecification getKeyWrappingSpecification()
  {
    return FKeyWrappingSpecification;
  }

  public String getUniqueIdentifier()
  {
    return FUniqueIdentifier;
  }

  /**
   * Check if there is enough of data set, so that the object can be 
   serialized.
   @return True if the object is ready for serialization, False otherwise.
   */
  @Override
  public boolean isSet()
  {
    // No payload field is required here, so an empty payload still counts as set.
    if(!(super.isSet()))
    {
      return false;
    }
    return true;
  }

  /**
   * Load data for this request from the given node.
   * @param src The node to load data from.
   * @param raiseErrors Controls whether parsing errors are raised via 
   exceptions or stored in the Load Result Code/Message
   */
  @Override
  public void loadFromNode(TElKMIPNode src, boolean raiseErrors)
  {
    int i;
    int m;
    TElKMIPNode t;
    boolean uniqueIdentifierFound = false;
    boolean keyFormatTypeFound = false;
    boolean keyCompressionTypeFound = false;
    boolean keyWrappingSpecificationFound = false;
    // The tag check runs before clear(), so a node with the wrong tag leaves the current fields
    // untouched and only sets the load result.
    if(!(SBBufferUtils.compareContent(src.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
      // Incorrect tag name - abort.
      int[] handlerArr0 = new int[1];
      // parsingError reports through one-element arrays, so the load result and message are copied
      // in and then read back after the call.
      handlerArr0[0] = FLoadResult;
      String[] handlerArr1 = new String[1];
      ArrayHelper.initStrings(handlerArr1, 0);
      handlerArr1[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5,"Wrong Tag Name", raiseErrors, handlerArr0, handlerArr1);
      FLoadResult = handlerArr0[0];
      FLoadErrorMessage = handlerArr1[0];
      return;
    }
    // Clear any existing content
    clear();

    // Load Batch Item from src.
    i = baseLoadFromNode(src, true);
    // baseLoadFromNode returns the index of the request payload child, or a negative value when it
    // is missing or invalid.
    if(i <= -(1))
    {
      // Item not found or incorrect
      int[] handlerArr2 = new int[1];
      handlerArr2[0] = FLoadResult;
      String[] handlerArr3 = new String[1];
      ArrayHelper.initStrings(handlerArr3, 0);
      handlerArr3[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5,"Invalid Batch Item", raiseErrors, handlerArr2, handlerArr3);
      FLoadResult = handlerArr2[0];
      FLoadErrorMessage = handlerArr3[0];
    }
    else
    {
      // Request payload node.
      t = src.getChildNode(i);
      // Now, load all the fields of the request payload.
      for(m = 0; m <= t.getChildNodesCount() - 1; m++ )
      {
        if(SBBufferUtils.compareContent(t.getChildNode(m).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
        {
          // Unique Identifier
          if(!uniqueIdentifierFound)
          {
            uniqueIdentifierFound = true;
          }
          else
          {
            // Field is a duplicate.
            int[] handlerArr4 = new int[1];
            handlerArr4[0] = FLoadResult;
            String[] handlerArr5 = new String[1];
            ArrayHelper.initStrings(handlerArr5, 0);
            handlerArr5[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,"Message contains duplicate fields", raiseErrors, handlerArr4, handlerArr5);
            FLoadResult = handlerArr4[0];
            FLoadErrorMessage = handlerArr5[0];
          }
          // The value is still stored after a duplicate is reported, so when parsingError returns,
          // the last occurrence wins.
          FUniqueIdentifier = t.getChildNode(m).getValueAsString();
        }
        else if(SBBufferUtils.compareContent(t.getChildNode(m).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE))
        {
          // Key Format Type
          if(!keyFormatTypeFound)
          {
            keyFormatTypeFound = true;
          }
          else
          {
            // Field is a duplicate.
            int[] handlerArr6 = new int[1];
            handlerArr6[0] = FLoadResult;
            String[] handlerArr7 = new String[1];
            ArrayHelper.initStrings(handlerArr7, 0);
            handlerArr7[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,"Message contains duplicate fields", raiseErrors, handlerArr6, handlerArr7);
            FLoadResult = handlerArr6[0];
            FLoadErrorMessage = handlerArr7[0];
          }
          FKeyFormatType = t.getChildNode(m).getValueAsInteger();
          // Valid values are 1..21 (unsigned comparison).
          if((FKeyFormatType - 1 ^ 0x80000000) >= -(2147483627))
          {
            int[] handlerArr8 = new int[1];
            handlerArr8[0] = FLoadResult;
            String[] handlerArr9 = new String[1];
            ArrayHelper.initStrings(handlerArr9, 0);
            handlerArr9[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(4,"Unknown Key Format Type", raiseErrors, handlerArr8, handlerArr9);
            FLoadResult = handlerArr8[0];
            FLoadErrorMessage = handlerArr9[0];
          }
        }
        else if(SBBufferUtils.compareContent(t.getChildNode(m).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE))
        {
          // Key Compression Type
          if(!keyCompressionTypeFound)
          {
            keyCompressionTypeFound = true;
          }
          else
          {
            // Field is a duplicate.
            int[] handlerArr10 = new int[1];
            handlerArr10[0] = FLoadResult;
            String[] handlerArr11 = new String[1];
            ArrayHelper.initStrings(handlerArr11, 0);
            handlerArr11[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,"Message contains duplicate fields", raiseErrors, handlerArr10, handlerArr11);
            FLoadResult = handlerArr10[0];
            FLoadErrorMessage = handlerArr11[0];
          }
          FKeyCompressionType = t.getChildNode(m).getValueAsInteger();
          // Valid values are 1..4 (unsigned comparison).
          if((FKeyCompressionType - 1 ^ 0x80000000) >= -(2147483644))
          {
            int[] handlerArr12 = new int[1];
            handlerArr12[0] = FLoadResult;
            String[] handlerArr13 = new String[1];
            ArrayHelper.initStrings(handlerArr13, 0);
            handlerArr13[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(4,"Unknown Key Compression Type", raiseErrors, handlerArr12, handlerArr13);
            FLoadResult = handlerArr12[0];
            FLoadErrorMessage = handlerArr13[0];
          }
        }
        else if(SBBufferUtils.compareContent(t.getChildNode(m).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))
        {
          // Key Wrapping Specification
          if(!keyWrappingSpecificationFound)
          {
            keyWrappingSpecificationFound = true;
          }
          else
          {
            // Field is a duplicate.
            int[] handlerArr14 = new int[1];
            handlerArr14[0] = FLoadResult;
            String[] handlerArr15 = new String[1];
            ArrayHelper.initStrings(handlerArr15, 0);
            handlerArr15[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,"Message contains duplicate fields", raiseErrors, handlerArr14, handlerArr15);
            FLoadResult = handlerArr14[0];
            FLoadErrorMessage = handlerArr15[0];
          }

          // A new structure is created for every occurrence, so a duplicate replaces the one
          // loaded before it.
          FKeyWrappingSpecification = new TELKMPKeyWrappingSpecification();

          try 
          {
            FKeyWrappingSpecification.loadFromNode(t.getChildNode(m));
          }
          catch(Throwable __ex)
          {
            // A structure that fails to load is freed, so the field is null rather than
            // half-filled.
            Object[] freeHelperArr = new Object[1];
            freeHelperArr[0] = FKeyWrappingSpecification;
            SBUtils.freeAndNil(freeHelperArr);
            FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) freeHelperArr[0];
            int[] handlerArr16 = new int[1];
            handlerArr16[0] = FLoadResult;
            String[] handlerArr17 = new String[1];
            ArrayHelper.initStrings(handlerArr17, 0);
            handlerArr17[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,"Invalid Key Wrapping Specification", raiseErrors, handlerArr16, handlerArr17);
            FLoadResult = handlerArr16[0];
            FLoadErrorMessage = handlerArr17[0];
          }
        }
        else
        {
          // Unknown field.
          int[] handlerArr18 = new int[1];
          handlerArr18[0] = FLoadResult;
          String[] handlerArr19 = new String[1];
          ArrayHelper.initStrings(handlerArr19, 0);
          handlerArr19[0] = FLoadErrorMessage;
          SBKMIPCommon.parsingError(2,"Message contains unknown field(s)", raiseErrors, handlerArr18, handlerArr19);
          FLoadResult = handlerArr18[0];
          FLoadErrorMessage = handlerArr19[0];
        }
      }
    }
    // This runs even after "Invalid Batch Item" was reported above, so a second error may follow.
    if(!isSet())
    {
      // Some fields are missing, or incorrect.
      int[] handlerArr20 = new int[1];
      handlerArr20[0] = FLoadResult;
      String[] handlerArr21 = new String[1];
      ArrayHelper.initStrings(handlerArr21, 0);
      handlerArr21[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5,"Invalid Batch Item", raiseErrors, handlerArr20, handlerArr21);
      FLoadResult = handlerArr20[0];
      FLoadErrorMessage = handlerArr21[0];
    }
  }

  /**
   * Serialize the request into the specified parent node.
   * @param result The node to save data into.
   */
  @Override
  public void saveToNode(TElKMIPNode result)
  {
    int i;
    // Unlike loading, saving always throws on an incomplete item instead of recording a result
    // code.
    if(!isSet())
    {
      throw new EElKMIPError("Invalid Batch Item");
    }
    // The base header is written first, so the payload node is appended after the operation and
    // batch item fields at the same depth.
    super.saveToNode(result);
    // First, create the request payload node on the same level
    // of depth as operation/unique batch item id/etc.
    i = result.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

    // Now, save all the fields of the request payload.
    if(FUniqueIdentifier != null && FUniqueIdentifier .length() != 0)
    {
      // Unique Identifier
      // Use shortcut to directly insert a Text String node.
      result.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 
      		7, FUniqueIdentifier));
    }
    // Zero means "not requested", and the field is omitted; the setters never accept zero, so only
    // clear() or construction produces it.
    if(FKeyFormatType > 0)
    {
      // Key Format Type
      // Use shortcut to directly insert an Enumeration node.
      result.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 
      		5, FKeyFormatType, null));
    }
    if(FKeyCompressionType > 0)
    {
      // Key Compression Type
      // Use shortcut to directly insert an Enumeration node.
      result.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE), 
      		5, FKeyCompressionType, null));
    }
    // A specification that exists but is not set is left out of the payload.
    if(FKeyWrappingSpecification != null && FKeyWrappingSpecification.isSet())
    {
      // Key Wrapping Specification
      // Call the structure's own method to do the actual saving.
      FKeyWrappingSpecification.saveToNode(
      	result.getChildNode(i).getChildNode(
      		result.getChildNode(i).addChildNode(null)
      		)
      	);
    }
  }

  /**
   * Accepts 1..4 only; zero cannot be set here.
   */
  public final void setKeyCompressionType(int value)
  {
    if((value - 1 ^ 0x80000000) >= -(2147483644))
    {
      throw new EElKMIPError("Unknown Key Compression Type");
    }
    FKeyCompressionType = value;
  }

  /**
   * Accepts 1..21 only; zero cannot be set here.
   */
  public final void setKeyFormatType(int value)
  {
    if((value - 1 ^ 0x80000000) >= -(2147483627))
    {
      throw new EElKMIPError("Unknown Key Format Type");
    }
    FKeyFormatType = value;
  }

  public final void setKeyWrappingSpecification(TELKMPKeyWrappingSpecification value)
  {
    // The previous structure is always released, so passing null simply removes the specification.
    if(FKeyWrappingSpecification != null)
    {
      Object[] freeHelperArr = new Object[1];
      freeHelperArr[0] = FKeyWrappingSpecification;
      SBUtils.freeAndNil(freeHelperArr);
      FKeyWrappingSpecification = (TELKMPKeyWrappingSpecification) freeHelperArr[0];
    }
    if(value != null)
    {
      // A fresh instance is filled from value, and the caller keeps ownership of the object it
      // passed in.
      FKeyWrappingSpecification = new TELKMPKeyWrappingSpecification();
      FKeyWrappingSpecification.assign(value);
    }
  }

  /**
   * No check is made; a null or empty identifier is omitted when saving.
   */
  public void setUniqueIdentifier(String value)
  {
    FUniqueIdentifier = value;
  }

}
