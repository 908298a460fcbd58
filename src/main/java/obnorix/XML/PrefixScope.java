/*
 * Holds two string arrays of prefixes; both arrays start null.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class PrefixScope extends Copyable
{
   public String[] hiddenPrefixes;
   public String[] Prefixes;

   public PrefixScope()
   {
   }
}
