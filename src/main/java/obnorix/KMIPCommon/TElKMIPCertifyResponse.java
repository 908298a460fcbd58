/*
 * Keeps the outcome of one batch item, a unique identifier plus a template attribute, and converts
 * it to and from a TElKMIPNode tree. saveToNode writes the base item fields, then, unless the
 * result status is 1, a response payload child holding the identifier and, if set, the template
 * attribute. loadFromNode does the reverse, sending each problem it finds to
 * SBKMIPCommon.parsingError and keeping the outcome in FLoadResult and FLoadErrorMessage. isSet
 * blocks saving an incomplete item and runs again as the last check after loading.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Response batch item for the Certify operation. saveToNode, assign and clear dereference
 * FTemplateAttribute, and each of the constructors shown allocates it.
 */
public class TElKMIPCertifyResponse extends TElKMIPResponseBatchItem {
  /**
   * Null after the no-argument constructor; isSet treats null as length 0, but saveToNode passes
   * the value on as it is.
   */
  protected String FUniqueIdentifier;
  protected TElKMIPTemplateAttribute FTemplateAttribute;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!isSet()) throw new EElKMIPError("Invalid Batch Item");

    super.saveToNode(node);
    // With status 1 no payload is written at all, which matches isSet not asking for an identifier
    // in that case.
    if (FResultStatus != 1) {
      int responsePayloadNode;
      // addChildNode returns the child's index, and that index is how the payload node is fetched
      // again below.
      responsePayloadNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      node.getChildNode(responsePayloadNode).addChildNode(
        new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
                        7, FUniqueIdentifier));
      // An unset template attribute is left out, so the payload then holds only the identifier.
      if (FTemplateAttribute.isSet()) {
        // The save context is built from the parent node, the payload index and the payload node
        // itself.
        FTemplateAttribute.saveToNode(KMIPNodeHelper.createSaveContext(node, responsePayloadNode,
          null, node.getChildNode(responsePayloadNode)), TSBKMIPTemplateAttributeType.tatDefault
        );
      }
    }
  }

  public TElKMIPCertifyResponse() {
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  public TElKMIPCertifyResponse(int operation, int resultStatus, byte[] batchItemId) {
    super(operation, resultStatus, batchItemId);
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  public TElKMIPCertifyResponse(int resultStatus, String uniqueIdentifier,
                                byte[] batchItemId) {

    // The operation code is fixed at 6 here, while the other constructors take it from the caller.
    super(6, resultStatus, batchItemId);
    FUniqueIdentifier = uniqueIdentifier;
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }
  	
  public static void fpc_init_typed_consts_helper(){
  }
  @Override
  public void Destroy() {
    // freeAndNil works on a one-element array so it can update the slot, and the field is then
    // read back from holder[0].
    Object[] holder = new Object[]{FTemplateAttribute};
    SBUtils.freeAndNil(holder);FTemplateAttribute = (TElKMIPTemplateAttribute) holder[0];
    super.Destroy();
  }
  @Override
  public void assign(TElKMIPResponseBatchItem item) {
    // The type check comes before super.assign, so an item of the wrong type leaves this one
    // untouched.
    if (!(item instanceof TElKMIPCertifyResponse))
      throw new EElKMIPError("Invalid type cast");

    super.assign(item);
    TElKMIPCertifyResponse t = (TElKMIPCertifyResponse)item;
    FUniqueIdentifier = t.getUniqueIdentifier();
    // The source's contents are copied into this item's own template attribute instead of sharing
    // the source's instance.
    FTemplateAttribute.assign(t.getTemplateAttribute());
  }
  @Override
  public void clear() {
    super.clear();
    FUniqueIdentifier = "";
    FTemplateAttribute.clear();
  }
  public TElKMIPTemplateAttribute getTemplateAttribute() {
    // Returns the owned instance itself, so changes made by the caller change this item.
    return FTemplateAttribute;
  }
  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }
  @Override
  public boolean isSet() {
    boolean result = super.isSet();
    if (result) {
      // a unique identifier is required unless the result status is 1
      int identifierLength = (FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length());
      // Example: status 0 with identifier "" gives false, while status 1 with identifier "" gives
      // true.
      result = !((FResultStatus != 1) && identifierLength == 0);
    }

    return result;
  }
  @Override
  public void loadFromNode(TElKMIPNode node, boolean reportErrors) {
    int responsePayloadNode = -1, i = -1;
    int uiId_seen, ta_seen, lastIndex;
    // On a wrong tag the method returns before clear(), so the earlier contents stay as they were.
    if (!SBUtils.compareContent((node.getTagName()), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
      // parsingError gets the load result and message through one-element holders, and whatever it
      // leaves there is copied back into the fields.
      int[] loadResult = new int[]{FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, ("Wrong Tag Name"), reportErrors, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }
    // Clearing first makes any field missing from the node come out as empty rather than stale.
    clear();

    // A result of -1 means there is no payload, so the loop is skipped and the final isSet check
    // decides.
    responsePayloadNode = baseLoadFromNode(node, true);
    if (responsePayloadNode > -1) {
      uiId_seen = 0;
      ta_seen = 0;
      for (i = 0, lastIndex = node.getChildNode(responsePayloadNode).getChildNodesCount()-1; i <= lastIndex; i++) {
        if (SBUtils.compareContent((node.getChildNode(responsePayloadNode).getChildNode(i).getTagName()), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
          // A second identifier is reported as a duplicate, but it still overwrites the first, so
          // the last one wins.
          if (uiId_seen == 0) uiId_seen = 1;
          else {
            int[] loadResult = new int[]{FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,
                                       ("Message contains duplicate fields"),
                                       reportErrors, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          FUniqueIdentifier = node.getChildNode(responsePayloadNode).getChildNode(i).getValueAsString();
        } else if (SBUtils.compareContent((node.getChildNode(responsePayloadNode).getChildNode(i).getTagName()), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))) {
          if (ta_seen == 0) ta_seen = 1;
          else {
            int[] loadResult = new int[]{FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,
                                       ("Message contains duplicate fields"),
                                       reportErrors, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          {
            // Any exception from the template attribute load becomes parsing error 5, and the loop
            // goes on to the next child.
            try {
              FTemplateAttribute.loadFromNode(node.getChildNode(responsePayloadNode).getChildNode(i));
            }
            catch (Throwable e) {
              int[] loadResult = new int[]{FLoadResult};
              String[] errorMessage = new String[1];
              ArrayHelper.initStrings(errorMessage, 0);
              errorMessage[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(5,
                                         ("Invalid Attribute"),
                                         reportErrors, loadResult, errorMessage);
              FLoadResult = loadResult[0];
              FLoadErrorMessage = errorMessage[0];
            }
          }
        } else {
          // An unknown tag is reported with code 2 and otherwise skipped.
          int[] loadResult = new int[]{FLoadResult};
          String[] errorMessage = new String[1];
          ArrayHelper.initStrings(errorMessage, 0);
          errorMessage[0] = FLoadErrorMessage;
          SBKMIPCommon.parsingError(2, ("Message contains unknown field(s)"),
                                     reportErrors, loadResult, errorMessage);
          FLoadResult = loadResult[0];
          FLoadErrorMessage = errorMessage[0];
        }
      }
    }
    // Catches, for example, a status other than 1 with no identifier in the payload.
    if (!isSet()) {
      int[] loadResult = new int[]{FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, ("Invalid Batch Item"), reportErrors, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
    }
  }
  public void setUniqueIdentifier(String uniqueIdentifier) {
    FUniqueIdentifier = uniqueIdentifier;
  }
}
