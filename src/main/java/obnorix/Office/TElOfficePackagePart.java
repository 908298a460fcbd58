/*
 * Describes one part of a package: its path inside the container, its URI, its content type and,
 * for interleaved parts, a piece count. The part's data stream and relationships are fetched
 * lazily from the owning TElOfficePackage and cached here. The getStream overloads share one
 * cached stream and record whether it was last handed out read-only. Relationships are read only
 * when the package lists the part's relationships URI with the relationships content type.
 * getRelationshipsStream first writes modified relationships back into the package. Destroy closes
 * any cached stream and frees the relationships object.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * A part of the office package
 */
public class TElOfficePackagePart extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}
	
	public  TElOfficePackagePart(TElOfficePackage package_, String path,
			String uri, String contentType, int pieceCount) {
		FPackage = package_;
		FPath = path;
		FURI = uri;
		FContentType = contentType;
		// A count of zero or less marks a non-interleaved part stored with count 0, so 3 gives an
		// interleaved part of 3 pieces and -1 gives a plain part with 0.
		if (pieceCount <= 0) {
			FIsInterleavedPart = false;
			FPieceCount = 0;
		}
		else {
			FIsInterleavedPart = true;
			FPieceCount = pieceCount;
		}
	}
	
	public  TElOfficePackagePart() {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Disposes the object
	 */
	@Override
	public void Destroy() {
		closeStream();
		
		Object[] tempObject0 = new Object[] {FRelationships};
		SBUtils.freeAndNil(tempObject0);
		FRelationships = (TElOfficeOpenXMLRelationships) tempObject0[0];
		
		super.Destroy();
	}
	
	public final void closeRelationshipsStream() {
		// Closes by the relationships path derived from FPath, independently of the cached data
		// stream.
		FPackage.closeStream(FPackage.getRelationshipsPath(FPath));
	}
	
	public final  void closeStream() {
		// FStream is nulled after closing, so a second call does nothing and the next getStream
		// fetches a fresh stream.
		if (FStream != null) {
			FPackage.closeStream(FStream);
			FStream = null;
		}
		
	}
	
	/**
	 * The Content type of the part
	 */
	public String getContentType() {
		return FContentType;
	}
	
	public boolean getIsInterleavedPart() {
		return FIsInterleavedPart;
	}
	
	/**
	 * A Relationships object associated with this package part
	 */
	public final TElOfficeOpenXMLRelationships getRelationships() {
		// The object is created once and cached even when no relationships content type is
		// registered, so an empty set is returned later without asking the package again.
		if (FRelationships == null) {
			FRelationships = new TElOfficeOpenXMLRelationships();
			
			String tempSet = FPackage.getContentType(SBOfficeXMLCore.getRelationshipURI(getURI()));
			int tempVar = ArrayHelper.state;
			if (tempSet.equals("application/vnd.openxmlformats-package.relationships+xml")) {
				FPackage.readRelationships(FPath, FRelationships);
			}
			
		}
		
		return FRelationships;
	}
	
	/**
	 * A Stream to relationships XML associated with this package part
	 */
	public final  TElStream getRelationshipsStream() {
		String S = "";
		if (FRelationships != null) {
			// Only modified relationships are written back: a non-empty set is flushed and its
			// content type registered, while an empty set deletes the relationships stream.
			if (FRelationships.getIsModified()) {
				S = FPackage.getRelationshipsPath(FPath);
				if (FRelationships.getCount() > 0) {
					FPackage.flushXMLElement(FRelationships, S);
					FPackage.setContentType(SBOfficeXMLCore.getRelationshipURI(getURI()), "application/vnd.openxmlformats-package.relationships+xml");
				}
				else {
					FPackage.deleteStream(S);
				}
				
				String[] tempObject0 = new String[1];
				ArrayHelper.initStringElement(tempObject0, 0);
				tempObject0[0] = S;
				SBUtils.releaseString(tempObject0);
				S = tempObject0[0];
				
				// Clearing the flag stops the next call from writing the same data again.
				FRelationships.setIsModified(false);
			}
			
		}
		
		String tempSet = FPackage.getContentType(SBOfficeXMLCore.getRelationshipURI(getURI()));
		int tempVar = ArrayHelper.state;
		// Returns null unless the package lists the relationships content type for this part's
		// relationships URI.
		if (!tempSet.equals("application/vnd.openxmlformats-package.relationships+xml")) {
			return null;
		}
		else {
			return FPackage.getStream(FPackage.getRelationshipsPath(FPath));
		}
		
	}
	
	/**
	 * A Stream with the data of the package part
	 */
	public final TElStream getStream() {
		// Opens through the package's single-argument getStream and always marks the cached stream
		// as read-only.
		if (FStream == null) {
			FStream = FPackage.getStream(FPath);
		}
		
		TElStream result = FStream;
		FIsStreamReadOnly = true;
		return result;
	}
	
	public final TElStream getStream(boolean readOnly__) {
		// A stream is reopened when nothing is cached, or when the cached one is read-only and a
		// writable one is asked for. For example, getStream(true) followed by getStream(false)
		// reopens, while the reverse order reuses the writable stream and only updates the flag.
		if ((FStream == null) || (FIsStreamReadOnly && !readOnly__)) {
			FStream = FPackage.getStream(FPath, readOnly__);
		}
		
		TElStream result = FStream;
		FIsStreamReadOnly = readOnly__;
		return result;
	}
	
	/**
	 * The TElOfficePackage that this package part belongs to
	 */
	public TElOfficePackage getPackage() {
		return FPackage;
	}
	
	public int getPieceCount() {
		return FPieceCount;
	}
	
	/**
	 * The URI of the part
	 */
	public String getURI() {
		return FURI;
	}
	
	TElOfficePackage FPackage;
	protected String FPath;
	String FURI;
	String FContentType;
	TElStream FStream;
	/**
	 * True when the cached stream was last requested read-only, which makes a later writable
	 * request reopen it.
	 */
	boolean FIsStreamReadOnly;
	protected TElOfficeOpenXMLRelationships FRelationships;
	boolean FIsInterleavedPart;
	int FPieceCount;
}
