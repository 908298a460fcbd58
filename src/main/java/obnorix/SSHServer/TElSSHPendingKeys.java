/*
 * Holds six byte-array fields, in CS and SC pairs, with no behavior beyond its constructor.
 */
package obnorix.SSHServer;

import app.crypto.support.EventSender;

class TElSSHPendingKeys extends EventSender
{
   byte[] IVCS;
   byte[] IVSC;
   byte[] EKCS;
   byte[] EKSC;
   byte[] IKCS;
   byte[] IKSC;

   public TElSSHPendingKeys()
   {
      super();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

   static
   {
      fpc_init_typed_consts_helper();
   }
}
