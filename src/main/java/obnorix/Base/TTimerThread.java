/*
 * Runs a polling timer on its own thread: execute loops until TerminateNow is set, sleeping in
 * TimerStep slices while enabled and in 500 ms slices while disabled. Each enabled slice adds
 * TimerStep to FCounter; once FCounter exceeds Interval, the OnTimer handler runs through doTimer
 * and the counter restarts at zero. After the loop ends, OnFinish is called if it is bound. The
 * setters only write fields, which the loop reads on its next pass.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TTimerThread extends TElThread {
  TNotifyEvent FOnTimer = new TNotifyEvent();
  TNotifyEvent FOnFinish = new TNotifyEvent();
  int FInterval;
  long FCounter;
  int FTimerStep;
  boolean FTerminate;
  boolean FEnabled;

  public final boolean getEnabled()
  {
    return FEnabled;
  }

  public final void setEnabled(boolean aValue)
  {
    FEnabled = aValue;
  }

  public int getInterval()
  {
    return FInterval;
  }

  public final void setInterval(int aValue)
  {
    FInterval = aValue;
  }

  /**
   * Returns a fresh TNotifyEvent filled by fpcDeepCopy, so changing the returned object does not
   * touch the stored handler; setOnFinish likewise copies into FOnFinish instead of keeping the
   * argument.
   */
  public TNotifyEvent getOnFinish()
  {
    TNotifyEvent __r = new TNotifyEvent();
    FOnFinish.fpcDeepCopy(__r);
    return __r;
  }

  public void setOnFinish(TNotifyEvent aValue)
  {
    aValue.fpcDeepCopy(FOnFinish);
  }

  public TNotifyEvent getOnTimer()
  {
    TNotifyEvent __r = new TNotifyEvent();
    FOnTimer.fpcDeepCopy(__r);
    return __r;
  }

  public void setOnTimer(TNotifyEvent aValue)
  {
    aValue.fpcDeepCopy(FOnTimer);
  }

  public boolean getTerminateNow()
  {
    return FTerminate;
  }

  public void setTerminateNow(boolean aValue)
  {
    FTerminate = aValue;
  }

  public int getTimerStep()
  {
    return FTimerStep;
  }

  public void setTimerStep(int aValue)
  {
    FTimerStep = aValue;
  }

  /**
   * Delegates to the boolean constructor with true, then sets a 1000 interval and a 100 step and
   * leaves the timer disabled and not terminating.
   */
  public TTimerThread() {
    this(true);

    FInterval = 1000;
    FCounter = 0L;
    FTimerStep = 100;
    FTerminate = false;
    FEnabled = false;
  }

  /**
   * Leaves FInterval and FTimerStep at Java's default of zero; of the constructors and factories
   * shown, the no-argument constructor and create__fpcvirtualclassmethod__ set them to 1000 and
   * 100.
   */
  public TTimerThread(boolean createSuspended) { super(createSuspended); }

  // Resolves create__fpcvirtualclassmethod__ on the given class by name and calls it
  public static TTimerThread create(final Class dstClass, final boolean arg1) {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(dstClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}).fpcDeepCopy(invoker);
    return invoker.invoke(arg1);
  }

  /**
   * Ignores dstClass and builds a plain TTimerThread, passing arg1 to the boolean constructor and
   * setting the default interval and step.
   */
  public static TTimerThread create__fpcvirtualclassmethod__(final Class dstClass, final boolean arg1) {
    TTimerThread __r = new TTimerThread(arg1);
    __r.FInterval = 1000;
    __r.FTimerStep = 100;
    return __r;
  }

  @Override
  public void Destroy()
  {
    // Clearing FEnabled first stops further doTimer calls, because the loop checks the flag again
    // after each sleep. This method does not set FTerminate itself.
    FEnabled = false;

    super.Destroy();
  }

  public final void doTimer()
  {
    // Invokes OnTimer with this thread as sender only when a target method is bound; an empty
    // handler is skipped.
    if (FOnTimer.method.method != null)
      FOnTimer.invoke(this);
  }

  @Override
  public void execute()
  {
    try {
      while (!getTerminateNow()) {
        if (!FEnabled)
          Thread.sleep((long)(500));
        else {
          // With the defaults of 1000 and 100, FCounter reaches 1000 after ten slices, which still
          // passes the >= test, so the handler first fires after the eleventh slice, at 1100.
          Thread.sleep((long)(FTimerStep));
          FCounter = FCounter + FTimerStep;
          if (FInterval >= FCounter)
            continue;

          // FEnabled is tested again because it may have been cleared during the sleep.
          if (FEnabled)
            doTimer();
          // The reset happens whether or not the handler ran, so counting starts over from zero
          // either way.
          FCounter = 0L;
        }
      }

      // Reached only when the loop ends because TerminateNow became true; an exception thrown by
      // sleep or by a handler skips OnFinish.
      if (FOnFinish.method.method != null)
        FOnFinish.invoke(this);
    } catch (Throwable ex) {
      // Lets checked exceptions such as InterruptedException from sleep escape unchanged, since
      // execute declares no throws clause.
      throw rethrow(ex);
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // Rethrows any throwable unchecked, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Typed wrapper whose invoke passes the boolean to the bound method and casts the result to
   * TTimerThread.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {

    public CreateInvoker(MethodRecord method) { super(method); }

    public CreateInvoker(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

    public CreateInvoker() {}

    public final TTimerThread invoke(boolean arg1)
    {
      return ((TTimerThread)invokeObjectFunc(new Object[] {arg1}));
    }
  };

  static {
    fpc_init_typed_consts_helper();
  }
}
