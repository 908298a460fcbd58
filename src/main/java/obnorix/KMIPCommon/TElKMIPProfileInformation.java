/*
 * Holds one profile entry, made of a profile name number, an optional server URI and an optional
 * server port, and converts it to and from a KMIP Profile Information node. The profile name must
 * lie in 1..120; the range is enforced both when setting and when loading. isSet treats an entry
 * without a profile name as invalid, which blocks saveToNode and fails loadFromNode. The port has
 * its own FIsSetServerPort flag so that port 0 can still be written, while an empty URI is simply
 * omitted on save.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProfileInformation extends TSBBaseObject {
  static {
    fpc_init_typed_consts_helper();
  }

  protected int FProfileName;
  protected String FServerURI;
  protected int FServerPort;
  /**
   * Tracks whether a port was given, independently of the port's numeric value.
   */
  protected boolean FIsSetServerPort;

  public TElKMIPProfileInformation() {
    super();
    // clear() puts the profile name at 0, so a new entry is unset until a valid name is given.
    clear();
  }

  public TElKMIPProfileInformation(int profileName) {
    this();
    setProfileName(profileName);
  }

  public static void fpc_init_typed_consts_helper() {}

  public final void assign(TElKMIPProfileInformation information) {
    this.FProfileName = information.getProfileName();
    this.FServerURI = information.getServerURI();
    this.FServerPort = information.getServerPort();
    // The flag is copied along with the port so an unset port stays unset in the copy.
    this.FIsSetServerPort = information.getIsSetServerPort();
  }

  public final void clear() {
    this.FProfileName = 0;
    this.FServerURI = "";
    // The port number itself is left as is; with the flag false it is not written by saveToNode.
    this.FIsSetServerPort = false;
  }

  public boolean getIsSetServerPort() {
    return FIsSetServerPort;
  }

  public int getProfileName() {
    return FProfileName;
  }

  public int getServerPort() {
    return FServerPort;
  }

  public String getServerURI() {
    return FServerURI;
  }

  public final boolean isSet() {
    // setProfileName never stores a value below 1, so 0 here means no name was set.
    return FProfileName > 0;
  }

  public final void loadFromNode(TElKMIPNode node) {
    if (!(SBUtils.compareContent((node).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION))))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    int i;
    i = -1;
    int tempForEnd = (node).getChildNodesCount() - 1;
    int I = -1;
    if (tempForEnd >= 0)
      do {
        I++;
        if (SBUtils.compareContent(((node).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_NAME))) {
          i = ((node).getChildNode(I)).getValueAsInteger();
          // A value such as 0 or 121 fails here with Unknown Profile Name instead of reaching the
          // final isSet check.
          if (i < 1 || i > 120)
            throw new EElKMIPError("Unknown Profile Name");
          setProfileName(i);
        }
        if (SBUtils.compareContent(((node).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_URI))) {
          FServerURI = ((node).getChildNode(I)).getValueAsString();
        }
        if (SBUtils.compareContent(((node).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_PORT))) {
          // setServerPort also raises the flag, so any loaded port, even 0, is written back on
          // save.
          setServerPort(((node).getChildNode(I)).getValueAsInteger());
        }
      }
      while (!(I == tempForEnd));
    // A node with no Profile Name child leaves the name at 0 and is rejected.
    if (!(isSet()))
      throw new EElKMIPError("Invalid Profile Information");
  }

  public final void saveToNode(TElKMIPNode node) {
    if (!(isSet()))
      throw new EElKMIPError("Invalid Profile Information");
    (node).setTagName(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION));
    (node).setTagType(1);
    (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_NAME), 5, 
      FProfileName, null));
    if ((FServerURI == null ? 0 : FServerURI.length()) != 0)
      (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_URI), 7, 
        FServerURI));
    // The flag, not the value, decides whether the port is written.
    if (FIsSetServerPort)
      (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_PORT), 2, 
        FServerPort, null));
  }

  public final void setProfileName(int value) {
    if (value < 1 || value > 120)
      throw new EElKMIPError("Unknown Profile Name");
    FProfileName = value;
  }

  public final void setServerPort(int value) {
    FIsSetServerPort = true;
    FServerPort = value;
  }

  public void setServerURI(String value) {
    FServerURI = value;
  }
}
