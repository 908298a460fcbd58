/*
 * Creates a new, empty credential of the matching subclass from one of three inputs: a numeric
 * type, an existing credential, or a credential node. All three overloads use the same mapping
 * from type code to subclass, and any type they do not know raises EElKMIPError.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCredentialFactory extends TSBBaseObject
{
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
    super.Destroy();
  }

  public final TElKMIPCredential createInstance(int credentialType)
  {
    // 1 = password, 2 = device, 3 = attestation
    switch (credentialType)
    {
      case 1:
        return new TElKMIPPasswordCredential("", "");
      case 2:
        // The new object gets empty strings for all six fields; callers fill it in afterwards, for
        // example with assign.
        return new TElKMIPDeviceCredential("", "", "", "", "", "");
      case 3:
        return new TElKMIPAttestationCredential();
      default:
        throw new EElKMIPError("Unknown Credential Type");
    }
  }

  /**
   * Only the runtime class of the sample is used; none of its field values are copied.
   */
  public final TElKMIPCredential createInstance(TElKMIPCredential ASample)
  {
    if (ASample instanceof TElKMIPPasswordCredential)
      return new TElKMIPPasswordCredential("", "");
    else if (ASample instanceof TElKMIPDeviceCredential)
      return new TElKMIPDeviceCredential("", "", "", "", "", "");
    else if (ASample instanceof TElKMIPAttestationCredential)
      return new TElKMIPAttestationCredential();
    else
      throw new EElKMIPError("Unknown Credential Type");
  }

  public final TElKMIPCredential createInstance(TElKMIPNode ANode)
  {
    if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL)))
      throw new EElKMIPError("Wrong Tag Name");

    // Scans the children in order and acts on the first credential-type child, so any later one is
    // ignored.
    for (int i = 0; i <= ANode.getChildNodesCount() - 1; i++)
    {
      if (SBUtils.compareContent(ANode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE)))
      {
        switch (ANode.getChildNode(i).getValueAsInteger())
        {
          case 1:
            return new TElKMIPPasswordCredential("", "");
          case 2:
            return new TElKMIPDeviceCredential("", "", "", "", "", "");
          case 3:
            return new TElKMIPAttestationCredential();
          default:
            throw new EElKMIPError("Unknown Credential Type");
        }
      }
    }

    // Reached when no credential-type child exists, so callers get null instead of an exception.
    return null;
  }


}
