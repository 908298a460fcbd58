/*
 * Holds the revocation data of a PDF signature in four collections: a certificate store, a list of
 * CRL objects, a list of OCSP responses as byte arrays, and a set of OID-value pairs. CRLs and
 * responses are added empty and then filled through the index that addCRL or addOCSPResponse
 * returns. This object owns its CRLs, which clear, removeCRL and Destroy free. Destroy calls clear
 * before freeing the collections, and assign merges another instance in through the same add
 * calls.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRelativeDistinguishedName;

/**
 * Revocation data kept with a PDF signature (Adobe's revocation attribute, the document
 * security store): certificates, CRLs, OCSP responses and other values by OID.
 */
public class TElPDFPublicKeyRevocationInfo extends DestructibleObject
{
	protected TElMemoryCertStorage FCertificates;
	/**
	 * Items are TElAbstractCRL objects owned by this instance.
	 */
	protected ArrayList FCRLs;
	/**
	 * Items are byte arrays, which getOCSPResponse casts back.
	 */
	protected ArrayList FOCSPResponses;
	protected TElRelativeDistinguishedName FOtherInfo;

	public TElPDFPublicKeyRevocationInfo()
	{
		FCertificates = new TElMemoryCertStorage();
		FCRLs = new ArrayList();
		FOCSPResponses = new ArrayList();
		FOtherInfo = new TElRelativeDistinguishedName();
	}

	@Override
	public void Destroy()
	{
		clear();
		SBUtils.freeAndNil(new Object[] { FCertificates });
		SBUtils.freeAndNil(new Object[] { FCRLs });
		SBUtils.freeAndNil(new Object[] { FOCSPResponses });
		SBUtils.freeAndNil(new Object[] { FOtherInfo });
		super.Destroy();
	}

	public TElMemoryCertStorage getCertificates()
	{
		return FCertificates;
	}

	public TElRelativeDistinguishedName getOtherInfo()
	{
		return FOtherInfo;
	}

	public int getCRLCount()
	{
		return FCRLs.getCount();
	}

	public TElAbstractCRL getCRL(int index)
	{
		return (TElAbstractCRL)FCRLs.getItem(index);
	}

	/**
	 * Adds an empty CRL and returns its index, for the caller to fill.
	 */
	public int addCRL()
	{
		return FCRLs.add_2(new TElCertificateRevocationList());
	}

	public void removeCRL(int index)
	{
		// The CRL is fetched before removeAt so that it can still be freed once it has left the
		// list.
		TElAbstractCRL crl = getCRL(index);
		FCRLs.removeAt(index);
		if (crl != null)
			crl.Free();
	}

	public boolean containsCRL(TElAbstractCRL crl)
	{
		for (int i = 0; i < FCRLs.getCount(); i++)
			if (crl.equals(getCRL(i)))
				return true;
		return false;
	}

	public int getOCSPResponseCount()
	{
		return FOCSPResponses.getCount();
	}

	public byte[] getOCSPResponse(int index)
	{
		return (byte[])FOCSPResponses.getItem(index);
	}

	public void setOCSPResponse(int index, byte[] value)
	{
		// Stores the result of cloneArray rather than the caller's array itself.
		FOCSPResponses.setItem(index, SBBufferUtils.cloneArray(value));
	}

	/**
	 * Adds an empty response and returns its index, for setOCSPResponse.
	 */
	public int addOCSPResponse()
	{
		return FOCSPResponses.add_2(SBUtils.emptyArray());
	}

	public boolean containsOCSPResponse(byte[] response)
	{
		for (int i = 0; i < FOCSPResponses.getCount(); i++)
			if (SBBufferUtils.compareMem(response, getOCSPResponse(i)))
				return true;
		return false;
	}

	public boolean isEmpty()
	{
		// True only when all four collections are empty.
		return (FCertificates.getCount() == 0) && (FCRLs.getCount() == 0) && (FOCSPResponses.getCount() == 0) && (FOtherInfo.getCount() == 0);
	}

	public void clear()
	{
		FCertificates.clear();
		// Frees each CRL here; dropping them from the list is left to FCRLs.clear() below.
		for (int i = 0; i < FCRLs.getCount(); i++)
			getCRL(i).Free();
		FCRLs.clear();
		FOCSPResponses.clear();
		FOtherInfo.clear();
	}

	/**
	 * Copies what source holds into this one, after emptying it when clearFirst is set;
	 * certificates already held are not added twice.
	 */
	public void assign(TElPDFPublicKeyRevocationInfo source, boolean clearFirst)
	{
		if (clearFirst)
			clear();
		// Skips a certificate the target already holds (indexOf not negative), so repeated assign
		// calls do not duplicate certificates. CRLs, responses and other info have no such check
		// and are added again.
		for (int i = 0; i < source.FCertificates.getCount(); i++)
			if (FCertificates.indexOf(source.FCertificates.getCertificate(i)) < 0)
				FCertificates.add(source.FCertificates.getCertificate(i), true);
		for (int i = 0; i < source.getCRLCount(); i++)
			getCRL(addCRL()).assign(source.getCRL(i));
		for (int i = 0; i < source.getOCSPResponseCount(); i++)
			setOCSPResponse(addOCSPResponse(), source.getOCSPResponse(i));
		for (int i = 0; i < source.FOtherInfo.getCount(); i++)
			FOtherInfo.add(source.FOtherInfo.getOID(i), source.FOtherInfo.getValue(i), (byte)0);
	}
}
