/*
 * Walks a certificate's issuer chain link by link, keeping a visited list to stop at loops, and
 * gathers each problem as a reason bit that decides the final validity. The trusted, known and
 * used storages and the known CRL and OCSP lists are state shared between calls. The add and
 * remove methods fill them before validate. validate clears the used lists at its start unless
 * FInternalValidation is set, and findIssuer and revocationReason add to them. Every public
 * validate and validateForSSL overload ends in the six-argument package-level validate, and the
 * SSL variants then add host and key-usage checks to its result.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodPointer;

import java.util.Date;

/**
 * Validates a certificate by building its chain up to a trusted certificate. Issuers are looked
 * up in the trusted certificates, the known certificates, the certificates given to validate and
 * finally through OnCACertificateNeeded; each link's signature, validity period and (with
 * CheckCRL / CheckOCSP) revocation status is checked against the known CRLs and OCSP responses.
 * What the validator used is kept in UsedCertificates, UsedCRLs and UsedOCSPResponses, and each
 * step is written to the internal logger.
 */
public class TElX509CertificateValidator extends TSBBaseObject
{
	/** Reason bits, as TElX509CertificateValidatorLogger.getValidityReasonString names them. */
	static final int vrRevoked = 0x2, vrNotYetValid = 0x4, vrExpired = 0x8, vrInvalidSignature = 0x10,
		vrUnknownCA = 0x20, vrCAUnauthorized = 0x40, vrCRLNotVerified = 0x80, vrOCSPNotVerified = 0x100,
		vrIdentityMismatch = 0x200, vrNoKeyUsage = 0x400, vrChainLoop = 0x2000;

	/** Bits of TElCertificateExtensions.getIncluded(), in the order of the extension set. */
	static final int EXT_SUBJECT_ALT_NAME = 0x40, EXT_BASIC_CONSTRAINTS = 0x100, EXT_EXTENDED_KEY_USAGE = 0x800;

	/** OCSP single-response status: 0 good, 1 revoked. */
	static final short OCSP_CERT_STATUS_REVOKED = 1;

	/**
	 * A chain walk stops as trusted at any certificate matched here; containsCertificate matches
	 * by the same object or identical encoded bytes.
	 */
	protected TElMemoryCertStorage FTrustedCertificates = new TElMemoryCertStorage(null);
	/**
	 * findIssuer searches this storage second, and adds here each certificate that
	 * OnCACertificateNeeded returns, so later lookups find it without the event.
	 */
	protected TElMemoryCertStorage FKnownCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FKnownCRLs = new TElMemoryCRLStorage();
	/**
	 * A plain list; addKnownOCSPResponses keeps each response object at most once, checked with
	 * indexOf.
	 */
	protected ArrayList FKnownOCSPResponses = new ArrayList();
	/**
	 * Holds the issuers reached during validation; findIssuer also searches it last, so an issuer
	 * found earlier in the same or an enclosing validation can be reused.
	 */
	protected TElMemoryCertStorage FUsedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FUsedOCSPResponses = new ArrayList();
	/**
	 * Gets begin and end calls for the whole certificate, for each chain link, and for each CRL
	 * and OCSP check inside a link.
	 */
	protected TElX509CertificateValidatorLogger FInternalLogger = new TElX509CertificateValidatorLogger();

	protected boolean FCheckCRL = true;
	protected boolean FCheckOCSP = true;
	/**
	 * When false, a trusted certificate's own validity period is not checked; untrusted links get
	 * the period check either way.
	 */
	protected boolean FCheckValidityPeriodForTrusted = true;
	/**
	 * When true, a trusted link does not end the walk at once: its issuer is looked up and its
	 * revocation checked, and the walk ends after that one link.
	 */
	protected boolean FForceCompleteChainValidationForTrusted = false;
	protected boolean FIgnoreCAKeyUsage = false;
	protected boolean FIgnoreSSLKeyUsage = false;
	protected boolean FIgnoreRevocationKeyUsage = false;
	protected boolean FIgnoreCABasicConstraints = false;
	protected boolean FIgnoreCANameConstraints = false;
	/**
	 * When true, an untrusted self-signed certificate whose signature verifies ends the walk
	 * without lowering validity to cvSelfSigned.
	 */
	protected boolean FImplicitlyTrustSelfSignedCertificates = false;
	/**
	 * The Mandatory switches make revocationReason add vrCRLNotVerified or vrOCSPNotVerified when
	 * no matching record was found.
	 */
	protected boolean FMandatoryCRLCheck = false;
	protected boolean FMandatoryOCSPCheck = false;
	protected boolean FPromoteLongOCSPResponses = false;
	protected boolean FMandatoryRevocationCheck = false;
	protected boolean FOfflineMode = false;
	protected boolean FValidateInvalidCertificates = false;
	protected boolean FCacheValidationResults = false;
	protected boolean FForceRevocationCheckForRoot = false;
	protected boolean FLookupCRLByNameIfDPNotPresent = false;
	protected boolean FCheckTrustedLists = false;
	protected boolean FUseSystemStorages = false;
	protected boolean FUseTLSSessionResumption = true;
	protected int FTLSSessionLifetime = 300;
	protected String FTLSSessionGroup = "";
	protected int FRevocationMomentGracePeriod = 60;
	protected int FMaxValidationTime = 0;
	protected int FCacheValidityTime = 0;

	/**
	 * Optional callbacks; isAssigned treats a pointer with no target method as unset.
	 */
	protected TSBCACertificateNeededEvent FOnCACertificateNeeded;
	protected TSBAfterCRLUseEvent FOnAfterCRLUse;
	protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse;

	public TElX509CertificateValidator()
	{
		super();
	}

	/**
	 * AOwner is not kept; this only runs the no-argument constructor.
	 */
	public TElX509CertificateValidator(TSBBaseObject AOwner)
	{
		this();
	}

	/**
	 * Frees the five storages and the logger created with this validator, then the base object.
	 */
	@Override
	public void Destroy()
	{
		FTrustedCertificates.Destroy();
		FKnownCertificates.Destroy();
		FKnownCRLs.Destroy();
		FUsedCertificates.Destroy();
		FUsedCRLs.Destroy();
		FInternalLogger.Destroy();
		super.Destroy();
	}

	/**
	 * Takes the platform's certificate stores in as trusted certificates. On Android these are the
	 * system CA certificates that the Java runtime's default trust manager holds.
	 */
	public void initializeAndroidStorages() throws Exception
	{
		// Initialising the default algorithm's factory with a null KeyStore makes it load the
		// runtime's default trust store; its X509 trust managers then list the accepted issuers.
		javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
		factory.init((java.security.KeyStore) null);
		for (javax.net.ssl.TrustManager manager : factory.getTrustManagers())
		{
			if (manager instanceof javax.net.ssl.X509TrustManager)
			{
				for (java.security.cert.X509Certificate x : ((javax.net.ssl.X509TrustManager) manager).getAcceptedIssuers())
				{
					// Each accepted issuer is turned into a library certificate by parsing its DER
					// encoding; unlike addTrustedCertificates, this loop does not check for
					// duplicates.
					byte[] der = x.getEncoded();
					TElX509Certificate cert = new TElX509Certificate(null);
					cert.loadFromBuffer(der, 0, der.length);
					FTrustedCertificates.add(cert, false);
				}
			}
		}
		FUseSystemStorages = true;
	}

	/**
	 * Copies each certificate that is not already present, by identity or encoded bytes; a null
	 * storage adds nothing.
	 */
	public void addTrustedCertificates(TElCustomCertStorage storage)
	{
		copyCertificates(storage, FTrustedCertificates);
	}

	/**
	 * Removes every trusted certificate that also appears in storage, matched by identity or
	 * encoded bytes.
	 */
	public void removeTrustedCertificates(TElCustomCertStorage storage)
	{
		removeCertificates(storage, FTrustedCertificates);
	}

	public void addKnownCertificates(TElCustomCertStorage storage)
	{
		copyCertificates(storage, FKnownCertificates);
	}

	/** Certificates known as of a moment (e.g. from a timestamped revocation record). */
	public void addKnownCertificates(TElCustomCertStorage storage, Date moment, short source)
	{
		addKnownCertificates(storage);
	}

	public void removeKnownCertificates(TElCustomCertStorage storage)
	{
		removeCertificates(storage, FKnownCertificates);
	}

	/**
	 * Adds each CRL that indexOfCRL does not already find, whether as the same object or as one
	 * that sameCRL reports equal; a null storage is ignored.
	 */
	public void addKnownCRLs(TElCustomCRLStorage storage)
	{
		if (storage == null)
			return;
		for (int i = 0; i < storage.getCount(); i++)
		{
			if (indexOfCRL(FKnownCRLs, storage.getCRL(i)) < 0)
				FKnownCRLs.add(storage.getCRL(i));
		}
	}

	public void addKnownCRLs(TElCustomCRLStorage storage, Date moment, short source)
	{
		addKnownCRLs(storage);
	}

	/**
	 * A null response is ignored, and the list's indexOf finds duplicates, so the same response
	 * object is kept once.
	 */
	public void addKnownOCSPResponses(TElOCSPResponse response)
	{
		if ((response != null) && (FKnownOCSPResponses.indexOf(response) < 0))
			FKnownOCSPResponses.add_2(response);
	}

	/**
	 * Each response of the storage goes through the single-response overload, which drops nulls
	 * and duplicates.
	 */
	public void addKnownOCSPResponses(TElOCSPResponseStorage storage)
	{
		if (storage == null)
			return;
		for (int i = 0; i < storage.getCount(); i++)
			addKnownOCSPResponses(storage.getResponse(i));
	}

	/**
	 * Each item is cast to TElOCSPResponse, so the list must hold only responses.
	 */
	public void addKnownOCSPResponses(ArrayList responses)
	{
		if (responses == null)
			return;
		for (int i = 0; i < responses.getCount(); i++)
			addKnownOCSPResponses((TElOCSPResponse) responses.getItem(i));
	}

	public void addKnownOCSPResponses(TElOCSPResponseStorage storage, Date moment, short source)
	{
		addKnownOCSPResponses(storage);
	}

	/**
	 * Validates Certificate at ValidityMoment (the current time when null). AdditionalCertificates
	 * may hold the intermediate certificates that came with it. With CompleteChainValidation the
	 * CA certificates of the chain are checked for revocation too, otherwise only Certificate.
	 */
	public void validate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates,
		boolean CompleteChainValidation, Date ValidityMoment, TElX509CertificateValidateResult Result)
	{
		// The one-element array carries the reason bits out of the inner validate, and Result
		// receives both outputs.
		int[] reason = new int[1];
		Result.Validity = validate(Certificate, AdditionalCertificates, CompleteChainValidation, ValidityMoment, reason);
		Result.Reason = reason[0];
	}

	public TSBCertificateValidity validate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates,
		boolean CompleteChainValidation, Date ValidityMoment, int[] Reason)
	{
		// Passing ValidityMoment twice judges revocation at the same moment as the validity
		// periods.
		return validate(Certificate, AdditionalCertificates, CompleteChainValidation, ValidityMoment, ValidityMoment, Reason);
	}

	/**
	 * validate with revocation judged at RevocationMoment (for example the freshness moment a
	 * signature policy asks for) and validity periods at ValidityMoment.
	 */
	public void validate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates,
		boolean CompleteChainValidation, Date RevocationMoment, Date ValidityMoment, TElX509CertificateValidateResult Result)
	{
		int[] reason = new int[1];
		Result.Validity = validate(Certificate, AdditionalCertificates, CompleteChainValidation, RevocationMoment, ValidityMoment, reason);
		Result.Reason = reason[0];
	}

	/** Set while a validation runs on behalf of another one, whose used lists stay as they are. */
	boolean FInternalValidation = false;

	/**
	 * Walks from Certificate towards a trusted certificate. Each step checks the validity period,
	 * finds the issuer, checks its CA status and, for the first link or with
	 * CompleteChainValidation, checks revocation. Problems are ORed into reason. validity itself
	 * is lowered only at a self-signed end (cvSelfSigned) or a missing issuer
	 * (cvChainUnvalidated), and at the end it is forced to cvInvalid if any bit other than
	 * vrUnknownCA is set.
	 */
	TSBCertificateValidity validate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates,
		boolean CompleteChainValidation, Date RevocationMoment, Date ValidityMoment, int[] Reason)
	{
		// An empty date means now, and an empty revocation moment falls back to the validity
		// moment.
		Date moment = SBDateUtils.isEmptyDateTime(ValidityMoment) ? new Date() : ValidityMoment;
		Date revocationMoment = SBDateUtils.isEmptyDateTime(RevocationMoment) ? moment : RevocationMoment;
		// A nested validation leaves the outer validation's used lists alone, so they hold what
		// both validations touched.
		if (!FInternalValidation)
		{
			FUsedCertificates.clear();
			FUsedCRLs.clear();
			FUsedOCSPResponses.clear();
		}
		FInternalLogger.certificateProcessingBegin(Certificate, TSBCertificateValidity.cvOk, 0);

		TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
		int reason = 0;
		// The visited list ends a chain such as A to B to A with vrChainLoop, so the walk cannot
		// loop forever.
		java.util.ArrayList<TElX509Certificate> visited = new java.util.ArrayList<TElX509Certificate>();
		TElX509Certificate current = Certificate;
		boolean first = true;
		while (true)
		{
			// Trust is tested first, so the walk can stop at the first trusted link.
			boolean trusted = containsCertificate(FTrustedCertificates, current);
			visited.add(current);
			// Period bits are added for every visited link, except trusted ones when
			// CheckValidityPeriodForTrusted is off.
			if (!trusted || FCheckValidityPeriodForTrusted)
				reason |= periodReason(current, moment);
			// A trusted link normally ends the walk with no issuer lookup and no revocation check
			// for it.
			if (trusted && !FForceCompleteChainValidationForTrusted)
				break;

			// Self-signed certificates are not looked up, so their issuer is null and the branch
			// below ends the walk.
			TElX509Certificate issuer = current.getSelfSigned() ? null : findIssuer(current, AdditionalCertificates);
			FInternalLogger.certificateValidationBegin(current, issuer, validity, reason);
			if (issuer == null)
			{
				// A self-signed end with a bad signature gets vrInvalidSignature. A good one that
				// is neither trusted nor implicitly trusted only lowers validity to cvSelfSigned
				// and sets no bit, so the final check does not turn it into cvInvalid.
				if (current.getSelfSigned())
				{
					if (!current.validate())
						reason |= vrInvalidSignature;
					else if (!trusted && !FImplicitlyTrustSelfSignedCertificates)
						validity = worse(validity, TSBCertificateValidity.cvSelfSigned);
				}
				else
				{
					// A missing issuer sets both vrUnknownCA and cvChainUnvalidated; the final
					// mask excludes vrUnknownCA, so this alone leaves cvChainUnvalidated rather
					// than cvInvalid.
					reason |= vrUnknownCA;
					validity = worse(validity, TSBCertificateValidity.cvChainUnvalidated);
				}
				FInternalLogger.certificateValidationEnd(current, issuer, validity, reason);
				break;
			}
			if (visited.contains(issuer))
			{
				reason |= vrChainLoop;
				FInternalLogger.certificateValidationEnd(current, issuer, validity, reason);
				break;
			}
			// The issuer is recorded as used before its checks, so it stays in UsedCertificates
			// even when it fails them.
			addUsedCertificate(issuer);
			// isCA falls back to the issuer's self-signed status when the issuer has no
			// basic-constraints extension.
			if (!FIgnoreCABasicConstraints && !isCA(issuer))
				reason |= vrCAUnauthorized;
			// Only the end certificate is checked for revocation unless CompleteChainValidation is
			// set; the issuer is passed so that matching CRLs and OCSP entries can be picked.
			if (first || CompleteChainValidation)
				reason |= revocationReason(current, issuer, revocationMoment);
			FInternalLogger.certificateValidationEnd(current, issuer, validity, reason);
			// Reached only for a trusted link that was walked past because
			// ForceCompleteChainValidationForTrusted is set; its issuer has been checked but is
			// not walked.
			if (trusted)
				break;
			current = issuer;
			first = false;
		}

		// Example: an expired end certificate with a found issuer gives reason vrExpired (0x8), so
		// validity becomes cvInvalid; reason vrUnknownCA (0x20) alone keeps cvChainUnvalidated.
		if ((reason & ~(vrUnknownCA)) != 0)
			validity = TSBCertificateValidity.cvInvalid;
		FInternalLogger.certificateProcessingEnd(Certificate, validity, reason);
		Reason[0] = reason;
		return validity;
	}

	/**
	 * validate, then checks that the certificate names DomainName (or IPAddress) and, unless
	 * IgnoreSSLKeyUsage is set, that its extended key usage allows the given role.
	 */
	public void validateForSSL(TElX509Certificate Certificate, String DomainName, String IPAddress, TSBHostRole HostRole,
		TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, Date ValidityMoment,
		TElX509CertificateValidateResult Result)
	{
		// The host and key-usage checks run even when the chain result is already invalid, and
		// they add their bits to Result.Reason.
		validate(Certificate, AdditionalCertificates, CompleteChainValidation, ValidityMoment, Result);
		if (!matchesHost(Certificate, DomainName, IPAddress))
		{
			Result.Reason |= vrIdentityMismatch;
			Result.Validity = TSBCertificateValidity.cvInvalid;
		}
		if (!FIgnoreSSLKeyUsage && !allowsRole(Certificate, HostRole))
		{
			Result.Reason |= vrNoKeyUsage;
			Result.Validity = TSBCertificateValidity.cvInvalid;
		}
	}

	/**
	 * validateForSSL for a connection the library opens while validating (fetching a CRL, an OCSP
	 * response or a certificate): with InternalValidation the used certificates, CRLs and OCSP
	 * responses of the validation that asked for it are kept.
	 */
	public void validateForSSL(TElX509Certificate Certificate, String DomainName, String IPAddress, TSBHostRole HostRole,
		TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, Date ValidityMoment,
		boolean InternalValidation, TElX509CertificateValidateResult Result)
	{
		// The previous flag is saved and restored in finally, so an enclosing internal validation
		// stays internal and an exception cannot leave the flag set.
		boolean outer = FInternalValidation;
		FInternalValidation = outer || InternalValidation;
		try
		{
			validateForSSL(Certificate, DomainName, IPAddress, HostRole, AdditionalCertificates, CompleteChainValidation, ValidityMoment, Result);
		}
		finally
		{
			FInternalValidation = outer;
		}
	}

	/**
	 * With neither a name nor an address there is nothing to compare, and the check passes.
	 * Subject alternative names are tried first, DNS entries against domain and IP entries against
	 * ip. The subject common name is then tried for a domain, even when alternative names exist
	 * but none matched.
	 */
	static boolean matchesHost(TElX509Certificate cert, String domain, String ip)
	{
		boolean byName = domain != null && domain.length() > 0;
		boolean byIP = ip != null && ip.length() > 0;
		if (!byName && !byIP)
			return true;
		TElAlternativeNameExtension san = null;
		// The extension is read only when its bit is set in getIncluded.
		if (cert.getExtensions() != null && (cert.getExtensions().getIncluded() & EXT_SUBJECT_ALT_NAME) != 0)
			san = cert.getExtensions().getSubjectAlternativeName();
		if (san != null)
		{
			TElGeneralNames names = san.getContent();
			for (int i = 0; i < names.getCount(); i++)
			{
				TElGeneralName name = names.getName(i);
				if (byName && name.getDNSName() != null && hostMatches(name.getDNSName(), domain))
					return true;
				if (byIP && name.getIpAddressBytes() != null && ipMatches(name.getIpAddressBytes(), ip))
					return true;
			}
		}
		String cn = cert.getSubjectName().CommonName;
		return byName && cn != null && hostMatches(cn, domain);
	}

	/** A pattern with a leading "*." matches one label. */
	static boolean hostMatches(String pattern, String host)
	{
		// Lower-casing with the root locale keeps the comparison independent of the default
		// locale.
		pattern = pattern.toLowerCase(java.util.Locale.ROOT);
		host = host.toLowerCase(java.util.Locale.ROOT);
		if (pattern.startsWith("*."))
		{
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot + 1).equals(pattern.substring(2));
		}
		return pattern.equals(host);
	}

	static boolean ipMatches(byte[] address, String ip)
	{
		try
		{
			// Bytes are compared exactly with the parsed address, and a string that cannot be
			// resolved counts as no match.
			return java.util.Arrays.equals(address, java.net.InetAddress.getByName(ip).getAddress());
		}
		catch (java.net.UnknownHostException e)
		{
			return false;
		}
	}

	static boolean allowsRole(TElX509Certificate cert, TSBHostRole role)
	{
		// Without an extended-key-usage extension any role is allowed; for a role other than
		// client or server, both purposes must be listed.
		if (cert.getExtensions() == null || (cert.getExtensions().getIncluded() & EXT_EXTENDED_KEY_USAGE) == 0)
			return true;
		TElExtendedKeyUsageExtension eku = cert.getExtensions().getExtendedKeyUsage();
		if (role == TSBHostRole.hrClient)
			return eku.getClientAuthentication();
		if (role == TSBHostRole.hrServer)
			return eku.getServerAuthentication();
		return eku.getClientAuthentication() && eku.getServerAuthentication();
	}

	/** Bits for a validity period that does not cover moment. */
	static int periodReason(TElX509Certificate cert, Date moment)
	{
		// A null bound counts as open. Example: a moment before ValidFrom gives vrNotYetValid
		// (0x4), and both bits appear only if ValidFrom is after ValidTo.
		int reason = 0;
		if (cert.getValidFrom() != null && cert.getValidFrom().after(moment))
			reason |= vrNotYetValid;
		if (cert.getValidTo() != null && cert.getValidTo().before(moment))
			reason |= vrExpired;
		return reason;
	}

	static boolean isCA(TElX509Certificate cert)
	{
		// Without basic constraints, only a self-signed certificate counts as a CA.
		if (cert.getExtensions() == null || (cert.getExtensions().getIncluded() & EXT_BASIC_CONSTRAINTS) == 0)
			return cert.getSelfSigned();
		return cert.getExtensions().getBasicConstraints().getCA();
	}

	static TSBCertificateValidity worse(TSBCertificateValidity a, TSBCertificateValidity b)
	{
		// Keeps the first non-OK validity: worse(cvOk, cvSelfSigned) is cvSelfSigned, while
		// worse(cvChainUnvalidated, cvSelfSigned) stays cvChainUnvalidated.
		return (a == TSBCertificateValidity.cvOk) ? b : a;
	}

	/** The issuer of cert whose key verifies cert's signature, or null. */
	protected TElX509Certificate findIssuer(TElX509Certificate cert, TElCustomCertStorage additional)
	{
		// Stores are searched in this order, and the first candidate whose subject equals cert's
		// issuer name and whose key verifies cert's signature wins; a null additional store is
		// skipped, and cert is never its own issuer.
		TElCustomCertStorage[] stores = {FTrustedCertificates, FKnownCertificates, additional, FUsedCertificates};
		for (TElCustomCertStorage store : stores)
		{
			if (store == null)
				continue;
			for (int i = 0; i < store.getCount(); i++)
			{
				TElX509Certificate candidate = store.getCertificate(i);
				if (candidate != cert && SBRDN.compareRDN(cert.getIssuerRDN(), candidate.getSubjectRDN()) && cert.validateWithCA(candidate))
					return candidate;
			}
		}
		// The event is asked only after every storage failed, and its certificate is accepted only
		// if it verifies cert's signature.
		if (isAssigned(FOnCACertificateNeeded))
		{
			TElX509Certificate candidate = FOnCACertificateNeeded.invoke(this, cert);
			if (candidate != null && cert.validateWithCA(candidate))
			{
				FKnownCertificates.add(candidate, true);
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Revocation bits for cert, checked with the known CRLs issued by issuer and the known OCSP
	 * responses about it. Nothing is fetched; without a record the mandatory settings decide.
	 */
	protected int revocationReason(TElX509Certificate cert, TElX509Certificate issuer, Date moment)
	{
		int reason = 0;
		boolean crlFound = false;
		boolean ocspFound = false;
		if (FCheckCRL)
		{
			FInternalLogger.certificateCRLRevocationCheckBegin(cert, moment);
			// A CRL counts only if its issuer name equals the issuer's subject and the issuer
			// verifies it; each such CRL is recorded as used and reported to the callback, whether
			// or not cert is on it.
			for (int i = 0; i < FKnownCRLs.getCount(); i++)
			{
				TElAbstractCRL crl = FKnownCRLs.getCRL(i);
				if (!SBRDN.compareRDN(crl.getIssuer(), issuer.getSubjectRDN()))
					continue;
				FInternalLogger.crlValidationBegin(crl, moment);
				// validate returns 0 on success; any other code skips that CRL without setting a
				// reason bit.
				boolean ok = crl.validate(issuer) == 0;
				FInternalLogger.crlValidationEnd(crl, ok, ok ? 0 : vrInvalidSignature);
				if (!ok)
					continue;
				crlFound = true;
				if (indexOfCRL(FUsedCRLs, crl) < 0)
					FUsedCRLs.add(crl);
				if (crl.isPresent(cert))
					reason |= vrRevoked;
				if (isAssigned(FOnAfterCRLUse))
					FOnAfterCRLUse.invoke(this, cert, issuer, crl);
			}
			// The logger gets cvInvalid when reason already holds vrRevoked from a CRL.
			FInternalLogger.certificateCRLRevocationCheckEnd(cert, reason == 0 ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvInvalid, reason, crlFound);
		}
		if (FCheckOCSP)
		{
			FInternalLogger.certificateOCSPRevocationCheckBegin(cert, moment);
			// Every matching single response inside every known response is used, but a response
			// is recorded once even when several of its entries match.
			for (int i = 0; i < FKnownOCSPResponses.getCount(); i++)
			{
				TElOCSPResponse response = (TElOCSPResponse) FKnownOCSPResponses.getItem(i);
				for (int j = 0; j < response.getResponseCount(); j++)
				{
					TElOCSPSingleResponse single = response.getResponse(j);
					if (!single.certMatches(cert, issuer))
						continue;
					ocspFound = true;
					if (FUsedOCSPResponses.indexOf(response) < 0)
						FUsedOCSPResponses.add_2(response);
					// Only status 1 revokes; a matching entry with any other status still sets
					// ocspFound.
					if (single.getCertStatus() == OCSP_CERT_STATUS_REVOKED)
						reason |= vrRevoked;
					if (isAssigned(FOnAfterOCSPResponseUse))
						FOnAfterOCSPResponseUse.invoke(this, cert, issuer, response);
				}
			}
			// reason is shared with the CRL pass, so the status logged here also reflects CRL
			// revocation bits.
			FInternalLogger.certificateOCSPRevocationCheckEnd(cert, reason == 0 ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvInvalid, reason, ocspFound);
		}
		// MandatoryCRLCheck has effect only with CheckCRL on, and likewise MandatoryOCSPCheck only
		// with CheckOCSP on.
		if (FMandatoryCRLCheck && FCheckCRL && !crlFound)
			reason |= vrCRLNotVerified;
		if (FMandatoryOCSPCheck && FCheckOCSP && !ocspFound)
			reason |= vrOCSPNotVerified;
		// Either kind of record satisfies MandatoryRevocationCheck; with none found, each enabled
		// check adds its bit. Example: CheckCRL on, CheckOCSP off and nothing found gives
		// vrCRLNotVerified (0x80).
		if (FMandatoryRevocationCheck && !crlFound && !ocspFound)
			reason |= (FCheckCRL ? vrCRLNotVerified : 0) | (FCheckOCSP ? vrOCSPNotVerified : 0);
		return reason;
	}

	static boolean isAssigned(MethodPointer event)
	{
		// An event pointer counts as set only when it has a target method.
		return event != null && event.method.method != null;
	}

	static boolean containsCertificate(TElCustomCertStorage storage, TElX509Certificate cert)
	{
		for (int i = 0; i < storage.getCount(); i++)
		{
			TElX509Certificate c = storage.getCertificate(i);
			// Matches the same object, or a different object with identical encoded bytes.
			if (c == cert || java.util.Arrays.equals(c.getCertificateBinary(), cert.getCertificateBinary()))
				return true;
		}
		return false;
	}

	static int indexOfCRL(TElCustomCRLStorage storage, TElAbstractCRL crl)
	{
		for (int i = 0; i < storage.getCount(); i++)
		{
			// Matches the same object, or one that sameCRL with true reports equal; the index of
			// the first match is returned.
			if (storage.getCRL(i) == crl || storage.getCRL(i).sameCRL(crl, true))
				return i;
		}
		return -1;
	}

	static void copyCertificates(TElCustomCertStorage from, TElMemoryCertStorage to)
	{
		if (from == null)
			return;
		// Certificates already present are skipped, so repeated adds do not duplicate entries.
		for (int i = 0; i < from.getCount(); i++)
		{
			if (!containsCertificate(to, from.getCertificate(i)))
				to.add(from.getCertificate(i), true);
		}
	}

	static void removeCertificates(TElCustomCertStorage which, TElMemoryCertStorage from)
	{
		if (which == null)
			return;
		// Walks backwards so that removing index i does not shift the entries still to be visited.
		for (int i = from.getCount() - 1; i >= 0; i--)
		{
			if (containsCertificate(which, from.getCertificate(i)))
				from.remove(i);
		}
	}

	void addUsedCertificate(TElX509Certificate cert)
	{
		// Keeps UsedCertificates free of duplicates across the chain and across nested
		// validations.
		if (!containsCertificate(FUsedCertificates, cert))
			FUsedCertificates.add(cert, true);
	}

	/**
	 * The storages returned here are the validator's own fields, so changes made through them
	 * affect later validations.
	 */
	public TElMemoryCertStorage getTrustedCertificates() { return FTrustedCertificates; }
	public TElMemoryCertStorage getKnownCertificates() { return FKnownCertificates; }
	public TElMemoryCRLStorage getKnownCRLs() { return FKnownCRLs; }
	public TElMemoryCertStorage getUsedCertificates() { return FUsedCertificates; }
	public TElMemoryCRLStorage getUsedCRLs() { return FUsedCRLs; }
	public ArrayList getUsedOCSPResponses() { return FUsedOCSPResponses; }
	public TElX509CertificateValidatorLogger getInternalLogger() { return FInternalLogger; }

	/**
	 * Settings take effect at the next validate. paramsOf in TElX509CertificateValidationResult
	 * packs sixteen of these switches into bits to tell cached results apart.
	 */
	public boolean getCheckCRL() { return FCheckCRL; }
	public void setCheckCRL(boolean value) { FCheckCRL = value; }
	public boolean getCheckOCSP() { return FCheckOCSP; }
	public void setCheckOCSP(boolean value) { FCheckOCSP = value; }
	public boolean getCheckValidityPeriodForTrusted() { return FCheckValidityPeriodForTrusted; }
	public void setCheckValidityPeriodForTrusted(boolean value) { FCheckValidityPeriodForTrusted = value; }
	public boolean getForceCompleteChainValidationForTrusted() { return FForceCompleteChainValidationForTrusted; }
	public void setForceCompleteChainValidationForTrusted(boolean value) { FForceCompleteChainValidationForTrusted = value; }
	public boolean getIgnoreCAKeyUsage() { return FIgnoreCAKeyUsage; }
	public void setIgnoreCAKeyUsage(boolean value) { FIgnoreCAKeyUsage = value; }
	public boolean getIgnoreSSLKeyUsage() { return FIgnoreSSLKeyUsage; }
	public void setIgnoreSSLKeyUsage(boolean value) { FIgnoreSSLKeyUsage = value; }
	public boolean getIgnoreRevocationKeyUsage() { return FIgnoreRevocationKeyUsage; }
	public void setIgnoreRevocationKeyUsage(boolean value) { FIgnoreRevocationKeyUsage = value; }
	public boolean getIgnoreCABasicConstraints() { return FIgnoreCABasicConstraints; }
	public void setIgnoreCABasicConstraints(boolean value) { FIgnoreCABasicConstraints = value; }
	public boolean getIgnoreCANameConstraints() { return FIgnoreCANameConstraints; }
	public void setIgnoreCANameConstraints(boolean value) { FIgnoreCANameConstraints = value; }
	public boolean getImplicitlyTrustSelfSignedCertificates() { return FImplicitlyTrustSelfSignedCertificates; }
	public void setImplicitlyTrustSelfSignedCertificates(boolean value) { FImplicitlyTrustSelfSignedCertificates = value; }
	public boolean getMandatoryCRLCheck() { return FMandatoryCRLCheck; }
	public void setMandatoryCRLCheck(boolean value) { FMandatoryCRLCheck = value; }
	public boolean getMandatoryOCSPCheck() { return FMandatoryOCSPCheck; }
	public void setMandatoryOCSPCheck(boolean value) { FMandatoryOCSPCheck = value; }
	public boolean getPromoteLongOCSPResponses() { return FPromoteLongOCSPResponses; }
	public void setPromoteLongOCSPResponses(boolean value) { FPromoteLongOCSPResponses = value; }
	public boolean getMandatoryRevocationCheck() { return FMandatoryRevocationCheck; }
	public void setMandatoryRevocationCheck(boolean value) { FMandatoryRevocationCheck = value; }
	public boolean getOfflineMode() { return FOfflineMode; }
	public void setOfflineMode(boolean value) { FOfflineMode = value; }
	public boolean getValidateInvalidCertificates() { return FValidateInvalidCertificates; }
	public void setValidateInvalidCertificates(boolean value) { FValidateInvalidCertificates = value; }
	public boolean getCacheValidationResults() { return FCacheValidationResults; }
	public void setCacheValidationResults(boolean value) { FCacheValidationResults = value; }
	public boolean getForceRevocationCheckForRoot() { return FForceRevocationCheckForRoot; }
	public void setForceRevocationCheckForRoot(boolean value) { FForceRevocationCheckForRoot = value; }
	public boolean getLookupCRLByNameIfDPNotPresent() { return FLookupCRLByNameIfDPNotPresent; }
	public void setLookupCRLByNameIfDPNotPresent(boolean value) { FLookupCRLByNameIfDPNotPresent = value; }
	public boolean getCheckTrustedLists() { return FCheckTrustedLists; }
	public void setCheckTrustedLists(boolean value) { FCheckTrustedLists = value; }
	public boolean getUseSystemStorages() { return FUseSystemStorages; }
	public void setUseSystemStorages(boolean value) { FUseSystemStorages = value; }
	public boolean getUseTLSSessionResumption() { return FUseTLSSessionResumption; }
	public void setUseTLSSessionResumption(boolean value) { FUseTLSSessionResumption = value; }
	public int getTLSSessionLifetime() { return FTLSSessionLifetime; }
	public void setTLSSessionLifetime(int value) { FTLSSessionLifetime = value; }
	public String getTLSSessionGroup() { return FTLSSessionGroup; }
	public void setTLSSessionGroup(String value) { FTLSSessionGroup = value; }
	public int getRevocationMomentGracePeriod() { return FRevocationMomentGracePeriod; }
	public void setRevocationMomentGracePeriod(int value) { FRevocationMomentGracePeriod = value; }
	public int getMaxValidationTime() { return FMaxValidationTime; }
	public void setMaxValidationTime(int value) { FMaxValidationTime = value; }
	public int getCacheValidityTime() { return FCacheValidityTime; }
	public void setCacheValidityTime(int value) { FCacheValidityTime = value; }

	/**
	 * findIssuer calls OnCACertificateNeeded; revocationReason raises the two after-use events for
	 * each CRL or OCSP response it applies.
	 */
	public TSBCACertificateNeededEvent getOnCACertificateNeeded() { return FOnCACertificateNeeded; }
	public void setOnCACertificateNeeded(TSBCACertificateNeededEvent value) { FOnCACertificateNeeded = value; }
	public TSBAfterCRLUseEvent getOnAfterCRLUse() { return FOnAfterCRLUse; }
	public void setOnAfterCRLUse(TSBAfterCRLUseEvent value) { FOnAfterCRLUse = value; }
	public TSBAfterOCSPResponseUseEvent getOnAfterOCSPResponseUse() { return FOnAfterOCSPResponseUse; }
	public void setOnAfterOCSPResponseUse(TSBAfterOCSPResponseUseEvent value) { FOnAfterOCSPResponseUse = value; }

	// --- KMIP/SAML part: the SAML signature handler reads the validation log through the logger.
	public TElX509CertificateValidatorLogger getLogger() { return FInternalLogger; }
}
