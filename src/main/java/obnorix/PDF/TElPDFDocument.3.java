package obnorix.PDF;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElPDFDocument extends TSBBaseObject
{

public final void extractSignatureInformation(TElPDFDictionary acroFormDict, TElPDFDictionary dict, TElPDFSignature pdfSignature)
{
	try
	{
		NestedVars1649 nv = new NestedVars1649();
		String type = "";
		byte[] contents = new byte[0];
		byte[] name = new byte[0];
		byte[] location = new byte[0];
		byte[] reason = new byte[0];
		byte[] contactInfo = new byte[0];
		byte[] cert = new byte[0];
		nv.hiddenProcessed = null;
		nv.self = this;
		nv.Dictionary = acroFormDict;
		String subFilter = "";
		String filter = "";
		
		try
		{	
			type = SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "Type", "Sig", false);
			
			filter = SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "Filter", "", true);
			subFilter = SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "SubFilter", "", false);
			
			contents = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Contents", true);
			// Contents must resolve to a string, following at most one indirect reference. A
			// dangling reference, or any other object type, throws before anything is stored in
			// pdfSignature.
			TElPDFObject ci = nv.Dictionary.getItemByName("Contents");
			if (ci instanceof TElPDFRef)
			{
				if (((TElPDFRef)ci).getObj() != null)
				{
					ci = ((TElPDFRef)ci).getObj().getObj();
				}
			}
			
			boolean isStringContents = (ci instanceof TElPDFString);
			if (isStringContents)
			{ 
				pdfSignature.FContentsObj = (TElPDFString)ci;
			}
			else
			{
				throw new EElPDFDocumentError(721186, "Invalid signature information");
			}
			
			// Passed only for the array form of Cert, which is read when Cert is not a non-empty
			// string. Its result is discarded.
			boolean convertNull = subFilter.equals("adbe.x509.rsa_sha1");
			cert = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Cert", false);
			if (cert == null || cert.length == 0)
			{
				SBPDFCore.getArrayObjectFromDictionary(nv.Dictionary, "Cert", convertNull);
			}
			
			// byte range array
			TElPDFArray byteRangeArray = SBPDFCore.getArrayObjectFromDictionary(nv.Dictionary, "ByteRange", true);
			
			TElPDFObject referenceObj = nv.Dictionary.getItemByName("Reference");
			if (referenceObj instanceof TElPDFRef)
			{
				if (((TElPDFRef)referenceObj).getObj() != null)
				{
					referenceObj = ((TElPDFRef)referenceObj).getObj().getObj();
				}
			}
			
			if (referenceObj instanceof TElPDFArray)
			{
				TElPDFArray referenceArray = (TElPDFArray)referenceObj;
				extractSignatureReferenceInformation(nv, referenceArray, pdfSignature);       	
			}
			
			// An explicitly supplied widget dictionary takes precedence over searching for one.
			TElPDFDictionary widgetDictionary = dict != null ? dict : findSignatureWidget(nv);
			// signature type follows the transform method of the first reference
			int signatureType = 1;
			if (pdfSignature.getSigRefEntryCount() != 0)
			{				                	
				if (pdfSignature.getSigRefEntries(0).FTransformMethod == 1
				|| pdfSignature.getSigRefEntries(0).FTransformMethod == 3)
				{
					signatureType = 2;
				}
				else
				if (pdfSignature.getSigRefEntries(0).FTransformMethod == 2
				|| pdfSignature.getSigRefEntries(0).FTransformMethod == 5)
				{
					signatureType = 3;
				}
				else
				if (pdfSignature.getSigRefEntries(0).FTransformMethod == 4)
				{
					signatureType = 4;
				}
				else
				{
					signatureType = 0xFF;
				}
			}
			
			// check whether this is an explicit element signature
			pdfSignature.FExplicitElementSignature = false;
			if (signatureType == 2)
			{
				// indices of the references with transform methods 3 and 1
				int expl = -1;
				int imm = -1;
				int cxRef = pdfSignature.getSigRefEntryCount();
				for (int i = 0; i <= cxRef - 1; i++)
				{
					if (pdfSignature.getSigRefEntries(i).FTransformMethod == 3)
					{
						expl = i;
					}
					else
					if (pdfSignature.getSigRefEntries(i).FTransformMethod == 1)
					{
						imm = i;
					}
					
				}
				
				// This is an explicit element signature only when some reference uses transform
				// method 3 and none uses method 1. The loop keeps the last index of each, so with
				// several method-3 entries the last one supplies the data and lock settings. The
				// type then drops back to 1.
				if (expl >= 0 && imm == -1)
				{
					pdfSignature.FExplicitElementSignature = true;
					pdfSignature.FExplicitElement = pdfSignature.getSigRefEntries(expl).FData;			            	
					pdfSignature.setLockAction( pdfSignature.getSigRefEntries(expl).getFieldMDPAction());
					pdfSignature.getLockFields().setText( pdfSignature.getSigRefEntries(expl).getFieldMDPFields().getText());
					
					if (widgetDictionary != null)
					{
						TElPDFObject lockDictObj = widgetDictionary.getItemByName("Lock");
						if (lockDictObj instanceof TElPDFRef)
						{
							if (((TElPDFRef)lockDictObj).getObj() != null)
							{
								lockDictObj = ((TElPDFRef)lockDictObj).getObj().getObj();
							}
						}
						
						if (lockDictObj instanceof TElPDFDictionary)
						{
							TElPDFDictionary lockDict = (TElPDFDictionary)lockDictObj;
							// When the Lock dictionary has no P entry, the value 3 is used.
							int ar = SBPDFCore.getIntObjectFromDictionary(lockDict, "P", 3, false);
							pdfSignature.setLockAllowedChanges(signatureAllowedChangesFromInt(nv, ar));
						}
					}
					
					signatureType = 1;
				}
			}
			
			// list of changes
			SBPDFCore.getArrayObjectFromDictionary(nv.Dictionary, "Changes", false);
			
			name = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Name", false);
			byte[] m = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "M", false);
			pdfSignature.FSigningTime = SBPDFCore.decodePDFDate(SBPDFCore.decodeTextString(m));
			location = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Location", false);
			reason = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "Reason", false);
			contactInfo = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, "ContactInfo", false);
			
			// get signature custom data value, if available
			byte[] customData = SBPDFCore.getStringObjectFromDictionary(nv.Dictionary, nv.self.FSignatureCustomDataName, false);
			pdfSignature.setCustomData(customData);
			
			SBPDFCore.getIntObjectFromDictionary(nv.Dictionary, "R", 0, false);
			SBPDFCore.getIntObjectFromDictionary(nv.Dictionary, "V", 0, false);
			
			// build info dictionary
			TElPDFDictionary buildDict = SBPDFCore.getDictionaryObjectFromDictionary(nv.Dictionary, "Prop_Build", false);
			
			// auth time
			SBPDFCore.getIntObjectFromDictionary(nv.Dictionary, "Prop_AuthTime", 0, false);
			
			// auth type
			SBPDFCore.getNameObjectFromDictionary(nv.Dictionary, "Prop_AuthType", "", false);
			
			// we assume that signature is invisible when we are not able to find the signature widget
			boolean invisible = true;
			int pageIndex = -1;
			// find the page this signature is referenced in
			if (widgetDictionary != null)
			{
				if (SBPDFCore.getDictionaryObjectFromDictionary(widgetDictionary, "AP", false) != null)
				{
					invisible = false;
				}
				
				// get page information, if available
				TElPDFDictionary widgetPage = SBPDFCore.getDictionaryObjectFromDictionary(widgetDictionary, "P", false);
				int cxPages = nv.self.FPageInfos.getCount();
				for (int pageNum = 0; pageNum <= cxPages - 1; pageNum++)
				{
					// The page is matched by object identity, not by content. pageIndex stays -1
					// when the widget has no P entry or the entry matches no known page.
					if (((TElPDFPageInfo)nv.self.FPageInfos.getItem(pageNum)).FPageObj == widgetPage)
					{
						pageIndex = pageNum;
						break;
					}
					
				}
				
				// default rect array
				TElPDFArray defaultRect = SBPDFCore.getArrayObjectFromDictionary(widgetDictionary, "Rect", false);
				// Rect is used only when it has exactly four real entries. It is read as x1 y1 x2
				// y2, so [100 200 300 250] gives offset (100, 200), width 200 and height 50.
				if (defaultRect != null && defaultRect.getCount() == 4 && defaultRect.getItem(0) instanceof TElPDFReal && defaultRect.getItem(1) instanceof TElPDFReal && defaultRect.getItem(2) instanceof TElPDFReal && defaultRect.getItem(3) instanceof TElPDFReal)
				{
					pdfSignature.getWidgetProps().setAutoSize(false);
					pdfSignature.getWidgetProps().setAutoPos(false);
					pdfSignature.getWidgetProps().setOffsetXReal(((TElPDFReal)(defaultRect.getItem(0))).getRealValue());
					pdfSignature.getWidgetProps().setOffsetYReal(((TElPDFReal)(defaultRect.getItem(1))).getRealValue());
					pdfSignature.getWidgetProps().setWidthReal(((TElPDFReal)(defaultRect.getItem(2))).getRealValue() - pdfSignature.getWidgetProps().getOffsetXReal());
					pdfSignature.getWidgetProps().setHeightReal(((TElPDFReal)(defaultRect.getItem(3))).getRealValue() - pdfSignature.getWidgetProps().getOffsetYReal());
					// A zero width or height marks the signature invisible even when an appearance
					// dictionary exists.
					if (pdfSignature.getWidgetProps().getWidthReal() == 0 || pdfSignature.getWidgetProps().getHeightReal() == 0)
					{
						invisible = true;
					}
					
				}
				
			}
			
			pdfSignature.FAuthorName = SBPDFCore.decodeTextString(name);
			pdfSignature.FContactInfo = SBPDFCore.decodeTextString(contactInfo);
			pdfSignature.FLocation = SBPDFCore.decodeTextString(location);
			pdfSignature.FReason = SBPDFCore.decodeTextString(reason);
			pdfSignature.FSignatureType = (short)signatureType;
			pdfSignature.FInvisible = invisible;
			pdfSignature.setPage(pageIndex);
			
			if (buildDict != null)
			{
				pdfSignature.getBuildProperties().loadFromDict(buildDict);
			}
			
			// byte range
			if ((byteRangeArray.getCount() % 2) != 0)
			{
				throw new EElPDFDocumentError(721186, "Invalid signature information");
			}
			
			for (long i = 0; i < byteRangeArray.getCount(); i += 2)
			{
				TElPDFObject start = byteRangeArray.getItem(i);
				TElPDFObject length = byteRangeArray.getItem(i + 1);
				if (!(start instanceof TElPDFReal) || !(length instanceof TElPDFReal))
				{
					throw new EElPDFDocumentError(721186, "Invalid signature information");
				}
				
				
				// Both values are truncated to int by the cast.
				pdfSignature.addByteRange((int)((TElPDFReal)start).getIntValue(), (int)((TElPDFReal)length).getIntValue());
			}
			
			// initializing security handler appropriate for this signature
			if (nv.self.FActivateSecurityHandlers)
			{
				TElPDFSecurityHandler handler = null;		     
				// Lookup failures are swallowed unless the default handler asks for a rethrow. In
				// that case the signature is left without a handler.
				try
				{
					handler = SBPDF.getSignatureSecurityHandler(filter, subFilter);
					if (handler != null)
					{
						// The handler is registered before its properties are loaded, so a load
						// failure swallowed below leaves it registered and attached.
						nv.self.FActivatedSecurityHandlers.add(handler);
					}
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, nv.self.getInternalObjectID()))
					{
						throw e;
					}
					handler = null;
				}
				
				
				pdfSignature.setHandler(handler);
				if (handler != null)
				{
					// The handler is bound to this document before its property loaders run.
					handler.FDocument = nv.self;
					try
					{
						handler.loadBaseSignatureProps(nv.Dictionary, (short)signatureType);
						handler.loadCustomSignatureProps(nv.Dictionary, (short)signatureType);
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, nv.self.getInternalObjectID()))
						{
							throw e;
						}
					}
					
				}
				
			}
			else
			{
				// With security handlers inactive, any previously set handler is cleared.
				pdfSignature.setHandler(null);
			}
			
		}
		finally
		{
			// The working buffers are released on every exit path, including the error paths
			// above.
			SBUtils.releaseString(new String[] { type });
			SBUtils.releaseString(new String[] { filter });
			SBUtils.releaseString(new String[] { subFilter });
			SBUtils.releaseArray(new byte[][] { contents });
			SBUtils.releaseArray(new byte[][] { name });
			SBUtils.releaseArray(new byte[][] { location });
			SBUtils.releaseArray(new byte[][] { reason });
			SBUtils.releaseArray(new byte[][] { contactInfo });
			SBUtils.releaseArray(new byte[][] { cert });
		}
	}
	catch (Throwable undeclared)
	{
		throw rethrow$(undeclared);
	}
}

}
