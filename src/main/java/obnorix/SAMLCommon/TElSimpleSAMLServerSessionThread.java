/*
 * Runs one server-side session thread on top of the SSL server thread, for a TElSimpleSAMLServer
 * that owns it. Each doSrv method gets the owner through getOwner_3 and checks whether the
 * matching owner event has a handler. If it does, the method invokes that handler with this thread
 * as the sender, not the sender it was given. doSrvBeforeBindingUse also loads key material into
 * redirect bindings first, using getBindingSigningCert or getBindingVerificationCert, which
 * subclasses may override. Instances come from the constructors or from the static create, which
 * reaches create__fpcvirtualclassmethod__ through a VirtualClassMethod.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SSLServer.TElSimpleSSLServerThread;

public class TElSimpleSAMLServerSessionThread extends TElSimpleSSLServerThread 
{

	/**
	 * Method pointer typed for the static factory, so create can call it with a boolean and get
	 * back a thread of this type.
	 */
	public static final class VirtualClassMethod extends MethodPointer
	{
		public VirtualClassMethod(){}
		public VirtualClassMethod(Object object, String methodName, Class[] argTypes)
		{
			super(object, methodName, argTypes);
		}

		public VirtualClassMethod(ClassTypeDescriptor info)
		{
			super(info);
		}

		public final TElSimpleSAMLServerSessionThread invoke(boolean AOwnsClients)
		{
			// The flag is boxed into a Boolean because invokeObjectFunc takes an Object array, and
			// the result is cast back to this class; a result of another type throws
			// ClassCastException.
			return ((TElSimpleSAMLServerSessionThread)invokeObjectFunc(new Object[] {
			new Boolean(AOwnsClients) }));
		}

	}

	public TElSimpleSAMLServerSessionThread()
	{
		super();
	}

	public TElSimpleSAMLServerSessionThread(boolean AOwnsClients)
	{
		super(AOwnsClients);
	}

	// Resolves create__fpcvirtualclassmethod__ on the given class by reflection and calls it
	public static TElSimpleSAMLServerSessionThread create(
		Class ClassType, 
		boolean AOwnsClients)
	{
		VirtualClassMethod method = new VirtualClassMethod();
		// Builds a temporary pointer from ClassType, the factory name and its parameter classes,
		// and copies it into method with fpcDeepCopy; the call is then made through method.
		new VirtualClassMethod(ClassType, "create__fpcvirtualclassmethod__", new Class[]
		{
			Class.class,
			Boolean.TYPE 
		}).fpcDeepCopy(method);

		return method.invoke(AOwnsClients);
	}

    //Typed value initialization
	public static void fpc_init_typed_consts_helper()
	{
	}

	public static TElSimpleSAMLServerSessionThread create__fpcvirtualclassmethod__(
		Class ClassType, 
		boolean AOwnsClients)
	{
		return new TElSimpleSAMLServerSessionThread(AOwnsClients);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public void cleanup()
	{
		super.cleanup();
	}

	/**
	 * Redirect bindings get their key set up first; any other binding type goes straight to the
	 * owner's handler check.
	 */
	public final void doSrvBeforeBindingUse(EventSender sender, TElSAMLBinding Binding, TSBSAMLBindingMode Mode)
	{
		if (Binding instanceof TElSAMLRedirectBinding)
		{
			TElX509Certificate cert = null;
			// Ordinals 0 and 3 take the verification certificate, and 1 and 2 take the signing
			// certificate; any other ordinal leaves cert null, so no key material is set.
			switch (Mode.fpcOrdinal())
			{
				case 0:
				case 3: {
					// Signature checking is turned on only if a certificate is found; the base
					// getBindingVerificationCert returns null, so verification is switched off
					// here and no key is loaded.
					cert = getBindingVerificationCert();
					((TElSAMLRedirectBinding)Binding).setVerifySignatures(cert != null);
					break; }
				case 1:
				case 2: {
					cert = getBindingSigningCert();
					break; }
			}
			// Example: with ordinal 2 and an owner signing certificate, that certificate's key
			// material goes into the binding; if there is no certificate, the binding's key is
			// left as it was.
			if (cert != null)
			{
				((TElSAMLRedirectBinding)Binding).setKeyMaterial(cert.getKeyMaterial());
			}
		}

		// The handler check runs for every binding type and mode, after the key setup, so the
		// handler sees the binding already configured.
		if (getOwner_3().getOnBeforeBindingUse().method.method != null)
		{
			getOwner_3().getOnBeforeBindingUse().invoke(this, Binding, Mode);
		}
	}

	public final void doSrvBeforeHTTPSClientUse(EventSender sender, EventSender Client)
	{
		if (getOwner_3().getOnBeforeHTTPSClientUse().method.method != null)
		{
			getOwner_3().getOnBeforeHTTPSClientUse().invoke(this, Client);
		}
	}

	public final void doSrvBeforeHTTPSServerUse(EventSender sender, EventSender Client)
	{
		if (getOwner_3().getOnBeforeHTTPSServerUse().method.method != null)
		{
			getOwner_3().getOnBeforeHTTPSServerUse().invoke(this, Client);
		}
	}

	public final void doSrvBindingXMLPrepared(EventSender sender, String XML)
	{
		if (getOwner_3().getOnBindingXMLPrepared().method.method != null)
		{
			getOwner_3().getOnBindingXMLPrepared().invoke(this, XML);
		}
	}

	public final void doSrvLogout(EventSender sender, TElSAMLSession Session, TElHTTPServerResponseParams Params)
	{
		if (getOwner_3().getOnLogout().method.method != null)
		{
			getOwner_3().getOnLogout().invoke(this, Session, Params);
		}
	}

	public final void doSrvMetadataPrepared(EventSender sender, TElSAMLMetadata Metadata)
	{
		if (getOwner_3().getOnMetadataPrepared().method.method != null)
		{
			getOwner_3().getOnMetadataPrepared().invoke(this, Metadata);
		}
	}

	public final void doSrvRequestPrepared(EventSender sender, TElSAMLRequestAbstractType Request)
	{
		if (getOwner_3().getOnRequestPrepared().method.method != null)
		{
			getOwner_3().getOnRequestPrepared().invoke(this, Request);
		}
	}

	public final void doSrvRequestReceived(EventSender sender, TElSAMLRequestAbstractType Request, TSBBoolean Valid)
	{
		if (getOwner_3().getOnRequestReceived().method.method != null)
		{
			getOwner_3().getOnRequestReceived().invoke(this, Request, Valid);
		}
	}

	public final void doSrvResponderError(EventSender sender, TElSAMLStatusElement StatusElement, TSBInteger ErrorCode, TSBString ErrorMessage)
	{
		if (getOwner_3().getOnResponderError().method.method != null)
		{
			getOwner_3().getOnResponderError().invoke(this, StatusElement, ErrorCode, ErrorMessage);
		}
	}

	public final void doSrvResponsePrepared(EventSender sender, TElSAMLStatusResponseType Response)
	{
		if (getOwner_3().getOnResponsePrepared().method.method != null)
		{
			getOwner_3().getOnResponsePrepared().invoke(this, Response);
		}
	}

	public final void doSrvResponseReceived(EventSender sender, TElSAMLStatusResponseType Response, TSBBoolean Valid)
	{
		if (getOwner_3().getOnResponseReceived().method.method != null)
		{
			getOwner_3().getOnResponseReceived().invoke(this, Response, Valid);
		}
	}

	public final void doSrvResponseStatusCode(EventSender sender, TSBInteger ErrorCode, TSBString ErrorMessage, TSBBoolean Reprocess)
	{
		if (getOwner_3().getOnResponseStatusCode().method.method != null)
		{
			getOwner_3().getOnResponseStatusCode().invoke(this, ErrorCode, ErrorMessage, Reprocess);
		}
	}

	public final void doSrvSessionCreate(EventSender sender, TElSAMLSession Session)
	{
		if (getOwner_3().getOnSessionCreate().method.method != null)
		{
			getOwner_3().getOnSessionCreate().invoke(this, Session);
		}
	}

	public final void doSrvSessionDestroy(EventSender sender, TElSAMLSession Session)
	{
		if (getOwner_3().getOnSessionDestroy().method.method != null)
		{
			getOwner_3().getOnSessionDestroy().invoke(this, Session);
		}
	}

	public TElX509Certificate getBindingSigningCert()
	{
		// doSrvBeforeBindingUse skips setKeyMaterial when this returns null.
		return getOwner_3().getSigningCertificate();
	}

	public TElX509Certificate getBindingVerificationCert()
	{
		// Always null in this class, so ordinals 0 and 3 turn verification off unless a subclass
		// returns a certificate.
		return null;
	}

	public final TElSimpleSAMLServer getOwner_3()
	{
		// Casts the inherited FOwner; an owner of any other type throws ClassCastException here,
		// and so in every doSrv method.
		return (TElSimpleSAMLServer)FOwner;
	}

 	static{   TElSimpleSAMLServerSessionThread.fpc_init_typed_consts_helper();  }
}
