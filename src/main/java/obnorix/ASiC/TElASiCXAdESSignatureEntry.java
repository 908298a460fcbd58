/*
 * Carries one XAdES signature inside an ASiC signature: the signer certificate and chain, the
 * signature and hash algorithms, a validity state, a verifier, a lazily built XAdES processor, and
 * a list of data-object references to archive members. Setting the signing certificate goes
 * through getXAdESProcessor, so the first time it creates the processor and pushes the certificate
 * into the processor's signing-certificate storage. The entry owns its references, verifier and
 * processor, and it frees them in Destroy.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESProcessor;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCXAdESSignatureEntry extends DestructibleObject
{
	/**
	 * Holds TElASiCDataObjectReference items, which clearReferences and Destroy free.
	 */
	protected ArrayList FReferences;
	protected TElX509Certificate FSigningCertificate;
	protected TElCustomCertStorage FSigningCertificateChain;
	protected short FSignatureMethod;
	protected int FHashAlgorithm;
	protected TSBASiCSignatureValidity FValidity;
	protected TElXMLVerifier FVerifier;
	protected TElXAdESProcessor FXAdESProcessor;


	/**
	 Adds a new archive member reference to the signature entry.
	 @param anEntry archive member entry
	 @return the reference index
	 */
	public final int addReference(TElZipArchiveDirectoryEntry anEntry) {
		int result = 0;
		TElASiCDataObjectReference r = null;
		r = new TElASiCDataObjectReference();		
		r.setEntry(anEntry);
		// Each reference copies the entry's hash algorithm at the moment it is added. A later
		// setHashAlgorithm does not change references already in the list.
		r.setHashAlgorithm(this.getHashAlgorithm());
		result = FReferences.add_2(r);
		return result;
	}


	public TElASiCXAdESSignatureEntry()
	{
		FReferences = new ArrayList();
		FSigningCertificate = null;
		FSigningCertificateChain = null;
		// Signature method 2 and hash algorithm 28929 apply until a caller sets other values, and
		// validity starts as unknown.
		FSignatureMethod = 2;
		FHashAlgorithm = 28929;
		FValidity = TSBASiCSignatureValidity.asvUnknown;
		FVerifier = null;
		FXAdESProcessor = null;
	}


	public void Destroy() {
		clearReferences();
		// The helper receives the field in a one-element array so it can replace the slot, and the
		// slot is then copied back into the field.
		Object[] os = {FReferences};
		SBUtils.freeAndNil(os);
		FReferences = (ArrayList)os[0];
		if (FVerifier != null) {
			Object[] os1 = {FVerifier};
			SBUtils.freeAndNil(os1);
			FVerifier = (TElXMLVerifier)os1[0];
		}
		if (FXAdESProcessor != null) {
			Object[] os1 = {FXAdESProcessor};
			SBUtils.freeAndNil(os1);
			FXAdESProcessor = (TElXAdESProcessor)os1[0];
		}
		super.Destroy();
	}


	public final void clearReferences() {
		int i = 0;
		for (i = 0; i <= FReferences.getCount() - 1; i++) {
			((TElASiCDataObjectReference)FReferences.getItem(i)).Free();
		}
		FReferences.clear();
	}
	
	
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	
	
	public final int getReferenceCount() {
		return FReferences.getCount();
	}
	
	
	public final TElASiCDataObjectReference getReferences(int Index) {
		TElASiCDataObjectReference result = null;
		// An index outside 0..count-1 returns null instead of throwing.
		if ((Index < 0) || (FReferences.getCount() <= Index)) {
			result = null;
		}
		else {
			result = (TElASiCDataObjectReference)FReferences.getItem(Index);
		}
		return result;
	}
	
	
	public short getSignatureMethod() {
		return FSignatureMethod;
	}
	
	
	public TElX509Certificate getSigningCertificate() {
		return FSigningCertificate;
	}

	
	public TElCustomCertStorage getSigningCertificateChain() {
		return FSigningCertificateChain;
	}


	public TSBASiCSignatureValidity getValidity() {
		TSBASiCSignatureValidity Result = TSBASiCSignatureValidity.asvUnknown;
		Result = FValidity;
		return Result;
	}
	
	
	public TElXMLVerifier getVerifier() {
		return FVerifier;
	}

	
	public final TElXAdESProcessor getXAdESProcessor() {
		// The processor is built only on the first call, as a TElXAdESSigner with version and form
		// 3, the current UTC time as signing time, and an owned in-memory storage for signing
		// certificates. All three digest methods come from the hash algorithm held at that moment,
		// so a later setHashAlgorithm does not change them.
		if (FXAdESProcessor == null) {
			FXAdESProcessor = new TElXAdESSigner(null);
			((TElXAdESSigner)FXAdESProcessor).setXAdESVersion((short)3);
			((TElXAdESSigner)FXAdESProcessor).setXAdESForm((short)3);
			((TElXAdESSigner)FXAdESProcessor).setSigningTime(SBDateUtils.utcNow());
			((TElXAdESSigner)FXAdESProcessor).setSigningCertificates(new TElMemoryCertStorage(null));
			((TElXAdESSigner)FXAdESProcessor).setOwnSigningCertificates(true);
			((TElXAdESSigner)FXAdESProcessor).setSigningCertificatesDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(this.getHashAlgorithm()));
			((TElXAdESSigner)FXAdESProcessor).setSignedPropertiesReferenceDigestMethod(((TElXAdESSigner)FXAdESProcessor).getSigningCertificatesDigestMethod());
			((TElXAdESSigner)FXAdESProcessor).setValidationDataRefsDigestMethod(((TElXAdESSigner)FXAdESProcessor).getSigningCertificatesDigestMethod());
		}
		return FXAdESProcessor;
	}
	
	
	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}
	
	
	public void setSignatureMethod(short value) {
		FSignatureMethod = value;
	}

	
	public final void setSigningCertificate(TElX509Certificate value) {
		if (FSigningCertificate != value) {
			// Calling getXAdESProcessor here creates the processor if it does not exist yet. Its
			// certificate storage is cleared and given only the new certificate. Passing the
			// certificate already set does nothing at all.
			if (getXAdESProcessor() instanceof TElXAdESSigner) {
				((TElXAdESSigner)this.getXAdESProcessor()).getSigningCertificates().clear();
				((TElXAdESSigner)this.getXAdESProcessor()).getSigningCertificates().add(value, false);
			}
			FSigningCertificate = value;
		}
	}
	
	
	public void setSigningCertificateChain(TElCustomCertStorage value) {
		// The chain is only stored here and is not copied into the processor;
		// extractAllValidationElements reads it from this field.
		FSigningCertificateChain = value;
	}
	
	
	public void setValidity(TSBASiCSignatureValidity value) {
		FValidity = value;
	}
	

	static 
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}
}
