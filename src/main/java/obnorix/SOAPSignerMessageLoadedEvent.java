package obnorix;

/**
 * Carries only cancel, which starts false.
 */
public class SOAPSignerMessageLoadedEvent extends java.util.EventObject
{
  /**
   * Setting this parameter to True will cause signing or validation
   * process to be terminated.
   */
  public boolean cancel = false;

  public SOAPSignerMessageLoadedEvent(Object s)
  {
    super(s);
  }
}
