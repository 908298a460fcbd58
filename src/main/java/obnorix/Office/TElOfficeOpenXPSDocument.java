/*
 * Models an OpenXPS package on top of the generic Open XML package. After the base class has read
 * the package, extractDocumentInfo reads the fixed document sequence part and builds one
 * fixed-document entry for each reference. It then collects signature definitions from the
 * definitions part related to each fixed document. Both lists are owned by this object: close
 * frees their items and empties them, and Destroy frees the lists themselves.
 * addSignatureDefinition writes a new definition into the definitions part of the fixed document
 * that holds the target page, creating and linking that part when none exists, and only then
 * registers the object in memory.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeOpenXPSDocument extends TElOfficeOpenXMLPackage
{
	/**
	 * Signature definitions owned by this document; filled on load from definitions parts and by
	 * addSignatureDefinition, then freed and cleared by close.
	 */
	ArrayList FSignatureDefinitions;
	
	/**
	 * Fixed documents in the order the sequence part lists them; index 0 is the default target
	 * when a definition has no page URI.
	 */
	ArrayList FFixedDocuments;
	
	public final int addSignatureDefinition(String intent, 
	String signerName, 
	String signingLocation, 
	Date signByUTC)
	{
		// Delegates with an empty page URI and origin 0,0, so the object overload falls back to
		// the first fixed document's definitions part.
		return addSignatureDefinition(intent, signerName, signingLocation, signByUTC, "", 0, 0);
	}
	
	/**
	 * Parses one definitions part and appends a definition object for every SignatureDefinition
	 * child element in the expected namespace; any other child is skipped, and a missing or wrong
	 * root throws 733235.
	 */
	public final void loadSignatureDefinitions(TElOfficePackagePart part)
	{
		TElStream stream = part.getStream();
		try 
		{
			// Reading starts at offset 0 wherever the part stream was left; the stream is closed
			// in the outer finally even when parsing fails.
			stream.setPosition(0);
			TElXMLDOMDocument document = new TElXMLDOMDocument();
			try 
			{
				document.loadFromStream(stream);
				TElXMLDOMElement element = document.getDocumentElement();
				if ((element == null) || !(element.getLocalName().equals("SignatureDefinitions")) || 
				!(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(element.
				getNamespaceURI()))) 
				{
					throw new EElOfficeDocumentError(733235, "Invalid Signature Definitions part");
				}
				TElXMLDOMNode node = element.getFirstChild();
				while (node != null) 
				{
					// Node type 1 is an element node in DOM numbering, so text and comment nodes
					// are passed over.
					if ((node.getNodeType() == 1) && node.getLocalName().equals("SignatureDefinition") && 
					SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(node.getNamespaceURI())) 
					{
						TElOfficeXMLSignatureDefinition definition = new TElOfficeXMLSignatureDefinition();
						try 
						{
							definition.loadFromXML((TElXMLDOMElement)node);
							// Values from the temporary XML helper are copied field by field into
							// a definition bound to this package; the helper itself is freed in
							// finally either way.
							TElOfficeOpenXPSSignatureDefinition signatureDefinition = new TElOfficeOpenXPSSignatureDefinition((TElOfficeOpenXMLPackage)this);
							FSignatureDefinitions.add_2(signatureDefinition);
							signatureDefinition.FSpotID = definition.getSpotID();
							signatureDefinition.FIntent = definition.getIntent();
							signatureDefinition.FPageURI = definition.getSpotLocation().getPageURI();
							signatureDefinition.FSignBy = definition.getSignBy();
							signatureDefinition.FSigningLocation = definition.getSigningLocation();
							signatureDefinition.FSignerName = definition.getSignerName();
							signatureDefinition.FStartX = definition.getSpotLocation().getStartX();
							signatureDefinition.FStartY = definition.getSpotLocation().getStartY();
						}
						finally
						{
							{
								Object[] o = new Object[]{ definition };
								SBUtils.freeAndNil(o);
								definition = (TElOfficeXMLSignatureDefinition)o[0];
							}
						}
					}
					node = node.getNextSibling();
				}
			}
			finally
			{
				{
					Object[] o = new Object[]{ document };
					SBUtils.freeAndNil(o);
					document = (TElXMLDOMDocument)o[0];
				}
			}
		}
		finally
		{
			part.closeStream();
		}
	}
	
	/**
	 * Builds a definition with a fresh random spot ID from the given values and hands it to the
	 * object overload, returning that overload's result.
	 */
	public final int addSignatureDefinition(String intent, 
		String signerName, 
		String signingLocation, 
		Date signByUTC, 
		String pageUri, 
		double startX, 
		double startY)
	{
		int result = 0;
		byte[] spotIdGUID = new byte[0];
		try 
		{
			TElOfficeOpenXPSSignatureDefinition definition = new TElOfficeOpenXPSSignatureDefinition(null);
			{
				// Grows the empty array to 16 bytes, the size of a GUID, and then fills all of
				// them with random bytes.
				spotIdGUID = (byte[])ArrayHelper.resizeArray(spotIdGUID, new byte[16], false, true);
				SBRandom.sbRndGenerate(spotIdGUID, (spotIdGUID != null) ? spotIdGUID.length : 0);
			}
			definition.setSpotIdGUID(SBUtils.bytesToGUID(spotIdGUID));
			definition.setSignByUTC(signByUTC);
			definition.setIntent(intent);
			definition.setSignerName(signerName);
			definition.setSigningLocation(signingLocation);
			definition.setPageURI(pageUri);
			definition.setStartX(startX);
			definition.setStartY(startY);
			try 
			{
				result = addSignatureDefinition(definition);
			}
			catch (Throwable e)
			{
				// The definition is owned by the document only once it has been added
				{
					Object[] o = new Object[]{ definition };
					SBUtils.freeAndNil(o);
					definition = (TElOfficeOpenXPSSignatureDefinition)o[0];
				}
				throw e;
			}
		}
		finally
		{
			{
				// Releases the temporary GUID buffer whether or not adding succeeded.
				byte[][] p = new byte[1][];
				ArrayHelper.initByteArrays(p, 0);
				p[0] = spotIdGUID;
				SBUtils.releaseArray(p);
			}
		}
		return result;
	}
	
	/**
	* Adds a new signature definition to the open XPS document.
	* 
	* @param signatureDefinition A reference to a newly created signature definition object.
	*/
	public final int addSignatureDefinition(TElOfficeOpenXPSSignatureDefinition signatureDefinition)
	{
		TElStream stream;
		// With no open package this fails with 733195 before any other check.
		if (FPackage == null) 
		{
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		}
		if (signatureDefinition == null) 
		{
			throw new EElOfficeDocumentError(733236, "No signature definition available");
		}
		TElOfficePackagePart fDPart = null;
		TElOfficePackagePart signatureDefinitionPart = null;
		// With no page URI the first fixed document is the default target; with no fixed documents
		// at all this stays null and ends in error 733233.
		if (((signatureDefinition.getPageURI() == null) || (signatureDefinition.
		getPageURI().length() == 0)) && (FFixedDocuments.getCount() > 0)) 
		{
			fDPart = FPackage.getPart(((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(0)).getURI());
		}
		// A matching page takes the first fixed document holding it; for example, with fixed
		// documents A (pages p1, p2) and B (p3) and page URI p3, A is scanned without a match and
		// B becomes the target. The inner break leaves only the page loop, so the outer check ends
		// the scan.
		for (int i = 0, stop_i = FFixedDocuments.getCount() - 1; i <= stop_i; i++) 
		{
			for (int j = 0, stop_j = ((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(i)).
			getCount() - 1; j <= stop_j; j++) 
			{
				if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXPSFixedDocument)
				FFixedDocuments.getItem(i)).getPageContent(j).getSource(), signatureDefinition.
				getPageURI()) == 0) 
				{
					fDPart = FPackage.getPart(((TElOfficeOpenXPSFixedDocument)FFixedDocuments.
					getItem(i)).getURI());
					break;
				}
			}
			if (fDPart != null) 
			{
				break;
			}
		}
		// Reached when the page URI matches no page in any fixed document, or when there are no
		// fixed documents.
		if (fDPart == null) 
		{
			throw new EElOfficeDocumentError(733233, "Fixed Document part not found");
		}
		// An existing definitions part is reused only when this relationship exists, its target
		// mode has ordinal 0 and its target is non-empty; the target is resolved against the fixed
		// document part's folder.
		TElOfficeOpenXMLRelationship relationship = fDPart.getRelationships().
			getRelationshipByType("http://schemas.microsoft.com/xps/2005/06/signature-definitions");
		if ((relationship != null) && (relationship.getTargetMode().fpcOrdinal() == 0))
		{
			String relTarget = relationship.getTarget();
			if ((relTarget != null) && (relTarget.length() != 0)) 
			{
				signatureDefinitionPart = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.
				getPartURIPath(fDPart.getURI()), SBOfficeXMLCore.convertPartIRIToURI(relationship.getTarget())));
			}
		}
		// No usable part was found, so a new one is created and linked from the fixed document.
		// The fixed default name is used when no part has it; otherwise, with folder P, the names
		// P/sig1.def, P/sig2.def and so on are tried in turn.
		if (signatureDefinitionPart == null) 
		{
			int c = 1;
			String partName = "/xmls/sig.def";
			if (FPackage.getPart(partName) != null) 
			{
				// Pick the first free sigN.def name next to the fixed document part
				String partURIPath = SBOfficeXMLCore.getPartURIPath(fDPart.getURI());
				// Ends only when a free name is found, counting up from 1.
				while (true) 
				{
					String[] candidate = new String[1];
					ArrayHelper.initStrings(candidate, 0);
					candidate[0] = "";
					String[] pieces = new String[4];
					ArrayHelper.initStrings(pieces, 0);
					pieces[0] = partURIPath;
					pieces[1] = "/sig";
					pieces[2] = SBStrUtils.intToStr(c);
					pieces[3] = ".def";
					ArrayHelper.concatStrings(candidate, pieces);
					if (FPackage.getPart(candidate[0]) == null) 
					{
						String[] name = new String[1];
						ArrayHelper.initStrings(name, 0);
						name[0] = partURIPath;
						String[] namePieces = new String[4];
						ArrayHelper.initStrings(namePieces, 0);
						namePieces[0] = partURIPath;
						namePieces[1] = "/sig";
						namePieces[2] = SBStrUtils.intToStr(c);
						namePieces[3] = ".def";
						ArrayHelper.concatStrings(name, namePieces);
						partName = name[0];
						break;
					}
					c++;
				}
			}
			// The relationship id is made unique among the fixed document's relationships, and the
			// target is stored relative to the fixed document's folder, so a later load resolves
			// it back to this part.
			signatureDefinitionPart = FPackage.createPart(partName, "application/vnd.ms-package.xpssignaturedefinitions+xml");
			fDPart.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(fDPart.getRelationships()), 
				SBOfficeXMLCore.getRelativePartURI(signatureDefinitionPart.getURI(), SBOfficeXMLCore.getPartURIPath(fDPart.getURI())), 
				"http://schemas.microsoft.com/xps/2005/06/signature-definitions");
			{
				String[] o = new String[1];
				ArrayHelper.initStrings(o, 0);
				o[0] = partName;
				SBUtils.releaseString(o);
			}
		}
		// Existing content is loaded first, so the new definition is appended after the
		// definitions already in the part.
		stream = signatureDefinitionPart.getStream(false);
		try 
		{
			stream.setPosition(0);
			TElXMLDOMDocument document = new TElXMLDOMDocument();
			try 
			{
				// A new or empty part has no XML to parse; the document stays empty and gets a
				// fresh SignatureDefinitions root below.
				if (SBStreams.streamSize(stream) > 0) 
				{
					document.loadFromStream(stream);
				}
				TElXMLDOMElement sigDefList = document.getDocumentElement();
				if (sigDefList == null) 
				{
					document.appendChild(document.createElementNS(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.
					getDefaultVersion(), "SignatureDefinitions"));
				}
				// Read again because the root may have just been appended; a root with another
				// name or namespace fails with 734210 before anything is written.
				sigDefList = document.getDocumentElement();
				if (!(sigDefList.getLocalName().equals("SignatureDefinitions")) || 
				!(SBOfficeXMLCore.oxpsSignatureDefinitionsNamespace.isEqual(sigDefList.
				getNamespaceURI()))) 
				{
					throw new EElOfficeXMLError(734210, "Invalid XML element");
				}
				// A temporary XML helper serializes the definition into one SignatureDefinition
				// element; it is freed in finally.
				TElOfficeXMLSignatureDefinition sigDef = new TElOfficeXMLSignatureDefinition();
				try 
				{
					sigDef.setSpotID(signatureDefinition.getSpotID());
					sigDef.setIntent(signatureDefinition.getIntent());
					sigDef.setSignBy(signatureDefinition.getSignBy());
					sigDef.setSigningLocation(signatureDefinition.getSigningLocation());
					sigDef.setSignerName(signatureDefinition.getSignerName());
					sigDef.getSpotLocation().setPageURI(signatureDefinition.getPageURI());
					sigDef.getSpotLocation().setStartX(signatureDefinition.getStartX());
					sigDef.getSpotLocation().setStartY(signatureDefinition.getStartY());
					sigDefList.appendChild(sigDef.saveToXML(document));
				}
				finally
				{
					{
						Object[] o = new Object[]{ sigDef };
						SBUtils.freeAndNil(o);
						sigDef = (TElOfficeXMLSignatureDefinition)o[0];
					}
				}
				// Rewrites from offset 0 and truncates at the end of the written XML, so no bytes
				// from longer earlier content remain.
				stream.setPosition(0);
				document.saveToStream(stream);
				stream.setLength(stream.getPosition());
			}
			finally
			{
				{
					Object[] o = new Object[]{ document };
					SBUtils.freeAndNil(o);
					document = (TElXMLDOMDocument)o[0];
				}
			}
		}
		finally
		{
			signatureDefinitionPart.closeStream();
		}
		// The definition is bound to the package and listed only after the part has been written,
		// so a failure above leaves the in-memory list unchanged.
		signatureDefinition.FPackage = (TElOfficeOpenXMLPackage)this;
		return FSignatureDefinitions.add_2(signatureDefinition);
	}
	
	/**
	 * Loads definitions from each fixed document's related definitions part. A part shared by
	 * several fixed documents is read only once, since URIs already seen are tracked. It then
	 * pairs handlers with definitions.
	 */
	public static final void extractSignatureDefinitions(ExtractInfoVars __frame)
	{
		TElStringList parts = new TElStringList();
		try 
		{
			TElOfficePackagePart part;
			for (int i = 0, stop_i = __frame.self.FFixedDocuments.getCount() - 1; i <= stop_i; i++) 
			{
				part = __frame.self.FPackage.getPart(((TElOfficeOpenXPSFixedDocument)__frame.self.
				FFixedDocuments.getItem(i)).getURI());
				part = __frame.self.FPackage.getRelatedPartByType(part, "http://schemas.microsoft.com/xps/2005/06/signature-definitions");
				if ((part != null) && (parts.indexOf(part.getURI()) < 0)) 
				{
					parts.add(part.getURI());
					__frame.self.loadSignatureDefinitions(part);
				}
			}
		}
		finally
		{
			{
				Object[] o = new Object[]{ parts };
				SBUtils.freeAndNil(o);
				parts = (TElStringList)o[0];
			}
		}
		// Each handler, in order, takes the first definition that has no handler yet and that it
		// reports as attached, and the handler's view is set back to that definition. So each
		// handler gets at most one definition, and each definition at most one handler.
		for (int i = 0, stop_i = __frame.self.FSignatureHandlers.getCount() - 1; i <= stop_i; i++) 
		{
			for (int j = 0, stop_j = __frame.self.FSignatureDefinitions.getCount() - 1; j <= stop_j; j++) 
			{
				TElOfficeOpenXPSSignatureDefinition signerInfo = (TElOfficeOpenXPSSignatureDefinition)__frame.self.FSignatureDefinitions.getItem(j);
				if ((signerInfo.FSignatureHandler == null) && ((TElOfficeOpenXMLCustomSignatureHandler)__frame.self.FSignatureHandlers.getItem(i)).isAttachedToSignatureView((TElOfficeOpenXMLSignatureView)signerInfo)) 
				{
					signerInfo.FSignatureHandler = (TElOfficeOpenXMLCustomSignatureHandler)__frame.self.FSignatureHandlers.getItem(i);
					signerInfo.FSignatureHandler.FSignatureView = (TElOfficeOpenXMLSignatureView)signerInfo;
					break;
				}
			}
		}
	}
	
	public TElOfficeOpenXPSDocument()
	{
		super();
		// Both lists exist for the object's whole lifetime and are freed only in Destroy.
		FDocumentFormat = TSBOfficeDocumentFormat.dfOpenXPS;
		FSignatureDefinitions = new ArrayList();
		FFixedDocuments = new ArrayList();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Closing first lets close free the items while both lists still exist; freeing the lists
		// first would leave close iterating over null.
		if (FOpened)
		{
			close();
		}
		{
			Object[] o = new Object[]{ FFixedDocuments };
			SBUtils.freeAndNil(o);
			FFixedDocuments = (ArrayList)o[0];
		}
		{
			Object[] o = new Object[]{ FSignatureDefinitions };
			SBUtils.freeAndNil(o);
			FSignatureDefinitions = (ArrayList)o[0];
		}
		super.Destroy();
	}

	@Override
	public void close()
	{
		if (FOpened)
		{
			// Base close runs first; each item is then freed and its slot nulled before clear. A
			// document that is not open is left as it is.
			super.close();
			for (int i = 0, stop_i = FSignatureDefinitions.getCount() - 1; i <= stop_i; i++)
			{
				((TElOfficeOpenXPSSignatureDefinition)FSignatureDefinitions.getItem(i)).Free();
				FSignatureDefinitions.setItem(i, null);
			}
			FSignatureDefinitions.clear();
			for (int i = 0, stop_i = FFixedDocuments.getCount() - 1; i <= stop_i; i++)
			{
				((TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(i)).Free();
				FFixedDocuments.setItem(i, null);
			}
			FFixedDocuments.clear();
		}
	}

	@Override
	public void extractDocumentInfo()
	{
		// The frame carries this object into the static extractSignatureDefinitions.
		ExtractInfoVars __frame = new ExtractInfoVars();
		__frame.self = this;
		
		// Base extraction runs first; after it the package must have a fixed document sequence
		// relationship, else 733234 is thrown.
		super.extractDocumentInfo();
		TElOfficePackagePart part = getPackageRelatedPartByType("http://schemas.microsoft.com/xps/2005/06/fixedrepresentation");
		if (part == null) 
		{
			throw new EElOfficeDocumentError(733234, "Fixed Document Sequence part not found");
		}
		TElStream stream = part.getStream();
		try 
		{
			stream.setPosition(0);
			TElXMLDOMDocument document = new TElXMLDOMDocument();
			try 
			{
				TElOfficeXMLFixedDocumentSequence sequence = new TElOfficeXMLFixedDocumentSequence();
				try 
				{
					document.loadFromStream(stream);
					sequence.loadFromXML(document.getDocumentElement());
					TElOfficeOpenXPSFixedDocument fixedDocument;
					// Each reference is resolved against the sequence part's folder, and its pages
					// are read at once. An entry is listed only after its pages load; on failure
					// it is freed and the error rethrown, leaving earlier entries listed.
					for (int i = 0, stop_i = sequence.getCount() - 1; i <= stop_i; i++)
					{
						fixedDocument = new TElOfficeOpenXPSFixedDocument((TElOfficeOpenXMLPackage)this);
						try 
						{
							fixedDocument.FURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(sequence.getDocumentReference(i)));
							fixedDocument.extractPageInfos();
							FFixedDocuments.add_2(fixedDocument);
						}
						catch (Throwable e)
						{
							{
								Object[] o = new Object[]{ fixedDocument };
								SBUtils.freeAndNil(o);
								fixedDocument = (TElOfficeOpenXPSFixedDocument)o[0];
							}
							throw e;
						}
					}
				}
				finally
				{
					{
						Object[] o = new Object[]{ sequence };
						SBUtils.freeAndNil(o);
						sequence = (TElOfficeXMLFixedDocumentSequence)o[0];
					}
				}
			}
			finally
			{
				{
					Object[] o = new Object[]{ document };
					SBUtils.freeAndNil(o);
					document = (TElXMLDOMDocument)o[0];
				}
			}
		}
		finally
		{
			part.closeStream();
		}
		// Runs only after all fixed documents are listed, because definitions parts are found
		// through them.
		extractSignatureDefinitions(__frame);
	}
	
	/**
	* Provides the description of the fixed document contained in the XPS document.
	* 
	* @param index The zero-based index of the fixed document.
	*/
	public final TElOfficeOpenXPSFixedDocument getFixedDocument(int index)
	{
		// Valid indexes are 0 to count-1; anything else, including any index on an empty list,
		// throws 733187.
		if ((index < 0) || (FFixedDocuments.getCount() <= index)) 
		{
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		}
		return (TElOfficeOpenXPSFixedDocument)FFixedDocuments.getItem(index);
	}
	
	/**
	* Reports the number of fixed documents contained in the XPS document.
	*/
	public final int getFixedDocumentCount()
	{
		return FFixedDocuments.getCount();
	}
	
	/**
	* Provides details about a single signature definition contained in the XPS document.
	* 
	* @param index The zero-based index of the signature definition.
	*/
	public final TElOfficeOpenXPSSignatureDefinition getSignatureDefinition(int index)
	{
		// Same range rule as getFixedDocument, checked against the definitions list.
		if ((index < 0) || (FSignatureDefinitions.getCount() <= index)) 
		{
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		}
		return (TElOfficeOpenXPSSignatureDefinition)FSignatureDefinitions.getItem(index);
	}
	
	/**
	* Reports the number of signature definitions contained in the XPS document.
	*/
	public final int getSignatureDefinitionCount()
	{
		return FSignatureDefinitions.getCount();
	}
	
}
