/*
 * Reads, builds, signs and validates ASiC containers, which are ZIP archives carrying a mimetype
 * entry and a META-INF folder of signature, timestamp and manifest files; the class extends the
 * ZIP writer. Opening a container sorts the META-INF files into lists of timestamps, CAdES
 * signatures, XAdES signatures and manifests, and records in FHashes every (entry, hash algorithm)
 * pair that a stored digest covers. Validation fills empty hashes by extracting entries through
 * hashing units spliced into the ZIP processing chain, then compares them with the stored digests.
 * When writing, internalAddSignatureEntries creates the META-INF entries and registers hash
 * requests, and each signature or manifest is computed only when its own entry is compressed.
 * FHashes is emptied after every compression and on close.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.TElCMSSignature;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLTransformChain;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.TSBXMLReferenceProcessDataEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.ZIP.TElArcProcessingUnit;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipProcessingUnit;
import obnorix.ZIP.TElZipWriter;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElASiCContainer extends TElZipWriter
{
	
	/**
	 * Event holders. Each do* method at the end of the class calls its handler only when
	 * method.method is set. Setters copy the given value into these fields and getters copy them
	 * out through fpcDeepCopy, so callers never hold the stored instance.
	 */
	protected TSBASiCXAdESPrepareSignatureEvent FOnPrepareXAdESSignature = new TSBASiCXAdESPrepareSignatureEvent();
	
	protected TSBASiCXAdESBeforeSignEvent FOnBeforeXAdESSign = new TSBASiCXAdESBeforeSignEvent();
	
	protected TSBASiCXAdESAfterSignEvent FOnAfterXAdESSign = new TSBASiCXAdESAfterSignEvent();
	
	/**
	 * When a handler is set, internalXAdESSign calls it instead of both generateSignature and
	 * saveEnveloped, and the handler must then write the signature into the XAdESSignatures
	 * element.
	 */
	protected TSBASiCXAdESExternalSignEvent FOnExternalXAdESSign = new TSBASiCXAdESExternalSignEvent();
	
	/**
	 * When a handler is set, internalCAdESSign calls it instead of sign or signRemote for every
	 * signer that still has no content.
	 */
	protected TSBASiCCAdESExternalSignEvent FOnExternalCAdESSign = new TSBASiCCAdESExternalSignEvent();
	
	protected TSBASiCBeforeManifestPreparedEvent FOnBeforeManifestPrepared = new TSBASiCBeforeManifestPreparedEvent();
	
	protected TSBASiCManifestPreparedEvent FOnManifestPrepared = new TSBASiCManifestPreparedEvent();
	
	/**
	 * Signature lists. getASiCSignatures indexes across them as one sequence in the order CAdES,
	 * XAdES, timestamps, which differs from the order these fields are declared in.
	 */
	protected ArrayList FTimestamps = new ArrayList();
	
	protected ArrayList FCAdESSignatures = new ArrayList();
	
	protected ArrayList FXAdESSignatures = new ArrayList();
	
	/**
	 * Manifests loaded from META-INF or added through addManifest; ASiC-E only.
	 */
	protected ArrayList FManifests = new ArrayList();
	
	/**
	 * TElASiCEntryHashInfo items, at most one per (entry, algorithm) pair because addHashInfo
	 * deduplicates. Hashing units or recalculateEntryHash fill their hashes. The list is freed and
	 * cleared after each internalCompress and on close.
	 */
	protected ArrayList FHashes = new ArrayList();
	
	/**
	 * Set from the file extension in open(String), overridden by the mimetype in
	 * internalLoadASiCSignatures, and otherwise resolved by counting non-service entries.
	 * setSignatureForm can force it.
	 */
	protected TSBASiCSignatureForm FSignatureForm = TSBASiCSignatureForm.asfUnknown;
	
	/**
	 * When false, META-INF files are added as unparsed paths without a META-INF directory entry,
	 * and opening switches the base class to flat folders mode.
	 */
	protected boolean FGenerateMetaInfEntry = true;
	
	/**
	 * Bit flags tested against aoEncodeIRI and aoUseP7MExtensionForExtendedCAdES, plus bit 4,
	 * which must be clear for setupRefTransforms to run while signing.
	 */
	protected int FASiCOptions;
	
	/**
	 * When true, internalCompress skips internalAddSignatureEntries, so no META-INF entries or
	 * hash requests are added for that save.
	 */
	protected boolean FUpdateMode;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final int addHashInfo(TElZipArchiveDirectoryEntry entry, int algorithm)
	{
		int result;
		result = addHashInfo(entry, algorithm, null);
		return result;
	}
	
	
	/**
	 * Returns the index of an existing item with the same entry object and algorithm. The
	 * transform chain is not part of the match, so a second call with another chain reuses the
	 * first item. Otherwise a new item is appended and the position returned by add_2 is the
	 * result. For example, calling twice with the same entry and algorithm returns the same index
	 * both times.
	 */
	public final int addHashInfo(TElZipArchiveDirectoryEntry entry, int algorithm, TElXMLTransformChain transformChain)
	{
		int result;
		int i;
		TElASiCEntryHashInfo hi;
		result = -1;
		for (i = 0; i <= (FHashes.getCount() - 1); i++)
		{
			hi = ((TElASiCEntryHashInfo)(FHashes.getItem(i)));
			if ((hi.getEntry() == entry) && (hi.getHashAlgorithm() == algorithm))
			{
				result = i;
				return result;
			}
		}
		hi = new TElASiCEntryHashInfo();
		hi.setEntry(entry);
		hi.setHashAlgorithm(algorithm);
		// The chain is kept only when it has transforms. A clone is stored, built with the
		// namespace of the chain's XML element, so the item does not depend on the caller's chain
		// object.
		if ((transformChain != null) && (transformChain.getCount() > 0))
		{
			hi.FTransformChain = transformChain.cloneTransforms(transformChain.getXMLElement().getNamespaceURI());
		}
		result = FHashes.add_2(hi);
		return result;
	}
	
	/**
	 * Only the manifest object is created here; its META-INF entry is added later by
	 * internalAddSignatureEntries. The name comes from nextAvailableFilename, for example
	 * ASiCManifest.xml and then ASiCManifest1.xml when the first name is taken.
	 */
	public final TElASiCManifest addManifest()
	{
		TElASiCManifest result;
		TElASiCManifest manifest;
		if (FSignatureForm != TSBASiCSignatureForm.asfExtended)
		{
			throw new EElASiCError("Operation is applicable only to ASiC-E signature form");
		}
		manifest = new TElASiCManifest();
		manifest.setFileName(nextAvailableFilename("ASiCManifest", "xml"));
		FManifests.add(manifest);
		result = manifest;
		return result;
	}
	
	public final TElASiCManifest addManifest(TSBASiCSignatureType asType)
	{
		TElASiCManifest result;
		TElASiCManifest manifest;
		if (FSignatureForm != TSBASiCSignatureForm.asfExtended)
		{
			throw new EElASiCError("Operation is applicable only to ASiC-E signature form");
		}
		manifest = new TElASiCManifest();
		// Signature type ordinal 2 (the XAdES type, judging by the casts elsewhere) gets the
		// OpenDocument-style name manifest.xml; every other type gets ASiCManifest.xml.
		manifest.setFileName(nextAvailableFilename((asType.fpcOrdinal() == 2) ? "manifest" : "ASiCManifest", "xml"));
		FManifests.add(manifest);
		result = manifest;
		return result;
	}
	
	/**
	 * chooseSignatureMethod picks the signature method for the certificate, with 28929 passed as
	 * its hash argument. The reference hash algorithm is then derived from that method's digest
	 * method, so both stay consistent.
	 */
	public final TElASiCXAdESSignature addXAdESSignature(TElX509Certificate certificate, TElCustomCertStorage chain)
	{
		TElASiCXAdESSignature result;
		short sigMethod;
		sigMethod = SBASiCContainer.chooseSignatureMethod(certificate, 28929);
		result = addXAdESSignature(certificate, chain, sigMethod, SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.getDigestMethodFromSignatureMethod(sigMethod)));
		return result;
	}
	
	/**
	 * After the base units are built, one TElASiCHashingUnit is added for each hash item of this
	 * entry that is still empty and not transformed. Transformed entries are hashed in
	 * recalculateEntryHash after their transforms are applied instead.
	 */
	@Override
	public void createExtractionProcessingUnits(TElZipArchiveDirectoryEntry entry)
	{
		super.createExtractionProcessingUnits(entry);
		{
			int lastHashIndex = (FHashes.getCount() - 1);
			int hashInfoIndex = -1;
			if (lastHashIndex >= 0)
			{
				do
				{
					hashInfoIndex++;
					TElASiCEntryHashInfo hashInfo = ((TElASiCEntryHashInfo)(FHashes.getItem(hashInfoIndex)));
					byte[] hash = hashInfo.getHash();
					if (((hash == null) || (hash.length == 0)) && ((hashInfo.getEntry() == entry) && !hashInfo.getEntryTransformed()))
					{
						TElASiCHashingUnit hashingUnit = new TElASiCHashingUnit();
						hashingUnit.setProcessingEntry(entry);
						hashingUnit.setHashInfo(hashInfo);
						hashingUnit.setCryptoProviderManager(getCryptoProviderManager());
						FProcessingUnits.add(hashingUnit);
						TElArcProcessingUnit unit;
						// Splices the new unit in after the unit that was previously last. That
						// unit now writes into the hashing unit, and the hashing unit takes over
						// its output stream. With two pending algorithms the chain becomes base
						// unit, then first hasher, then second hasher, then the original output.
						unit = ((TElZipProcessingUnit)(ListEndAccessor.getItemFromEnd(FProcessingUnits, 2)));
						hashingUnit.setOutputStream(unit.getOutputStream());
						unit.setOutputProcessingUnit(hashingUnit);
						unit.setOutputStream(null);
						hashingUnit.initializeProcessing();
					}
				}
				while (!(lastHashIndex <= hashInfoIndex));
			}
		}
	}
	
	/**
	 * Data callback attached to XML references by name through reflection. It returns true only
	 * when it has fed the bytes of an archive entry into hashFunction for a reference that has no
	 * transforms. Otherwise it returns false and nothing is hashed here.
	 */
	public final boolean handleReferenceProcessData(DestructibleObject sender, TElHashFunction hashFunction, short action)
	{
		boolean result = false;
		TElXMLReference reference;
		String uri;
		TElZipArchiveDirectoryEntry entry;
		TElStream stream;
		if (sender instanceof TElXMLReference)
		{
			reference = ((TElXMLReference)(sender));
			if (reference.getTransformChain().getCount() == 0)
			{
				// The reference URI goes through IRI conversion, XML unescaping and slash
				// normalisation so that it matches the paths used by the ZIP directory.
				uri = SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(SBXMLUtils.convertURIToIRI(reference.getURI())));
				entry = getDirectory().entryWithPath(uri);
				if (entry != null)
				{
					// The array acts as a var parameter, letting doCompressionStreamNeeded replace
					// FCompressionStream. A stream supplied there is hashed in place of extracting
					// the entry.
					TElStream[] streamHolder = new TElStream[1];
					streamHolder[0] = FCompressionStream;
					doCompressionStreamNeeded(entry, streamHolder);
					FCompressionStream = streamHolder[0];
					stream = streamHolder[0];
					// With no supplied stream, the entry is extracted into a temporary memory
					// stream that is hashed from position 0 and then freed. The entry's extraction
					// stream is reset to null even if extraction fails.
					if (stream == null)
					{
						stream = new TElMemoryStream();
						try
						{
							entry.setExtractionStream(stream);
							extract(entry, "");
							stream.setPosition(0);
							hashFunction.updateStream(stream, 0);
						}
						finally
						{
							entry.setExtractionStream(null);
							Object[] freeHolder = { stream };
							SBUtils.freeAndNil(freeHolder);
							stream = ((TElStream)(freeHolder[0]));
						}
					}
					else
					{
						try
						{
							stream.setPosition(0);
							hashFunction.updateStream(FCompressionStream, 0);
						}
						finally
						{
							// A supplied stream is freed only when the container owns it;
							// otherwise the field is just cleared. Either way it is not reused for
							// the next reference.
							if (FCompressionStream != null)
							{
								if (!FOwnCompressionStream)
								{
									FCompressionStream = null;
								}
								else
								{
									Object[] freeHolder = { FCompressionStream };
									SBUtils.freeAndNil(freeHolder);
									FCompressionStream = ((TElStream)(freeHolder[0]));
								}
							}
						}
					}
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Undoes the splice made in createExtractionProcessingUnits, starting from the end of the
	 * list. Each trailing hashing unit returns its output stream to the unit before it, is
	 * finalised so its hash item gets the digest, then freed. The loop stops at the first unit
	 * that is not a hasher, before the base class finishes.
	 */
	@Override
	public void internalFinishExtraction(TElZipArchiveDirectoryEntry entry)
	{
		TElZipProcessingUnit unit;
		TElArcProcessingUnit previousUnit;
		while (FProcessingUnits.getCount() >= 2)
		{
			unit = ((TElZipProcessingUnit)(ListEndAccessor.getItemFromEnd(FProcessingUnits, 1)));
			if ((unit instanceof TElASiCHashingUnit))
			{
				previousUnit = ((TElZipProcessingUnit)(ListEndAccessor.getItemFromEnd(FProcessingUnits, 2)));
				previousUnit.setOutputStream(unit.getOutputStream());
				previousUnit.setOutputProcessingUnit(null);
				unit.finalizeProcessing();
				unit.Free();
				ListEndRemover.removeFromEnd(FProcessingUnits, 1);
			}
			else
			{
				break;
			}
		}
		super.internalFinishExtraction(entry);
	}
	
	/**
	 * Runs in four phases: manifests, timestamps, CAdES signatures, XAdES signatures. In ASiC-E,
	 * timestamps and CAdES signatures are found only through the SigReference elements of
	 * manifests, so the manifest phase must run first to fill those lists. Each later phase
	 * registers the hash requests that validation needs.
	 */
	public final void internalParseASiCSignatures()
	{
		int manifestIndex;
		int lastManifestIndex = (getManifestCount() - 1);
		{
			manifestIndex = -1;
			if (lastManifestIndex >= 0)
			{
				do
				{
					manifestIndex++;
					TElASiCManifest manifest = getManifests(manifestIndex);
					TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
					try
					{
						TElMemoryStream stream = SBASiCContainer.createMemoryStream(manifest.getContents());
						try
						{
							xmlDoc.loadFromStream(stream);
						}
						finally
						{
							Object[] streamHolder = { stream };
							SBUtils.freeAndNil(streamHolder);
							stream = ((TElMemoryStream)(streamHolder[0]));
						}
						// In an ASiCManifest, only DOM element children (node type 1) in the ETSI
						// ASiC namespace are read. Any other children are skipped.
						if (SBStrUtils.stringEquals(xmlDoc.getDocumentElement().getLocalName(), "ASiCManifest"))
						{
							TElXMLDOMNode asicNode;
							asicNode = xmlDoc.getDocumentElement().getFirstChild();
							while (asicNode != null)
							{
								if (((asicNode.getNodeType() == 1) && SBStrUtils.stringEquals(asicNode.getNamespaceURI(), "http://uri.etsi.org/02918/v1.2.1#")))
								{
									if (SBStrUtils.stringEquals(asicNode.getLocalName(), "SigReference"))
									{
										// A manifest may name only one signature; a second
										// SigReference raises an error.
										if (manifest.getSignature() != null)
										{
											throw new EElASiCError("Too many signature references in manifest");
										}
										String uri = SBXMLUtils.convertURIToIRI(((TElXMLDOMElement)(asicNode)).getAttribStrings("URI"));
										String mimeType = ((TElXMLDOMElement)(asicNode)).getAttribStrings("MimeType");
										TElZipArchiveDirectoryEntry entry = getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(uri)));
										if (entry == null)
										{
											throw new EElASiCError("Invalid signature reference in manifest");
										}
										TElASiCSignature sig;
										// The MimeType attribute alone decides the kind of
										// signature. A timestamp-token goes to FTimestamps, either
										// PKCS#7 signature type goes to FCAdESSignatures, and
										// anything else raises an error.
										if (SBStrUtils.stringEquals(mimeType, "application/vnd.etsi.timestamp-token"))
										{
											sig = new TElASiCTimestamp();
											sig.setContents(extractContents(entry));
											sig.setFileName(entry.getFileName());
											sig.setFileEntry(entry);
											manifest.setSignature(sig);
											FTimestamps.add(sig);
										}
										else
										{
											if (SBStrUtils.stringEquals(mimeType, "application/x-pkcs7-signature") || SBStrUtils.stringEquals(mimeType, "application/pkcs7-signature"))
											{
												sig = new TElASiCCAdESSignature();
												sig.setContents(extractContents(entry));
												sig.setFileName(entry.getFileName());
												sig.setFileEntry(entry);
												manifest.setSignature(sig);
												FCAdESSignatures.add(sig);
											}
											else
											{
												throw new EElASiCError("Unknown signature mime type in manifest");
											}
										}
									}
									else
									{
										// A DataObjectReference needs a DigestMethod, a
										// DigestValue and a URI that resolves to an archive entry,
										// or parsing fails. The digest is decoded from base64 and
										// kept for later comparison by
										// internalValidateManifestHashes.
										if (SBStrUtils.stringEquals(asicNode.getLocalName(), "DataObjectReference"))
										{
											String uri = SBXMLUtils.convertURIToIRI(((TElXMLDOMElement)(asicNode)).getAttribStrings("URI"));
											TElXMLDOMElement digestMethodElement;
											TElXMLDOMElement digestValueElement;
											digestMethodElement = SBXMLSec.findChildElementSig(((TElXMLDOMElement)(asicNode)), "DigestMethod");
											digestValueElement = SBXMLSec.findChildElementSig(((TElXMLDOMElement)(asicNode)), "DigestValue");
											TElZipArchiveDirectoryEntry entry = getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(uri)));
											if ((digestMethodElement == null) || ((digestValueElement == null) || (entry == null)))
											{
												throw new EElASiCError("Invalid data object reference");
											}
											TElASiCDataObjectReference ref;
											ref = new TElASiCDataObjectReference();
											ref.setEntry(entry);
											ref.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(digestMethodElement.getAttribStrings("Algorithm"))));
											ref.setHash(SBXMLUtils.convertFromBase64String(SBXMLUtils.getTextFromXMLElement(digestValueElement)));
											manifest.FReferences.add(ref);
										}
									}
								}
								asicNode = asicNode.getNextSibling();
							}
						}
						else
						{
							// An OpenDocument manifest lists file entries. The path "/" maps to
							// the root directory, and paths missing from the archive are skipped
							// without error.
							if (SBStrUtils.stringEquals(xmlDoc.getDocumentElement().getLocalName(), "manifest"))
							{
								TElOpenDocumentXMLManifest manifestXML = new TElOpenDocumentXMLManifest();
								try
								{
									manifestXML.loadFromXML(xmlDoc.getDocumentElement());
									{
										int lastManifestEntryIndex = (manifestXML.getCount() - 1);
										int manifestEntryIndex = -1;
										if (lastManifestEntryIndex >= 0)
										{
											do
											{
												manifestEntryIndex++;
												TElZipArchiveDirectoryEntry entry;
												if (!manifestXML.getFileEntry(manifestEntryIndex).getFullPath().equals("/"))
												{
													entry = getDirectory().entryWithPath(manifestXML.getFileEntry(manifestEntryIndex).getFullPath());
												}
												else
												{
													entry = getDirectory();
												}
												if (entry != null)
												{
													manifest.addReference(entry);
												}
											}
											while (!(lastManifestEntryIndex <= manifestEntryIndex));
										}
									}
								}
								finally
								{
									Object[] manifestHolder = { manifestXML };
									SBUtils.freeAndNil(manifestHolder);
									manifestXML = ((TElOpenDocumentXMLManifest)(manifestHolder[0]));
								}
								// An OpenDocument manifest has no SigReference, so in ASiC-E it is
								// linked to a XAdES signature whose file entry is inside META-INF,
								// or anywhere in the root in flat folders mode. The break only
								// leaves the inner loop, so when several entries match, the last
								// one in directory order is kept. Outside flat mode with no
								// META-INF folder, no signature is linked.
								if (FSignatureForm == TSBASiCSignatureForm.asfExtended)
								{
									TElZipArchiveDirectoryEntry metaInfFolder;
									metaInfFolder = getDirectory().entryWithName(SBASiCContainer.ASiCMETAINF);
									if (metaInfFolder == null)
									{
										TElZipArchiveDirectoryEntry entry;
										if (FFlatFoldersMode)
										{
											{
												int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
												int entryIndex = -1;
												if (lastEntryIndex >= 0)
												{
													do
													{
														entryIndex++;
														entry = getDirectory().getEntries(entryIndex);
														{
															int lastXAdESIndex = (getXAdESSignatureCount() - 1);
															int xadesSigIndex = -1;
															if (lastXAdESIndex >= 0)
															{
																do
																{
																	xadesSigIndex++;
																	TElASiCSignature xadesSig = getXAdESSignatures(xadesSigIndex);
																	if (xadesSig.getFileEntry() == entry)
																	{
																		manifest.setSignature(xadesSig);
																		break;
																	}
																}
																while (!(lastXAdESIndex <= xadesSigIndex));
															}
														}
													}
													while (!(lastEntryIndex <= entryIndex));
												}
											}
										}
									}
									else
									{
										if (!metaInfFolder.getIsDirectory())
										{
											throw new EElASiCError("Invalid META-INF directory (or not a directory)");
										}
										{
											int lastEntryIndex = (metaInfFolder.getEntriesCount() - 1);
											int entryIndex = -1;
											if (lastEntryIndex >= 0)
											{
												do
												{
													entryIndex++;
													TElZipArchiveDirectoryEntry entry = metaInfFolder.getEntries(entryIndex);
													{
														int lastXAdESIndex = (getXAdESSignatureCount() - 1);
														int xadesSigIndex = -1;
														if (lastXAdESIndex >= 0)
														{
															do
															{
																xadesSigIndex++;
																TElASiCSignature xadesSig = getXAdESSignatures(xadesSigIndex);
																if (xadesSig.getFileEntry() == entry)
																{
																	manifest.setSignature(xadesSig);
																	break;
																}
															}
															while (!(lastXAdESIndex <= xadesSigIndex));
														}
													}
												}
												while (!(lastEntryIndex <= entryIndex));
											}
										}
									}
								}
							}
							else
							{
								throw new EElASiCError("Invalid ASiC manifest root element");
							}
						}
					}
					finally
					{
						Object[] docHolder = { xmlDoc };
						SBUtils.freeAndNil(docHolder);
						xmlDoc = ((TElXMLDOMDocument)(docHolder[0]));
					}
				}
				while (!(lastManifestIndex <= manifestIndex));
			}
		}
		{
			// A timestamp whose CMS cannot be parsed (non-zero result) is marked invalid and gets
			// no hash request. Otherwise it requests the hash of what it covers, using the
			// timestamp's own algorithm: the manifest file plus the manifest's references in
			// ASiC-E, or the single signed entry in ASiC-S.
			int lastStampIndex = (getTimestampCount() - 1);
			int stampIndex = -1;
			if (lastStampIndex >= 0)
			{
				do
				{
					stampIndex++;
					TElASiCTimestamp stamp;
					stamp = getTimestamps(stampIndex);
					stamp.setTSPInfo(new TElClientTSPInfo());
					if (stamp.getTSPInfo().parseCMS(stamp.getContents()) != 0)
					{
						stamp.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
					}
					else
					{
						stamp.setValidity(TSBASiCSignatureValidity.asvValidSignature);
						if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
						{
							addHashInfo(stamp.getManifest().getFileEntry(), stamp.getTSPInfo().getHashAlgorithm());
							addHashInfosForManifest(stamp.getManifest());
						}
						else
						{
							addHashInfo(aSiCSSignedEntry(), stamp.getTSPInfo().getHashAlgorithm());
						}
					}
				}
				while (!(lastStampIndex <= stampIndex));
			}
		}
		{
			// Each CAdES file is opened as a detached CMS message. Every signer in it gets a
			// signature entry that remembers its index, and every signer's digest algorithm gets a
			// hash request over the covered file. Validity starts as unknown until validate runs.
			int lastCAdESIndex = (getCAdESSignatureCount() - 1);
			int sigIndex = -1;
			if (lastCAdESIndex >= 0)
			{
				do
				{
					sigIndex++;
					TElASiCCAdESSignature sig;
					sig = getCAdESSignatures(sigIndex);
					TElMemoryStream msgStream;
					msgStream = SBASiCContainer.createMemoryStream(sig.getContents());
					try
					{
						sig.getCMSMessage().setDetached(true);
						sig.getCMSMessage().open(msgStream, null, 0, 0);
					}
					finally
					{
						Object[] streamHolder = { msgStream };
						SBUtils.freeAndNil(streamHolder);
						msgStream = ((TElMemoryStream)(streamHolder[0]));
					}
					{
						int lastSgIdx = (sig.getCMSMessage().getSignatureCount() - 1);
						int sgIdx = -1;
						if (lastSgIdx >= 0)
						{
							do
							{
								sgIdx++;
								TElASiCCAdESSignatureEntry sigEntry = new TElASiCCAdESSignatureEntry();
								sigEntry.setSignature(sig.getCMSMessage().getSignature(sgIdx));
								sigEntry.FSignatureIdx = sgIdx;
								sig.FSignatureEntries.add(sigEntry);
							}
							while (!(lastSgIdx <= sgIdx));
						}
					}
					if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
					{
						{
							int lastSgIdx = (sig.getCMSMessage().getSignatureCount() - 1);
							int sigIndex2 = -1;
							if (lastSgIdx >= 0)
							{
								do
								{
									sigIndex2++;
									addHashInfo(sig.getManifest().getFileEntry(), sig.getCMSMessage().getSignature(sigIndex2).getDigestAlgorithm());
								}
								while (!(lastSgIdx <= sigIndex2));
							}
						}
						addHashInfosForManifest(sig.getManifest());
					}
					else
					{
						{
							int lastSgIdx = (sig.getCMSMessage().getSignatureCount() - 1);
							int sgIdx = -1;
							if (lastSgIdx >= 0)
							{
								do
								{
									sgIdx++;
									addHashInfo(aSiCSSignedEntry(), sig.getCMSMessage().getSignature(sgIdx).getDigestAlgorithm());
								}
								while (!(lastSgIdx <= sgIdx));
							}
						}
					}
					sig.setValidity(TSBASiCSignatureValidity.asvUnknown);
				}
				while (!(lastCAdESIndex <= sigIndex));
			}
		}
		{
			// The root must be XAdESSignatures, and each ds:Signature element child becomes one
			// signature entry with its own verifier. A failure inside one signature marks only
			// that entry invalid and frees its verifiers, leaving its verifier field unset, so the
			// remaining signatures still load. Any other failure frees the document and rethrows.
			int lastXAdESIndex = (getXAdESSignatureCount() - 1);
			int sigIndex = -1;
			if (lastXAdESIndex >= 0)
			{
				do
				{
					sigIndex++;
					TElASiCXAdESSignature sig;
					sig = getXAdESSignatures(sigIndex);
					TElXMLDOMDocument xmlDocument;
					xmlDocument = new TElXMLDOMDocument();
					try
					{
						TElMemoryStream autoStream;
						autoStream = SBASiCContainer.createMemoryStream(sig.getContents());
						try
						{
							xmlDocument.loadFromStream(autoStream);
						}
						finally
						{
							Object[] streamHolder = { autoStream };
							SBUtils.freeAndNil(streamHolder);
							autoStream = ((TElMemoryStream)(streamHolder[0]));
						}
						if (!SBStrUtils.stringEquals(xmlDocument.getDocumentElement().getLocalName(), "XAdESSignatures"))
						{
							throw new EElASiCError("Invalid signature root element");
						}
						TElXMLDOMNode signatureNode;
						signatureNode = xmlDocument.getDocumentElement().getFirstChild();
						while (signatureNode != null)
						{
							if (((signatureNode.getNodeType() == 1) && SBStrUtils.stringEquals(signatureNode.getLocalName(), "Signature")) && SBStrUtils.stringEquals(signatureNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#"))
							{
								TElASiCXAdESSignatureEntry entry;
								entry = new TElASiCXAdESSignatureEntry();
								sig.FSignatureEntries.add(entry);
								TElXMLVerifier verifier;
								verifier = new TElXMLVerifier(null);
								TElXAdESVerifier verifier2 = new TElXAdESVerifier(null);
								try
								{
									verifier.setXAdESProcessor(verifier2);
									verifier.load(((TElXMLDOMElement)(signatureNode)));
									// Any value other than 0 from getSignatureMethodType is
									// rejected here, and the catch below then marks the entry
									// invalid.
									if (verifier.getSignatureMethodType() != 0)
									{
										throw new EElASiCError("Invalid XAdES signature method");
									}
									entry.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.getDigestMethodFromSignatureMethod(verifier.getSignatureMethod())));
									{
										int lastRefIndex = (verifier.getReferences().getCount() - 1);
										int refindex = -1;
										if (lastRefIndex >= 0)
										{
											do
											{
												refindex++;
												TElXMLReference reference;
												reference = verifier.getReferences().getReference(refindex);
												TElASiCDataObjectReference objRef;
												objRef = new TElASiCDataObjectReference();
												// The handler is bound by its method name and
												// parameter types, so renaming
												// handleReferenceProcessData or changing its
												// signature breaks this binding at run time rather
												// than at compile time.
												reference.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] { DestructibleObject.class, TElHashFunction.class, short.class }));
												objRef.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(reference.getDigestMethod()));
												objRef.setEntry(getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(SBXMLUtils.convertURIToIRI(reference.getURI())))));
												objRef.setHash(reference.getDigestValue());
												// A reference that names no archive entry cannot be
												// checked later through FHashes, so it is validated
												// now and the result is stored in FHashValid for
												// validate to read.
												if (objRef.getEntry() == null)
												{
													objRef.FHashValid = verifier.validateReference(reference);
												}
												entry.FReferences.add(objRef);
												if (objRef.getEntry() != null)
												{
													addHashInfo(objRef.getEntry(), objRef.getHashAlgorithm(), reference.getTransformChain());
												}
											}
											while (!(lastRefIndex <= refindex));
										}
									}
									// The verifiers are kept on the entry because validate later
									// calls validateSignature on them without parsing the XML
									// again.
									entry.FVerifier = verifier;
									entry.FXAdESProcessor = verifier2;
								}
								catch (Exception e)
								{
									// Exceptions are written to the dumper only when a dumper
									// exists and its level ordinal is non-zero.
									TElDumper dumper = SBDumper.Dumper;
									if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "ASiC", "SBASiCContainer", "TElASiCContainer", "InternalParseASiCSignatures", e);
									}
									entry.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
									Object[] verifierHolder = { verifier };
									SBUtils.freeAndNil(verifierHolder);
									verifier = ((TElXMLVerifier)(verifierHolder[0]));
									Object[] xadesVerifierHolder = { verifier2 };
									SBUtils.freeAndNil(xadesVerifierHolder);
									verifier2 = ((TElXAdESVerifier)(xadesVerifierHolder[0]));
								}
							}
							signatureNode = signatureNode.getNextSibling();
						}
						sig.FXMLDocument = xmlDocument;
					}
					catch (Throwable e)
					{
						// on success the document is kept by the signature, so it is released only on failure
						Object[] docHolder = { xmlDocument };
						SBUtils.freeAndNil(docHolder);
						xmlDocument = ((TElXMLDOMDocument)(docHolder[0]));
						throw e;
					}
				}
				while (!(lastXAdESIndex <= sigIndex));
			}
		}
	}
	
	/**
	 * Tries prefix.suffix first, then prefix1.suffix, prefix2.suffix and so on while META-INF
	 * already holds that path. After that, one pass over the pending signatures and manifests
	 * bumps the number each time a file name equals the current candidate. For example, with
	 * META-INF/signatures.xml on disk and an unsaved signature named signatures1.xml, the result
	 * is signatures2.xml.
	 */
	public final String nextAvailableFilename(String aPrefix, String aSuffix)
	{
		String result;
		String[] filename = new String[1];
		int i;
		filename[0] = "";
		String[] nameParts = new String[3];
		nameParts[0] = aPrefix;
		nameParts[1] = ".";
		nameParts[2] = aSuffix;
		// The joined name is read back from filename[0] after each concat.
		ArrayHelper.concat(filename, nameParts);
		String fname;
		fname = filename[0];
		i = 1;
		while (getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF + "/" + fname) != null)
		{
			String[] numberedParts = new String[4];
			numberedParts[0] = aPrefix;
			numberedParts[1] = SBStrUtils.intToStr(i);
			numberedParts[2] = ".";
			numberedParts[3] = aSuffix;
			ArrayHelper.concat(filename, numberedParts);
			fname = filename[0];
			i++;
		}
		{
			int lastSigIndex = (getASiCSignatureCount() - 1);
			int sigIndex = -1;
			if (lastSigIndex >= 0)
			{
				do
				{
					sigIndex++;
					if (getASiCSignatures(sigIndex).getFileName().equals(fname))
					{
						String[] numberedParts = new String[4];
						numberedParts[0] = aPrefix;
						numberedParts[1] = SBStrUtils.intToStr(i);
						numberedParts[2] = ".";
						numberedParts[3] = aSuffix;
						ArrayHelper.concat(filename, numberedParts);
						fname = filename[0];
						i++;
					}
				}
				while (!(lastSigIndex <= sigIndex));
			}
		}
		{
			int lastManifestIndex = (getManifestCount() - 1);
			int manifestIndex = -1;
			if (lastManifestIndex >= 0)
			{
				do
				{
					manifestIndex++;
					if (getManifests(manifestIndex).getFileName().equals(fname))
					{
						String[] numberedParts = new String[4];
						numberedParts[0] = aPrefix;
						numberedParts[1] = SBStrUtils.intToStr(i);
						numberedParts[2] = ".";
						numberedParts[3] = aSuffix;
						ArrayHelper.concat(filename, numberedParts);
						fname = filename[0];
						i++;
					}
				}
				while (!(lastManifestIndex <= manifestIndex));
			}
		}
		result = fname;
		return result;
	}
	
	/**
	 * The extension sets a first guess at the form; the mimetype read in
	 * internalLoadASiCSignatures can still override it. Flat folders mode is set before the base
	 * open so that the directory is parsed in the matching mode.
	 */
	@Override
	public void open(String fileName, boolean readOnly)
	{
		String ext;
		ext = SBStrUtils.sbExtractFileExt(fileName, false);
		FSignatureForm = SBStrUtils.stringEquals(ext, SBASiCContainer.ASiCSContainerExtension) || SBStrUtils.stringEquals(ext, SBASiCContainer.ASiCSContainerExtensionShort) ? TSBASiCSignatureForm.asfSimple : 
			(SBStrUtils.stringEquals(ext, SBASiCContainer.ASiCEContainerExtension) || SBStrUtils.stringEquals(ext, SBASiCContainer.ASiCEContainerExtensionShort)) ? TSBASiCSignatureForm.asfExtended : TSBASiCSignatureForm.asfUnknown;
		String[] extHolder = new String[1];
		extHolder[0] = ext;
		SBUtils.releaseString(extHolder);
		if (!FGenerateMetaInfEntry)
		{
			FFlatFoldersMode = true;
		}
		else
		{
			FFlatFoldersMode = false;
		}
		super.open(fileName, readOnly);
		internalLoadASiCSignatures();
	}
	
	/**
	 * A stream has no file name, so the form keeps its current value until
	 * internalLoadASiCSignatures sets it from the mimetype or the entry count.
	 */
	@Override
	public void open(TElStream stream)
	{
		FFlatFoldersMode = !FGenerateMetaInfEntry;
		super.open(stream);
		internalLoadASiCSignatures();
	}
	
	public final TSBASiCSignatureValidity validate(TElASiCSignature signature)
	{
		TSBASiCSignatureValidity result = TSBASiCSignatureValidity.asvUnknown;
		result = validate(signature, true);
		return result;
	}
	
	/**
	 * With performIntegrityCheck, calculateMissingHashes first extracts the entries this signature
	 * covers so that hashOfEntry finds filled hashes. The result is also stored on the signature.
	 * The hash buffer is released in finally on every path.
	 */
	public final TSBASiCSignatureValidity validate(TElASiCSignature signature, boolean performIntegrityCheck)
	{
		TSBASiCSignatureValidity result = TSBASiCSignatureValidity.asvUnknown;
		byte[] hash = SBUtils.emptyArray();
		if (performIntegrityCheck)
		{
			calculateMissingHashes(signature);
		}
		try
		{
			// Ordinal 0 is handled as a timestamp. Without an integrity check, the validity set
			// while parsing is returned unchanged.
			if (signature.getSignatureType().fpcOrdinal() == 0)
			{
				if (!performIntegrityCheck)
				{
					result = signature.getValidity();
					return result;
				}
				TElASiCTimestamp stamp = ((TElASiCTimestamp)(signature));
				if (stamp.getValidity().fpcOrdinal() == 1)
				{
					result = TSBASiCSignatureValidity.asvInvalidSignature;
				}
				else if (stamp.getTSPInfo().getHashAlgorithm() != 0)
				{
					// In ASiC-E, the manifest's references are checked first. If any differs, hash
					// stays empty, which forces asvInvalidHash below without comparing the
					// manifest hash. In ASiC-S, the signed entry's hash is compared directly with
					// the hashed data in the timestamp.
					if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
					{
						if (!internalValidateManifestHashes(stamp.getManifest()))
						{
							hash = SBUtils.emptyArray();
						}
						else
						{
							hash = hashOfEntry(stamp.getManifest().getFileEntry(), stamp.getTSPInfo().getHashAlgorithm());
						}
					}
					else
					{
						hash = hashOfEntry(aSiCSSignedEntry(), stamp.getTSPInfo().getHashAlgorithm());
					}
					if ((hash != null) && (hash.length != 0) && SBBufferUtils.compareMem(hash, stamp.getTSPInfo().getHashedData()))
					{
						result = TSBASiCSignatureValidity.asvValidSignatureAndHash;
					}
					else
					{
						result = TSBASiCSignatureValidity.asvInvalidHash;
					}
				}
				else
				{
					result = TSBASiCSignatureValidity.asvInvalidHash;
				}
				signature.setValidity(result);
			}
			else if (signature.getSignatureType().fpcOrdinal() == 1)
			{
				TElASiCCAdESSignature cadesSig = ((TElASiCCAdESSignature)(signature));
				// A CAdES signature with no signer entries can never be valid. Without an
				// integrity check, this branch returns the stored validity and does not set it
				// again.
				boolean signaturesValid = cadesSig.getSignatureEntryCount() > 0;
				if (performIntegrityCheck)
				{
					boolean hashesValid = internalValidateManifestHashes(cadesSig.getManifest()) && signaturesValid;
					int lastSigIndex = (cadesSig.getSignatureEntryCount() - 1);
					int sigIndex = -1;
					if (lastSigIndex >= 0)
					{
						do
						{
							sigIndex++;
							TElASiCCAdESSignatureEntry sigEntry = cadesSig.getSignatureEntries(sigIndex);
							TElZipArchiveDirectoryEntry hashedEntry;
							if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
							{
								hashedEntry = cadesSig.getManifest().getFileEntry();
							}
							else
							{
								hashedEntry = aSiCSSignedEntry();
							}
							TElCMSSignature cmsSignature = sigEntry.getSignature();
							hash = hashOfEntry(hashedEntry, cmsSignature.getDigestAlgorithm());
							if ((hash != null) && (hash.length != 0))
							{
								// The message was opened detached, so the digest of the covered
								// file is supplied as a known hash before each signer is
								// validated. A validate result with a non-zero ordinal marks that
								// signer invalid.
								cadesSig.getCMSMessage().getContent().addKnownHash(sigEntry.getSignature().getDigestAlgorithm(), SBUtils.emptyArray(), hash);
								if (sigEntry.getSignature().validate().fpcOrdinal() != 0)
								{
									sigEntry.FValidity = TSBASiCSignatureValidity.asvInvalidSignature;
									signaturesValid = false;
								}
								else
								{
									sigEntry.FValidity = TSBASiCSignatureValidity.asvValidSignatureAndHash;
								}
							}
							else
							{
								sigEntry.FValidity = TSBASiCSignatureValidity.asvInvalidHash;
								signaturesValid = false;
								hashesValid = false;
							}
						}
						while (!(lastSigIndex <= sigIndex));
					}
					// An invalid signature takes priority over an invalid hash. Example: one
					// signer fails validate while every hash matches, and the result is
					// asvInvalidSignature.
					cadesSig.setValidity(!signaturesValid ? TSBASiCSignatureValidity.asvInvalidSignature
							: !hashesValid ? TSBASiCSignatureValidity.asvInvalidHash
							: TSBASiCSignatureValidity.asvValidSignatureAndHash);
				}
				result = cadesSig.getValidity();
			}
			else if (signature.getSignatureType().fpcOrdinal() == 2)
			{
				// A stored validity with ordinal 1 skips all checks. An entry with no verifier,
				// left so by a parse failure, counts as an invalid signature. hashesValid is
				// shared across entries, so a mismatch found in one entry stays false for every
				// entry checked after it.
				TElASiCXAdESSignature xadesSig = ((TElASiCXAdESSignature)(signature));
				boolean hashesValid = xadesSig.getSignatureEntryCount() > 0;
				boolean signaturesValid;
				if (xadesSig.getValidity().fpcOrdinal() == 1)
				{
					signaturesValid = false;
				}
				else
				{
					signaturesValid = hashesValid;
					int lastSigIndex = (xadesSig.getSignatureEntryCount() - 1);
					int sigIndex = -1;
					if (lastSigIndex >= 0)
					{
						do
						{
							sigIndex++;
							TElASiCXAdESSignatureEntry sigEntry = xadesSig.getSignatureEntries(sigIndex);
							if (sigEntry.getVerifier() == null)
							{
								signaturesValid = false;
							}
							else if (!sigEntry.getVerifier().validateSignature())
							{
								sigEntry.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
								signaturesValid = false;
							}
							else
							{
								TSBASiCSignatureValidity entryValidity;
								if (!performIntegrityCheck)
								{
									entryValidity = TSBASiCSignatureValidity.asvValidSignature;
								}
								else
								{
									int lastRefIndex = (sigEntry.getReferenceCount() - 1);
									int refIndex = -1;
									if (lastRefIndex >= 0)
									{
										do
										{
											refIndex++;
											TElASiCDataObjectReference reference = sigEntry.getReferences(refIndex);
											if (reference.getEntry() == null)
											{
												// references outside the archive were checked when the signature was loaded
												if (!reference.FHashValid)
												{
													hashesValid = false;
												}
											}
											else
											{
												hash = hashOfEntry(reference.getEntry(), reference.getHashAlgorithm());
												if ((hash != null) && (hash.length != 0) && SBBufferUtils.compareMem(hash, reference.getHash()))
												{
													reference.FHashValid = true;
												}
												else
												{
													reference.FHashValid = false;
													hashesValid = false;
												}
											}
										}
										while (!(lastRefIndex <= refIndex));
									}
									entryValidity = hashesValid ? TSBASiCSignatureValidity.asvValidSignatureAndHash : TSBASiCSignatureValidity.asvInvalidHash;
								}
								sigEntry.setValidity(entryValidity);
							}
						}
						while (!(lastSigIndex <= sigIndex));
					}
				}
				// The overall order is invalid signature, then valid signature when no integrity
				// check was asked for, then invalid hash, then fully valid.
				xadesSig.setValidity(!signaturesValid ? TSBASiCSignatureValidity.asvInvalidSignature
						: !performIntegrityCheck ? TSBASiCSignatureValidity.asvValidSignature
						: !hashesValid ? TSBASiCSignatureValidity.asvInvalidHash
						: TSBASiCSignatureValidity.asvValidSignatureAndHash);
				result = xadesSig.getValidity();
			}
		}
		finally
		{
			byte[][] hashHolder = new byte[1][];
			hashHolder[0] = hash;
			SBUtils.releaseArray(hashHolder);
		}
		return result;
	}
	
	/**
	 * Looks up the hash item for the exact entry object and algorithm, and recalculates its hash
	 * when empty. With no registered item, it returns an empty array. Callers treat that as a hash
	 * mismatch when validating and as a failure when signing, so the pair must be registered
	 * through addHashInfo first.
	 */
	public final byte[] hashOfEntry(TElZipArchiveDirectoryEntry entry, int hashAlgorithm)
	{
		byte[] result;
		result = null;
		int i;
		{
			int lastHashIndex = (FHashes.getCount() - 1);
			i = -1;
			if (lastHashIndex >= 0)
			{
				do
				{
					i++;
					TElASiCEntryHashInfo hi = ((TElASiCEntryHashInfo)(FHashes.getItem(i)));
					if ((hi.getEntry() == entry) && (hi.getHashAlgorithm() == hashAlgorithm))
					{
						{
							byte[] currentHash = hi.getHash();
							if (currentHash == null || currentHash.length == 0)
							{
								recalculateEntryHash(hi);
							}
						}
						result = hi.getHash();
						return result;
					}
				}
				while (!(lastHashIndex <= i));
			}
		}
		result = SBUtils.emptyArray();
		return result;
	}
	
	/**
	 * Runs before writing, unless update mode is on. It ensures META-INF exists, creates file
	 * entries for manifests and signatures that have none, and registers every hash that signing
	 * will need. The registration must happen before entries are compressed, because
	 * createCompressionProcessingUnits only attaches hashers for items already in FHashes.
	 */
	public final void internalAddSignatureEntries()
	{
		TElZipArchiveDirectoryEntry metaInfFolder;
		TElZipArchiveDirectoryEntry hashedFileEntry;
		metaInfFolder = getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF);
		// A META-INF entry that exists as a file cannot hold signatures, so it is rejected. A
		// missing folder is created only when META-INF entries are generated.
		if ((metaInfFolder != null) && !metaInfFolder.getIsDirectory())
		{
			throw new EElASiCError("Invalid META-INF directory (or not a directory)");
		}
		if ((metaInfFolder == null) && FGenerateMetaInfEntry)
		{
			metaInfFolder = getDirectory().addEntry(SBASiCContainer.ASiCMETAINF);
			metaInfFolder.setIsDirectory(true);
		}
		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			TElASiCManifest manifest;
			int sigIndex;
			int entryIndex;
			TElASiCXAdESSignature sig;
			{
				int lastManifestIndex = (getManifestCount() - 1);
				sigIndex = -1;
				if (lastManifestIndex >= 0)
				{
					do
					{
						sigIndex++;
						manifest = getManifests(sigIndex);
						if (manifest.getFileEntry() == null)
						{
							manifest.setFileEntry(addMetaInfEntry(manifest.getFileName()));
						}
						if (manifest.getSignature() == null)
						{
							// Each manifest must name a signature, because the signature's type
							// decides which hash of the manifest file is registered below.
							throw new EElASiCError("Manifest without signature reference is not allowed");
						}
						{
							int lastRefIndex = (manifest.getReferenceCount() - 1);
							if (lastRefIndex >= 0)
							{
								entryIndex = -1;
								do
								{
									entryIndex++;
									addHashInfo(manifest.getReferences(entryIndex).getEntry(), manifest.getReferences(entryIndex).getHashAlgorithm());
								}
								while (!(lastRefIndex <= entryIndex));
							}
						}
						if (manifest.getSignature().getFileEntry() == null)
						{
							manifest.getSignature().setFileEntry(addMetaInfEntry(manifest.getSignature().getFileName()));
						}
						switch (manifest.getSignature().getSignatureType().fpcOrdinal())
						{
							case 0:
								TElZipArchiveDirectoryEntry hashEntry;
								int hashAlg;
								// A loaded timestamp has no TSP client, so the algorithm comes
								// from its parsed TSP info; a new one uses its client's algorithm.
								// Both cases hash the manifest file.
								if (((TElASiCTimestamp)(manifest.getSignature())).getTSPClient() == null)
								{
									hashEntry = manifest.getFileEntry();
									hashAlg = ((TElASiCTimestamp)(manifest.getSignature())).getTSPInfo().getHashAlgorithm();
								}
								else
								{
									hashEntry = manifest.getFileEntry();
									hashAlg = ((TElASiCTimestamp)(manifest.getSignature())).getTSPClient().getHashAlgorithm();
								}
								addHashInfo(hashEntry, hashAlg);
								break;
							case 1:
								TElASiCCAdESSignature signatureCAdES;
								signatureCAdES = ((TElASiCCAdESSignature)(manifest.getSignature()));
								// One hash item is registered per signer digest algorithm over the
								// manifest file, so two signers using the same algorithm share one
								// item.
								if (signatureCAdES.getSignatureEntryCount() == 0)
								{
									throw new EElASiCError("No signers for CAdES signature specified");
								}
								{
									int lastEntryIndex = (signatureCAdES.getSignatureEntryCount() - 1);
									if (lastEntryIndex >= 0)
									{
										entryIndex = -1;
										do
										{
											entryIndex++;
											addHashInfo(manifest.getFileEntry(), signatureCAdES.getSignatureEntries(entryIndex).getSignature().getDigestAlgorithm());
										}
										while (!(lastEntryIndex <= entryIndex));
									}
								}
								break;
							// For a XAdES signature, the manifest file is registered with the
							// fixed algorithm 28929. The loop repeats the same pair for each
							// entry, and addHashInfo returns the existing item after the first
							// call.
							default:
								sig = ((TElASiCXAdESSignature)(manifest.getSignature()));
								if (sig.getSignatureEntryCount() == 0)
								{
									throw new EElASiCError("No signers for CAdES signature specified");
								}
								{
									int lastEntryIndex = (sig.getSignatureEntryCount() - 1);
									if (lastEntryIndex >= 0)
									{
										entryIndex = -1;
										do
										{
											entryIndex++;
											addHashInfo(manifest.getFileEntry(), 28929);
										}
										while (!(lastEntryIndex <= entryIndex));
									}
								}
								break;
						}
					}
					while (!(lastManifestIndex <= sigIndex));
				}
			}
			{
				// Only references that name an archive entry get hash requests; external
				// references were checked at load time.
				int lastXAdESIndex = (getXAdESSignatureCount() - 1);
				sigIndex = -1;
				if (lastXAdESIndex >= 0)
				{
					do
					{
						sigIndex++;
						sig = getXAdESSignatures(sigIndex);
						if (sig.getSignatureEntryCount() == 0)
						{
							throw new EElASiCError("No signature entries for XAdES signature specified");
						}
						{
							int lastEntryIndex = (sig.getSignatureEntryCount() - 1);
							if (lastEntryIndex >= 0)
							{
								entryIndex = -1;
								do
								{
									entryIndex++;
									TElASiCXAdESSignatureEntry entry;
									entry = sig.getSignatureEntries(entryIndex);
									int hashIndex;
									{
										int lastHashIndex = (entry.getReferenceCount() - 1);
										if (lastHashIndex >= 0)
										{
											hashIndex = -1;
											do
											{
												hashIndex++;
												if (entry.getReferences(hashIndex).getEntry() != null)
												{
													addHashInfo(entry.getReferences(hashIndex).getEntry(), entry.getReferences(hashIndex).getHashAlgorithm());
												}
											}
											while (!(lastHashIndex <= hashIndex));
										}
									}
								}
								while (!(lastEntryIndex <= entryIndex));
							}
						}
						if (sig.getFileEntry() == null)
						{
							TElZipArchiveDirectoryEntry signatureFileEntry = addMetaInfEntry(sig.getFileName());
							sig.setFileEntry(signatureFileEntry);
						}
					}
					while (!(lastXAdESIndex <= sigIndex));
				}
			}
		}
		else
		{
			// In ASiC-S, only the first item of each list is used, and items already marked as
			// calculated are left alone. Everything is hashed over the single signed entry, and
			// the files go to the fixed META-INF names chosen in the add methods.
			if (getTimestampCount() > 0)
			{
				if (!getTimestamps(0).getIsCalculated())
				{
					TElASiCTimestamp stamp;
					stamp = getTimestamps(0);
					// This uses the TSP client directly, so a timestamp added here must have been
					// created through addTimestamp with a client.
					addHashInfo(aSiCSSignedEntry(), stamp.getTSPClient().getHashAlgorithm());
					if (stamp.getFileEntry() == null)
					{
						stamp.setFileEntry(addMetaInfEntry(stamp.getFileName()));
					}
				}
			}
			if (getCAdESSignatureCount() > 0)
			{
				if (!getCAdESSignatures(0).getIsCalculated())
				{
					int sigIndex;
					TElASiCCAdESSignature signatureCAdES;
					signatureCAdES = getCAdESSignatures(0);
					if (signatureCAdES.getSignatureEntryCount() == 0)
					{
						throw new EElASiCError("No signers for CAdES signature specified");
					}
					hashedFileEntry = aSiCSSignedEntry();
					{
						int lastEntryIndex = (signatureCAdES.getSignatureEntryCount() - 1);
						if (lastEntryIndex >= 0)
						{
							sigIndex = -1;
							do
							{
								sigIndex++;
								addHashInfo(hashedFileEntry, signatureCAdES.getSignatureEntries(sigIndex).getSignature().getDigestAlgorithm());
							}
							while (!(lastEntryIndex <= sigIndex));
						}
					}
					if (signatureCAdES.getFileEntry() == null)
					{
						signatureCAdES.setFileEntry(addMetaInfEntry(signatureCAdES.getFileName()));
					}
				}
			}
			if (getXAdESSignatureCount() > 0)
			{
				if (!getXAdESSignatures(0).getIsCalculated())
				{
					TElASiCXAdESSignature sig;
					sig = getXAdESSignatures(0);
					if (sig.getSignatureEntryCount() == 0)
					{
						throw new EElASiCError("No signature entries for XAdES signature specified");
					}
					{
						int i;
						int lastEntryIndex = (sig.getSignatureEntryCount() - 1);
						if (lastEntryIndex >= 0)
						{
							i = -1;
							do
							{
								i++;
								TElASiCXAdESSignatureEntry entry;
								entry = sig.getSignatureEntries(i);
								int j;
								{
									int lastRefIndex = (entry.getReferenceCount() - 1);
									if (lastRefIndex >= 0)
									{
										j = -1;
										do
										{
											j++;
											if (entry.getReferences(j).getEntry() != null)
											{
												addHashInfo(entry.getReferences(j).getEntry(), entry.getReferences(j).getHashAlgorithm());
											}
										}
										while (!(lastRefIndex <= j));
									}
								}
							}
							while (!(lastEntryIndex <= i));
						}
					}
					if (sig.getFileEntry() == null)
					{
						TElZipArchiveDirectoryEntry signatureFileEntry = addMetaInfEntry(sig.getFileName());
						sig.setFileEntry(signatureFileEntry);
					}
				}
			}
		}
	}
	
	/**
	 * A manifest for signature type ordinal 2 is written as an OpenDocument manifest: a root "/"
	 * entry with the ASiC-E mime type, followed by each reference path and media type. Every other
	 * manifest is written as an ASiCManifest with one SigReference and one DataObjectReference per
	 * reference, carrying a digest. The result is serialised into the manifest's contents, which
	 * later becomes the entry data.
	 */
	public final void internalBuildManifest(TElASiCManifest manifest)
	{
		byte[] manifestBuf = new byte[0];
		TElXMLDOMDocument xmlManifest;
		xmlManifest = new TElXMLDOMDocument();
		try
		{
			if (manifest.getSignature().getSignatureType().fpcOrdinal() == 2)
			{
				TElOpenDocumentXMLManifest manifestXML = new TElOpenDocumentXMLManifest();
				try
				{
					manifestXML.add("/", SBASiCContainer.ASiCEMimeType);
					{
						int lastRefIndex = (manifest.getReferenceCount() - 1);
						int refIndex = -1;
						if (lastRefIndex >= 0)
						{
							do
							{
								refIndex++;
								String path;
								path = SBStrUtils.pathEnforceForwardSlashes(manifest.getReferences(refIndex).getEntry().getPath());
								manifestXML.add(path, manifest.getReferences(refIndex).getMediaType());
							}
							while (!(lastRefIndex <= refIndex));
						}
					}
					doBeforeManifestPrepared(manifestXML);
					xmlManifest.appendChild(manifestXML.saveToXML(xmlManifest));
				}
				finally
				{
					Object[] manifestHolder = { manifestXML };
					SBUtils.freeAndNil(manifestHolder);
					manifestXML = ((TElOpenDocumentXMLManifest)(manifestHolder[0]));
				}
			}
			else
			{
				TElXMLDOMElement referenceElement;
				xmlManifest.appendChild(xmlManifest.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "ASiCManifest"));
				xmlManifest.getDocumentElement().setAttributeNS("", "xmlns:asic", "http://uri.etsi.org/02918/v1.2.1#");
				xmlManifest.getDocumentElement().setAttributeNS("", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
				xmlManifest.getDocumentElement().setAttributeNS("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				referenceElement = xmlManifest.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "SigReference");
				xmlManifest.getDocumentElement().appendChild(referenceElement);
				String uri;
				uri = SBXMLUtils.stringToXMLString(SBStrUtils.pathEnforceForwardSlashes(manifest.getSignature().getFileEntry().getPath()));
				// With aoEncodeIRI set, the IRI path is converted to URI form; otherwise the
				// XML-escaped path is written as it is.
				referenceElement.setAttribStrings("URI", ((FASiCOptions & SBASiCContainer.aoEncodeIRI) == SBASiCContainer.aoEncodeIRI) ? SBXMLUtils.convertIRIToURI(uri) : uri);
				String mimeType;
				if (manifest.getSignature().getSignatureType().fpcOrdinal() != 0)
				{
					// Ordinal 0 uses the timestamp-token type, ordinal 1 uses
					// application/x-pkcs7-signature, and every other type falls back to text/xml.
					mimeType = (manifest.getSignature().getSignatureType().fpcOrdinal() != 1) ? "text/xml" : "application/x-pkcs7-signature";
				}
				else
				{
					mimeType = "application/vnd.etsi.timestamp-token";
				}
				referenceElement.setAttribStrings("MimeType", mimeType);
				{
					int lastRefIndex = (manifest.getReferenceCount() - 1);
					int refIndex = -1;
					if (lastRefIndex >= 0)
					{
						do
						{
							refIndex++;
							referenceElement = xmlManifest.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "DataObjectReference");
							xmlManifest.getDocumentElement().appendChild(referenceElement);
							uri = SBXMLUtils.stringToXMLString(SBStrUtils.pathEnforceForwardSlashes(manifest.getReferences(refIndex).getEntry().getPath()));
							if ((FASiCOptions & SBASiCContainer.aoEncodeIRI) == SBASiCContainer.aoEncodeIRI)
							{
								uri = SBXMLUtils.convertIRIToURI(uri);
							}
							referenceElement.setAttribStrings("URI", uri);
							if (!SBStrUtils.stringIsEmpty(manifest.getReferences(refIndex).getMediaType()))
							{
								referenceElement.setAttribStrings("MimeType", manifest.getReferences(refIndex).getMediaType());
							}
							TElXMLDOMElement digestMethodElement;
							digestMethodElement = xmlManifest.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
							digestMethodElement.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(SBXMLSec.hashAlgorithmToDigestMethod(manifest.getReferences(refIndex).getHashAlgorithm())));
							referenceElement.appendChild(digestMethodElement);
							TElXMLDOMElement digestValueElement;
							digestValueElement = xmlManifest.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
							// The digest written here comes from FHashes through hashOfEntry, so
							// the reference's entry and algorithm must have been registered by
							// internalAddSignatureEntries. An unregistered pair yields an empty
							// DigestValue.
							manifest.getReferences(refIndex).setHash(hashOfEntry(manifest.getReferences(refIndex).getEntry(), manifest.getReferences(refIndex).getHashAlgorithm()));
							SBXMLUtils.addTextToXMLElement(SBXMLUtils.convertToBase64String(manifest.getReferences(refIndex).getHash()), digestValueElement);
							referenceElement.appendChild(digestValueElement);
						}
						while (!(lastRefIndex <= refIndex));
					}
				}
			}
			// The prepared-manifest event sees the finished DOM before serialisation, so changes
			// made by the handler end up in the stored bytes.
			doManifestPrepared(xmlManifest);
			TElMemoryStream ms;
			ms = new TElMemoryStream();
			try
			{
				xmlManifest.saveToStream(ms);
				manifestBuf = new byte[(int) SBStreams.streamSize(ms)];
				ms.setPosition(0);
				ms.read(manifestBuf, 0, manifestBuf.length);
			}
			finally
			{
				Object[] streamHolder = { ms };
				SBUtils.freeAndNil(streamHolder);
				ms = ((TElMemoryStream)(streamHolder[0]));
			}
			manifest.setContents(manifestBuf);
		}
		finally
		{
			Object[] docHolder = { xmlManifest };
			SBUtils.freeAndNil(docHolder);
			xmlManifest = ((TElXMLDOMDocument)(docHolder[0]));
		}
	}
	
	/**
	 * Signs the manifest file in ASiC-E or the single signed entry in ASiC-S as detached CMS. Each
	 * signer still without content gets the precomputed hash, a signing time of the current UTC
	 * time, and then local, remote or external signing. Signers that already have content are kept
	 * as they are, and the whole message is then saved into the signature's contents.
	 */
	public final void internalCAdESSign(TElASiCCAdESSignature signature)
	{
		{
			TElZipArchiveDirectoryEntry hashedEntry;
			byte[] hash = SBUtils.emptyArray();
			if (getSignatureForm() != TSBASiCSignatureForm.asfSimple)
			{
				if (signature.getManifest() == null)
				{
					throw new EElASiCError("Cannot calculate ASiC-E signature or timestamp without manifest");
				}
				hashedEntry = signature.getManifest().getFileEntry();
			}
			else
			{
				hashedEntry = aSiCSSignedEntry();
			}
			signature.getCMSMessage().setDetached(true);
			signature.getCMSMessage().getContent().setContentIsHash(false);
			try
			{
				{
					int lastSigIndex = (signature.getSignatureEntryCount() - 1);
					int sigIndex = -1;
					if (lastSigIndex >= 0)
					{
						do
						{
							sigIndex++;
							TElASiCCAdESSignatureEntry entry;
							entry = signature.getSignatureEntries(sigIndex);
							byte[] contents = entry.getSignature().getContent();
							if ((contents == null) || (contents.length == 0))
							{
								hash = hashOfEntry(hashedEntry, entry.getSignature().getDigestAlgorithm());
								if (hash == null || hash.length == 0)
								{
									// An empty hash means no hash item was registered or filled
									// for this entry and algorithm, so signing stops with an error
									// instead of signing nothing.
									throw new EElASiCError("Signing failed : hash is not calculated");
								}
								signature.getCMSMessage().getContent().addKnownHash(entry.getSignature().getDigestAlgorithm(), SBUtils.emptyArray(), hash);
								entry.getSignature().setSigningTime(SBDateUtils.dateTimeUtcNow());
								if (FOnExternalCAdESSign.method.method == null)
								{
									if (!entry.getRemoteSign())
									{
										entry.getSignature().sign(entry.getSigningCertificate(), entry.getSigningCertificateChain());
									}
									else
									{
										entry.getSignature().signRemote(entry.getSigningCertificate(), entry.getRemoteSignCallback(), entry.getRemoteSignParam(), entry.getSigningCertificateChain());
									}
								}
								else
								{
									FOnExternalCAdESSign.invoke(this, entry.getSignature(), entry.getSigningCertificate(), entry.getSigningCertificateChain());
								}
								// Freshly signed entries are marked fully valid without running
								// validate on them.
								entry.FValidity = TSBASiCSignatureValidity.asvValidSignatureAndHash;
							}
						}
						while (!(lastSigIndex <= sigIndex));
					}
				}
			}
			finally
			{
				byte[][] hashHolder = new byte[1][];
				hashHolder[0] = hash;
				SBUtils.releaseArray(hashHolder);
			}
			TElMemoryStream memoryStream;
			memoryStream = new TElMemoryStream();
			byte[] messageData;
			try
			{
				signature.getCMSMessage().save(memoryStream);
				memoryStream.setPosition(0);
				messageData = new byte[(int) SBStreams.streamSize(memoryStream)];
				memoryStream.read(messageData, 0, (int) SBStreams.streamSize(memoryStream));
			}
			finally
			{
				Object[] streamHolder = { memoryStream };
				SBUtils.freeAndNil(streamHolder);
				memoryStream = ((TElMemoryStream)(streamHolder[0]));
			}
			signature.setContents(messageData);
		}
	}
	
	/**
	 * Asks the TSP client to timestamp the hash of the manifest file in ASiC-E, or of the signed
	 * entry in ASiC-S, computed with the client's own hash algorithm. The reply CMS becomes the
	 * signature's contents. A missing client, an empty hash or a non-zero reply code each raise an
	 * error.
	 */
	public final void internalCalculateTimestamp(TElASiCTimestamp signature)
	{
		{
			TElZipArchiveDirectoryEntry hashedEntry;
			TElTSPReply tspReply;
			int rc;
			byte[] hash;
			tspReply = new TElTSPReply();
			if (signature.getTSPClient() == null)
			{
				throw new EElASiCError("Cannot calculate timestamp : no timestamp client");
			}
			SBUtils.emptyArray();
			if (getSignatureForm() != TSBASiCSignatureForm.asfSimple)
			{
				if (signature.getManifest() == null)
				{
					throw new EElASiCError("Cannot calculate ASiC-E signature or timestamp without manifest");
				}
				hashedEntry = signature.getManifest().getFileEntry();
			}
			else
			{
				hashedEntry = aSiCSSignedEntry();
			}
			hash = hashOfEntry(hashedEntry, signature.getTSPClient().getHashAlgorithm());
			if (hash == null || hash.length == 0)
			{
				throw new EElASiCError("Signing failed : hash is not calculated");
			}
			// The hash buffer is released before the result code is checked, so it is released on
			// both outcomes.
			rc = signature.getTSPClient().timestamp(hash, tspReply);
			byte[][] hashHolder = new byte[1][];
			hashHolder[0] = hash;
			SBUtils.releaseArray(hashHolder);
			if (rc != 0)
			{
				throw new EElASiCError("Timestamping failed");
			}
			signature.setContents(tspReply.ReplyCMS);
		}
	}
	
	/**
	 * For a new archive, the mimetype entry gets its text: the stored mime type, or by default the
	 * ASiC-E type for extended form and the ASiC-S type otherwise. The archive comment is set to
	 * mimetype=<type> only when it is empty. Afterwards all hash items are freed even if
	 * compression fails, so validating after a save computes hashes again.
	 */
	@Override
	public void internalCompress()
	{
		if (getNewArchive())
		{
			TElZipArchiveDirectoryEntry entry;
			entry = getDirectory().entryWithName(SBASiCContainer.ASiCMimeTypeEntry);
			if (entry != null)
			{
				if (FMimeType == null || FMimeType.length() == 0)
				{
					FMimeType = FSignatureForm != TSBASiCSignatureForm.asfExtended ? SBASiCContainer.ASiCSMimeType : SBASiCContainer.ASiCEMimeType;
				}
				{
					String archiveComment = getArchiveComment();
					if ((archiveComment == null) || archiveComment.length() == 0)
					{
						setArchiveComment("mimetype=" + FMimeType);
					}
				}
				entry.setInputData(SBStrUtils.strToUTF8(FMimeType));
			}
		}
		if (!FUpdateMode)
		{
			internalAddSignatureEntries();
		}
		try
		{
			super.internalCompress();
		}
		finally
		{
			{
				int lastHashIndex = (FHashes.getCount() - 1);
				int hashIndex = -1;
				if (lastHashIndex >= 0)
				{
					do
					{
						hashIndex++;
						((TElASiCEntryHashInfo)(FHashes.getItem(hashIndex))).Free();
					}
					while (!(lastHashIndex <= hashIndex));
				}
			}
			FHashes.clear();
		}
	}
	
	/**
	 * Signatures and manifests are computed lazily, when the writer reaches their own entries. By
	 * then, entries compressed earlier have hashes filled by their hashing units, and
	 * calculateMissingHashes extracts any entry this signature still lacks. A manifest is built
	 * only when its contents are empty, so manifests loaded from an archive keep their original
	 * bytes.
	 */
	@Override
	public void internalCompressEntry(TElZipArchiveDirectoryEntry entry)
	{
		TElASiCSignature sig;
		int sigIndex;
		TElASiCManifest manifest;
		{
			int lastSigIndex = (getASiCSignatureCount() - 1);
			sigIndex = -1;
			if (lastSigIndex >= 0)
			{
				do
				{
					sigIndex++;
					sig = getASiCSignatures(sigIndex);
					if (sig.getFileEntry() == entry)
					{
						if (!sig.getIsCalculated())
						{
							calculateMissingHashes(sig);
							// Ordinals 0, 1 and 2 select timestamp, CAdES and XAdES, matching the
							// casts. Each producer stores its bytes in getContents, which then
							// becomes the entry's input data.
							switch (sig.getSignatureType().fpcOrdinal())
							{
								case 0:
									internalCalculateTimestamp(((TElASiCTimestamp)(sig)));
									break;
								case 1:
									internalCAdESSign(((TElASiCCAdESSignature)(sig)));
									break;
								case 2:
									internalXAdESSign(((TElASiCXAdESSignature)(sig)));
									break;
							}
							sig.getFileEntry().setInputData(sig.getContents());
						}
					}
				}
				while (!(lastSigIndex <= sigIndex));
			}
		}
		{
			int lastManifestIndex = (getManifestCount() - 1);
			sigIndex = -1;
			if (lastManifestIndex >= 0)
			{
				do
				{
					sigIndex++;
					manifest = getManifests(sigIndex);
					if (manifest.getFileEntry() == entry)
					{
						if ((manifest.getContents() == null) || (manifest.getContents().length == 0))
						{
							internalBuildManifest(manifest);
						}
						manifest.getFileEntry().setInputData(manifest.getContents());
					}
				}
				while (!(lastManifestIndex <= sigIndex));
			}
		}
		super.internalCompressEntry(entry);
	}
	
	@Override
	public void internalExtract(TElZipArchiveDirectoryEntry entry)
	{
		super.internalExtract(entry);
	}
	
	/**
	 * Compression hashers sit at the front of the list, because createCompressionProcessingUnits
	 * inserts them at index 0. They are finalised and removed from the front until the first base
	 * unit is reached, so each hash item holds its digest before the base class finishes the
	 * entry.
	 */
	@Override
	public void internalFinishCompression(TElZipArchiveDirectoryEntry entry)
	{
		while (FProcessingUnits.getCount() > 0)
		{
			if ((FProcessingUnits.getItem(0) instanceof TElASiCHashingUnit))
			{
				((TElASiCHashingUnit)(FProcessingUnits.getItem(0))).finalizeProcessing();
				((TElASiCHashingUnit)(FProcessingUnits.getItem(0))).Free();
				FProcessingUnits.removeAt(0);
			}
			else
			{
				break;
			}
		}
		super.internalFinishCompression(entry);
	}
	
	/**
	 * Reads the mime type from the mimetype entry or, when that entry is missing, from an archive
	 * comment starting with mimetype= (matched case-insensitively). The form is taken from that
	 * type if it matches a known one. With no usable mime type, exactly one non-service entry
	 * means ASiC-S; any other count, including an empty directory, means ASiC-E. The META-INF
	 * files are then sorted into lists and parsed.
	 */
	public final void internalLoadASiCSignatures()
	{
		String mimeType = "";
		TElZipArchiveDirectoryEntry mimeTypeEntry = getDirectory().entryWithPath(SBASiCContainer.ASiCMimeTypeEntry);
		if (mimeTypeEntry == null)
		{
			if ((getArchiveComment() != null) && (getArchiveComment().length() > 0))
			{
				if (SBStrUtils.stringStartsWith(getArchiveComment(), "mimetype=", true))
				{
					// Index 9 is the length of the mimetype= prefix, so a comment mimetype=X
					// yields X.
					mimeType = SBStrUtils.stringSubstring(getArchiveComment(), 9);
				}
			}
		}
		else
		{
			mimeType = SBStrUtils.utf8ToStr(extractContents(mimeTypeEntry));
		}
		if ((mimeType != null) && (mimeType.length() > 0))
		{
			if (SBStrUtils.stringEquals(mimeType, SBASiCContainer.ASiCSMimeType))
			{
				FSignatureForm = TSBASiCSignatureForm.asfSimple;
			}
			else
			{
				if (SBStrUtils.stringEquals(mimeType, SBASiCContainer.ASiCEMimeType))
				{
					FSignatureForm = TSBASiCSignatureForm.asfExtended;
				}
			}
			String[] mimeTypeHolder = new String[1];
			mimeTypeHolder[0] = mimeType;
			SBUtils.releaseString(mimeTypeHolder);
		}
		if (FSignatureForm == TSBASiCSignatureForm.asfUnknown)
		{
			{
				int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
				int i = -1;
				if (lastEntryIndex >= 0)
				{
					int entryCount = 0;
					do
					{
						i++;
						if (!isServiceEntry(getDirectory().getEntries(i)))
						{
							entryCount++;
						}
					}
					while (!(lastEntryIndex <= i));
					if (entryCount == 1)
					{
						FSignatureForm = TSBASiCSignatureForm.asfSimple;
					}
					else
					{
						FSignatureForm = TSBASiCSignatureForm.asfExtended;
					}
				}
				else
				{
					FSignatureForm = TSBASiCSignatureForm.asfExtended;
				}
			}
		}
		TElZipArchiveDirectoryEntry metaInfFolder;
		metaInfFolder = getDirectory().entryWithName(SBASiCContainer.ASiCMETAINF);
		if (metaInfFolder == null)
		{
			// Without a META-INF folder and outside flat mode, the method returns before
			// internalParseASiCSignatures, leaving every list empty.
			if (!FFlatFoldersMode)
			{
				return;
			}
			// In flat mode, every root entry is tested against a META-INF/ path mask built from
			// its unparsed path.
			if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
			{
				{
					int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
					int i = -1;
					if (lastEntryIndex >= 0)
					{
						do
						{
							i++;
							parseSignatureEntryExtended(getDirectory().getEntries(i), true);
						}
						while (!(lastEntryIndex <= i));
					}
				}
			}
			else
			{
				{
					int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
					int i = -1;
					if (lastEntryIndex >= 0)
					{
						do
						{
							i++;
							parseSignatureEntrySimple(getDirectory().getEntries(i), true);
						}
						while (!(lastEntryIndex <= i));
					}
				}
			}
		}
		else
		{
			if (!metaInfFolder.getIsDirectory())
			{
				throw new EElASiCError("Invalid META-INF directory (or not a directory)");
			}
			if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
			{
				{
					int lastEntryIndex = (metaInfFolder.getEntriesCount() - 1);
					int i = -1;
					if (lastEntryIndex >= 0)
					{
						do
						{
							i++;
							parseSignatureEntryExtended(metaInfFolder.getEntries(i), false);
						}
						while (!(lastEntryIndex <= i));
					}
				}
			}
			else
			{
				{
					int lastEntryIndex = (metaInfFolder.getEntriesCount() - 1);
					int i = -1;
					if (lastEntryIndex >= 0)
					{
						do
						{
							i++;
							parseSignatureEntrySimple(metaInfFolder.getEntries(i), false);
						}
						while (!(lastEntryIndex <= i));
					}
				}
			}
		}
		internalParseASiCSignatures();
	}
	
	/**
	 * Returns true for a null manifest, and for a manifest signed by signature type ordinal 2,
	 * whose OpenDocument form stores no digests. Otherwise every reference needs an archive entry
	 * and a non-empty computed hash equal to the stored digest. Each result is written to
	 * FHashValid, and every reference is checked even after the first failure.
	 */
	public final boolean internalValidateManifestHashes(TElASiCManifest manifest)
	{
		boolean result;
		byte[] hash = new byte[0];
		result = true;
		if ((manifest != null) && (manifest.getSignature().getSignatureType().fpcOrdinal() != 2))
		{
			{
				int lastRefIndex = (manifest.getReferenceCount() - 1);
				if (lastRefIndex >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElASiCDataObjectReference reference;
						reference = manifest.getReferences(i);
						if ((reference.getEntry() != null) && ((hash = hashOfEntry(reference.getEntry(), reference.getHashAlgorithm())) != null) && (hash.length != 0) && SBBufferUtils.compareMem(hash, reference.getHash()))
						{
							reference.FHashValid = true;
						}
						else
						{
							result = false;
							reference.FHashValid = false;
						}
					}
					while (!(lastRefIndex <= i));
				}
			}
		}
		return result;
	}
	
	/**
	 * Reuses the signature's XAdESSignatures document, or creates one with the ASiC, ds, xsi and
	 * XAdES namespace declarations. Only entries without a verifier are signed, because loaded
	 * entries already have one. The document, including any earlier signatures, is then serialised
	 * into the contents.
	 */
	public final void internalXAdESSign(TElASiCXAdESSignature signature)
	{
		{
			TElXMLDOMDocument xmlDocument;
			byte[] dataBuf = new byte[0];
			if (signature.getXMLDocument() == null)
			{
				signature.FXMLDocument = new TElXMLDOMDocument();
				xmlDocument = signature.getXMLDocument();
				xmlDocument.appendChild(xmlDocument.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "XAdESSignatures"));
				xmlDocument.getDocumentElement().setAttributeNS("", "xmlns:asic", "http://uri.etsi.org/02918/v1.2.1#");
				xmlDocument.getDocumentElement().setAttributeNS("", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
				xmlDocument.getDocumentElement().setAttributeNS("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				xmlDocument.getDocumentElement().setAttributeNS("", "xmlns:xades", "http://uri.etsi.org/01903/v1.3.2#");
			}
			else
			{
				xmlDocument = signature.getXMLDocument();
			}
			{
				int lastSigIndex = (signature.getSignatureEntryCount() - 1);
				int sigIndex = -1;
				if (lastSigIndex >= 0)
				{
					do
					{
						sigIndex++;
						TElASiCXAdESSignatureEntry entry;
						entry = signature.getSignatureEntries(sigIndex);
						if (entry.getVerifier() == null)
						{
							int chainIndex;
							TElMemoryCertStorage chain;
							// A temporary storage gathers the signing certificate and its chain
							// for the KeyInfo X509 data; it is freed after the signer.
							chain = new TElMemoryCertStorage(null);
							try
							{
								if (entry.getSigningCertificate() != null)
								{
									chain.add(entry.getSigningCertificate(), true);
								}
								if (entry.getSigningCertificateChain() != null)
								{
									{
										int lastChainIndex = (entry.getSigningCertificateChain().getCount() - 1);
										if (lastChainIndex >= 0)
										{
											chainIndex = -1;
											do
											{
												chainIndex++;
												chain.add(entry.getSigningCertificateChain().getCertificate(chainIndex), true);
											}
											while (!(lastChainIndex <= chainIndex));
										}
									}
								}
								TElXMLKeyInfoX509Data keyData;
								keyData = new TElXMLKeyInfoX509Data(false);
								keyData.setCertificate(entry.getSigningCertificate());
								keyData.setCertStorage(chain);
								keyData.setIncludeKeyValue(false);
								TElXMLSigner signer;
								signer = new TElXMLSigner(null);
								try
								{
									signer.setCryptoProviderManager(getCryptoProviderManager());
									signer.setCanonicalizationMethod((short) 1);
									signer.setSignatureMethod(entry.getSignatureMethod());
									signer.setKeyData(keyData);
									signer.setIncludeKey(true);
									{
										int lastRefIndex = (entry.getReferenceCount() - 1);
										if (lastRefIndex >= 0)
										{
											chainIndex = -1;
											do
											{
												chainIndex++;
												TElXMLReference reference;
												// Each reference digest is taken from FHashes and
												// stored on the data object reference before the XML
												// reference is built. An empty hash stops signing.
												entry.getReferences(chainIndex).setHash(hashOfEntry(entry.getReferences(chainIndex).getEntry(), entry.getReferences(chainIndex).getHashAlgorithm()));
												dataBuf = entry.getReferences(chainIndex).getHash();
												if (dataBuf == null || dataBuf.length == 0)
												{
													throw new EElASiCError("Signing failed : hash is not calculated");
												}
												reference = new TElXMLReference();
												reference.setURI(SBXMLUtils.stringToXMLString(SBStrUtils.pathEnforceForwardSlashes(entry.getReferences(chainIndex).getEntry().getPath())));
												if ((FASiCOptions & SBASiCContainer.aoEncodeIRI) == SBASiCContainer.aoEncodeIRI)
												{
													reference.setURI(SBXMLUtils.normalizeURI(SBXMLUtils.convertIRIToURI(reference.getURI())));
												}
												// With bit 4 clear, the reference gets the same
												// transforms that were used to compute its
												// registered hash, so the stored digest and the
												// transforms agree.
												if ((FASiCOptions & 4) == 0)
												{
													setupRefTransforms(reference, entry.getReferences(chainIndex).getEntry(), entry.getReferences(chainIndex).getHashAlgorithm());
												}
												reference.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(entry.getReferences(chainIndex).getHashAlgorithm()));
												reference.setDigestValue(entry.getReferences(chainIndex).getHash());
												// Binding the data callback lets the XML signer
												// obtain entry bytes through
												// handleReferenceProcessData when it processes the
												// reference.
												reference.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] { DestructibleObject.class, TElHashFunction.class, short.class }));
												signer.getReferences().add(reference);
											}
											while (!(lastRefIndex <= chainIndex));
										}
									}
									TElXAdESSigner xadesSigner;
									xadesSigner = ((TElXAdESSigner)(entry.getXAdESProcessor()));
									signer.setXAdESProcessor(xadesSigner);
									// Qualifying properties are generated only when the caller has
									// not already supplied them.
									if (xadesSigner.getQualifyingProperties() == null)
									{
										xadesSigner.generate();
									}
									// The event order is prepare, then generate the signature
									// value unless external signing is set, then before-sign, then
									// either saveEnveloped into the root element or the external
									// handler, then after-sign.
									doPrepareXAdESSignature(signer, xadesSigner);
									if (FOnExternalXAdESSign.method.method == null)
									{
										signer.generateSignature();
									}
									doBeforeXAdESSign(signer, xadesSigner);
									if (FOnExternalXAdESSign.method.method == null)
									{
										signer.saveEnveloped(xmlDocument.getDocumentElement());
									}
									else
									{
										FOnExternalXAdESSign.invoke(this, signer, xadesSigner, xmlDocument.getDocumentElement());
									}
									doAfterXAdESSign(signer, xadesSigner);
								}
								finally
								{
									Object[] signerHolder = { signer };
									SBUtils.freeAndNil(signerHolder);
									signer = ((TElXMLSigner)(signerHolder[0]));
									Object[] keyDataHolder = { keyData };
									SBUtils.freeAndNil(keyDataHolder);
									keyData = ((TElXMLKeyInfoX509Data)(keyDataHolder[0]));
								}
							}
							finally
							{
								Object[] chainHolder = { chain };
								SBUtils.freeAndNil(chainHolder);
								chain = ((TElMemoryCertStorage)(chainHolder[0]));
							}
						}
					}
					while (!(lastSigIndex <= sigIndex));
				}
			}
			TElMemoryStream autoStream;
			autoStream = new TElMemoryStream();
			try
			{
				xmlDocument.saveToStream(autoStream);
				dataBuf = new byte[(int) SBStreams.streamSize(autoStream)];
				autoStream.setPosition(0);
				autoStream.read(dataBuf, 0, dataBuf.length);
			}
			finally
			{
				Object[] streamHolder = { autoStream };
				SBUtils.freeAndNil(streamHolder);
				autoStream = ((TElMemoryStream)(streamHolder[0]));
			}
			signature.setContents(dataBuf);
		}
	}
	
	/**
	 * An entry is a service entry if it is the mimetype entry, the META-INF entry itself, or
	 * anything whose first path component is META-INF. Document counting and the ASiC-S signed
	 * entry rely on this test.
	 */
	public final boolean isServiceEntry(TElZipArchiveDirectoryEntry entry)
	{
		boolean result = false;
		result = SBStrUtils.stringEquals(entry.getPath(), SBASiCContainer.ASiCMimeTypeEntry) || (SBStrUtils.stringEquals(entry.getPath(), SBASiCContainer.ASiCMETAINF) || SBStrUtils.stringEquals(SBStrUtils.zipPathFirstComponent(entry.getPath()), SBASiCContainer.ASiCMETAINF));
		return result;
	}
	
	/**
	 * Fills one hash item. An untransformed entry is extracted with output discarded, so the
	 * hashing unit added in createExtractionProcessingUnits computes the hash. A transformed entry
	 * is extracted into memory, passed through its transform chain and hashed directly. The
	 * discard flag and the entry's extraction stream are restored in finally.
	 */
	public final void recalculateEntryHash(TElASiCEntryHashInfo hashInfo)
	{
		{
			boolean origDiscardOutput;
			byte[] transformedData;
			TElStream origStream;
			TElMemoryStream memBuffer;
			byte[] buf = new byte[0];
			if (!hashInfo.getEntryTransformed())
			{
				origDiscardOutput = FDiscardOutput;
				try
				{
					FDiscardOutput = true;
					internalExtract(hashInfo.getEntry());
				}
				finally
				{
					FDiscardOutput = origDiscardOutput;
				}
			}
			else
			{
				// transformed entries are extracted into memory and hashed after applying the transform chain
				origDiscardOutput = FDiscardOutput;
				try
				{
					FDiscardOutput = false;
					origStream = hashInfo.getEntry().getExtractionStream();
					try
					{
						memBuffer = new TElMemoryStream();
						try
						{
							hashInfo.getEntry().setExtractionStream(memBuffer);
							internalExtract(hashInfo.getEntry());
							buf = new byte[(int) memBuffer.getSize()];
							memBuffer.setPosition(0);
							memBuffer.read(buf, 0, buf.length);
							transformedData = hashInfo.FTransformChain.transformData(buf, (short) 1);
							hashInfo.FHash = TElHashFunction.hash(TElHashFunction.class, hashInfo.FHashAlgorithm, transformedData, 0, (transformedData != null) ? transformedData.length : 0);
						}
						finally
						{
							Object[] bufferHolder = { memBuffer };
							SBUtils.freeAndNil(bufferHolder);
							memBuffer = ((TElMemoryStream)(bufferHolder[0]));
						}
					}
					finally
					{
						hashInfo.getEntry().setExtractionStream(origStream);
					}
				}
				finally
				{
					FDiscardOutput = origDiscardOutput;
				}
			}
		}
	}
	
	public void setASiCOptions(int value)
	{
		FASiCOptions = value;
	}
	
	public void setGenerateMetaInfEntry(boolean value)
	{
		FGenerateMetaInfEntry = value;
	}
	
	public void setOnAfterXAdESSign(TSBASiCXAdESAfterSignEvent value)
	{
		value.fpcDeepCopy(FOnAfterXAdESSign);
	}
	
	public void setOnBeforeManifestPrepared(TSBASiCBeforeManifestPreparedEvent value)
	{
		value.fpcDeepCopy(FOnBeforeManifestPrepared);
	}
	
	public void setOnBeforeXAdESSign(TSBASiCXAdESBeforeSignEvent value)
	{
		value.fpcDeepCopy(FOnBeforeXAdESSign);
	}
	
	public void setOnExternalCAdESSign(TSBASiCCAdESExternalSignEvent value)
	{
		value.fpcDeepCopy(FOnExternalCAdESSign);
	}
	
	public void setOnExternalXAdESSign(TSBASiCXAdESExternalSignEvent value)
	{
		value.fpcDeepCopy(FOnExternalXAdESSign);
	}
	
	public void setOnManifestPrepared(TSBASiCManifestPreparedEvent value)
	{
		value.fpcDeepCopy(FOnManifestPrepared);
	}
	
	public void setOnPrepareXAdESSignature(TSBASiCXAdESPrepareSignatureEvent value)
	{
		value.fpcDeepCopy(FOnPrepareXAdESSignature);
	}
	
	/**
	 * Overrides the detected or extension-based form. It affects later add, sign and validate
	 * calls but does not parse anything again.
	 */
	public final void setSignatureForm(TSBASiCSignatureForm value)
	{
		FSignatureForm = value;
	}
	
	public void setUpdateMode(boolean value)
	{
		FUpdateMode = value;
	}
	
	/**
	 * Validates every signature in getASiCSignatures order. Results are stored on the signatures,
	 * and the returned values are not collected.
	 */
	public final void validateAllSignatures(boolean performIntegrityCheck)
	{
		{
			int lastSigIndex = (getASiCSignatureCount() - 1);
			int sigIndex = -1;
			if (lastSigIndex >= 0)
			{
				do
				{
					sigIndex++;
					validate(getASiCSignatures(sigIndex), performIntegrityCheck);
				}
				while (!(lastSigIndex <= sigIndex));
			}
		}
	}
	
	/**
	 * In ASiC-E the name is signature.p7s, or signature.p7m when aoUseP7MExtensionForExtendedCAdES
	 * is set, numbered if taken. In ASiC-S the top-level directory must hold between 1 and 3
	 * entries with one non-service entry. For example, mimetype, META-INF and one document pass; a
	 * second document fails. There must also be no existing CAdES signature and no
	 * META-INF/signature.p7s entry.
	 */
	public final TElASiCCAdESSignature addCAdESSignature()
	{
		TElASiCCAdESSignature result;
		result = null;
		String filename = "";
		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			filename = nextAvailableFilename("signature", ((FASiCOptions & SBASiCContainer.aoUseP7MExtensionForExtendedCAdES) != SBASiCContainer.aoUseP7MExtensionForExtendedCAdES) ? "p7s" : "p7m");
		}
		else
		{
			if ((getDirectory().getEntriesCount() > 3) || (getDirectory().getEntriesCount() < 1))
			{
				throw new EElASiCError("ASiC-S can be used only with single document in archive");
			}
			{
				int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
				int i = -1;
				if (lastEntryIndex >= 0)
				{
					int entryCount = 0;
					do
					{
						i++;
						if (!isServiceEntry(getDirectory().getEntries(i)))
						{
							if (entryCount > 0)
							{
								throw new EElASiCError("ASiC-S can be used only with single document in archive");
							}
							entryCount++;
						}
					}
					while (!(lastEntryIndex <= i));
				}
			}
			if (getCAdESSignatureCount() > 0)
			{
				throw new EElASiCError("Only one CAdES signature is allowed in ASiC-S");
			}
			String[] pathParts = new String[3];
			pathParts[0] = SBASiCContainer.ASiCMETAINF;
			pathParts[1] = "/";
			pathParts[2] = "signature.p7s";
			String[] pathHolder = new String[1];
			pathHolder[0] = "";
			ArrayHelper.concat(pathHolder, pathParts);
			if (getDirectory().entryWithPath(pathHolder[0]) != null)
			{
				throw new EElASiCError("Archive already contains entry with ASiC-S CAdES signature path");
			}
			filename = "signature.p7s";
		}
		result = new TElASiCCAdESSignature();
		// The CMS message starts empty; signers are added to it later, and the file entry is
		// created by internalAddSignatureEntries.
		result.getCMSMessage().createNew(SBUtils.emptyArray(), 0, 0);
		result.setFileName(filename);
		FCAdESSignatures.add(result);
		return result;
	}
	
	/**
	 * Same ASiC-S checks as addCAdESSignature, but for one timestamp at META-INF/timestamp.tst. In
	 * ASiC-E, names come from nextAvailableFilename as timestamp.tst, timestamp1.tst and so on.
	 * The client is required because the timestamp is requested from it at save time.
	 */
	public final TElASiCTimestamp addTimestamp(TElCustomTSPClient client)
	{
		TElASiCTimestamp result;
		result = null;
		String filename = "";
		if (client == null)
		{
			throw new EElASiCError("Invalid parameter");
		}
		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			filename = nextAvailableFilename("timestamp", "tst");
		}
		else
		{
			if ((getDirectory().getEntriesCount() > 3) || (getDirectory().getEntriesCount() < 1))
			{
				throw new EElASiCError("ASiC-S can be used only with single document in archive");
			}
			{
				int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
				int i = -1;
				if (lastEntryIndex >= 0)
				{
					int entryCount = 0;
					do
					{
						i++;
						if (!isServiceEntry(getDirectory().getEntries(i)))
						{
							if (entryCount > 0)
							{
								throw new EElASiCError("ASiC-S can be used only with single document in archive");
							}
							entryCount++;
						}
					}
					while (!(lastEntryIndex <= i));
				}
			}
			if (getTimestampCount() > 0)
			{
				throw new EElASiCError("Only one timestamp is allowed in ASiC");
			}
			String[] pathHolder = new String[1];
			pathHolder[0] = "";
			String[] pathParts = new String[3];
			pathParts[0] = SBASiCContainer.ASiCMETAINF;
			pathParts[1] = "/";
			pathParts[2] = "timestamp.tst";
			ArrayHelper.concat(pathHolder, pathParts);
			if (getDirectory().entryWithPath(pathHolder[0]) != null)
			{
				throw new EElASiCError("Archive already contains entry with ASiC-S timestamp path");
			}
			filename = "timestamp.tst";
		}
		result = new TElASiCTimestamp(client);
		result.setFileName(filename);
		FTimestamps.add(result);
		return result;
	}
	
	/**
	 * Collects the entries whose hash items are still empty and extracts each one with output
	 * discarded, so that only the hashing units see the data. With a null signature, every empty
	 * item counts. A XAdES signature counts entries referenced by any of its signature entries; in
	 * ASiC-S the signed entry counts; in ASiC-E the manifest file and the manifest's references
	 * count.
	 */
	public final void calculateMissingHashes(TElASiCSignature thisSig)
	{
		boolean origDiscardOutput = FDiscardOutput;
		int i;
		TElASiCEntryHashInfo hashInfo;
		TElASiCXAdESSignature xadesSig;
		int signatureIndex;
		int referenceIndex;
		boolean missed;
		FDiscardOutput = true;
		ArrayList missingEntries = new ArrayList();
		try
		{
			{
				int lastHashIndex = (FHashes.getCount() - 1);
				i = -1;
				if (lastHashIndex >= 0)
				{
					do
					{
						i++;
						hashInfo = ((TElASiCEntryHashInfo)(FHashes.getItem(i)));
						{
							byte[] currentHash = hashInfo.getHash();
							if (currentHash == null || currentHash.length == 0)
							{
								if (thisSig == null)
								{
									missingEntries.add(hashInfo.getEntry());
								}
								else if ((thisSig.getSignatureType().fpcOrdinal() != 0) && (thisSig.getSignatureType().fpcOrdinal() != 1))
								{
									xadesSig = ((TElASiCXAdESSignature)(thisSig));
									{
										int lastSignatureIndex = (xadesSig.getSignatureEntryCount() - 1);
										signatureIndex = -1;
										if (lastSignatureIndex >= 0)
										{
											// missed stops the scan over signature entries after
											// the first reference that matches this hash item, so
											// the entry is added only once for it.
											missed = false;
											do
											{
												signatureIndex++;
												{
													int lastReferenceIndex = (xadesSig.getSignatureEntries(signatureIndex).getReferenceCount() - 1);
													referenceIndex = -1;
													if (lastReferenceIndex >= 0)
													{
														do
														{
															referenceIndex++;
															if (hashInfo.getEntry() == xadesSig.getSignatureEntries(signatureIndex).getReferences(referenceIndex).getEntry())
															{
																missingEntries.add(hashInfo.getEntry());
																missed = true;
																break;
															}
														}
														while (!(lastReferenceIndex <= referenceIndex));
													}
												}
											}
											while (!((lastSignatureIndex <= signatureIndex) || missed));
										}
									}
								}
								else if ((getSignatureForm() == TSBASiCSignatureForm.asfSimple) && (aSiCSSignedEntry() == hashInfo.getEntry()))
								{
									missingEntries.add(hashInfo.getEntry());
								}
								else if ((getSignatureForm() == TSBASiCSignatureForm.asfExtended) && (thisSig.getManifest() != null))
								{
									if (hashInfo.getEntry() == thisSig.getManifest().getFileEntry())
									{
										missingEntries.add(hashInfo.getEntry());
									}
									{
										int lastReferenceIndex = (thisSig.getManifest().getReferenceCount() - 1);
										referenceIndex = -1;
										if (lastReferenceIndex >= 0)
										{
											do
											{
												referenceIndex++;
												if (hashInfo.getEntry() == thisSig.getManifest().getReferences(referenceIndex).getEntry())
												{
													missingEntries.add(hashInfo.getEntry());
													break;
												}
											}
											while (!(lastReferenceIndex <= referenceIndex));
										}
									}
								}
							}
						}
					}
					while (!(lastHashIndex <= i));
				}
			}
			{
				int lastMissingIndex = (missingEntries.getCount() - 1);
				i = -1;
				if (lastMissingIndex >= 0)
				{
					do
					{
						i++;
						if (FSameArchive && FCompressing)
						{
							// extraction moves the shared work stream, so its position is restored afterwards
							long pos;
							pos = FWorkStream.getPosition();
							extract((TElZipArchiveDirectoryEntry)(missingEntries.getItem(i)), "");
							FWorkStream.setPosition(pos);
						}
						else
						{
							extract((TElZipArchiveDirectoryEntry)(missingEntries.getItem(i)), "");
						}
					}
					while (!(lastMissingIndex <= i));
				}
			}
		}
		finally
		{
			FDiscardOutput = origDiscardOutput;
			Object[] listHolder = { missingEntries };
			SBUtils.freeAndNil(listHolder);
			missingEntries = ((ArrayList)(listHolder[0]));
		}
	}
	
	/**
	 * Frees every signature object and empties the three lists. Their archive entries are not
	 * removed.
	 */
	public final void clearASiCSignatures()
	{
		{
			int lastSigIndex = (getTimestampCount() - 1);
			int sigIndex = -1;
			if (lastSigIndex >= 0)
			{
				do
				{
					sigIndex++;
					getTimestamps(sigIndex).Free();
				}
				while (!(lastSigIndex <= sigIndex));
			}
		}
		FTimestamps.clear();
		{
			int lastSigIndex = (getCAdESSignatureCount() - 1);
			int sigIndex = -1;
			if (lastSigIndex >= 0)
			{
				do
				{
					sigIndex++;
					getCAdESSignatures(sigIndex).Free();
				}
				while (!(lastSigIndex <= sigIndex));
			}
		}
		FCAdESSignatures.clear();
		{
			int lastSigIndex = (getXAdESSignatureCount() - 1);
			int sigIndex = -1;
			if (lastSigIndex >= 0)
			{
				do
				{
					sigIndex++;
					getXAdESSignatures(sigIndex).Free();
				}
				while (!(lastSigIndex <= sigIndex));
			}
		}
		FXAdESSignatures.clear();
	}
	
	public final void clearHashes()
	{
		{
			int lastHashIndex = (FHashes.getCount() - 1);
			int hashIndex = -1;
			if (lastHashIndex >= 0)
			{
				do
				{
					hashIndex++;
					((TElASiCEntryHashInfo)(FHashes.getItem(hashIndex))).Free();
				}
				while (!(lastHashIndex <= hashIndex));
			}
		}
		FHashes.clear();
	}
	
	public final void clearManifests()
	{
		{
			int lastManifestIndex = (FManifests.getCount() - 1);
			int sigIndex = -1;
			if (lastManifestIndex >= 0)
			{
				do
				{
					sigIndex++;
					((TElASiCManifest)(FManifests.getItem(sigIndex))).Free();
				}
				while (!(lastManifestIndex <= sigIndex));
			}
		}
		FManifests.clear();
	}
	
	/**
	 * The base archive is closed before the ASiC objects are freed. Destroy calls the clear
	 * methods again, which then find empty lists, before freeing the lists themselves.
	 */
	@Override
	public void close()
	{
		super.close();
		clearASiCSignatures();
		clearHashes();
		clearManifests();
	}
	
	@Override
	public void Destroy()
	{
		if (getOpened())
		{
			close();
		}
		clearASiCSignatures();
		clearHashes();
		clearManifests();
		Object[] timestampsHolder = { FTimestamps };
		SBUtils.freeAndNil(timestampsHolder);
		FTimestamps = ((ArrayList)(timestampsHolder[0]));
		Object[] cadesHolder = { FCAdESSignatures };
		SBUtils.freeAndNil(cadesHolder);
		FCAdESSignatures = ((ArrayList)(cadesHolder[0]));
		Object[] xadesHolder = { FXAdESSignatures };
		SBUtils.freeAndNil(xadesHolder);
		FXAdESSignatures = ((ArrayList)(xadesHolder[0]));
		Object[] manifestsHolder = { FManifests };
		SBUtils.freeAndNil(manifestsHolder);
		FManifests = ((ArrayList)(manifestsHolder[0]));
		Object[] hashesHolder = { FHashes };
		SBUtils.freeAndNil(hashesHolder);
		FHashes = ((ArrayList)(hashesHolder[0]));
		super.Destroy();
	}
	
	/**
	 * UTF-8 file names are enabled so that signature and manifest URIs written as UTF-8 match the
	 * stored entry names.
	 */
	public TElASiCContainer()
	{
		super();
		FUseUTF8Filenames = true;
		FASiCOptions = 0;
		FUpdateMode = false;
	}
	
	public TElASiCContainer(TSBBaseObject owner)
	{
		super();
		FUseUTF8Filenames = true;
		FASiCOptions = 0;
		FUpdateMode = false;
	}
	
	/**
	 * The mimetype entry is created first and stored uncompressed (ZIP method 0). internalCompress
	 * fills its data later for new archives. A META-INF directory is added only when META-INF
	 * entries are generated.
	 */
	@Override
	public void createArchive()
	{
		TElZipArchiveDirectoryEntry entry;
		super.createArchive();
		entry = getDirectory().addNewEntry(SBASiCContainer.ASiCMimeTypeEntry);
		entry.setIsDirectory(false);
		entry.setCompressionMethod(0);
		if (FGenerateMetaInfEntry)
		{
			getDirectory().addNewEntry(SBASiCContainer.ASiCMETAINF).setIsDirectory(true);
		}
	}
	
	/**
	 * Hashers are inserted at index 0, each writing into the unit that was first before it. Entry
	 * data therefore passes through every hasher before compression, and the hashes cover the
	 * uncompressed bytes.
	 */
	@Override
	public void createCompressionProcessingUnits(TElZipArchiveDirectoryEntry entry)
	{
		super.createCompressionProcessingUnits(entry);
		{
			int hindex;
			int lastHashIndex = (FHashes.getCount() - 1);
			hindex = -1;
			if (lastHashIndex >= 0)
			{
				do
				{
					hindex++;
					TElASiCEntryHashInfo hashInfo;
					hashInfo = ((TElASiCEntryHashInfo)(FHashes.getItem(hindex)));
					if (hashInfo.getEntry() == entry)
					{
						TElASiCHashingUnit hashingUnit;
						hashingUnit = new TElASiCHashingUnit();
						hashingUnit.setProcessingEntry(entry);
						hashingUnit.setHashInfo(hashInfo);
						hashingUnit.setOutputProcessingUnit(((TElZipProcessingUnit)(FProcessingUnits.getItem(0))));
						hashingUnit.setCryptoProviderManager(getCryptoProviderManager());
						hashingUnit.initializeProcessing();
						FProcessingUnits.insert(0, hashingUnit);
					}
				}
				while (!(lastHashIndex <= hindex));
			}
		}
	}
	
	public final void createContainer()
	{
		createArchive();
	}
	
	/**
	 * Manifests are removed first, with their signatures kept but unlinked; then the signatures
	 * are removed, always from the end of the combined list.
	 */
	public final void deleteAllSignatures()
	{
		while (getManifestCount() > 0)
		{
			deleteManifest(getManifests(getManifestCount() - 1), false);
		}
		while (getASiCSignatureCount() > 0)
		{
			deleteSignature(getASiCSignatures(getASiCSignatureCount() - 1));
		}
	}
	
	/**
	 * Either unlinks the manifest's signature or deletes it as well, then removes the manifest
	 * from the list and its file entry from its parent directory. The manifest object itself is
	 * not freed here.
	 */
	public final void deleteManifest(TElASiCManifest manifest, boolean deleteSignature)
	{
		TElZipArchiveDirectoryEntry entry;
		entry = null;
		int i;
		if (manifest.getSignature() != null)
		{
			if (!deleteSignature)
			{
				manifest.getSignature().setManifest(null);
			}
			else
			{
				deleteSignature(manifest.getSignature());
			}
		}
		entry = manifest.getFileEntry();
		i = FManifests.indexOf(manifest);
		if (i >= 0)
		{
			FManifests.removeAt(i);
		}
		if (entry != null)
		{
			entry.getParent().removeEntry(entry);
		}
	}
	
	/**
	 * Unlinks the signature from its manifest, removes it from the list matching its type ordinal,
	 * and removes its file entry from its parent directory. The signature object is not freed
	 * here.
	 */
	public final void deleteSignature(TElASiCSignature signature)
	{
		TElZipArchiveDirectoryEntry entry;
		entry = null;
		int i;
		if (signature.getManifest() != null)
		{
			signature.getManifest().setSignature(null);
		}
		entry = signature.getFileEntry();
		switch (signature.getSignatureType().fpcOrdinal())
		{
			case 0:
				i = FTimestamps.indexOf(signature);
				if (i >= 0)
				{
					FTimestamps.removeAt(i);
				}
				break;
			case 1:
				i = FCAdESSignatures.indexOf(signature);
				if (i >= 0)
				{
					FCAdESSignatures.removeAt(i);
				}
				break;
			case 2:
				i = FXAdESSignatures.indexOf(signature);
				if (i >= 0)
				{
					FXAdESSignatures.removeAt(i);
				}
				break;
		}
		if (entry != null)
		{
			entry.getParent().removeEntry(entry);
		}
	}
	
	public int getASiCOptions()
	{
		int result;
		result = FASiCOptions;
		return result;
	}
	
	public final int getASiCSignatureCount()
	{
		int result;
		int count;
		count = FTimestamps.getCount();
		count += FXAdESSignatures.getCount();
		count += FCAdESSignatures.getCount();
		result = count;
		return result;
	}
	
	/**
	 * The index runs over CAdES, then XAdES, then timestamps. For example, with 2 CAdES, 1 XAdES
	 * and 1 timestamp, indexes 0 and 1 are CAdES, 2 is XAdES, 3 is the timestamp, and 4 or a
	 * negative index returns null.
	 */
	public final TElASiCSignature getASiCSignatures(int index)
	{
		TElASiCSignature result;
		result = null;
		int i;
		if (index < 0)
		{
			return result;
		}
		i = index;
		if (FCAdESSignatures.getCount() > i)
		{
			result = ((TElASiCSignature)(FCAdESSignatures.getItem(i)));
			return result;
		}
		i -= FCAdESSignatures.getCount();
		if (FXAdESSignatures.getCount() > i)
		{
			result = ((TElASiCSignature)(FXAdESSignatures.getItem(i)));
			return result;
		}
		i -= FXAdESSignatures.getCount();
		if (FTimestamps.getCount() > i)
		{
			result = ((TElASiCSignature)(FTimestamps.getItem(i)));
			return result;
		}
		return result;
	}
	
	public final int getCAdESSignatureCount()
	{
		int result;
		result = FCAdESSignatures.getCount();
		return result;
	}
	
	public final TElASiCCAdESSignature getCAdESSignatures(int index)
	{
		TElASiCCAdESSignature result;
		result = null;
		if ((index < 0) || (FCAdESSignatures.getCount() <= index))
		{
			return result;
		}
		result = ((TElASiCCAdESSignature)(FCAdESSignatures.getItem(index)));
		return result;
	}
	
	public boolean getGenerateMetaInfEntry()
	{
		boolean result;
		result = FGenerateMetaInfEntry;
		return result;
	}
	
	public final int getManifestCount()
	{
		int result;
		result = FManifests.getCount();
		return result;
	}
	
	public final TElASiCManifest getManifests(int index)
	{
		TElASiCManifest result;
		result = null;
		if ((index < 0) || (FManifests.getCount() <= index))
		{
			return result;
		}
		result = ((TElASiCManifest)(FManifests.getItem(index)));
		return result;
	}
	
	public TSBASiCXAdESAfterSignEvent getOnAfterXAdESSign()
	{
		TSBASiCXAdESAfterSignEvent result;
		result = new TSBASiCXAdESAfterSignEvent();
		FOnAfterXAdESSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCBeforeManifestPreparedEvent getOnBeforeManifestPrepared()
	{
		TSBASiCBeforeManifestPreparedEvent result;
		result = new TSBASiCBeforeManifestPreparedEvent();
		FOnBeforeManifestPrepared.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCXAdESBeforeSignEvent getOnBeforeXAdESSign()
	{
		TSBASiCXAdESBeforeSignEvent result;
		result = new TSBASiCXAdESBeforeSignEvent();
		FOnBeforeXAdESSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCCAdESExternalSignEvent getOnExternalCAdESSign()
	{
		TSBASiCCAdESExternalSignEvent result;
		result = new TSBASiCCAdESExternalSignEvent();
		FOnExternalCAdESSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCXAdESExternalSignEvent getOnExternalXAdESSign()
	{
		TSBASiCXAdESExternalSignEvent result;
		result = new TSBASiCXAdESExternalSignEvent();
		FOnExternalXAdESSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCManifestPreparedEvent getOnManifestPrepared()
	{
		TSBASiCManifestPreparedEvent result;
		result = new TSBASiCManifestPreparedEvent();
		FOnManifestPrepared.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCXAdESPrepareSignatureEvent getOnPrepareXAdESSignature()
	{
		TSBASiCXAdESPrepareSignatureEvent result;
		result = new TSBASiCXAdESPrepareSignatureEvent();
		FOnPrepareXAdESSignature.fpcDeepCopy(result);
		return result;
	}
	
	public TSBASiCSignatureForm getSignatureForm()
	{
		TSBASiCSignatureForm result = TSBASiCSignatureForm.asfUnknown;
		result = FSignatureForm;
		return result;
	}
	
	public final int getTimestampCount()
	{
		int result;
		result = FTimestamps.getCount();
		return result;
	}
	
	public final TElASiCTimestamp getTimestamps(int index)
	{
		TElASiCTimestamp result;
		result = null;
		if ((index < 0) || (FTimestamps.getCount() <= index))
		{
			return result;
		}
		result = ((TElASiCTimestamp)(FTimestamps.getItem(index)));
		return result;
	}
	
	public boolean getUpdateMode()
	{
		boolean result;
		result = FUpdateMode;
		return result;
	}
	
	public final int getXAdESSignatureCount()
	{
		int result;
		result = FXAdESSignatures.getCount();
		return result;
	}
	
	public final TElASiCXAdESSignature getXAdESSignatures(int index)
	{
		TElASiCXAdESSignature result;
		result = null;
		if ((index < 0) || (FXAdESSignatures.getCount() <= index))
		{
			return result;
		}
		result = ((TElASiCXAdESSignature)(FXAdESSignatures.getItem(index)));
		return result;
	}
	
	/**
	 * Adds META-INF/name as an unparsed path when META-INF entries are not generated, or as a
	 * parsed entry under the META-INF directory otherwise. The entry takes the container's
	 * compression method and level.
	 */
	public TElZipArchiveDirectoryEntry addMetaInfEntry(String name)
	{
		TElZipArchiveDirectoryEntry result;
		if (!FGenerateMetaInfEntry)
		{
			String[] pathHolder = new String[1];
			pathHolder[0] = "";
			String[] pathParts = new String[3];
			pathParts[0] = SBASiCContainer.ASiCMETAINF;
			pathParts[1] = "/";
			pathParts[2] = name;
			ArrayHelper.concat(pathHolder, pathParts);
			result = getDirectory().addUnparsedEntry(pathHolder[0]);
		}
		else
		{
			String[] pathHolder = new String[1];
			pathHolder[0] = "";
			String[] pathParts = new String[3];
			pathParts[0] = SBASiCContainer.ASiCMETAINF;
			pathParts[1] = "/";
			pathParts[2] = name;
			ArrayHelper.concat(pathHolder, pathParts);
			result = getDirectory().addEntry(pathHolder[0]);
		}
		result.setCompressionMethod(getCompressionAlgorithm());
		result.setCompressionLevel(getCompressionLevel());
		return result;
	}
	
	/**
	 * In ASiC-E, the file name comes from nextAvailableFilename with the prefix signatures. In
	 * ASiC-S, the same single-document checks as addCAdESSignature apply, with one XAdES signature
	 * at META-INF/signatures.xml. One signature entry is created for the given certificate.
	 */
	public final TElASiCXAdESSignature addXAdESSignature(TElX509Certificate certificate, TElCustomCertStorage chain, short aSignatureMethod, int aHashAlgorithm)
	{
		TElASiCXAdESSignature result;
		String filename = "";
		int i;
		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			filename = nextAvailableFilename("signatures", "xml");
		}
		else
		{
			if ((getDirectory().getEntriesCount() > 3) || (getDirectory().getEntriesCount() < 1))
			{
				throw new EElASiCError("ASiC-S can be used only with single document in archive");
			}
			{
				int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
				int entryIndex = -1;
				if (lastEntryIndex >= 0)
				{
					int entryCount = 0;
					do
					{
						entryIndex++;
						if (!isServiceEntry(getDirectory().getEntries(entryIndex)))
						{
							if (entryCount > 0)
							{
								throw new EElASiCError("ASiC-S can be used only with single document in archive");
							}
							entryCount++;
						}
					}
					while (!(lastEntryIndex <= entryIndex));
				}
			}
			if (getXAdESSignatureCount() > 0)
			{
				throw new EElASiCError("Only one XAdES signature is allowed in ASiC-S");
			}
			String[] pathParts = new String[3];
			pathParts[0] = SBASiCContainer.ASiCMETAINF;
			pathParts[1] = "/";
			pathParts[2] = "signatures.xml";
			String[] pathHolder = new String[1];
			pathHolder[0] = "";
			ArrayHelper.concat(pathHolder, pathParts);
			if (getDirectory().entryWithPath(pathHolder[0]) != null)
			{
				throw new EElASiCError("Archive already contains entry with ASiC-S XAdES signature path");
			}
			filename = "signatures.xml";
		}
		result = new TElASiCXAdESSignature();
		result.setFileName(filename);
		FXAdESSignatures.add(result);
		i = result.addSignatureEntry(certificate, chain, aSignatureMethod, aHashAlgorithm);
		// In ASiC-S the single signed entry becomes the only reference. In ASiC-E the caller must
		// add references to the returned signature's entry.
		if (FSignatureForm == TSBASiCSignatureForm.asfSimple)
		{
			result.getSignatureEntries(i).addReference(aSiCSSignedEntry());
		}
		return result;
	}
	
	/**
	 * Returns the first top-level entry that is not a service entry, or null when there is none.
	 * It raises an error outside ASiC-S.
	 */
	public final TElZipArchiveDirectoryEntry aSiCSSignedEntry()
	{
		TElZipArchiveDirectoryEntry result;
		result = null;
		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			throw new EElASiCError("Operation is applicable only to ASiC-S signature form");
		}
		{
			int lastEntryIndex = (getDirectory().getEntriesCount() - 1);
			int i = -1;
			if (lastEntryIndex >= 0)
			{
				do
				{
					i++;
					if (!isServiceEntry(getDirectory().getEntries(i)))
					{
						result = getDirectory().getEntries(i);
						return result;
					}
				}
				while (!(lastEntryIndex <= i));
			}
		}
		return result;
	}
	
	/**
	 * Registers a hash for every reference that names an archive entry. Manifests signed by
	 * signature type ordinal 2 are skipped because their OpenDocument form carries no digests.
	 */
	public final void addHashInfosForManifest(TElASiCManifest manifest)
	{
		if ((manifest != null) && (manifest.getSignature().getSignatureType().fpcOrdinal() != 2))
		{
			int lastRefIndex = (manifest.getReferenceCount() - 1);
			int refIndex = -1;
			if (lastRefIndex >= 0)
			{
				do
				{
					refIndex++;
					TElASiCDataObjectReference reference = manifest.getReferences(refIndex);
					if (reference.getEntry() != null)
					{
						addHashInfo(reference.getEntry(), reference.getHashAlgorithm());
					}
				}
				while (!(lastRefIndex <= refIndex));
			}
		}
	}
	
	/**
	 * Classifies a META-INF file by name masks, tested in this order: ASiCManifest*.xml and
	 * manifest*.xml become manifests, *signatures*.xml becomes a XAdES signature, and anything
	 * else is ignored. In flat mode, the unparsed path with reversed slashes is matched against a
	 * META-INF/ mask instead of the bare file name. Timestamps and CAdES files are not picked up
	 * here.
	 */
	private void parseSignatureEntryExtended(TElZipArchiveDirectoryEntry entry, boolean flatMode)
	{
		boolean isManifest;
		if ((!flatMode && SBStrUtils.filenameMatchesMask(entry.getFileName(), "ASiCManifest*.xml", false))
				|| (flatMode && SBStrUtils.filenameMatchesMask(SBStrUtils.zipPathReverseSlashes(entry.getUnparsedPath()), SBASiCContainer.ASiCMETAINF + "/ASiCManifest*.xml", false)))
		{
			isManifest = true;
		}
		else if ((!flatMode && SBStrUtils.filenameMatchesMask(entry.getFileName(), "manifest*.xml", false))
				|| (flatMode && SBStrUtils.filenameMatchesMask(SBStrUtils.zipPathReverseSlashes(entry.getUnparsedPath()), SBASiCContainer.ASiCMETAINF + "/manifest*.xml", false)))
		{
			isManifest = true;
		}
		else if ((!flatMode && SBStrUtils.filenameMatchesMask(entry.getFileName(), "*signatures*.xml", false))
				|| (flatMode && SBStrUtils.filenameMatchesMask(SBStrUtils.zipPathReverseSlashes(entry.getUnparsedPath()), SBASiCContainer.ASiCMETAINF + "/*signatures*.xml", false)))
		{
			isManifest = false;
		}
		else
		{
			return;
		}
		if (isManifest)
		{
			TElASiCManifest manifest = new TElASiCManifest();
			manifest.setContents(extractContents(entry));
			manifest.setFileName(entry.getFileName());
			manifest.setFileEntry(entry);
			FManifests.add(manifest);
		}
		else
		{
			TElASiCXAdESSignature sig = new TElASiCXAdESSignature();
			sig.setContents(extractContents(entry));
			sig.setFileName(entry.getFileName());
			sig.setFileEntry(entry);
			FXAdESSignatures.add(sig);
		}
	}
	
	/**
	 * ASiC-S uses the exact names timestamp.tst, signature.p7s and signatures.xml, compared
	 * against the full META-INF path in flat mode. Directories are skipped, and each matching
	 * file's bytes are read at once.
	 */
	private void parseSignatureEntrySimple(TElZipArchiveDirectoryEntry entry, boolean flatMode)
	{
		if (!entry.getIsDirectory())
		{
			if ((!flatMode && SBStrUtils.stringEquals(entry.getFileName(), "timestamp.tst"))
					|| (flatMode && SBStrUtils.stringEquals(SBStrUtils.zipPathReverseSlashes(entry.getUnparsedPath()), SBASiCContainer.ASiCMETAINF + "/" + "timestamp.tst")))
			{
				TElASiCSignature sig = new TElASiCTimestamp();
				sig.setContents(extractContents(entry));
				sig.setFileName(entry.getFileName());
				sig.setFileEntry(entry);
				FTimestamps.add(sig);
			}
		}
		if (!entry.getIsDirectory())
		{
			if ((!flatMode && SBStrUtils.stringEquals(entry.getFileName(), "signature.p7s"))
					|| (flatMode && SBStrUtils.stringEquals(SBStrUtils.zipPathReverseSlashes(entry.getUnparsedPath()), SBASiCContainer.ASiCMETAINF + "/" + "signature.p7s")))
			{
				TElASiCSignature sig = new TElASiCCAdESSignature();
				sig.setContents(extractContents(entry));
				sig.setFileName(entry.getFileName());
				sig.setFileEntry(entry);
				FCAdESSignatures.add(sig);
			}
		}
		if (!entry.getIsDirectory())
		{
			if ((!flatMode && SBStrUtils.stringEquals(entry.getFileName(), "signatures.xml"))
					|| (flatMode && SBStrUtils.stringEquals(SBStrUtils.zipPathReverseSlashes(entry.getUnparsedPath()), SBASiCContainer.ASiCMETAINF + "/" + "signatures.xml")))
			{
				TElASiCSignature sig = new TElASiCXAdESSignature();
				sig.setContents(extractContents(entry));
				sig.setFileName(entry.getFileName());
				sig.setFileEntry(entry);
				FXAdESSignatures.add(sig);
			}
		}
	}
	
	/**
	 * Copies the transforms of the first hash item for the same entry and algorithm that is marked
	 * as transformed. Nothing is copied when no such item exists or its chain is null.
	 */
	private void setupRefTransforms(TElXMLReference reference, TElZipArchiveDirectoryEntry entry, int hashAlgorithm)
	{
		int lastHashIndex = (FHashes.getCount() - 1);
		int hashIndex = -1;
		if (lastHashIndex >= 0)
		{
			do
			{
				hashIndex++;
				TElASiCEntryHashInfo hashInfo = ((TElASiCEntryHashInfo)(FHashes.getItem(hashIndex)));
				if ((hashInfo.getEntry() == entry) && (hashInfo.getHashAlgorithm() == hashAlgorithm) && hashInfo.getEntryTransformed())
				{
					TElXMLTransformChain transformChain = hashInfo.FTransformChain;
					if (transformChain == null)
					{
						return;
					}
					transformChain.copyTransforms(reference.getTransformChain(), "");
					return;
				}
			}
			while (!(lastHashIndex <= hashIndex));
		}
	}
	
	/**
	 * Each do* method passes the container as sender and does nothing when no handler is assigned.
	 */
	protected void doPrepareXAdESSignature(TElXMLSigner signer, TElXAdESSigner xadesSigner)
	{
		if (FOnPrepareXAdESSignature.method.method == null)
			return;
		FOnPrepareXAdESSignature.invoke(this, signer, xadesSigner);
	}
	
	protected void doBeforeXAdESSign(TElXMLSigner signer, TElXAdESSigner xadesSigner)
	{
		if (FOnBeforeXAdESSign.method.method == null)
			return;
		FOnBeforeXAdESSign.invoke(this, signer, xadesSigner);
	}
	
	protected void doAfterXAdESSign(TElXMLSigner signer, TElXAdESSigner xadesSigner)
	{
		if (FOnAfterXAdESSign.method.method == null)
			return;
		FOnAfterXAdESSign.invoke(this, signer, xadesSigner);
	}
	
	protected void doBeforeManifestPrepared(TElOpenDocumentXMLManifest Manifest)
	{
		if (FOnBeforeManifestPrepared.method.method == null)
			return;
		FOnBeforeManifestPrepared.invoke(this, Manifest);
	}
	
	protected void doManifestPrepared(TElXMLDOMDocument Manifest)
	{
		if (FOnManifestPrepared.method.method == null)
			return;
		FOnManifestPrepared.invoke(this, Manifest);
	}
}
