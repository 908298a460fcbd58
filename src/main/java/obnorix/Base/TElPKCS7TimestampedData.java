/*
 * Holds PKCS #7 timestamped-data content, its timestamp/CRL entries and metadata (file name, media
 * type, data URI and hash-protected flag), and encodes the metadata and single timestamp entries
 * into DER buffers. Content is kept as an ordered list of ASN.1 data sources. getContent joins
 * them into one array, and setContent replaces them with a single part. Both lists hold items
 * created by this class. The clear and remove methods pass each item to SBUtils.freeAndNil, and
 * Destroy empties both lists before releasing them. writeMetadata and writeTimestampAndCRL each
 * build a temporary ASN.1 tree, serialise it in two passes, and free the tree in a finally block.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7TimestampedData extends DestructibleObject {
    /**
     * Timestamp entries, created only by addTimestamp; later indexes shift down by one after
     * removeTimestamp.
     */
    ArrayList FTimestamps;
    /**
     * Content parts in concatenation order; each entry is a data source created by one of the
     * addContentPart overloads or getDataSource.
     */
    ArrayList FContentParts;
	byte[] FContentType;
	byte[] FDataURI;
	/**
	 * Written as the first, always-present field of the SEQUENCE built by writeMetadata.
	 */
	boolean FHashProtected;
	byte[] FFileName;
	byte[] FMediaType;
	boolean FMetaDataAvailable;
	/**
	 * Returns the new index. The list gets a new data source filled through APart.clone, not APart
	 * itself, so APart stays with the caller.
	 */
	public final int addContentPart(TElASN1DataSource APart){
		int Result;
		TElASN1DataSource LDataSource;
		LDataSource = new TElASN1DataSource();
		APart.clone(LDataSource);
		Result = FContentParts.add_2(LDataSource);
		return Result;
	}


	public final int addContentPart(byte[] AData){
		int Result;
		TElASN1DataSource LDataSource;
		LDataSource = new TElASN1DataSource();
		LDataSource.init(AData);
		Result = FContentParts.add_2(LDataSource);
		return Result;
	}


	/**
	 * Only the slice starting at AOffset is handed to init; for example, offset 4 and length 10
	 * cover bytes 4 to 13 of AData.
	 */
	public final int addContentPart(byte[] AData, int AOffset, int ALength){
		int Result;
		TElASN1DataSource LDataSource;
		LDataSource = new TElASN1DataSource();
		LDataSource.init(AData, AOffset, ALength);
		Result = FContentParts.add_2(LDataSource);
		return Result;
	}


	public TElPKCS7TimestampedData() {
		super();
		FTimestamps = new ArrayList();
		FContentParts = new ArrayList();
		FContentType = SBUtils.emptyArray();
		FDataURI = SBUtils.emptyArray();
		FHashProtected = false;
		FFileName = SBUtils.emptyArray();
		FMediaType = SBUtils.emptyArray();
		FMetaDataAvailable = false;
	}

	@Override	public void Destroy() {
		// Removing index 0 repeatedly frees every timestamp through removeTimestamp until the
		// count reaches zero.
		while ((getTimestampCount() > 0))
		{
			removeTimestamp(0);
		}
		// Content parts are freed before their list is released, so no entry is left behind in a
		// freed list.
		clearContentParts();
		final Object[] LContentPartsRef = {this.FContentParts};
		SBUtils.freeAndNil(LContentPartsRef);
		this.FContentParts = ((ArrayList)(LContentPartsRef[0]));
		final Object[] LTimestampsRef = {this.FTimestamps};
		SBUtils.freeAndNil(LTimestampsRef);
		this.FTimestamps = ((ArrayList)(LTimestampsRef[0]));
		final byte[][] LContentTypeRef = new byte[1][];
		ArrayHelper.initSlot(LContentTypeRef,0);
		LContentTypeRef[0] = this.FContentType;
		final byte[][] LDataURIRef = new byte[1][];
		ArrayHelper.initSlot(LDataURIRef,0);
		LDataURIRef[0] = this.FDataURI;
		final byte[][] LFileNameRef = new byte[1][];
		ArrayHelper.initSlot(LFileNameRef,0);
		LFileNameRef[0] = this.FFileName;
		final byte[][] LMediaTypeRef = new byte[1][];
		ArrayHelper.initSlot(LMediaTypeRef,0);
		LMediaTypeRef[0] = this.FMediaType;
		final byte[][] LContentTypeLastRef = new byte[1][];
		ArrayHelper.initSlot(LContentTypeLastRef,0);
		LContentTypeLastRef[0] = this.FContentType;
		SBUtils.releaseArrays(LContentTypeRef,LDataURIRef,LFileNameRef,LMediaTypeRef,LContentTypeLastRef);
		this.FContentType = LContentTypeLastRef[0];
		this.FMediaType = LMediaTypeRef[0];
		this.FFileName = LFileNameRef[0];
		this.FDataURI = LDataURIRef[0];
		super.Destroy();
	}

	/**
	 * Returns the index of the new empty entry, which callers fetch with getTimestamp to fill in.
	 */
	public final int addTimestamp(){
		int Result;
		TElPKCS7TimestampAndCRL LItem;
		LItem = new TElPKCS7TimestampAndCRL();
		Result = FTimestamps.add_2(LItem);
		return Result;
	}


	public final void clearContentParts(){
		int i;
		int LLast;
		// LLast is -1 on an empty list, which skips the do-while. Items 0..LLast are freed first
		// and the list is cleared only afterwards, so indexes stay stable during the loop.
		LLast = FContentParts.getCount() - 1;
		if ((LLast >= 0))
		{
			i = -1;
			do {
				i += 1 ;
				final Object[] LItemRef = {(TElASN1DataSource) FContentParts.getItem(i)};
				SBUtils.freeAndNil(LItemRef);
			} while (LLast > i);
		}
		FContentParts.clear();
	}


	public final void clearTimestamps(){
		int i;
		int LLast;
		LLast = FTimestamps.getCount() - 1;
		if ((LLast >= 0))
		{
			i = -1;
			do {
				i += 1 ;
				final Object[] LItemRef = {(TElPKCS7TimestampAndCRL) FTimestamps.getItem(i)};
				SBUtils.freeAndNil(LItemRef);
			} while (LLast > i);
		}
		FTimestamps.clear();
	}


	public final byte[] getContent(){
		byte[] Result;
		int i;
		int LLast;
		Result = SBUtils.emptyArray();
		{LLast = getContentPartCount() - 1;
			if ((LLast >= 0))
			{
				i = -1;
				do
				{
					i += 1 ;
					final byte[][] LOldRef = new byte[1][];
					// Each part's buffer is appended to the running result, and the previous
					// result is released. For example, parts of 3 and 5 bytes give an 8-byte array
					// in part order. With no parts, the result is the empty array.
					byte[] LJoined = SBBufferUtils.sbConcatArrays(Result,getContentParts(i).toBuffer());
					ArrayHelper.initSlot(LOldRef,0);
					LOldRef[0] = Result;
					SBUtils.releaseArray(LOldRef);
					Result = LJoined;
				}
				while (LLast > i);
			}
		}
		return Result;
	}


	public final TElASN1DataSource getContentPart(int AIndex){
		TElASN1DataSource Result;
		// Unlike getTimestamp, this has no range check, so an out-of-range index goes straight to
		// the list's getItem.
		Result = (TElASN1DataSource) FContentParts.getItem(AIndex) ;
		return Result;
	}


	public final int getContentPartCount(){
		int Result;
		Result = FContentParts.getCount();
		return Result;
	}


	public final TElASN1DataSource getContentParts(int AIndex){
		TElASN1DataSource Result;
		Result = getContentPart(AIndex);
		return Result;
	}


	public final TElASN1DataSource getDataSource(){
		TElASN1DataSource Result;
		// An empty data source is added when there are no parts, so part 0 always exists by the
		// time it is fetched.
		if ((getContentPartCount() == 0))
		{
			FContentParts.add(new TElASN1DataSource());
		}
		Result = getContentPart(0);
		return Result;
	}


	public byte[] getDataURI(){
		byte[] Result;
		Result = FDataURI;
		return Result;
	}


	public byte[] getFileName(){
		byte[] Result;
		Result = FFileName;
		return Result;
	}


	public boolean getHashProtected(){
		boolean Result;
		Result = FHashProtected;
		return Result;
	}


	public byte[] getMediaType(){
		byte[] Result;
		Result = FMediaType;
		return Result;
	}


	public boolean getMetaDataAvailable(){
		boolean Result;
		Result = FMetaDataAvailable;
		return Result;
	}


	public final TElPKCS7TimestampAndCRL getTimestamp(int AIndex){
		TElPKCS7TimestampAndCRL Result;
		// Negative indexes and indexes at or past the count return null instead of reaching the
		// list.
		if (((AIndex < 0) || (FTimestamps.getCount() <= AIndex)))
		{
			Result = null;
			return Result;
		}
		Result = (TElPKCS7TimestampAndCRL) FTimestamps.getItem(AIndex) ;
		return Result;
	}


	public final int getTimestampCount(){
		int Result;
		Result = FTimestamps.getCount();
		return Result;
	}


	public final TElPKCS7TimestampAndCRL getTimestamps(int AIndex){
		TElPKCS7TimestampAndCRL Result;
		Result = getTimestamp(AIndex);
		return Result;
	}


	public final boolean removeTimestamp(int AIndex){
		boolean Result;
		TElPKCS7TimestampAndCRL LItem;
		Result = false;
		// An invalid index returns false with nothing changed. Otherwise the item is detached from
		// the list before it is freed, so the list never holds a freed entry.
		if (((FTimestamps.getCount() <= AIndex) || (AIndex < 0)))
		{
			return Result;
		}
		LItem = (TElPKCS7TimestampAndCRL) FTimestamps.getItem(AIndex) ;
		FTimestamps.removeAt(AIndex);
		final Object[] LItemRef = {LItem};
		SBUtils.freeAndNil(LItemRef);
		Result = true;
		return Result;
	}


	public final void setContent(byte[] AContent){
		// Replaces all parts with one part built from AContent, so getContent then returns that
		// content alone.
		clearContentParts();
		addContentPart(AContent);
	}


	public final void setDataURI(byte[] AValue){
		FDataURI = SBBufferUtils.cloneArray(AValue);
	}


	public final void setFileName(byte[] AValue){
		FFileName = SBBufferUtils.cloneArray(AValue);
	}


	public void setHashProtected(boolean AValue){
		FHashProtected = AValue;
	}


	public final void setMediaType(byte[] AValue){
		FMediaType = SBBufferUtils.cloneArray(AValue);
	}


	public void setMetaDataAvailable(boolean AValue){
		FMetaDataAvailable = AValue;
	}


	public final byte[] writeMetadata(){
		byte[] Result;
		TElASN1ConstrainedTag LMetadata;
		TElASN1SimpleTag LTag;
		byte[] LBuf;
		int LSize;
		Result = new byte[0];
		LMetadata = TElASN1ConstrainedTag.createInstance();
		try
		{
			// 48 is the ASN.1 SEQUENCE tag. Its fields follow in order: the boolean, then an
			// optional UTF8String (12) file name, then an optional IA5String (22) media type.
			LMetadata.setTagId((byte) 48);
			LTag = (TElASN1SimpleTag) LMetadata.getField(LMetadata.addField(false));
			SBASN1Tree.asn1WriteBoolean(LTag,getHashProtected());
			LBuf = getFileName();
			// A null or empty file name is omitted rather than encoded as an empty string; the
			// media type below follows the same rule.
			if (((LBuf != null) && (LBuf.length > 0)))
			{
				LTag = (TElASN1SimpleTag) LMetadata.getField(LMetadata.addField(false));
				LTag.setTagId((byte) 12);
				LTag.setContent(getFileName());
			}
			LBuf = getMediaType();
			if (((LBuf != null) && (LBuf.length > 0)))
			{
				LTag = (TElASN1SimpleTag) LMetadata.getField(LMetadata.addField(false));
				LTag.setTagId((byte) 22);
				LTag.setContent(getMediaType());
			}
			{
				// The first pass only reports the required size, the second one writes the data
				final byte[][] LBufRef = new byte[1][];
				ArrayHelper.initSlot(LBufRef,0);
				LBufRef[0] = Result;
				final int[] LSizeRef = new int[1];
				final int[] LNeededRef = {0};
				LMetadata.saveToBuffer(LBufRef,0,LNeededRef);
				LBuf = LBufRef[0];
				LSize = LNeededRef[0];
				LSizeRef[0] = LSize;
				LBuf = (byte[]) ArrayHelper.copyArray(LBuf,new byte[LSize], false, true);
				final byte[][] LOutRef = new byte[1][];
				ArrayHelper.initSlot(LOutRef,0);
				LOutRef[0] = LBuf;
				LMetadata.saveToBuffer(LOutRef,0,LSizeRef);
				LBuf = LOutRef[0];
				LSize = LSizeRef[0];
			}
			// Trims the output to the size reported by the second save.
			Result = (byte[]) ArrayHelper.copyArray(LBuf,new byte[LSize], false, true);
		}
		finally
		{
			final Object[] LMetadataRef = {LMetadata};
			SBUtils.freeAndNil(LMetadataRef);
		}
		return Result;
	}


	public final byte[] writeTimestampAndCRL(TElPKCS7TimestampAndCRL ATimestampAndCRL){
		byte[] Result;
		TElASN1ConstrainedTag LData;
		TElASN1SimpleTag LTag;
		byte[] LData1;
		byte[] LCRL;
		int LSize;
		LData = TElASN1ConstrainedTag.createInstance();
		LData.setTagId((byte) 48);
		try
		{
			// Both encodings are written as stored, as TElPKCS7Message.saveTimestampedData writes them.
			LTag = (TElASN1SimpleTag) LData.getField(LData.addField(false));
			// With the header suppressed, the result is a SEQUENCE whose body is the timestamp
			// bytes followed by the CRL bytes when present.
			LTag.setWriteHeader(false);
			LData1 = ATimestampAndCRL.getEncodedTimestamp();
			LTag.setContent(LData1);
			LCRL = ATimestampAndCRL.getEncodedCRL();
			// A null or empty CRL leaves the SEQUENCE holding only the timestamp.
			if (((LCRL != null) && (LCRL.length > 0)))
			{
				LData1 = ATimestampAndCRL.getEncodedCRL();
				LTag = (TElASN1SimpleTag) LData.getField(LData.addField(false));
				LTag.setWriteHeader(false);
				LTag.setContent(LData1);
			}
			{
				// The first pass only reports the required size, the second one writes the data
				final byte[][] LBufRef = new byte[1][];
				ArrayHelper.initSlot(LBufRef,0);
				LBufRef[0] = LData1;
				final int[] LSizeRef = new int[1];
				final int[] LNeededRef = {0};
				LData.saveToBuffer(LBufRef,0,LNeededRef);
				LData1 = LBufRef[0];
				LSize = LNeededRef[0];
				LSizeRef[0] = LSize;
				LData1 = (byte[]) ArrayHelper.copyArray(LData1,new byte[LSize], false, true);
				final byte[][] LOutRef = new byte[1][];
				ArrayHelper.initSlot(LOutRef,0);
				LOutRef[0] = LData1;
				LData.saveToBuffer(LOutRef,0,LSizeRef);
				LData1 = LOutRef[0];
				LSize = LSizeRef[0];
			}
			// Trims the output to the size reported by the second save.
			Result = (byte[]) ArrayHelper.copyArray(LData1,new byte[LSize], false, true);
		}
		finally
		{
			final Object[] LDataRef = {LData};
			SBUtils.freeAndNil(LDataRef);
		}
		return Result;
	}

	static public void fpc_init_typed_consts_helper(){
	}
	static {
		fpc_init_typed_consts_helper();
	}

}
