/*
 * Stores a resource's attributes as a dictionary from name to a string value wrapper, and converts
 * them to and from "name=value" text lines. save builds such lines in dictionary order, and
 * saveToStream writes them out. loadFromStream reads lines and hands them to load, which replaces
 * every existing attribute. Values may contain '=', because only the first one separates the name.
 * For example, "a=b=c" loads as name "a" with value "b=c" and saves back as the same line.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVError;

// A class providing support for storing and retrieving resource metadata.
public class TElWebDAVResourceMetadata  extends DestructibleObject {
  /**
   * Keys are attribute names; each value is a TElDAVStringValue wrapping the text.
   */
  protected TElDictionary FAttributes;

public TElWebDAVResourceMetadata()
{
    super();
    FAttributes =  new TElDictionary();
}

public final void clear()
{
    FAttributes.clear();
}

public final void delete(String AttributeName)
{
    FAttributes.remove(AttributeName);
}

// Returns the number of attributes currently set within metadata.
public final int getCount()
{
    return FAttributes.getCount();
}

// Each line holds one "name=value" attribute.
public final void load(TElStringList Data)
{
    String[] items;
    int i;
    ArrayHelper.initStrings(new String[0], 0);
    // Existing attributes are dropped first. The name ends at the first '='; a line without '='
    // throws EElWebDAVError, leaving the attributes from earlier lines loaded.
    FAttributes.clear();
    for (i = 0; i <= Data.getCount() - 1; i++)
    {
      int sep = Data.getString(i).indexOf('=');
      // A line with '=' at position 0, such as "=x", gives an empty name and the value "x".
      items = (sep < 0) ? null : new String[]{Data.getString(i).substring(0, sep), Data.getString(i).substring(sep + 1)};
      if ( (items == null) || (items.length != 2) )
        throw new EElWebDAVError("Wrong metadata file content");
      FAttributes.add(items[0], new TElDAVStringValue(items[1]));
    }
}

// Loads metadata from Stream.
public final void loadFromStream(TElStream Stream)
{
    TElStringList sl;
    sl = new TElStringList();
    try
    {
      sl.loadFromStream(Stream);
      load(sl);
    }
    finally
    {
      // The string list is freed even when load throws on a malformed line.
      Object[] ref = {sl};
      SBUtils.freeAndNil(ref);
      sl = (TElStringList) ref[0];
    }
}

/**
 * Returns false and leaves Value untouched when the attribute is absent.
 */
public final boolean read(String AttributeName, TSBString Value)
{
    boolean Result;
    DestructibleObject[] val;
    val = new DestructibleObject[]{null};
    Result = FAttributes.tryGetValue(AttributeName, val);
    if (Result)
      TSBString.assign(((TElDAVStringValue) (val[0])).getValue()).fpcDeepCopy(Value);
    return Result;
}

/**
 * The caller owns the returned list; saveToStream frees its own copy once it has been written.
 */
public final TElStringList save()
{
    TElStringList Result;
    int i;
    Result = new TElStringList();
    for (i = 0; i <= FAttributes.getCount() - 1; i++)
      {
      String[] line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      String[] parts = new String[3];
      ArrayHelper.initStrings(parts, 0);
      parts[0] = FAttributes.getStringKeys(i);
      parts[1] = "=";
      parts[2] = ((TElDAVStringValue) (FAttributes.getValues(i))).getValue();
      ArrayHelper.concatAllTo(line, parts);
      Result.add(line[0]);
      }
    return Result;
}

// Saves metadata to Stream.
public final void saveToStream(TElStream Stream)
{
    TElStringList sl;
    sl = save();
    try
    {
      sl.saveToStream(Stream);
    }
    finally
    {
      Object[] ref = {sl};
      SBUtils.freeAndNil(ref);
      sl = (TElStringList) ref[0];
    }
}

public final void write(String AttributeName, String Value)
{
    // Adds a new attribute or replaces the existing value; either way a fresh wrapper is stored.
    if ( !FAttributes.containsKey(AttributeName) )
      FAttributes.add(AttributeName, new TElDAVStringValue(Value));
    else
      FAttributes.setItem(AttributeName, new TElDAVStringValue(Value));
}

static {
	fpc_init_typed_consts_helper();
}


public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy()
{
    Object[] ref = {FAttributes};
    SBUtils.freeAndNil(ref);
    FAttributes = (TElDictionary) ref[0];
    super.Destroy();
}

}
