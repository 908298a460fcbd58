package obnorix;

import java.util.EventListener;

/**
 * Callbacks the signer invokes with its event objects. Only one listener is held at a time, and a
 * throw from any method other than error is forwarded to error before being recorded.
 */
public interface XMLSignerEventListener extends EventListener {
  public void error(XMLSignerErrorEvent event);

  public void externalSign(XMLSignerExternalSignEvent event);

  public void formatElement(XMLSignerFormatElementEvent event);

  public void formatText(XMLSignerFormatTextEvent event);

  public void notification(XMLSignerNotificationEvent event);

  public void resolveReference(XMLSignerResolveReferenceEvent event);

  public void supercoreIntercept(XMLSignerSupercoreInterceptEvent event);

}
