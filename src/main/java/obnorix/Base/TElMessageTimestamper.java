/*
 * Wraps input data in one or more time-stamp tokens from registered TSP clients and writes the
 * result to a stream. The stream-based timestamp method does the work. It digests the input with
 * the first client's hash algorithm, or takes the input as a ready digest when FInputIsHash is
 * set, and requests a token. It then either builds a PKCS#7 timestamped-data message, chaining one
 * extra token per further client, or writes the first client's bare reply. The two byte-array
 * overloads wrap that method with memory streams and a size-probe protocol, and every call returns
 * an integer code with 0 meaning success.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElMessageTimestamper extends TElMessageProcessor 
{
	/**
	 * Ordinal 0 builds a timestamped-data message; ordinal 1 writes the reply's CMS token; any
	 * other value writes the client's reply blob.
	 */
	TSBMessageTimestamperTimestampType FTimestampType;
	boolean	FUseUndefSize;
	/**
	 * In message mode, true embeds the input in the message; outside message mode, true makes
	 * timestamp return 8239.
	 */
	boolean	FIncludeContent;
	String	FDataURI;
	String	FFileName;
	String	FMediaType;
	/**
	 * When true, the serialized metadata is hashed ahead of the content, so the first token covers
	 * it too; it cannot be combined with FInputIsHash.
	 */
	boolean	FProtectMetadata;
	/**
	 * Ordered clients: index 0 supplies the hash algorithm and timestamps the data, and in message
	 * mode each later client timestamps the previous token.
	 */
	TSBObjectList FTSPClientList;
	/**
	 * When true, the input bytes are used as the digest itself instead of being hashed.
	 */
	boolean	FInputIsHash;

	/**
	 * Out-of-range indexes are ignored rather than raising.
	 */
	public final void removeTSPClient(int index)
	{
		if (index >= 0 && FTSPClientList.getCount() > index)
			FTSPClientList.removeAt(index);
	}

	public final void removeTSPClient(TElCustomTSPClient value)
	{
		FTSPClientList.remove(value);
	}

	/**
	 * Count is the number of bytes to take from InputStream's current position, and 0 means up to
	 * the end. Every nonzero return happens before anything is written to OutputStream.
	 */
	public final int timestamp(TElStream InputStream, TElStream OutputStream, long Count)
	{
		int result = 0;
		TElPKCS7Message Message = null;
		byte[] InputCRC = new byte[0];
		byte[] Content = new byte[0];
		byte[] BlankBuffer = new byte[0];
		TElTSPReply Reply = new TElTSPReply();
		TElHashFunction Hash = null;
		int BytesOkay = 0;
		long InputPos = 0;
		long Step = 0;

		SBUtils.checkLicenseKey();
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBMessages.tickCounter();

		// At least one client is required, because client 0 provides both the hash algorithm and
		// the first token.
		if (getTSPClientsCount() < 1)
		{
			result = 8217;
			return result;
		}

		if (FTimestampType.fpcOrdinal() == 0)
		{
			if (!FIncludeContent)
			{
				// Without embedded content, the message needs a data URI or a file name to refer
				// to the data.
				if ((FDataURI == null || FDataURI.length() == 0)
						&& (FFileName == null || FFileName.length() == 0))
				{
					result = 8228;
					return result;
				}
			}

			Message = new TElPKCS7Message();
			Message.setContentType(TSBPKCS7ContentType.ctTimestampedData);

			try
			{
				Message.getTimestampedData().setDataURI(SBUtils.bytesOfString(FDataURI));
				Message.getTimestampedData().setFileName(SBStrUtils.strToUTF8(FFileName));
				Message.getTimestampedData().setMediaType(SBUtils.bytesOfString(FMediaType));
				Message.getTimestampedData().setHashProtected(FProtectMetadata);
				// Metadata is flagged available when protection is requested or a file name or
				// media type is set; a data URI alone does not count.
				Message.getTimestampedData().setMetaDataAvailable(FProtectMetadata ||
						(FFileName != null && FFileName.length() > 0) ||
						(FMediaType != null && FMediaType.length() > 0));
				Message.setUseUndefSize(FUseUndefSize);

				if (FInputIsHash)
				{
					// A ready digest cannot be combined with metadata protection or content
					// embedding, so that combination returns 8240.
					if (FProtectMetadata || FIncludeContent)
					{
						result = 8240;
						return result;
					}
					InputPos = InputStream.getPosition();
					// Example: a 1000-byte stream positioned at 200 with Count 0 gives Count 800.
					if (Count == 0)
						Count = SBStreams.streamSize(InputStream) - InputPos;
					// The digest buffer is sized to Count, so in this mode Count is the digest
					// length.
					InputCRC = (byte[]) ArrayHelper.resizeArray(BlankBuffer, new byte[(int) Count], false, true);
					InputStream.read(InputCRC, 0, InputCRC != null ? InputCRC.length : 0);
				}
				else
				{
					try
					{
						Hash = new TElHashFunction(getTSPClients(0).getHashAlgorithm(), 
								(TElCPParameters) null, 
								this.FCryptoProviderManager, 
								(TElCustomCryptoProvider) null);
					}
					catch (EElHashFunctionUnsupportedError e)
					{
						result = 8212;
						return result;
					}

					try
					{
						// Hashing the metadata first makes the digest cover the metadata followed
						// by the content.
						if (Message.getTimestampedData().getMetaDataAvailable() && FProtectMetadata)
						{
							Content = Message.getTimestampedData().writeMetadata();
							Hash.update(Content);
						}

						InputPos = InputStream.getPosition();
						// Step holds the absolute stream position reached so far; the loop
						// compares it with InputPos + Count.
						Step = InputStream.getPosition();
						if (Count == 0)
							Count = SBStreams.streamSize(InputStream) - InputPos;

						Content = (byte[]) ArrayHelper.resizeArray(Content, new byte[32768], false, true);
						// The loop ends once Count bytes have been consumed or a read returns
						// nothing.
						while (!(InputPos + Count <= Step))
						{
							BytesOkay = InputStream.read(Content, 0, Content != null ? Content.length : 0);
							if (BytesOkay > 0)
							{
								Hash.update(Content, 0, BytesOkay);
								Step = Step + BytesOkay;

								// Progress is reported as position against total stream size, and
								// a false return from doProgress aborts through
								// raiseCancelledByUserError.
								if (!doProgress(SBStreams.streamSize(InputStream), Step))
									raiseCancelledByUserError();
							}
							else
								break;
						}
						InputCRC = Hash.finish();
					}
					finally
					{
						// Hash is passed through a one-element array so the helper can replace the
						// reference, and reading the slot back picks up what it left; this runs
						// even when hashing throws.
						Object[] tempObjects = new Object[1];
						Object[] tempObjects2 = tempObjects;
						tempObjects2[0] = Hash;
						SBUtils.freeAndNil(tempObjects2);
						Hash = (TElHashFunction) tempObjects[0];

						byte[][] tempObjects3 = new byte[1][];
						ArrayHelper.fillEmpty(tempObjects3, 0);
						tempObjects3[0] = Content;
						SBUtils.releaseArray(tempObjects3);
						Content = tempObjects3[0];
					}
				}

				// Rewinding to InputPos lets the data source below read the same bytes again when
				// content is embedded.
				InputStream.setPosition(InputPos);

				// A nonzero client result and an empty CMS reply both count as failure.
				if (getTSPClients(0).timestamp(InputCRC, Reply) != 0 ||
						Reply.ReplyCMS == null ||
						Reply.ReplyCMS.length == 0)
				{
					result = 8229;
					return result;
				}

				Message.getTimestampedData().addTimestamp();
				Message.getTimestampedData().getTimestamps(0).setEncodedTimestamp(SBBufferUtils.cloneArray(Reply.ReplyCMS));
				// Example with 3 clients: endValue is 2, so i runs 0 and 1; client 1 timestamps
				// encoded token 0 and client 2 timestamps token 1, each hashed with that client's
				// own algorithm.
				int endValue = getTSPClientsCount() - 1;
				if (1 <= endValue)
				{
					for (int i = 0; i < endValue; i++)
					{
						try
						{
							Hash = new TElHashFunction(getTSPClients(0 + 1 + i).getHashAlgorithm(), 
									(TElCPParameters) null, 
									this.FCryptoProviderManager, 
									(TElCustomCryptoProvider) null);
						}
						catch (EElHashFunctionUnsupportedError e)
						{
							result = 8212;
							return result;
						}

						try
						{
							// This digest covers the previous token and its CRL data, not the
							// original input.
							Content = Message.getTimestampedData().writeTimestampAndCRL(Message.getTimestampedData().getTimestamps(0 + i));
							Hash.update(Content);
							InputCRC = Hash.finish();
						}
						finally
						{
							Object[] tempObjects4 = new Object[1];
							Object[] tempObjects5 = tempObjects4;
							tempObjects5[0] = Hash;
							SBUtils.freeAndNil(tempObjects5);
							Hash = (TElHashFunction) tempObjects4[0];

							byte[][] tempObjects6 = new byte[1][];
							ArrayHelper.fillEmpty(tempObjects6, 0);
							tempObjects6[0] = Content;
							SBUtils.releaseArray(tempObjects6);
							Content = tempObjects6[0];
						}

						if (getTSPClients(0 + 1 + i).timestamp(InputCRC, Reply) != 0 ||
								Reply.ReplyCMS == null ||
								Reply.ReplyCMS.length == 0)
						{
							result = 8229;
							return result;
						}

						Message.getTimestampedData().addTimestamp();
						Message.getTimestampedData().getTimestamps(0 + 1 + i).setEncodedTimestamp(
								SBBufferUtils.cloneArray(Reply.ReplyCMS));
					}
				}

				// Content is attached as the InputPos..InputPos+Count range of InputStream, and
				// only after that is the whole message serialized.
				if (FIncludeContent)
					Message.getTimestampedData().getDataSource().init(InputStream, InputPos, Count);
				Message.saveToStream(OutputStream);
				result = 0;
			}
			finally
			{
				// The message is freed here on every exit path, including the early error returns
				// above.
				Object[] tempObjects7 = new Object[1];
				Object[] tempObjects8 = tempObjects7;
				tempObjects8[0] = Message;
				SBUtils.freeAndNil(tempObjects8);
				Message = (TElPKCS7Message) tempObjects7[0];
			}
		}

		else
		{
			// Outside message mode only client 0 is used and further clients are ignored; content
			// embedding is not supported and yields 8239.
			if (!FIncludeContent)
			{
				if (!FInputIsHash)
				{
					try
					{
						Hash = new TElHashFunction(getTSPClients(0).getHashAlgorithm(), 
								(TElCPParameters) null, 
								this.FCryptoProviderManager, 
								(TElCustomCryptoProvider) null);
					}
					catch (EElHashFunctionUnsupportedError e)
					{
						result = 8212;
						return result;
					}

					try
					{
						InputPos = InputStream.getPosition();
						Step = InputStream.getPosition();
						if (Count == 0)
							Count = SBStreams.streamSize(InputStream) - InputPos;

						Content = (byte[]) ArrayHelper.resizeArray(Content, new byte[32768], false, true);
						while (!(InputPos + Count <= Step))
						{
							BytesOkay = InputStream.read(Content, 0, Content != null ? Content.length : 0);
							if (BytesOkay <= 0)
								break;
							Hash.update(Content, 0, BytesOkay);
							Step = Step + BytesOkay;

							if (!doProgress(SBStreams.streamSize(InputStream), Step))
								raiseCancelledByUserError();
						}
						InputCRC = Hash.finish();
					}
					finally
					{
						Object[] tempObjects9 = new Object[1];
						Object[] tempObjects10 = tempObjects9;
						tempObjects10[0] = Hash;
						SBUtils.freeAndNil(tempObjects10);
						Hash = (TElHashFunction) tempObjects9[0];

						byte[][] tempObjects11 = new byte[1][];
						ArrayHelper.fillEmpty(tempObjects11, 0);
						tempObjects11[0] = Content;
						SBUtils.releaseArray(tempObjects11);
						Content = tempObjects11[0];
					}
				}
				else
				{
					InputPos = InputStream.getPosition();
					if (Count == 0)
						Count = SBStreams.streamSize(InputStream) - InputPos;
					InputCRC = (byte[]) ArrayHelper.resizeArray(BlankBuffer, new byte[(int) Count], false, true);
					InputStream.read(InputCRC, 0, InputCRC != null ? InputCRC.length : 0);
				}

				result = getTSPClients(0).timestamp(InputCRC, Reply);
				if (result != 0 || Reply.ReplyCMS == null || Reply.ReplyCMS.length == 0)
				{
					result = 8229;
					return result;
				}

				// Ordinal 1 writes the CMS token from the reply; any other non-message type writes
				// the client's full reply blob.
				if (FTimestampType.fpcOrdinal() != 1)
				{
					Content = getTSPClients(0).getReplyBlob();
					byte[] ReplyBlobForLength = getTSPClients(0).getReplyBlob();
					OutputStream.write(Content, 0, ReplyBlobForLength != null ? ReplyBlobForLength.length : 0);
				}
				else
					OutputStream.write(Reply.ReplyCMS, 0, Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0);

				result = 0;
			}
			else
				result = 8239;
		}

		return result;
	}

	/**
	 * Copies CRCSize bytes of CRC starting at Offset into a private buffer, or clones CRC when it
	 * already is exactly that slice, then delegates to the buffer overload. On entry OutCRCSize is
	 * the room available at TimestampedCRC[Offset2]; on return it is the size needed or written.
	 */
	public final int timestamp(byte[] CRC, int Offset, int CRCSize, byte[] TimestampedCRC, 
			int Offset2, TSBInteger OutCRCSize)
	{
		byte[] LCRC = new byte[0];
		byte[] OutCRC = new byte[0];

		if (Offset > 0 || (CRC != null ? CRC.length : 0) != CRCSize)
		{
			LCRC = (byte[]) ArrayHelper.resizeArray(LCRC, new byte[CRCSize], false, true);
			SBBufferUtils.sbMove(CRC, Offset, LCRC, 0, CRCSize);
		}
		else
			LCRC = SBBufferUtils.cloneArray(CRC);

		int result = 0;

		try
		{
			// OutCRC is a scratch buffer of the caller's stated capacity, and the result is moved
			// into TimestampedCRC only after a zero result.
			OutCRC = (byte[]) ArrayHelper.resizeArray(OutCRC, new byte[TSBInteger.assign(OutCRCSize)], false, true);
			result = timestamp(LCRC, OutCRC, OutCRCSize);
			if (result == 0 && TSBInteger.greater(OutCRCSize, 0))
				SBBufferUtils.sbMove(OutCRC, 0, TimestampedCRC, Offset2, TSBInteger.assign(OutCRCSize));
		}
		finally
		{

			byte[][] tempObjects = new byte[1][];
			ArrayHelper.fillEmpty(tempObjects, 0);
			tempObjects[0] = LCRC;
			byte[][] tempObjects2 = new byte[1][];
			ArrayHelper.fillEmpty(tempObjects2, 0);
			tempObjects2[0] = OutCRC;
			SBUtils.releaseArrays(tempObjects, tempObjects2);
		}

		return result;
	}

	/**
	 * Uses a two-phase size protocol: a call that returns 8196 has written the needed size into
	 * OutCRCSize, and the caller retries with a buffer at least that large.
	 */
	public final int timestamp(byte[] CRC, byte[] OutCRC, TSBInteger OutCRCSize)
	{
		// 8196 signals that the output buffer is too small
		int result = 8196;

		// Example: 2 clients and a 32-byte input give 2048 + 2*4096 + 32 = 10272; the shift by 12
		// multiplies the client count by 4096.
		int EstimatedOutCRCSize = 2048 + (getTSPClientsCount() << 12) + (CRC != null ? CRC.length : 0);

		// If the capacity is below the estimate, no timestamp is requested: the estimate is
		// written to OutCRCSize and 8196 is returned.
		if (!TSBInteger.lower(OutCRCSize, EstimatedOutCRCSize))
		{
			TElMemoryStream InMS = null, OutMS = null;

			InMS = new TElMemoryStream();
			try
			{
				OutMS = new TElMemoryStream();
				try
				{
					InMS.write(CRC, 0, CRC != null ? CRC.length : 0);
					InMS.setPosition(0);

					// Count 0 makes the stream method consume the whole in-memory input;
					// FInputIsHash still decides whether that input is hashed.
					int TimestampResult = timestamp(InMS, OutMS, 0);

					if (TimestampResult == 0)
					{
						// The real output can exceed the estimate; then only the required size is
						// reported and the result stays 8196, so a retry repeats the timestamp
						// requests.
						if (TSBInteger.lower(OutCRCSize, (int) SBStreams.streamSize(OutMS)))
							TSBInteger.assign((int) SBStreams.streamSize(OutMS)).fpcDeepCopy(OutCRCSize);
						else
						{
							TSBInteger.assign((int) SBStreams.streamSize(OutMS)).fpcDeepCopy(OutCRCSize);
							OutMS.setPosition(0);
							OutMS.read(OutCRC, 0, TSBInteger.assign(OutCRCSize));
							result = TimestampResult;
						}
					}
					else
						result = TimestampResult;

				}
				finally
				{
					// The nested finally blocks free OutMS before InMS, even if timestamping
					// throws.
					Object[] tempObjects2 = new Object[1];
					Object[] tempObjects3 = tempObjects2;
					tempObjects3[0] = OutMS;
					SBUtils.freeAndNil(tempObjects3);
					OutMS = (TElMemoryStream) tempObjects2[0];

				}

			}
			finally
			{
				Object[] tempObjects4 = new Object[1];
				Object[] tempObjects5 = tempObjects4;
				tempObjects5[0] = InMS;
				SBUtils.freeAndNil(tempObjects5);
				InMS = (TElMemoryStream) tempObjects4[0];

			}
		}
		else
			TSBInteger.assign(EstimatedOutCRCSize).fpcDeepCopy(OutCRCSize);

		return result;
	}

	/**
	 * Releases the client list before the base class teardown.
	 */
	@Override
	public void Destroy()
	{
		Object[] tempObjects = new Object[1];
		Object[] tempObjects2 = tempObjects;
		tempObjects2[0] = FTSPClientList;
		SBUtils.freeAndNil(tempObjects2);
		FTSPClientList = (TSBObjectList) tempObjects[0];

		super.Destroy();
	}

	/**
	 * Clients are appended, so the first client added becomes client 0, which hashes the data.
	 */
	public final int addTSPClient(TElCustomTSPClient value)
	{
		return FTSPClientList.add_2(value);
	}

	public String getDataURI()
	{
		return FDataURI;
	}

	public String getFileName()
	{
		return FFileName;
	}

	public boolean getIncludeContent()
	{
		return FIncludeContent;
	}

	public boolean getInputIsHash()
	{
		return FInputIsHash;
	}

	public String getMediaType()
	{
		return FMediaType;
	}

	public boolean getProtectMetadata()
	{
		return FProtectMetadata;
	}

	public final TElCustomTSPClient getTSPClient()
	{
		return getTSPClients(0);
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public final TElCustomTSPClient getTSPClients(int index)
	{
		TElCustomTSPClient result = null;
		if (index >= 0 && FTSPClientList.getCount() > index)
			result = (TElCustomTSPClient) (FTSPClientList.getItem(index));
		else
			result = null;
		return result;
	}

	public final int getTSPClientsCount()
	{
		return FTSPClientList.getCount();
	}

	public TSBMessageTimestamperTimestampType getTimestampType()
	{
		TSBMessageTimestamperTimestampType result = TSBMessageTimestamperTimestampType.mttRFC5544;
		result = FTimestampType;
		return result;
	}

	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	/**
	 * Defaults are embedded content, undefined-size encoding, no metadata protection, raw
	 * (unhashed) input and the mttRFC5544 type.
	 */
	public TElMessageTimestamper()
	{
		super();
		FUseUndefSize = true;
		FIncludeContent = true;
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		FProtectMetadata = false;
		FInputIsHash = false;
		FTSPClientList = new TSBObjectList();
		FTimestampType = TSBMessageTimestamperTimestampType.mttRFC5544;
	}

	/**
	 * Sets the same defaults as the parameterless constructor.
	 */
	public TElMessageTimestamper(TSBBaseObject owner)
	{
		super();
		FUseUndefSize = true;
		FIncludeContent = true;
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		FProtectMetadata = false;
		FInputIsHash = false;
		FTSPClientList = new TSBObjectList();
		FTimestampType = TSBMessageTimestamperTimestampType.mttRFC5544;
	}

	public void setDataURI(String value)
	{
		FDataURI = value;
	}

	public void setFileName(String value)
	{
		FFileName = value;
	}

	public void setIncludeContent(boolean value)
	{
		FIncludeContent = value;
	}

	public void setInputIsHash(boolean value)
	{
		FInputIsHash = value;
	}

	public void setMediaType(String value)
	{
		FMediaType = value;
	}

	public void setProtectMetadata(boolean value)
	{
		FProtectMetadata = value;
	}

	/**
	 * Replaces client 0, or adds it when the list is empty, and keeps the rest of the list.
	 */
	public final void setTSPClient(TElCustomTSPClient value)
	{
		if (FTSPClientList.getCount() <= 0)
			addTSPClient(value);
		else
			FTSPClientList.setItem(0, value);
	}

	public void setTimestampType(TSBMessageTimestamperTimestampType value)
	{
		FTimestampType = value;
	}

	public void setUseUndefSize(boolean value)
	{
		FUseUndefSize = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
