/*
 * Package-private final Copyable subclass holding a single public TElHTTPSServer reference, null
 * until a caller sets it.
 */
package obnorix.HTTP.Server;

import app.crypto.support.Copyable;

final class HttpsServerDoRequestBodyReceivedNestedVars
   // nested vars saver
   extends Copyable {
   public TElHTTPSServer server;


   public HttpsServerDoRequestBodyReceivedNestedVars() {
      //nop
   }

}
