/*
 * Stops every thread held in a shared list and blocks until the list is empty, using threadLock
 * for each access to the list.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBThreading;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElThread;

public final class SBSimpleSSHServer  {
  public static final String SUnsupportedFunction = "Unsupported";
  public static final String SSetKeyStorageError = "Cannot change KeyStorage on the active server";
  public static final String SFailedBindSocket = "Failed to bind server socket";
  public static final String SWrongConnectionId = "Wrong connection ID";
  
  public static final void terminateThreadList(ArrayList threads, TElSharedResource threadLock)
  {
    int i, cnt;
    DestructibleObject obj;
    
    threadLock.waitToRead();
    try 
    {
      // cnt is the last index, so an empty list gives -1 and the loop body never runs.
      cnt = threads.getCount() - 1;
      for(i = 0; i <= cnt; i++)
      {
        obj = (DestructibleObject) threads.getItem(i);
        if (obj instanceof TElThread)
          ((TElThread)obj).terminate(); 
      }
    } finally { 
      // The lock is released before waiting so the threads can take it to leave the list.
      threadLock.done(); 
    }
    
    // Wait until all threads have removed themselves from the list
    do
    {
      threadLock.waitToRead();
      try
      {
        cnt = threads.getCount();
      } finally { 
        threadLock.done(); 
      }
      
      // Every item, thread or not, must leave the list for the loop to end; an empty list returns
      // after one check.
      if (cnt > 0)
        SBThreading.sleep(1);
    }
    while(cnt != 0);
  }
  
  
}
