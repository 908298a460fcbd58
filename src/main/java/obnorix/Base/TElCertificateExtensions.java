/*
 * Bundles one owned object for each typed certificate extension with a growable list of generic
 * extensions, and moves the whole set between objects and encoded bytes. The constructor creates
 * every typed slot up front. clearExtensions empties their contents without replacing the objects.
 * load clears the set and then lets an extension reader fill it from a byte range, save hands the
 * set to an extension writer, and assign copies another holder slot by slot. Destroy frees
 * whatever each field points to at that moment, so the holder owns every object stored in its
 * fields.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElCertificateExtensions  extends DestructibleObject 
{

	protected TElAuthorityKeyIdentifierExtension FAuthorityKeyIdentifier;
	protected TElSubjectKeyIdentifierExtension FSubjectKeyIdentifier;
	protected TElKeyUsageExtension FKeyUsage;
	protected TElPrivateKeyUsagePeriodExtension FPrivateKeyUsagePeriod;
	protected TElAlternativeNameExtension FSubjectAlternativeName;
	protected TElAlternativeNameExtension FIssuerAlternativeName;
	protected TElBasicConstraintsExtension FBasicConstraints;
	protected TElExtendedKeyUsageExtension FExtendedKeyUsage;
	protected TElPolicyMappingsExtension FPolicyMappings;
	protected TElNameConstraintsExtension FNameConstraints;
	protected TElPolicyConstraintsExtension FPolicyConstraints;
	protected TElCertificatePoliciesExtension FCertificatePolicies;
	protected TElCRLDistributionPointsExtension FCRLDistributionPoints;
	protected TElAuthorityInformationAccessExtension FAuthorityInformationAccess;
	protected TElNetscapeCertTypeExtension FNetscapeCertType;
	protected TElNetscapeCAPolicy FNetscapeCAPolicy;
	protected TElNetscapeCARevokeURL FNetscapeCARevokeURL;
	protected TElNetscapeRevokeURL FNetscapeRevokeURL;
	protected TElNetscapeServerName FNetscapeServerName;
	protected TElNetscapeBaseURL FNetscapeBaseURL;
	protected TElNetscapeRenewalURL FNetscapeRenewalURL;
	protected TElNetscapeComment FNetscapeComment;
	protected TElCommonName FCommonName;
	protected TElSubjectDirectoryAttributesExtension FSubjectDirectoryAttributes;
	protected TElOCSPNoCheckExtension FOCSPNoCheck;
	protected TElQualifiedStatementsExtension FQualifiedStatements;
	/**
	 * Opaque integer state: assign copies it, clearExtensions resets it to zero, and the accessors
	 * read and write it; nothing in this class interprets its value.
	 */
	protected int FIncluded;
	/**
	 * Generic extensions beyond the typed fields; the holder owns each element, so every removal
	 * path frees an element as it takes it out.
	 */
	protected ArrayList FOtherList;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Every typed field is created here because clearExtensions, assign and Destroy call into each
	 * field with no null checks.
	 */
	public TElCertificateExtensions()
	{
		super();
		FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierExtension();
		FSubjectKeyIdentifier = new TElSubjectKeyIdentifierExtension();
		FKeyUsage = new TElKeyUsageExtension();
		FPrivateKeyUsagePeriod = new TElPrivateKeyUsagePeriodExtension();
		FPolicyMappings = new TElPolicyMappingsExtension();
		FCertificatePolicies = new TElCertificatePoliciesExtension();
		// The two alternative-name slots share one type and differ only by this constructor flag.
		FSubjectAlternativeName = new TElAlternativeNameExtension(false);
		FIssuerAlternativeName = new TElAlternativeNameExtension(true);
		FBasicConstraints = new TElBasicConstraintsExtension();
		FNameConstraints = new TElNameConstraintsExtension();
		FPolicyConstraints = new TElPolicyConstraintsExtension();
		FExtendedKeyUsage = new TElExtendedKeyUsageExtension();
		FCRLDistributionPoints = new TElCRLDistributionPointsExtension();
		FAuthorityInformationAccess = new TElAuthorityInformationAccessExtension();
		FNetscapeCertType = new TElNetscapeCertTypeExtension();
		FNetscapeComment = new TElNetscapeComment();
		FNetscapeCAPolicy = new TElNetscapeCAPolicy();
		FNetscapeCARevokeURL = new TElNetscapeCARevokeURL();
		FNetscapeRevokeURL = new TElNetscapeRevokeURL();
		FNetscapeServerName = new TElNetscapeServerName();
		FNetscapeBaseURL = new TElNetscapeBaseURL();
		FNetscapeRenewalURL = new TElNetscapeRenewalURL();
		FCommonName = new TElCommonName();
		FSubjectDirectoryAttributes = new TElSubjectDirectoryAttributesExtension();
		FOCSPNoCheck = new TElOCSPNoCheckExtension();
		FQualifiedStatements = new TElQualifiedStatementsExtension();
		FOtherList = new ArrayList();
	}
	
	/**
	 * Resizes the generic list to Value: shrinking takes entries off the tail through the
	 * end-of-list helpers and frees each one, and growing appends fresh empty extensions. For
	 * example, with 3 entries, Value 1 frees two from the tail and Value 5 appends two blanks;
	 * entries that stay keep their contents.
	 */
	public final void setOtherCount(int Value)
	{
		TElCustomExtension OtherExt;
		while (FOtherList.getCount() > Value)
		{
			OtherExt = (TElCustomExtension)ListEndAccessor.getItemFromEnd(FOtherList, 1);
			ListEndRemover.removeFromEnd(FOtherList, 1);
			// The one-element array lets freeAndNil rewrite the slot, and the local takes back
			// whatever the helper left there; Destroy and the other free calls use the same
			// pattern.
			Object[] otherExtRef = {OtherExt};
			SBUtils.freeAndNil(otherExtRef);
			OtherExt = (TElCustomExtension)otherExtRef[0];
		}
		while (FOtherList.getCount() < Value)
			FOtherList.add_2(new TElCustomExtension());
	}
	
	/**
	 * Copies the encoded value, OID and critical flag into an existing destination, clearing it
	 * first so its earlier parsed state doesn't mix with the incoming value. The value is set
	 * before the OID. For a type whose setOID ignores its argument, as the CRL certificate-issuer
	 * extension in this document does, the contents arrive only through setValue and the OID stays
	 * fixed.
	 */
	public static final void copyExtension(X509ExtAssignNestedVars nestedVars, TElCustomExtension source, TElCustomExtension destination)
	{
		destination.clear();
		destination.setValue(source.getValue());
		destination.setOID(source.getOID());
		destination.setCritical(source.getCritical());
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
	
	/**
	 * Mirrors source by copying into this holder's existing objects rather than swapping
	 * references, so objects handed out earlier by the getters stay in use and show the copied
	 * contents.
	 */
	public final void assign(TElCertificateExtensions source)
	{
		X509ExtAssignNestedVars nestedVars = new X509ExtAssignNestedVars();
		int cnt = 0;
		int k = 0;
		// Clearing first also frees every generic entry, so setOtherCount below only grows the
		// list, adding one blank entry per source entry for the copy loop to fill.
		clearExtensions();
		copyExtension(nestedVars, source.FAuthorityKeyIdentifier, FAuthorityKeyIdentifier);
		copyExtension(nestedVars, source.FSubjectKeyIdentifier, FSubjectKeyIdentifier);
		copyExtension(nestedVars, source.FKeyUsage, FKeyUsage);
		copyExtension(nestedVars, source.FPrivateKeyUsagePeriod, FPrivateKeyUsagePeriod);
		copyExtension(nestedVars, source.FCertificatePolicies, FCertificatePolicies);
		copyExtension(nestedVars, source.FPolicyMappings, FPolicyMappings);
		copyExtension(nestedVars, source.FSubjectAlternativeName, FSubjectAlternativeName);
		copyExtension(nestedVars, source.FIssuerAlternativeName, FIssuerAlternativeName);
		copyExtension(nestedVars, source.FBasicConstraints, FBasicConstraints);
		copyExtension(nestedVars, source.FNameConstraints, FNameConstraints);
		copyExtension(nestedVars, source.FPolicyConstraints, FPolicyConstraints);
		copyExtension(nestedVars, source.FExtendedKeyUsage, FExtendedKeyUsage);
		copyExtension(nestedVars, source.FCRLDistributionPoints, FCRLDistributionPoints);
		copyExtension(nestedVars, source.FAuthorityInformationAccess, FAuthorityInformationAccess);
		copyExtension(nestedVars, source.FNetscapeCertType, FNetscapeCertType);
		copyExtension(nestedVars, source.FNetscapeComment, FNetscapeComment);
		copyExtension(nestedVars, source.FNetscapeCAPolicy, FNetscapeCAPolicy);
		copyExtension(nestedVars, source.FNetscapeCARevokeURL, FNetscapeCARevokeURL);
		copyExtension(nestedVars, source.FNetscapeRevokeURL, FNetscapeRevokeURL);
		copyExtension(nestedVars, source.FNetscapeServerName, FNetscapeServerName);
		copyExtension(nestedVars, source.FNetscapeBaseURL, FNetscapeBaseURL);
		copyExtension(nestedVars, source.FNetscapeRenewalURL, FNetscapeRenewalURL);
		copyExtension(nestedVars, source.FCommonName, FCommonName);
		copyExtension(nestedVars, source.FSubjectDirectoryAttributes, FSubjectDirectoryAttributes);
		copyExtension(nestedVars, source.FOCSPNoCheck, FOCSPNoCheck);
		copyExtension(nestedVars, source.FQualifiedStatements, FQualifiedStatements);
		FIncluded = source.FIncluded;
		setOtherCount(source.FOtherList.getCount());
		// cnt is the last valid index: 2 source entries give cnt 1, and the loop copies k = 0 and
		// then k = 1. With no entries, cnt is -1 and this check skips the do-while, which would
		// otherwise run once.
		cnt = source.FOtherList.getCount() - 1;
		if (cnt >= 0)
		{
			k = -1;
			do
			{
				k++;
				copyExtension(nestedVars, source.getOtherExtension(k), getOtherExtension(k));
			}
			while (!(cnt == k));
		}
	}
	
	/**
	 * Resets contents in place: each typed extension is cleared but stays allocated, while generic
	 * entries are freed and dropped.
	 */
	public final void clearExtensions()
	{
		FAuthorityKeyIdentifier.clear();
		FSubjectKeyIdentifier.clear();
		FKeyUsage.clear();
		FPrivateKeyUsagePeriod.clear();
		FCertificatePolicies.clear();
		FPolicyMappings.clear();
		FSubjectAlternativeName.clear();
		FIssuerAlternativeName.clear();
		FBasicConstraints.clear();
		FNameConstraints.clear();
		FPolicyConstraints.clear();
		FExtendedKeyUsage.clear();
		FCRLDistributionPoints.clear();
		FAuthorityInformationAccess.clear();
		FNetscapeCertType.clear();
		FNetscapeComment.clear();
		FNetscapeCAPolicy.clear();
		FNetscapeCARevokeURL.clear();
		FNetscapeRevokeURL.clear();
		FNetscapeServerName.clear();
		FNetscapeBaseURL.clear();
		FNetscapeRenewalURL.clear();
		FCommonName.clear();
		FSubjectDirectoryAttributes.clear();
		FOCSPNoCheck.clear();
		FQualifiedStatements.clear();
		clearOtherList();
		FIncluded = 0;
	}
	
	/**
	 * Removes and frees index 0 until the list is empty, so any starting count, including zero,
	 * ends with an empty but still usable list.
	 */
	public final void clearOtherList()
	{
		TElCustomExtension e;
		while (FOtherList.getCount() > 0)
		{
			e = (TElCustomExtension)FOtherList.getItem(0);
			FOtherList.removeAt(0);
			Object[] extensionRef = {e};
			SBUtils.freeAndNil(extensionRef);
			e = (TElCustomExtension)extensionRef[0];
		}
	}
	
	/**
	 * Frees each typed extension and reassigns each field from the helper's slot, then frees the
	 * generic entries and after them the list object; objects a setter stored are freed here just
	 * like the constructor's own.
	 */
	@Override
	public void Destroy()
	{
		Object[] authorityKeyIdentifierRef = {FAuthorityKeyIdentifier};
		SBUtils.freeAndNil(authorityKeyIdentifierRef);
		FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierExtension)authorityKeyIdentifierRef[0];
		Object[] keyUsageRef = {FKeyUsage};
		SBUtils.freeAndNil(keyUsageRef);
		FKeyUsage = (TElKeyUsageExtension)keyUsageRef[0];
		Object[] privateKeyUsagePeriodRef = {FPrivateKeyUsagePeriod};
		SBUtils.freeAndNil(privateKeyUsagePeriodRef);
		FPrivateKeyUsagePeriod = (TElPrivateKeyUsagePeriodExtension)privateKeyUsagePeriodRef[0];
		Object[] subjectAlternativeNameRef = {FSubjectAlternativeName};
		SBUtils.freeAndNil(subjectAlternativeNameRef);
		FSubjectAlternativeName = (TElAlternativeNameExtension)subjectAlternativeNameRef[0];
		Object[] issuerAlternativeNameRef = {FIssuerAlternativeName};
		SBUtils.freeAndNil(issuerAlternativeNameRef);
		FIssuerAlternativeName = (TElAlternativeNameExtension)issuerAlternativeNameRef[0];
		Object[] basicConstraintsRef = {FBasicConstraints};
		SBUtils.freeAndNil(basicConstraintsRef);
		FBasicConstraints = (TElBasicConstraintsExtension)basicConstraintsRef[0];
		Object[] extendedKeyUsageRef = {FExtendedKeyUsage};
		SBUtils.freeAndNil(extendedKeyUsageRef);
		FExtendedKeyUsage = (TElExtendedKeyUsageExtension)extendedKeyUsageRef[0];
		Object[] policyMappingsRef = {FPolicyMappings};
		SBUtils.freeAndNil(policyMappingsRef);
		FPolicyMappings = (TElPolicyMappingsExtension)policyMappingsRef[0];
		Object[] nameConstraintsRef = {FNameConstraints};
		SBUtils.freeAndNil(nameConstraintsRef);
		FNameConstraints = (TElNameConstraintsExtension)nameConstraintsRef[0];
		Object[] policyConstraintsRef = {FPolicyConstraints};
		SBUtils.freeAndNil(policyConstraintsRef);
		FPolicyConstraints = (TElPolicyConstraintsExtension)policyConstraintsRef[0];
		Object[] subjectKeyIdentifierRef = {FSubjectKeyIdentifier};
		SBUtils.freeAndNil(subjectKeyIdentifierRef);
		FSubjectKeyIdentifier = (TElSubjectKeyIdentifierExtension)subjectKeyIdentifierRef[0];
		Object[] certificatePoliciesRef = {FCertificatePolicies};
		SBUtils.freeAndNil(certificatePoliciesRef);
		FCertificatePolicies = (TElCertificatePoliciesExtension)certificatePoliciesRef[0];
		Object[] crlDistributionPointsRef = {FCRLDistributionPoints};
		SBUtils.freeAndNil(crlDistributionPointsRef);
		FCRLDistributionPoints = (TElCRLDistributionPointsExtension)crlDistributionPointsRef[0];
		Object[] authorityInformationAccessRef = {FAuthorityInformationAccess};
		SBUtils.freeAndNil(authorityInformationAccessRef);
		FAuthorityInformationAccess = (TElAuthorityInformationAccessExtension)authorityInformationAccessRef[0];
		Object[] ocspNoCheckRef = {FOCSPNoCheck};
		SBUtils.freeAndNil(ocspNoCheckRef);
		FOCSPNoCheck = (TElOCSPNoCheckExtension)ocspNoCheckRef[0];
		Object[] qualifiedStatementsRef = {FQualifiedStatements};
		SBUtils.freeAndNil(qualifiedStatementsRef);
		FQualifiedStatements = (TElQualifiedStatementsExtension)qualifiedStatementsRef[0];
		Object[] netscapeCertTypeRef = {FNetscapeCertType};
		SBUtils.freeAndNil(netscapeCertTypeRef);
		FNetscapeCertType = (TElNetscapeCertTypeExtension)netscapeCertTypeRef[0];
		Object[] netscapeCAPolicyRef = {FNetscapeCAPolicy};
		SBUtils.freeAndNil(netscapeCAPolicyRef);
		FNetscapeCAPolicy = (TElNetscapeCAPolicy)netscapeCAPolicyRef[0];
		Object[] netscapeCARevokeURLRef = {FNetscapeCARevokeURL};
		SBUtils.freeAndNil(netscapeCARevokeURLRef);
		FNetscapeCARevokeURL = (TElNetscapeCARevokeURL)netscapeCARevokeURLRef[0];
		Object[] netscapeRevokeURLRef = {FNetscapeRevokeURL};
		SBUtils.freeAndNil(netscapeRevokeURLRef);
		FNetscapeRevokeURL = (TElNetscapeRevokeURL)netscapeRevokeURLRef[0];
		Object[] netscapeServerNameRef = {FNetscapeServerName};
		SBUtils.freeAndNil(netscapeServerNameRef);
		FNetscapeServerName = (TElNetscapeServerName)netscapeServerNameRef[0];
		Object[] netscapeBaseURLRef = {FNetscapeBaseURL};
		SBUtils.freeAndNil(netscapeBaseURLRef);
		FNetscapeBaseURL = (TElNetscapeBaseURL)netscapeBaseURLRef[0];
		Object[] netscapeRenewalURLRef = {FNetscapeRenewalURL};
		SBUtils.freeAndNil(netscapeRenewalURLRef);
		FNetscapeRenewalURL = (TElNetscapeRenewalURL)netscapeRenewalURLRef[0];
		Object[] netscapeCommentRef = {FNetscapeComment};
		SBUtils.freeAndNil(netscapeCommentRef);
		FNetscapeComment = (TElNetscapeComment)netscapeCommentRef[0];
		Object[] commonNameRef = {FCommonName};
		SBUtils.freeAndNil(commonNameRef);
		FCommonName = (TElCommonName)commonNameRef[0];
		Object[] subjectDirectoryAttributesRef = {FSubjectDirectoryAttributes};
		SBUtils.freeAndNil(subjectDirectoryAttributesRef);
		FSubjectDirectoryAttributes = (TElSubjectDirectoryAttributesExtension)subjectDirectoryAttributesRef[0];
		clearOtherList();
		Object[] otherListRef = {FOtherList};
		SBUtils.freeAndNil(otherListRef);
		FOtherList = (ArrayList)otherListRef[0];
		// The base destructor runs only after every owned field has been released.
		super.Destroy();
	}
	
	/**
	 * Each typed getter returns the held object itself, not a copy, so a caller that edits it
	 * changes this holder's state.
	 */
	public TElAuthorityInformationAccessExtension getAuthorityInformationAccess()
	{
		return FAuthorityInformationAccess;
	}
	
	public TElAuthorityKeyIdentifierExtension getAuthorityKeyIdentifier()
	{
		return FAuthorityKeyIdentifier;
	}
	
	public TElBasicConstraintsExtension getBasicConstraints()
	{
		return FBasicConstraints;
	}
	
	public TElCRLDistributionPointsExtension getCRLDistributionPoints()
	{
		return FCRLDistributionPoints;
	}
	
	public TElCertificatePoliciesExtension getCertificatePolicies()
	{
		return FCertificatePolicies;
	}
	
	public TElCommonName getCommonName()
	{
		return FCommonName;
	}
	
	public TElExtendedKeyUsageExtension getExtendedKeyUsage()
	{
		return FExtendedKeyUsage;
	}
	
	public int getIncluded()
	{
		return FIncluded;
	}
	
	public TElAlternativeNameExtension getIssuerAlternativeName()
	{
		return FIssuerAlternativeName;
	}
	
	public TElKeyUsageExtension getKeyUsage()
	{
		return FKeyUsage;
	}
	
	public TElNameConstraintsExtension getNameConstraints()
	{
		return FNameConstraints;
	}
	
	public TElNetscapeBaseURL getNetscapeBaseURL()
	{
		return FNetscapeBaseURL;
	}
	
	public TElNetscapeCAPolicy getNetscapeCAPolicy()
	{
		return FNetscapeCAPolicy;
	}
	
	public TElNetscapeCARevokeURL getNetscapeCARevokeURL()
	{
		return FNetscapeCARevokeURL;
	}
	
	public TElNetscapeCertTypeExtension getNetscapeCertType()
	{
		return FNetscapeCertType;
	}
	
	public TElNetscapeComment getNetscapeComment()
	{
		return FNetscapeComment;
	}
	
	public TElNetscapeRenewalURL getNetscapeRenewalURL()
	{
		return FNetscapeRenewalURL;
	}
	
	public TElNetscapeRevokeURL getNetscapeRevokeURL()
	{
		return FNetscapeRevokeURL;
	}
	
	public TElNetscapeServerName getNetscapeServerName()
	{
		return FNetscapeServerName;
	}
	
	public TElOCSPNoCheckExtension getOCSPNoCheck()
	{
		return FOCSPNoCheck;
	}
	
	/**
	 * Counts only the generic entries; the typed fields are not included.
	 */
	public final int getOtherCount()
	{
		return FOtherList.getCount();
	}
	
	/**
	 * The index goes straight to the list, so range handling is the list's own.
	 */
	public final TElCustomExtension getOtherExtension(int Index)
	{
		return (TElCustomExtension)FOtherList.getItem(Index);
	}
	
	public TElPolicyConstraintsExtension getPolicyConstraints()
	{
		return FPolicyConstraints;
	}
	
	public TElPolicyMappingsExtension getPolicyMappings()
	{
		return FPolicyMappings;
	}
	
	public TElPrivateKeyUsagePeriodExtension getPrivateKeyUsagePeriod()
	{
		return FPrivateKeyUsagePeriod;
	}
	
	public TElQualifiedStatementsExtension getQualifiedStatements()
	{
		return FQualifiedStatements;
	}
	
	public TElAlternativeNameExtension getSubjectAlternativeName()
	{
		return FSubjectAlternativeName;
	}
	
	public TElSubjectDirectoryAttributesExtension getSubjectDirectoryAttributes()
	{
		return FSubjectDirectoryAttributes;
	}
	
	public TElSubjectKeyIdentifierExtension getSubjectKeyIdentifier()
	{
		return FSubjectKeyIdentifier;
	}
	
	/**
	 * Clears first so extensions absent from the buffer don't keep earlier values, then the
	 * reader, bound to this holder, parses the count bytes starting at index into it.
	 */
	public final void load(byte[] buffer, int index, int count)
	{
		clearExtensions();
		TElExtensionReader reader = new TElExtensionReader(this, false);
		try
		{
			reader.parseExtensions(buffer, index, count);
		}
		finally
		{
			// The reader is freed even when parsing throws, and in that case the holder is left
			// cleared or only partly filled.
			Object[] readerRef = {reader};
			SBUtils.freeAndNil(readerRef);
			reader = (TElExtensionReader)readerRef[0];
		}
	}
	
	/**
	 * Frees and removes the entry at index when index is below the count and returns true;
	 * otherwise nothing changes and it returns false, so with two entries index 2 returns false.
	 */
	public final boolean removeOther(int index)
	{
		boolean result = false;
		if (FOtherList.getCount() > index)
		{
			// The entry is freed before it leaves the list, and the reference array is not read
			// back because the list slot is removed right after.
			Object[] extensionRef = {(TElCustomExtension)FOtherList.getItem(index)};
			SBUtils.freeAndNil(extensionRef);
			FOtherList.removeAt(index);
			result = true;
		}
		else
			result = false;
		return result;
	}
	
	/**
	 * Encodes the set through a writer bound to this holder, with the A3 prefix option switched
	 * off before writing. The writer is freed even if encoding throws, and the exception then
	 * propagates with nothing returned.
	 */
	public final byte[] save()
	{
		byte[] result = null;
		TElExtensionWriter writer = new TElExtensionWriter(this, true);
		try
		{
			writer.setUseA3Prefix(false);
			result = writer.writeExtensions();
		}
		finally
		{
			Object[] writerRef = {writer};
			SBUtils.freeAndNil(writerRef);
			writer = (TElExtensionWriter)writerRef[0];
		}
		return result;
	}
	
	/**
	 * Each setter takes over Value as the object Destroy later frees; the object it replaces is
	 * neither freed nor copied here.
	 */
	public void setBasicConstraints(TElBasicConstraintsExtension Value)
	{
		FBasicConstraints = Value;
	}
	
	public void setCommonName(TElCommonName Value)
	{
		FCommonName = Value;
	}
	
	public void setIncluded(int Value)
	{
		FIncluded = Value;
	}
	
	public void setIssuerAlternativeName(TElAlternativeNameExtension Value)
	{
		FIssuerAlternativeName = Value;
	}
	
	public void setKeyUsage(TElKeyUsageExtension Value)
	{
		FKeyUsage = Value;
	}
	
	public void setNetscapeBaseURL(TElNetscapeBaseURL Value)
	{
		FNetscapeBaseURL = Value;
	}
	
	public void setNetscapeCAPolicy(TElNetscapeCAPolicy Value)
	{
		FNetscapeCAPolicy = Value;
	}
	
	public void setNetscapeCARevokeURL(TElNetscapeCARevokeURL Value)
	{
		FNetscapeCARevokeURL = Value;
	}
	
	public void setNetscapeCertType(TElNetscapeCertTypeExtension Value)
	{
		FNetscapeCertType = Value;
	}
	
	public void setNetscapeComment(TElNetscapeComment Value)
	{
		FNetscapeComment = Value;
	}
	
	public void setNetscapeRenewalURL(TElNetscapeRenewalURL Value)
	{
		FNetscapeRenewalURL = Value;
	}
	
	public void setNetscapeRevokeURL(TElNetscapeRevokeURL Value)
	{
		FNetscapeRevokeURL = Value;
	}
	
	public void setNetscapeServerName(TElNetscapeServerName Value)
	{
		FNetscapeServerName = Value;
	}
	
	public void setPolicyConstraints(TElPolicyConstraintsExtension Value)
	{
		FPolicyConstraints = Value;
	}
	
	public void setPolicyMappings(TElPolicyMappingsExtension Value)
	{
		FPolicyMappings = Value;
	}
	
	public void setPrivateKeyUsagePeriod(TElPrivateKeyUsagePeriodExtension Value)
	{
		FPrivateKeyUsagePeriod = Value;
	}
	
	public void setSubjectAlternativeName(TElAlternativeNameExtension Value)
	{
		FSubjectAlternativeName = Value;
	}
	
}
