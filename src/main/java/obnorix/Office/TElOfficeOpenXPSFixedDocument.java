/*
 * Holds the page entries of one fixed-document part in an XPS package and fills them from that
 * part's XML. extractPageInfos looks up the part by the stored URI and parses its stream into a
 * DOM and then a fixed-document model. For each page reference it builds a
 * TElOfficeOpenXPSPageContent with the source resolved against the part's own URI path, plus the
 * page height and width. The document owns those page objects and frees them in Destroy, while the
 * package reference it shares with every page is only cleared, never freed.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;

public class TElOfficeOpenXPSFixedDocument extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public  TElOfficeOpenXPSFixedDocument(TElOfficeOpenXMLPackage package_) {
		FPackage = package_;
		FPageContents = new ArrayList();
		FURI = "";
	}
	
	public  TElOfficeOpenXPSFixedDocument() {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Disposes the object
	 */
	@Override
	public void Destroy() {
		int i = 0;
		// Each page object is freed before the list holding it, because freeing the list alone
		// would leave the pages undisposed.
		for (i = 0; i <= FPageContents.getCount() - 1; i++) {
			((TElOfficeOpenXPSPageContent)(FPageContents.getItem(i))).Free();
			FPageContents.setItem(i, null);
		}
		
		Object[] tempObject0 = new Object[] {FPageContents};
		SBUtils.freeAndNil(tempObject0);
		FPageContents = (ArrayList) tempObject0[0];
		
		String[] tempObject1 = new String[1];
		ArrayHelper.initStringElement(tempObject1, 0);
		tempObject1[0] = FURI;
		SBUtils.releaseString(tempObject1);
		FURI = tempObject1[0];
		
		FPackage = null;
		super.Destroy();
	}
	
	public String getURI() {
		return FURI;
	}
	
	public final int getCount() {
		return FPageContents.getCount();
	}
	
	public final TElOfficeOpenXPSPageContent getPageContent(int index) {
		// Valid indexes run from 0 to getCount() - 1, so with 3 pages both -1 and 3 throw.
		if ((index < 0) || (FPageContents.getCount() <= index)) { throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);}
		
		return (TElOfficeOpenXPSPageContent)(FPageContents.getItem(index));
	}
	
	public TElOfficeOpenXMLPackage getPackage() {
		return FPackage;
	}
	
	public final void extractPageInfos() {
		// The part is found by getURI(), so FURI must name an existing part before this call or
		// the error below is raised.
		TElOfficePackagePart part = FPackage.getPackage().getPart(getURI());
		if (part == null) {
			throw new EElOfficeDocumentError(733233, "Fixed Document part not found");
		}
		
		TElStream stream = part.getStream();
		try {
			// Rewinds first so parsing starts at the beginning even if the cached stream was read
			// before.
			stream.setPosition((long)(0));
			TElXMLDOMDocument xmldoc = new TElXMLDOMDocument();
			try {
				TElOfficeXMLFixedDocument xpsdoc = new TElOfficeXMLFixedDocument();
				try {
					xmldoc.loadFromStream(stream);
					xpsdoc.loadFromXML(xmldoc.getDocumentElement());
					// Nothing is cleared first, so each call appends to any entries already in
					// FPageContents.
					for (int i = 0; i <= xpsdoc.getCount() - 1; i++) {
						TElOfficeOpenXPSPageContent pg = new TElOfficeOpenXPSPageContent(FPackage);
						// The page source is converted from IRI to URI form and then resolved
						// relative to the path of the fixed-document part's URI.
						pg.FSource = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(xpsdoc.getPageContent(i).getSource()));
						pg.FHeight = xpsdoc.getPageContent(i).getHeight();
						pg.FWidth = xpsdoc.getPageContent(i).getWidth();
						FPageContents.add(pg);
					}
					
				} finally {
					Object[] tempObject0 = new Object[] {xpsdoc};
					SBUtils.freeAndNil(tempObject0);
					xpsdoc = (TElOfficeXMLFixedDocument) tempObject0[0];
				}
				
			} finally {
				Object[] tempObject1 = new Object[] {xmldoc};
				SBUtils.freeAndNil(tempObject1);
				xmldoc = (TElXMLDOMDocument) tempObject1[0];
			}
			
		} finally {
			part.closeStream();
		}
	}
	
	TElOfficeOpenXMLPackage FPackage;
	/**
	 * Owned list of TElOfficeOpenXPSPageContent objects, filled by extractPageInfos.
	 */
	ArrayList FPageContents;
	String FURI;
}
