/*
 * Holds the containers found in one storage account listing. addContainer creates each
 * TElWinAzureDataStorageContainer bound to this list's storage and copies the listed name, URL,
 * timestamp, ETag and metadata into it. When the dumper is active it first logs those values.
 * Callers read the results by index with getCount and getContainer.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElWinAzureDataStorageContainerList extends TSBBaseObject
{
  /**
   * Holds TElWinAzureDataStorageContainer instances in insertion order. getContainer casts each
   * item back to that type.
   */
  protected ArrayList FContainers = new ArrayList(); //ArrayList
  /**
   * Passed to every container this list creates, so all of them delegate to the same storage
   * object.
   */
  protected TElWinAzureDataStorage FStorage;

static
{
  fpc_init_typed_consts_helper();
}

public TElWinAzureDataStorageContainerList()
{
  super();

}

/**
 * Without this constructor FStorage stays null, and each container added later would carry a null
 * storage.
 */
public TElWinAzureDataStorageContainerList(TElWinAzureDataStorage azureStorage)
{
  this();
  FStorage = azureStorage;
}

static public void fpc_init_typed_consts_helper()
{
	
}

@Override
public void Destroy()
{
  // Empties the list before the list object itself is freed through freeAndNil.
  clearContainers();
  Object[] a = new Object[1];
  a[0] = FContainers;
  SBUtils.freeAndNil(a);
  FContainers = (ArrayList)a[0];
  super.Destroy();
}

public final void addContainer(String containerName, String containerURL, Date containerLastModified, String containerETag, TElStringList metadata)
{
  TSBDumperDetailLevel details = TSBDumperDetailLevel.ddlDebug;
  int i;
  // Logging runs only when a dumper exists and its level's ordinal is non-zero. Each field becomes
  // one debug line, built by concatenating a label and value into temp[0].
  if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
  {
    String[] temp = new String[1];
    ArrayHelper.initStrings(temp, 0);
    temp[0] = "";
    ArrayHelper.concat("Name: ", containerName, temp);
    SBDumper.Dumper.writeString(details, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", temp[0]);
    temp = new String[1];
    ArrayHelper.initStrings(temp, 0);
    temp[0] = "";
    ArrayHelper.concat("URL: ", containerURL, temp);
    SBDumper.Dumper.writeString(details, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", temp[0]);
    temp = new String[1];
    ArrayHelper.initStrings(temp, 0);
    temp[0] = "";
    ArrayHelper.concat("LastModified: ", SBDateUtils.dateTimeToString(containerLastModified), temp);
    SBDumper.Dumper.writeString(details, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", temp[0]);
    temp = new String[1];
    ArrayHelper.initStrings(temp, 0);
    temp[0] = "";
    ArrayHelper.concat("ETag: ", containerETag, temp);
    SBDumper.Dumper.writeString(details, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", temp[0]);
    if (metadata != null)
    {
      SBDumper.Dumper.writeString(details, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", "Metadata:");
      for (i = 0; i <= metadata.getCount() - 1; i++)
      {
        SBDumper.Dumper.writeString(details, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", metadata.getString(i));
      }
    }
  }
  // The container's protected fields are set directly because they have no setters. This works
  // because both classes share the package.
  TElWinAzureDataStorageContainer container = new TElWinAzureDataStorageContainer(FStorage);
  container.FName = containerName;
  container.FAddress = containerURL;
  container.FLastModified = containerLastModified;
  container.FETag = containerETag;
  // Copies the entries into the container's own list, so later changes to the caller's metadata do
  // not reach it.
  container.getMetadata().assign(metadata);
  FContainers.add_2(container);
}

public final void clearContainers()
{
  FContainers.clear();
}

public final TElWinAzureDataStorageContainer getContainer(int index)
{
  TElWinAzureDataStorageContainer result = null;
  // The index is passed straight to ArrayList.getItem with no range check here. Valid values run
  // from 0 to getCount() - 1.
  result = (TElWinAzureDataStorageContainer)FContainers.getItem(index);

  return result;
}

public final int getCount()
{
  int result = 0;
  result = FContainers.getCount();

  return result;
}

}
