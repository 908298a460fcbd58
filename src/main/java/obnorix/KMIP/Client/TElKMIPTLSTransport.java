/*
 * Sends one KMIP request over a TLS connection and waits for the complete reply. performRequest
 * reads the request stream into memory, takes host and port from the base URL, opens the SSL
 * client and sends the bytes. It then appends received chunks until the TTLV encoder reports that
 * a full message has arrived. That message replaces the contents of the shared response stream and
 * is passed to the response event, and the call returns 200; otherwise it returns 400 with a
 * reason phrase. The connection is closed on every exit.
 */
package obnorix.KMIP.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.SSL.Client.TElSimpleSSLClient;

public class TElKMIPTLSTransport extends TElKMIPTransport 
{
	/**
	 * Owned by this object: created in the constructor, freed in Destroy, and pointed at the base
	 * URL's host and port again on each request.
	 */
	protected TElSimpleSSLClient FClient;
	/**
	 * Reused across requests and truncated before each write, so after a call it holds only the
	 * latest response.
	 */
	protected TElMemoryStream FResponseStream;
	@Override
	public void Destroy()
	{
		// freeAndNil works on a one-slot array; reading the slot back lets it clear the field.
		Object[] ClientRef = {FClient};
		SBUtils.freeAndNil(ClientRef);
		FClient = (TElSimpleSSLClient)ClientRef[0];
		Object[] ResponseStreamRef = {FResponseStream};
		SBUtils.freeAndNil(ResponseStreamRef);
		FResponseStream = (TElMemoryStream)ResponseStreamRef[0];
		super.Destroy();
	}
	
	public TElSimpleSSLClient getClient()
	{
		return FClient;
	}

	@Override
	public int performRequest(TElStream Request)
	{
		int result = 0;

		TSBInteger FrameSize = new TSBInteger();
		byte[] /*dynamic*/ Buffer = new byte[0];

		byte[] /*dynamic*/ Payload;
		byte[] /*dynamic*/ Bytes;
		int AvailableBytes;

		String[] Protocol = new String[]{""};
		String[] Username = new String[]{""};
		String[] Password = new String[]{""};
		String[] Host = new String[]{""};
		short[] Port = new short[]{(short)0};
		String[] Path = new String[]{""};
		String[] Query = new String[]{""};
		String[] Fragment = new String[]{""};

		TElDumper Dumper;
		TSBDumperDetailLevel DDLTrace;

		Dumper = SBDumper.Dumper;
		if ((Dumper != null) && Dumper.getLevel().fpcOrdinal() != 0 && Request != null)
		{
			Dumper = SBDumper.Dumper;
			DDLTrace = TSBDumperDetailLevel.ddlTrace;
			Dumper.writeString(DDLTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", "Request:");
			SBDumper.Dumper.writeBinary(DDLTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", Request);
		}

		Payload = SBStreams.streamReadAll(Request);

		Bytes = SBUtils.emptyArray();
		FReasonPhrase = "";
		SBStrUtils.parseURL(FBaseURL, false, Protocol, Username, Password, Host, Port, Path, Query, Fragment);
		FClient.setAddress(Host[0]);
		// the port is an unsigned 16-bit value
		FClient.setPort(Port[0] & 0xffff);
		FClient.open();
		try
		{
			if (FClient.getActive())
			{
				FClient.sendData(Payload, Payload != null ? Payload.length : 0);
				while (FClient.getActive())
				{
					// FrameSize is both input and output: the buffer capacity before receiveData,
					// and the number of bytes received after it.
					FrameSize.value = 65535;
					// Grows the buffer back to 65535, since the previous pass shrank it to the
					// received count.
					Buffer = (byte[])ArrayHelper.resizeArray(Buffer,new byte[65535], false, true); /* Will receive a stream per part;
					            Will be detected to be completed after parsing the header */
					try
					{
						if (FClient.canReceive(0))
						{
							FClient.receiveData(Buffer, FrameSize, false);
							// Trimmed to the received count so only real data is appended; for
							// example, chunks of 5 and then 200 bytes leave 205 accumulated bytes.
							Buffer = (byte[])ArrayHelper.resizeArray(Buffer,new byte[FrameSize.value], false, true);
							Bytes = SBBufferUtils.sbConcatArrays(Bytes, Buffer);
							// The message size is asked for only once more than 8 bytes are held;
							// in the 5-then-200 example, the first pass skips the check and the
							// second compares 205 with the reported size.
							if (Bytes != null && Bytes.length > 8) {
								TElKMIPTTLVEncoder Enc = new TElKMIPTTLVEncoder();
								try {
	                                AvailableBytes = Enc.getMessageSize(Bytes);
	                            } finally {
	                                Object[] EncRef = {Enc};
	                                SBUtils.freeAndNil(EncRef);
	                                Enc = (TElKMIPTTLVEncoder)EncRef[0];
	                            }

								// The whole accumulated buffer is written, not only its first
								// AvailableBytes.
								if (Bytes.length >= AvailableBytes) {
									FResponseStream.setLength(0);
									SBStreams.streamWrite(FResponseStream, Bytes);
									if (FOnGetResponse.method.method != null)
										FOnGetResponse.invoke(this, FResponseStream);
									result = 200;
									break;
								}
							}
						}
					}
					catch (Exception E__1)
					{
						// Any failure while receiving or sizing returns 400 at once with the
						// exception message; the finally block still closes the connection.
						FReasonPhrase = E__1.getMessage();
						return 400;
					}

				}

				// Also reached when the peer closes the connection before a complete message
				// arrives; that case is reported as status 400.
				if (result != 200)
				{
					FReasonPhrase = "Connection closed before a complete response was received";
					result = 400;
				}
			}
			else
			{
				FReasonPhrase = "Failed to establish connection";
				result = 400;
			}
		}
		finally
		{
			if (FClient.getActive())
				FClient.close(false);
		}
		return result;
	}

	public TElKMIPTLSTransport()
	{
		super();
		FClient = new TElSimpleSSLClient();
		FResponseStream = new TElMemoryStream();
		FBaseURL = "localhost:5696";
		FReasonPhrase = "";

	}
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
