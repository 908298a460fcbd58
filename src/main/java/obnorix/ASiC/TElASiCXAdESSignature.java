/*
 * Holds the XAdES form of an ASiC signature as a list of signature entries plus an XML document
 * field. addSignatureEntry builds a TElASiCXAdESSignatureEntry from a certificate and chain,
 * appends it, and then calls updateSignature so the signature reflects the new list. The list owns
 * its entries: clearSignatureEntries frees each one, and Destroy clears the list, frees it and the
 * XML document, then runs the base teardown. extractAllValidationElements walks the entries and
 * copies their certificates, chains, CRLs and OCSP responses into storages the caller supplies.
 */
package obnorix.ASiC;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.TElXMLDOMDocument;

public class TElASiCXAdESSignature extends TElASiCSignature 
{
	protected ArrayList FSignatureEntries; // TElASiCXAdESSignatureEntry*
	protected TElXMLDOMDocument FXMLDocument;
	
	/**
	 Creates a new XAdES signature entry and updates the signature.
	 @param aCert signer's certificate
	 @param someCertificates certificate values
	 @return the signature entry index
	 */
	public final int addSignatureEntry(TElX509Certificate aCert, TElCustomCertStorage someCertificates) {
		int result = 0;
		short sm = (short)0;
		
		// The signature method is chosen from the certificate, with the constant 28929 as the
		// second argument. The hash algorithm passed on is derived from that method's digest
		// method, so the method and the hash algorithm agree.
		sm = SBASiCContainer.chooseSignatureMethod(aCert, 28929);
		result = addSignatureEntry(aCert, someCertificates, sm, SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.getDigestMethodFromSignatureMethod(sm)));
		return result;
	}
	/**
	 Creates a new XAdES signature entry and updates the signature.
	 @param aCert signer's certificate
	 @param someCertificates certificate values
	 @param aSigMethod signature method
	 @param aHashAlg hash algorithm
	 @return the signature entry index
	 */
	public final int addSignatureEntry(TElX509Certificate aCert, TElCustomCertStorage someCertificates, short aSigMethod, int aHashAlg) {
		int result = 0;
		TElASiCXAdESSignatureEntry e = null;
		
		// create entry
		e = new TElASiCXAdESSignatureEntry();
		// setSigningCertificate runs before setHashAlgorithm, and it creates the entry's XAdES
		// processor. That processor's digest methods therefore come from the hash algorithm the
		// entry holds at that moment, which is the constructor default, not aHashAlg.
		e.setSigningCertificate(aCert);
		e.setSigningCertificateChain(someCertificates);
		e.setSignatureMethod(aSigMethod);
		e.setHashAlgorithm(aHashAlg);
		// add entry
		result = FSignatureEntries.add_2(e);
		updateSignature();
		return result;
	}
	
	
	public TElASiCXAdESSignature()
	{
		// The type is fixed to astXAdES here. The XML document stays null until it is set
		// elsewhere, which is why Destroy checks it for null.
		FSignatureType = TSBASiCSignatureType.astXAdES;
		FSignatureEntries = new ArrayList();
		FXMLDocument = null;
	}


	public void Destroy() {
		clearSignatureEntries();
		// freeAndNil receives the field in a one-element array so the helper can replace the slot,
		// and the slot is then copied back into the field.
		Object[] os = {FSignatureEntries};
		SBUtils.freeAndNil(os);
		FSignatureEntries = (ArrayList)os[0];
		if (FXMLDocument != null) {
			Object[] os1 = {FXMLDocument};
			SBUtils.freeAndNil(os1);
			FXMLDocument = (TElXMLDOMDocument)os1[0];
		}
		super.Destroy();
	}


	public final void clearSignatureEntries() {
		int i = 0;	
		
		// The entries are freed one by one before clear empties the list.
		for (i = 0; i <= FSignatureEntries.getCount() - 1; i++) {
			((TElASiCXAdESSignatureEntry)FSignatureEntries.getItem(i)).Free();
		}
		FSignatureEntries.clear();
	}
	
	
	public void extractAllValidationElements(TElCustomCertStorage ACertStorage, TElMemoryCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage) {
		int i = 0;
		
		// Null parts of an entry are skipped, so an entry with no XAdES processor contributes only
		// its certificate and chain. A storage must be non-null whenever a matching part exists.
		for (i = 0; i <= FSignatureEntries.getCount() - 1; i++) {
			if (getSignatureEntries(i).FSigningCertificate != null) {
				ACertStorage.add(getSignatureEntries(i).FSigningCertificate, false);
			}
			if (getSignatureEntries(i).FSigningCertificateChain != null) {
				getSignatureEntries(i).FSigningCertificateChain.exportTo(ACertStorage);
			}
			if (getSignatureEntries(i).FXAdESProcessor != null) {
				getSignatureEntries(i).FXAdESProcessor.extractAllCertificates(ACertStorage);
				getSignatureEntries(i).FXAdESProcessor.extractAllCRLs(ACRLStorage);
				getSignatureEntries(i).FXAdESProcessor.extractAllOCSPResponses(AOCSPStorage);
			}
		}
	}
	
	
	public final TElASiCXAdESSignatureEntry getSignatureEntries(int Index) {
		TElASiCXAdESSignatureEntry result = null;
		
		// An index out of range returns null instead of throwing; for example, index 3 with 3
		// entries gives null.
		if ((Index < 0) || (FSignatureEntries.getCount() <= Index)) {
			result = null;
		} else {
			result = (TElASiCXAdESSignatureEntry)FSignatureEntries.getItem(Index);
		}
		return result;
	}
	
	
	public final int getSignatureEntryCount() {
		return FSignatureEntries.getCount();
	}

	
	public TElXMLDOMDocument getXMLDocument() {
		return FXMLDocument;
	}


	static 
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}

}
