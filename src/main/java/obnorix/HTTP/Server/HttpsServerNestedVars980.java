package obnorix.HTTP.Server;

import app.crypto.support.Copyable;

/**
 * Declares no fields of its own, so the constructor has nothing to set.
 */
final class HttpsServerNestedVars980
   // nested vars saver
   extends Copyable {
   public HttpsServerNestedVars980() {
      //nop
   }

}
