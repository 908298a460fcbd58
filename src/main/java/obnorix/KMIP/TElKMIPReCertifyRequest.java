/*
 * Holds the fields of a re-certify request batch item and converts them to and from a tree of KMIP
 * nodes. loadFromNode checks the batch-item tag, clears all fields, lets the base class locate the
 * payload child, then fills each field from that payload's children. Duplicates, unknown tags and
 * bad values are reported through SBKMIPCommon.parsingError. saveToNode does the reverse: it
 * refuses to write unless isSet passes and emits only fields that hold a value. The template
 * attribute object is created in every constructor and is reused by clear, assign and load rather
 * than replaced, so a reference from getTemplateAttribute stays tied to this request.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPReCertifyRequest extends TElKMIPRequestBatchItem 
{
  /**
   * Raw request bytes. setCertificateRequest stores a copy of the caller's array, while
   * loadFromNode stores whatever the node returns.
   */
  protected byte[] FCertificateRequest;
  protected String FUniqueIdentifier;
  /**
   * Zero means unset. setCertificateRequestType only accepts 1 to 4, but loadFromNode can leave
   * other values here.
   */
  protected int FCertificateRequestType;
  /**
   * Written out only when greater than zero, so 0 and negative values are left out of the saved
   * payload.
   */
  protected int FOffset;
  /**
   * Created in each constructor and only reassigned by Destroy, so clear, assign and loadFromNode
   * all work on this one instance.
   */
  protected TElKMIPTemplateAttribute FTemplateAttribute;
  
  public void Destroy()
  {
    // freeAndNil takes an array slot, so the field is wrapped and then read back to pick up
    // whatever freeAndNil left in the slot.
    Object[] v = new Object[]{FTemplateAttribute};
    SBUtils.freeAndNil(v);
    FTemplateAttribute = (TElKMIPTemplateAttribute)v[0];
    
    super.Destroy();
  }
  
  /**
   * Copies every field from another re-certify request. Any other batch item type is rejected
   * before anything is changed, including the base fields.
   */
  public void assign(TElKMIPRequestBatchItem source) {
  	if (source instanceof TElKMIPReCertifyRequest)
  	{
  		super.assign(source);
  		TElKMIPReCertifyRequest rrc = (TElKMIPReCertifyRequest)source;
  		FUniqueIdentifier = rrc.getUniqueIdentifier();
		FCertificateRequestType = rrc.getCertificateRequestType();
		// Goes through the setter so this request gets its own copy of the bytes instead of
		// sharing the source array.
		setCertificateRequest(rrc.getCertificateRequest());
		  FOffset = rrc.getOffset();
  		// Copies into the existing template object instead of sharing the source's, so later edits
  		// to either request stay separate.
  		FTemplateAttribute.assign(rrc.getTemplateAttribute());
  	}
  	else
  		throw new EElKMIPError("Invalid type cast");

  }

  public void clear() {
    super.clear();
    FCertificateRequestType = 0;
    FOffset = 0;
    FUniqueIdentifier = "";
    // Empty rather than null, and isSet and saveToNode both treat this as no request.
    FCertificateRequest = SBUtils.emptyArray();    
    FTemplateAttribute.clear();
  }

  public byte[] getCertificateRequest() {
    return FCertificateRequest;
  }

  public int getCertificateRequestType() {
    return FCertificateRequestType;
  }

  public int getOffset() {
    return FOffset;
  }

  public TElKMIPTemplateAttribute getTemplateAttribute() {
    return FTemplateAttribute;
  }

  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }

  /**
   * A request body is optional, but if one is present it needs a type above zero. A 10-byte
   * request with type 0 fails, while an empty request passes whatever the type.
   */
  public boolean isSet() {
    boolean result = super.isSet();
    if (!result)
      return result;

    result =
            (FCertificateRequest == null) ||
            (FCertificateRequest.length == 0) ||
                    ((FCertificateRequest != null) && (FCertificateRequest.length > 0) && (FCertificateRequestType > 0))
    ;
    return result;
  }

  public void loadFromNode(TElKMIPNode parent, boolean throwOnError) {
    boolean uIFound = false;
    boolean rTypeFound = false;
    boolean rFound = false;
    boolean oFound = false;
    boolean taFound = false;

    // A node with the wrong tag is rejected before clear runs, so the fields keep their previous
    // values.
    if (!SBBufferUtils.compareContent(parent.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      // The error code and message travel through one-element arrays so parsingError can update
      // them. They are copied back into the fields right after, and the same pattern repeats for
      // every error below.
      int[] loadResult = {FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", throwOnError, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }

    // Clearing first means fields absent from the payload come out at their defaults instead of
    // leftovers from an earlier load.
    this.clear();
    // The base class reads its own fields and returns the index of the payload child, or -1 when
    // there is none.
    int index = super.baseLoadFromNode(parent, true);

    if (index > -1)
    {
      TElKMIPNode node = parent.getChildNodes(index);

      int high = node.getChildNodesCount() - 1;
      // Each payload child is matched by tag. When a tag appears twice the error is recorded, but
      // the later value still overwrites the earlier one.
      for (index = 0; index <= high; index++)
      {
        if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
        {
          if (!uIFound)
            uIFound = true;
          else
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          FUniqueIdentifier = node.getChildNodes(index).getValueAsString();

        }
        else if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))
        {
          if (!rTypeFound)
            rTypeFound = true;
          else
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          // the value is kept even when it is out of range
          FCertificateRequestType = node.getChildNodes(index).getValueAsInteger();
          if (FCertificateRequestType < 1 || FCertificateRequestType > 4)
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(4, "Unknown Certificate Request Type", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }

        }
        else if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST))
        {
          if (!rFound)
            rFound = true;
          else
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          FCertificateRequest = node.getChildNodes(index).getValueAsByteArray();

        }
        else if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET))
        {
          if (!oFound)
            oFound = true;
          else
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          FOffset = node.getChildNodes(index).getValueAsInteger();

        }
        else if (SBBufferUtils.compareContent(node.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
        {
          if (!taFound)
            taFound = true;
          else
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          // Any failure while parsing the attributes is turned into a parsing error, so the loop
          // goes on to the remaining children.
          try
          {
            FTemplateAttribute.loadFromNode(node.getChildNodes(index));
          }
          catch (Throwable ee)
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Attribute", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }

        }
        else
        {
            // Any payload tag not matched by the branches above is recorded as an unknown field.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", throwOnError, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }

      }
    }
    else
    {
      int[] loadResult = {FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", throwOnError, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
    }

    // Runs even after earlier errors, so a loaded non-empty request whose type was never read
    // (left at 0) gets one more error here.
    if (!isSet())
    {
      int[] loadResult = {FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", throwOnError, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
    }
  }

  public void saveToNode(TElKMIPNode parent) {
    TElKMIPNode node;
    int index;

    // Throws rather than writing a partial item, so callers must set a type whenever they set
    // request bytes.
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");

    // The base class writes its own part into parent first, and the payload node is then appended
    // after it.
    super.saveToNode(parent);

    index = parent.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    node = parent.getChildNodes(index);

    // Each field is added only when it holds a value, so a null or empty identifier and an empty
    // request are both omitted.
    if ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0))
      node.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

    if (FCertificateRequestType > 0)
      node.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE), 5, FCertificateRequestType, null));

    if ((FCertificateRequest != null) && (FCertificateRequest.length > 0))
      node.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST), 8, FCertificateRequest));

    if (FOffset > 0)
      node.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffset, null));

    // The template is saved only when it has content, through a helper given the parent, the
    // payload index and the payload node.
    if (FTemplateAttribute.isSet())
      FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(parent, index, null, node),
                                    TSBKMIPTemplateAttributeType.tatDefault);
  }

  /**
   * Passes the fixed tag 7 to the base class. Type and offset start at zero, meaning not set.
   */
  public TElKMIPReCertifyRequest(String uniqueIdentifier,
                              byte[] authentication) {
	  super(7, authentication);
    FUniqueIdentifier = uniqueIdentifier;
    FCertificateRequestType = 0;
    FOffset = 0;
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  /**
   * Only the template is created here, so the other fields keep Java defaults, such as a null
   * identifier and null request bytes, until set or cleared.
   */
  public TElKMIPReCertifyRequest(int tag, byte[] authentication) {
	super(tag, authentication);
    FTemplateAttribute = new TElKMIPTemplateAttribute();

  }
  
  public TElKMIPReCertifyRequest() {
	  super();
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }


  public void setUniqueIdentifier(String uniqueIdentifier)
  {
    FUniqueIdentifier = uniqueIdentifier;
  }


  public final void setCertificateRequest(byte[] certificateRequest)
  {
    // Copies the array so later changes to the caller's array do not alter this request.
    FCertificateRequest = SBBufferUtils.cloneArray(certificateRequest);
  }

  public final void setCertificateRequestType(int certificateRequestType)
  {
    // Accepts 1 through 4 only. For example, 0 or 5 throws and leaves the stored type unchanged.
    if (certificateRequestType < 1 || certificateRequestType > 4)
      throw new EElKMIPError("Unknown Certificate Request Type");
    FCertificateRequestType = certificateRequestType;
  }

  public void setOffset(int offset)
  {
    // No range check here; values of 0 or below are simply not written by saveToNode.
    FOffset = offset;
  }

  
  /**
   * Calls a helper whose body is empty, so loading the class runs no further setup.
   */
  static
  {
      fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
