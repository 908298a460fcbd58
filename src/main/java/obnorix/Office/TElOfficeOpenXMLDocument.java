package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElOfficeOpenXMLDocument extends TElOfficeOpenXMLPackage {
	protected TElOfficeCustomEncryptionHandler FEncryptionHandler;
	protected ArrayList FSignatureLines;
	protected boolean FOwnEncryptionHandler;
	protected TSBOfficeOpenXMLDocumentType FDocumentType;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElOfficeOpenXMLDocument()  {
		super();
		
		FSignatureLines = new ArrayList();
		FOwnEncryptionHandler = false;
		FDocumentType = TSBOfficeOpenXMLDocumentType.xdtUnknown;
	}

	public static void fpc_init_typed_consts_helper() {}
    
	/**
	 * Interprets an ST_TrueFalse attribute value; an empty value yields DefVal.
	 */
	public static final boolean getSTBoolean(SignatureLineVars Vars, String Value, boolean DefVal)	{
		boolean result = false;
		String V = "";
		V = SBStrUtils.stringToLowerInvariant(Value);
		result = ((V.equals("t")) || (V.equals("true")) || (V.equals("1")) || (DefVal && V.length() == 0));
		return result;
	}
	
	/**
	 * Reads the signature lines of the main document part and attaches them to the signature handlers
	 * that refer to them.
	 */
	public final void extractSignatureLines()	{
		
		SignatureLineVars V = new SignatureLineVars();
		TElOfficePackagePart Part;
		TElStream psStream;
		TElXMLDOMDocument doc;
		
		
			if ((FDocumentType.fpcOrdinal() == 0) || (FDocumentType.fpcOrdinal() == 5)) 
				return;	
			
				Part = getOfficeDocumentPart();
			if (Part == null) 
				return;	
			
				psStream = Part.getStream();
			try{
				psStream.setPosition(0);
				doc = new TElXMLDOMDocument();
				try{
					doc.loadFromStream(psStream);
					
					TElXMLNamespaceMap Map = new TElXMLNamespaceMap();
					try {
						Map.addNamespace("o", "urn:schemas-microsoft-com:office:office");
						TElXMLNodeSet Lsts = doc.selectNodes("//o:signatureline", Map);
						for (int i = 0; i <= Lsts.getCount() - 1; i++) {
							if ((Lsts.getNode(i) instanceof TElXMLDOMElement)) {
								TElXMLDOMElement N = (TElXMLDOMElement)Lsts.getNode(i);
								TElOfficeOpenXMLSignatureLine SL = new TElOfficeOpenXMLSignatureLine(this);
								FSignatureLines.add_2(SL);
								SL.FID = N.getAttribStrings("id");
								SL.FAdditionalSignatureInfo = N.getAttributeNS("urn:schemas-microsoft-com:office:office", "addlxml");
								if ((SL.FAdditionalSignatureInfo == null) || (SL.FAdditionalSignatureInfo.length() == 0))
									SL.FAdditionalSignatureInfo = N.getAttribStrings("addlxml");	
								
								SL.FAllowComments = getSTBoolean(V, N.getAttribStrings("allowcomments"), SL.FAllowComments);
								SL.FShowSignDate = getSTBoolean(V, N.getAttribStrings("showsigndate"), SL.FShowSignDate);
								SL.FSignatureProviderId = N.getAttribStrings("provid");
								SL.FSignatureProviderUrl = N.getAttributeNS("urn:schemas-microsoft-com:office:office", "sigprovurl");
								if ((SL.FSignatureProviderUrl == null) || (SL.FSignatureProviderUrl.length() == 0))
									SL.FSignatureProviderUrl = N.getAttribStrings("sigprovurl");	
								
								boolean SISSet = getSTBoolean(V, N.getAttribStrings("signinginstructionsset"), false);
								if (SISSet) {
									SL.FSigningInstructions = N.getAttributeNS("urn:schemas-microsoft-com:office:office", "signinginstructions");
									if ((SL.FSigningInstructions == null) || (SL.FSigningInstructions.length() == 0))
										SL.FSigningInstructions = N.getAttribStrings("signinginstructions");	
								}
								SL.FSuggestedSigner = N.getAttributeNS("urn:schemas-microsoft-com:office:office", "suggestedsigner");
								if ((SL.FSuggestedSigner == null) || (SL.FSuggestedSigner.length() == 0))
									SL.FSuggestedSigner = N.getAttribStrings("suggestedsigner");	
								
								SL.FSuggestedSigner2 = N.getAttributeNS("urn:schemas-microsoft-com:office:office", "suggestedsigner2");
								if ((SL.FSuggestedSigner2 == null) || (SL.FSuggestedSigner2.length() == 0))
									SL.FSuggestedSigner2 = N.getAttribStrings("suggestedsigner2");	
								
								SL.FSuggestedSignerEmail = N.getAttributeNS("urn:schemas-microsoft-com:office:office", "suggestedsigneremail");
								if ((SL.FSuggestedSignerEmail == null) || (SL.FSuggestedSignerEmail.length() == 0))
									SL.FSuggestedSignerEmail = N.getAttribStrings("suggestedsigneremail");	
								
								
								if (getSTBoolean(V, N.getAttribStrings("issignatureline"), true) && (N.getParentNode() instanceof TElXMLDOMElement)) {
									if (!(N.getParentNode().getNamespaceURI().equals("urn:schemas-microsoft-com:vml")) || !(N.getParentNode().getLocalName().equals("shape"))) 
										continue;	
										
									for (TElXMLDOMNode ShapeNode = N.getParentNode().getFirstChild(); ShapeNode != null; ShapeNode = ShapeNode.getNextSibling()) {
										if ((ShapeNode.getNodeType() != 1)) 
											continue;	
											
										if (!(ShapeNode.getLocalName().equals("imagedata")) || !(ShapeNode.getNamespaceURI().equals("urn:schemas-microsoft-com:vml"))) 
											continue;	
											
										TElXMLDOMNode ANode = ((TElXMLDOMElement)ShapeNode).getAttributes().getNamedItemNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
										if (ANode == null) 
											break;
										SL.FImageDataID = ANode.getNodeValue();
										break;
									}
								}
							}
						}
						Object[] TempObj = {Lsts};
						SBUtils.freeAndNil(TempObj);
						Lsts = ((TElXMLNodeSet)(TempObj[0]));
					}
					finally {
						Object[] TempObj = {Map};
						SBUtils.freeAndNil(TempObj);
						Map = ((TElXMLNamespaceMap)(TempObj[0]));
					}
				}
				finally {
					Object[] TempObj = {doc};
					SBUtils.freeAndNil(TempObj);
					doc = ((TElXMLDOMDocument)(TempObj[0]));
				}
			}
			finally {
				Part.closeStream();
			}
			for (int iSignatureHandler = 0; iSignatureHandler <= FSignatureHandlers.getCount() - 1; iSignatureHandler++) {
				for (int iSignatureLine = 0; iSignatureLine <= FSignatureLines.getCount() - 1; iSignatureLine++) {
					if (getSignatureLine(iSignatureLine).FSignatureHandler != null)
						continue;
					if (((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(iSignatureHandler)).isAttachedToSignatureView(getSignatureLine(iSignatureLine))) {
						getSignatureLine(iSignatureLine).FSignatureHandler = (TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(iSignatureHandler);
						((TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(iSignatureHandler)).FSignatureView = getSignatureLine(iSignatureLine);
						break;
					}
				}
			}
	}
	
	public final TSBOfficeWorkbookCalculationMode getWorkbookCalculationMode()	{
		TSBOfficeWorkbookCalculationMode result = TSBOfficeWorkbookCalculationMode.wcmUnknown;
		TElOfficePackagePart Part;
		TElStream Str;
		TElXMLDOMDocument Doc;
		TElXMLDOMElement e;
		String S = "";
		result = TSBOfficeWorkbookCalculationMode.wcmUnknown;if (FDocumentType.fpcOrdinal() != 3) return result;	
		
			Part = getOfficeDocumentPart();
		if (Part != null) {
			Str = Part.getStream(true);
			Doc = new TElXMLDOMDocument();
			try{
				Doc.loadFromStream(Str);
				if (Doc.getDocumentElement() != null) {
					e = SBXMLUtils.findElementByName(Doc.getDocumentElement(), "calcPr", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
					if (e != null) {
						S = e.getAttribStrings("calcMode");
						if ((S).equals("manual")) result = TSBOfficeWorkbookCalculationMode.wcmManual;
						else if ((e.getAttribStrings("fullCalcOnLoad")).equals("1") || (e.getAttribStrings("fullCalcOnLoad")).equals("true")) result = TSBOfficeWorkbookCalculationMode.wcmFullCalculationOnLoad;
						else if ((S).equals("autoNoTable")) result = TSBOfficeWorkbookCalculationMode.wcmAutoNoTable;
						else
							result = TSBOfficeWorkbookCalculationMode.wcmAuto;
					}
					else
						result = TSBOfficeWorkbookCalculationMode.wcmAuto;
				}
			}
			finally {
				Object[] TempObj = {Doc};
				SBUtils.freeAndNil(TempObj);
				Doc = ((TElXMLDOMDocument)(TempObj[0]));
				Part.closeStream();
			}
		}
		return result;
	}
	
	/**
	 * Closes the document if it is still opened and releases the signature line list.
	 */
	@Override
	public void Destroy()	{
		if (FOpened) close();
		Object[] TempObj = {FSignatureLines};
		SBUtils.freeAndNil(TempObj);
		FSignatureLines = ((ArrayList)(TempObj[0]));
		super.Destroy();
	}
	
	@Override
	public void close()	{
		if (FOpened) {
			super.close();
			for (int i = 0; i <= FSignatureLines.getCount() - 1; i++) {
				getSignatureLine(i).Free();
				FSignatureLines.setItem(i, null);
			}
			FSignatureLines.clear();
			if (!FOwnEncryptionHandler) 
				FEncryptionHandler = null;
			else {
				Object[] TempObj = {FEncryptionHandler};
				SBUtils.freeAndNil(TempObj);
				FEncryptionHandler = ((TElOfficeCustomEncryptionHandler)(TempObj[0]));
			}
			FOwnEncryptionHandler = false;
			FDocumentType = TSBOfficeOpenXMLDocumentType.xdtUnknown;
		}
	}
	
	public final void encryptTo(TElStream AStream)	{
		
		TElCompoundFileStorage Storage;
		TElCompoundFileStorageEntry Entry;
		TElCompoundFileVirtualStream Stream;
		TElOfficeDataSpaceDefinition Definition;
		TElOfficeTransformInfoHeader Header;
		TElOfficeDataSpaceMap Map;
		TElOfficeDataSpaceMapEntry MapEntry;
		TElOfficeDataSpaceVersionInfo VersionInfo;
		TElOfficeEncryptionInfo EncryptionInfo;
		TElCompoundFileVirtualStream EncryptedStream;
		TSBOfficeVersion OfficeVersion;
		
			OfficeVersion = new TSBOfficeVersion();
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) 
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) SBOffice.tickCounter();	
		if (!(FEncryptionHandler instanceof TElOfficeOpenXMLCustomEncryptionHandler)) 
			throw new EElOfficeDocumentError(733202, "Invalid encryption handler");	
			
			Storage = new TElCompoundFileStorage();
		try{
			Storage.createNew(AStream, 3);
			Entry = Storage.getRootEntry().createSubStorage("\u0006DataSpaces");
			Stream = Entry.createStream("Version").getStream();
			try{
				VersionInfo = new TElOfficeDataSpaceVersionInfo();
				try{
					VersionInfo.saveToStream(Stream);
				}
				finally {
					Object[] TempObj = {VersionInfo};
					SBUtils.freeAndNil(TempObj);
					VersionInfo = ((TElOfficeDataSpaceVersionInfo)(TempObj[0]));
				}
			}
			finally {
				Stream.close();
			}
			Map = new TElOfficeDataSpaceMap();
			try{
				MapEntry = new TElOfficeDataSpaceMapEntry();
				Map.add(MapEntry);
				MapEntry.setDataSpaceName("StrongEncryptionDataSpace");
				MapEntry.add(new TElOfficeDataSpaceReferenceComponent());
				MapEntry.getReferenceComponent(0).setReferenceComponentType(0);
				MapEntry.getReferenceComponent(0).setReferenceComponent("EncryptedPackage");
				Stream = Entry.createStream("DataSpaceMap").getStream();
				try{
					Map.saveToStream(Stream);
				}
				finally {
					Stream.close();
				}
			}
			finally {
				Object[] TempObj1 = {Map};
				SBUtils.freeAndNil(TempObj1);
				Map = ((TElOfficeDataSpaceMap)(TempObj1[0]));
			}
			Stream = Entry.createSubStorage("DataSpaceInfo").createStream("StrongEncryptionDataSpace").getStream();
			try{
				Definition = new TElOfficeDataSpaceDefinition();
				try{
					Definition.add("StrongEncryptionTransform");
					Definition.saveToStream(Stream);
				}
				finally {
					Object[] TempObj2 = {Definition};
					SBUtils.freeAndNil(TempObj2);
					Definition = ((TElOfficeDataSpaceDefinition)(TempObj2[0]));
				}
			}
			finally {
				Stream.close();
			}
			Stream = Entry.createSubStorage("TransformInfo").createSubStorage("StrongEncryptionTransform").createStream("\u0006Primary").getStream();
			try{
				Header = new TElOfficeTransformInfoHeader();
				try{
					Header.setTransformID("{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}");
					Header.setTransformName("Microsoft.Container.EncryptionTransform");
					Header.setTransformType(1);
					OfficeVersion.Major = 1;
					OfficeVersion.Minor = 0;
					Header.setReaderVersion(OfficeVersion);
					Header.setWriterVersion(OfficeVersion);
					Header.setUpdaterVersion(OfficeVersion);
					Header.saveToStream(Stream);
					((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).writeEncryptionTransformInfo(Stream);
				}
				finally {
					Object[] TempObj3 = {Header};
					SBUtils.freeAndNil(TempObj3);
					Header = ((TElOfficeTransformInfoHeader)(TempObj3[0]));
				}
			}
			finally {
				Stream.close();
			}
			EncryptedStream = Storage.getRootEntry().createStream("EncryptedPackage").getStream();
			try{
				try {
					((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).encryptStream(FPackage.getZipPackageStream(), EncryptedStream);
				}
				finally {
					FPackage.closeZipPackageStream();
				}
			}
			finally {
				EncryptedStream.close();
			}
			Stream = Storage.getRootEntry().createStream("EncryptionInfo").getStream();
			try{
				EncryptionInfo = new TElOfficeEncryptionInfo();
				try{
					EncryptionInfo.setEncryptionVersionInfo(((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).getEncryptionVersionInfo());
					EncryptionInfo.saveToStream(Stream);
					((TElOfficeOpenXMLCustomEncryptionHandler)FEncryptionHandler).saveToStream(Stream);
				}
				finally {
					Object[] TempObj4 = {EncryptionInfo};
					SBUtils.freeAndNil(TempObj4);
					EncryptionInfo = ((TElOfficeEncryptionInfo)(TempObj4[0]));
				}
			}
			finally {
				Stream.close();
			}
		}
		finally {
			Object[] TempObj5 = {Storage};
			SBUtils.freeAndNil(TempObj5);
			Storage = ((TElCompoundFileStorage)(TempObj5[0]));
		}
	}
	
	@Override
	public void extractDocumentInfo()	{
		TElOfficePackagePart Part;
		super.extractDocumentInfo();
		Part = getOfficeDocumentPart();
		if (Part != null) {
			FDocumentType = SBOfficeXMLCore.getOpenXMLDocumentTypeFromContentType(Part.getContentType());
			extractSignatureLines();
		}
	}
	
	/**
	 * Returns the kind of the document.
	 */
	public TSBOfficeOpenXMLDocumentType getDocumentType()	{
		TSBOfficeOpenXMLDocumentType result = TSBOfficeOpenXMLDocumentType.xdtUnknown;
		result = FDocumentType;
		return result;
	}
	
	/**
	 * Returns true if the document supports encryption.
	 */
	@Override
	public boolean getEncryptable()	{
		boolean result = false;
		result = true;
		return result;
	}
	
	/**
	 * Provides access to the encryption handler of the package.
	 */
	public TElOfficeCustomEncryptionHandler getEncryptionHandler()	{
		TElOfficeCustomEncryptionHandler result = null;
		result = FEncryptionHandler;
		return result;
	}
	
	/**
	 * Returns the main part of the document, i.e. the part related to the package by the relationship type<br>"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument".
	 */
	public final TElOfficePackagePart getOfficeDocumentPart()	{
		TElOfficePackagePart result = null;
		result = getPackageRelatedPartByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
		return result;
	}
	
	/**
	 * Returns whether or not FEncryptionHandler is owned by the document.
	 */
	public boolean getOwnEncryptionHandler()	{
		boolean result = false;
		result = FOwnEncryptionHandler;
		return result;
	}
	
	/**
	 * Returns signature lines of the document.
	 */
	public final TElOfficeOpenXMLSignatureLine getSignatureLine(int Index)	{
		TElOfficeOpenXMLSignatureLine result = null;
		if ((Index < 0) || (FSignatureLines.getCount() <= Index)) 
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", Index);
		result = (TElOfficeOpenXMLSignatureLine)(FSignatureLines.getItem(Index));
		return result;
	}
	
	/**
	 * Returns the signature line count.
	 */
	public final int getSignatureLineCount()	{
		int result = 0;
		result = FSignatureLines.getCount();
		return result;
	}
	
	/**
	 * Attaches an encryption handler to the document.
	 */
	public final void setEncryptionHandler(TElOfficeCustomEncryptionHandler Value)	{
		FEncryptionHandler = Value;
	}
	
	public void setOwnEncryptionHandler(boolean Value)	{
		FOwnEncryptionHandler = Value;
	}
	
	/**
	 * Changes the calculation mode of a spreadsheet document.
	 */
	public final void setWorkbookCalculationMode(TSBOfficeWorkbookCalculationMode Value)	{
		TElOfficePackagePart Part;
		TElXMLDOMDocument Doc;
		TElXMLDOMElement e;
		TElStream Str;
		if (FDocumentType.fpcOrdinal() != 3) throw new EElOfficeDocumentError(733200, "Invalid document type");	
		
		if ((Value.fpcOrdinal() == 0)) throw new EElOfficeDocumentError(733237, "Invalid parameter value");	
			
		if (getSignatureHandlerCount() > 0) 
		throw new EElOfficeDocumentError(733239, "Cannot modify calculation properties for signed spreadsheet");	
			
		Part = getOfficeDocumentPart();
		if (Part == null) 
		throw new EElOfficeDocumentError(733238, "No office document part");	
			
		Str = Part.getStream(false);
		Doc = new TElXMLDOMDocument();
		try{
			Doc.loadFromStream(Str);
			if (Doc.getDocumentElement() == null) 
			throw new EElOfficeDocumentError(734210, "Invalid XML element");	
			
			e = SBXMLUtils.findElementByName(Doc.getDocumentElement(), "calcPr", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
			if (e == null) {
				e = Doc.createElementNS("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "calcPr");
				Doc.getDocumentElement().appendChild(e);
				e.setAttribStrings("calcId", "0");
			}
			switch (Value.fpcOrdinal()) {
				case 1:
					e.setAttribStrings("calcMode", "manual");
					break;
				case 2:
					e.setAttribStrings("calcMode", "auto");
					break;
				case 3:
					e.setAttribStrings("calcMode", "autoNoTable");
					break;
			}// switch
			if (Value.fpcOrdinal() != 4) e.removeAttribute("fullCalcOnLoad");
			else {
				e.removeAttribute("calcMode");
				e.setAttribStrings("fullCalcOnLoad", "1");
			}
			Str.setPosition(0);
			Doc.saveToStream(Str);
			Str.setLength(Str.getPosition());
		}
		finally {
			Object[] TempObj = {Doc};
			SBUtils.freeAndNil(TempObj);
			Doc = ((TElXMLDOMDocument)(TempObj[0]));
			Part.closeStream();
		}
	}

}
