/*
 * Holds one cache record: a metadata ID, the metadata bytes with a flag telling whether they were
 * set, and its neighbours in the cache's recency chain.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElMetadataEntry extends TSBBaseObject
{
  String FMetadataID;

  byte[] FMetadata;

  boolean FMetadataSet;

  /**
   * Sorted-list position of the next newer entry, or -1 for the newest; FOlder works the same way
   * toward the oldest end.
   */
  int FNewer;

  int FOlder;

  public TElMetadataEntry(String metadataID)
  {
    super();
    FMetadataID = metadataID;
    FMetadata = SBUtils.emptyArray();
    FMetadataSet = false;
    FNewer = -1;
    FOlder = -1;
  }

  public TElMetadataEntry()
  {
  }

  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public boolean getIsMetadataSet()
  {
    return FMetadataSet;
  }

  public byte[] getMetadata()
  {
    return FMetadata;
  }

  public String getMetadataID()
  {
    return FMetadataID;
  }

  public int getNewer()
  {
    return FNewer;
  }

  public int getOlder()
  {
    return FOlder;
  }

  public void setMetadata(byte[] value)
  {
    FMetadata = value;
  }

  public void setMetadataID(String value)
  {
    FMetadataID = value;
  }

  public void setNewer(int value)
  {
    FNewer = value;
  }

  public void setOlder(int value)
  {
    FOlder = value;
  }
}
