/*
 * Holds a SAML service provider's configuration: entity ID, signing and encryption certificates,
 * endpoint lists, name ID formats and descriptive strings. loadMetadata reads a metadata document
 * from a stream, a local file or an HTTP(S) address, then configureFromMetadata copies the first
 * SPSSO descriptor of the chosen entity into the fields, replacing the endpoint and name ID format
 * lists. exportConfigToMetadata and saveMetadata go the other way, building one entity descriptor
 * from the current fields. Callers can also fill the endpoint lists directly through the add, find
 * and remove methods. Certificates and the signing key are held as copies made by the setters and
 * released in Destroy.
 */
package obnorix.SAML.IDP;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SAML.EElSAMLError;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLContactPersonElement;
import obnorix.SAML.TElSAMLEncryptionMethodType;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLEntitiesDescriptorElement;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLOrganizationDisplayNameElement;
import obnorix.SAML.TElSAMLOrganizationNameElement;
import obnorix.SAML.TElSAMLOrganizationURLElement;
import obnorix.SAML.TElSAMLSPSSODescriptorElement;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAML.TSBSAMLKeyUse;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidity;
import obnorix.XML.Security.TElXMLKeyInfo;
import obnorix.XML.Security.TElXMLKeyInfoAsymmetricData;
import obnorix.XML.Security.TElXMLKeyInfoECData;
import obnorix.XML.Security.TElXMLKeyInfoRSAData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;

public class TElSAMLServiceProviderInfo extends TSBBaseObject 
{
	/**
	 * Owned copy set through setEncryptionCertificate; configureFromMetadata fills it from key
	 * descriptors whose use ordinal is 1 or 0, so when several qualify the last one wins.
	 */
	protected TElX509Certificate FEncryptionCertificate;
	/**
	 * When set before loadMetadata, a signature handler holding this certificate is attached to
	 * the metadata before parsing, and its detailed result later feeds FSignatureValidationResult.
	 */
	protected TElX509Certificate FMetaSigningCertificate;
	/**
	 * Last loaded metadata document; loadMetadata frees it and sets it to null if loading or
	 * configuring throws.
	 */
	protected TElSAMLMetadata FMetadata;
	protected TElX509Certificate FSigningCertificate;
	/**
	 * Owned clone made by setSigningKey; exported as RSA or EC key data by exportConfigToMetadata.
	 */
	protected TElPublicKeyMaterial FSigningKey;
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse;
	/**
	 * Needed whenever the metadata root holds several entities; configureFromMetadata throws if no
	 * handler is assigned.
	 */
	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataSPDescriptor;
	protected TSBSAMLSignatureHandlerPreparedEvent FOnSignatureHandlerPrepared;
	/**
	 * Each of the three endpoint lists holds TElSAMLEndpoint objects; configureFromMetadata clears
	 * and refills them, and Destroy frees their items and then the lists.
	 */
	protected ArrayList FAssertionConsumerServices;
	protected ArrayList FSingleLogoutServices;
	protected ArrayList FArtifactResolutionServices;
	/**
	 * Filled from the SP descriptor's NameIDFormat values in document order; chooseNameIDFormat
	 * takes the first entry.
	 */
	protected TElStringList FIDPNameIDFormats;
	/**
	 * Empty by default, in which case getSourceID derives a value from the entity ID on every call
	 * instead of storing it.
	 */
	protected byte[] FSourceID;
	/**
	 * Generated once in the constructor and used by getUniqueID only when both the entity ID and
	 * the SP name qualifier are empty.
	 */
	protected String FID;
	/**
	 * One line per contact, built as "Key=value;" pairs ending in a Type entry, lines joined by
	 * CRLF with no trailing separator.
	 */
	protected String FContactPerson;
	/**
	 * Algorithm URIs of the last encryption key descriptor read, joined by CRLF; a key with use
	 * ordinal 0 does not reset it.
	 */
	protected String FEncryptionMethods;
	/**
	 * Text form of FIDPNameIDFormats, refreshed only by configureFromMetadata, so later edits to
	 * the list are not reflected here.
	 */
	protected String FNameIDFormats;
	protected String FOrganizationDisplayName;
	protected String FOrganizationLang;
	protected String FOrganizationName;
	protected String FOrganizationURL;
	/**
	 * Copied from the entity descriptor, not from the SP descriptor whose own expiry is checked
	 * during configuration.
	 */
	protected Date FValidUntil;
	protected String FEntityID;
	protected String FSPNameQualifier;
	protected boolean FSigned;
	/**
	 * Starts as ssvFailure in the constructor; after configuration it is either the handler's
	 * detailed result or ssvUnknown when no signature handler was attached.
	 */
	protected TSBSAMLXMLSignatureValidity FSignatureValidationResult;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Linear scan returning the first artifact resolution endpoint whose binding matches, or null
	 * when none does or the list is empty.
	 */
	public final TElSAMLEndpoint findArtifactResolutionServiceEP(short binding)
	{
		int i = 0;
		i = 0;
		while (i < FArtifactResolutionServices.getCount())
		{
			if (((TElSAMLEndpoint)(FArtifactResolutionServices.getItem(i))).getBinding() == binding)
			{
				return (TElSAMLEndpoint)(FArtifactResolutionServices.getItem(i));
			}
			i++;
		}
		return null;
	}
	
	/**
	 * Unlike the other finders this returns every matching endpoint, in list order, in a new list
	 * that holds the same endpoint objects; an empty list means no match.
	 */
	public final ArrayList findAssertionConsumerServiceEP(String location)
	{
		ArrayList res = new ArrayList();
		int i = 0;
		i = 0;
		while (i < FAssertionConsumerServices.getCount())
		{
			if (SBStrUtils.stringEquals(((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i))).getLocation(), location))
			{
				res.add(FAssertionConsumerServices.getItem(i));
			}
			i++;
		}
		return res;
	}
	
	/**
	 * Matches on the endpoint's index attribute, not its list position. Because Java picks
	 * overloads by argument type, an int argument lands here while binding lookups need a short.
	 */
	public final TElSAMLEndpoint findAssertionConsumerServiceEP(int serviceIndex)
	{
		int i = 0;
		i = 0;
		while (i < FAssertionConsumerServices.getCount())
		{
			if (((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i))).get_Index() == serviceIndex)
			{
				return (TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i));
			}
			i++;
		}
		return null;
	}
	
	/**
	 * Takes the first endpoint with the given binding; when several share a binding, the earlier
	 * one in the list is returned.
	 */
	public final TElSAMLEndpoint findAssertionConsumerServiceEP(short binding)
	{
		int i = 0;
		i = 0;
		while (i < FAssertionConsumerServices.getCount())
		{
			if (((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i))).getBinding() == binding)
			{
				return (TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i));
			}
			i++;
		}
		return null;
	}
	
	/**
	 * Returns the first endpoint flagged as default; no fallback to any other endpoint is made, so
	 * a list with no flagged entry yields null.
	 */
	public final TElSAMLEndpoint findDefaultAssertionConsumerServiceEP()
	{
		int i = 0;
		i = 0;
		while (i < FAssertionConsumerServices.getCount())
		{
			if (((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i))).getIsDefault())
			{
				return (TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i));
			}
			i++;
		}
		return null;
	}
	
	public final TElSAMLEndpoint findSingleLogoutServiceEP(short binding)
	{
		int i = 0;
		i = 0;
		while (i < FSingleLogoutServices.getCount())
		{
			if (((TElSAMLEndpoint)(FSingleLogoutServices.getItem(i))).getBinding() == binding)
			{
				return (TElSAMLEndpoint)(FSingleLogoutServices.getItem(i));
			}
			i++;
		}
		return null;
	}
	
	public final int getArtifactResolutionServiceCount()
	{
		return FArtifactResolutionServices.getCount();
	}
	
	public final TElSAMLEndpoint getArtifactResolutionService(int index)
	{
		// Out-of-range indexes, negative or at least the count, give null instead of throwing;
		// with three entries, index 3 returns null.
		return ((index < 0) || (FArtifactResolutionServices.getCount() <= index)) ? null : (TElSAMLEndpoint)(FArtifactResolutionServices.getItem(index));
	}
	
	/**
	 * Plural-named alias that forwards to the singular accessor with the same bounds handling.
	 */
	public final TElSAMLEndpoint getArtifactResolutionServices(int index)
	{
		return getArtifactResolutionService(index);
	}
	
	public final int getAssertionConsumerServiceCount()
	{
		return FAssertionConsumerServices.getCount();
	}
	
	public final TElSAMLEndpoint getAssertionConsumerService(int index)
	{
		return ((index < 0) || (FAssertionConsumerServices.getCount() <= index)) ? null : (TElSAMLEndpoint)(FAssertionConsumerServices.getItem(index));
	}
	
	public final TElSAMLEndpoint getAssertionConsumerServices(int index)
	{
		return getAssertionConsumerService(index);
	}
	
	public final int getSingleLogoutServiceCount()
	{
		return FSingleLogoutServices.getCount();
	}
	
	public final TElSAMLEndpoint getSingleLogoutService(int index)
	{
		return ((index < 0) || (FSingleLogoutServices.getCount() <= index)) ? null : (TElSAMLEndpoint)(FSingleLogoutServices.getItem(index));
	}
	
	public final TElSAMLEndpoint getSingleLogoutServices(int index)
	{
		return getSingleLogoutService(index);
	}
	
	public final void removeArtifactResolutionService(int index)
	{
		// Out-of-range indexes are ignored silently, so callers cannot tell whether anything was
		// removed.
		if ((index < 0) || (FArtifactResolutionServices.getCount() <= index))
		{
			return;
		}
		FArtifactResolutionServices.removeAt(index);
	}
	
	public final void removeAssertionConsumerService(int index)
	{
		if ((index < 0) || (FAssertionConsumerServices.getCount() <= index))
		{
			return;
		}
		FAssertionConsumerServices.removeAt(index);
	}
	
	public final void removeSingleLogoutService(int index)
	{
		if ((index < 0) || (FSingleLogoutServices.getCount() <= index))
		{
			return;
		}
		FSingleLogoutServices.removeAt(index);
	}
	
	/**
	 * Requires FMetadata to be loaded; loadMetadata calls this right after parsing. It picks one
	 * entity descriptor, takes its first SPSSO descriptor and overwrites entity ID, certificates,
	 * endpoints, name ID formats, contacts, organization data, validity and signature state,
	 * throwing EElSAMLError when a required piece is missing or invalid.
	 */
	public final void configureFromMetadata()
	{
		TElSAMLEntityDescriptorElement entityDesc = null;
		TElSAMLSPSSODescriptorElement spDescriptor = null;
		int descriptorIndex = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int m = 0;
		int n = 0;
		int p = 0;
		int keyUse = 0;
		String emailAddressStr = "";
		TElMemoryCertStorage keyDescriptors = null;
		TElSAMLKeyDescriptorElement keyDescriptor = null;
		TElSAMLEncryptionMethodType encryptionMethod = null;
		TElSAMLSingleLogoutServiceElement sloElem = null;
		TElSAMLEndpoint sloEndpoint = null;
		TElSAMLAssertionConsumerServiceElement acsElem = null;
		TElSAMLEndpoint acsEndpoint = null;
		TElSAMLArtifactResolutionServiceElement arsElem = null;
		TElSAMLEndpoint arsEndpoint = null;
		String company = null;
		String givenName = null;
		String surName = null;
		
		// Stays -1 unless an SPSSO descriptor is found, which the check after the scan relies on.
		descriptorIndex = -1;
		if ((FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement))
		{
			entityDesc = (TElSAMLEntityDescriptorElement)(FMetadata.getRootElement());
		}
		else if ((FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement))
		{
			// An unassigned handler leaves the inner method reference null; without a handler
			// there is no way to pick among several entities.
			if (FOnChooseMetadataSPDescriptor.method.method == null)
			{
				throw new EElSAMLError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
			}
			else
			{
				// A one-element array serves as an out-parameter so chooseDescriptor can hand back
				// the selected entity.
				TElSAMLEntityDescriptorElement[] chosen = new TElSAMLEntityDescriptorElement[1];
				chosen[0] = entityDesc;
				chooseDescriptor((TElSAMLEntitiesDescriptorElement)(FMetadata.getRootElement()), chosen);
				entityDesc = chosen[0];
			}
			// Covers a handler that never marked any entity as selected.
			if (entityDesc == null)
			{
				throw new EElSAMLError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
			}
		}
		else
		{
			throw new EElSAMLError("Metadata is incomplete");
		}
		i = 0;
		// Only the first SPSSO descriptor is used; later ones in the same entity are ignored.
		while (i < entityDesc.getDescriptors().getCount())
		{
			if (entityDesc.getDescriptors().getItem(i) instanceof TElSAMLSPSSODescriptorElement)
			{
				descriptorIndex = i;
				break;
			}
			i++;
		}
		if (descriptorIndex == -1)
		{
			throw new EElSAMLError("Metadata is incomplete");
		}
		spDescriptor = (TElSAMLSPSSODescriptorElement)(entityDesc.getDescriptors().getItem(descriptorIndex));
		// An empty validUntil means no expiry; otherwise metadata whose validUntil lies before the
		// current time is rejected.
		if (!SBDateUtils.dateTimeEquals(spDescriptor.getValidUntil(), SBDateUtils.emptyDateTime()) &&
			SBDateUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), spDescriptor.getValidUntil()))
		{
			throw new EElSAMLError("Matadata expired");
		}
		FEntityID = entityDesc.getEntityID();
		
		i = 0;
		while (i < spDescriptor.getKeyDescriptors().getCount())
		{
			keyDescriptor = (TElSAMLKeyDescriptorElement)(spDescriptor.getKeyDescriptors().getItem(i));
			// A fresh storage per key descriptor receives every certificate from its KeyInfo; only
			// the first certificate is used, and the finally block frees the storage even when an
			// exception is thrown.
			keyDescriptors = new TElMemoryCertStorage();
			try
			{
				keyDescriptor.getKeyInfo().extractAllCertificates(keyDescriptors);
				// A KeyInfo without any certificate, for example one holding only a bare key
				// value, is treated as malformed.
				if (keyDescriptors.getCount() == 0)
				{
					throw new EElSAMLError("Metadata: wrong KeyDescriptor element");
				}
				// Ordinal 1 sets the encryption certificate, 2 the signing certificate, 0 both;
				// any other ordinal throws.
				keyUse = keyDescriptor.getUse().fpcOrdinal();
				if (keyUse == 1)
				{
					// encryption key: also collect the accepted encryption methods, one per line
					setEncryptionCertificate(keyDescriptors.getCertificate(0));
					FEncryptionMethods = "";
					j = 0;
					while (j < keyDescriptor.getEncryptionMethods().getCount())
					{
						encryptionMethod = (TElSAMLEncryptionMethodType)(keyDescriptor.getEncryptionMethods().getItem(j));
						FEncryptionMethods = FEncryptionMethods + encryptionMethod.getAlgorithm();
						// Separator goes between entries only; with methods A and B the result is
						// "A", CRLF, "B".
						if (keyDescriptor.getEncryptionMethods().getCount() - 1 != j)
						{
							FEncryptionMethods = FEncryptionMethods + "\r\n";
						}
						j++;
					}
				}
				else if (keyUse == 2)
				{
					setSigningCertificate(keyDescriptors.getCertificate(0));
				}
				else if (keyUse == 0)
				{
					// key without a specific use serves both encryption and signing
					setEncryptionCertificate(keyDescriptors.getCertificate(0));
					setSigningCertificate(keyDescriptors.getCertificate(0));
				}
				else
				{
					throw new EElSAMLError("Metadata: wrong KeyDescriptor element");
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] { keyDescriptors });
			}
			i++;
		}
		// Each list is cleared before refilling, so entries added by hand before loading are
		// discarded.
		FSingleLogoutServices.clear();
		j = 0;
		while (j < spDescriptor.getSingleLogoutServices().getCount())
		{
			sloElem = (TElSAMLSingleLogoutServiceElement)(spDescriptor.getSingleLogoutServices().getItem(j));
			// Single logout endpoints keep binding and location only; the binding string becomes
			// the numeric code through strToBinding.
			sloEndpoint = new TElSAMLEndpoint();
			sloEndpoint.setBinding(TElSAMLBinding.strToBinding(sloElem.getBinding()));
			sloEndpoint.setLocation(sloElem.getLocation());
			FSingleLogoutServices.add(sloEndpoint);
			j++;
		}
		FAssertionConsumerServices.clear();
		k = 0;
		while (k < spDescriptor.getAssertionConsumerServices().getCount())
		{
			acsElem = (TElSAMLAssertionConsumerServiceElement)(spDescriptor.getAssertionConsumerServices().getItem(k));
			// Assertion consumer endpoints also carry index and default flag, which the index and
			// default finders search on.
			acsEndpoint = new TElSAMLEndpoint();
			acsEndpoint.setBinding(TElSAMLBinding.strToBinding(acsElem.getBinding()));
			acsEndpoint.setLocation(acsElem.getLocation());
			acsEndpoint.set_Index(acsElem.get_Index());
			acsEndpoint.setIsDefault(acsElem.getIsDefault());
			FAssertionConsumerServices.add(acsEndpoint);
			k++;
		}
		FArtifactResolutionServices.clear();
		l = 0;
		while (l < spDescriptor.getArtifactResolutionServices().getCount())
		{
			arsElem = (TElSAMLArtifactResolutionServiceElement)(spDescriptor.getArtifactResolutionServices().getItem(l));
			// Artifact resolution endpoints carry binding, location and default flag but not the
			// index attribute.
			arsEndpoint = new TElSAMLEndpoint();
			arsEndpoint.setBinding(TElSAMLBinding.strToBinding(arsElem.getBinding()));
			arsEndpoint.setLocation(arsElem.getLocation());
			arsEndpoint.setIsDefault(arsElem.getIsDefault());
			FArtifactResolutionServices.add(arsEndpoint);
			l++;
		}
		FIDPNameIDFormats.clear();
		m = 0;
		while (m < spDescriptor.getNameIDFormats().getCount())
		{
			FIDPNameIDFormats.add(spDescriptor.getNameIDFormats().getString(m));
			m++;
		}
		/*put contactrecords to contact string*/
		FContactPerson = "";
		m = 0;
		while (m < entityDesc.getContactPersons().getCount())
		{
			// Contact record example: company X, given name Y, one address a and no phone gives
			// "Company=X;GivenName=Y;EmailAddress=a;Type=technical" for contact type ordinal 0.
			emailAddressStr = "";
			company = ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getCompany();
			// Null or empty company, given name and surname are left out entirely rather than
			// written with an empty value.
			if ((company != null) && (company.length() > 0))
			{
				emailAddressStr = "" + "Company=" + ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getCompany() + ";";
			}
			givenName = ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getGivenName();
			if ((givenName != null) && (givenName.length() > 0))
			{
				emailAddressStr = emailAddressStr + "GivenName=" + ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getGivenName() + ";";
			}
			surName = ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getSurName();
			if ((surName != null) && (surName.length() > 0))
			{
				emailAddressStr = emailAddressStr + "Surname=" + ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getSurName() + ";";
			}
			n = 0;
			while (n < ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getEmailAddresses().getCount())
			{
				emailAddressStr = emailAddressStr + "EmailAddress=" + ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getEmailAddresses().getString(n) + ";";
				n++;
			}
			p = 0;
			while (p < ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getTelephoneNumbers().getCount())
			{
				emailAddressStr = emailAddressStr + "TelephoneNumber=" + ((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getTelephoneNumbers().getString(p) + ";";
				p++;
			}
			// Ordinals 0 to 3 map to named types; any other ordinal is written as "other". The
			// type entry carries no trailing semicolon.
			switch (((TElSAMLContactPersonElement)(entityDesc.getContactPersons().getItem(m))).getContactType().fpcOrdinal())
			{
				case 0:
				{
					emailAddressStr = emailAddressStr + "Type=" + "technical";
					break;
				}
				case 1:
				{
					emailAddressStr = emailAddressStr + "Type=" + "support";
					break;
				}
				case 2:
				{
					emailAddressStr = emailAddressStr + "Type=" + "administrative";
					break;
				}
				case 3:
				{
					emailAddressStr = emailAddressStr + "Type=" + "billing";
					break;
				}
				default:
				{
					emailAddressStr = emailAddressStr + "Type=" + "other";
					break;
				}
			}
			FContactPerson = FContactPerson + emailAddressStr;
			// Records are separated by CRLF, with none after the last, matching the encryption
			// methods format.
			if (entityDesc.getContactPersons().getCount() - 1 != m)
			{
				FContactPerson = FContactPerson + "\r\n";
			}
			m++;
		}
		// Text snapshot of the name ID format list taken after the list was refilled above.
		FNameIDFormats = FIDPNameIDFormats.getText();
		// Organization strings are reset first so values from an earlier load do not survive when
		// the new metadata has no Organization element.
		FOrganizationDisplayName = "";
		FOrganizationLang = "";
		FOrganizationName = "";
		FOrganizationURL = "";
		if (entityDesc.getOrganization() != null)
		{
			// Only the first name, display name and URL are kept; the language comes from the
			// first name element only.
			if (entityDesc.getOrganization().getOrganizationNames().getCount() > 0)
			{
				FOrganizationName = ((TElSAMLOrganizationNameElement)(entityDesc.getOrganization().getOrganizationNames().getItem(0))).getValue();
				FOrganizationLang = ((TElSAMLOrganizationNameElement)(entityDesc.getOrganization().getOrganizationNames().getItem(0))).getLang();
			}
			if (entityDesc.getOrganization().getOrganizationDisplayNames().getCount() > 0)
			{
				FOrganizationDisplayName = ((TElSAMLOrganizationDisplayNameElement)(entityDesc.getOrganization().getOrganizationDisplayNames().getItem(0))).getValue();
			}
			if (entityDesc.getOrganization().getOrganizationURLs().getCount() > 0)
			{
				FOrganizationURL = ((TElSAMLOrganizationURLElement)(entityDesc.getOrganization().getOrganizationURLs().getItem(0))).getValue();
			}
		}
		FValidUntil = entityDesc.getValidUntil();
		FSigned = entityDesc.getSigned();
		// A handler exists only when a metadata signing certificate was set before loading;
		// without one the validity is reported as unknown.
		if ((FMetadata != null) && ((FMetadata.getHandler() instanceof TElSAMLSignatureHandler)))
		{
			FSignatureValidationResult = ((TElSAMLSignatureHandler)(FMetadata.getHandler())).getValidateSignatureDetailedResult();
		}
		else
		{
			FSignatureValidationResult = TSBSAMLXMLSignatureValidity.ssvUnknown;
		}
	}
	
	/**
	 * Creates a new metadata object, attaches a signature handler when a metadata signing
	 * certificate is set, parses the stream and configures from it. The certificate must be set
	 * before calling, since the handler is built here and not afterwards.
	 */
	public final void loadMetadata(TElStream stream)
	{
		FMetadata = new TElSAMLMetadata(true);
		try
		{
			if (FMetaSigningCertificate != null)
			{
				FMetadata.setHandler(new TElSAMLSignatureHandler());
				((TElSAMLSignatureHandler)(FMetadata.getHandler())).setCertificate(FMetaSigningCertificate);
				// Lets the caller adjust the prepared handler before parsing begins, which is when
				// the signature is checked.
				if (FOnSignatureHandlerPrepared.method.method != null)
				{
					FOnSignatureHandlerPrepared.invoke(this, (TElSAMLSignatureHandler)(FMetadata.getHandler()), true);
				}
			}
			FMetadata.loadFromStream(stream);
			configureFromMetadata();
		}
		catch (java.lang.Throwable exception)
		{
			// On any failure the partially loaded metadata is freed and the field set to null
			// before the exception propagates, so FMetadata never holds a half-parsed document.
			Object[] metadataRef = { FMetadata };
			SBUtils.freeAndNil(metadataRef);
			FMetadata = (TElSAMLMetadata)(metadataRef[0]);
			throw exception;
		}
	}
	
	public final void loadMetadata(String filename)
	{
		TElHTTPSClient hc = null;
		String fileLower = "";
		TElStream stream = null;
		int httpRes = 0;
		fileLower = SBStrUtils.stringToLower(filename);
		if ((SBStrUtils.stringStartsWith(fileLower, "http://") == false) && (SBStrUtils.stringStartsWith(fileLower, "https://") == false))
		{
			stream = new TElFileStream(filename, "r", false);
		}
		else
		{
			hc = new TElHTTPSClient();
			try
			{
				// Gives the caller a chance to configure the HTTPS client, for example its TLS
				// settings, before the request is made.
				if (FOnBeforeHTTPSClientUse.method.method != null)
				{
					FOnBeforeHTTPSClientUse.invoke(this, hc);
				}
				stream = new TElMemoryStream();
				hc.setOutputStream(stream);
				httpRes = hc.get(filename);
				// Only status 200 counts as success; a 404 raises "Failed to download metadata:
				// 404". The client is freed in the finally block either way.
				if (httpRes != 200)
				{
					throw new EElSAMLError("Failed to download metadata: " + SBStrUtils.intToStr(httpRes));
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] { hc });
			}
		}
		String[] fileLowerRef = { fileLower };
		SBUtils.releaseString(fileLowerRef);
		fileLower = fileLowerRef[0];
		try
		{
			// The memory stream is left at its end after the download, so rewinding is needed for
			// the parser to read from the start.
			stream.setPosition(0);
			loadMetadata(stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { stream });
		}
	}
	
	/**
	 * Assigning the object already held is a no-op; otherwise the old key is freed and a clone of
	 * the new one is stored, so the caller keeps ownership of its own object. Null clears the key.
	 */
	public final void setSigningKey(TElPublicKeyMaterial value)
	{
		if (FSigningKey != value)
		{
			if (FSigningKey != null)
			{
				Object[] keyRef = { FSigningKey };
				SBUtils.freeAndNil(keyRef);
				FSigningKey = (TElPublicKeyMaterial)(keyRef[0]);
			}
			if (value != null)
			{
				FSigningKey = (TElPublicKeyMaterial)(value.clone());
			}
		}
	}
	
	/**
	 * Always frees the current certificate and stores a fresh copy of the argument, so the
	 * caller's certificate stays separate from the one held here; null clears it.
	 */
	public final void setSigningCertificate(TElX509Certificate value)
	{
		if (FSigningCertificate != null)
		{
			Object[] certRef = { FSigningCertificate };
			SBUtils.freeAndNil(certRef);
			FSigningCertificate = (TElX509Certificate)(certRef[0]);
		}
		if (value == null)
		{
			FSigningCertificate = null;
		}
		else
		{
			FSigningCertificate = new TElX509Certificate();
			value.clone(FSigningCertificate, true);
		}
	}
	
	/**
	 * Takes effect only for later loadMetadata calls, because the signature handler is built at
	 * load time.
	 */
	public final void setMetaSigningCertificate(TElX509Certificate value)
	{
		if (FMetaSigningCertificate != null)
		{
			Object[] certRef = { FMetaSigningCertificate };
			SBUtils.freeAndNil(certRef);
			FMetaSigningCertificate = (TElX509Certificate)(certRef[0]);
		}
		if (value == null)
		{
			FMetaSigningCertificate = null;
		}
		else
		{
			FMetaSigningCertificate = new TElX509Certificate();
			value.clone(FMetaSigningCertificate, true);
		}
	}
	
	public final void setEncryptionCertificate(TElX509Certificate value)
	{
		if (FEncryptionCertificate != null)
		{
			Object[] certRef = { FEncryptionCertificate };
			SBUtils.freeAndNil(certRef);
			FEncryptionCertificate = (TElX509Certificate)(certRef[0]);
		}
		if (value == null)
		{
			FEncryptionCertificate = null;
		}
		else
		{
			FEncryptionCertificate = new TElX509Certificate();
			value.clone(FEncryptionCertificate, true);
		}
	}
	
	/**
	 * Stores the caller's endpoint object itself, not a copy, and returns whatever add_2 of the
	 * list yields; Destroy later frees these items along with the list.
	 */
	public final int addArtifactResolutionService(TElSAMLEndpoint endpoint)
	{
		return FArtifactResolutionServices.add_2(endpoint);
	}
	
	public final int addAssertionConsumerService(TElSAMLEndpoint endpoint)
	{
		return FAssertionConsumerServices.add_2(endpoint);
	}
	
	public final int addSingleLogoutService(TElSAMLEndpoint endpoint)
	{
		return FSingleLogoutServices.add_2(endpoint);
	}
	
	/**
	 * With no stored value, the entity ID is encoded as UTF-8 and hashed, so the result follows
	 * any change to the entity ID and is recomputed on each call. A stored non-empty value is
	 * returned as is.
	 */
	public final byte[] getSourceID()
	{
		byte[] bs = null;
		byte[] b = null;
		bs = FSourceID;
		if ((bs == null) || (bs.length == 0))
		{
			// derive the source ID from a hash of the UTF-8 entity ID
			b = SBStrUtils.strToUTF8(FEntityID);
			bs = TElHashFunction.hash(TElHashFunction.class, 28929, b, 0, (b != null) ? b.length : 0);
			byte[][] bRef = { b };
			SBUtils.releaseArray(bRef);
		}
		return bs;
	}
	
	/**
	 * Stores a copy through sbCopy; passing an empty array brings back the entity-ID-derived
	 * value.
	 */
	public final void setSourceID(byte[] value)
	{
		FSourceID = SBStrUtils.sbCopy(value);
	}
	
	/**
	 * Fallback order: entity ID, then SP name qualifier, then the generated FID. With an empty
	 * entity ID and qualifier "q", the result is "q".
	 */
	public final String getUniqueID()
	{
		String res = "";
		if ((FEntityID != null) && (FEntityID.length() > 0))
		{
			res = FEntityID;
		}
		else if ((FSPNameQualifier != null) && (FSPNameQualifier.length() > 0))
		{
			res = FSPNameQualifier;
		}
		else
		{
			res = FID;
		}
		return res;
	}
	
	/**
	 * Builds one entity descriptor with one SPSSO descriptor from the current fields and installs
	 * it as the root of the given metadata. Contacts, organization data and encryption methods are
	 * not written.
	 */
	public final void exportConfigToMetadata(TElSAMLMetadata metadata)
	{
		TElSAMLEntityDescriptorElement entityDesc = null;
		TElSAMLSPSSODescriptorElement spDescriptor = null;
		TElSAMLKeyDescriptorElement kd = null;
		TElXMLKeyInfoX509Data x509Data = null;
		TElXMLKeyInfoAsymmetricData kd2 = null;
		int i = 0;
		TElSAMLSingleLogoutServiceElement slse = null;
		int i_2 = 0;
		TElSAMLAssertionConsumerServiceElement acsElem = null;
		int j = 0;
		TElSAMLArtifactResolutionServiceElement aseElem = null;
		int k = 0;
		
		entityDesc = new TElSAMLEntityDescriptorElement();
		entityDesc.setEntityID(FEntityID);
		spDescriptor = new TElSAMLSPSSODescriptorElement();
		// An empty validUntil means no expiry, which configureFromMetadata skips when read back.
		spDescriptor.setValidUntil(SBDateUtils.emptyDateTime());
		if (FEncryptionCertificate != null)
		{
			kd = new TElSAMLKeyDescriptorElement();
			kd.setUse(TSBSAMLKeyUse.skuEncryption);
			x509Data = new TElXMLKeyInfoX509Data(false);
			// The encryption certificate is added into the KeyInfo the key descriptor already has,
			// while the signing branch below installs a fresh KeyInfo and sets its key data.
			x509Data.setCertificate(FEncryptionCertificate);
			kd.getKeyInfo().add(x509Data);
			spDescriptor.getKeyDescriptors().add(kd);
		}
		if (FSigningCertificate != null)
		{
			kd = new TElSAMLKeyDescriptorElement();
			kd.setUse(TSBSAMLKeyUse.skuSigning);
			kd.setKeyInfo(new TElXMLKeyInfo());
			x509Data = new TElXMLKeyInfoX509Data(false);
			x509Data.setCertificate(FSigningCertificate);
			kd.getKeyInfo().setKeyData(x509Data);
			spDescriptor.getKeyDescriptors().add(kd);
		}
		// Adds a second signing descriptor alongside any certificate one. Only RSA and EC keys get
		// key data; for any other key type the descriptor is still added with a KeyInfo that holds
		// no key data.
		if (FSigningKey != null)
		{
			kd = new TElSAMLKeyDescriptorElement();
			kd.setUse(TSBSAMLKeyUse.skuSigning);
			kd.setKeyInfo(new TElXMLKeyInfo());
			if ((FSigningKey instanceof TElRSAKeyMaterial))
			{
				kd2 = new TElXMLKeyInfoRSAData(false);
				((TElXMLKeyInfoRSAData)(kd2)).getRSAKeyMaterial().assign(FSigningKey);
				kd.getKeyInfo().setKeyData(kd2);
			}
			else if ((FSigningKey instanceof TElECKeyMaterial))
			{
				kd2 = new TElXMLKeyInfoECData(false);
				((TElXMLKeyInfoECData)(kd2)).getECKeyMaterial().assign(FSigningKey);
				kd.getKeyInfo().setKeyData(kd2);
			}
			spDescriptor.getKeyDescriptors().add(kd);
		}
		i = 0;
		while (i < FSingleLogoutServices.getCount())
		{
			slse = new TElSAMLSingleLogoutServiceElement();
			// bindingToStr turns the numeric binding back into its string form, the reverse of
			// strToBinding used when loading.
			slse.setBinding(TElSAMLBinding.bindingToStr(((TElSAMLEndpoint)(FSingleLogoutServices.getItem(i))).getBinding()));
			slse.setLocation(((TElSAMLEndpoint)(FSingleLogoutServices.getItem(i))).getLocation());
			spDescriptor.getSingleLogoutServices().add(slse);
			i++;
		}
		i_2 = 0;
		while (i_2 < FAssertionConsumerServices.getCount())
		{
			acsElem = new TElSAMLAssertionConsumerServiceElement();
			acsElem.setBinding(TElSAMLBinding.bindingToStr(((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i_2))).getBinding()));
			acsElem.setLocation(((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i_2))).getLocation());
			acsElem.set_Index(((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i_2))).get_Index());
			acsElem.setIsDefault(((TElSAMLEndpoint)(FAssertionConsumerServices.getItem(i_2))).getIsDefault());
			spDescriptor.getAssertionConsumerServices().add(acsElem);
			i_2++;
		}
		j = 0;
		while (j < FArtifactResolutionServices.getCount())
		{
			aseElem = new TElSAMLArtifactResolutionServiceElement();
			aseElem.setBinding(TElSAMLBinding.bindingToStr(((TElSAMLEndpoint)(FArtifactResolutionServices.getItem(j))).getBinding()));
			aseElem.setLocation(((TElSAMLEndpoint)(FArtifactResolutionServices.getItem(j))).getLocation());
			aseElem.setIsDefault(((TElSAMLEndpoint)(FArtifactResolutionServices.getItem(j))).getIsDefault());
			spDescriptor.getArtifactResolutionServices().add(aseElem);
			j++;
		}
		k = 0;
		// The name ID format list is exported as stored, so formats read from metadata round-trip
		// through save and load.
		while (k < FIDPNameIDFormats.getCount())
		{
			spDescriptor.getNameIDFormats().add(FIDPNameIDFormats.getString(k));
			k++;
		}
		entityDesc.getDescriptors().add(spDescriptor);
		metadata.setRootElement(entityDesc);
	}
	
	/**
	 * Writes a temporary metadata object built by exportConfigToMetadata to the stream; the object
	 * is freed whether or not saving succeeds, and FMetadata is not touched.
	 */
	public final void saveMetadata(TElStream stream)
	{
		TElSAMLMetadata metadata = null;
		metadata = new TElSAMLMetadata(true);
		try
		{
			exportConfigToMetadata(metadata);
			metadata.saveToStream(stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { metadata });
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Walks entities depth first and asks the handler about each entity descriptor, stopping at
	 * the first one it marks as selected. Nested entity groups are searched recursively, each with
	 * its own flag, and any other child throws.
	 */
	private void chooseDescriptor(TElSAMLEntitiesDescriptorElement descriptors, TElSAMLEntityDescriptorElement[] spd)
	{
		int j = 0;
		TElSAMLEntitiesDescriptorElement nestedDescriptors = null;
		// The same flag object is passed to every handler call at this level and is not reset
		// between calls.
		TSBBoolean selected = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(selected);
		j = 0;
		while (j < descriptors.getEntities().getCount())
		{
			if (descriptors.getEntities().getItem(j) instanceof TElSAMLEntityDescriptorElement)
			{
				FOnChooseMetadataSPDescriptor.invoke(this, (TElSAMLEntityDescriptorElement)(descriptors.getEntities().getItem(j)), selected);
				if (TSBBoolean.assign(selected))
				{
					spd[0] = (TElSAMLEntityDescriptorElement)(descriptors.getEntities().getItem(j));
					return;
				}
			}
			else if (descriptors.getEntities().getItem(j) instanceof TElSAMLEntitiesDescriptorElement)
			{
				nestedDescriptors = (TElSAMLEntitiesDescriptorElement)(descriptors.getEntities().getItem(j));
				// The current choice is passed in and copied back, so a nested search that finds
				// nothing keeps the earlier value.
				TElSAMLEntityDescriptorElement[] nestedResult = new TElSAMLEntityDescriptorElement[1];
				nestedResult[0] = spd[0];
				chooseDescriptor(nestedDescriptors, nestedResult);
				spd[0] = nestedResult[0];
			}
			else
			{
				throw new EElSAMLError("Metadata is incomplete");
			}
			j++;
		}
	}
	
	/**
	 * Takes the first listed format, or the empty string when the list is empty.
	 */
	public final String chooseNameIDFormat()
	{
		if (FIDPNameIDFormats.getCount() <= 0)
		{
			return SBStrUtils.EmptyString;
		}
		else
		{
			return FIDPNameIDFormats.getString(0);
		}
	}
	
	/**
	 * Builds a provider whose entity ID and only assertion consumer location are the same fixed
	 * URL formed around AppDomain, with a fixed SP name qualifier and one endpoint using binding
	 * code 16.
	 */
	public static TElSAMLServiceProviderInfo createForGoogleAppEngine(String AppDomain)
	{
		TElSAMLEndpoint endpoint = null;
		TElSAMLServiceProviderInfo res = null;
		endpoint = new TElSAMLEndpoint();
		endpoint.setBinding((short) 16);
		endpoint.setLocation("https://www.google.com/a/" + AppDomain + "/acs");
		res = new TElSAMLServiceProviderInfo();
		res.setEntityID("https://www.google.com/a/" + AppDomain + "/acs");
		res.setSPNameQualifier("google.com");
		res.addAssertionConsumerService(endpoint);
		return res;
	}
	
	/**
	 * Releases strings and the source ID, frees the endpoint items and then the three lists, and
	 * frees the format list, the metadata and the three owned certificates before the base class
	 * teardown.
	 */
	@Override
	public void Destroy() 
	{
		String[] entityIDRef = { FEntityID };
		SBUtils.releaseString(entityIDRef);
		FEntityID = entityIDRef[0];
		String[] nameQualifierRef = { FSPNameQualifier };
		SBUtils.releaseString(nameQualifierRef);
		FSPNameQualifier = nameQualifierRef[0];
		String[] idRef = { FID };
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		byte[][] sourceIDRef = { FSourceID };
		SBUtils.releaseArray(sourceIDRef);
		FSourceID = sourceIDRef[0];
		// Items are freed before their lists; freeing the lists first would leave the endpoint
		// objects unreleased.
		SBXMLSAMLCore.freeList(FAssertionConsumerServices);
		SBXMLSAMLCore.freeList(FSingleLogoutServices);
		SBXMLSAMLCore.freeList(FArtifactResolutionServices);
		Object[] acsRef = { FAssertionConsumerServices };
		SBUtils.freeAndNil(acsRef);
		FAssertionConsumerServices = (ArrayList)(acsRef[0]);
		Object[] sloRef = { FSingleLogoutServices };
		SBUtils.freeAndNil(sloRef);
		FSingleLogoutServices = (ArrayList)(sloRef[0]);
		Object[] formatsRef = { FIDPNameIDFormats };
		SBUtils.freeAndNil(formatsRef);
		FIDPNameIDFormats = (TElStringList)(formatsRef[0]);
		Object[] arsRef = { FArtifactResolutionServices };
		SBUtils.freeAndNil(arsRef);
		FArtifactResolutionServices = (ArrayList)(arsRef[0]);
		Object[] metadataRef = { FMetadata };
		SBUtils.freeAndNil(metadataRef);
		FMetadata = (TElSAMLMetadata)(metadataRef[0]);
		Object[] signingRef = { FSigningCertificate };
		SBUtils.freeAndNil(signingRef);
		FSigningCertificate = (TElX509Certificate)(signingRef[0]);
		Object[] encryptionRef = { FEncryptionCertificate };
		SBUtils.freeAndNil(encryptionRef);
		FEncryptionCertificate = (TElX509Certificate)(encryptionRef[0]);
		Object[] metaSigningRef = { FMetaSigningCertificate };
		SBUtils.freeAndNil(metaSigningRef);
		FMetaSigningCertificate = (TElX509Certificate)(metaSigningRef[0]);
		super.Destroy();
	}
	
	/**
	 * Creates empty events, empty lists and strings, an empty source ID so getSourceID derives
	 * one, and a generated FID.
	 */
	public TElSAMLServiceProviderInfo()
	{
		super();
		FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnChooseMetadataSPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnSignatureHandlerPrepared = new TSBSAMLSignatureHandlerPreparedEvent();
		FEntityID = SBStrUtils.EmptyString;
		// Both identifiers start as the same empty string, so getUniqueID falls back to FID until
		// one of them is set.
		FSPNameQualifier = FEntityID;
		FAssertionConsumerServices = new ArrayList();
		FSingleLogoutServices = new ArrayList();
		FArtifactResolutionServices = new ArrayList();
		FIDPNameIDFormats = new TElStringList();
		FSourceID = SBUtils.emptyArray();
		FID = SBXMLSAMLCore.generateID();
		FContactPerson = "";
		FEncryptionMethods = "";
		FNameIDFormats = "";
		FOrganizationDisplayName = "";
		FOrganizationLang = "";
		FOrganizationName = "";
		FOrganizationURL = "";
		FValidUntil = SBDateUtils.emptyDateTime();
		FSigned = false;
		// Reports failure until metadata has been configured.
		FSignatureValidationResult = TSBSAMLXMLSignatureValidity.ssvFailure;
	}
	
	public String getContactPerson()
	{
		return FContactPerson;
	}
	
	public TElX509Certificate getEncryptionCertificate()
	{
		return FEncryptionCertificate;
	}
	
	public String getEncryptionMethods()
	{
		return FEncryptionMethods;
	}
	
	public String getEntityID()
	{
		return FEntityID;
	}
	
	public TElStringList getIDPNameIDFormats()
	{
		return FIDPNameIDFormats;
	}
	
	public TElX509Certificate getMetaSigningCertificate()
	{
		return FMetaSigningCertificate;
	}
	
	public String getNameIDFormats()
	{
		return FNameIDFormats;
	}
	
	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
	{
		// Returns a deep copy, so changing the returned event does not alter the handler held
		// here; use the setter instead.
		TSBSAMLBeforeHTTPSClientUseEvent event = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnBeforeHTTPSClientUse.fpcDeepCopy(event);
		return event;
	}
	
	public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataSPDescriptor()
	{
		TSBSAMLChooseMetadataDescriptorEvent event = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseMetadataSPDescriptor.fpcDeepCopy(event);
		return event;
	}
	
	public TSBSAMLSignatureHandlerPreparedEvent getOnSignatureHandlerPrepared()
	{
		TSBSAMLSignatureHandlerPreparedEvent event = new TSBSAMLSignatureHandlerPreparedEvent();
		FOnSignatureHandlerPrepared.fpcDeepCopy(event);
		return event;
	}
	
	public String getOrganizationDisplayName()
	{
		return FOrganizationDisplayName;
	}
	
	public String getOrganizationLang()
	{
		return FOrganizationLang;
	}
	
	public String getOrganizationName()
	{
		return FOrganizationName;
	}
	
	public String getOrganizationURL()
	{
		return FOrganizationURL;
	}
	
	public String getSPNameQualifier()
	{
		return FSPNameQualifier;
	}
	
	public TSBSAMLXMLSignatureValidity getSignatureValidationResult()
	{
		return FSignatureValidationResult;
	}
	
	public boolean getSigned()
	{
		return FSigned;
	}
	
	public TElX509Certificate getSigningCertificate()
	{
		return FSigningCertificate;
	}
	
	public TElPublicKeyMaterial getSigningKey()
	{
		return FSigningKey;
	}
	
	public Date getValidUntil()
	{
		return FValidUntil;
	}
	
	public void setEntityID(String value)
	{
		FEntityID = value;
	}
	
	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent event)
	{
		// Copies the caller's event into the held one, so later changes to the argument have no
		// effect.
		event.fpcDeepCopy(FOnBeforeHTTPSClientUse);
	}
	
	public void setOnChooseMetadataSPDescriptor(TSBSAMLChooseMetadataDescriptorEvent event)
	{
		// Assign this before loading metadata whose root holds several entities;
		// configureFromMetadata reads it only then.
		event.fpcDeepCopy(FOnChooseMetadataSPDescriptor);
	}
	
	public void setOnSignatureHandlerPrepared(TSBSAMLSignatureHandlerPreparedEvent event)
	{
		event.fpcDeepCopy(FOnSignatureHandlerPrepared);
	}
	
	/**
	 * Only getUniqueID reads this, as the fallback when the entity ID is empty;
	 * exportConfigToMetadata does not write it.
	 */
	public void setSPNameQualifier(String value)
	{
		FSPNameQualifier = value;
	}
}
