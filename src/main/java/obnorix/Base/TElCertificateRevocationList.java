/*
 * Holds an X.509 certificate revocation list: a list of revocation items (serial number,
 * revocation date, entry extensions), plus the issuer, update times, signature algorithm,
 * signature and list extensions kept in inherited fields. loadFromBuffer resets state, turns
 * base64 or base64-unicode input into raw bytes in FCRLBinary, then parses it one of two ways. The
 * default way walks the DER with a TElASN1SmartStreamProcessor whose registered paths call the
 * handleSP* methods in document order. The legacy way builds a tag tree and reads it through
 * parseCertList and parseRevokedCertificates. The handlers share FCRLBinary (every TagInfo offset
 * indexes into it), the last element of FItems, FAsyncLoadResult and the FAsyncExt* scratch
 * fields. saveCertList writes the TBSCertList back into an ASN.1 tag tree, and certificate lookups
 * match the issuer first and the serial number second.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.TaggedFields;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

import java.io.InputStream;
import java.util.Date;

/**
 * The component represents a Certificate Revocation List (CRL).
 */
public class TElCertificateRevocationList extends TElAbstractCRL 
{

	/**
	 * Error code set by the stream-walk handlers; loadFromBufferStreamWalk clears it at the start
	 * and, when it is nonzero at the end, returns it in place of the processor's own result.
	 */
	protected int FAsyncLoadResult;

	/**
	 * Revocation items in the order they appear in the list; the entry handlers append an item on
	 * each entry SEQUENCE and then fill in whichever item is last.
	 */
	protected ArrayList FItems;

	/**
	 * Scratch buffer for the OID bytes of the entry extension being walked; the constructors give
	 * it 32 bytes, it grows only when an OID is longer, and only the first FAsyncExtOIDLen bytes
	 * are valid.
	 */
	protected byte[] FAsyncExtOID;

	/**
	 * Number of valid bytes in FAsyncExtOID for the current extension; reset to 0 at each
	 * extension SEQUENCE.
	 */
	protected int FAsyncExtOIDLen;

	/**
	 * Critical flag of the current entry extension; it is reset to false at each extension
	 * SEQUENCE, so an extension without the BOOLEAN counts as non-critical.
	 */
	protected boolean FAsyncExtCritical;



	/**
	 * This method tells format of the CRL file in the specified stream.
	 */
	static public int detectCRLFileFormat( Class CRLClass, InputStream InStream )
	{
		// Reads the whole stream into a byte array and uses the byte-array overload, which tries a
		// binary load first and a PEM load second.
		return detectCRLFileFormat( SBUtils.streamToBuffer( InStream, 0 ) );
	}

	/**
	 * Adds the CRL item to the list.
	 */
	public final int add( TElX509Certificate Certificate )
	{
		// Returns the index of the new item, or -1 in two cases: the certificate's issuer lacks
		// one of this list's issuer attribute values, or an item already matches the certificate's
		// serial number.
		int Result;
		TElByteArrayList Temp;
		boolean HR;
		int ACount;
		int i;
		Result = -1;
		Temp = new TElByteArrayList();
		try
		{
			// HR turns true on the first issuer attribute of this list whose value is not among
			// the certificate issuer's values for the same OID; with an empty FIssuer the loop
			// does not run and every certificate passes.
			HR = false;
			ACount = FIssuer.getCount() - 1;
			if ( ACount >= 0 )
				for ( i = 0; i <= ACount; i++ )
				{
					Certificate.getIssuerRDN().getValuesByOID( FIssuer.getOID( i ), Temp );
					if ( Temp.indexOf(FIssuer.getValue( i )) < 0 )
					{
						HR = true;
						break;
					}
				}
		}
		finally
		{
			// Temp is released in the finally block, so it is freed even when reading the
			// certificate's issuer throws.
			Object[] tempObjectArr = new Object[1];
			tempObjectArr[0] = Temp;
			SBUtils.freeAndNil( tempObjectArr );
			Temp = (TElByteArrayList)tempObjectArr[0];
		}

		if ( ! HR )
		{
			// Duplicate check: an existing item whose serial corresponds to the certificate makes
			// the method return -1 without adding anything.
			ACount = FItems.getCount() - 1;
			if ( ACount >= 0 )
				for ( i = 0; i <= ACount; i++ )
					if ( SBX509.serialNumberCorresponds( Certificate, ((TElRevocationItem)FItems.getItem( i )).FSerialNumber ) )
						return Result;
	  
			// The new item takes the certificate's serial in its original encoding, and the
			// current UTC time as its revocation date; add_2 returns the index it was stored at.
			TElRevocationItem Item = new TElRevocationItem(this);
			Item.FSerialNumber = SBX509.getOriginalSerialNumber( Certificate );
			Item.FRevocationDate = SBDateUtils.dateTimeUtcNow();
			Result = FItems.add_2( Item );
		}
		return Result;
	}

	/**
	 * Removes all the items from the list.
	 */
	public final void clearList()
	{
		// Frees each item, last first, and removes its slot until the list is empty; then it drops
		// the raw encoding and the TBS span, so no stored offset outlives the buffer it points
		// into.
		TElRevocationItem tempVar_Item = null;
		while ( FItems.getCount() > 0 )
		{
			if ( (tempVar_Item = (TElRevocationItem)ListEndAccessor.getItemFromEnd(FItems, 1)) != null )
			{
				Object[] tempObjectArr = new Object[1];
				tempObjectArr[0] = tempVar_Item;
				SBUtils.freeAndNil( tempObjectArr );
				tempVar_Item = (TElRevocationItem)tempObjectArr[0];
			}
			ListEndRemover.removeFromEnd( FItems, 1 );
		}
		// Only the items and the raw-encoding fields are reset; issuer, update times, algorithm
		// and list extensions keep their values.
		FCRLBinary = new byte[0];
		FTBSOffset = 0;
		FTBSLen = 0;
	}

	/**
	 * Stores the BIT STRING content of the outer signature; with content 00 AB CD, the signature
	 * becomes AB CD.
	 */
	public final void handleSPSignature( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		FSignature = SBBufferUtils.cloneArray( FCRLBinary, (int)TagInfo.getContentOffset(), (int)TagInfo.getContentSize() );
		// drop the leading unused-bits octet of the BIT STRING
		if ( (FSignature != null) && (FSignature.length > 0) && ((FSignature[0] & 0xFF) == 0) )
			FSignature = SBBufferUtils.cloneArray( FSignature, 1, FSignature.length - 1 );
		// Continue lets the walk proceed past this last element of the outer SEQUENCE.
		Action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Parses the outer signatureAlgorithm and compares it with FSignatureAlgorithm, which
	 * handleSPTBSSignatureAlgorithm set earlier in the same walk; a mismatch or a parse failure
	 * records 8708.
	 */
	public final void handleSPSignatureAlgorithm( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		TElAlgorithmIdentifier AlgID;
		try
		{
			AlgID = TElAlgorithmIdentifier.createFromBuffer( TElAlgorithmIdentifier.class, FCRLBinary, (int)TagInfo.getOffset(), (int)TagInfo.getSize() );
			try
			{
				// the outer algorithm must match the one from the TBS part
				if ( ! AlgID.equals( FSignatureAlgorithm ) )
					FAsyncLoadResult = 8708;
			}
			finally
			{
				Object[] tempObjectArr = new Object[1];
				tempObjectArr[0] = AlgID;
				SBUtils.freeAndNil( tempObjectArr );
				AlgID = (TElAlgorithmIdentifier)tempObjectArr[0];
			}
		}
		catch ( Exception E )
		{
			// When the default exception handler returns true the exception is rethrown; otherwise
			// it is absorbed as load error 8708.
			if ( SBBaseClasses.defaultExceptionHandler( E, getInternalObjectID() ) )
				throw E;
			FAsyncLoadResult = 8708;
		}

		// Any recorded error, from this handler or an earlier one, stops the walk; otherwise the
		// algorithm's children are skipped because the whole tag was parsed here.
		if ( FAsyncLoadResult != 0 )
			Action[0] = TSBASN1TagPathAction.tpaTerminate;
		else
			Action[0] = TSBASN1TagPathAction.tpaSkip;
	}

	/**
	 * Records the header-inclusive offset and size of the TBSCertList inside FCRLBinary, then
	 * continues so its children reach their own handlers.
	 */
	public final void handleSPTBSCertList( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		FTBSOffset = (int)TagInfo.getOffset();
		FTBSLen = (int)TagInfo.getSize();
		Action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Registered for a SEQUENCE where nextUpdate would sit. It clears FNextUpdate and lowers by
	 * one the index range of every path of depth three or more under the TBS whose lower bound is
	 * at or above this tag's index. Example, version present and this tag at index 4: the
	 * revoked-list path 5..5 becomes 4..4 and the extensions path 5..6 becomes 4..5, while the
	 * thisUpdate paths at 3..3 stay put. Action is left unchanged.
	 */
	public final void handleSPTBSCertListSeqNoNextUpdate( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		/* A SEQUENCE at the nextUpdate position means that nextUpdate is absent, */
		/* so the expected positions of the following elements move down by one. */
	  
		TElASN1TagPath tempP;
		int i;
		FNextUpdate = SBDateUtils.emptyDateTime();
		TElASN1SmartStreamProcessor SSProcessor = (TElASN1SmartStreamProcessor)Sender;
		// The paths are edited inside the live processor, so the changes apply to the tags that
		// follow in this same walk.
		for ( i = 0; i <= SSProcessor.getPathCount() - 1; i++ )
		{
			tempP = SSProcessor.getPaths( i );
			if ( (tempP.getElementCount() >= 3) && tempP.getElements( 0 ).equals( 48, true, 0, 0 ) && tempP.getElements( 1 ).equals( 48, true, 0, 0 ) && TagInfo.getIndex() <= tempP.getElements( 2 ).getMinIndex() )
			{
				// shift the expected index down by one
				tempP.getElements( 2 ).setMinIndex( tempP.getElements( 2 ).getMinIndex() - 1 );
				tempP.getElements( 2 ).setMaxIndex( tempP.getElements( 2 ).getMaxIndex() - 1 );
			}
		}

	}

	/**
	 * With no item yet there is nothing to attach extensions to, so the handler returns without
	 * touching Action.
	 */
	public final void handleSPTBSEntryExtensions( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		if ( FItems.getCount() == 0 )
			return;

		// Without delayed load the walk descends so the per-extension handlers fill the item. With
		// delayed load only the offset and length of the extensions SEQUENCE inside FCRLBinary are
		// kept on the last item, and the subtree is skipped.
		if ( ! FUseDelayedLoad )
			Action[0] = TSBASN1TagPathAction.tpaContinue;
		else
		{
			((TElRevocationItem)ListEndAccessor.getItemFromEnd(FItems, 1)).FExtensionsOffset = TagInfo.getOffset();
			((TElRevocationItem)ListEndAccessor.getItemFromEnd(FItems, 1)).FExtensionsLength = (int)TagInfo.getSize();
			Action[0] = TSBASN1TagPathAction.tpaSkip;
		}
	}

	public final void handleSPTBSEntryExtensionsExtCritical( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		// Empty content reads as false; otherwise any nonzero first byte reads as true, not only
		// the DER value 0xFF.
		FAsyncExtCritical = (TagInfo.getContentSize() > 0) && (FCRLBinary[(int)TagInfo.getContentOffset()] & 0xFF) != 0;
	}

	/**
	 * Grows the scratch buffer only when the OID is longer than the current capacity. A 9-byte OID
	 * fits the initial 32 bytes, so it is copied in place and FAsyncExtOIDLen becomes 9.
	 */
	public final void handleSPTBSEntryExtensionsExtOID( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		if ( (FAsyncExtOID != null ? FAsyncExtOID.length : 0) < TagInfo.getContentSize() )
			FAsyncExtOID = (byte[])ArrayHelper.resize( FAsyncExtOID, new byte[(int)TagInfo.getContentSize()], false, true );

		FAsyncExtOIDLen = (int)TagInfo.getContentSize();
		SBBufferUtils.sbMove( FCRLBinary, (int)TagInfo.getContentOffset(), FAsyncExtOID, 0, FAsyncExtOIDLen );
	}

	/**
	 * Runs at the start of each extension SEQUENCE, so values from the previous extension cannot
	 * leak into this one.
	 */
	public final void handleSPTBSEntryExtensionsExtSeq( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		FAsyncExtOIDLen = 0;
		FAsyncExtCritical = false;
	}

	/**
	 * Relies on the ExtSeq, ExtOID and, if present, ExtCritical handlers having run first for the
	 * same extension, since the OCTET STRING comes last; the value bytes are read straight from
	 * FCRLBinary.
	 */
	public final void handleSPTBSEntryExtensionsExtValue( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		((TElRevocationItem)ListEndAccessor.getItemFromEnd(FItems, 1)).getExtensions().addExtension(FAsyncExtOID, 0, FAsyncExtOIDLen, FAsyncExtCritical, FCRLBinary, (int)TagInfo.getContentOffset(), (int)TagInfo.getContentSize());
	}

	/**
	 * Sets the revocation date of the last item from the entry's time field; tag 23 is UTCTime and
	 * tag 24 is GeneralizedTime, and any other tag stops the walk.
	 */
	public final void handleSPTBSEntryRevDate( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		Date D;
		String S;
		if ( FItems.getCount() == 0 )
			return;
		// The content bytes are turned into a string for the date parsers; no tag or length bytes
		// are included.
		S = SBUtils.stringOfBytes( FCRLBinary, (int)TagInfo.getContentOffset(), (int)TagInfo.getContentSize() );
		Action[0] = TSBASN1TagPathAction.tpaContinue;
		if ( TagInfo.getTagID() == 23 )
			D = SBDateUtils.utcTimeToDateTime( S, false );
		else
			if ( TagInfo.getTagID() == 24 )
				D = SBDateUtils.generalizedTimeToDateTime( S );
			else
			{
				Action[0] = TSBASN1TagPathAction.tpaTerminate;
				return;
			}

		((TElRevocationItem)ListEndAccessor.getItemFromEnd(FItems, 1)).FRevocationDate = D;
	}

	/**
	 * Each entry SEQUENCE starts a new empty item, and the serial, date and extension handlers
	 * then fill it as the last element of FItems.
	 */
	public final void handleSPTBSEntrySeq( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		FItems.add_2( new TElRevocationItem(this) );
	}

	/**
	 * Copies only the INTEGER content bytes, so leading zero padding in the encoding is kept as
	 * part of the serial.
	 */
	public final void handleSPTBSEntrySerial( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		if ( FItems.getCount() == 0 )
			return;

		((TElRevocationItem)ListEndAccessor.getItemFromEnd(FItems, 1)).FSerialNumber = SBBufferUtils.cloneArray( FCRLBinary, (int)TagInfo.getContentOffset(), (int)TagInfo.getContentSize() );
		Action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Accepts the [0] extensions wrapper (tag 160, 0xA0) only when handleSPTBSVersion has set
	 * version 2; a list without a version field fails with 8705.
	 */
	public final void handleSPTBSExtensions( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		TElASN1ConstrainedTag ExtensionsTag;

		if ( FVersion == 2 )
		{
			ExtensionsTag = new TElASN1ConstrainedTag();
			try
			{
				// The whole [0] tag is reloaded from FCRLBinary; it must yield exactly one
				// constructed 0xA0 field, whose inner content FExtensions reads, and that call's
				// result becomes the load result.
				if ( (!ExtensionsTag.loadFromBuffer( FCRLBinary, (int)TagInfo.getOffset(), (int)TagInfo.getSize() )) || (ExtensionsTag.getCount() != 1) || (! ExtensionsTag.getField( 0 ).checkType( (byte)0xA0, true )) )
					FAsyncLoadResult = 8705;
				else
					FAsyncLoadResult = FExtensions.loadFromTag( (TElASN1ConstrainedTag)ExtensionsTag.getField( 0 ) );
			}
			finally
			{
				Object[] tempObjectArr = new Object[1];
				tempObjectArr[0] = ExtensionsTag;
				SBUtils.freeAndNil( tempObjectArr );
				ExtensionsTag = (TElASN1ConstrainedTag)tempObjectArr[0];
			}
		}
		else
			FAsyncLoadResult = 8705;

		// The extensions were parsed here as a whole, so on success their children are skipped.
		if ( FAsyncLoadResult != 0 )
			Action[0] = TSBASN1TagPathAction.tpaTerminate;
		else
			Action[0] = TSBASN1TagPathAction.tpaSkip;
	}

	/**
	 * Parses the issuer Name from the full tag bytes and skips its children; a failed parse stops
	 * the walk without setting FAsyncLoadResult.
	 */
	public final void handleSPTBSIssuer( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		if ( FIssuer.loadFromBuffer( FCRLBinary, (int)TagInfo.getOffset(), (int)TagInfo.getSize(), false ) )
			Action[0] = TSBASN1TagPathAction.tpaSkip;
		else
			Action[0] = TSBASN1TagPathAction.tpaTerminate;
	}

	/**
	 * Same time handling as thisUpdate. FNextUpdate is written only when the tag is UTCTime (23)
	 * or GeneralizedTime (24).
	 */
	public final void handleSPTBSNextUpdate( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		Date D;
		String S;
		S = SBUtils.stringOfBytes( FCRLBinary, (int)TagInfo.getContentOffset(), (int)TagInfo.getContentSize() );
		Action[0] = TSBASN1TagPathAction.tpaContinue;
		if ( TagInfo.getTagID() == 23 )
			D = SBDateUtils.utcTimeToDateTime( S, false );
		else if ( TagInfo.getTagID() == 24 )
			D = SBDateUtils.generalizedTimeToDateTime( S );
		else
		{
			Action[0] = TSBASN1TagPathAction.tpaTerminate;
			return;
		}
		FNextUpdate = D;
	}

	/**
	 * Registered for the TBS signature algorithm at index 1, with a version, and at index 0,
	 * without one. At index 0 every TBS-level path with a lower bound of 1 or more moves down by
	 * one: issuer 2..2 becomes 1..1, thisUpdate 3..3 becomes 2..2, and extensions 5..6 becomes
	 * 4..5.
	 */
	public final void handleSPTBSSignatureAlgorithm( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		// The version field is absent, so the expected positions of the following elements move down by one.
		if ( TagInfo.getIndex() == 0 )
		{
			TElASN1TagPath tempP;
			int i;
			TElASN1SmartStreamProcessor SSProcessor = (TElASN1SmartStreamProcessor)Sender;
			for ( i = 0; i <= SSProcessor.getPathCount() - 1; i++ )
			{
				tempP = SSProcessor.getPaths( i );
				if ( (tempP.getElementCount() >= 3) && tempP.getElements( 0 ).equals( 48, true, 0, 0 ) && tempP.getElements( 1 ).equals( 48, true, 0, 0 ) && (tempP.getElements( 2 ).getMinIndex() >= 1) )
				{
					// shift all the remaining items down one
					tempP.getElements( 2 ).setMinIndex( tempP.getElements( 2 ).getMinIndex() - 1 );
					tempP.getElements( 2 ).setMaxIndex( tempP.getElements( 2 ).getMaxIndex() - 1 );
				}
			}
		}

		// Any algorithm left from a previous load is freed before the new one replaces it.
		if ( FSignatureAlgorithm != null )
		{
			Object[] tempObjectArr = new Object[1];
			tempObjectArr[0] = FSignatureAlgorithm;
			SBUtils.freeAndNil( tempObjectArr );
			FSignatureAlgorithm = (TElAlgorithmIdentifier)tempObjectArr[0];
		}
		try
		{
			// On success the children are skipped because the whole AlgorithmIdentifier was parsed
			// from its full tag bytes.
			FSignatureAlgorithm = TElAlgorithmIdentifier.createFromBuffer( TElAlgorithmIdentifier.class, FCRLBinary, (int)TagInfo.getOffset(), (int)TagInfo.getSize() );
			Action[0] = TSBASN1TagPathAction.tpaSkip;
		}
		catch ( Exception E )
		{
			if ( SBBaseClasses.defaultExceptionHandler( E, getInternalObjectID() ) )
				throw E;
			// A parse error not rethrown by the default handler is recorded as 8706 and ends the
			// walk.
			FAsyncLoadResult = 8706;
			Action[0] = TSBASN1TagPathAction.tpaTerminate;
		}
	}

	public final void handleSPTBSThisUpdate( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		Date D;
		// The UTCTime or GeneralizedTime content is read as text from FCRLBinary and converted by
		// the matching parser.
		String S = SBUtils.stringOfBytes( FCRLBinary, (int)TagInfo.getContentOffset(), (int)TagInfo.getContentSize() );
		Action[0] = TSBASN1TagPathAction.tpaContinue;
		if ( TagInfo.getTagID() == 23 )
			D = SBDateUtils.utcTimeToDateTime( S, false );
		else if ( TagInfo.getTagID() == 24 )
			D = SBDateUtils.generalizedTimeToDateTime( S );
		else
		{
			Action[0] = TSBASN1TagPathAction.tpaTerminate;
			return;
		}

		FThisUpdate = D;
	}

	/**
	 * Accepts only a one-byte INTEGER of 1 or 2 and records the list as version 2; anything else
	 * stops the walk. When the field is absent, FVersion keeps the 0 that loadFromBuffer set.
	 */
	public final void handleSPTBSVersion( DestructibleObject Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action )
	{
		if ( ( TagInfo.getContentSize() == 1) && ( ( FCRLBinary[(int)TagInfo.getContentOffset()] & 0xFF) == 2 || ( FCRLBinary[(int)TagInfo.getContentOffset()] & 0xFF) == 1) )
		{
			FVersion = 2;
			Action[0] = TSBASN1TagPathAction.tpaContinue;
		}
		else
			Action[0] = TSBASN1TagPathAction.tpaTerminate;

	}

	@Override
	public int loadFromStream( InputStream Source, int From )
	{
		byte[] FEncoded;
		// The temporary buffer is only needed for the call below and is released afterwards.
		FEncoded = SBUtils.streamToBuffer( Source, From );
		int result = loadFromBuffer( FEncoded );
		byte[][] tempBufArr = new byte[1][];
		ArrayHelper.initElements( tempBufArr, 0 );
		tempBufArr[0] = FEncoded;
		SBUtils.releaseArray( tempBufArr );
		return result;
	}

	/**
	 * Removes the CRL item with the given index.
	 */
	public final boolean remove( int Index )
	{
		boolean Result;
		TElRevocationItem tempVar_Item = null;
		Result = false;
		if ( (Index >= 0) && (FItems.getCount() > Index) )
		{
			Object[] tempObjectArr = new Object[1];
			tempObjectArr[0] = (TElRevocationItem)FItems.getItem( Index );
			SBUtils.freeAndNil( tempObjectArr );
			tempVar_Item = (TElRevocationItem)tempObjectArr[0];
			FItems.removeAt( Index );
			Result = true;
		}
		return Result;
	}

	/**
	 * Writes the TBSCertList into Tag in DER order: version, signature algorithm, issuer,
	 * thisUpdate, optional nextUpdate, optional revoked list, optional [0] extensions.
	 * FSignatureAlgorithm must be set before calling, because it is dereferenced.
	 */
	public final void saveCertList( TElASN1ConstrainedTag Tag, TElX509Certificate FCACert /* unused */ )
	{
		/* TBSCertList */
		TElASN1SimpleTag Subtag;
		TElASN1ConstrainedTag ExtensionsTag;
		byte[][] tempBufArr;

		// The first child becomes an INTEGER with content 1, the encoding of version 2, so every
		// saved list is written as version 2 whatever FVersion holds.
		Subtag = (TElASN1SimpleTag)TaggedFields.addTaggedField( Tag, (byte)0x30, false );
		Subtag.setTagId( (byte)0x02 );
		byte[] tempArray = SBBufferUtils.getByteArrayFromByte( (byte)0x01 );
		Subtag.setContent( tempArray );
		tempBufArr = new byte[1][];
		ArrayHelper.initElements( tempBufArr, 0 );
		tempBufArr[0] = tempArray;
		SBUtils.releaseArray( tempBufArr );

		FSignatureAlgorithm.saveToTag( (TElASN1ConstrainedTag)Tag.getField( Tag.addField( true ) ) );
		FIssuer.saveToTag( (TElASN1ConstrainedTag)Tag.getField( Tag.addField( true ) ) );
		Subtag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
		// Dates in 2050 or later are written as GeneralizedTime and earlier ones as UTCTime: a
		// thisUpdate in 2049 is written with tag 23, one in 2050 with tag 24.
		if ( SBDateUtils.dateTimeGetYear( FThisUpdate ) >= (int)2050 )
		{
			Subtag.setTagId( (byte)24 ); // Generalized time
			tempArray = SBUtils.bytesOfString( SBDateUtils.dateTimeToGeneralizedTime( FThisUpdate ) );
			Subtag.setContent( tempArray );
			tempBufArr = new byte[1][];
			ArrayHelper.initElements( tempBufArr, 0 );
			tempBufArr[0] = tempArray;
			SBUtils.releaseArray( tempBufArr );
		}
		else
		{
			Subtag.setTagId( (byte)23 ); // UTC time
			tempArray = SBUtils.bytesOfString( SBDateUtils.dateTimeToUTCTime( FThisUpdate, false ) );
			Subtag.setContent( tempArray );
			tempBufArr = new byte[1][];
			ArrayHelper.initElements( tempBufArr, 0 );
			tempBufArr[0] = tempArray;
			SBUtils.releaseArray( tempBufArr );
		}

		// An empty nextUpdate leaves the field out completely instead of writing a placeholder.
		if ( ! SBDateUtils.isEmptyDateTime( FNextUpdate ) )
		{
			Subtag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
			if ( SBDateUtils.dateTimeGetYear( FNextUpdate ) >= (int)2050 )
			{
				Subtag.setTagId( (byte)24 ); // Generalized time
				tempArray = SBUtils.bytesOfString( SBDateUtils.dateTimeToGeneralizedTime( FNextUpdate ) );
				Subtag.setContent( tempArray );
				tempBufArr = new byte[1][];
				ArrayHelper.initElements( tempBufArr, 0 );
				tempBufArr[0] = tempArray;
				SBUtils.releaseArray( tempBufArr );
			}
			else
			{
				Subtag.setTagId( (byte)23 ); // UTC time
				tempArray = SBUtils.bytesOfString( SBDateUtils.dateTimeToUTCTime( FNextUpdate, false ) );
				Subtag.setContent( tempArray );
				tempBufArr = new byte[1][];
				ArrayHelper.initElements( tempBufArr, 0 );
				tempBufArr[0] = tempArray;
				SBUtils.releaseArray( tempBufArr );
			}
		}

		// An empty item list writes no revokedCertificates SEQUENCE at all.
		if ( FItems.getCount() > 0 )
			saveRevokedCertificates( (TElASN1ConstrainedTag)Tag.getField( Tag.addField( true ) ) );

		// Extensions are written when any known extension is flagged in the Included mask or other
		// extensions exist, wrapped in an explicit [0] tag (0xA0) inside a new constructed child.
		if ( (FExtensions.getIncluded() != 0) || (FExtensions.getOtherCount() > 0) )
		{
			ExtensionsTag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField( (TElASN1ConstrainedTag)Tag.getField( Tag.addField( true ) ), (byte)0xA0, true );
			FExtensions.saveToTag( ExtensionsTag );
		}
	}

	/**
	 * Tags Tag as a SEQUENCE and writes one child SEQUENCE per item: serial INTEGER, revocation
	 * time, and, only when the item has extensions, an extensions SEQUENCE.
	 */
	public final void saveRevokedCertificates( TElASN1ConstrainedTag Tag )
	{
		int i;
		int ACount;
		TElASN1ConstrainedTag ConstrainedTag;
		TElASN1SimpleTag Subtag;

		Tag.setTagId( (byte)0x30 );
		ACount = FItems.getCount() - 1;
		if ( ACount >= 0 )
			for ( i = 0; i <= ACount; i++ )
			{
				ConstrainedTag = (TElASN1ConstrainedTag)Tag.getField( Tag.addField( true ) );
				Subtag = (TElASN1SimpleTag)TaggedFields.addTaggedField( ConstrainedTag, (byte)0x30, false );
				Subtag.setTagId( (byte)0x02 );
				Subtag.setContent( ((TElRevocationItem)FItems.getItem( i )).getSerialNumber() );
				Subtag = (TElASN1SimpleTag)ConstrainedTag.getField( ConstrainedTag.addField( false ) );
				// Same year rule as for thisUpdate: a revocation date in 2050 or later gets
				// GeneralizedTime, an earlier one UTCTime.
				if ( SBDateUtils.dateTimeGetYear( ((TElRevocationItem)FItems.getItem( i )).getRevocationDate() ) >= (int)2050 )
				{
					Subtag.setTagId( (byte)24 ); // Generalized time
					byte[] tempArray = SBUtils.bytesOfString( SBDateUtils.dateTimeToGeneralizedTime( ((TElRevocationItem)FItems.getItem( i )).getRevocationDate() ) );
					Subtag.setContent( tempArray );
					byte[][] tempBufArr = new byte[1][];
					ArrayHelper.initElements( tempBufArr, 0 );
					tempBufArr[0] = tempArray;
					SBUtils.releaseArray( tempBufArr );
				}
				else
				{
					Subtag.setTagId( (byte)23 ); // UTC time
					byte[] tempArray = SBUtils.bytesOfString( SBDateUtils.dateTimeToUTCTime( ((TElRevocationItem)FItems.getItem( i )).getRevocationDate(), false ) );
					Subtag.setContent( tempArray );
					byte[][] tempBufArr = new byte[1][];
					ArrayHelper.initElements( tempBufArr, 0 );
					tempBufArr[0] = tempArray;
					SBUtils.releaseArray( tempBufArr );
				}

				if ( (((TElRevocationItem)FItems.getItem( i )).getExtensions().getIncluded() != 0) || (((TElRevocationItem)FItems.getItem( i )).getExtensions().getOtherCount() > 0) )
				{
					// ConstrainedTag is reused for the new extensions child, which is safe because
					// it is the last thing written for this entry.
					ConstrainedTag = (TElASN1ConstrainedTag)ConstrainedTag.getField( ConstrainedTag.addField( true ) );
					((TElRevocationItem)FItems.getItem( i )).getExtensions().saveToTag( ConstrainedTag );
				}
			}
	}
/**
 * Defaults: delayed loading of entry extensions on, stream-walk parsing (legacy mode off), and a
 * 32-byte OID scratch buffer.
 */
public TElCertificateRevocationList(){
  FSignatureAlgorithm = null;
  FItems = new ArrayList();
  FTBSOffset = 0;
  FTBSLen = 0;
  FUseDelayedLoad = true;
  FUseLegacyLoadMode = false;
  FAsyncExtOID = (byte[])ArrayHelper.resize( FAsyncExtOID, new byte[32], false, true );
  FAsyncExtOIDLen = 0;
  FAsyncExtCritical = false;
}
/**
 * Sets the same defaults as the parameterless constructor.
 */
public TElCertificateRevocationList( TSBBaseObject Owner ){
  FSignatureAlgorithm = null;
  FItems = new ArrayList();
  FTBSOffset = 0;
  FTBSLen = 0;
  FUseDelayedLoad = true;
  FUseLegacyLoadMode = false;
  FAsyncExtOID = (byte[])ArrayHelper.resize( FAsyncExtOID, new byte[32], false, true );
  FAsyncExtOIDLen = 0;
  FAsyncExtCritical = false;
}
    public static void initTypedConstants(){
    }
    static
    {
      initTypedConstants();
    }
/// <summary>
/// Performs cleanup of the component.
/// </summary>
@Override
public void Destroy(){
  super.Destroy();
}
/// <summary>
/// Appends the item to the list.
/// </summary>
@Override
public boolean addItemToList( TElRevocationItem Item ){
  // Appends without checking for a duplicate serial, unlike add, and always returns true.
  boolean result;
  result = true;
  FItems.add_2( Item );
  return result;
}
@Override
public void assign( TElAbstractCRL Source ){
  TElCertificateRevocationList SrcCRL;
  int Result;
  byte[] FEncoded;
  FEncoded = new byte[0];
  SrcCRL = (TElCertificateRevocationList)Source;
  Result = loadFromBuffer( SrcCRL.FCRLBinary, 0, SrcCRL.FCRLBinary != null ? SrcCRL.FCRLBinary.length : 0 );
  // Any nonzero load code becomes an EElCRLError; location and source are copied only after a
  // successful load.
  if ( Result != 0 )
    throw new EElCRLError( "Invalid CRL" );

  FLocation = SrcCRL.FLocation;
  FSource = SrcCRL.FSource;
  byte[][] tempBufArr = new byte[1][];
  ArrayHelper.initElements( tempBufArr, 0 );
  tempBufArr[0] = FEncoded;
  SBUtils.releaseArray( tempBufArr );
}
/// <summary>
/// Clears the CRL complitely.
/// </summary>
public final void clear(){
  // Clears the items and raw encoding only; issuer, dates, algorithm and list extensions are left
  // as they are.
  clearList();
  return;
}
/// <summary>
/// Creates an exact copy (duplicate) of the current object.
/// </summary>
@Override
public TElAbstractCRL clone_2(){
  TElAbstractCRL result;
  result = null;
  result = new TElCertificateRevocationList(null);
  try
  {
    result.assign( this );
    return result;
  }
  catch (Throwable e) 
  {
    Object[] tempObjectArr = new Object[1];
    tempObjectArr[0] = result;
    SBUtils.freeAndNil( tempObjectArr );
    result = (TElAbstractCRL)tempObjectArr[0];
    throw e;
  }

}
/**
 * Checks if the CRL extensions matches the currently issued certificate
 * @param Cert The certificate to check
 */
public final boolean crlMatchesCert( TElX509Certificate Cert ){
  boolean result;
  int i;
  TElDistributionPoint FCDP;
  boolean bTemp;
  int tempInt;
  result = false;
  if ( (Cert.getExtensions().getIncluded() & 0x1000) != 0 )
  {
    for ( i = 0; i <= Cert.getExtensions().getCRLDistributionPoints().getCount() - 1; i++ )
    {
      // A distribution point with cRLIssuer names must hold a directory name equal to this list's
      // issuer; without cRLIssuer, the certificate's own issuer must equal this list's issuer.
      FCDP = Cert.getExtensions().getCRLDistributionPoints().getDistributionPoint( i );
      /* 1. check the CRL issuer */
      if ( (FCDP.getCRLIssuer() != null) &&  FCDP.getCRLIssuer().getCount() > 0 )
      {
        // A cRLIssuer without any directory name cannot match, so that distribution point is
        // skipped.
        tempInt = FCDP.getCRLIssuer().findNameByType( TSBGeneralName.gnDirectoryName, 0 );
        if ( tempInt == -1 )
          continue;
  
        // A match through cRLIssuer also needs the list to carry an issuingDistributionPoint
        // extension, or the candidate is dropped.
        bTemp = SBRDN.compareRDN( getIssuer(), FCDP.getCRLIssuer().getName( tempInt ).getDirectoryName() );
  
        /* and check the issuerDistributionPoint CRL extension */
        if ( bTemp && getExtensions().getIssuingDistributionPoint() == null )
          bTemp = false;
  
      }
      else
        bTemp = SBRDN.compareRDN( Cert.getIssuerRDN(), getIssuer() );
  
      /* 3. check the issuerDistributionPoint CRL extension once again */
      if ( (bTemp) && (getExtensions().getIssuingDistributionPoint() != null) && (! getExtensions().getIssuingDistributionPoint().getOnlyContainsAttributeCerts()) )
      {
        /* if both distribution points are present */
        if ( ( (getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0) && (short)(FCDP.getIncluded() & 1) == 1 ))
          bTemp = getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon( FCDP.getName() );
        else if ( getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0 )
          bTemp = getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon( FCDP.getCRLIssuer() );
      }
  
      /* we have found a suitable DP, stop search  */
      if ( bTemp )
      {
        // Reached after the issuingDistributionPoint refinement: when that extension is present,
        // not limited to attribute certificates, and has names, the list must share a name with
        // the point's name (when bit 1 of its Included is set) or with its cRLIssuer.
        result = true;
        break;
      }
  
    }
  
  }

  return result;
}
/// <summary>
/// Returns the CRL item for the given certificate.
/// </summary>
/// <param name="Certificate"> the certificate for which the status is requested. </param>
@Override
public TElRevocationItem getCertItem( TElX509Certificate Certificate ){
  TElRevocationItem result;
  int Index;
  result = null;
  Index = indexOf(Certificate);
  if ( Index > -1 )
  {
    result = new TElRevocationItem(this);
    result.assign((TElRevocationItem)FItems.getItem( Index ));
  }
  return result;
}
/// <summary>
/// The property returns the number of items in the CRL.
/// </summary>
public final int getCount(){
  int result;
  result = FItems.getCount();
  return result;
}
/// <summary>
/// Returns CRL items by index.
/// </summary>
public final TElRevocationItem getItem( int Index ){
  TElRevocationItem result;
  // Same result as getItems; there is no bounds check at this level.
  result = getItems(Index);
  return result;
}
/// <summary>
/// The method returns the CRL item with the given index.
/// </summary>
public final TElRevocationItem getItems( int Index ){
  TElRevocationItem result;
  result = (TElRevocationItem)FItems.getItem( Index );
  return result;
}
/// <summary>
/// Returns the revocation date for a given CRL item.
/// </summary>
public final Date getRevocationDate( int Index ){
  Date result;
  result = getRevocationDates(Index);
  return result;
}
/// <summary>
/// Returns the revocation date for a given CRL item.
/// </summary>
public final Date getRevocationDates( int Index ){
  Date result;
  // A slot holding null is reported as EElCRLError 8716 rather than causing a null dereference.
  if ( FItems.getItem( Index ) == null )
    throw new EElCRLError( 8716, "Internal error" );

  result = ((TElRevocationItem)FItems.getItem( Index )).FRevocationDate;
  return result;
}
/// <summary>
/// Returns the serial number for a given CRL item.
/// </summary>
public final byte[] getSerialNumber( int Index ){
  byte[] result;
  result = getSerialNumbers(Index);
  return result;
}
/// <summary>
/// Returns the serial number for a given CRL item.
/// </summary>
public final byte[] getSerialNumbers( int Index ){
  byte[] result;
  // Same null-slot check as getRevocationDates, with the same 8716 error.
  if ( FItems.getItem( Index ) == null )
    throw new EElCRLError( 8716, "Internal error" );

  result = ((TElRevocationItem)FItems.getItem( Index )).FSerialNumber;
  return result;
}
public boolean getUseDelayedLoad(){
  boolean result;
  result = FUseDelayedLoad;
  return result;
}
public boolean getUseLegacyLoadMode(){
  boolean result;
  result = FUseLegacyLoadMode;
  return result;
}
/// <summary>
/// Searches the list for the given certificate, and returns the index of the corresponding item.
/// </summary>
public final int indexOf( TElX509Certificate Certificate ){
  int result;
  int i;
  int ACount;
  TElByteArrayList Temp;
  boolean HR;
  result = -1;
  Temp = new TElByteArrayList();
  try
  {
    HR = false;
    ACount = FIssuer.getCount() - 1;
    if ( ACount >= 0 )
      for ( i = 0; i <= ACount; i++ )
      {
        Certificate.getIssuerRDN().getValuesByOID( FIssuer.getOID( i ), Temp );
        if ( Temp.indexOf(FIssuer.getValue( i )) < 0 )
        {
          HR = true;
          break;
        }
      }
  }
  finally
  {
    Object[] tempObjectArr = new Object[1];
    tempObjectArr[0] = Temp;
    SBUtils.freeAndNil( tempObjectArr );
    Temp = (TElByteArrayList)tempObjectArr[0];
  }

  if ( ! HR )
  {
    ACount = FItems.getCount() - 1;
    if ( ACount >= 0 )
      for ( i = 0; i <= ACount; i++ )
        if ( SBX509.serialNumberCorresponds( Certificate, ((TElRevocationItem)FItems.getItem( i )).FSerialNumber ) )
        {
          result = i;
          return result;
        }
  
  }
  return result;
}
/// <summary>
/// Returns true if the CRL contains the given certificate.
/// </summary>
/// <param name="Cert"> certificate to be checked </param>
/// <returns>  true, if the certificate is in the CRL, and false otherwise </returns>
@Override
public boolean isPresent( TElX509Certificate Cert ){
  boolean result;
  // True exactly when indexOf finds an item, so the issuer check applies here as well.
  result = indexOf(Cert) >= 0;
  return result;
}
@Override
public int loadFromBuffer( byte[] Source, int StartIndex, int Count ){
  int result;
  FVersion = 0;
  FCRLBinary = new byte[0];
  FTBSOffset = 0;
  FTBSLen = 0;
  clearList();
  // Base64 input is decoded into a buffer sized to the input, and Count becomes the decoded length
  // before trimming. Example: 1000 base64 characters give a 1000-byte buffer, about 750 decoded
  // bytes, and a final 750-byte FCRLBinary.
  if ( SBPEM.isBase64UnicodeSequence( Source, StartIndex, Count ) )
  {
    FCRLBinary = (byte[])ArrayHelper.resize( FCRLBinary, new byte[Count], false, true );
    byte[][] tempBufArr = new byte[1][];
    ArrayHelper.initElements( tempBufArr, 0 );
    tempBufArr[0] = FCRLBinary;
    int[] tempInt = { Count };
    SBEncoding.base64UnicodeDecode( Source, StartIndex, Count, tempBufArr, 0, tempInt );
    FCRLBinary = tempBufArr[0];
    Count = tempInt[0];
    FCRLBinary = (byte[])ArrayHelper.resize( FCRLBinary, new byte[Count], false, true );
  }
  else
  {
    if ( SBPEM.isBase64Sequence( Source, StartIndex, Count ) )
    {
      FCRLBinary = (byte[])ArrayHelper.resize( FCRLBinary, new byte[Count], false, true );
      byte[][] tempBufArr = new byte[1][];
      ArrayHelper.initElements( tempBufArr, 0 );
      tempBufArr[0] = FCRLBinary;
      int[] tempInt = { Count };
      SBEncoding.base64Decode( Source, StartIndex, Count, tempBufArr, 0, tempInt );
      FCRLBinary = tempBufArr[0];
      Count = tempInt[0];
      FCRLBinary = (byte[])ArrayHelper.resize( FCRLBinary, new byte[Count], false, true );
    }
    else
      FCRLBinary = SBBufferUtils.cloneArray( Source, StartIndex, Count );
  }

  try
  {
    // The load mode picks the parser: the stream walk by default, the tag-tree parser when legacy
    // mode is set.
    if ( ! FUseLegacyLoadMode )
      result = loadFromBufferStreamWalk( FCRLBinary, 0, Count );
    else
      result = loadFromBufferLegacy( FCRLBinary, 0, Count );

  }
  catch (Throwable e) 
  {
    // On an exception the raw encoding is released before rethrowing, so no partly parsed bytes
    // remain.
    byte[][] tempBufArr = new byte[1][];
    ArrayHelper.initElements( tempBufArr, 0 );
    tempBufArr[0] = FCRLBinary;
    SBUtils.releaseArray( tempBufArr );
    FCRLBinary = tempBufArr[0];
    throw e;
  }

  // A nonzero result also releases the raw encoding, matching the exception path.
  if ( result != 0 )
  {
    byte[][] tempBufArr = new byte[1][];
    ArrayHelper.initElements( tempBufArr, 0 );
    tempBufArr[0] = FCRLBinary;
    SBUtils.releaseArray( tempBufArr );
    FCRLBinary = tempBufArr[0];
  }
  return result;
}
/**
 * Loads one top-level tag and requires a SEQUENCE of exactly three children: a constructed
 * TBSCertList, a constructed algorithm, and a primitive BIT STRING. Structure errors return 8705,
 * and a missing or different outer algorithm returns 8708.
 */
public final int loadFromBufferLegacy( byte[] Buffer, int StartIndex, int Count ){
  int loadFromBufferLegacyRet = 0;
  TElASN1ConstrainedTag Tag;
  int Offset;
  TElASN1ConstrainedTag Subtag;
  SBRandom.sbRndSeed( SBUtils.emptyArray() );
  Tag = TElASN1ConstrainedTag.createInstance();
  try
  {
    Offset = Tag.loadFromBufferSingle( Buffer, StartIndex, Count, FUseDelayedLoad );
    // 8705 is preset and only replaced as each structural check passes.
    loadFromBufferLegacyRet = 8705;
    if ( (Offset != -1) && (Tag.getCount() == 1) )
    {
      Subtag = (TElASN1ConstrainedTag)Tag.getField( 0 );
      if ( ( (Subtag.getIsConstrained()) && ((Subtag.getTagId() & 0xff) == 0x30 )) && (Subtag.getCount() == 3) && Subtag.getField(0).getIsConstrained() )
      {
        loadFromBufferLegacyRet = parseCertList( (TElASN1ConstrainedTag)Subtag.getField( 0 ) );
        if ( loadFromBufferLegacyRet == 0 )
        {
          // The TBS span is recorded only after parseCertList succeeds.
          FTBSOffset = (int)Subtag.getField(0).getTagOffset();
          FTBSLen = (int)Subtag.getField(0).getTagSize();
          // 8708 stays the result unless the outer algorithm parses and equals the one
          // parseCertList read from the TBS.
          loadFromBufferLegacyRet = 8708;
          if ( Subtag.getField(1).getIsConstrained() )
          {
            TElAlgorithmIdentifier tempVar = null;
            try
            {
              tempVar = TElAlgorithmIdentifier.createFromTag( TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)Subtag.getField( 1 ) );
            }
            catch ( Exception E )
            {
              /* Alg ID loading error */
              if ( SBBaseClasses.defaultExceptionHandler( E, getInternalObjectID() ) )
                throw E;
            }
            // A null tempVar means the algorithm failed to parse and the exception was absorbed,
            // so the result stays 8708.
            if ( tempVar != null )
            {
              boolean tempBool;
              tempBool = tempVar.equals( FSignatureAlgorithm );
              Object[] tempObjectArr = new Object[1];
              tempObjectArr[0] = tempVar;
              SBUtils.freeAndNil( tempObjectArr );
              tempVar = (TElAlgorithmIdentifier)tempObjectArr[0];
              if ( tempBool )
              {
                loadFromBufferLegacyRet = 8705;
                if ( (! Subtag.getField(2).getIsConstrained()) && ((Subtag.getField(2).getTagId() & 0xff) == 0x03 ))
                {
                  // As in handleSPSignature, a leading zero unused-bits byte is dropped from the
                  // signature.
                  FSignature = ((TElASN1SimpleTag)Subtag.getField( 2 )).getContent();
                  if ( (FSignature != null) && (FSignature.length > 0) && ((FSignature[0] & 0xff) == 0x00) )
                    FSignature = SBBufferUtils.cloneArray( FSignature, 1, FSignature.length - 1 );

                  // FCRLBinary is replaced by the first Offset bytes from StartIndex, the amount
                  // the tag loader reported.
                  FCRLBinary = SBBufferUtils.cloneArray( Buffer, StartIndex, Offset );
                  loadFromBufferLegacyRet = 0;
                }
  
              }
  
            }
  
          }
  
        }
  
      }
  
    }
  
  }
  finally
  {
    Object[] tempObjectArr = new Object[1];
    tempObjectArr[0] = Tag;
    SBUtils.freeAndNil( tempObjectArr );
    Tag = (TElASN1ConstrainedTag)tempObjectArr[0];
  }

  return loadFromBufferLegacyRet;
}
/**
 * Builds a fresh processor for each call, because the handlers rewrite its paths' index ranges
 * during the walk. Each path is a colon-separated chain of elements of the form type, constructed,
 * lowest index, highest index; 2147483647 lets an element repeat any number of times.
 */
public final int loadFromBufferStreamWalk( byte[] Buffer, int StartIndex, int Count ){
  int loadFromBufferStreamWalkRet = 0;
  TElASN1SmartStreamProcessor SSProcessor;
  FAsyncLoadResult = 0;
  SBRandom.sbRndSeed( SBUtils.emptyArray() );
  SSProcessor = new TElASN1SmartStreamProcessor();
  try
  {
    SSProcessor.setTolerateUnknownPaths(false);
    SSProcessor.addKnownPath("SEQUENCE,true,0,0");
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSCertList", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:INTEGER,false,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSVersion", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    // Two registrations cover the TBS algorithm: index 1 when a version precedes it and index 0
    // when it does not; the index-0 handler then shifts the later paths.
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSSignatureAlgorithm", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSSignatureAlgorithm", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,2,2", new TSBASN1TagPathHandler(this, "handleSPTBSIssuer", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:UTCTIME,false,3,3", new TSBASN1TagPathHandler(this, "handleSPTBSThisUpdate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:GENERALIZEDTIME,false,3,3", new TSBASN1TagPathHandler(this, "handleSPTBSThisUpdate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:UTCTIME,false,4,4", new TSBASN1TagPathHandler(this, "handleSPTBSNextUpdate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:GENERALIZEDTIME,false,4,4", new TSBASN1TagPathHandler(this, "handleSPTBSNextUpdate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,4,4", new TSBASN1TagPathHandler(this, "handleSPTBSCertListSeqNoNextUpdate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class})); // special support for the seq. of missing nu when no revoked certs
    // The revoked-list container has no handler; registering it lets the walk descend to its
    // entries.
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5");
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647", new TSBASN1TagPathHandler(this, "handleSPTBSEntrySeq", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:INTEGER,false,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSEntrySerial", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:UTCTIME,false,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSEntryRevDate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:GENERALIZEDTIME,false,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSEntryRevDate", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensions", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    // The per-extension paths exist only when delayed load is off; with it on,
    // handleSPTBSEntryExtensions skips the subtree, so they would never match.
    if ( ! FUseDelayedLoad )
    {
      SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtSeq", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
      SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647:OBJECT,false,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtOID", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
      SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647:BOOLEAN,false,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtCritical", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
      // The extension value sits at index 1 when the critical BOOLEAN is absent and at 2 when
      // present, hence the 1..2 range.
      SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647:OCTET STRING,false,1,2", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtValue", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    }

    // List extensions sit at index 5 without a revoked list and 6 with one; the shifts described
    // at the version-less and nextUpdate-less handlers lower this range further.
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:160,true,5,6", new TSBASN1TagPathHandler(this, "handleSPTBSExtensions", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,1,1", new TSBASN1TagPathHandler(this, "handleSPSignatureAlgorithm", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    SSProcessor.addKnownPath("SEQUENCE,true,0,0:BIT STRING,false,2,2", new TSBASN1TagPathHandler(this, "handleSPSignature", new Class[]{DestructibleObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
    // The processor's failure becomes 8705, but a code recorded by a handler takes precedence
    // below.
    loadFromBufferStreamWalkRet = (SSProcessor.processBuffer( Buffer, StartIndex, Count, true ) != -1) ? 0 : 8705 ;
  }
  finally
  {
    Object[] tempObjectArr = new Object[1];
    tempObjectArr[0] = SSProcessor;
    SBUtils.freeAndNil( tempObjectArr );
    SSProcessor = (TElASN1SmartStreamProcessor)tempObjectArr[0];
  }

  if ( FAsyncLoadResult != 0 )
    loadFromBufferStreamWalkRet = FAsyncLoadResult;
  return loadFromBufferStreamWalkRet;
}
/**
 * Reads the TBSCertList tag tree. ulVersion is used as a position offset: 0 when the version field
 * is absent, 1 when present, and later raised again by one after nextUpdate and after the revoked
 * list. Example, version plus nextUpdate plus revoked list: algorithm at 1, issuer 2, thisUpdate
 * 3, nextUpdate 4, revoked list 5, extensions 6.
 */
public final int parseCertList( TElASN1ConstrainedTag Tag ){
  int parseCertListRet = 0;
  int ulVersion;
  Date T;
  parseCertListRet = 8705;
  if ( ( (Tag.getTagId() & 0xff) == 0x30 ) && (Tag.getCount() >= 1) )
  {
    ulVersion = 0;
    // A constructed first field means the version is absent and the algorithm comes first; a
    // primitive INTEGER must be one byte of 1 or 2, and anything else fails with 8705.
    if ( Tag.getField(0).getIsConstrained() )
      ulVersion = 0;
    else if ( (Tag.getField(0).getTagId() & 0xff) == 0x02 )
    {
      byte[] Content = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
      if ( (Content == null) || (Content.length != 1) )
        return parseCertListRet;

      if ( ( (((TElASN1SimpleTag)Tag.getField(0)).getContent()[0] & 0xff) == 2) || ( (((TElASN1SimpleTag)Tag.getField(0)).getContent()[0] & 0xff) == 1) )
      {
        FVersion = 2;
        ulVersion = 1;
      }
      else
        return parseCertListRet;

    }
    else
      return parseCertListRet;

    if ( FSignatureAlgorithm != null )
    {
      Object[] tempObjectArr = new Object[1];
      tempObjectArr[0] = FSignatureAlgorithm;
      SBUtils.freeAndNil( tempObjectArr );
      FSignatureAlgorithm = (TElAlgorithmIdentifier)tempObjectArr[0];
    }
    try
    {
      FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag( TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)Tag.getField( ulVersion ) );
    }
    catch ( Exception E )
    {
      if ( SBBaseClasses.defaultExceptionHandler( E, getInternalObjectID() ) )
        throw E;
      // An algorithm parse failure absorbed by the default handler returns 8706.
      return 8706;
    }

    // The issuer must be a constructed field that FIssuer can load; otherwise the result stays
    // 8705.
    if ( (Tag.getCount() > ulVersion + 1) && (Tag.getField( ulVersion + 1 ).getIsConstrained()) && (FIssuer.loadFromTag( (TElASN1ConstrainedTag)Tag.getField( ulVersion + 1 ), false )) )
    {
      parseCertListRet = 8705;
      if ( (Tag.getCount() > ulVersion + 2) && (! Tag.getField( ulVersion + 2 ).getIsConstrained()) )
      {
        if ( (Tag.getField(ulVersion + 2).getTagId() & 0xff) == 0x17 )
          T = SBDateUtils.utcTimeToDateTime( SBUtils.stringOfBytes( ((TElASN1SimpleTag)Tag.getField( ulVersion + 2 )).getContent() ), false );
        else if ( (Tag.getField(ulVersion + 2).getTagId() & 0xff) == 0x18 )
          T = SBDateUtils.generalizedTimeToDateTime( SBUtils.stringOfBytes( ((TElASN1SimpleTag)Tag.getField( ulVersion + 2 )).getContent() ) );
        else
          return parseCertListRet;

        FThisUpdate = T;
        // From here the list is valid even if nothing follows thisUpdate.
        parseCertListRet = 0;
        if ( Tag.getCount() > ulVersion + 3 )
        {
          // A primitive field after thisUpdate is taken as nextUpdate, and ulVersion moves up so
          // the revoked list and extensions are looked for one position later.
          if ( (! Tag.getField( ulVersion + 3 ).getIsConstrained()) )
          {
            if ( (Tag.getField(ulVersion + 3).getTagId() & 0xff) == 0x17 )
              T = SBDateUtils.utcTimeToDateTime( SBUtils.stringOfBytes( ((TElASN1SimpleTag)Tag.getField( ulVersion + 3 )).getContent() ), false );
            else if ( (Tag.getField(ulVersion + 3).getTagId() & 0xff) == 0x18 )
              T = SBDateUtils.generalizedTimeToDateTime( SBUtils.stringOfBytes( ((TElASN1SimpleTag)Tag.getField( ulVersion + 3 )).getContent() ) );
            else
              return parseCertListRet;

            FNextUpdate = T;
            ulVersion++;
          }
  
          if ( Tag.getCount() > ulVersion + 3 )
          {
            if ( (Tag.getField(ulVersion + 3).getIsConstrained()) && ( (Tag.getField(ulVersion + 3).getTagId() & 0xff) == 0x30 ))
            {
              // A revoked list that fails to parse ends the load with its own error code.
              parseCertListRet = parseRevokedCertificates( (TElASN1ConstrainedTag)Tag.getField( ulVersion + 3 ) );
              if ( parseCertListRet != 0 )
                return parseCertListRet;
              ulVersion++;
            }
            else
              parseCertListRet = 0;

            // The [0] extensions (0xA0) are accepted only for version 2 lists; otherwise 8709. The
            // result of FExtensions.loadFromTag is not checked, and the return value is 0.
            if ( (Tag.getCount() > ulVersion + 3) && (Tag.getField(ulVersion + 3).getIsConstrained()) && ((Tag.getField(ulVersion + 3).getTagId() & 0xff) == 0xa0 ))
            {
              if ( FVersion != 2 )
              {
                parseCertListRet = 8709;
                return parseCertListRet;
              }
  
              FExtensions.loadFromTag( (TElASN1ConstrainedTag)Tag.getField( ulVersion + 3 ) );
              parseCertListRet = 0;
            }
  
          }
  
        }
        else
          FNextUpdate = SBDateUtils.emptyDateTime();
      }
  
    }
  
  }
  return parseCertListRet;
}
/**
 * Each child must be a constructed SEQUENCE with at least two fields, a primitive INTEGER serial
 * and a UTCTime (0x17) or GeneralizedTime (0x18) date; any other shape returns 8705. An empty list
 * returns 0.
 */
public final int parseRevokedCertificates( TElASN1ConstrainedTag Tag ){
  int parseRevokedCertificatesRet = 0;
  int i;
  TSBInteger ReqInfoLen;
  byte[] ReqInfo;
  byte[] SerialNumber;
  Date SignTime;
  TElASN1ConstrainedTag Subtag;
  TElRevocationItem Item;
  ReqInfoLen = new TSBInteger();
  ReqInfo = new byte[0];
  SignTime = SBDateUtils.emptyDateTime();
  parseRevokedCertificatesRet = 8705;
  if ( (Tag.getTagId() & 0xff) == 0x30 )
  {
    for ( i = 0; i <= Tag.getCount() - 1; i++ )
    {
      if ( ( (Tag.getField(i).getIsConstrained()) && ((Tag.getField(i).getTagId() & 0xff) == 0x30 )) )
      {
        Subtag = (TElASN1ConstrainedTag)Tag.getField( i );
        if ( Subtag.getCount() < 2 )
          return parseRevokedCertificatesRet;

        // Re-encodes the entry in two passes: a first call with a null buffer reports the length,
        // then the buffer is sized to it, filled, and trimmed to the length written, so each item
        // keeps its own DER bytes in FEncoded.
        TSBInteger.assign(0).fpcDeepCopy(ReqInfoLen);
        Subtag.saveToBuffer( null, 0, ReqInfoLen );
        ReqInfo = (byte[])ArrayHelper.resize( ReqInfo, new byte[TSBInteger.assign(ReqInfoLen)], false, true );
        Subtag.saveToBuffer( ReqInfo, 0, ReqInfoLen );
        ReqInfo = (byte[])ArrayHelper.resize( ReqInfo, new byte[TSBInteger.assign(ReqInfoLen)], false, true );
        if ( ( (! Subtag.getField(0).getIsConstrained()) && ((Subtag.getField(0).getTagId() & 0xff) == 0x02 )) )
        {
          SerialNumber = ((TElASN1SimpleTag)Subtag.getField( 0 )).getContent();
          if ( (! Subtag.getField(1).getIsConstrained()) && ((Subtag.getField(1).getTagId() & 0xff) == 0x17 ))
            SignTime = SBDateUtils.utcTimeToDateTime( SBUtils.stringOfBytes( ((TElASN1SimpleTag)Subtag.getField( 1 )).getContent() ), false );
          else if ( (! Subtag.getField(1).getIsConstrained()) && ((Subtag.getField(1).getTagId() & 0xff) == 0x18 ))
            SignTime = SBDateUtils.generalizedTimeToDateTime( SBUtils.stringOfBytes( ((TElASN1SimpleTag)Subtag.getField( 1 )).getContent() ) );
          else
            return parseRevokedCertificatesRet;

          // A third field, the entry extensions, in a list that is not version 2 gives 8709.
          if ( (Subtag.getCount() == 3) && (FVersion != 2) )
          {
            parseRevokedCertificatesRet = 8709;
            return parseRevokedCertificatesRet;
          }

          Item = new TElRevocationItem(this);
          // Entry extensions are parsed now only when delayed load is off or legacy mode is on. A
          // two-field entry has none, so its extensions are marked loaded right away.
          if ( (Subtag.getCount() == 3) && ( (! FUseDelayedLoad) || (FUseLegacyLoadMode) ))
            parseRevokedCertificatesRet = Item.getExtensions().loadFromTag( (TElASN1ConstrainedTag)Subtag.getField( 2 ) );
          else if ( (Subtag.getCount() == 2) )
            Item.getExtensions().FLoaded = true;

          Item.setSerialNumber(SerialNumber);
          Item.setRevocationDate(SignTime);
          Item.FEncoded = ReqInfo;
          FItems.add_2( Item );
        }
        else
          return parseRevokedCertificatesRet;

      }
      else
        return parseRevokedCertificatesRet;

    }
    // Reached only when every entry passed; an error code from the entry extensions load is
    // overwritten by this 0.
    parseRevokedCertificatesRet = 0;
  }
  return parseRevokedCertificatesRet;
}
/// <summary>
/// Adds an item with the given serial number to the list.
/// </summary>
public final int add( byte[] SerialNumber ){
  int Result;
  int i;
  int ACount;
  Result = -1;
  ACount = FItems.getCount() - 1;
  if ( ACount >= 0 )
    for ( i = 0; i <= ACount; i++ )
      if ( SBBufferUtils.compareContent( ((TElRevocationItem)FItems.getItem( i )).FSerialNumber, SerialNumber ) )
        return Result;

  TElRevocationItem Item = new TElRevocationItem(this);
  Item.FSerialNumber = SBBufferUtils.cloneArray( SerialNumber );
  // Like the certificate overload, the revocation date is the current UTC time.
  Item.FRevocationDate = SBDateUtils.dateTimeUtcNow();
  Result = FItems.add_2( Item );
  return Result;
}
/**
 * Read only while loading, so a change takes effect on the next load; on, it postpones parsing of
 * entry extensions.
 */
public void setUseDelayedLoad( boolean Value ){
  FUseDelayedLoad = Value;
}
/**
 * Read in loadFromBuffer to choose between the tag-tree parser and the stream walk.
 */
public void setUseLegacyLoadMode( boolean Value ){
  FUseLegacyLoadMode = Value;
}
public final TElRevocationItem getItemAt( int Index ){
  TElRevocationItem result;
  result = getItems(Index);
  return result;
}
public final Date getRevocationDateAt( int Index ){
  Date result;
  result = getRevocationDates(Index);
  return result;
}
public final byte[] getSerialNumberAt( int Index ){
  byte[] result;
  result = getSerialNumbers(Index);
  return result;
}
@Override
public int loadFromStream( TElStream Stream, int Count ){
  int result;
  byte[] Buf = new byte[0];
  int Size;
  byte[] tempBuf;
  // Count 0 means everything left in the stream, and otherwise the smaller of Count and what
  // remains: with 500 bytes left, Count 0 reads 500 and Count 100 reads 100.
  Size = (int)( Count != 0 ? SBUtils.min( Count, SBStreams.streamBytesRemaining(Stream) ) : SBStreams.streamBytesRemaining(Stream) );
  tempBuf = (byte[])ArrayHelper.resize( Buf, new byte[Size], false, true );
  // An empty stream, or no bytes requested, gives 8705 without any read.
  if ( Size <= 0 )
    result = 8705;
  else
  {
    byte[][] tempBufArr = new byte[1][];
    ArrayHelper.initElements( tempBufArr, 0 );
    tempBufArr[0] = tempBuf;
    int ReadCount = SBStreams.streamReadAvailable( Stream, tempBufArr, 0, Size );
    tempBuf = tempBufArr[0];
    // Only the bytes actually read are passed on, so a short read loads a shorter buffer.
    result = loadFromBuffer( tempBuf, 0, ReadCount );
  }
  byte[][] tempBufArr = new byte[1][];
  ArrayHelper.initElements( tempBufArr, 0 );
  tempBufArr[0] = tempBuf;
  SBUtils.releaseArray( tempBufArr );
  return result;
}
public static int detectCRLFileFormat( String FileName ){
  int detectCRLFileFormatRet = 0;
  TElFileStream FS;
  try
  {
    // The stream is freed in the finally block even when detection throws; an exception absorbed
    // by the default handler makes the result 0.
    FS = new TElFileStream( FileName, 66 );
    try
    {
      detectCRLFileFormatRet = detectCRLFileFormat( FS );
    }
    finally
    {
      Object[] tempObjectArr = new Object[1];
      tempObjectArr[0] = FS;
      SBUtils.freeAndNil( tempObjectArr );
      FS = (TElFileStream)tempObjectArr[0];
    }

  }
  catch ( Exception E )
  {
    if ( SBBaseClasses.defaultExceptionHandler( E, "" ) )
      throw E;

  }

  return detectCRLFileFormatRet;
}
/// <summary>
/// Removes the CRL item that corresponds to the given certificate.
/// </summary>
public final boolean remove( TElX509Certificate Certificate ){
  int i;
  int ACount;
  TElByteArrayList Temp;
  boolean HR;
  TElRevocationItem tempVar_Item = null;
  Temp = new TElByteArrayList();
  try
  {
    HR = false;
    ACount = FIssuer.getCount() - 1;
    if ( ACount >= 0 )
      for ( i = 0; i <= ACount; i++ )
      {
        Certificate.getIssuerRDN().getValuesByOID( FIssuer.getOID( i ), Temp );
        if ( Temp.indexOf(FIssuer.getValue( i )) < 0 )
        {
          HR = true;
          break;
        }
      }
  }
  finally
  {
    Object[] tempObjectArr = new Object[1];
    tempObjectArr[0] = Temp;
    SBUtils.freeAndNil( tempObjectArr );
    Temp = (TElByteArrayList)tempObjectArr[0];
  }

  if ( ! HR )
  {
    ACount = FItems.getCount() - 1;
    if ( ACount >= 0 )
      for ( i = 0; i <= ACount; i++ )
        if ( SBX509.serialNumberCorresponds( Certificate, ((TElRevocationItem)FItems.getItem( i )).FSerialNumber ) )
        {
          Object[] tempObjectArr = new Object[1];
          tempObjectArr[0] = (TElRevocationItem)FItems.getItem( i );
          SBUtils.freeAndNil( tempObjectArr );
          tempVar_Item = (TElRevocationItem)tempObjectArr[0];
          FItems.removeAt( i );
          return true;
        }

  }
  return false;
}
/**
 * Reads everything from the current position, then puts the position back, so checking the format
 * does not consume the stream.
 */
public static int detectCRLFileFormat( TElStream Stream ){
  int detectCRLFileFormatRet = 0;
  byte[] Buf = new byte[0];
  int Pos;
  int Len;
  byte[] tempBuf;
  Pos = (int)Stream.getPosition();
  Len = (int)SBStreams.streamBytesRemaining(Stream);
  tempBuf = (byte[])ArrayHelper.resize( Buf, new byte[Len], false, true );
  byte[][] tempBufArr = new byte[1][];
  ArrayHelper.initElements( tempBufArr, 0 );
  tempBufArr[0] = tempBuf;
  SBStreams.streamRead( Stream, tempBufArr, 0, Len );
  Buf = tempBufArr[0];
  Stream.setPosition( Pos );
  detectCRLFileFormatRet = detectCRLFileFormat( Buf );
  tempBufArr = new byte[1][];
  ArrayHelper.initElements( tempBufArr, 0 );
  tempBufArr[0] = Buf;
  SBUtils.releaseArray( tempBufArr );
  return detectCRLFileFormatRet;
}
/**
 * Returns 1 when a binary load gives a nonzero CRL size, 2 when a PEM load succeeds or returns
 * code 7426, and 0 otherwise. Load errors absorbed by the default exception handler fall through
 * to the next attempt or to 0.
 */
public static int detectCRLFileFormat( byte[] Buf ){
  int detectCRLFileFormatRet = 0;
  TElCertificateRevocationList CRL;
  int Res;
  CRL = new TElCertificateRevocationList(null);
  try
  {
    try
    {
      try
      {
        // try binary.
        CRL.loadFromBuffer( Buf, 0, Buf != null ? Buf.length : 0 );
        // A binary load that ends with no data falls through to the PEM attempt instead of
        // deciding the format.
        if ( CRL.getCRLSize() > 0 )
        {
          detectCRLFileFormatRet = 1;
          return detectCRLFileFormatRet;
        }
  
      }
      catch ( Exception E )
      {
        if ( SBBaseClasses.defaultExceptionHandler( E, "" ) )
          throw E;
  
      }
  
      try
      {
        Res = CRL.loadFromBufferPEM( Buf, "" );
        // PEM error codes other than 7426 are raised as exceptions, which the catch below turns
        // into 0 unless the default handler rethrows them.
        if ((Res != 0) && (Res != 7426))
          SBPEM.raisePEMError( Res );

        if ( Res == 7426 || CRL.getCRLSize() > 0 )
          detectCRLFileFormatRet = 2;
        else
          detectCRLFileFormatRet = 0;

      }
      catch ( Exception E )
      {
        if ( SBBaseClasses.defaultExceptionHandler( E, "" ) )
          throw E;
        detectCRLFileFormatRet = 0;
  
      }
    }
    catch ( Exception E )
    {
      if ( SBBaseClasses.defaultExceptionHandler( E, "" ) )
        throw E;
      detectCRLFileFormatRet = 0;
    }
  
  }
  finally
  {
    Object[] tempObjectArr = new Object[1];
    tempObjectArr[0] = CRL;
    SBUtils.freeAndNil( tempObjectArr );
    CRL = (TElCertificateRevocationList)tempObjectArr[0];
  }

  return detectCRLFileFormatRet;
}
}

/* namespace obnorix.Base */
