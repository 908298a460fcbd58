/*
 * Represents a KMIP response batch item that carries a list of unique-identifier strings and an
 * optional template attribute, and converts it to and from a tree of TElKMIPNode objects.
 * saveToNode checks isSet, lets the base class write the common fields, then adds a payload node
 * holding one child per identifier and, when set, the template attribute. loadFromNode checks the
 * tag, clears the item, lets the base class read the common fields, and fills both fields from the
 * payload children. Parse problems go to SBKMIPCommon.parsingError together with strictMode, and
 * that call updates FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPCreateSplitKeyResponse extends TElKMIPResponseBatchItem
{
  /**
   * Identifiers in the order they were added or loaded; saveToNode writes them in this order.
   */
  protected TElStringList FUniqueIdentifiers;
  /**
   * Written only when its own isSet is true, so an empty template adds nothing to the payload.
   */
  protected TElKMIPTemplateAttribute FTemplateAttribute;

  @Override
  public void saveToNode(TElKMIPNode node)
  {
    int payloadNode;
    int i;

    // Checked before anything is written, so an invalid item never leaves a half-built node
    // behind.
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");

    super.saveToNode(node);

    // a failed response (status 1) carries no payload
    if (FResultStatus == 1)
      return;

    // addChildNode returns the index of the new payload node, and the calls below use that index
    // to reach it.
    payloadNode = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

    for (i = 0; i <= FUniqueIdentifiers.getCount() - 1; i++)
      node.getChildNode(payloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));

    // The template is saved into a wrapped view of the payload node, so its children end up under
    // the payload and not under the batch item.
    if (FTemplateAttribute.isSet())
      FTemplateAttribute.saveToNode(KMIPNodeHelper.wrapNode(node, payloadNode, 
        null,
        node.getChildNode(payloadNode)
      ), TSBKMIPTemplateAttributeType.tatDefault);
  }

  /**
   * Unlike the other two constructors, this one does not create the identifier list or the
   * template object itself.
   */
  public TElKMIPCreateSplitKeyResponse() 
  {
  
  }

  public TElKMIPCreateSplitKeyResponse(int operation, int resultStatus, byte[] uniqueBatchItemID)
  {
    super(operation, resultStatus, uniqueBatchItemID);
    FUniqueIdentifiers = new TElStringList();
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }
  
  public TElKMIPCreateSplitKeyResponse(int resultStatus, byte[] uniqueBatchItemID)
  {
    // This constructor and the three-argument one create the identifier list and template object
    // that the other methods use.
    super(40, resultStatus, uniqueBatchItemID);
    FUniqueIdentifiers = new TElStringList();
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  static
  {
    initTypedConsts();
  }

  public static void initTypedConsts()
  {
  }

  @Override
  public void Destroy()
  {
    // freeAndNil takes a one-element array so it can replace the slot, and the field is then read
    // back from that slot.
    Object[] templateRef = {FTemplateAttribute};
    SBUtils.freeAndNil(templateRef);
    FTemplateAttribute = (TElKMIPTemplateAttribute) templateRef[0];
    Object[] identifiersRef = {FUniqueIdentifiers};
    SBUtils.freeAndNil(identifiersRef);
    FUniqueIdentifiers = (TElStringList) identifiersRef[0];
    super.Destroy();
  }

  public final int addUniqueIdentifier(String AItem)
  {
    return FUniqueIdentifiers.add(AItem);
  }

  @Override
  public void assign(TElKMIPResponseBatchItem ASource)
  {
    // Rejects any other batch-item subclass before any state is changed, so a failed assign leaves
    // this item as it was.
    if (!(ASource instanceof TElKMIPCreateSplitKeyResponse))
      throw new EElKMIPError("Invalid type cast");

    super.assign(ASource);

    // Copies through the identifier list's own assign and the template's own assign, so this item
    // keeps its existing list and template objects.
    FUniqueIdentifiers.assign(((TElKMIPCreateSplitKeyResponse)(ASource)).FUniqueIdentifiers);
    FTemplateAttribute.assign(((TElKMIPCreateSplitKeyResponse)(ASource)).getTemplateAttribute());
  }

  @Override
  public void clear()
  {
    super.clear();
    FUniqueIdentifiers.clear();
    FTemplateAttribute.clear();
  }

  public final void clearUniqueIdentifiers()
  {
    FUniqueIdentifiers.clear();
  }

  public TElKMIPTemplateAttribute getTemplateAttribute()
  {
    return FTemplateAttribute;
  }

  public final String getUniqueIdentifier(int index)
  {
    return getUniqueIdentifiers(index);
  }

  /**
   * Only the upper bound is checked: with two identifiers, index 2 raises the error and indexes 0
   * and 1 return strings.
   */
  public final String getUniqueIdentifiers(int index)
  {
    if (FUniqueIdentifiers.getCount() <= index)
      throw new EElKMIPError("List index out of bounds");

    return FUniqueIdentifiers.getString(index);
  }

  public final int getUniqueIdentifiersCount()
  {
    return FUniqueIdentifiers.getCount();
  }

  @Override
  public boolean isSet()
  {
    // A failed result (status 1) counts as set even with no identifiers. Any other status needs at
    // least one identifier, so status 0 with an empty list is not set and saveToNode throws.
    return super.isSet() && ((FResultStatus == 1) || (FUniqueIdentifiers.getCount() > 0));
  }

  @Override
  public void loadFromNode(TElKMIPNode node, boolean strictMode)
  {
    int contentNode;
    int i;
    boolean wasTemplate;

    if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
      // The one-element arrays let parsingError return an updated result code and message, which
      // are copied back into the fields before leaving.
      int[] loadResult = {FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", strictMode, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }

    // Clearing first means a reload does not add identifiers to the ones from an earlier load.
    clear();

    // Returns the index of the payload child, or a negative value when there is none; in that case
    // only the isSet check below runs.
    contentNode = baseLoadFromNode(node, true);

    if (contentNode > -1)
    {
      wasTemplate = false;
      for (i = 0; i <= node.getChildNode(contentNode).getChildNodesCount() - 1; i++)
        if (SBUtils.compareContent(node.getChildNode(contentNode).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
          addUniqueIdentifier(node.getChildNode(contentNode).getChildNode(i).getValueAsString());
        else if (SBUtils.compareContent(node.getChildNode(contentNode).getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)))
        {
          // A second template attribute is reported as a duplicate, but it is still loaded below
          // into the same template object.
          if (!wasTemplate)
            wasTemplate = true;
          else
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictMode, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }

          // Any failure while loading the template is reported as "Invalid Attribute" with code 5
          // instead of being thrown out of this method.
          try
          {
            FTemplateAttribute.loadFromNode(node.getChildNode(contentNode).getChildNode(i));
          } catch (Throwable e)
          {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Attribute", strictMode, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
        }
        else
        {
          int[] loadResult = {FLoadResult};
          String[] errorMessage = new String[1];
          ArrayHelper.initStrings(errorMessage, 0);
          errorMessage[0] = FLoadErrorMessage;
          SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strictMode, loadResult, errorMessage);
          FLoadResult = loadResult[0];
          FLoadErrorMessage = errorMessage[0];
        }
    }

    // Run after the loop, so a payload with no identifiers and a non-failure status is reported
    // even when each child parsed on its own.
    if (!isSet())
    {
      int[] loadResult = {FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", strictMode, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
    }
  }

  public final void removeUniqueIdentifier(int index)
  {
    FUniqueIdentifiers.removeAt(index);
  }

  public final String getUniqueIdentifierAt(int index)
  {
    return getUniqueIdentifiers(index);
  }


}
