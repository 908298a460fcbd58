/*
 * Pairs one pooled client with its address and a count of holders; the entry owns the client and
 * frees it on Destroy or on a final forced release.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

class TElDNSClientPoolEntry extends TSBBaseObject {
   
   protected String FAddress;
   protected TElCustomDNSClient FClient;
   /**
    * Never drops below zero; release leaves it unchanged when it is already zero.
    */
   protected int FRefs;
   
   public TElDNSClientPoolEntry(TElCustomDNSClient client)
   {
      super();
      
      FAddress = client.getAddress();
      FClient = client;
      FRefs = 0;
   }
   
   public TElDNSClientPoolEntry()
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
  
   @Override
   public void Destroy()
   {
      Object[] clientHolder = {FClient};
      SBUtils.freeAndNil(clientHolder);
      FClient = (TElCustomDNSClient)clientHolder[0];
      
      String[] addressHolder = new String[1];
      ArrayHelper.initStrings(addressHolder, 0);
      addressHolder[0] = FAddress;
      SBUtils.releaseString(addressHolder);
      FAddress = addressHolder[0];
      super.Destroy();
   }
   
   public final TElCustomDNSClient acquire()
   {
      TElCustomDNSClient result;
      
      result = FClient;
      // After a forced release the client is null, so this returns null without counting.
      if (FClient != null)
         FRefs++;
      
      return result;
   }
   
   public String getAddress()
   {
      return FAddress;
   }
   
   public TElCustomDNSClient getClient()
   {
      return FClient;
   }
   
   public int getRefs()
   {
      return FRefs;
   }
   
   public final boolean release(boolean deferredFreeAllowed)
   {
      boolean result;
      
      result = false;
      if (FClient != null)
      {
         if (FRefs > 0)
            FRefs--;
         
         // With one holder, release(false) drops the count to 0, frees the client and returns
         // true; release(true) leaves the client for reuse and returns false.
         if ((FRefs == 0) && !deferredFreeAllowed)
            result = true;
         
         if (result)
         {
            Object[] holder = {FClient};
            SBUtils.freeAndNil(holder);
            FClient = (TElCustomDNSClient)holder[0];
         }
      }
      
      return result;
   }
}
