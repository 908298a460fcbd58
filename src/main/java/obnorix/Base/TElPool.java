/*
 * Abstract base for object pools guarded by a TElLock passed in at construction. get, put, cleanup
 * and release each take the write lock, call the matching abstract do method and release the lock
 * in a finally block. get and put also keep counters, and get records the time of its last
 * successful call. Destroy frees the lock, so the pool owns it.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElPool extends DestructibleObject  {
  protected int FSize;

  protected long FLastGet;

  protected int FTTL;

  protected long FGets;

  protected long FPuts;

  protected TElLock FLock;

  public TElPool(TElLock lock) 
  {
    super();
    FLock = lock;
    FSize = 0;
    FLastGet = System.currentTimeMillis();
    FGets = 0L;
    FPuts = 0L;
    // TTL starts at 10000, and this class only stores it for the accessors.
    FTTL = 10000;
  }

  public abstract Class getNodeClass();

  public abstract void doCleanup();

  public abstract void doRelease();

  public abstract Object doGet() throws IllegalAccessException, InstantiationException;

  public abstract void doPut( Object obj);

  @Override
  public void Destroy()  
  {
    FLock.Free();
    super.Destroy();
  }

  public final void cleanup()  
  {
    FLock.writeLock();
    try 
    {
      doCleanup();
    }
    finally 
    {
      FLock.done();
    }
  }

  /**
   * Takes the write lock. The timestamp and counter change only after doGet returns, so a
   * throw leaves them unchanged.
   */
  public final Object get() throws IllegalAccessException, InstantiationException  
  {
    Object result = null;
    FLock.writeLock();
    try 
    {
      result = doGet();
      FLastGet = System.currentTimeMillis();
      FGets++;
    }
    finally 
    {
      FLock.done();
    }
    return result;
  }

  public final void put( Object obj)  
  {
    FLock.writeLock();
    try 
    {
      doPut(obj);
      // Counted only when doPut returns without throwing.
      FPuts++;
    }
    finally 
    {
      FLock.done();
    }
  }

  public final void release()  
  {
    FLock.writeLock();
    try 
    {
      doRelease();
    }
    finally 
    {
      FLock.done();
    }
  }

  public long getLastGet() 
  {
    return FLastGet;
  }

  public int getSize() 
  {
    return FSize;
  }

  public int getTTL() 
  {
    return FTTL;
  }

  public void setTTL( int value) 
  {
    FTTL = value;
  }

  /**
   * Leaves FLock null, so the locking methods and Destroy need an instance built by the other
   * constructor.
   */
  public TElPool() 
  {
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
