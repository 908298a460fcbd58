/*
 * Runs DNS queries over a TLS connection. activate opens a TLS session to the configured address
 * and port through an inner TElSimpleSSLClient. performExchange sends one length-prefixed DNS
 * message and reads one length-prefixed reply, and deactivate closes the session. During the
 * handshake inside activate, the inner client calls handleCertificateValidate, which uses the
 * validator and server domain list that activate copies from TElDNSOverTLSParameters just before
 * open and clears in its finally block. FReason carries the validation outcome from that callback
 * back to activate, which uses it to pick the error it raises; activate, deactivate and getActive
 * run under lock/unlock.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElDNSClientError;
import obnorix.Base.EElDNSTimeoutError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomDNSClient;
import obnorix.Base.TElDNSOverTLSParameters;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElGeneralNames;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;

public class TElDNSOverTLSClient extends TElCustomDNSClient 
{
	/**
	 * Validator used by handleCertificateValidate; it is set only for the duration of activate and
	 * reset to null in its finally block.
	 */
	protected TElX509CertificateValidator FCertValidator;
	
	/**
	 * Set to 512 only when a certificate with DNS names passed validation but matched no entry in
	 * FServerDomains; activate reads it after a failed open to choose error 42838 instead of
	 * 42837.
	 */
	protected int FReason = 0;
	
	/**
	 * Accepted DNS names for the server certificate, compared by checkDNSName; after any activate
	 * call it is an empty array again.
	 */
	protected String[] FServerDomains;
	
	protected TElSimpleSSLClient FClient;
	
	@Override
	public void activate(DestructibleObject parameters) 
	{
		lock();
		try
		{
			// When already active nothing is opened, but the finally block still clears the
			// validator and domain list.
			if (!getActive()) 
			{
				// A validator is required because handleCertificateValidate calls it for every
				// leaf certificate that carries an IP or DNS alternative name.
				if ((!(parameters instanceof TElDNSOverTLSParameters)) || (((TElDNSOverTLSParameters) parameters).getCertValidator() == null))
					throw new EElDNSClientError(42836, "Cannot establish a TLS session without an X.509 certificate validator");
				
				FCertValidator = ((TElDNSOverTLSParameters) parameters).getCertValidator();
				FServerDomains = ((TElDNSOverTLSParameters) parameters).getServerDomains();
				
				// Copy the inherited connection settings onto the inner client before open; FPort
				// is narrowed through char to an unsigned 16-bit value, so 853 stays 853.
				FClient.setAddress(FAddress);
				FClient.setPort((int)((char)FPort));
				FClient.setSocketTimeout(FTimeout);
				FClient.setEnabled(true);
				FClient.setUseIPv6(FUseIPv6);
				FClient.setUseSSLSessionResumption(true);
				FClient.getSocketBinding().assign(FBinding);
				
				try 
				{
					FClient.open();
				} 
				catch (EObnoRixError e) 
				{
					FClient.close(true);
					// FReason was written by the certificate callback during open; zero means the
					// failure was not a domain mismatch, so the underlying error code is passed
					// on.
					if (FReason == 0)
						throw new EElDNSClientError(42837, e.getErrorCode(), SBStrUtils.format(
								"Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)",
								new Object[] {FClient.getAddress(), FClient.getPort(), e.getMessage(), e.getErrorCode()}));
					else
						throw new EElDNSClientError(42838, SBStrUtils.format(
								"Cannot validate a TLS certificate for a DNS server at %s:%d",
								new Object[] {FClient.getAddress(), FClient.getPort()}));
				} 
				catch (Exception e) 
				{
					// Any other exception is reported under the same code 42837, with 0 as the
					// inner code.
					FClient.close(true);
					throw new EElDNSClientError(42837, SBStrUtils.format("Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)",
							new Object[] {FClient.getAddress(), FClient.getPort(), e.getMessage(), 0}));
				}
			}
		}
		finally
		{
			// Runs on success as well, so the validator and domain list exist only while open
			// performs the handshake.
			FCertValidator = null;
			FServerDomains = new String[0];
			unlock();
		}
	}

	@Override
	public void deactivate(DestructibleObject parameters) 
	{
		lock();
		try 
		{
			if (getActive())
				FClient.close(false);
		} 
		finally 
		{
			unlock();
		}		
	}

	/**
	 * Defaults the port to 853 and sets FStayActive. The validation event is bound by method name
	 * and parameter types, so renaming handleCertificateValidate or changing its parameters must
	 * be mirrored here.
	 */
	public TElDNSOverTLSClient()
	{
		super();
		FPort = 853;
		FStayActive = true;
		FClient = new TElSimpleSSLClient();
		FClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleCertificateValidate", 
				new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
	}
	
	public static TElDNSOverTLSClient create(Class type) 
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		CreateCall call = new CreateCall();
		// The invoker is built for the given class and copied into call, and invoke then returns
		// the created client.
		new CreateCall(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(call);
		return call.invoke();
	}
	
	public static TElDNSOverTLSClient create__fpcvirtualclassmethod__(Class type)
	{
		return new TElDNSOverTLSClient();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy()
	{
		// Close the session before freeing the inner client; the one-element array lets freeAndNil
		// replace the reference, which is then copied back into FClient.
		deactivate(null);
		Object[] tmp = { FClient };
		SBUtils.freeAndNil(tmp);
		FClient = (TElSimpleSSLClient) tmp[0];
		super.Destroy();
	}
	
	static { fpc_init_typed_consts_helper(); }
	
	/**
	 * Returns true when any non-empty alternative name with type ordinal 1 equals one of
	 * FServerDomains. With no domains configured, or no alternative-name extension, every
	 * certificate fails. Example: with domains {"dns.example"} and names {an entry of another
	 * type, "dns.example"}, the first entry is skipped by the type test and the second matches.
	 */
	public final boolean checkDNSName(TElX509Certificate cert)
	{
		if (FServerDomains == null || FServerDomains.length == 0 || 
				cert.getExtensions() == null || cert.getExtensions().getSubjectAlternativeName() == null)
				return false;
		TElGeneralNames names = cert.getExtensions().getSubjectAlternativeName().getContent();
		for (int i = 0, ubound = names.getCount() - 1; i <= ubound; i++)
		{
			if (names.getName(i).getIsEmpty())
				continue;
			if (names.getName(i).getNameType().fpcOrdinal() == 1)
			{
				for (int j = 0, ubound2 = FServerDomains.length - 1; j <= ubound2; j++)
				{
					if (SBStrUtils.stringEquals(names.getName(i).getDNSName(), FServerDomains[j], true))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean getActive() 
	{
		lock();
		try 
		{
			// Active only if the inner socket exists, its state equals 4, and the inner client
			// reports active.
			boolean res = (FClient != null) && (FClient.getInternalSocket() != null) && (FClient.getInternalSocket().getState() == 4) && FClient.getActive();
			// Zero-timeout probes. If the idle socket reports readable data (such as a peer close) or
			// cannot send, the session is closed here, so calling
			// getActive can close a dead connection as a side effect.
			if (res && ((FClient.getInternalSocket().canReceive(0)) || (!FClient.getInternalSocket().canSend(0))))
			{
				FClient.close(true);
				res = false;
			}
			return res;
		} 
		finally 
		{
			unlock();
		}
	}

	@Override
	public String getBoundAddress() 
	{
		if ((FClient == null) || (FClient.getInternalSocket() == null))
			return SBStrUtils.EmptyString;
		else 
			return FClient.getInternalSocket().getBoundAddress();
	}

	@Override
	public short getBoundPort() 
	{
		// The char cast keeps the low 16 bits, and the short cast then makes ports above 32767
		// negative; for example, 50000 returns -15536. Without a socket the result is 0.
		if ((FClient == null) || (FClient.getInternalSocket() == null))
			return 0;
		else
			return (short) ((int)((char) FClient.getInternalSocket().getBoundPort()));
	}

	@Override
	public boolean getUsingIPv6() 
	{
		if (FClient == null)
			return false;
		return FClient.getUsingIPv6();
	}
	
	/**
	 * Compares enum ordinals. Empty names are skipped, and a certificate without the extension has
	 * no names of any type.
	 */
	public final boolean hasAltName(TElX509Certificate cert, TSBGeneralName nameType)
	{
		if (cert.getExtensions() == null || cert.getExtensions().getSubjectAlternativeName() == null)
			return false;
		TElGeneralNames names = cert.getExtensions().getSubjectAlternativeName().getContent();
		for (int i = 0, ubound = names.getCount() - 1; i <= ubound; i++)
		{
			TElGeneralName name = names.getName(i);
			if (name.getIsEmpty())
				continue;
			if (nameType.fpcOrdinal() == name.getNameType().fpcOrdinal())
				return true;
		}
		return false;
	}
	
	public final boolean hasDNSName(TElX509Certificate cert)
	{
		return hasAltName(cert, TSBGeneralName.gnDNSName);
	}
	
	public final boolean hasIPAddress(TElX509Certificate cert)
	{
		return hasAltName(cert, TSBGeneralName.gnIPAddress);
	}
	
	/**
	 * Only a certificate that has no chain, or that is the first in its chain, is checked; any
	 * other is marked cvOk with reason 0. An IP-address alternative name takes precedence: the
	 * certificate is then validated for SSL against the client's address with key usage ignored.
	 * With only DNS names it gets a generic validation followed by the domain match in
	 * checkDNSName. A certificate with neither is rejected with reason 512, without setting
	 * FReason.
	 */
	public final void handleCertificateValidate(DestructibleObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult result)
	{
			// Cleared first so a value from an earlier handshake cannot steer activate's choice of
			// error.
			FReason = 0;
			if ((Certificate.getChain() != null) && (Certificate.getChain().getCertificate(0) != Certificate))
			{
				result.Validity = TSBCertificateValidity.cvOk;
				result.Reason = 0;
			}
			else if (hasIPAddress(Certificate))
			{
				FCertValidator.setIgnoreSSLKeyUsage(true);
				FCertValidator.validateForSSL(Certificate, SBStrUtils.EmptyString, FClient.getAddress(), TSBHostRole.hrServer, null,
						true, SBDateUtils.dateTimeUtcNow(), result);
			}
			else if (hasDNSName(Certificate))
			{
				FCertValidator.validate(Certificate, null, true, SBDateUtils.dateTimeUtcNow(), result);
				// The domain match is checked only when the validator's result has ordinal 0; a
				// mismatch then overrides the result to invalid, and FReason records it for
				// activate.
				if ((result.Validity.fpcOrdinal() == 0) && (!checkDNSName(Certificate)))
				{
					result.Validity = TSBCertificateValidity.cvInvalid;
					result.Reason = 512;
					FReason = 512;
				}
			}
			else
			{
				result.Validity = TSBCertificateValidity.cvInvalid;
				result.Reason = 512;
			}
	}
	
	@Override
	public byte[] performExchange(byte[] message, DestructibleObject parameters) {
		byte[][] buf;
		byte[] result;
		int[] ofs;
		short l;
		int msgSize;
		
		result = new byte[0];
			buf = new byte[][] {new byte[0]};
			
			checkIfTimeLeft();
			// sending
			// prepare data: 2-byte length prefix followed by the message
			
			buf[0] = (byte[]) ArrayHelper.resize(buf[0], new byte[2 + (( message != null) ? message.length : 0)], false, true);
			// The char cast keeps the low 16 bits of the length; a 300-byte query gives prefix 300
			// and a 302-byte frame.
			l = (short) ((int)((char) (( message != null) ? message.length : 0)));
			ofs = new int[] {0};
			SBUtils.swapUInt16(l, buf, ofs);
			SBBufferUtils.sbMove(message, 0, buf[0], ofs[0], ( message != null) ? message.length : 0);
			
			if (!FClient.getInternalSocket().canSend(FTimeLeft)) //here we actually have to send
			{
				// send timeout has occurred
				FClient.close(true);
				throw new EElDNSTimeoutError();
			}
			checkIfTimeLeft();
			FClient.setSocketTimeout(FTimeLeft);
			FClient.sendData(buf[0], 0, ( buf[0] != null) ? buf[0].length : 0);
			
			SBUtils.releaseArray(buf);
			
			checkIfTimeLeft();
			// receiving
			if ((FClient.canReceive(FTimeLeft)))  // here we also actually have to receive
			{
				// get client response size and the whole response string
				checkIfTimeLeft();
				FClient.setSocketTimeout(FTimeLeft);
				// receive response size
				buf[0] = (byte[]) ArrayHelper.resize(buf[0], new byte[2], false, true);
				FClient.receiveData(buf[0], 0, 2, false);
				// The length is read as unsigned through char, so it ranges from 0 to 65535.
				msgSize = (int) (char) SBUtils.swapUInt16(buf[0], 0);
				SBUtils.releaseArray(buf);
				// A DNS header alone takes 12 bytes, so a prefix of 8, for example, is rejected
				// and the connection is closed before throwing.
				if (msgSize < 12) 
				{
					// the message is not a DNS message
					FClient.close(true);
					throw new EElDNSClientError(42801, "Invalid DNS message size: %d (expected at least 12 bytes)", msgSize);
				}
				checkIfTimeLeft();
				FClient.setSocketTimeout(FTimeLeft);
				result = (byte[]) ArrayHelper.resize(result, new byte[msgSize], false, true);
				FClient.receiveData(result, 0, msgSize, false);
				if ((result != null ? result.length : 0) != msgSize) 
				{
					FClient.close(true);
					SBUtils.releaseArray(new byte[][] { result });
					throw new EElDNSTimeoutError();
				}
				return result;
			}
			else //here we did not receive anything
			{
				FClient.close(true);
				throw new EElDNSTimeoutError();
			}
	}

    /**
     * Typed wrapper over VirtualClassMethodInvoker whose invoke casts the object returned by the
     * bound method to TElDNSOverTLSClient.
     */
    public static final class CreateCall extends VirtualClassMethodInvoker {
        public CreateCall(MethodRecord m) {super(m);}
        public CreateCall(Object v, String id, Class[] params) {super(v,id,params);}
        public CreateCall() {}
        public final TElDNSOverTLSClient invoke()
        { return (TElDNSOverTLSClient) this.invokeObjectFunc(new Object[0]); }
    }
}
