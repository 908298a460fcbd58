/*
 * Holds one TElXPath reference as owner, which is null until assigned.
 */
package obnorix.XML;

import app.crypto.support.Copyable;

final class PathScope extends Copyable
{
   public TElXPath owner;

   public PathScope()
   {
   }
}
