package obnorix.SSHServer;

import m.u;

class TElSSHServerForwarding extends u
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
