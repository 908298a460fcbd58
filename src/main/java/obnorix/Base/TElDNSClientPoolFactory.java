/*
 * Abstract supplier that the pool calls, under its lock, for a new DNS-over-TLS client when no
 * entry matches the address; returning null means no client.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElDNSClientPoolFactory extends DestructibleObject {
   
   public TElDNSClientPoolFactory()
   {
      super();
      
   }
   
   static 
   {
      fpc_init_typed_consts_helper();
   }
   
   public static void fpc_init_typed_consts_helper()
   { 
   }
  
   public abstract TElCustomDNSClient createClient(String address);
}
