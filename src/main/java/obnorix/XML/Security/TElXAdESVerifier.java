/*
 * Verifies the XAdES qualifying properties of an XML signature that a TElXMLVerifier has already
 * processed. load binds the verifier, copies the signature parts into inherited fields, works out
 * the XAdES version, form and signing certificates, and fills one list of timestamp infos per
 * timestamp kind. validate then checks those timestamps through internalValidateTimestamps, which
 * calls validateTimestamp and checkTimestamp for each entry, and then checks the signing
 * certificate chain at a time the certified signing time can narrow. The six info lists, the
 * certified times and the certified revocation cache are shared state, so load or
 * reloadUnsignedSignatureProperties must run before validate, checkTimestamp or the add*Timestamp
 * methods.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

/**
 * Builds on TElXAdESProcessor, whose fields (FQualifyingProperties, FReferences, FXAdESVersion,
 * the FCachedCertified* cache and the retrieve handlers) this class reads and fills during load
 * and validation.
 */
public class TElXAdESVerifier extends TElXAdESProcessor
{
	/**
	 * Runs the empty initTypedConstants once, when the class is loaded.
	 */
	static
	{
		initTypedConstants();
	}
	public static void initTypedConstants()
	{
	}

	// The XML Verifier object to which current object is bound.
	protected TElXMLProcessor FVerifier;
	/**
	 * Signature timestamp info picked by loadUnsignedSignatureProperties as the one covering the
	 * signature value element; it is null after clearTSPInfos or when no timestamp matched, and
	 * getTimestamp returns it.
	 */
	protected TElClientTSPInfo FTSPInfo;
	/**
	 * Signing certificate identifiers taken from the signed signature properties during load; both
	 * are null before load, which the count getters report as zero and the index getters turn into
	 * an out-of-bounds error.
	 */
	protected TElXMLCertIDListV2 FCertIDV2s;
	protected TElXMLCertIDList FCertIDs;
	/**
	 * Optional certificates supplied by the caller; load adds the ones matching FCertIDs or
	 * FCertIDV2s to FSigningCertificates before it falls back to the certificates embedded in the
	 * signature.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Handler holders; their getters and setters go through fpcDeepCopy, and callers test
	 * method.method for null before they invoke a handler.
	 */
	protected TSBXAdESRetrieveQualifyingPropertiesEvent FOnRetrieveQualifyingProperties = new TSBXAdESRetrieveQualifyingPropertiesEvent();
	protected TSBXAdESTimestampValidationStartEvent FOnTimestampValidationStart = new TSBXAdESTimestampValidationStartEvent();
	protected TSBXAdESTimestampValidationResultEvent FOnTimestampValidationResult = new TSBXAdESTimestampValidationResultEvent();
	/**
	 * One list of TElClientTSPInfo per timestamp kind, filled by loadUnsignedSignatureProperties
	 * and freed item by item in clearTSPInfos. An info's position in its list is what
	 * checkTimestamp uses to find the XML timestamp it came from, so the lists must not be
	 * reordered.
	 */
	protected ArrayList FIndividualDataObjectsTSPInfos;
	protected ArrayList FAllDataObjectsTSPInfos;
	protected ArrayList FSignatureTSPInfos;
	protected ArrayList FRefsOnlyTSPInfos;
	protected ArrayList FSigAndRefsTSPInfos;
	protected ArrayList FArchiveTSPInfos;
	/**
	 * Earliest time of a timestamp whose check and chain both came out valid, across the archive,
	 * signature and sig-and-refs kinds; it holds the empty date until timestamps are validated,
	 * and validate uses it to move the chain verification time.
	 */
	protected Date FCertifiedSigningTime;
	/**
	 * Latest valid archive timestamp time, kept across runs and reset by clearTSPInfos or a
	 * validate call that checks timestamps.
	 */
	protected Date FLastArchivalTime;
	/**
	 * Objects created while qualifying properties references are resolved: retrieved documents the
	 * handler asked to release, parsed TElXMLQualifyingProperties and nested TElXAdESVerifier
	 * instances. clearQualifyingPropertiesReferenceObjects frees them, and the extract* overrides
	 * recurse into the nested verifiers.
	 */
	protected ArrayList FQualPropRefObjects;

	/**
	 * Creates a verifier with no owner.
	 */
	public TElXAdESVerifier()
	{
		this(null);
	}

	/**
	 * Starts with empty timestamp lists, an owned in-memory signing certificate store and empty
	 * dates, so the certified times read as unset until a validation run sets them.
	 */
	public TElXAdESVerifier(DestructibleObject AOwner)
	{
		FSigningCertificates = new  TElMemoryCertStorage(null);
		FOwnSigningCertificates = true;
		FIndividualDataObjectsTSPInfos = new  ArrayList();
		FAllDataObjectsTSPInfos = new  ArrayList();
		FSignatureTSPInfos = new  ArrayList();
		FRefsOnlyTSPInfos = new  ArrayList();
		FSigAndRefsTSPInfos = new  ArrayList();
		FArchiveTSPInfos = new  ArrayList();
		// The empty date is the "not set" marker that validate and validateTimestamp compare
		// against.
		FCertifiedSigningTime = SBDateUtils.emptyDateTime();
		FLastArchivalTime = SBDateUtils.emptyDateTime();
		FQualPropRefObjects = new  ArrayList();
	}

	/**
	 * Drops the references to property objects that belong to the loaded qualifying properties,
	 * then frees what this verifier owns: nested reference objects, the signing certificate store
	 * and the timestamp infos with their lists, before the inherited Destroy runs.
	 */
	@Override
	public void Destroy()
	{
		FCertIDs = null;
		FCertIDV2s = null;
		FPolicyId = null;
		FProductionPlace = null;
		FProductionPlaceV2 = null;
		FSignerRole = null;
		FSignerRoleV2 = null;
		clearQualifyingPropertiesReferenceObjects();
		// Each owned field goes through a one-element array so SBUtils.freeAndNil works on the
		// array slot; the slot is then written back into the field.
		Object[] tempObject = new Object[] { FQualPropRefObjects };
		SBUtils.freeAndNil(tempObject);
		FQualPropRefObjects = (ArrayList)tempObject[0];
		FQualifyingPropertiesReferences = null;
		tempObject = new Object[] { FSigningCertificates };
		SBUtils.freeAndNil(tempObject);
		FSigningCertificates = (TElCustomCertStorage)tempObject[0];
		// clearTSPInfos walks the six lists to free their items, so it has to run before the lists
		// themselves are freed below.
		clearTSPInfos();
		tempObject = new Object[] { FIndividualDataObjectsTSPInfos };
		SBUtils.freeAndNil(tempObject);
		FIndividualDataObjectsTSPInfos = (ArrayList)tempObject[0];
		tempObject = new Object[] { FAllDataObjectsTSPInfos };
		SBUtils.freeAndNil(tempObject);
		FAllDataObjectsTSPInfos = (ArrayList)tempObject[0];
		tempObject = new Object[] { FSignatureTSPInfos };
		SBUtils.freeAndNil(tempObject);
		FSignatureTSPInfos = (ArrayList)tempObject[0];
		tempObject = new Object[] { FRefsOnlyTSPInfos };
		SBUtils.freeAndNil(tempObject);
		FRefsOnlyTSPInfos = (ArrayList)tempObject[0];
		tempObject = new Object[] { FSigAndRefsTSPInfos };
		SBUtils.freeAndNil(tempObject);
		FSigAndRefsTSPInfos = (ArrayList)tempObject[0];
		tempObject = new Object[] { FArchiveTSPInfos };
		SBUtils.freeAndNil(tempObject);
		FArchiveTSPInfos = (ArrayList)tempObject[0];
		super.Destroy();
	}

	/**
	 * Requires qualifying properties with an XML element, meaning a signature was loaded or
	 * computed; it then delegates with kind 7, the same code checkTimestamp gives to entries of
	 * the archive list.
	 */
	@Override
	public int addArchiveTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 7, formatter);
	}

	/**
	 * Applies the same loaded-properties guard before the inherited counter-signature logic runs.
	 */
	@Override
	public void addCounterSignature(TElXMLProcessor processor, TElXMLCustomFormatter formatter)
	{
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		super.addCounterSignature(processor, formatter);
	}

	/**
	 * Refs-only timestamp request, kind 2, guarded like the other add methods.
	 */
	@Override
	public int addRefsOnlyTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 2, formatter);
	}

	/**
	 * Sig-and-refs timestamp request, kind 3.
	 */
	@Override
	public int addSigAndRefsTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 3, formatter);
	}

	/**
	 * Signature timestamp request, kind 1.
	 */
	@Override
	public int addSignatureTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 1, formatter);
	}

	/**
	 * Gathers every loaded timestamp info from all six lists into one temporary list and passes it
	 * to the inherited overload with the flags for the kinds to cover. Certificate validity state
	 * is reset first. The result stays xsvIncomplete unless one of the first three flags is set,
	 * because the gather-and-call step only runs in that case.
	 */
	@Override
	public TSBXAdESValidity addTimestampValidationData(boolean addIndividualDataObjects, boolean addAllDataObjects, boolean addSignature, boolean addRefsOnly, boolean addSigAndRefs, boolean addArchive, TElXMLCustomFormatter formatter)
	{
		AdesTspContext context = new AdesTspContext();

		TSBXAdESValidity Result = TSBXAdESValidity.xsvInvalid;
		context.hiddenTSPInfos = null;
		Result = TSBXAdESValidity.xsvIncomplete;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if (addIndividualDataObjects || addAllDataObjects || addSignature)
		{
			// The temporary list is freed in the finally block, whether or not the inherited call
			// throws.
			context.TSPInfos = new  ArrayList();
			try
			{
				addToTSPInfos(context, FIndividualDataObjectsTSPInfos);
				addToTSPInfos(context, FAllDataObjectsTSPInfos);
				addToTSPInfos(context, FSignatureTSPInfos);
				addToTSPInfos(context, FRefsOnlyTSPInfos);
				addToTSPInfos(context, FSigAndRefsTSPInfos);
				addToTSPInfos(context, FArchiveTSPInfos);
				Result = addTimestampValidationData(context.TSPInfos,
						"", addIndividualDataObjects, addAllDataObjects,
						addSignature, addRefsOnly, addSigAndRefs, addArchive, formatter);
			}
			finally
			{
				Object[] tempObject = new Object[] { context.TSPInfos };
				SBUtils.freeAndNil(tempObject);
				context.TSPInfos = (ArrayList)tempObject[0];
			}
		}
		return Result;
	}

	/**
	 * Same as the two-argument form with no formatter.
	 */
	public final int addRefsOnlyTimestampV2(TElCustomTSPClient tspClient)
	{
		return addRefsOnlyTimestampV2(tspClient, null);
	}

	/**
	 * Raises the version to 4 through upgradeToXAdESv141 before the guard, then requests kind 64,
	 * the code checkTimestamp gives to refs-only timestamps found in the V2 list.
	 */
	public final int addRefsOnlyTimestampV2(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		upgradeToXAdESv141();
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 64, formatter);
	}

	public final int addSigAndRefsTimestampV2(TElCustomTSPClient tspClient)
	{
		return addSigAndRefsTimestampV2(tspClient, null);
	}

	/**
	 * Same upgrade and guard, then kind 65, the code for sig-and-refs timestamps found in the V2
	 * list.
	 */
	public final int addSigAndRefsTimestampV2(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		upgradeToXAdESv141();
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 65, formatter);
	}

	public final int addArchiveTimestampV141(TElCustomTSPClient tspClient)
	{
		return addArchiveTimestampV141(tspClient, null);
	}

	/**
	 * Upgrades the version and then requests kind 7 like addArchiveTimestamp; the raised
	 * FXAdESVersion is what separates the two.
	 */
	public final int addArchiveTimestampV141(TElCustomTSPClient tspClient, TElXMLCustomFormatter formatter)
	{
		upgradeToXAdESv141();
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		return addUnsignedPropertiesTimestamp(tspClient, 7, formatter);
	}

	/**
	 * Leaves version 4 unchanged, promotes version 3 to 4 and throws for any other version, so the
	 * V2 and V141 add methods only work on signatures that are already version 3 or 4.
	 */
	public final void upgradeToXAdESv141()
	{
		if (FXAdESVersion != 4)
		{
			if (FXAdESVersion != 3)
				throw new EElXMLAdESError(726273, "Invalid XAdES version");
			FXAdESVersion = 4;
		}
	}

	/**
	 * Checks the timestamp without collecting the covered nodes.
	 */
	public final boolean checkTimestamp(TElClientTSPInfo tspInfo)
	{
		return checkTimestamp(tspInfo, null);
	}

	/**
	 * Finds the XML timestamp that produced tspInfo and checks it. The info is matched by identity
	 * against the six lists in a fixed order; the list and the position give an object type code
	 * and one or two XML timestamp lists. URIs in the timestamp's includes or hash data infos are
	 * bound to nodes of the signature document, bound nodes are appended to refs when it is given,
	 * and the check itself depends on FXAdESVersion. Returns false when the info is in no list, no
	 * XML timestamp sits at that position, or the timestamp class does not fit the version.
	 */
	public final boolean checkTimestamp(TElClientTSPInfo tspInfo, ArrayList refs)
	{
		boolean Result = false;
		int objectType = 0;
		TElXMLCustomTimestampList tsList = null;
		TElXMLCustomTimestampList tsList2 = null;
		int indexPos = -1;
		int i = 0;
		TElXMLDOMElement rootElement = null;
		TElXMLCustomTimestamp ts = null;
		String uri = "";
		String value = "";
		int Stop = 0;
		TElXMLGenericTimestampList listCast = null;
		TElXMLNodeSet unsignedProps = null;
		// The comparison is by reference (==), so an equal but distinct TElClientTSPInfo instance
		// is not found.
		for (i = 0; i <= FIndividualDataObjectsTSPInfos.getCount() - 1; i++)
		{
			if ((TElClientTSPInfo)(FIndividualDataObjectsTSPInfos.getItem(i)) == tspInfo)
			{
				indexPos = i;
				objectType = 16;
				tsList = FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties()
						.getIndividualDataObjectsTimestamps();
				break;
			}
		}
		if (indexPos < 0)
		{
			for (i = 0; i <= FAllDataObjectsTSPInfos.getCount() - 1; i++)
			{
				if ((TElClientTSPInfo)(FAllDataObjectsTSPInfos.getItem(i)) == tspInfo)
				{
					indexPos = i;
					objectType = 8;
					tsList = FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps();
					break;
				}
			}
		}
		if (indexPos < 0)
		{
			for (i = 0; i <= FSignatureTSPInfos.getCount() - 1; i++)
			{
				if ((TElClientTSPInfo)(FSignatureTSPInfos.getItem(i)) == tspInfo)
				{
					indexPos = i;
					objectType = 1;
					tsList = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps();
					break;
				}
			}
		}
		// Only the refs-only, sig-and-refs and archive kinds have a second XML list holding the
		// newer timestamp elements.
		tsList2 = null;
		if (indexPos < 0)
		{
			for (i = 0; i <= FRefsOnlyTSPInfos.getCount() - 1; i++)
			{
				if ((TElClientTSPInfo)(FRefsOnlyTSPInfos.getItem(i)) == tspInfo)
				{
					indexPos = i;
					objectType = 2;
					tsList = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps();
					tsList2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2();
					break;
				}
			}
		}
		if (indexPos < 0)
		{
			for (i = 0; i <= FSigAndRefsTSPInfos.getCount() - 1; i++)
			{
				if ((TElClientTSPInfo)(FSigAndRefsTSPInfos.getItem(i)) == tspInfo)
				{
					indexPos = i;
					objectType = 3;
					tsList = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps();
					tsList2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2();
					break;
				}
			}
		}
		if (indexPos < 0)
		{
			for (i = 0; i <= FArchiveTSPInfos.getCount() - 1; i++)
			{
				if ((TElClientTSPInfo)(FArchiveTSPInfos.getItem(i)) == tspInfo)
				{
					indexPos = i;
					objectType = 7;
					tsList = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimestamps();
					tsList2 = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimestampsV141();
					break;
				}
			}
		}
		if (indexPos >= 0)
		{
			// In a generic list one XML timestamp can carry several infos, so indexPos is turned
			// into a timestamp by subtracting each timestamp's info count until it falls inside
			// one. Example: counts 2 and 3 with indexPos 3: 3 is not below 2, so it becomes 1 at
			// the second timestamp, which is chosen.
			if (tsList instanceof TElXMLGenericTimestampList)
			{
				listCast = (TElXMLGenericTimestampList)(tsList);
				i = 0;
				while (listCast.getCount() > i)
				{
					if (listCast.getTimestamp_2(i).getTimestampInfoCount() > indexPos)
						break;
					indexPos = indexPos - listCast.getTimestamp_2(i).getTimestampInfoCount();
					i += 1;
				}
				// When the position runs past the first list, the remainder is looked up in the
				// second list, matching the order in which loadUnsignedSignatureProperties loaded
				// the two. Example: first list counts 1 and 1 with indexPos 2 ends with i at 2 and
				// indexPos at 0, so timestamp 0 of the second list is tried.
				if (listCast.getCount() > i)
				{
					ts = listCast.getTimestamp_2(i);
				}
				else
				{
					listCast = (TElXMLGenericTimestampList)(tsList2);
					i = 0;
					while (listCast.getCount() > i)
					{
						if (listCast.getTimestamp_2(i).getTimestampInfoCount() > indexPos)
							break;
						indexPos = indexPos - listCast.getTimestamp_2(i).getTimestampInfoCount();
						i += 1;
					}
					if (listCast.getCount() > i)
					{
						ts = listCast.getTimestamp_2(i);
						// Timestamps found in the second list get their own codes, 64, 65 and 103
						// instead of 2, 3 and 7, and these codes drive the data selection further
						// down.
						switch (objectType)
						{
						case 2:
							objectType = 64;
							break;
						case 3:
							objectType = 65;
							break;
						case 7:
							objectType = 103;
							break;
						}
					}
				}
			}
			else
			{
				// Non-generic lists hold one info per XML timestamp, so the position is used
				// directly as the timestamp index.
				if (tsList.getCount() > indexPos)
				{
					ts = tsList.getTimestamp(indexPos);
				}
			}
			if (ts != null)
			{
				// URIs are resolved against the root element of the document that holds the
				// qualifying properties.
				rootElement = FQualifyingProperties.getXMLElement().getOwnerDocument().getDocumentElement();
				if (rootElement != null)
				{
					switch (FXAdESVersion)
					{
					// This version needs a TElXMLTimestamp_v1_2_2; any other class returns false
					// without checking anything.
					case 2:
						if (!(ts instanceof TElXMLTimestamp_v1_2_2))
							return Result;
						// replace URIs by links to XML nodes
						for (i = 0; i <= ((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getCount() - 1; i++)
						{
							uri = ((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i).getURI();
							// An include without a URI stands for the whole document and is bound
							// to the root element.
							if (uri == null || uri.length() == 0)
								((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i).setURINode(rootElement);
							else
							{
								uri = ((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i).getURI();
								String[] tempString = new String[1];
								ArrayHelper.initString(tempString, 0);
								boolean tempBool = SBXMLUtils.extractIdFromLocalURI(uri, tempString);
								value = tempString[0];
								// A local URI gives an id. Includes flagged as referenced data are
								// first matched against the IDs of FReferences; the id is looked
								// up as an element id in the document only when that flag is off
								// or no reference matched.
								if (tempBool)
								{
									if (value != null && value.length() > 0)
									{
										if (((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i).getReferencedData())
										{
											for (Stop = 0; Stop <= FReferences.getCount() - 1; Stop++)
											{
												if (FReferences.getReference(Stop).getID().equals(value))
												{
													((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i)
															.setURIReference(
																	FReferences
																			.getReference(Stop));
													break;
												}
											}
										}
										if (!(((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i)
												.getReferencedData())
												|| ((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i)
														.getURIReference() == null)
										{
											((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i)
													.setURINode(
															SBXMLUtils.findElementById(rootElement,
																	value));
										}
									}
								}
							}
							// Includes whose URI node is still null after binding are left out of
							// refs.
							if (refs != null && ((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i)
									.getURINode() != null)
								refs.add_2(
										((TElXMLTimestamp_v1_2_2)(ts)).getIncludes().getInclude(i).getURINode());
						}
						Result = ((TElXMLTimestamp_v1_2_2)(ts)).checkTimestamp(tspInfo, FCryptoProviderManager,
								null);
						break;
					// Version 1 uses hash data infos and binds them only to document elements by
					// id, with no lookup in FReferences.
					case 1:
						if (!(ts instanceof TElXMLTimestamp))
							return Result;
						for (i = 0; i <= ((TElXMLTimestamp)(ts)).getHashDataInfos().getCount() - 1; i++)
						{
							uri = ((TElXMLTimestamp)(ts)).getHashDataInfos().getHashDataInfo(i).getURI();
							if (uri == null || uri.length() == 0)
								((TElXMLTimestamp)(ts)).getHashDataInfos().getHashDataInfo(i)
										.setURINode(rootElement);
							else
							{
								uri = ((TElXMLTimestamp)(ts)).getHashDataInfos().getHashDataInfo(i).getURI();
								String[] tempString2 = new String[1];
								ArrayHelper.initString(tempString2, 0);
								boolean tempBool2 = SBXMLUtils.extractIdFromLocalURI(uri, tempString2);
								value = tempString2[0];
								if (tempBool2)
								{
									if (value != null && value.length() > 0)
										((TElXMLTimestamp)(ts)).getHashDataInfos().getHashDataInfo(i)
												.setURINode(
														SBXMLUtils.findElementById(rootElement, value));
								}
							}
							if (refs != null && ((TElXMLTimestamp)(ts)).getHashDataInfos().getHashDataInfo(i)
									.getURINode() != null)
								refs.add_2(
										((TElXMLTimestamp)(ts)).getHashDataInfos().getHashDataInfo(i)
												.getURINode());
						}
						Result = ((TElXMLTimestamp)(ts)).checkTimestamp(tspInfo, FCryptoProviderManager, null);
						break;
					// Versions 3 and 4 bind includes the same way as version 2, but then choose
					// between two checking paths.
					case 3:
					case 4:
						if (!(ts instanceof TElXMLGenericTimestamp))
							return Result;
						for (i = 0; i <= ((TElXMLGenericTimestamp)(ts)).getIncludes().getCount() - 1; i++)
						{
							uri = ((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i).getURI();
							if (uri == null || uri.length() == 0)
								((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i).setURINode(
										rootElement);
							else
							{
								uri = ((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i).getURI();
								String[] tempString3 = new String[1];
								ArrayHelper.initString(tempString3, 0);
								boolean tempBool3 = SBXMLUtils.extractIdFromLocalURI(uri, tempString3);
								value = tempString3[0];
								if (tempBool3)
								{
									if (value != null && value.length() > 0)
									{
										if (((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i)
												.getReferencedData())
										{
											for (Stop = 0; Stop <= FReferences.getCount() - 1; Stop++)
											{
												if (FReferences.getReference(Stop).getID().equals(value))
												{
													((TElXMLGenericTimestamp)(ts)).getIncludes()
															.getInclude(i)
															.setURIReference(
																	FReferences
																			.getReference(Stop));
													break;
												}
											}
										}
										if (!(((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i)
												.getReferencedData())
												|| ((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i)
														.getURIReference() == null)
										{
											((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i)
													.setURINode(
															SBXMLUtils.findElementById(rootElement,
																	value));
										}
									}
								}
							}
							if (refs != null && ((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i)
									.getURINode() != null)
								refs.add_2(
										((TElXMLGenericTimestamp)(ts)).getIncludes().getInclude(i)
												.getURINode());
						}
						// A generic timestamp without includes is checked by rebuilding the
						// covered data here: the signed references for the archive and
						// all-data-objects kinds, then the unsigned properties chosen by
						// getUnsignedObjectsForTimestamping for every kind except the two
						// data-object kinds. A timestamp with includes is checked directly, as in
						// the other versions.
						if (((TElXMLGenericTimestamp)(ts)).getIncludes().getCount() <= 0)
						{
							((TElXMLGenericTimestamp)(ts)).setCryptoProviderManager(FCryptoProviderManager);
							try
							{
								unsignedProps = null;
								// unsignedProps stays null for codes 16 and 8; the loop that reads
								// it later is guarded by the same condition.
								if (objectType != 16 && objectType != 8)
								{
									unsignedProps = getUnsignedObjectsForTimestamping(
											FQualifyingProperties.getUnsignedProperties()
													.getUnsignedSignatureProperties(),
											((TElXMLGenericTimestamp)(ts)), objectType);
								}
								((TElXMLGenericTimestamp)(ts)).startTimestampCheck(tspInfo);
								// (objectType & 7) == 7 holds for 7 and for 103, whose binary form
								// ends in 111, but not for 1, 2, 3, 64 or 65; so only archive
								// timestamps and the all-data-objects kind 8 hash the signed
								// references.
								if ((objectType & 7) == 7 || objectType == 8)
								{
									for (indexPos = 0; indexPos <= FReferences.getCount() - 1; indexPos++)
									{
										// For the all-data-objects kind, references pointing at
										// the signed properties are skipped, either because their
										// resolved node is the signed properties element or
										// because their unresolved local URI names that element by
										// id.
										if (objectType == 8)
											if (FQualifyingProperties.getSignedProperties().getXMLElement() == FReferences
													.getReference(indexPos).getURINode())
												continue;
											else if (!(FReferences.getReference(indexPos).isURIResolved()))
											{
												// could be a link to the signed properties
												uri = FReferences.getReference(indexPos).getURI();
												String[] tempString4 = new String[1];
												ArrayHelper.initString(tempString4, 0);
												boolean tempBool4 = SBXMLUtils
														.extractIdFromLocalURI(uri, tempString4);
												value = tempString4[0];
												if (tempBool4)
												{
													if (value != null && value.length() > 0)
														if (FQualifyingProperties.getSignedProperties()
																.getXMLElement() == SBXMLUtils.findElementById(
																		rootElement, value))
															continue;
												}
											}
										((TElXMLGenericTimestamp)(ts)).addTimestampData(FReferences.getReference(indexPos));
									}
								}
								// The unsigned property nodes are added after the references and
								// are also reported in refs, so updateCertifiedRevs can later
								// match them.
								if (objectType != 16 && objectType != 8)
								{
									for (indexPos = 0; indexPos <= unsignedProps.getCount() - 1; indexPos++)
									{
										((TElXMLGenericTimestamp)(ts)).addTimestampData(unsignedProps.getNode(indexPos));
										if (refs != null)
											refs.add_2(unsignedProps.getNode(indexPos));
									}
								}
								// finishTimestampCheck gives the result only after
								// startTimestampCheck and every addTimestampData call.
								Result = ((TElXMLGenericTimestamp)(ts)).finishTimestampCheck();
							}
							finally
							{
								// The node set is freed in the finally block even when the check
								// throws; it is null, and nothing is freed, for the data-object
								// kinds.
								Object[] tempObject2 = new Object[] { unsignedProps };
								SBUtils.freeAndNil(tempObject2);
								unsignedProps = (TElXMLNodeSet)tempObject2[0];
							}
						}
						else
							Result = ((TElXMLGenericTimestamp)(ts)).checkTimestamp(tspInfo,
									FCryptoProviderManager, null);
						break;
					// Any other version value fails the check.
					default:
						Result = false;
						break;
					}
					String[] tempString5 = new String[1];
					ArrayHelper.initString(tempString5, 0);
					tempString5[0] = value;
					SBUtils.releaseString(tempString5);
				}
			}
		}
		return Result;
	}

	/**
	 * Adds CRLs from this signature through the inherited method, then from each nested verifier
	 * built for qualifying properties references; documents and parsed properties in the same list
	 * fail the instanceof test and are skipped.
	 */
	@Override
	public void extractAllCRLs(TElCustomCRLStorage storage)
	{
		super.extractAllCRLs(storage);
		for (int indexPos = 0; indexPos <= FQualPropRefObjects.getCount() - 1; indexPos++)
		{
			if ((Object)FQualPropRefObjects.getItem(indexPos) instanceof TElXAdESVerifier)
				((TElXAdESVerifier)FQualPropRefObjects.getItem(indexPos)).extractAllCRLs(storage);
		}
	}

	/**
	 * Besides the inherited extraction, adds the certificates carried by timestamp infos, then
	 * recurses into nested verifiers. load calls this as its fallback source of signing
	 * certificates, so the order in which load runs its steps matters.
	 */
	@Override
	public void extractAllCertificates(TElCustomCertStorage certs)
	{
		AdesCertsContext context = new AdesCertsContext();

		context.Certs = certs;
		super.extractAllCertificates(certs);
		extractTimestampCertificates(context, FIndividualDataObjectsTSPInfos);
		extractTimestampCertificates(context, FAllDataObjectsTSPInfos);
		extractTimestampCertificates(context, FSignatureTSPInfos);
		extractTimestampCertificates(context, FRefsOnlyTSPInfos);
		extractTimestampCertificates(context, FSigAndRefsTSPInfos);
		extractTimestampCertificates(context, FArchiveTSPInfos);
		for (int indexPos = 0; indexPos <= FQualPropRefObjects.getCount() - 1; indexPos++)
		{
			if ((Object)FQualPropRefObjects.getItem(indexPos) instanceof TElXAdESVerifier)
				((TElXAdESVerifier)FQualPropRefObjects.getItem(indexPos)).extractAllCertificates(context.Certs);
		}
	}

	/**
	 * OCSP responses into a storage object, recursing into nested verifiers like extractAllCRLs.
	 */
	@Override
	public void extractAllOCSPResponses(TElOCSPResponseStorage storage)
	{
		super.extractAllOCSPResponses(storage);
		for (int indexPos = 0; indexPos <= FQualPropRefObjects.getCount() - 1; indexPos++)
		{
			if ((Object)FQualPropRefObjects.getItem(indexPos) instanceof TElXAdESVerifier)
				((TElXAdESVerifier)FQualPropRefObjects.getItem(indexPos)).extractAllOCSPResponses(storage);
		}
	}
	/**
	 * Same recursion for the overload that collects OCSP responses into a plain list.
	 */
	@Override
	public void extractAllOCSPResponses(ArrayList responsesList)
	{
		super.extractAllOCSPResponses(responsesList);
		for (int indexPos = 0; indexPos <= FQualPropRefObjects.getCount() - 1; indexPos++)
		{
			if ((Object)FQualPropRefObjects.getItem(indexPos) instanceof TElXAdESVerifier)
				((TElXAdESVerifier)FQualPropRefObjects.getItem(indexPos)).extractAllOCSPResponses(responsesList);
		}
	}
	/**
	 * Throws EElXMLAdESError for any index outside 0..count-1; with three infos, index 3 or -1
	 * throws.
	 */
	public final TElClientTSPInfo getAllDataObjectsTimestamp(int index)
	{
		if (index < 0 || FAllDataObjectsTSPInfos.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElClientTSPInfo)(FAllDataObjectsTSPInfos.getItem(index));
	}

	public final int getAllDataObjectsTimestampCount()
	{
		return FAllDataObjectsTSPInfos.getCount();
	}

	/**
	 * Plural-named alias with the same bounds check.
	 */
	public final TElClientTSPInfo getAllDataObjectsTimestamps(int index)
	{
		return getAllDataObjectsTimestamp(index);
	}

	public final TElClientTSPInfo getArchiveTimestamp(int index)
	{
		if (index < 0 || FArchiveTSPInfos.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElClientTSPInfo)(FArchiveTSPInfos.getItem(index));
	}

	public final int getArchiveTimestampCount()
	{
		return FArchiveTSPInfos.getCount();
	}

	public final TElClientTSPInfo getArchiveTimestamps(int index)
	{
		return getArchiveTimestamp(index);
	}

	/**
	 * FCertIDs is null before load, so every index throws until a signature is loaded.
	 */
	public final TElXMLCertID getCertID(int index)
	{
		if (FCertIDs == null || index < 0 || FCertIDs.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return FCertIDs.getCertID(index);
	}

	/**
	 * Reports zero before load instead of failing.
	 */
	public final int getCertIDCount()
	{
		int Result = 0;
		if (FCertIDs == null)
			Result = 0;
		else
			Result = FCertIDs.getCount();
		return Result;
	}

	public final TElXMLCertIDV2 getCertIDV2(int index)
	{
		if (FCertIDV2s == null || index < 0 || FCertIDV2s.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return FCertIDV2s.getCertID(index);
	}

	public final int getCertIDV2Count()
	{
		int Result = 0;
		if (FCertIDV2s == null)
			Result = 0;
		else
			Result = FCertIDV2s.getCount();
		return Result;
	}

	public final TElXMLCertIDV2 getCertIDV2s(int index)
	{
		return getCertIDV2(index);
	}

	public final TElXMLCertID getCertIDs(int index)
	{
		return getCertID(index);
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	/**
	 * Only the reference is stored; the storage is read at the next load, so setting it after load
	 * has no effect on the current signing certificates.
	 */
	public final void setCertStorage(TElCustomCertStorage value)
	{
		if (FCertStorage != value)
			FCertStorage = value;
	}

	/**
	 * Holds the empty date until validate runs with timestamp validation.
	 */
	public Date getCertifiedSigningTime()
	{
		return FCertifiedSigningTime;
	}

	/**
	 * Bit mask built in load: 1 signer role, 2 production place, 4 signer role V2, 8 production
	 * place V2; for example a signature with only a V2 signer role gives 4.
	 */
	public int getIncluded()
	{
		return FIncluded;
	}

	public final TElClientTSPInfo getIndividualDataObjectsTimestamp(int index)
	{
		if (index < 0 || FIndividualDataObjectsTSPInfos.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElClientTSPInfo)(FIndividualDataObjectsTSPInfos.getItem(index));
	}

	public final int getIndividualDataObjectsTimestampCount()
	{
		return FIndividualDataObjectsTSPInfos.getCount();
	}

	public final TElClientTSPInfo getIndividualDataObjectsTimestamps(int index)
	{
		return getIndividualDataObjectsTimestamp(index);
	}

	/**
	 * True only when qualifying properties are loaded and not empty, which is also the condition
	 * under which load does its full processing.
	 */
	public final boolean getIsEnabled()
	{
		boolean Result = false;
		Result = FQualifyingProperties != null && !FQualifyingProperties.isEmpty();
		return Result;
	}

	public Date getLastArchivalTime()
	{
		return FLastArchivalTime;
	}

	/**
	 * Returns a new holder filled from the stored one through fpcDeepCopy; the setter fills the
	 * stored holder from the argument the same way, so the field object itself is never replaced.
	 */
	public TSBXAdESRetrieveCRLEvent getOnRetrieveCRL()
	{
		TSBXAdESRetrieveCRLEvent result = new TSBXAdESRetrieveCRLEvent();
		FOnRetrieveCRL.fpcDeepCopy(result);
		return(result);
	}

	public void setOnRetrieveCRL(TSBXAdESRetrieveCRLEvent value)
	{
		value.fpcDeepCopy(FOnRetrieveCRL);
	}

	public TSBXAdESRetrieveCertificateEvent getOnRetrieveCertificate()
	{
		TSBXAdESRetrieveCertificateEvent result = new TSBXAdESRetrieveCertificateEvent();
		FOnRetrieveCertificate.fpcDeepCopy(result);
		return(result);
	}

	public void setOnRetrieveCertificate(TSBXAdESRetrieveCertificateEvent value)
	{
		value.fpcDeepCopy(FOnRetrieveCertificate);
	}

	public TSBXAdESRetrieveCertificateV2Event getOnRetrieveCertificateV2()
	{
		TSBXAdESRetrieveCertificateV2Event result = new TSBXAdESRetrieveCertificateV2Event();
		FOnRetrieveCertificateV2.fpcDeepCopy(result);
		return(result);
	}

	public void setOnRetrieveCertificateV2(TSBXAdESRetrieveCertificateV2Event value)
	{
		value.fpcDeepCopy(FOnRetrieveCertificateV2);
	}

	public TSBXAdESRetrieveOCSPResponseEvent getOnRetrieveOCSPResponse()
	{
		TSBXAdESRetrieveOCSPResponseEvent result = new TSBXAdESRetrieveOCSPResponseEvent();
		FOnRetrieveOCSPResponse.fpcDeepCopy(result);
		return(result);
	}

	public void setOnRetrieveOCSPResponse(TSBXAdESRetrieveOCSPResponseEvent value)
	{
		value.fpcDeepCopy(FOnRetrieveOCSPResponse);
	}

	public TSBXAdESRetrieveQualifyingPropertiesEvent getOnRetrieveQualifyingProperties()
	{
		TSBXAdESRetrieveQualifyingPropertiesEvent result = new TSBXAdESRetrieveQualifyingPropertiesEvent();
		FOnRetrieveQualifyingProperties.fpcDeepCopy(result);
		return(result);
	}

	public void setOnRetrieveQualifyingProperties(TSBXAdESRetrieveQualifyingPropertiesEvent value)
	{
		value.fpcDeepCopy(FOnRetrieveQualifyingProperties);
	}

	public TSBXAdESTimestampValidationResultEvent getOnTimestampValidationResult()
	{
		TSBXAdESTimestampValidationResultEvent result = new TSBXAdESTimestampValidationResultEvent();
		FOnTimestampValidationResult.fpcDeepCopy(result);
		return(result);
	}

	public void setOnTimestampValidationResult(TSBXAdESTimestampValidationResultEvent value)
	{
		value.fpcDeepCopy(FOnTimestampValidationResult);
	}

	public TSBXAdESTimestampValidationStartEvent getOnTimestampValidationStart()
	{
		TSBXAdESTimestampValidationStartEvent result = new TSBXAdESTimestampValidationStartEvent();
		FOnTimestampValidationStart.fpcDeepCopy(result);
		return(result);
	}

	public void setOnTimestampValidationStart(TSBXAdESTimestampValidationStartEvent value)
	{
		value.fpcDeepCopy(FOnTimestampValidationStart);
	}

	public TElXMLSignaturePolicyId getPolicyId()
	{
		return FPolicyId;
	}

	public TElXMLSignatureProductionPlace getProductionPlace()
	{
		return FProductionPlace;
	}

	public TElXMLSignatureProductionPlaceV2 getProductionPlaceV2()
	{
		return FProductionPlaceV2;
	}

	public TElXMLQualifyingProperties getQualifyingProperties()
	{
		return FQualifyingProperties;
	}

	public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences()
	{
		return FQualifyingPropertiesReferences;
	}

	public final TElClientTSPInfo getRefsOnlyTimestamp(int index)
	{
		if (index < 0 || FRefsOnlyTSPInfos.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElClientTSPInfo)(FRefsOnlyTSPInfos.getItem(index));
	}

	public final int getRefsOnlyTimestampCount()
	{
		return FRefsOnlyTSPInfos.getCount();
	}

	public final TElClientTSPInfo getRefsOnlyTimestamps(int index)
	{
		return getRefsOnlyTimestamp(index);
	}

	public final TElClientTSPInfo getSigAndRefsTimestamp(int index)
	{
		if (index < 0 || FSigAndRefsTSPInfos.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElClientTSPInfo)(FSigAndRefsTSPInfos.getItem(index));
	}

	public final int getSigAndRefsTimestampCount()
	{
		return FSigAndRefsTSPInfos.getCount();
	}

	public final TElClientTSPInfo getSigAndRefsTimestamps(int index)
	{
		return getSigAndRefsTimestamp(index);
	}

	public final TElClientTSPInfo getSignatureTimestamp(int index)
	{
		if (index < 0 || FSignatureTSPInfos.getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElClientTSPInfo)(FSignatureTSPInfos.getItem(index));
	}

	public final int getSignatureTimestampCount()
	{
		return FSignatureTSPInfos.getCount();
	}

	public final TElClientTSPInfo getSignatureTimestamps(int index)
	{
		return getSignatureTimestamp(index);
	}

	public TElXMLSignerRole getSignerRole()
	{
		return FSignerRole;
	}

	public TElXMLSignerRoleV2 getSignerRoleV2()
	{
		return FSignerRoleV2;
	}

	public TElCustomCertStorage getSigningCertificates()
	{
		return FSigningCertificates;
	}

	public Date getSigningTime()
	{
		return FSigningTime;
	}

	@Override
	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList()
	{
		return super.getTimeStampValidationDataList();
	}

	/**
	 * Signature timestamp info chosen during loading as covering the signature value; null if none
	 * matched.
	 */
	public TElClientTSPInfo getTimestamp()
	{
		return FTSPInfo;
	}

	public short getXAdESForm()
	{
		return FXAdESForm;
	}

	public short getXAdESVersion()
	{
		return FXAdESVersion;
	}

	/**
	 * Does nothing while FCacheLoaded is set; otherwise loads the inherited cache and adds the
	 * KeyInfo signer certificate of the bound TElXMLVerifier when it is not already cached.
	 */
	@Override
	public void loadPKICache()
	{
		if (!(FCacheLoaded))
		{
			super.loadPKICache();
			if (FVerifier != null && FVerifier instanceof TElXMLVerifier &&
					((TElXMLVerifier)FVerifier).getSignerCertificate() != null &&
					!(FCachedCertificates.contains(((TElXMLVerifier)FVerifier).getSignerCertificate())))
				FCachedCertificates.add(((TElXMLVerifier)FVerifier).getSignerCertificate(), true);
		}
	}

	// Loads the specified signature for further processing.
	public final void load(TElXMLProcessor processor)
	{
		// Only a TElXMLVerifier is accepted; it is kept in FVerifier because validate and
		// loadPKICache read the signer certificate from it, and validate returns reason 2 without
		// it.
		if (!(processor instanceof TElXMLVerifier))
			throw new EElXMLAdESError(726295, "Verifier processor expected");
		FVerifier = processor;
		TElXMLVerifier verifier = (TElXMLVerifier)(processor);
		TElXMLSignature signature = verifier.getSignature();
		load(signature.getQualifyingProperties(), signature.getQualifyingPropertiesReferences(),
				signature.getSignedInfo().getXMLElement(), signature.getSignatureValue().getXMLElement(),
				signature.getKeyInfo(), verifier.getReferences(),
				signature.getObjects());
	}

	/**
	 * Resets the timestamp infos, reference objects and PKI cache, then stores the signature parts
	 * without taking ownership of the qualifying properties. With nonempty properties it works out
	 * the version, form, included-properties mask, policy, signing time and signing certificates,
	 * and loads the timestamp infos last. Signing certificates come from FCertStorage first;
	 * extraction of every embedded certificate is only used when fewer were found than there are
	 * identifiers.
	 */
	public final void load(TElXMLQualifyingProperties qualifyingProperties, TElXMLQualifyingPropertiesReferenceList qualifyingPropertiesReferences, TElXMLDOMElement signedInfoElement, TElXMLDOMElement signatureValueElement, TElXMLKeyInfo keyInfo, TElXMLReferenceList references, Object objects)
	{
		// context.owner is always this object; the context exists so the static helpers can reach
		// the instance fields.
		AdesVerifierContext context = new AdesVerifierContext();


		context.owner = this;

		clearTSPInfos();
		context.owner.clearQualifyingPropertiesReferenceObjects();
		context.owner.clearPKICache();
		context.owner.FQualifyingProperties = qualifyingProperties;
		context.owner.FOwnQualifyingProperties = false;
		context.owner.FQualifyingPropertiesReferences = qualifyingPropertiesReferences;
		context.owner.FSignedInfoElement = signedInfoElement;
		context.owner.FSignatureValueElement = signatureValueElement;
		context.owner.FKeyInfo = keyInfo;
		context.owner.FReferences = references;
		context.owner.FObjects = objects;
		context.owner.FSigningCertificates.clear();
		context.owner.FSigningCertificates.setCryptoProviderManager(context.owner.FCryptoProviderManager);
		// Null or empty qualifying properties leave version, form and identifiers as they were,
		// with only the lists and caches cleared above.
		if (context.owner.FQualifyingProperties != null && !context.owner.FQualifyingProperties.isEmpty())
		{
			context.owner.FXAdESVersion = context.owner.FQualifyingProperties.getXAdESVersion();
			TElXMLUnsignedSignatureProperties UnsignedSignatureProperties = context.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

			// A version-3 signature that already holds any newer element (timestamp validation
			// data, or a V2 or V141 timestamp list with items) is handled as version 4, which
			// changes what updateCertifiedRevs looks at later.
			if ((context.owner.FXAdESVersion == 3)
				&&
				((UnsignedSignatureProperties.getTimeStampValidationDataList() != null
					&& UnsignedSignatureProperties.getTimeStampValidationDataList().getCount() > 0)
				||
				(UnsignedSignatureProperties.getRefsOnlyTimestampsV2() != null
					&& UnsignedSignatureProperties.getRefsOnlyTimestampsV2().getCount() > 0)
				||
				(UnsignedSignatureProperties.getSigAndRefsTimestampsV2() != null
					&& UnsignedSignatureProperties.getSigAndRefsTimestampsV2().getCount() > 0)
				||
				(UnsignedSignatureProperties.getArchiveTimestampsV141() != null
					&& UnsignedSignatureProperties.getArchiveTimestampsV141().getCount() > 0)))
			{
				context.owner.FXAdESVersion = 4;
			}
			TElXMLSignedSignatureProperties SignedSignatureProperties = context.owner.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
			context.owner.FProductionPlace = SignedSignatureProperties.getSignatureProductionPlace();
			context.owner.FProductionPlaceV2 = SignedSignatureProperties.getSignatureProductionPlaceV2();
			context.owner.FSignerRole = SignedSignatureProperties.getSignerRole();
			context.owner.FSignerRoleV2 = SignedSignatureProperties.getSignerRoleV2();
			// The form comes from the unsigned signature properties when both they and their
			// parent are nonempty; otherwise it is 1 for version 1 and 3 for every other version.
			if (!(context.owner.FQualifyingProperties.getUnsignedProperties().isEmpty())
				&& !(context.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().isEmpty()))
				context.owner.FXAdESForm = context.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXAdESForm();
			else
				if (context.owner.FQualifyingProperties.getXAdESVersion() != 1)
					context.owner.FXAdESForm = 3;
				else
					context.owner.FXAdESForm = 1;
			if (!(SignedSignatureProperties.isEmpty()))
			{
				// Any nonempty V2 signed element converts the form with xAdESFormToExtendedForm;
				// an extended form of 15 then drops to 14 when both the V2 sig-and-refs and the V2
				// refs-only timestamp lists are empty.
				if ((!SignedSignatureProperties.getSigningCertificateV2().isEmpty())
					|| (!context.owner.FProductionPlaceV2.isEmpty())
					|| (!context.owner.FSignerRoleV2.isEmpty()))
				{
					context.owner.FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(context.owner.FXAdESForm);
					if (context.owner.FXAdESForm == 15
						)
					{
						boolean emptyList = context.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() == 0 &&
							context.owner.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() == 0;
						if (emptyList)
							context.owner.FXAdESForm = 14;
					}
				}
			}
			// Without a signature policy identifier, form 3 becomes 2 and form 10 becomes 9.
			if ((context.owner.FXAdESForm == 3)
				&& (SignedSignatureProperties.getSignaturePolicyIdentifier().isEmpty()))
				context.owner.FXAdESForm = 2;
			if ((context.owner.FXAdESForm == 10)
				&& (SignedSignatureProperties.getSignaturePolicyIdentifier().isEmpty()))
				context.owner.FXAdESForm = 9;
			// Included-properties mask, rebuilt from zero on each load; role and place give bits 1
			// and 2, their V2 versions 4 and 8, so all four present gives 15.
			context.owner.FIncluded = 0;
			if (!(context.owner.FSignerRole.isEmpty()))
				context.owner.FIncluded = context.owner.FIncluded | 1;
			if (!(context.owner.FSignerRoleV2.isEmpty()))
				context.owner.FIncluded = context.owner.FIncluded | 4;
			if (!(context.owner.FProductionPlace.isEmpty()))
				context.owner.FIncluded = context.owner.FIncluded | 2;
			if (!(context.owner.FProductionPlaceV2.isEmpty()))
				context.owner.FIncluded = context.owner.FIncluded | 8;

			// An implied policy leaves FPolicyId null; only an explicit policy id is kept.
			if (!(SignedSignatureProperties.getSignaturePolicyIdentifier().getSignaturePolicyImplied()))
			{
				context.owner.FPolicyId = SignedSignatureProperties.getSignaturePolicyIdentifier().getSignaturePolicyId();
			}
			else
				context.owner.FPolicyId = null;
			// A signing time that cannot be read goes to the default handler; unless it asks to
			// rethrow, the signing time becomes the empty date and loading goes on.
			try
			{
				context.owner.FSigningTime = SignedSignatureProperties.getSignedTimeUTC();
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, context.owner.getInternalObjectID()))
					throw e;
				context.owner.FSigningTime = SBDateUtils.emptyDateTime();
			}
			// References are resolved before the signing certificates are collected, because
			// extractAllCertificates further down also walks the nested verifiers created here.
			loadQualifyingPropertiesReferences(context);
			context.owner.FCertIDs = SignedSignatureProperties.getSigningCertificate();
			context.owner.FCertIDV2s = SignedSignatureProperties.getSigningCertificateV2();
			// Each stored certificate matching a V1 or V2 identifier is added once; the isPresent
			// checks stop a certificate that matches both from being added twice.
			if (context.owner.FCertStorage != null)
			{
				for (int i = 0; i <= context.owner.FCertStorage.getCount() - 1; i++)
				{
					if (context.owner.FCertIDs.hasCertificate(context.owner.FCertStorage.getCertificate(i)) >= 0)
						if (!(context.owner.FSigningCertificates.isPresent(context.owner.FCertStorage.getCertificate(i))))
							context.owner.FSigningCertificates.add(context.owner.FCertStorage.getCertificate(i), true);
					if (context.owner.FCertIDV2s.hasCertificate(context.owner.FCertStorage.getCertificate(i)) >= 0)
						if (!(context.owner.FSigningCertificates.isPresent(context.owner.FCertStorage.getCertificate(i))))
							context.owner.FSigningCertificates.add(context.owner.FCertStorage.getCertificate(i), true);
				}
			}
			// Example: two V1 identifiers but one certificate found so far gives 1 < 2, so all
			// embedded certificates (signature, valid timestamps, nested verifiers) are copied
			// into a temporary store and the matching ones added; the temporary store is freed in
			// finally.
			if (context.owner.FSigningCertificates.getCount() < context.owner.FCertIDs.getCount())
			{
				TElMemoryCertStorage tmpCertificates = new TElMemoryCertStorage(null);
				try
				{
					context.owner.extractAllCertificates(tmpCertificates);
					for (int i = 0; i <= tmpCertificates.getCount() - 1; i++)
					{
						if (context.owner.FCertIDs.hasCertificate(tmpCertificates.getCertificate(i)) >= 0)
							if (!(context.owner.FSigningCertificates.isPresent(tmpCertificates.getCertificate(i))))
								context.owner.FSigningCertificates.add(tmpCertificates.getCertificate(i), true);
					}
				}
				finally
				{
					Object[] tempObject3 = new Object[] { tmpCertificates };
					SBUtils.freeAndNil(tempObject3);
					tmpCertificates = (TElMemoryCertStorage)(tempObject3[0]);
				}
			}
			// The same fallback for V2 identifiers, run again so certificates matched only by V2
			// identifiers are also found.
			if (context.owner.FSigningCertificates.getCount() < context.owner.FCertIDV2s.getCount())
			{
				TElMemoryCertStorage tmpCertificates2 = new TElMemoryCertStorage(null);
				try
				{
					context.owner.extractAllCertificates(tmpCertificates2);
					for (int i = 0; i <= tmpCertificates2.getCount() - 1; i++)
					{
						if (context.owner.FCertIDV2s.hasCertificate(tmpCertificates2.getCertificate(i)) >= 0)
							if (!(context.owner.FSigningCertificates.isPresent(tmpCertificates2.getCertificate(i))))
								context.owner.FSigningCertificates.add(tmpCertificates2.getCertificate(i), true);
					}
				}
				finally
				{
					Object[] tempObject4 = new Object[] { tmpCertificates2 };
					SBUtils.freeAndNil(tempObject4);
					tmpCertificates2 = (TElMemoryCertStorage)(tempObject4[0]);
				}
			}
			// Timestamp infos are loaded only after the version is known, because the
			// signature-timestamp matching depends on it; a PKI cache loaded during the steps
			// above is then cleared so validation starts from a fresh one.
			context.owner.loadUnsignedSignatureProperties();
			if (context.owner.FCacheLoaded)
				context.owner.clearPKICache();
		}
	}

	/**
	 * Fills the six info lists from the XML timestamp lists, loading each kind's older list before
	 * its V2 or V141 list; checkTimestamp's positional lookup carries over into the second list in
	 * that same order. It then picks FTSPInfo, the signature timestamp covering the signature
	 * value element. FQualifyingProperties must be set, as load and
	 * reloadUnsignedSignatureProperties ensure.
	 */
	public final void loadUnsignedSignatureProperties()
	{
		String sigValueId;
		String id = "";
		int tsIndex = -1;

		if (FSignatureValueElement == null)
			sigValueId = "";
		else
			sigValueId = FSignatureValueElement.getAttribStrings("Id");
		TElXMLUnsignedSignatureProperties unsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties()
				.getUnsignedSignatureProperties();
		loadTimestampInfos(FIndividualDataObjectsTSPInfos,
				FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties()
						.getIndividualDataObjectsTimestamps());
		loadTimestampInfos(FAllDataObjectsTSPInfos,
				FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties()
						.getAllDataObjectsTimestamps());
		loadTimestampInfos(FSignatureTSPInfos, unsignedSignatureProperties.getSignatureTimestamps());
		loadTimestampInfos(FRefsOnlyTSPInfos, unsignedSignatureProperties.getRefsOnlyTimestamps());
		loadTimestampInfos(FRefsOnlyTSPInfos, unsignedSignatureProperties.getRefsOnlyTimestampsV2());
		loadTimestampInfos(FSigAndRefsTSPInfos, unsignedSignatureProperties.getSigAndRefsTimestamps());
		loadTimestampInfos(FSigAndRefsTSPInfos, unsignedSignatureProperties.getSigAndRefsTimestampsV2());
		loadTimestampInfos(FArchiveTSPInfos, unsignedSignatureProperties.getArchiveTimestamps());
		loadTimestampInfos(FArchiveTSPInfos, unsignedSignatureProperties.getArchiveTimestampsV141());
		TElXMLCustomTimestampList signatureTimestamps = FQualifyingProperties.getUnsignedProperties()
				.getUnsignedSignatureProperties().getSignatureTimestamps();
		// find the signature timestamp that covers the signature value element
		switch (FXAdESVersion)
		{
		case 1:
			// Versions 1 and 2 match by id: the first timestamp with a hash data info or include
			// whose local URI id equals the signature value's Id attribute wins, and the outer
			// loop stops once tsIndex is set.
			for (int i = 0; i <= signatureTimestamps.getCount() - 1 && tsIndex < 0; i++)
			{
				for (int j = 0; j <= ((TElXMLTimestamp)signatureTimestamps.getTimestamp(i)).getHashDataInfos().getCount() - 1; j++)
				{
					String uri = ((TElXMLTimestamp)signatureTimestamps.getTimestamp(i)).getHashDataInfos()
							.getHashDataInfo(j).getURI();
					String[] tempString = new String[1];
					ArrayHelper.initString(tempString, 0);
					boolean tempBool = SBXMLUtils.extractIdFromLocalURI(uri, tempString);
					id = tempString[0];
					if (tempBool && id.equals(sigValueId))
					{
						tsIndex = i;
						break;
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i <= signatureTimestamps.getCount() - 1 && tsIndex < 0; i++)
			{
				for (int j = 0; j <= ((TElXMLTimestamp_v1_2_2)signatureTimestamps.getTimestamp(i)).getIncludes().getCount() - 1; j++)
				{
					String uri = ((TElXMLTimestamp_v1_2_2)signatureTimestamps.getTimestamp(i)).getIncludes()
							.getInclude(j).getURI();
					String[] tempString = new String[1];
					ArrayHelper.initString(tempString, 0);
					boolean tempBool = SBXMLUtils.extractIdFromLocalURI(uri, tempString);
					id = tempString[0];
					if (tempBool && id.equals(sigValueId))
					{
						tsIndex = i;
						break;
					}
				}
			}
			break;
		// The generic forms carry no id to match, so the include count decides instead.
		case 3:
		case 4:
			// the first timestamp is used as soon as any of them has no includes
			for (int i = 0; i <= signatureTimestamps.getCount() - 1; i++)
			{
				if (((TElXMLGenericTimestamp)signatureTimestamps.getTimestamp(i)).getIncludes().getCount() == 0)
					tsIndex = 0;
			}
			break;
		}
		// FTSPInfo stays null when nothing matched or the info list is shorter than tsIndex + 1.
		if (tsIndex >= 0 && FSignatureTSPInfos.getCount() > tsIndex)
			FTSPInfo = (TElClientTSPInfo)FSignatureTSPInfos.getItem(tsIndex);
		String[] tempString2 = new String[1];
		ArrayHelper.initString(tempString2, 0);
		tempString2[0] = sigValueId;
		SBUtils.releaseString(tempString2);
		String[] tempString3 = new String[1];
		ArrayHelper.initString(tempString3, 0);
		tempString3[0] = id;
		SBUtils.releaseString(tempString3);
	}

	/**
	 * After the inherited reload, the PKI cache and all infos are dropped and rebuilt from the
	 * current XML; clearTSPInfos also resets both certified times.
	 */
	@Override
	public void reloadUnsignedSignatureProperties()
	{
		super.reloadUnsignedSignatureProperties();
		clearPKICache();
		clearTSPInfos();
		loadUnsignedSignatureProperties();
	}

	/**
	 * Uses the signer certificate of the bound verifier and validates the chain and the
	 * timestamps, resetting the evaluation time.
	 */
	public final TElXAdESVerifierResult validate()
	{
		return validate(null, true, true, true);
	}

	public final TElXAdESVerifierResult validate(TElX509Certificate singingCertificate)
	{
		return validate(singingCertificate, true, true, true);
	}

	/**
	 * Returns a result whose Reasons is a bit mask: 2 when not loaded from a TElXMLVerifier, 4
	 * when no signing certificate is known, 64 when the given certificate differs from the KeyInfo
	 * one, 1 when an exception is handled, plus timestamp bits, and 0x10 or 0x20 from the chain
	 * check. Timestamps are checked before the chain because their certified signing time can
	 * change the chain's verification time.
	 */
	public final TElXAdESVerifierResult validate(TElX509Certificate singingCertificate,
			boolean validateChain, boolean validateTimestamps, boolean resetEvaluationTime)
	{
		TSBXAdESValidity tempValidity = TSBXAdESValidity.xsvInvalid;
		TElX509Certificate signingCertificate;
		TElX509Certificate tempCert;
		TElXAdESVerifierResult result = null;

		
		// Only a run that validates timestamps resets the certified times and the certified
		// revocation cache; with validateTimestamps false the chain check reuses times from an
		// earlier run.
		if (validateTimestamps)
		{
			FCertifiedSigningTime = SBDateUtils.emptyDateTime();
			FLastArchivalTime = SBDateUtils.emptyDateTime();
			clearCertifiedCache();
		}
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		result = new  TElXAdESVerifierResult();
		if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null ||
			(FVerifier == null) || !(FVerifier instanceof TElXMLVerifier))
		{
			result.Reasons = 2;
			result.Validity = TSBXAdESValidity.xsvInvalid;
			return result;
		}
		try
		{
			loadPKICache();
			signingCertificate = singingCertificate;
			if (signingCertificate == null)
			{
				signingCertificate = getSignerCertificate();
				if (signingCertificate == null)
				{
					result.Reasons = 4;
					result.Validity = TSBXAdESValidity.xsvInvalid;
					return result;
				}
			}
			// KeyInfo certificate must match specified cert
			tempCert = ((TElXMLVerifier)(FVerifier)).getSignerCertificate();
			if (tempCert != null)
			{
				if (!signingCertificate.equals(tempCert))
				{
					result.Reasons = 64;
					result.Validity = TSBXAdESValidity.xsvInvalid;
					return result;
				}
			}
			result.Validity = TSBXAdESValidity.xsvValid;
			result.Reasons = 0;

			if (validateTimestamps)
			{
				// With resetEvaluationTime false the timestamps still run and update the certified
				// times and cache, but their validity and reason bits are thrown away.
				if (!resetEvaluationTime)
					internalValidateTimestamps(new int[]{0});
				else
				{
					int[] timestampReasons = new int[]{0};
					TSBXAdESValidity timestampValidity = internalValidateTimestamps(timestampReasons);
					result.Reasons = timestampReasons[0];
					result.Validity = timestampValidity;
				}
			}
			// and then signing certificate must be checked
			if (validateChain)
			{
				Date verificationTime;

				// The chain is checked at FValidationMoment in legacy mode, when no certified
				// signing time exists, or when a validation moment is set and is not after the
				// certified time; otherwise at the certified signing time. Example: no validation
				// moment and a certified time present gives the certified time; a moment later
				// than the certified time also gives the certified time.
				verificationTime = FValidationMoment;
				if (SBCertValidator.G_UseLegacyAdESValidation ||
					SBDateUtils.dateTimeEquals(FCertifiedSigningTime, SBDateUtils.emptyDateTime()) ||
					(!(SBDateUtils.dateTimeEquals(verificationTime, SBDateUtils.emptyDateTime())) &&
					!SBDateUtils.dateTimeAfter(verificationTime, FCertifiedSigningTime)))
					verificationTime = FValidationMoment;
				else
					verificationTime = FCertifiedSigningTime;
				tempValidity = validateCertificate(signingCertificate, verificationTime);
				// Chain ordinal 1 sets 0x10 and lowers a result of ordinal 2 to xsvIncomplete;
				// ordinal 0 sets 0x20 and forces xsvInvalid; any other ordinal keeps the timestamp
				// outcome.
				if (tempValidity.fpcOrdinal() == 1)
				{
					result.Reasons = result.Reasons | 0x10;
					if (result.Validity.fpcOrdinal() == 2)
						result.Validity = TSBXAdESValidity.xsvIncomplete;
				}
				else
				{
					if (tempValidity.fpcOrdinal() == 0)
					{
						result.Reasons = result.Reasons | 0x20;
						result.Validity = TSBXAdESValidity.xsvInvalid;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions go to the default handler; if it does not ask to rethrow, the result
			// becomes invalid with reason 1 and replaces any partial reasons.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			result.Reasons = 1;
			result.Validity = TSBXAdESValidity.xsvInvalid;
		}
		return result;
	}
	/**
	 * Appends a certified revocation source with its node and time. The revs list, nodes list and
	 * times array run in parallel, so the times array is resized to the new rev count before the
	 * time is stored at the index add_2 returned.
	 */
	public static final void addCertifiedRev(AdesVerifierReasonsContext context, DestructibleObject source,
			TElXMLDOMNode sourceNode, Date certifiedTime)
	{
		// add the revocation information to cache, use the revocation source node as a tag
		int index = context.owner.FCachedCertifiedRevs.add_2(source);
		context.owner.FCachedCertifiedNodes.add_2(sourceNode);
		// make sure the times array is extended along with list
		Date[][] tempDateTimeArray = new Date[1][];
		ArrayHelper.initDateArray(tempDateTimeArray, 0);
		// setDateTimeArrayLength works on the array through a one-element wrapper, and the resized
		// array is read back into the cache field.
		tempDateTimeArray[0] = context.owner.FCachedCertifiedTimes;
		SBUtils.setDateTimeArrayLength(tempDateTimeArray, context.owner.FCachedCertifiedRevs.getCount());
		context.owner.FCachedCertifiedTimes = tempDateTimeArray[0];
		context.owner.FCachedCertifiedTimes[index] = certifiedTime;
	}

	/**
	 * Nulls each slot before freeing its object, then empties the list; nested verifiers, parsed
	 * properties and retained documents are all freed together.
	 */
	public final void clearQualifyingPropertiesReferenceObjects()
	{
		int i = 0;

		for (i = 0; i <= FQualPropRefObjects.getCount() - 1; i++)
		{
			DestructibleObject item = (DestructibleObject)(FQualPropRefObjects.getItem(i));
			FQualPropRefObjects.setItem(i, null);
			Object[] tempObject = new Object[] { item };
			SBUtils.freeAndNil(tempObject);
		}
		FQualPropRefObjects.clear();
	}

	/**
	 * Frees every info in the six lists, nulls each slot and clears the lists, and drops FTSPInfo
	 * and both certified times, which point into or come from these infos.
	 */
	public final void clearTSPInfos()
	{
		int indexPos = 0;

		FTSPInfo = null;
		for (indexPos = 0; indexPos <= FIndividualDataObjectsTSPInfos.getCount() - 1; indexPos++)
		{
			((TElClientTSPInfo)(FIndividualDataObjectsTSPInfos.getItem(indexPos))).Free();
			FIndividualDataObjectsTSPInfos.setItem(indexPos,  null);
		}
		FIndividualDataObjectsTSPInfos.clear();
		for (indexPos = 0; indexPos <= FAllDataObjectsTSPInfos.getCount() - 1; indexPos++)
		{
			((TElClientTSPInfo)(FAllDataObjectsTSPInfos.getItem(indexPos))).Free();
			FAllDataObjectsTSPInfos.setItem(indexPos, null);
		}
		FAllDataObjectsTSPInfos.clear();
		for (indexPos = 0; indexPos <= FSignatureTSPInfos.getCount() - 1; indexPos++)
		{
			((TElClientTSPInfo)(FSignatureTSPInfos.getItem(indexPos))).Free();
			FSignatureTSPInfos.setItem(indexPos, null);
		}
		FSignatureTSPInfos.clear();
		for (indexPos = 0; indexPos <= FRefsOnlyTSPInfos.getCount() - 1; indexPos++)
		{
			((TElClientTSPInfo)(FRefsOnlyTSPInfos.getItem(indexPos))).Free();
			FRefsOnlyTSPInfos.setItem(indexPos, null);
		}
		FRefsOnlyTSPInfos.clear();
		for (indexPos = 0; indexPos <= FSigAndRefsTSPInfos.getCount() - 1; indexPos++)
		{
			((TElClientTSPInfo)(FSigAndRefsTSPInfos.getItem(indexPos))).Free();
			FSigAndRefsTSPInfos.setItem(indexPos, null);
		}
		FSigAndRefsTSPInfos.clear();
		for (indexPos = 0; indexPos <= FArchiveTSPInfos.getCount() - 1; indexPos++)
		{
			((TElClientTSPInfo)(FArchiveTSPInfos.getItem(indexPos))).Free();
			FArchiveTSPInfos.setItem(indexPos, null);
		}
		FArchiveTSPInfos.clear();
		FCertifiedSigningTime = SBDateUtils.emptyDateTime();
		FLastArchivalTime = SBDateUtils.emptyDateTime();
	}

	/**
	 * Validates every timestamp kind in turn, passing certified and last times from one kind to
	 * the next through one-element arrays, and returns the combined validity while setting reason
	 * bits in reasons[0]. Each kind has its own pair of invalid and incomplete bits, from
	 * 65536/131072 for individual data objects up to 67108864/134217728 for archive. context.VM
	 * starts at FValidationMoment or, when that is empty, the current UTC time.
	 */
	public final TSBXAdESValidity internalValidateTimestamps(int[] reasons)
	{
		AdesVerifierReasonsContext context = new AdesVerifierReasonsContext();

		context.hiddenValidationMoment = null;
		context.Reasons = reasons;
		context.owner = this;

		TSBXAdESValidity Result = TSBXAdESValidity.xsvValid;

		Date zeroTime = SBDateUtils.emptyDateTime();
		context.VM = (!SBDateUtils.dateTimeEquals(context.owner.FValidationMoment, SBDateUtils.emptyDateTime())) ?
			context.owner.FValidationMoment : SBDateUtils.dateTimeUtcNow();

		TSBXAdESValidity[] totalValidity = new TSBXAdESValidity[]{Result};
		Date[] certifiedTime;
		Date[] lastTime;
		Date previousTime;
		// The default path validates archive timestamps first, newest to oldest, so each valid
		// archive time can lower context.VM before the chains of older timestamps are checked;
		// legacy mode checks archive timestamps last and in list order.
		if (!SBCertValidator.G_UseLegacyAdESValidation)
		{
			// process it the new way: archive timestamps first
			certifiedTime = new Date[]{context.owner.FCertifiedSigningTime};
			lastTime = new Date[]{context.owner.FLastArchivalTime};
			validateArchiveTimestamps(context, context.owner.FArchiveTSPInfos, totalValidity,
					certifiedTime, lastTime, 67108864, 134217728);
			context.owner.FCertifiedSigningTime = certifiedTime[0];
			context.owner.FLastArchivalTime = lastTime[0];
			// Data-object kinds start from zero times and their certified time is discarded; only
			// lastTime is passed on as the seed for the next kind.
			certifiedTime = new Date[]{zeroTime};
			lastTime = new Date[]{zeroTime};
			validateTimestamps(context, context.owner.FIndividualDataObjectsTSPInfos,
					1, totalValidity, certifiedTime, lastTime, 65536, 131072);
			previousTime = lastTime[0];
			certifiedTime = new Date[]{previousTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FAllDataObjectsTSPInfos,
					2, totalValidity, certifiedTime, lastTime, 262144, 524288);
			previousTime = lastTime[0];
			// Signature timestamps start from the running FCertifiedSigningTime and keep the
			// earliest: an archive time t2 followed by a valid signature time t1 < t2 leaves t1.
			certifiedTime = new Date[]{context.owner.FCertifiedSigningTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FSignatureTSPInfos,
					3, totalValidity, certifiedTime, lastTime, 1048576, 2097152);
			context.owner.FCertifiedSigningTime = certifiedTime[0];
			previousTime = lastTime[0];
			// Refs-only results only feed lastTime forward; their certified time is not kept.
			certifiedTime = new Date[]{previousTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FRefsOnlyTSPInfos,
					4, totalValidity, certifiedTime, lastTime, 4194304, 8388608);
			previousTime = lastTime[0];
			// Sig-and-refs timestamps can lower FCertifiedSigningTime further, like signature
			// timestamps.
			certifiedTime = new Date[]{context.owner.FCertifiedSigningTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FSigAndRefsTSPInfos,
					5, totalValidity, certifiedTime, lastTime, 16777216, 33554432);
			context.owner.FCertifiedSigningTime = certifiedTime[0];
		}
		else
		{
			// Legacy order: data objects, signature, refs-only, sig-and-refs, and finally archive
			// with object type 6, continuing from the stored archival time.
			certifiedTime = new Date[]{zeroTime};
			lastTime = new Date[]{zeroTime};
			validateTimestamps(context, context.owner.FIndividualDataObjectsTSPInfos,
					1, totalValidity, certifiedTime, lastTime, 65536, 131072);
			previousTime = lastTime[0];
			certifiedTime = new Date[]{previousTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FAllDataObjectsTSPInfos,
					2, totalValidity, certifiedTime, lastTime, 262144, 524288);
			previousTime = lastTime[0];
			certifiedTime = new Date[]{context.owner.FCertifiedSigningTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FSignatureTSPInfos,
					3, totalValidity, certifiedTime, lastTime, 1048576, 2097152);
			context.owner.FCertifiedSigningTime = certifiedTime[0];
			previousTime = lastTime[0];
			certifiedTime = new Date[]{previousTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FRefsOnlyTSPInfos,
					4, totalValidity, certifiedTime, lastTime, 4194304, 8388608);
			previousTime = lastTime[0];
			certifiedTime = new Date[]{context.owner.FCertifiedSigningTime};
			lastTime = new Date[]{previousTime};
			validateTimestamps(context, context.owner.FSigAndRefsTSPInfos,
					5, totalValidity, certifiedTime, lastTime, 16777216, 33554432);
			context.owner.FCertifiedSigningTime = certifiedTime[0];
			certifiedTime = new Date[]{context.owner.FCertifiedSigningTime};
			lastTime = new Date[]{context.owner.FLastArchivalTime};
			validateTimestamps(context, context.owner.FArchiveTSPInfos,
					6, totalValidity, certifiedTime, lastTime, 67108864, 134217728);
			context.owner.FCertifiedSigningTime = certifiedTime[0];
			context.owner.FLastArchivalTime = lastTime[0];
		}
		Result = totalValidity[0];
		return Result;
	}
	/**
	 * Appends the same info references to the context list without copying the infos.
	 */
	public static final void addToTSPInfos(AdesTspContext context, ArrayList tspInfos)
	{
		int indexPos = 0;

		for (indexPos = 0; indexPos <= tspInfos.getCount() - 1; indexPos++)
			context.TSPInfos.add_2(tspInfos.getItem(indexPos));
	}

	/**
	 * Only infos whose last validation result is 0 contribute; a certificate already in the target
	 * (indexOf >= 0) is not added again.
	 */
	public static final void extractTimestampCertificates(AdesCertsContext context,
			ArrayList tspInfos)
	{
		TElClientTSPInfo tspInfo;
		int indexPos = 0;
		int certIndex = 0;

		for (indexPos = 0; indexPos <= tspInfos.getCount() - 1; indexPos++)
		{
			tspInfo = (TElClientTSPInfo)tspInfos.getItem(indexPos);
			if (tspInfo != null && tspInfo.getLastValidationResult() == 0)
			{
				for (certIndex = 0; certIndex <= tspInfo.getCertificates().getCount() - 1; certIndex++)
				{
					if (context.Certs.indexOf(tspInfo.getCertificates().getCertificate(certIndex)) < 0)
						context.Certs.add(tspInfo.getCertificates().getCertificate(certIndex),
								true);
				}
			}
		}
	}

	/**
	 * Resolves each qualifying properties reference through the retrieve handler; nothing happens
	 * without both a reference list and a handler. A returned properties element is parsed with
	 * the current version and loaded into a nested TElXAdESVerifier that shares this signature's
	 * SignedInfo, SignatureValue and references and gets copies of the certificate, CRL and OCSP
	 * handlers. A reference whose element fails to parse is skipped.
	 */
	public static final void loadQualifyingPropertiesReferences(AdesVerifierContext context)
	{
		int indexPos = 0;

		TElXMLQualifyingProperties qualProps;
		qualProps = null;
		context.owner.clearQualifyingPropertiesReferenceObjects();
		if (context.owner.FQualifyingPropertiesReferences != null &&
			context.owner.FOnRetrieveQualifyingProperties.method.method != null)
		{
			for (indexPos = 0; indexPos <= context.owner.FQualifyingPropertiesReferences.getCount() - 1; indexPos++)
			{
				TElXAdESRetrieveQualifyingPropertiesEventParams ep = new TElXAdESRetrieveQualifyingPropertiesEventParams();
				TElXMLDOMDocument document;
				TElXMLDOMElement propElement;
				boolean releaseObj;
				try
				{
					ep.Document = null;
					ep.PropElement = null;
					ep.ReleaseObj = false;
					// The handler gets the reference URI; its outputs are read before the
					// parameter object is freed in finally.
					context.owner.FOnRetrieveQualifyingProperties.invoke(context.owner, context.owner.
							FQualifyingPropertiesReferences.getQualifyingPropertiesReference(indexPos).getURI(), ep);
					document = ep.Document;
					propElement = ep.PropElement;
					releaseObj = ep.ReleaseObj;
				}
				finally
				{
					Object[] tempObject3 = new Object[] { ep };
					SBUtils.freeAndNil(tempObject3);
					ep = (TElXAdESRetrieveQualifyingPropertiesEventParams)(tempObject3[0]);
				}
				if (document != null)
				{
					// A document joins FQualPropRefObjects only when the handler set ReleaseObj;
					// parsed properties are added before the nested verifier is built, so they
					// stay alive while it uses them.
					if (releaseObj)
						context.owner.FQualPropRefObjects.add_2(document);
					if (propElement != null)
					{
						qualProps = new TElXMLQualifyingProperties(context.owner.FXAdESVersion);
						try
						{
							qualProps.loadFromXML(propElement);
							context.owner.FQualPropRefObjects.add_2(qualProps);
						}
						catch (Throwable ex)
						{
							Object[] tempObject2 = new Object[] { qualProps };
							SBUtils.freeAndNil(tempObject2);
							qualProps = (TElXMLQualifyingProperties)(tempObject2[0]);
							continue;
						}
						TElXAdESVerifier verifier = new TElXAdESVerifier(null);
						try
						{
							context.owner.FOnRetrieveCertificate.fpcDeepCopy(verifier.FOnRetrieveCertificate);
							context.owner.FOnRetrieveCertificateV2.fpcDeepCopy(verifier.FOnRetrieveCertificateV2);
							context.owner.FOnRetrieveCRL.fpcDeepCopy(verifier.FOnRetrieveCRL);
							context.owner.FOnRetrieveOCSPResponse.fpcDeepCopy(verifier.FOnRetrieveOCSPResponse);
							// Passing null for the nested verifier's references list leaves its
							// own reference resolution with nothing to do, so nesting stops at one
							// level.
							verifier.load(qualProps, null, context.owner.FSignedInfoElement, context.owner.FSignatureValueElement,
									null, context.owner.FReferences, null);
							context.owner.FQualPropRefObjects.add_2(verifier);
						}
						catch (Throwable ex)
						{
							Object[] tempObject = new Object[] { verifier };
							SBUtils.freeAndNil(tempObject);
							verifier = (TElXAdESVerifier)(tempObject[0]);
						}
					}
				}
			}
		}
	}

	/**
	 * For each node covered by a valid timestamp, records the certificates, CRLs or OCSP responses
	 * that node carries as certified at tspTime. A node already cached keeps the earliest time:
	 * cached at t2 and covered again at t1 < t2, the entry becomes t1. Uncached nodes are compared
	 * with the signature value, KeyInfo, and the reference and value elements allowed by the form
	 * and version; each extracted store is cached through addCertifiedRev.
	 */
	public static final void updateCertifiedRevs(AdesVerifierReasonsContext context, Date tspTime,
			ArrayList tspNodes)
	{
		TElXMLDOMNode node = null;
		TElCustomCertStorage certs = null;
		TElCustomCRLStorage crlStorage = null;
		TElOCSPResponseStorage ocspStorage = null;
		int indexPos = 0;
		int certifiedIndex = 0;
		boolean flag = false;
		TElXMLUnsignedSignatureProperties uProp = context.owner.FQualifyingProperties.getUnsignedProperties()
			.getUnsignedSignatureProperties();

		for (indexPos = 0; indexPos <= tspNodes.getCount() - 1; indexPos++)
		{
			node = (TElXMLDOMNode)tspNodes.getItem(indexPos);
			// try to find that target in the cache
			flag = false;
			// Every cache entry for this node is updated, not just the first.
			for (certifiedIndex = 0; certifiedIndex <= context.owner.FCachedCertifiedNodes.getCount() - 1; certifiedIndex++)
			{
				if ((TElXMLDOMNode)(context.owner.FCachedCertifiedNodes.getItem(certifiedIndex))
					== node)
				{
					flag = true;
					if (SBDateUtils.dateTimeAfter(context.owner.FCachedCertifiedTimes[certifiedIndex], tspTime))
					{
						context.owner.FCachedCertifiedTimes[certifiedIndex] = tspTime;
					}
				}
			}
			// A node already in the cache is not extracted again.
			if (flag)
				continue;
			// The signature value node certifies the signing certificate.
			if (context.owner.FSignatureValueElement == node)
			{
				certs = new  TElMemoryCertStorage(null);
				// On failure the new store is freed and the error rethrown; on success the store
				// is kept in the cache.
				try
				{
					context.owner.extractCertFromSigningCertificate(certs);

					addCertifiedRev(context, certs, node, tspTime);
				}
				catch(Throwable ex)
				{
					Object[] tempObject4 = new Object[] { certs };
					SBUtils.freeAndNil(tempObject4);
					certs = (TElCustomCertStorage)(tempObject4[0]);
					throw ex;
				}
			}
			if (context.owner.FKeyInfo != null && context.owner.FKeyInfo.getXMLElement() == node)
			{
				certs = new  TElMemoryCertStorage(null);
				try
				{
					context.owner.FKeyInfo.extractAllCertificates(certs);

					addCertifiedRev(context, certs, node, tspTime);
				}
				catch(Throwable ex)
				{
					Object[] tempObject5 = new Object[] { certs };
					SBUtils.freeAndNil(tempObject5);
					certs = (TElCustomCertStorage)(tempObject5[0]);
					throw ex;
				}
			}
			// Reference elements are considered from form 5 up; the V1 or V2 certificate refs
			// element is used depending on whether the form is extended.
			if (SBXMLAdES.xAdESFormGreaterOrEqual(context.owner.FXAdESForm, (short) 5))
			{
				if (!SBXMLAdES.isExtendedXAdESForm(context.owner.FXAdESForm))
				{
					if (uProp.getCompleteCertificateRefs().getXMLElement() == node)
					{
						certs = new  TElMemoryCertStorage(null);
						try
						{
							context.owner.extractCertsFromCertificateRefs(uProp.getCompleteCertificateRefs(),
								certs);

							addCertifiedRev(context, certs, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject6 = new Object[] { certs };
							SBUtils.freeAndNil(tempObject6);
							certs = (TElCustomCertStorage)(tempObject6[0]);
							throw ex;
						}
					}
				}
				else
				{
					if (uProp.getCompleteCertificateRefsV2().getXMLElement() == node)
					{
						certs = new  TElMemoryCertStorage(null);
						try
						{
							context.owner.extractCertsFromCertificateRefsV2(uProp.getCompleteCertificateRefsV2(),
								certs);

							addCertifiedRev(context, certs, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject7 = new Object[] { certs };
							SBUtils.freeAndNil(tempObject7);
							certs = (TElCustomCertStorage)(tempObject7[0]);
							throw ex;
						}
					}
				}
				// A revocation refs node yields two cache entries, one for CRLs and one for OCSP
				// responses, both tagged with the same node.
				if (uProp.getCompleteRevocationRefs().getXMLElement() == node)
				{
					crlStorage = new  TElMemoryCRLStorage(null);
					try
					{
						context.owner.extractCRLsFromRevocationRefs(uProp.getCompleteRevocationRefs(),
							crlStorage);

						addCertifiedRev(context, crlStorage, node, tspTime);
					}
					catch(Throwable ex)
					{
						Object[] tempObject8 = new Object[] { crlStorage };
						SBUtils.freeAndNil(tempObject8);
						crlStorage = (TElCustomCRLStorage)(tempObject8[0]);
						throw ex;
					}
					ocspStorage = new  TElOCSPResponseStorage();
					try
					{
						context.owner.extractOCSPsFromRevocationRefs(uProp.getCompleteRevocationRefs(),
							ocspStorage);

						addCertifiedRev(context, ocspStorage, node, tspTime);
					}
					catch(Throwable ex)
					{
						Object[] tempObject9 = new Object[] { ocspStorage };
						SBUtils.freeAndNil(tempObject9);
						ocspStorage = (TElOCSPResponseStorage)(tempObject9[0]);
						throw ex;
					}
				}
				// Attribute certificate and revocation refs are only considered for versions other
				// than 1.
				if (context.owner.FXAdESVersion != 1)
				{
					if (!SBXMLAdES.isExtendedXAdESForm(context.owner.FXAdESForm))
					{
						if (uProp.getAttributeCertificateRefs().getXMLElement() == node)
						{
							certs = new  TElMemoryCertStorage(null);
							try
							{
								context.owner.extractCertsFromCertificateRefs(uProp.getAttributeCertificateRefs(),
									certs);

								addCertifiedRev(context, certs, node, tspTime);
							}
							catch(Throwable ex)
							{
								Object[] tempObject10 = new Object[] { certs };
								SBUtils.freeAndNil(tempObject10);
								certs = (TElCustomCertStorage)(tempObject10[0]);
								throw ex;
							}
						}
					}
					else
					{
						if (uProp.getAttributeCertificateRefsV2().getXMLElement() == node)
						{
							certs = new  TElMemoryCertStorage(null);
							try
							{
								context.owner.extractCertsFromCertificateRefsV2(uProp.getAttributeCertificateRefsV2(),
									certs);

								addCertifiedRev(context, certs, node, tspTime);
							}
							catch(Throwable ex)
							{
								Object[] tempObject11 = new Object[] { certs };
								SBUtils.freeAndNil(tempObject11);
								certs = (TElCustomCertStorage)(tempObject11[0]);
								throw ex;
							}
						}
					}
					if (uProp.getAttributeRevocationRefs().getXMLElement() == node)
					{
						crlStorage = new  TElMemoryCRLStorage(null);
						try
						{
							context.owner.extractCRLsFromRevocationRefs(uProp.getAttributeRevocationRefs(),
								crlStorage);

							addCertifiedRev(context, crlStorage, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject12 = new Object[] { crlStorage };
							SBUtils.freeAndNil(tempObject12);
							crlStorage = (TElCustomCRLStorage)(tempObject12[0]);
							throw ex;
						}
						ocspStorage = new  TElOCSPResponseStorage();
						try
						{
							context.owner.extractOCSPsFromRevocationRefs(uProp.getAttributeRevocationRefs(),
								ocspStorage);

							addCertifiedRev(context, ocspStorage, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject13 = new Object[] { ocspStorage };
							SBUtils.freeAndNil(tempObject13);
							ocspStorage = (TElOCSPResponseStorage)(tempObject13[0]);
							throw ex;
						}
					}
				}
			}
			// Certificate and revocation value elements are considered from form 7 up.
			if (SBXMLAdES.xAdESFormGreaterOrEqual(context.owner.FXAdESForm, (short) 7))
			{
				if (uProp.getCertificateValues().getXMLElement() == node)
				{
					certs = new  TElMemoryCertStorage(null);
					try
					{
						SBXMLAdESIntf.extractCertsFromCertificateValues(uProp.getCertificateValues(), certs);

						addCertifiedRev(context, certs, node, tspTime);
					}
					catch(Throwable ex)
					{
						Object[] tempObject14 = new Object[] { certs };
						SBUtils.freeAndNil(tempObject14);
						certs = (TElCustomCertStorage)(tempObject14[0]);
						throw ex;
					}
				}
				if (uProp.getRevocationValues().getXMLElement() == node)
				{
					crlStorage = new  TElMemoryCRLStorage(null);
					try
					{
						SBXMLAdESIntf.extractCRLsFromRevocationValues(uProp.getRevocationValues(), crlStorage);

						addCertifiedRev(context, crlStorage, node, tspTime);
					}
					catch(Throwable ex)
					{
						Object[] tempObject15 = new Object[] { crlStorage };
						SBUtils.freeAndNil(tempObject15);
						crlStorage = (TElCustomCRLStorage)(tempObject15[0]);
						throw ex;
					}
					ocspStorage = new  TElOCSPResponseStorage();
					try
					{
						SBXMLAdESIntf.extractOCSPsFromRevocationValues(uProp.getRevocationValues(),
							ocspStorage);

						addCertifiedRev(context, ocspStorage, node, tspTime);
					}
					catch(Throwable ex)
					{
						Object[] tempObject16 = new Object[] { ocspStorage };
						SBUtils.freeAndNil(tempObject16);
						ocspStorage = (TElOCSPResponseStorage)(tempObject16[0]);
						throw ex;
					}
				}
				// Attribute authority certificate values and attribute revocation values need
				// version 3 or higher.
				if (context.owner.FXAdESVersion >= 3)
				{
					if (uProp.getAttrAuthoritiesCertValues().getXMLElement() == node)
					{
						certs = new  TElMemoryCertStorage(null);
						try
						{
							SBXMLAdESIntf.extractCertsFromCertificateValues(uProp.getAttrAuthoritiesCertValues(),
								certs);

							addCertifiedRev(context, certs, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject17 = new Object[] { certs };
							SBUtils.freeAndNil(tempObject17);
							certs = (TElCustomCertStorage)(tempObject17[0]);
							throw ex;
						}
					}
					if (uProp.getAttributeRevocationValues().getXMLElement() == node)
					{
						crlStorage = new  TElMemoryCRLStorage(null);
						try
						{
							SBXMLAdESIntf.extractCRLsFromRevocationValues(uProp.getAttributeRevocationValues(),
								crlStorage);

							addCertifiedRev(context, crlStorage, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject18 = new Object[] { crlStorage };
							SBUtils.freeAndNil(tempObject18);
							crlStorage = (TElCustomCRLStorage)(tempObject18[0]);
							throw ex;
						}
						ocspStorage = new  TElOCSPResponseStorage();
						try
						{
							SBXMLAdESIntf.extractOCSPsFromRevocationValues(uProp.getAttributeRevocationValues(),
								ocspStorage);

							addCertifiedRev(context, ocspStorage, node, tspTime);
						}
						catch(Throwable ex)
						{
							Object[] tempObject19 = new Object[] { ocspStorage };
							SBUtils.freeAndNil(tempObject19);
							ocspStorage = (TElOCSPResponseStorage)(tempObject19[0]);
							throw ex;
						}
					}
				}
			}
			// Timestamp validation data needs version 4; each matching entry adds three cache
			// entries: certificates, CRLs and OCSP responses.
			if (context.owner.FXAdESVersion >= 4)
			{
				TElXMLTimeStampValidationDataList tsValidationData = context.owner.getTimeStampValidationDataList();

				if (tsValidationData != null)
				{
					for (certifiedIndex = 0; certifiedIndex <= tsValidationData.getCount() - 1; certifiedIndex++)
					{
						if (tsValidationData.getTimeStampValidationData(certifiedIndex).getXMLElement() == node)
						{
							certs = new  TElMemoryCertStorage(null);
							try
							{
								SBXMLAdESIntf.extractCertsFromCertificateValues(tsValidationData.getTimeStampValidationData(certifiedIndex).getCertificateValues(), certs);

								addCertifiedRev(context, certs, node, tspTime);
							}
							catch(Throwable ex)
							{
								Object[] tempObject20 = new Object[] { certs };
								SBUtils.freeAndNil(tempObject20);
								certs = (TElCustomCertStorage)(tempObject20[0]);
								throw ex;
							}
							crlStorage = new  TElMemoryCRLStorage(null);
							try
							{
								SBXMLAdESIntf.extractCRLsFromRevocationValues(tsValidationData.getTimeStampValidationData(certifiedIndex).getRevocationValues(), crlStorage);

								addCertifiedRev(context, crlStorage, node, tspTime);
							}
							catch(Throwable ex)
							{
								Object[] tempObject21 = new Object[] { crlStorage };
								SBUtils.freeAndNil(tempObject21);
								crlStorage = (TElCustomCRLStorage)(tempObject21[0]);
								throw ex;
							}
							ocspStorage = new  TElOCSPResponseStorage();
							try
							{
								SBXMLAdESIntf.extractOCSPsFromRevocationValues(
									tsValidationData.getTimeStampValidationData(certifiedIndex).getRevocationValues(), ocspStorage);

								addCertifiedRev(context, ocspStorage, node, tspTime);
							}
							catch(Throwable ex)
							{
								Object[] tempObject22 = new Object[] { ocspStorage };
								SBUtils.freeAndNil(tempObject22);
								ocspStorage = (TElOCSPResponseStorage)(tempObject22[0]);
								throw ex;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each archive entry is validated with object type 6, the same type the legacy path passes.
	 */
	public static final void validateArchiveTimestamps(AdesVerifierReasonsContext context,
			ArrayList tspInfos, TSBXAdESValidity[] totalValidity, Date[] certifiedSigningTime,
			Date[] lastArchivalTime, int reasonInvalid, int reasonIncomplete)
	{
		int indexPos = 0;

		// archive timestamps are processed from the last one to the first one
		for (indexPos = tspInfos.getCount() - 1; indexPos >= 0; indexPos--)
		{
			validateTimestamp(context, (TElClientTSPInfo)(tspInfos.getItem(indexPos)), 6,
					totalValidity, certifiedSigningTime, lastArchivalTime, reasonInvalid, reasonIncomplete);
		}
	}

	/**
	 * Validates one timestamp info and merges its outcome into totalValidity and context.Reasons,
	 * using the kind's two reason bits. A valid check with a valid chain moves
	 * certifiedSigningTime to the earliest and lastArchivalTime to the latest time, lowers
	 * context.VM for archive timestamps, and records the certified revocation data of the nodes
	 * the timestamp covered.
	 */
	public static final void validateTimestamp(AdesVerifierReasonsContext context, TElClientTSPInfo tspInfo,
			int objectType, TSBXAdESValidity[] totalValidity, Date[] certifiedSigningTime,
			Date[] lastArchivalTime, int reasonInvalid, int reasonIncomplete)
	{
		ArrayList signCerts = null;
		TSBXAdESValidity tempValidity = TSBXAdESValidity.xsvInvalid;
		boolean validateSignature = false;
		boolean validateChain = false;
		// fire the start event to check timestamp validation details
		validateSignature = true;
		validateChain = true;
		// Both flags default to true; the handler's choices are read before the parameter object
		// is freed.
		if (context.owner.FOnTimestampValidationStart.method.method != null)
		{
			TElXAdESTimestampValidationStartEventParams ep = new TElXAdESTimestampValidationStartEventParams();
			try
			{
				ep.ValidateSignature = true;
				ep.ValidateChain = true;
				context.owner.FOnTimestampValidationStart.invoke(context.owner, tspInfo, objectType, ep);
				validateSignature = ep.ValidateSignature;
				validateChain = ep.ValidateChain;
			}
			finally
			{
				Object[] tempObject = new Object[] { ep };
				SBUtils.freeAndNil(tempObject);
				ep = (TElXAdESTimestampValidationStartEventParams)(tempObject[0]);
			}
		}
		// With the signature check switched off, the result handler is told the timestamp failed,
		// but neither the validity nor the reasons change.
		if (!(validateSignature))
		{
			// fire the finish event to notify client
			if (context.owner.FOnTimestampValidationResult.method.method != null)
				context.owner.FOnTimestampValidationResult.invoke(context.owner, tspInfo, objectType, false, TSBCertificateValidity.cvChainUnvalidated, 0);
			return;
		}
		// A timestamp later than a set validation moment is skipped without any event or reason
		// bit.
		if (tspInfo != null)
		{
			// timestamps made after the validation moment are skipped
			if (!SBDateUtils.isEmptyDateTime(context.owner.FValidationMoment) &&
					SBDateUtils.dateTimeAfter(tspInfo.getTime(), context.owner.FValidationMoment))
				return;
			signCerts = new  ArrayList();
			try
			{
				// checkTimestamp fills signCerts with the XML nodes the timestamp covers, which
				// updateCertifiedRevs then uses; a nonzero last validation result fails before
				// checkTimestamp is called.
				if (tspInfo.getLastValidationResult() == 0 && context.owner.checkTimestamp(tspInfo, signCerts))
				{
					// Without chain validation the chain state is reset and the timestamp counts
					// as valid.
					if (!(validateChain))
					{
						context.owner.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
						context.owner.FLastCertificateValidityReason = 0;
						tempValidity = TSBXAdESValidity.xsvValid;
					}
					else
						tempValidity = context.owner.validateCertificate(tspInfo.getSignerCertificate(), context.VM);
					if (context.owner.FOnTimestampValidationResult.method.method != null)
						context.owner.FOnTimestampValidationResult.invoke(context.owner, tspInfo, objectType, true, context.owner.FLastCertificateValidity, context.owner.FLastCertificateValidityReason);
					// Chain ordinal 1 is incomplete handling, ordinal 0 invalid, and any other
					// ordinal takes the valid path that updates the times.
					if (tempValidity.fpcOrdinal() != 1)
					{
						if (tempValidity.fpcOrdinal() == 0)
						{
							context.Reasons[0] = context.Reasons[0] | reasonInvalid;
							totalValidity[0] = TSBXAdESValidity.xsvInvalid;
						}
						else
						{
							// Example: certified t3 and timestamp t1 < t3 gives t1; last time t2
							// and timestamp t4 > t2 gives t4; an empty date is always replaced.
							if (SBDateUtils.dateTimeEquals(certifiedSigningTime[0],
								SBDateUtils.emptyDateTime()) ||
								SBDateUtils.dateTimeCompare(certifiedSigningTime[0], tspInfo.getTime()) > 0)
								certifiedSigningTime[0] = tspInfo.getTime();
							if (SBDateUtils.dateTimeEquals(lastArchivalTime[0],
								SBDateUtils.emptyDateTime()) ||
								SBDateUtils.dateTimeCompare(lastArchivalTime[0], tspInfo.getTime()) < 0)
								lastArchivalTime[0] = tspInfo.getTime();
							// Only archive timestamps (type 6) with a nonempty time earlier than
							// context.VM lower the evaluation time.
							if ((objectType == 6) && !(SBDateUtils.isEmptyDateTime(tspInfo.getTime())) &&
								SBDateUtils.dateTimeAfter(context.VM, tspInfo.getTime()))
								context.VM = tspInfo.getTime();
							// update the certified revocation info
							updateCertifiedRevs(context, tspInfo.getTime(), signCerts);
						}
					}
					else
					{
						// An incomplete chain only lowers an overall result of ordinal 2; an
						// earlier invalid result stays invalid.
						context.Reasons[0] = context.Reasons[0] | reasonIncomplete;
						if (totalValidity[0].fpcOrdinal() == 2)
							totalValidity[0] = TSBXAdESValidity.xsvIncomplete;
					}
				}
				else
				{
					// A failed check marks the whole result invalid with the kind's invalid bit
					// and tells the result handler.
					context.Reasons[0] = context.Reasons[0] | reasonInvalid;
					totalValidity[0] = TSBXAdESValidity.xsvInvalid;
					if (context.owner.FOnTimestampValidationResult.method.method != null)
						context.owner.FOnTimestampValidationResult.invoke(context.owner, tspInfo, objectType, false, TSBCertificateValidity.cvChainUnvalidated, 0);
				}
			}
			finally
			{
				Object[] tempObject2 = new Object[] { signCerts };
				SBUtils.freeAndNil(tempObject2);
				signCerts = (ArrayList)(tempObject2[0]);
			}
		}
		else
		{
			// A null entry counts as an invalid timestamp of its kind.
			context.Reasons[0] = context.Reasons[0] | reasonInvalid;
			totalValidity[0] = TSBXAdESValidity.xsvInvalid;
			if (context.owner.FOnTimestampValidationResult.method.method != null)
				context.owner.FOnTimestampValidationResult.invoke(context.owner, tspInfo, objectType, false, TSBCertificateValidity.cvChainUnvalidated, 0);
		}
	}

	/**
	 * Validates the infos in list order, so times passed through the arrays build up from first to
	 * last.
	 */
	public static final void validateTimestamps(AdesVerifierReasonsContext context, ArrayList tspInfos,
			int objectType, TSBXAdESValidity[] totalValidity, Date[] certifiedSigningTime,
			Date[] lastArchivalTime, int reasonInvalid, int reasonIncomplete)
	{
		int indexPos = 0;

		for (indexPos = 0; indexPos <= tspInfos.getCount() - 1; indexPos++)
		{
			validateTimestamp(context, (TElClientTSPInfo)(tspInfos.getItem(indexPos)),
					objectType, totalValidity, certifiedSigningTime, lastArchivalTime, reasonInvalid, reasonIncomplete);
		}
	}

}
