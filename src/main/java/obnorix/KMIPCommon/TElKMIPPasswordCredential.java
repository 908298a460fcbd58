/*
 * Holds a username and password credential and converts it to and from a KMIP Credential node
 * tree. loadFromNode scans the node's children for the type and the value node, checks the type
 * against FCredentialType, then reads username and password from inside the value node. saveToNode
 * writes the same shape back. isSet, which looks only at the username, is the check both
 * directions use: loading fails if no username was found, and saving refuses to run without one.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPasswordCredential extends TElKMIPCredential {
  static {
    fpc_init_typed_consts_helper();
  }

  protected String FUsername;
  protected String FPassword;

  public TElKMIPPasswordCredential() {
    super();
  }

  public TElKMIPPasswordCredential(int credentialType) {
    super(credentialType);
  }

  /**
   * Fixes the credential type to 1, so a later loadFromNode accepts only nodes whose Credential
   * Type child holds 1.
   */
  public TElKMIPPasswordCredential(String userName, String password) {
    super(1);
    this.FUsername = userName;
    this.FPassword = password;
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void assign(TElKMIPCredential credential) {
    // Any other credential class is rejected before anything changes; the base state is copied
    // first, then both strings.
    if (!(credential instanceof TElKMIPPasswordCredential))
      throw new EElKMIPError("Invalid type cast");
    super.assign(credential);
    this.FUsername = ((TElKMIPPasswordCredential)credential).getUsername();
    this.FPassword = ((TElKMIPPasswordCredential)credential).getPassword();
  }

  @Override
  public void clear() {
    // Empty strings rather than null, so isSet reports false and saveToNode would omit the
    // password.
    this.FUsername = "";
    this.FPassword = "";
  }

  public String getPassword() {
    return FPassword;
  }

  public String getUsername() {
    return FUsername;
  }

  @Override
  public boolean isSet() {
    // A null or empty username counts as unset; the password plays no part, so a username alone is
    // enough.
    return (FUsername == null ? 0 : FUsername.length()) != 0;
  }

  @Override
  public void loadFromNode(TElKMIPNode node) {
    if (!(SBUtils.compareContent((node).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL))))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    int credentialType;
    int i;
    // Both start at -1 to mean not found; if no Credential Value child appears, i stays -1 and the
    // check below rejects the node.
    credentialType = -1;
    i = -1;
    int tempForEnd = (node).getChildNodesCount() - 1;
    int I = -1;
    // When several children share a tag, the last one wins, since each match overwrites the
    // earlier value.
    if (tempForEnd >= 0)
      do {
        I++;
        if (SBUtils.compareContent(((node).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE))) {
          credentialType = ((node).getChildNode(I)).getValueAsInteger();
        }
        if (SBUtils.compareContent(((node).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE))) {
          i = I;
        }
      }
      while (!(I == tempForEnd));
    // For example, a credential built with type 1 meeting a type child of 2, or a node with no
    // Credential Value child, fails here before any field is read.
    if ((FCredentialType != credentialType) || (i <= -1))
      throw new EElKMIPError("Invalid Credential");
    I = -1;
    int tempForEnd1 = ((node).getChildNode(i)).getChildNodesCount() - 1;
    // Children of the value node other than username and password are skipped without error.
    if (tempForEnd1 >= 0)
      do {
        I++;
        if (SBUtils.compareContent((((node).getChildNode(i)).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USERNAME))) {
          FUsername = (((node).getChildNode(i)).getChildNode(I)).getValueAsString();
        }
        if (SBUtils.compareContent((((node).getChildNode(i)).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD))) {
          FPassword = (((node).getChildNode(i)).getChildNode(I)).getValueAsString();
        }
      }
      while (!(I == tempForEnd1));
    // Because clear() ran first, a username left over from before loading cannot satisfy this
    // check.
    if (!(isSet()))
      throw new EElKMIPError("Invalid Credential");
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!(isSet()))
      throw new EElKMIPError("Invalid Credential");
    (node).setTagName(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL));
    (node).setTagType(1);
    (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE), 5, 
      FCredentialType, null));
    int i = (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_VALUE)));
    ((node).getChildNode(i)).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_USERNAME), 7, 
      FUsername));
    // The password child is written only when non-empty, so an empty password is absent on the
    // wire and loads back as the empty string left by clear().
    if ((FPassword == null ? 0 : FPassword.length()) != 0)
      ((node).getChildNode(i)).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_PASSWORD), 7, 
        FPassword));
  }

  public void setPassword(String value) {
    FPassword = value;
  }

  public void setUsername(String value) {
    FUsername = value;
  }
}
