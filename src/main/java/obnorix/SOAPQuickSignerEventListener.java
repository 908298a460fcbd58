package obnorix;

/**
* The class which provides the SOAPQuickSignerEventListener interface should be implemented by users of the SOAPQuickSigner class in order to receive events from it.
*/
public interface SOAPQuickSignerEventListener extends java.util.EventListener {
  /**
  * SOAPQuickSignerErrorEvent fires to notify an error which occurs when the quick-signing operation is in progress.
  */
  void error(SOAPQuickSignerErrorEvent event);

  /**
  * SOAPQuickSignerExternalSignEvent is fired when an external sign operation is to be performed.
  */
  void externalSign(SOAPQuickSignerExternalSignEvent event);

  /**
  * Allows to customize whitespace around elements.
  */
  void formatElement(SOAPQuickSignerFormatElementEvent event);

  /**
  * Allows to customize whitespace around text elements.
  */
  void formatText(SOAPQuickSignerFormatTextEvent event);

  /**
  * Memo information fires here, if any.
  */
  void notification(SOAPQuickSignerNotificationEvent event);

  /**
  * SOAPQuickSignerResolveReferenceEvent is fired in order to resolve a URI reference.
  */
  void resolveReference(SOAPQuickSignerResolveReferenceEvent event);

  /**
  * Reserved.
  */
  void supercoreIntercept(SOAPQuickSignerSupercoreInterceptEvent event);

}
