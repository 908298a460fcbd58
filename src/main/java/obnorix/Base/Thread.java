/*
 * Extends java.lang.Thread so that run executes a stored TThreadMethod instead of a Runnable
 * target. Every constructor sets FMethod: those mirroring java.lang.Thread use an empty
 * TThreadMethod, and the TThreadMethod constructor copies the given method into a new one. Because
 * the class is named Thread, code in this package that writes Thread.sleep reaches
 * java.lang.Thread.sleep through inheritance.
 */
package obnorix.Base;

import app.crypto.support.VirtualClassMethodInvoker;

public class Thread extends java.lang.Thread {
  protected TThreadMethod FMethod;

  public Thread() { super();
    FMethod = new TThreadMethod();
  }

  public Thread(java.lang.Runnable target) { super(target);
    FMethod = new TThreadMethod();
  }

  public Thread(java.lang.Runnable target, String name) { super(target, name);
    FMethod = new TThreadMethod();
  }

  public Thread(String name) { super(name);
    FMethod = new TThreadMethod();
  }

  public Thread(java.lang.ThreadGroup group, java.lang.Runnable target) { super(group, target);
    FMethod = new TThreadMethod();
  }

  public Thread(java.lang.ThreadGroup group, java.lang.Runnable target, String name) { super(group, target, name);
    FMethod = new TThreadMethod();
  }

  public Thread(java.lang.ThreadGroup group, java.lang.Runnable target, String name, long stackSize) { super(group, target, name, stackSize);
    FMethod = new TThreadMethod();
  }

  public Thread(java.lang.ThreadGroup group, String name) { super(group, name);
    FMethod = new TThreadMethod();
  }

  public Thread(TThreadMethod method) { super();
    VirtualClassMethodInvoker invoker = new TThreadMethod();
    method.fpcDeepCopy(invoker);
    invoker.fpcDeepCopy(FMethod = new TThreadMethod());
  }

  /**
   * Does not call super.run, so a Runnable given to a constructor is stored by java.lang.Thread
   * but never run by this method.
   */
  @Override
  public void run()
  {
    FMethod.invoke();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
