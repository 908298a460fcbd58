/*
 * Holds a device credential made of six optional text values and converts it to and from a KMIP
 * credential structure. The credential type lives in the base class, set by a constructor, and
 * clear does not reset it, which matters because loadFromNode only accepts a node whose credential
 * type child equals that stored value. isSet requires at least one of the six values to be
 * non-empty, and both loadFromNode and saveToNode enforce this by throwing EElKMIPError.
 * saveToNode writes the type as an enumeration followed by a value structure holding only the
 * non-empty fields.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeviceCredential extends TElKMIPCredential
{
  /**
   * Each of the six text fields is optional on its own; isSet and saveToNode treat null and empty
   * alike, while clear sets them to empty strings.
   */
  protected String FDeviceSerialNumber;
  public String getDeviceSerialNumber() { return FDeviceSerialNumber; }
  public void setDeviceSerialNumber(String Value) { FDeviceSerialNumber = Value; }

  protected String FPassword;
  public String getPassword() { return FPassword; }
  public void setPassword(String Value) { FPassword = Value; }

  protected String FDeviceIdentifier;
  public String getDeviceIdentifier() { return FDeviceIdentifier; }
  public void setDeviceIdentifier(String Value) { FDeviceIdentifier = Value; }

  protected String FNetworkIdentifier;
  public String getNetworkIdentifier() { return FNetworkIdentifier; }
  public void setNetworkIdentifier(String Value) { FNetworkIdentifier = Value; }

  protected String FMachineIdentifier;
  public String getMachineIdentifier() { return FMachineIdentifier; }
  public void setMachineIdentifier(String Value) { FMachineIdentifier = Value; }

  protected String FMediaIdentifier;
  public String getMediaIdentifier() { return FMediaIdentifier; }
  public void setMediaIdentifier(String Value) { FMediaIdentifier = Value; }

  /**
   * This and the next constructor leave all six text fields null until clear, assign or
   * loadFromNode fills them.
   */
  public TElKMIPDeviceCredential()
  {
  }
  public TElKMIPDeviceCredential(int CredentialType)
  {
    super(CredentialType);
  }
  public TElKMIPDeviceCredential(String DeviceSerialNumber, String Password, String DeviceIdentifier, String NetworkIdentifier, String MachinIdentifier, String MediaIdentifier)
  {
    // Fixes the credential type to 2, which is then the value loadFromNode expects in the node's
    // credential type child.
    super(2 /*DeviceCredential*/);
    FDeviceSerialNumber = DeviceSerialNumber;
    FPassword = Password;
    FDeviceIdentifier = DeviceIdentifier;
    FNetworkIdentifier = NetworkIdentifier;
    FMachineIdentifier = MachinIdentifier;
    FMediaIdentifier = MediaIdentifier;
  }

  @Override
  public void assign(TElKMIPCredential Source)
  {
    TElKMIPDeviceCredential src;

    // The type is checked before super.assign, so a wrong source throws with nothing changed.
    if (!(Source instanceof TElKMIPDeviceCredential ))
      throw new EElKMIPError("Invalid type cast");
    super.assign(Source);
    src = (TElKMIPDeviceCredential)Source;
    FDeviceSerialNumber = src.getDeviceSerialNumber();
    FPassword = src.getPassword();
    FDeviceIdentifier = src.getDeviceIdentifier();
    FNetworkIdentifier = src.getNetworkIdentifier();
    FMachineIdentifier = src.getMachineIdentifier();
    FMediaIdentifier = src.getMediaIdentifier();
  }

  @Override
  public void clear()
  {
    // Only this class's fields are reset and super.clear is not called, so the credential type
    // survives; loadFromNode depends on this, since it calls clear before comparing types.
    FDeviceSerialNumber = "";
    FPassword = "";
    FDeviceIdentifier = "";
    FNetworkIdentifier = "";
    FMachineIdentifier = "";
    FMediaIdentifier = "";
  }
  @Override
  public boolean isSet()
  {
    boolean Result;
    Result = (FDeviceSerialNumber == null ? 0 : FDeviceSerialNumber.length()) != 0 ||
            (FPassword == null ? 0 : FPassword.length()) != 0 ||
            (FDeviceIdentifier == null ? 0 : FDeviceIdentifier.length()) != 0 ||
            (FNetworkIdentifier == null ? 0 : FNetworkIdentifier.length()) != 0 ||
            (FMachineIdentifier == null ? 0 : FMachineIdentifier.length()) != 0 ||
            (FMediaIdentifier == null ? 0 : FMediaIdentifier.length()) != 0;
    return Result;
  }

  @Override
  public void loadFromNode(TElKMIPNode Node)
  {
    int CredentialValueIndex, CredentialType, i;

    if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL)))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    CredentialValueIndex = -1;
    CredentialType = -1;

      // Scans the direct children only; if the type or value tag appears more than once, the last
      // occurrence wins, and other tags are ignored.
      for ( i = 0 ; i <= Node.getChildNodesCount() - 1; i ++)
      {
        if (SBUtils.compareContent(
                Node.getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE)))
          CredentialType = Node.getChildNode(i).getValueAsInteger();
        if (SBUtils.compareContent(
                Node.getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)))
          CredentialValueIndex = i;
      }
    // Example: an object built with the six-argument constructor holds type 2, so a node whose
    // type child is 2 and that has a value child is parsed, while type 1 or a missing value child
    // throws Invalid Credential. A missing type child leaves -1, which matches only a stored type
    // of -1.
    if (FCredentialType == CredentialType && CredentialValueIndex > -1)
      for ( i = 0 ; i <= Node.getChildNode(CredentialValueIndex).getChildNodesCount() - 1; i ++)
      {
        // Each child of the value structure is tested against all six tags; unmatched tags are
        // skipped without error, and a repeated tag overwrites the earlier value.
        if (SBUtils.compareContent(
                Node.getChildNode(CredentialValueIndex)
                        .getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_SERIAL_NUMBER)))
          FDeviceSerialNumber = Node.getChildNode(CredentialValueIndex)
                  .getChildNode(i).getValueAsString();
        if (SBUtils.compareContent(
                Node.getChildNode(CredentialValueIndex)
                        .getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD)))
          FPassword = Node.getChildNode(CredentialValueIndex)
                  .getChildNode(i).getValueAsString();
        if (SBUtils.compareContent(
                Node.getChildNode(CredentialValueIndex)
                        .getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_IDENTIFIER)))
          FDeviceIdentifier = Node.getChildNode(CredentialValueIndex)
                  .getChildNode(i).getValueAsString();
        if (SBUtils.compareContent(
                Node.getChildNode(CredentialValueIndex)
                        .getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_NETWORK_IDENTIFIER)))
          FNetworkIdentifier = Node.getChildNode(CredentialValueIndex)
                  .getChildNode(i).getValueAsString();
        if (SBUtils.compareContent(
                Node.getChildNode(CredentialValueIndex)
                        .getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MACHINE_IDENTIFIER)))
          FMachineIdentifier = Node.getChildNode(CredentialValueIndex)
                  .getChildNode(i).getValueAsString();
        if (SBUtils.compareContent(
                Node.getChildNode(CredentialValueIndex)
                        .getChildNode(i).getTagName(),
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MEDIA_IDENTIFIER)))
          FMediaIdentifier = Node.getChildNode(CredentialValueIndex)
                  .getChildNode(i).getValueAsString();
      }
    else
    {
      throw new EElKMIPError("Invalid Credential");
    }
    // A matching type and value child still fail here if none of the six fields ended up
    // non-empty, for example when the value structure has no known children.
    if (!isSet())
      throw new EElKMIPError("Invalid Credential");
  }

  @Override
  public void saveToNode(TElKMIPNode Node)
  {
    int i;
    if (!isSet())
      throw new EElKMIPError("Invalid Credential");
    // Tag and type are set on the node passed in rather than on a new child, so the caller
    // supplies the node that becomes the credential structure.
    Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
    Node.setTagType(1/*ttStructure*/);
    Node.addChildNode(new TElKMIPNode(
            TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE),
            5 /*ttEnumeration*/ ,FCredentialType,null));
    // The value structure is always added; the isSet check above ensures that at least one of the
    // following fields goes into it.
    i = Node.addChildNode(new TElKMIPNode
            (TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE) ));
    if ((FDeviceSerialNumber == null ? 0 : FDeviceSerialNumber.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_SERIAL_NUMBER),
              7 /*ttTextString*/ ,FDeviceSerialNumber));
    if ((FPassword == null ? 0 : FPassword.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD),
              7 /*ttTextString*/ ,FPassword));
    if ((FDeviceIdentifier == null ? 0 : FDeviceIdentifier.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DEVICE_IDENTIFIER),
              7 /*ttTextString*/ ,FDeviceIdentifier));
    if ((FNetworkIdentifier == null ? 0 : FNetworkIdentifier.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_NETWORK_IDENTIFIER),
              7 /*ttTextString*/ ,FNetworkIdentifier));
    if ((FMachineIdentifier == null ? 0 : FMachineIdentifier.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MACHINE_IDENTIFIER),
              7 /*ttTextString*/ ,FMachineIdentifier));
    if ((FMediaIdentifier == null ? 0 : FMediaIdentifier.length()) != 0)
      Node.getChildNode(i).addChildNode(new TElKMIPNode(
              TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MEDIA_IDENTIFIER),
              7 /*ttTextString*/ ,FMediaIdentifier));
  }

  /**
   * Empty hook that the static initializer calls once when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper()
  {

  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
