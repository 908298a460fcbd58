/*
 * Assigns short letter prefixes to XML namespace URIs based on each namespace's position in a
 * sorted, duplicate-free list. Namespaces are added and removed with addNS and removeNS and looked
 * up with getPrefix. A prefix therefore holds only while the set is unchanged: inserting a
 * namespace that sorts earlier shifts the prefixes of every namespace after it.
 */
package obnorix.DAVCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElWebDAVNamespacePrefixMap extends TSBBaseObject
{
 /**
  * Alphabet from which each prefix letter is picked by index.
  */
 static String PrefixChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
 protected TElStringList FList;

 static
 {
  fpc_init_typed_consts_helper();
 }

 /**
  * Duplicates are ignored, so each namespace occupies exactly one slot.
  */
 public final void addNS(String NS)
 {
  if (!(FList.find(NS, new int[1])))
   FList.add(NS);
 }

 public final void clear()
 {
  FList.clear();
 }

 public final String getPrefix(String NS)
 {
  try
  {
        String result = "";
        String cc1 = "";
        String cc2 = "";
        int[] idxRef = new int[1];
        // An unknown namespace leaves the result empty.
        boolean found = FList.find(NS, idxRef);
        int idx = idxRef[0];
        if (found)
        {
            // the first 26 namespaces get one-letter prefixes, the rest two-letter ones
            if (Integer.compareUnsigned(idx, 26) >= 0)
            {
                // Indexes past 676 throw, and the checked exception escapes unchecked through
                // rethrow.
                if (idx < 26 || idx > 676)
                {
                    throw new Exception("TElWebDAVNamespacePrefixMap supports only 2-character prefixes");
                }

                cc1 = ArrayHelper.charToString(PrefixChars.charAt((idx / 26) - 1));
                cc2 = ArrayHelper.charToString(PrefixChars.charAt(idx % 26));

                result = cc1 + cc2;
            }
            else
                result = ArrayHelper.charToString(PrefixChars.charAt(idx));
        }
        else result = "";

        return result;
  }
  catch (Throwable thrown)
  {
   throw rethrow(thrown);
  }
 }

 public final void removeNS(String NS)
 {
  int[] idxRef = new int[1];
  boolean found = FList.find(NS, idxRef);
  int idx = idxRef[0];
  if (found)
   FList.removeAt(idx);
 }

 /**
  * Leaves FList unset; only the boolean constructor creates the list.
  */
 public TElWebDAVNamespacePrefixMap()
 {
  super();
 }

 public TElWebDAVNamespacePrefixMap(boolean AWithDefaults)
 {
  super();
  FList = new TElStringList();
  // Sorting makes prefixes follow the list's sorted order rather than insertion order.
  FList.setSorted(true);
  if (AWithDefaults)
  {
   // The defaults register the DAV: and CardDAV namespaces.
   addNS("DAV:");
   addNS("urn:ietf:params:xml:ns:carddav");
  }
 }

 @Override
 public void Destroy()
 {
  Object[] o = {FList};
  SBUtils.freeAndNil(o);
  FList = (TElStringList)(o[0]);
  super.Destroy();
 }
 public static void fpc_init_typed_consts_helper()
 {
 }

 // rethrows a checked exception without declaring it
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
 {
  // Casting to the type parameter lets a checked exception leave a method without a throws clause;
  // the RuntimeException return type only lets callers write throw rethrow(...), and the method
  // never returns.
  throw (T) thrown;
 }
}
