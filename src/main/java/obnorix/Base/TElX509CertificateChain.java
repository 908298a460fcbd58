/*
 * Holds an ordered certificate chain in which each certificate's issuer should match the subject
 * of the next one. add enforces that link and doAdd stores either a clone or the given object,
 * pointing its FChain back here. validate walks from index 0, checking dates and then each
 * signature against the next certificate. getComplete asks whether the last entry is self-signed.
 */
package obnorix.Base;

import java.util.Date;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElX509CertificateChain extends TSBBaseObject {
	
	protected ArrayList FCertificates = new ArrayList();
	/**
	 * When true the chain stores and owns clones. Destroy consults the current value, not the
	 * value at add time, to decide whether to free stored certificates.
	 */
	protected boolean FCloneCertificates = true;
	
	public TElX509CertificateChain() {
		super();
	}
	
	@Override
	public void Destroy() {
		TElX509Certificate Cert;
		
		// Certificates are removed from the end until the list is empty; they are freed only when
		// cloning is on.
		while (FCertificates.getCount() > 0) {
			Cert = (TElX509Certificate) ListEndAccessor.getItemFromEnd(FCertificates, 1);
			if (FCloneCertificates) {
				Object[] releaseHolder = {Cert};
				SBUtils.freeAndNil(releaseHolder);
				Cert = (TElX509Certificate) releaseHolder[0];
			}
			ListEndRemover.removeFromEnd(FCertificates, 1);
		}
		
		
		Object[] listHolder = {FCertificates};
		SBUtils.freeAndNil(listHolder);
		FCertificates = (ArrayList) listHolder[0];
		super.Destroy();
	}
	
	public final boolean add(TElX509Certificate Cert) {
		boolean Result = false;
		
		if (Cert != null) {
			Result = true;
			if (FCertificates.getCount() > 0) {
				// The current last certificate's issuer must match the new one's subject, so the
				// chain grows from leaf toward root. A null or mismatching certificate returns
				// false and adds nothing.
				Result = SBRDN.compareRDN(((TElX509Certificate) ListEndAccessor.getItemFromEnd(FCertificates, 1)).getIssuerRDN(), Cert.getSubjectRDN());
			}
			
			if (Result) {
				doAdd(Cert);
			}
			
		}
		return Result;
	}
	
	public final TElCertificateValidityInfo validate(Date at_moment) {
		TElCertificateValidityInfo result = new TElCertificateValidityInfo();
		int[] reason1 = {result.Reason};
		TSBCertificateValidity tempVal = validate(reason1, at_moment);
		result.Reason = reason1[0];
		result.Validity = tempVal;
		return result;
	}
	
	public TElX509CertificateChain(TSBBaseObject Owner) {
		super();
	}
	
	public final TElCertificateValidityInfo validate(boolean DevChainValidation, Date at_moment) {
		TElCertificateValidityInfo result = new TElCertificateValidityInfo();
		int[] reason1 = {result.Reason};
		TSBCertificateValidity tempVal = validate(reason1, DevChainValidation, at_moment);
		result.Reason = reason1[0];
		result.Validity = tempVal;
		return result;
	}
	
	/**
	 * Same as the three-argument form with DevChainValidation false.
	 */
	public final TSBCertificateValidity validate(int[] Reason, Date at_moment) {
		TSBCertificateValidity Result = TSBCertificateValidity.cvOk;
		int[] reason1 = {Reason[0]};
		TSBCertificateValidity tempVal = validate(reason1, false, at_moment);
		Reason[0] = reason1[0];
		return tempVal;
	}
	
	public final TSBCertificateValidity validate(int[] Reason, boolean DevChainValidation, Date at_moment) {
		TSBCertificateValidity Result = TSBCertificateValidity.cvOk;
		int I;
		TElX509Certificate Cert1;
		TElX509Certificate Cert2;
		// 0x20 starts set and is cleared only when a date failure, a failed link or a self-signed
		// last certificate ends the walk. An empty chain, or one whose last certificate is not
		// self-signed, returns with it still set.
		Reason[0] = 0x20;
		
		double at_moment_ole = SBDateUtils.dateTimeToOADate(at_moment);
		// A zero OLE date, as an empty moment converts to, is replaced by the current UTC time.
		if (0.0 == at_moment_ole) {
			at_moment_ole = SBDateUtils.dateTimeToOADate(SBDateUtils.utcNow());
		}
		
		int lastIndex = FCertificates.getCount() - 1;
		if (lastIndex >= 0) {
			I = -1;
			
			do {
				I++;
				
				Cert1 = (TElX509Certificate)FCertificates.getItem(I);
				// do not check valid to and from for signers
				if (DevChainValidation || (I == 0)) {
					if (SBDateUtils.dateTimeToOADate(Cert1.getValidFrom()) > at_moment_ole) {
						Reason[0] = Reason[0] | (4);
						Result = TSBCertificateValidity.cvInvalid;
					}
					
					if (SBDateUtils.dateTimeToOADate(Cert1.getValidTo()) < at_moment_ole) {
						Reason[0] = Reason[0] | (8);
						Result = TSBCertificateValidity.cvInvalid;
					}
					
				}
				
				// A date failure ends the walk before any signature is checked.
				if (Result.fpcOrdinal() == 2) {
					Reason[0] = (Reason[0])&~(0x20);
					break;
				}
				
				// Every certificate but the last is verified against the next one as its CA.
				if (FCertificates.getCount() - 1 > I) {
					Cert2 = (TElX509Certificate)FCertificates.getItem(I + 1);
					if (!Cert1.validateWithCA(Cert2)) {
						Reason[0] = (Reason[0]) | (0x10);
						Result = TSBCertificateValidity.cvInvalid;
						Reason[0] = (Reason[0])&~(0x20);
						break;
					}
					else {
						// A passed link clears 0x10 and resets Result, so only the last link's
						// outcome remains.
						Reason[0] = (Reason[0])&~(0x10);
						Result = TSBCertificateValidity.cvOk;
					}
					
				}
				else if (Cert1.getSelfSigned()) {
					if (Result.fpcOrdinal() != 2) {
						Result = TSBCertificateValidity.cvSelfSigned;
					}
					
					Reason[0] = (Reason[0])&~(0x20);
					if (!Cert1.validate()) {
						Result = TSBCertificateValidity.cvInvalid;
						Reason[0] = (Reason[0]) | (0x10);
					}
					
				}
				
				if (lastIndex <= I) {
					break;
				}
				
			}
			while (true);
		}
		
		return Result;
	}
	
	/**
	 * With Configured true, the certificate is appended without the null or issuer-match checks.
	 */
	public final boolean add(TElX509Certificate Cert, boolean Configured) {
		boolean Result = true;
		if (!Configured) {
			if (Cert == null) {
				return false;
			}
			
			if (FCertificates.getCount() > 0) {
				Result = SBRDN.compareRDN(((TElX509Certificate) ListEndAccessor.getItemFromEnd(FCertificates, 1)).getIssuerRDN(), Cert.getSubjectRDN());
			}
			
		}
		
		if (Result) {
			doAdd(Cert);
		}
		
		return Result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * When cloning, the caller keeps ownership of Cert and the chain owns the copy. Either way,
	 * the stored object's FChain is pointed at this chain.
	 */
	public final void doAdd(TElX509Certificate Cert) {
		TElX509Certificate CloneCert;
		
		if (FCloneCertificates) {
			CloneCert = new TElX509Certificate(null);
			Cert.clone(CloneCert, true);
			CloneCert.FChain = this;
			FCertificates.add(CloneCert);
		}
		else {
			Cert.FChain = this;
			FCertificates.add(Cert);
		}
		
	}
	
	public final TElX509Certificate getCertificate(int Index) {
		return (TElX509Certificate) FCertificates.getItem(Index);
	}
	
	public boolean getCloneCertificates() {
		return FCloneCertificates;
	}
	
	/**
	 * True only when the chain is non-empty and its last certificate is self-signed.
	 */
	public final boolean getComplete() {
		TElX509Certificate Certificate;
		boolean Result = false;
		
		if (getCount() > 0) {
			Certificate = getCertificate(getCount() - 1);
			Result = true;
			if (Certificate.getSelfSigned()) {
				return Result;
			}
			else {
				return false;
			}
			
		}
		else {
			return false;
		}
		
	}
	
	public final int getCount() {
		return FCertificates.getCount();
	}
	
	public void setCloneCertificates(boolean Value) {
		FCloneCertificates = Value;
	}
}
