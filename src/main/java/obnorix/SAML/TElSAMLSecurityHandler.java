/*
 * Abstract base for handlers that protect a SAML XML element and unprotect an input element,
 * reporting through a work-completed event. Subclasses supply clone, protect and unprotect, and
 * doWorkCompleted raises the event.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElSAMLSecurityHandler extends TSBBaseObject
{
	protected DestructibleObject FTag;
	/**
	 * The event is held by value; the getter and setter deep-copy it, so changing an event after
	 * getting it does not change the handler's own event.
	 */
	protected TSBSAMLSecurityHandlerWorkCompletedEvent FOnWorkCompleted = new TSBSAMLSecurityHandlerWorkCompletedEvent();

	public abstract DestructibleObject clone();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * The event is invoked only when a handler method is assigned; otherwise the call does
	 * nothing.
	 */
	public final void doWorkCompleted(boolean res)
	{
		if (FOnWorkCompleted.method.method != null)
			FOnWorkCompleted.invoke(this, res);
	}

	public  TSBSAMLSecurityHandlerWorkCompletedEvent getOnWorkCompleted()
	{
		TSBSAMLSecurityHandlerWorkCompletedEvent event = new TSBSAMLSecurityHandlerWorkCompletedEvent();
		FOnWorkCompleted.fpcDeepCopy(event);
		return event;
	}

	public abstract TElXMLDOMElement protect(TElXMLDOMDocument document, TElXMLDOMElement element);

	public abstract boolean unprotect(TElXMLDOMDocument document, TElXMLDOMElement input, TElXMLDOMElement[] output);

	public  void setOnWorkCompleted(TSBSAMLSecurityHandlerWorkCompletedEvent value)
	{
		value.fpcDeepCopy(FOnWorkCompleted);
	}

	@Override
	public Object getTag()
	{
		return super.getTag();
	}

	@Override
	public void setTag(Object value)
	{
		super.setTag(value);
	}
}
