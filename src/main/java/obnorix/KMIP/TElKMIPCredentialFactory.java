/*
 * Builds empty credential objects of the matching subclass from a credential type code, from an
 * existing credential, or from a KMIP Credential node. Codes 1, 2 and 3 map to password, device
 * and attestation credentials, created with empty strings where the constructor takes them; any
 * other code or class throws Unknown Credential Type. No method here copies field values, which
 * callers such as TElKMIPCredentialList.assign do afterwards.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPCredentialFactory extends TSBBaseObject
{
  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  public final TElKMIPCredential createInstance(int ACredentialType)
  {
    TElKMIPCredential Result = null;
     
    switch (ACredentialType)
    {
      case 1:
        Result = new TElKMIPPasswordCredential("", "");
        break;
      case 2:
        Result = new TElKMIPDeviceCredential("", "", "", "", "", "");
        break;
      case 3:
        Result = new TElKMIPAttestationCredential();
        break;
      default:
        throw new EElKMIPError("Unknown Credential Type");
    }
    return Result;
  }

  public final TElKMIPCredential createInstance(TElKMIPCredential ACredentialObj)
  {
    TElKMIPCredential Result = null;
     
    // Matches on the runtime class and returns a new, empty instance of it; the values in
    // ACredentialObj are not carried over.
    if (ACredentialObj instanceof TElKMIPPasswordCredential)
      Result = new TElKMIPPasswordCredential("", "");
    else if (ACredentialObj instanceof TElKMIPDeviceCredential)
      Result = new TElKMIPDeviceCredential("", "", "", "", "", "");
    else if (ACredentialObj instanceof TElKMIPAttestationCredential)
      Result = new TElKMIPAttestationCredential();
    else
      throw new EElKMIPError("Unknown Credential Type");
    
    return Result;
  }

  public final TElKMIPCredential createInstance(TElKMIPNode ANode)
  {
    TElKMIPCredential Result = null;
     
    TElKMIPNode credNode;
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))
      throw new EElKMIPError("Wrong Tag Name");
    int lastIndex = ANode.getChildNodesCount() - 1;
    // The first Credential Type child decides the class and ends the search; other children are
    // skipped, and with no such child the method returns null.
    for (int i = 0; i <= lastIndex; i++)
    {
      credNode = ANode.getChildNode(i);
      if (SBBufferUtils.compareContent(credNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))
      {
        switch (ANode.getChildNode(i).getValueAsInteger())
        {
          case 1:
            Result = new TElKMIPPasswordCredential("", "");
            break;
          case 2:
            Result = new TElKMIPDeviceCredential("", "", "", "", "", "");
            break;
          case 3:
            Result = new TElKMIPAttestationCredential();
            break;
          default:
            throw new EElKMIPError("Unknown Credential Type");
        }
        return Result;
      }
    }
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
