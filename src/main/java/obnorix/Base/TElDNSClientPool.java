/*
 * Keeps plain DNS clients unpooled and shares DNS-over-TLS clients per server address. For plain
 * lookups acquireClient hands out a fresh TElDNSClient. For DNS-over-TLS it first purges idle
 * entries, then finds an entry by address with findEntry's binary search, or asks the factory for
 * a new client and inserts a new entry at the position findEntry returned. releaseClient frees a
 * plain client at once and otherwise lowers the reference count of the matching entry.
 * acquireClient, releaseClient, purge and clear hold FLock while they use FEntries, and Destroy
 * clears the list before freeing the lock that clear needs.
 */
package obnorix.Base;

public class TElDNSClientPool extends TSBBaseObject {
   
   /**
    * Entries are sorted by address, compared case-insensitively; acquireClient inserts at the
    * position findEntry returns, which keeps that order for the binary search.
    */
   protected ArrayList FEntries;
   protected TElCriticalSection FLock;
   /**
    * When null, every DNS-over-TLS request gets null from acquireClient.
    */
   protected TElDNSClientPoolFactory FDNSOverTLSFactory;
   
   public TElDNSClientPool()
   {
      super();
      
      FLock = new TElCriticalSection();
      FEntries = new ArrayList();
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
      clear();
      
      Object[] entriesHolder = {FEntries};
      SBUtils.freeAndNil(entriesHolder);
      FEntries = (ArrayList)entriesHolder[0];
      
      Object[] lockHolder = {FLock};
      SBUtils.freeAndNil(lockHolder);
      FLock = (TElCriticalSection)lockHolder[0];
      FDNSOverTLSFactory = null;
      super.Destroy();
   }
   
   public final TElCustomDNSClient acquireClient(String address, boolean forDNSOverTLS)
   {
      TElCustomDNSClient result = null;
      
      if (!forDNSOverTLS)
      {
         result = new TElDNSClient();
         result.setAddress(address);
      }
      else
      if (FDNSOverTLSFactory != null)
      {
         FLock.acquire();
         
         try
         {
            int idx = 0;
            
            // Runs before the lookup so that an unreferenced entry whose client is inactive or
            // already freed is dropped rather than reused; purge takes FLock again while it is
            // already held here.
            purge(false);
            
            int[] indexHolder = new int[1];
            indexHolder[0] = idx;
            
            boolean found = findEntry(address, indexHolder);
            
            idx = indexHolder[0];
            if (!found)
            {
               result = FDNSOverTLSFactory.createClient(address);
               // The factory may give null, in which case nothing is inserted and null is
               // returned.
               if (result != null)
               {
                  TElDNSClientPoolEntry entry = new TElDNSClientPoolEntry(result);
                  FEntries.insert(idx, entry);
                  // References start at zero, so this counts the caller's use of the new client.
                  entry.acquire();
               }
            }
            else
            {
               result = ((TElDNSClientPoolEntry)FEntries.getItem(idx)).acquire();
            }
         }
         finally
         {
            FLock.release();
         }
      }
      
      return result;
   }
   
   public final void clear()
   {
      FLock.acquire();
      
      try
      {
         int i = -1;
         
         int last = FEntries.getCount() - 1;
         if (last >= 0)
         {
            // Each entry is freed, and its client with it, whatever its reference count.
            do
            {
               i++;
               
               TElDNSClientPoolEntry entry = (TElDNSClientPoolEntry)FEntries.getItem(i);
               FEntries.setItem(i, null);
               
               Object[] holder = {entry};
               SBUtils.freeAndNil(holder);
               entry = (TElDNSClientPoolEntry)holder[0];
            }
            while (!(last <= i));
         }
         
         FEntries.clear();
      }
      finally
      {
         FLock.release();
      }
   }
   
   // binary search over the entries ordered by address; startIndex receives the match or the insertion point
   public final boolean findEntry(String address, int[] startIndex)
   {
      boolean result;
      int l = 0;
      int h = 0;
      int i = 0;
      
      startIndex[0] = 0;
      l = 0;
      h = FEntries.getCount() - 1;
      result = false;
      while (h >= l)
      {
         // The unsigned shift keeps the midpoint correct even if l + h passes the int range.
         i = (l + h) >>> 1;
         int cmp = SBStrUtils.stringCompareIgnoreCase(((TElDNSClientPoolEntry)FEntries.getItem(i)).getAddress(), address);
         if (cmp >= 0)
         {
            h = i - 1;
            // On a match the search keeps going left with l at the match, so it ends on the first
            // equal entry; for entries [a, c] and address b it ends with l = 1, the insertion
            // point.
            if (cmp == 0)
            {
               result = true;
               l = i;
            }
         }
         else
            l = i + 1;
      }
      
      startIndex[0] = l;
      return result;
   }
   
   public TElDNSClientPoolFactory getDNSOverTLSFactory()
   {
      return FDNSOverTLSFactory;
   }
   
   /**
    * Removes entries with no references whose client is inactive, or any unreferenced entry when
    * ignoreActivity is true. An unreferenced entry whose client was already freed is removed as
    * well.
    */
   public final void purge(boolean ignoreActivity)
   {
      int i = 0;
      
      FLock.acquire();
      
      try
      {
         // i grows only when an entry stays, since removeAt moves the next entry into slot i.
         for (; !(FEntries.getCount() <= i); ){
            TElDNSClientPoolEntry entry = (TElDNSClientPoolEntry)FEntries.getItem(i);
            if ((ignoreActivity || (entry.getClient() == null) || !entry.getClient().getActive()) &&
                (entry.getRefs() == 0))
            {
               FEntries.removeAt(i);
               
               Object[] holder = {entry};
               SBUtils.freeAndNil(holder);
               entry = (TElDNSClientPoolEntry)holder[0];
            }
            else
               i++;
         }
      }
      finally
      {
         FLock.release();
      }
   }
   
   public final void releaseClient(TElCustomDNSClient client, boolean forceRelease)
   {
      // Clients other than TElDNSClient are looked up by their address; if no entry matches,
      // nothing happens.
      if (!(client instanceof TElDNSClient))
      {
         FLock.acquire();
         
         try
         {
            String address = client.getAddress();
            
            int idx = 0;
            
            int[] indexHolder = new int[1];
            indexHolder[0] = idx;
            
            boolean found = findEntry(address, indexHolder);
            
            idx = indexHolder[0];
            // forceRelease frees the client once the count reaches zero and leaves the entry with
            // no client for purge to remove; otherwise the idle client stays for reuse.
            if (found)
            {
               ((TElDNSClientPoolEntry)FEntries.getItem(idx)).release(!forceRelease);
            }
         }
         finally
         {
            FLock.release();
         }
      }
      else
      {
         Object[] holder = {client};
         SBUtils.freeAndNil(holder);
         client = (TElCustomDNSClient)holder[0];
      }
   }
   
   public final void setDNSOverTLSFactory(TElDNSClientPoolFactory newFactory)
   {
      FDNSOverTLSFactory = newFactory;
   }
}
