/*
 * Holds the result of a split-key creation batch item: a list of unique identifier strings and one
 * template attribute, on top of the status and batch item ID kept by the base class. loadFromNode
 * clears the object, lets the base class read the header, then walks the payload child, appending
 * identifiers and loading the template attribute. Problems are reported through
 * SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage. saveToNode is the reverse and
 * refuses to write unless isSet holds, and Destroy frees both owned objects.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPCreateSplitKeyResponse extends TElKMIPResponseBatchItem
{
  /**
   * Identifiers in the order they were added or read; the indexes returned by addUniqueIdentifier
   * address this list.
   */
  protected TElStringList FUniqueIdentifiers;
  /**
   * Owned template attribute; assign copies into it rather than replacing the reference.
   */
  protected TElKMIPTemplateAttribute FTemplateAttribute;

  public TElKMIPCreateSplitKeyResponse(
	  int AOperation,
	  int AResultStatus,
	  byte[] ABatchItemID)
  {
    super(AOperation, AResultStatus, ABatchItemID);
    FUniqueIdentifiers = new TElStringList();
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  public TElKMIPCreateSplitKeyResponse(
	  int AResultStatus,
	  byte[] ABatchItemID)
  {
    // The operation code is fixed at 40 for this response. This constructor and the three-argument
    // one allocate the identifier list and the template attribute.
    super(40, AResultStatus, ABatchItemID);
    FUniqueIdentifiers = new TElStringList();
    FTemplateAttribute = new TElKMIPTemplateAttribute();
  }

  /**
   * Allocates neither field, so FUniqueIdentifiers and FTemplateAttribute stay null after this
   * constructor.
   */
  public TElKMIPCreateSplitKeyResponse()
  {
  }

  @Override
  public void Destroy()
  {
    // Each field goes through a one-element array and is read back, so it takes whatever
    // freeAndNil leaves in the slot; the base Destroy runs only after both owned objects are
    // handled.
    Object[] tempObjects0 = new Object[] { FTemplateAttribute };
    SBUtils.freeAndNil(tempObjects0);
    FTemplateAttribute = (TElKMIPTemplateAttribute)tempObjects0[0];
    Object[] tempObjects1 = new Object[] { FUniqueIdentifiers };
    SBUtils.freeAndNil(tempObjects1);
    FUniqueIdentifiers = (TElStringList)tempObjects1[0];
    super.Destroy();
  }

  public final int addUniqueIdentifier(String AUniqueIdentifier)
  {
    int Result = 0;
     
    // Returns the index the list reports for the new entry.
    Result = FUniqueIdentifiers.add(AUniqueIdentifier);
    return Result;
  }

  @Override
  public void assign(TElKMIPResponseBatchItem source)
  {
    // The type check comes before super.assign, so a wrong source type throws before any field is
    // copied.
    if (!(source instanceof TElKMIPCreateSplitKeyResponse))
      throw new EElKMIPError("Invalid type cast");
    
    super.assign(source);
    FUniqueIdentifiers.assign(((TElKMIPCreateSplitKeyResponse)source).FUniqueIdentifiers);
    FTemplateAttribute.assign(((TElKMIPCreateSplitKeyResponse)source).getTemplateAttribute());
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

  public final String getUniqueIdentifier(int AIndex)
  {
    String Result = null;
     
    Result = (String)getUniqueIdentifiers(AIndex);
    return Result;
  }

  public final String getUniqueIdentifiers(int AIndex)
  {
    String Result = null;
     
    // Only indexes at or past the count are rejected here; with two identifiers, index 2 throws
    // List index out of bounds.
    if (FUniqueIdentifiers.getCount() <= AIndex)
      throw new EElKMIPError("List index out of bounds");
    
    Result = (String)FUniqueIdentifiers.getString(AIndex);
    return Result;
  }

  public final int getUniqueIdentifiersCount()
  {
    int Result = 0;
     
    Result = FUniqueIdentifiers.getCount();
    return Result;
  }

  @Override
  public boolean isSet()
  {
    boolean Result = false;
     
    // Needs the base state set plus either result status 1 or at least one identifier; status 0
    // with an empty list gives false.
    Result = super.isSet() && (FResultStatus == 1 || FUniqueIdentifiers.getCount() > 0);
    return Result;
  }

  @Override
  public void loadFromNode(TElKMIPNode ANode, boolean AUseRules)
  {
    // parsingError updates the load result and error message through one-element arrays
    int[] loadResult;
    String[] loadErrorMessage;
    // On a wrong tag the error is recorded and the method returns before clear, leaving the
    // earlier contents in place.
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      loadResult = new int[] { FLoadResult };
      loadErrorMessage = new String[1];
      ArrayHelper.initString(loadErrorMessage, 0);
      loadErrorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", AUseRules, loadResult, loadErrorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = loadErrorMessage[0];
      return;
    }
    clear();
    // sec is the index of the payload child, or negative when there is none, in which case only
    // the isSet check below runs.
    int sec = baseLoadFromNode(ANode, true);
    if (sec > -1)
    {
      TElKMIPNode responseNode = ANode.getChildNode(sec);
      int lastIndex = responseNode.getChildNodesCount() - 1;
      int templateAttributeFound = 0;
      // Children are handled in node order, so identifiers keep the order they have in the
      // message.
      for (int i = 0; i <= lastIndex; i++)
      {
        if (SBBufferUtils.compareContent(responseNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
          addUniqueIdentifier(responseNode.getChildNode(i).getValueAsString());
        else if (SBBufferUtils.compareContent(responseNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
        {
          // A second template attribute is reported as a duplicate but is still loaded below,
          // overwriting the data of the first.
          if (templateAttributeFound == 0)
            templateAttributeFound = 1;
          else
          {
            loadResult = new int[] { FLoadResult };
            loadErrorMessage = new String[1];
            ArrayHelper.initString(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AUseRules, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
          }
          try
          {
            // Any Throwable from the nested load becomes an Invalid Attribute parsing error, and
            // the loop goes on with the next child.
            FTemplateAttribute.loadFromNode(responseNode.getChildNode(i));
          }
          catch (Throwable e)
          {
            loadResult = new int[] { FLoadResult };
            loadErrorMessage = new String[1];
            ArrayHelper.initString(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Attribute", AUseRules, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
          }
        }
        else
        {
          // Any child tag other than unique identifier or template attribute is reported as an
          // unknown field.
          loadResult = new int[] { FLoadResult };
          loadErrorMessage = new String[1];
          ArrayHelper.initString(loadErrorMessage, 0);
          loadErrorMessage[0] = FLoadErrorMessage;
          SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AUseRules, loadResult, loadErrorMessage);
          FLoadResult = loadResult[0];
          FLoadErrorMessage = loadErrorMessage[0];
        }
      }
    }
    // Runs after the payload loop, so a batch item with no identifiers and a status other than 1
    // is reported here.
    if (!isSet())
    {
      loadResult = new int[] { FLoadResult };
      loadErrorMessage = new String[1];
      ArrayHelper.initString(loadErrorMessage, 0);
      loadErrorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", AUseRules, loadResult, loadErrorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = loadErrorMessage[0];
    }
  }

  public final void removeUniqueIdentifier(int AIndex)
  {
    FUniqueIdentifiers.removeAt(AIndex);
  }

  @Override
  public void saveToNode(TElKMIPNode ANode)
  {
    int payloadNode;
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(ANode);
    // With status 1 no payload is written; otherwise the payload holds every identifier in list
    // order, followed by the template attribute if it is set.
    if (FResultStatus != 1)
    {
      payloadNode = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      int lastIndex = FUniqueIdentifiers.getCount() - 1;
      for (int i = 0; i <= lastIndex; i++)
        ANode.getChildNode(payloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
      // An unset template attribute is skipped, so its own saveToNode is never reached while it is
      // empty.
      if (FTemplateAttribute.isSet())
        FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(ANode, payloadNode, null, ANode.getChildNode(payloadNode)), TSBKMIPTemplateAttributeType.tatDefault);
    }
  }

  public final String getUniqueIdentifierAt(int Index)
  {
    String Result = null;
     
    // Delegates through getUniqueIdentifier to getUniqueIdentifiers, so the same bounds check
    // applies.
    Result = (String)getUniqueIdentifier(Index);
    return Result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
