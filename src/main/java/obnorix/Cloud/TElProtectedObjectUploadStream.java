/*
 * Turns the unread rest of a source stream into a read-only framed object that is produced as it
 * is read. The constructor computes every size up front: a 38-byte header holding the lengths, a
 * prefix area that may hold length-prefixed metadata, a document window of at least the requested
 * size, and a postfix area. read() then emits these regions in order, using FWritten as the
 * cursor, and only pulls from the source while inside the document part. Handlers fire once when
 * the body starts and once when the postfix starts, and at that point a callback may rewrite the
 * postfix metadata.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBSeekOrigin;

public class TElProtectedObjectUploadStream extends TElStream
{
	// Event handlers
	protected TNotifyEvent FOnObjectWriteBegin = new TNotifyEvent();
	protected TNotifyEvent FOnObjectWriteEnd = new TNotifyEvent();
	protected TSBProtectedObjectWriteEvent FOnObjectWrite = new TSBProtectedObjectWriteEvent();
	protected TSBProtectedObjectMetadataNeededEvent FOnMetadataNeeded = new TSBProtectedObjectMetadataNeededEvent();
	protected TSBProtectedObjectMetadataNeededEvent FOnTrailerNeeded = new TSBProtectedObjectMetadataNeededEvent();
	
	/**
	 * Released in Destroy only when FReleaseSourceStream was set from the constructor's
	 * ownSourceStream.
	 */
	protected TElStream FSourceStream;
	protected boolean FReleaseSourceStream;
	/**
	 * Number of bytes actually taken from the source; it can be smaller than FDocWindowLen, and
	 * the gap is padding.
	 */
	protected long FDocLen;
	protected long FDocWindowLen;
	protected TSBProtectedObjectMetadataLocation FMetadataLocation;
	protected byte[] FPrefix;
	protected byte[] FPostfix;
	protected long FTotalOut;
	/**
	 * Count of output bytes delivered so far; it serves as both the region cursor and the reported
	 * position.
	 */
	protected long FWritten;
	/**
	 * Both flags make the begin and end handlers run at most once per stream, even across many
	 * read() calls.
	 */
	protected boolean FWriteBeginFired;
	protected boolean FWriteEndFired;
	protected DestructibleObject FTag;
	
	@Override
	public void Destroy()
	{
		if (FReleaseSourceStream)
		{
			Object[] tmpArr = {FSourceStream};
			SBUtils.freeAndNil(tmpArr);
			FSourceStream = (TElStream)tmpArr[0];
		}
		super.Destroy();
	}
	
	static int createMdLenPrefixLength = 4;
	static int createObjLenPrefixLength = 8;
	static int createPrefixLength = 38;
	static int readMdLenPrefixLength = 4;
	
	/**
	 * Builds the 38-byte header: bytes 0 to 4 are a fixed signature, byte 5 codes the location
	 * (ordinals 1 to 5 become 0 to 4, anything else 0xff), then big-endian 64-bit prefix, window,
	 * postfix and object lengths at offsets 6, 14, 22 and 30 (30 + 8 = 38).
	 */
	public final byte[] generateObjectHeader(TSBProtectedObjectMetadataLocation metadataLocation, long objectLength, long prefixLength, long windowLength, long postfixLength)
	{
		byte[] result = (byte[])ArrayHelper.resize(new byte[0], new byte[ createPrefixLength ], false, true);

		result[0] = (byte ) 0xfd;
		result[1] = (byte ) 0x20;
		result[2] = (byte ) 0x6e;
		result[3] = (byte ) 0x62;
		result[4] = (byte ) 0x01;

		byte newVal;
		switch (metadataLocation.fpcOrdinal())
		{
			case 1:
				newVal = (byte ) 0;
				break;

			case 2:
				newVal = (byte ) 1;
				break;

			case 3:
				newVal = (byte ) 2;
				break;

			case 4:
				newVal = (byte ) 3;
				break;

			case 5:
				newVal = (byte ) 4;
				break;

			default:
				newVal = (byte ) 0xff;
				break;
		}

		result[5] = (byte ) newVal;
		SBBufferUtils.writeInt64ToByteArrayBE(prefixLength, result, 6);
		SBBufferUtils.writeInt64ToByteArrayBE(windowLength, result, 14);
		SBBufferUtils.writeInt64ToByteArrayBE(postfixLength, result, 22);
		SBBufferUtils.writeInt64ToByteArrayBE(objectLength, result, 30);

		return result;
	}
	
	public TElProtectedObjectUploadStream()
    {
        super();
    }


	public TElProtectedObjectUploadStream(TElStream sourceStream, TSBProtectedObjectMetadataLocation metadataLocation, int minPrefixSize, long minDocSize, int postfixSize , byte[] metadata, String metadataText, long objectLength, boolean ownSourceStream)
	{
		super();
		
		byte[] prefix = new byte[0];
		byte[] postfix = new byte[0];
		byte[] mdValue = SBUtils.emptyArray();

		int prefixSize = minPrefixSize;
		int postFixSize = postfixSize;

		// Ordinal 0 is rejected, so every later branch sees a location from 1 upward.
		if (metadataLocation.fpcOrdinal() == 0)
		{
			throw new EElProtectedObjectUploadStreamError("Unsupported metadata location");
		}

		
		this.FSourceStream = sourceStream;
		this.FReleaseSourceStream = ownSourceStream;
		// An objectLength of 0 means "the rest of the source"; any other value is capped by what
		// remains. For example, with a 1000-byte source at position 200, objectLength 500 gives
		// 500 and 0 gives 800.
		if (objectLength != 0)
		{
			this.FDocLen = SBUtils.min(objectLength, SBStreams.streamSize(FSourceStream) - sourceStream.getPosition());
		}
		else
		{
			this.FDocLen = (SBStreams.streamSize(FSourceStream) - sourceStream.getPosition());
		}
		// For example, 800 document bytes with minDocSize 1024 give a window of 1024, so 224
		// padding bytes follow the body.
		this.FDocWindowLen =  SBUtils.max(this.FDocLen, minDocSize);
		// Location 3 encodes the UTF-8 text as an ASN.1 attribute value with tag 12. Locations 3
		// and 4 grow the prefix, and location 5 grows the postfix, to fit a 4-byte length plus the
		// value; for example, minPrefixSize 16 with 40 bytes of metadata gives 44.
		switch (metadataLocation.fpcOrdinal())
		{
			case 3:
				mdValue = SBASN1Tree.formatAttributeValue(12, SBStrUtils.strToUTF8(metadataText));
				prefixSize =  (int)( SBUtils.max(prefixSize, (long)( (long)createMdLenPrefixLength + ((mdValue != null) ? mdValue.length : 0))));
				break;
			case 4:
				prefixSize =  (int)( SBUtils.max(prefixSize, (long)( (long)createMdLenPrefixLength + ((metadata != null) ? metadata.length : 0))));
				break;
			case 5:
				postFixSize = (int)SBUtils.max(postFixSize, (long)( (long)createMdLenPrefixLength + ((metadata != null) ? metadata.length : 0)));
				break;
		}

		this.FMetadataLocation = metadataLocation;
		// The header records prefixSize without its own 38 bytes; read() later treats
		// FPrefix.length (38 + prefixSize) as the whole prefix region.
		this.FPrefix = generateObjectHeader(metadataLocation, this.FDocLen, prefixSize, this.FDocWindowLen, (long) postFixSize);
		prefix = (byte[])ArrayHelper.resize(prefix, new byte[prefixSize], false, true);
		SBBufferUtils.fillChar(prefix, 0, (byte )(prefixSize & 0xff), 0);
		// Location 4 writes the length and data only when metadata is non-empty, while location 3
		// always writes them, even for empty text.
		if ((metadataLocation.fpcOrdinal() == 4) && (metadata != null) && (metadata.length > 0))
		{
			SBBufferUtils.writeDWordToByteArrayBE((int)(long) ((metadata != null) ? metadata.length : 0), prefix, 0);
			SBBufferUtils.sbMove(metadata, 0, prefix, createMdLenPrefixLength, (int)(long)((metadata != null) ? metadata.length : 0));
		}
		else if (metadataLocation.fpcOrdinal() == 3)
		{
			SBBufferUtils.writeDWordToByteArrayBE((int)(long) ((mdValue != null) ? mdValue.length : 0), prefix, 0);
			SBBufferUtils.sbMove(mdValue, 0, prefix, createMdLenPrefixLength, (int)(long)((mdValue != null) ? mdValue.length : 0));
		}

		this.FPrefix = SBBufferUtils.sbConcatArrays( this.FPrefix, prefix);

		postfix = (byte[])ArrayHelper.resize(postfix, new byte[postFixSize], false, true);
		SBBufferUtils.fillChar(postfix, 0, (byte )(postFixSize & 0xff), 0);
		if (metadataLocation.fpcOrdinal() == 5)
		{
			if ((metadata != null) && (metadata.length > 0))
			{
				SBBufferUtils.writeDWordToByteArrayBE((int)(long) ((metadata != null) ? metadata.length : 0), postfix, 0);
				SBBufferUtils.sbMove(metadata, 0, postfix, createMdLenPrefixLength, (metadata != null)? metadata.length : 0);
			}
		}
		this.FPostfix = postfix;
		// For example, prefixSize 44, postfix 0 and window 1024 give 38 + 44 + 0 + 1024 = 1106,
		// which getLength and seek report.
		this.FTotalOut =  ((this.FPrefix != null) ? this.FPrefix.length : 0) + ((this.FPostfix != null) ? this.FPostfix.length : 0) + this.FDocWindowLen;
		this.FWritten = 0;
		this.FWriteBeginFired = false;
		this.FWriteEndFired = false;
	}
		
	public DestructibleObject getTag()
	{
		return FTag;
	}
	
	public void setTag(DestructibleObject value)
	{
		FTag = value;
	}
	
	@Override
	public long getLength()
	{
		return FTotalOut;
	}
	
	@Override
	public void setLength(long value)
	{
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		// Each of the four blocks below handles one region, clips it to the remaining count, and
		// advances offset, count and FWritten, so a single call can span several regions.
		int result = 0;
		int pfxSz = 0;
		int postfSz = 0;
		byte[] mdVal;
		int mdLen;

		if (this.FPrefix != null)
		{
			pfxSz = (int )(this.FPrefix != null ? this.FPrefix.length : 0);
		}
		
		if (this.FPostfix != null)
		{
			postfSz = (int )(this.FPostfix != null ? this.FPostfix.length : 0);
		}
		
		if (count > 0 && pfxSz > FWritten)
		{
			/*
				First we copy prefix to the output buffer, if it still
		   		hasn't been entirely copied.
			*/

			int sz =  (int)SBUtils.min(pfxSz - FWritten, count);
			SBBufferUtils.sbMove(this.FPrefix,  (int) this.FWritten, buffer, offset, sz);
			FWritten += sz;
			result = sz;
			count -= sz;
			offset += sz;
		}

		if (count > 0 && ( pfxSz + FDocLen > this.FWritten))
		{
			/*
				Secondly, if the whole prefix has been copied, we proceed with the
		   		document body, calling OnObjectWriteBegin at the beginning
		   		and OnObjectWrite while the contents are copied.
			*/

			if (!FWriteBeginFired)
			{
				// The finally sets the flag even if the handler throws, so a retried read does not
				// run the begin handler again.
				try
				{
					TNotifyEvent tmpEH = FOnObjectWriteBegin;
					if (tmpEH.method.method != null)
					{
						tmpEH.invoke(this);
					}
				}
				finally
				{
					FWriteBeginFired = true;
				}
			}
			int sz =  (int)SBUtils.min(pfxSz + FDocLen - FWritten, count);
			int got = 0;
			// The source may return fewer bytes than asked for. A short read leaves count above
			// zero, so the padding block below then fills from the current FWritten up to the
			// window end.
			while (got < sz)
			{
				int r = FSourceStream.read( buffer ,  offset + got,  sz - got);
				if (r <= 0)
				{
					break;
				}
				got += r;
			}
			sz = got;
			if (sz > 0)
			{
				TSBProtectedObjectWriteEvent tmpEH = FOnObjectWrite;
				if (tmpEH.method.method != null)
				{
					// The handler gets a copy of only the bytes just taken from the source, not
					// the caller's whole buffer.
					tmpEH.invoke(this, SBBufferUtils.cloneArray( buffer ,  offset,  sz),  0,  sz);
				}
			}
			result += sz;
			FWritten +=  sz;
			count -= sz;
			offset +=  sz;
		}

		// Padding covers FDocLen up to FDocWindowLen; a fillChar call sets its contents before
		// they are copied out.
		if (count > 0 && ( pfxSz + this.FDocWindowLen > this.FWritten))
		{
			/*
				Thirdly, we write dummy data to pad the document body
		   		to the prescribed size.
			*/
			int sz =  (int)SBUtils.min((pfxSz + this.FDocWindowLen) - FWritten, count);
			byte[] tmpBuf = new byte[0];
			tmpBuf = (byte[])ArrayHelper.resize(tmpBuf, new byte[sz], false, true);
			SBBufferUtils.fillChar(tmpBuf, 0, (byte )( (tmpBuf != null ? tmpBuf.length : 0) & 0xff), 0);
			SBBufferUtils.sbMove(tmpBuf, 0, buffer, offset,  (tmpBuf != null ? tmpBuf.length : 0));
			result +=  sz;
			FWritten += sz;
			count -= sz;
			offset +=  sz;
		}

		if (count > 0 && (pfxSz + postfSz + this.FDocWindowLen) > FWritten)
		{
			/*
				Finally, we write the metadata to the postfix. If metadata is
    			located within the trailer or at the protected object footer,
    			we ask user code to provide the metadata.
			*/

			if (!FWriteEndFired)
			{
				try
				{
					TNotifyEvent tmpEH = FOnObjectWriteEnd;
					if (tmpEH.method.method != null)
					{
						tmpEH.invoke(this);
					}

					// Location 5 asks OnMetadataNeeded and location 4 asks OnTrailerNeeded.
					// Otherwise an empty value is used, so the 4-byte length at postfix offset 0
					// is rewritten as 0.
					if ((FMetadataLocation.fpcOrdinal() == 5) && (FOnMetadataNeeded.method.method != null))
					{
						TSBProtectedObjectMetadataNeededEvent tmpEH1 = FOnMetadataNeeded;
						mdVal = tmpEH1.invoke(this);
					}
					else if ((FMetadataLocation.fpcOrdinal() == 4) && (FOnTrailerNeeded.method.method != null))
					{
						TSBProtectedObjectMetadataNeededEvent tmpEH1 = FOnTrailerNeeded;
						mdVal = tmpEH1.invoke(this);
					}
					else
					{
						mdVal = SBUtils.emptyArray();
					}

					mdLen = (int)(readMdLenPrefixLength + (mdVal != null ? mdVal.length : 0));
					// The postfix size is fixed at construction, so a value longer than postfix
					// minus 4 bytes raises an error here instead of growing the output.
					if (mdLen > postfSz)
					{
						throw new EElProtectedObjectUploadStreamError("Metadata is too large to fit in allocated window");
					}
					SBBufferUtils.writeDWordToByteArrayBE((mdVal != null ? mdVal.length : 0), this.FPostfix, 0);
					SBBufferUtils.sbMove(mdVal, 0, this.FPostfix, readMdLenPrefixLength, (mdVal != null ? mdVal.length : 0));
				}
				finally
				{
					FWriteEndFired = true;
				}
			}

			int sz =  (int)SBUtils.min((pfxSz + postfSz + this.FDocWindowLen) - this.FWritten, count);
			// The postfix is indexed by how far FWritten has gone past the prefix and the window,
			// so a read that splits the postfix resumes where it stopped.
			SBBufferUtils.sbMove(this.FPostfix, (int) (this.FWritten - pfxSz - this.FDocWindowLen),buffer,  offset,  sz);
			result +=  sz;
			FWritten +=  sz;
		}

		return result;
	}
	
	@Override
	public long getPosition()
	{
		return FWritten;
	}
	
	@Override
	public void setPosition(long value)
	{
	}
	
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result = 0;
		// No real seeking is done; only the two zero-offset queries used to learn length and
		// position are answered, and every other request returns 0 without moving.
		if (origin.fpcOrdinal() == TSBSeekOrigin.soFromEnd.fpcOrdinal() && offset == 0)
		{
			result = FTotalOut;
		}
		else if (origin.fpcOrdinal() == TSBSeekOrigin.soFromCurrent.fpcOrdinal() && offset == 0)
		{
			result = FWritten;
		}
		return result;
	}
	
	public TSBProtectedObjectWriteEvent getOnObjectWrite()
	{
		// Getters return a deep copy and setters copy into the held field, so callers never share
		// the stored handler object.
		TSBProtectedObjectWriteEvent result = new TSBProtectedObjectWriteEvent();
		FOnObjectWrite.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnObjectWrite(TSBProtectedObjectWriteEvent value)
	{
		value.fpcDeepCopy(FOnObjectWrite);
	}
	
	public TNotifyEvent getOnObjectWriteBegin()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnObjectWriteBegin.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnObjectWriteBegin(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnObjectWriteBegin);
	}
	
	public TNotifyEvent getOnObjectWriteEnd()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnObjectWriteEnd.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnObjectWriteEnd(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnObjectWriteEnd);
	}
	
	public TSBProtectedObjectMetadataNeededEvent getOnMetadataNeeded()
	{
		TSBProtectedObjectMetadataNeededEvent result = new TSBProtectedObjectMetadataNeededEvent();
		FOnMetadataNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnMetadataNeeded(TSBProtectedObjectMetadataNeededEvent value)
	{
		value.fpcDeepCopy(FOnMetadataNeeded);
	}
	
	public TSBProtectedObjectMetadataNeededEvent getOnTrailerNeeded()
	{
		TSBProtectedObjectMetadataNeededEvent result = new TSBProtectedObjectMetadataNeededEvent();
		FOnTrailerNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnTrailerNeeded(TSBProtectedObjectMetadataNeededEvent value)
	{
		value.fpcDeepCopy(FOnTrailerNeeded);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
