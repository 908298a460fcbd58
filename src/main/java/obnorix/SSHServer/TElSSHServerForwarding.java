/*
 * Pairs a host string with a port number in two package-private fields and has no other behavior.
 */
package obnorix.SSHServer;

import app.crypto.support.EventSender;

class TElSSHServerForwarding extends EventSender
{
   String Host;
   int Port;

   public TElSSHServerForwarding()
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
