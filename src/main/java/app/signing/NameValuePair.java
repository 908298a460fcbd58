/*
 * Holds a key and value pair. copyFrom copies only key and value, so index and label keep their
 * own values. The no-argument constructor starts key and value as empty strings, while the
 * two-argument one stores whatever it is given, null included.
 */
package app.signing;

public final class NameValuePair extends CloneableState
{

   public String key;
   public String value;

   public int index;
   public String label;

   @Override
   public final void copyFrom(CloneableState x)
   {
      if(!(x instanceof NameValuePair))
         CopyList2.throwInvalidObjectType();
      this.key = (x instanceof NameValuePair ? ((NameValuePair)x) : null).key;
      this.value = (x instanceof NameValuePair ? ((NameValuePair)x) : null).value;
   }

   @Override
   public final CloneableState newInstance()
   {
      return new NameValuePair();
   }

   public NameValuePair()
   {
      this.key = "";
      this.value = "";
   }

   public NameValuePair(String key, String value)
   {
      this.key = key;
      this.value = value;

   }
}
