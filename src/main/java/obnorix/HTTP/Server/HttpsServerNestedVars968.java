/*
 * Package-private final Copyable holder of one public TElSimpleHTTPSServerThread field, initially
 * null.
 */
package obnorix.HTTP.Server;

import app.crypto.support.Copyable;

final class HttpsServerNestedVars968
   // nested vars saver
   extends Copyable {
   public TElSimpleHTTPSServerThread thread;


   public HttpsServerNestedVars968() {
      //nop
   }

}
