/*
 * Issues HTTP requests through the inherited httpsClient and sends each response body to a file,
 * to a caller's stream, or to the responseBody cache. Every request method follows the same
 * sequence. It rejects an empty URL, calls prepareConnection and attaches a response stream. It
 * then sends either its own verb or customMethod when that is set, and may read the body back. In
 * a finally block it calls completeRequest, closes the connection unless keepConnectionOpen is
 * set, and detaches the stream. Failures raised during the request are held until cleanup ends,
 * then rethrown unchanged through sneakyThrow, while reset3 and the dynamic-data callback manage
 * the shared request fields.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBInteger;
import obnorix.HTTP.Client.TSBHTTPDynamicDataNeededEvent;

/**
 * HTTP request component: sends GET, PUT, POST and other requests through the
 * HTTPS client and either caches the response body or writes it to a file or stream.
 */
public class HttpRequest extends HttpsClientSession implements TSBHTTPDynamicDataNeededEvent.Callback
{
	/**
	 * Response body, cached when neither an output file nor an output stream is set.
	 */
	public byte[] responseBody;

	/**
	 * Data handed to the client when it asks for more request data.
	 */
	public byte[] dynamicData;

	/**
	 * When non-empty, each request method sends this verb through customRequest in place of its
	 * own verb, carrying the same body it would otherwise send; reset3 clears it so the named
	 * verbs apply by default.
	 */
	public String customMethod;

	/**
	 * Decides whether a body read into an internal memory stream is copied to responseBody. get
	 * ignores it, and head, delete, trace and options attach no stream at all when it is false.
	 * reset3 turns it on.
	 */
	public boolean cacheStreamOutput;

	/**
	 * When non-empty, this path wins over outputStream in createResponseStream, and the response
	 * body is then not cached in memory.
	 */
	public String outputFile;

	/**
	 * Stream that receives the response when no output file is set.
	 */
	public OutputStream outputStream;

	/**
	 * Sends the stream's contents as a PUT, or as customMethod. The input is first captured in a
	 * memory stream when tempPath is empty, or in a temp-file stream under tempPath otherwise. Two
	 * nested try blocks order the cleanup: the inner finally resets the client and closes the
	 * response stream, and only after that does the outer finally close the captured input.
	 */
	public final void putStream(InputStream stream, String URL) {
		if (ValueUtils.isNullOrEmpty(URL)) {
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}
		if (null == stream) {
			ValueUtils.throwHexError(0x100001,
					"No input stream provided");
		}

		prepareConnection();

		TElStream inStream = null;
		if (SBStrUtils.stringIsEmpty(tempPath)) {
			inStream = new TElMemoryStream(stream);
		} else {
			inStream = new TElTempFileStream(tempPath, stream);
		}
		TElStream outStream = null;
		Throwable excAcc = null;
		try {
			// Created inside the outer try, so a failure here still reaches the outer finally that
			// closes inStream.
			outStream = createResponseStream();
			Throwable excAcc2 = null;
			try {
				httpsClient.setOutputStream(outStream);

				try {
					// A custom verb still carries the captured input stream as its body.
					if (ValueUtils.isNullOrEmpty(customMethod)) {
						httpsClient.put(URL, inStream, false);
					} else {
						httpsClient.customRequest(URL, customMethod,
								inStream, false);
					}

					// Caching happens only when the body landed in an internal memory stream and
					// cacheStreamOutput is on; with an output file or stream the data already
					// lives there.
					if (ValueUtils.isNullOrEmpty(outputFile)
							&& null == outputStream
							&& cacheStreamOutput) {
						responseBody = CodeUtils.readAll(outStream);
					}

				} catch (Exception E) {
					// Request failures are handed to throwWithMessage with an operation message;
					// whatever is thrown is caught below and kept for rethrowing after cleanup.
					CodeUtils.throwWithMessage(E, "Failed to put data");
				}
			} catch (Throwable excAcc1) {
				excAcc2 = excAcc1;
			} finally {
				// Cleanup order: completeRequest, then closing the connection unless
				// keepConnectionOpen, then detaching the stream so the client stops referring to
				// one that is about to be closed.
				completeRequest();
				if (!keepConnectionOpen)
					httpsClient.close(true);
				httpsClient.setOutputStream(null);
				// outStream is closed unless it is the very object held in outputStream, releasing
				// the file or memory stream made by createResponseStream.
				if (outStream != outputStream)
					outStream.close();

				if (excAcc2 != null) {
					// Rethrowing from the inner finally passes the failure to the outer catch,
					// which defers it until inStream has been closed.
					throw excAcc2;
				}
			}
		} catch (Throwable excAcc1) {
			excAcc = excAcc1;
		} finally {
			inStream.close();
			if (excAcc != null) {
				// The stored throwable leaves unchanged, checked or not, without a throws clause;
				// the throw keyword only satisfies the compiler.
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Same flow as putStream, with POST as the default verb and failures reported as a post.
	 */
	public final void postStream(InputStream stream, String URL) {
		if (ValueUtils.isNullOrEmpty(URL)) {
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}
		if (null == stream) {
			ValueUtils.throwHexError(0x100001,
					"No input stream provided");
		}

		prepareConnection();

		TElStream inStream = null;
		if (SBStrUtils.stringIsEmpty(tempPath)) {
			inStream = new TElMemoryStream(stream);
		} else {
			inStream = new TElTempFileStream(tempPath, stream);
		}

		TElStream outStream = null;
		Throwable excAcc = null;
		try {
			outStream = createResponseStream();

			Throwable excAcc2 = null;
			try {
				httpsClient.setOutputStream(outStream);

				try {
					if (ValueUtils.isNullOrEmpty(customMethod)) {
						httpsClient.post(URL, inStream, false);
					} else {
						httpsClient.customRequest(URL, customMethod,
								inStream, false);
					}

					if (ValueUtils.isNullOrEmpty(outputFile)
							&& null == outputStream
							&& cacheStreamOutput) {
						responseBody = CodeUtils.readAll(outStream);
					}

				} catch (Exception E) {
					CodeUtils.throwWithMessage(E, "Failed to post data");
				}
			} catch (Throwable excAcc1) {
				excAcc2 = excAcc1;
			} finally {
				completeRequest();
				if (!keepConnectionOpen)
					httpsClient.close(true);
				httpsClient.setOutputStream(null);
				if (outStream != outputStream)
					outStream.close();

				if (excAcc2 != null) {
					throw excAcc2;
				}
			}
		} catch (Throwable excAcc1) {
			excAcc = excAcc1;
		} finally {
			inStream.close();
			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Sends GET, or customMethod, with no body. Unlike the body-sending methods it copies the
	 * response into responseBody whenever no output file or output stream is set, whatever
	 * cacheStreamOutput says.
	 */
	public final void get(String URL)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElStream outStream = createResponseStream();
		Throwable excAcc = null;
		try {
			// A single try is enough here because there is no input stream to close afterwards.
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod)) {
					httpsClient.get(URL);
				} else {
					httpsClient.customRequest(URL, customMethod);
				}

				if (ValueUtils.isNullOrEmpty(outputFile)
						&& null == outputStream)
				{
					responseBody = CodeUtils.readAll(outStream);
				}
			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "GET request failed");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);
			if (outStream != outputStream)
				outStream.close();

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Sends text as the body of a PUT, or of customMethod; the response goes where
	 * createResponseStream decides and is cached only when cacheStreamOutput is on.
	 */
	public final void putText(String URL, String text)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElStream outStream = createResponseStream();
		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod))
				{
					httpsClient.put(URL, text);
				} else
				{
					httpsClient.customRequest(URL, customMethod,
							text);
				}

				if (ValueUtils.isNullOrEmpty(outputFile)
						&& null == outputStream
						&& cacheStreamOutput)
				{
					responseBody = CodeUtils.readAll(outStream);
				}

			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to put data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);
			if (outStream != outputStream)
			{
				outStream.close();
			}

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * <summary>
	 * Upload a file to the server.
	 * </summary>
	 */
	public final void putFile(String URL, String filename)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}
		if (ValueUtils.isNullOrEmpty(filename))
		{
			ValueUtils.throwHexError(0x100001,
						"The filename is not set");
		}

		prepareConnection();

		// The file is opened after validation and just before the outer try, so once opening
		// succeeds the outer finally closes it.
		TElFileStream inStream = new TElFileStream(filename, 66);
		TElStream outStream = null;

		Throwable excAcc = null;
		try {
			outStream = createResponseStream();

			Throwable excAcc2 = null;
			try {
				httpsClient.setOutputStream(outStream);

				try {
					if (ValueUtils.isNullOrEmpty(customMethod)) {
						httpsClient.put(URL, inStream, false);
					} else {
						// A custom verb still sends the file stream as its body.
						httpsClient.customRequest(URL, customMethod, inStream, false);
					}

					if (ValueUtils.isNullOrEmpty(outputFile)
							&& null == outputStream
							&& cacheStreamOutput) {
						responseBody = CodeUtils.readAll(outStream);
					}

				} catch (Exception E) {
					CodeUtils.throwWithMessage(E, "Failed to put data");
				}
			} catch (Throwable excAcc1) {
				excAcc2 = excAcc1;
			} finally {
				completeRequest();
				if (!keepConnectionOpen)
					httpsClient.close(true);
				httpsClient.setOutputStream(null);
				if (outStream != outputStream)
					outStream.close();

				if (excAcc2 != null) {
					throw excAcc2;
				}
			}
		} catch (Throwable excAcc1) {
			excAcc = excAcc1;
		} finally {
			inStream.close();
			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Same flow as putText, with POST as the default verb.
	 */
	public final void postText(String URL, String text)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElStream outStream = createResponseStream();
		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod))
				{
					httpsClient.post(URL, text);
				} else
				{
					httpsClient.customRequest(URL, customMethod,
							text);
				}
				if (ValueUtils.isNullOrEmpty(outputFile)
						&& null == outputStream
						&& cacheStreamOutput)
				{
					responseBody = CodeUtils.readAll(outStream);
				}
			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to post data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);
			if (outStream != outputStream)
			{
				outStream.close();
			}

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * <summary>
	 * Upload a file to the server, using POST method.
	 * </summary>
	 */
	public final void postFile(String URL, String filename)
	{
		// Mirrors putFile, sending the file with POST unless customMethod is set.
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}
		if (ValueUtils.isNullOrEmpty(filename))
		{
			ValueUtils.throwHexError(0x100001,
						"The filename is not set");
		}

		prepareConnection();

		TElFileStream inStream = new TElFileStream(filename, 66);
		TElStream outStream = null;
		Throwable excAcc = null;
		try {
			outStream = createResponseStream();

			Throwable excAcc2 = null;
			try {
				httpsClient.setOutputStream(outStream);

				try {
					if (ValueUtils.isNullOrEmpty(customMethod)) {
						httpsClient.post(URL, inStream, false);
					} else {
						httpsClient.customRequest(URL, customMethod, inStream, false);
					}

					if (ValueUtils.isNullOrEmpty(outputFile)
							&& null == outputStream
							&& cacheStreamOutput) {
						responseBody = CodeUtils.readAll(outStream);
					}

				} catch (Exception E) {
					CodeUtils.throwWithMessage(E, "Failed to post data");
				}
			} catch (Throwable excAcc1) {
				excAcc2 = excAcc1;
			} finally {
				completeRequest();
				if (!keepConnectionOpen)
					httpsClient.close(true);
				httpsClient.setOutputStream(null);
				if (outStream != outputStream)
					outStream.close();

				if (excAcc2 != null) {
					throw excAcc2;
				}
			}
		} catch (Throwable excAcc1) {
			excAcc = excAcc1;
		} finally {
			inStream.close();
			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * With an empty path, createResponseStream falls back to outputStream or to a memory stream.
	 */
	public final void clearOutputFile()
	{
		outputFile = "";
	}

	/**
	 * Creates the stream that receives the response: the output file if one is set,
	 * otherwise a memory stream, wrapping the output stream when one is given.
	 */
	public final TElStream createResponseStream()
	{
		TElStream outStream;
		if (!ValueUtils.isNullOrEmpty(outputFile)) {
			outStream = new TElFileStream(outputFile, 65);
		}
		else if (null == outputStream) {
			outStream = new TElMemoryStream();
		}
		else {
			// With a caller's stream, the response is buffered around outputStream in memory when
			// tempPath is empty, or in a temp file under tempPath otherwise.
			if (ValueUtils.isNullOrEmpty(tempPath)) {
				outStream = new TElMemoryStream(null, outputStream);
			}
			else {
				outStream = new TElTempFileStream(tempPath, outputStream);
			}
		}
		return outStream;
	}

	/**
	 * Restores request defaults: empty dynamicData and responseBody arrays, no output file, stream
	 * or custom verb, and caching on. Called from the constructor and from reset5.
	 */
	public final void reset3()
	{
		dynamicData = ValueUtils.resizeBytes(0, null);
		responseBody = ValueUtils.resizeBytes(0, null);
		outputFile = "";
		outputStream = null;
		customMethod = "";

		cacheStreamOutput = true;
	}

	/**
	 * Called by the client when it needs more request data. The listener is told the buffer size
	 * through fireDynamicDataNeeded, and whatever dynamicData then holds is copied from index 0,
	 * up to bufferLen bytes. With bufferLen 4096 and a 6000-byte dynamicData, 4096 bytes are
	 * copied and writtenLen is 4096; the other 1904 are not carried over, so the next call starts
	 * again at index 0. With no listener, writtenLen is 0.
	 */
	@Override
	public final void tsbhttpDynamicDataNeededEventCallback(DestructibleObject sender, byte[] buffer, int bufferLen, TSBInteger writtenLen)
	{
		if (eventListener != null)
		{
			DynamicDataListener evtListener = (!(eventListener instanceof DynamicDataListener)) ? null
					: (DynamicDataListener) eventListener;
			evtListener.fireDynamicDataNeeded(bufferLen);
			// A null or empty dynamicData gives a written length of 0 and skips the copy.
			writtenLen.value = dynamicData != null ? dynamicData.length : 0;
			if (writtenLen.value > 0)
			{
				writtenLen.value = Math.min(bufferLen, writtenLen.value);
				System.arraycopy(dynamicData, 0, buffer, 0, writtenLen.value);
			}
		}
		else
			writtenLen.value = 0;
	}

	/**
	 * Sends HEAD, or customMethod. It ignores outputFile and outputStream: a memory stream is
	 * attached only when cacheStreamOutput is on, otherwise a null stream is set, and no stream is
	 * closed in the finally block.
	 */
	public final void head(String URL)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElMemoryStream outStream = null;
		if (cacheStreamOutput) {
			outStream = new TElMemoryStream();
		}
		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod)) {
					httpsClient.head(URL);
				} else {
					httpsClient.customRequest(URL, customMethod);
				}

				if (cacheStreamOutput) {
					responseBody = CodeUtils.readAll(outStream);
				}

			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to request data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Same flow as head, with DELETE as the default verb.
	 */
	public final void delete(String URL)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElMemoryStream outStream = null;
		if (cacheStreamOutput) {
			outStream = new TElMemoryStream();
		}
		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod)) {
					httpsClient.delete(URL);
				} else {
					httpsClient.customRequest(URL, customMethod);
				}
				if (cacheStreamOutput) {
					responseBody = CodeUtils.readAll(outStream);
				}
			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to request data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Names are matched without regard to case; CacheStreamOutput and OutputFile are handled here
	 * and every other name goes to the superclass.
	 */
	@Override
	public void setProperty(String prop, String value)
	{
		if (ValueUtils.equalsIgnoreCaseNullable(prop, "CacheStreamOutput")) {
			cacheStreamOutput = TypeConverter.parseBoolean(value);
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(prop, "OutputFile")) {
			outputFile = value;
		}
		else {
			super.setProperty(prop, value);
		}
	}

	/**
	 * <summary>
	 * Upload data to the server.
	 * </summary>
	 */
	public final void putBytes(String URL, byte[] data)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElStream outStream = createResponseStream();
		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod)) {
					httpsClient.put(URL, data);
				} else {
					httpsClient.customRequest(URL, customMethod, data);
				}

				if (ValueUtils.isNullOrEmpty(outputFile)
						&& null == outputStream
						&& cacheStreamOutput) {
					responseBody = CodeUtils.readAll(outStream);
				}

			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to put data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);
			if (outStream != outputStream)
				outStream.close();

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * <summary>
	 * Upload data to the server using POST method
	 * </summary>
	 */
	public final void postBytes(String URL, byte[] data)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElStream outStream = createResponseStream();
		Throwable excAcc = null;

		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod)) {
					httpsClient.post(URL, data);
				} else {
					httpsClient.customRequest(URL, customMethod, data);
				}

				if (ValueUtils.isNullOrEmpty(outputFile)
						&& null == outputStream
						&& cacheStreamOutput) {
					responseBody = CodeUtils.readAll(outStream);
				}

			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to post data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);
			if (outStream != outputStream)
				outStream.close();

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * <summary>
	 * Upload file and data using HTML web form.
	 * </summary>
	 */
	public final void postWebForm(String URL, String dataFields, String fileField, String filename, String encoding)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		// The whole dataFields string is loaded as the text of a string list, which the client
		// receives as the form fields.
		TElStringList dataFieldsList = new TElStringList();
		dataFieldsList.setText(dataFields);

		TElFileStream fileStream = null;
		// An empty filename attaches no file; the form is then posted with an empty file name and
		// a null stream.
		if (!ValueUtils.isNullOrEmpty(filename)) {
			fileStream = new TElFileStream(filename, 66);
		}

		Throwable excAcc = null;
		try {
			// Created inside the outer try, so a failure here still reaches the outer finally that
			// closes fileStream.
			TElStream outStream = createResponseStream();
			Throwable excAcc2 = null;
			try {
				httpsClient.setOutputStream(outStream);

				try {
					if (null == fileStream) {
						httpsClient.postWebForm(URL, dataFieldsList,
								fileField, "", null,
								encoding, false);
					} else {
						// Only the name extracted from filename is sent as the part's file name;
						// the stream supplies the content.
						httpsClient.postWebForm(URL, dataFieldsList,
								fileField,
								SBStrUtils.sbExtractFileName(filename),
								fileStream, encoding, false);
					}

					if (ValueUtils.isNullOrEmpty(outputFile)
							&& null == outputStream
							&& cacheStreamOutput) {
						responseBody = CodeUtils.readAll(outStream);
					}

				} catch (Exception E) {
					CodeUtils.throwWithMessage(E, "Failed to post data");
				}
			} catch (Throwable excAcc1) {
				excAcc2 = excAcc1;
			} finally {
				completeRequest();
				if (!keepConnectionOpen)
					httpsClient.close(true);
				httpsClient.setOutputStream(null);
				if (outStream != outputStream)
					outStream.close();

				if (excAcc2 != null) {
					throw excAcc2;
				}
			}
		} catch (Throwable excAcc1) {
			excAcc = excAcc1;
		} finally {
			// fileStream stays null when no file was attached, hence the check.
			if (fileStream != null)
				fileStream.close();
			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Same flow as head, with TRACE as the default verb.
	 */
	public final void trace(String URL)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElMemoryStream outStream = null;
		if (cacheStreamOutput) {
			outStream = new TElMemoryStream();
		}

		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod))
				{
					httpsClient.trace(URL);
				} else
				{
					httpsClient.customRequest(URL, customMethod);
				}

				if (cacheStreamOutput) {
					responseBody = CodeUtils.readAll(outStream);
				}

			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to request data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Same flow as head, with OPTIONS as the default verb.
	 */
	public final void options(String URL)
	{
		if (ValueUtils.isNullOrEmpty(URL))
		{
			ValueUtils.throwHexError(0x100001, "The URL is empty");
		}

		prepareConnection();

		TElMemoryStream outStream = null;
		if (cacheStreamOutput) {
			outStream = new TElMemoryStream();
		}

		Throwable excAcc = null;
		try {
			httpsClient.setOutputStream(outStream);

			try {
				if (ValueUtils.isNullOrEmpty(customMethod))
				{
					httpsClient.options(URL);
				} else
				{
					httpsClient.customRequest(URL, customMethod);
				}

				if (cacheStreamOutput) {
					responseBody = CodeUtils.readAll(outStream);
				}

			} catch (Exception E) {
				CodeUtils.throwWithMessage(E, "Failed to request data");
			}
		} catch (Throwable excAcc2) {
			excAcc = excAcc2;
		} finally {
			completeRequest();
			if (!keepConnectionOpen)
				httpsClient.close(true);
			httpsClient.setOutputStream(null);

			if (excAcc != null) {
				throw sneakyThrow(excAcc);
			}
		}
	}

	/**
	 * Resets the inherited state first, then this class's request fields.
	 */
	@Override
	public void reset5() throws ClassNotFoundException
	{
		super.reset5();

		reset3();
	}

	/**
	 * Only a DynamicDataListener is stored as eventListener; any other handler leaves
	 * eventListener as it was.
	 */
	@Override
	public void setup(Object handlerInstance)
	{
		if (handlerInstance instanceof DynamicDataListener) {
			eventListener = (DynamicDataListener) handlerInstance;
		}
	}

	/**
	 * Returns the literal strings True or False for CacheStreamOutput and the raw outputFile for
	 * OutputFile; other names go to the superclass.
	 */
	@Override
	public String getProperty(String prop)
	{
		if (ValueUtils.equalsIgnoreCaseNullable(prop, "CacheStreamOutput")) {
			return cacheStreamOutput ? "True"
					: "False";
		}
		else if (ValueUtils.equalsIgnoreCaseNullable(prop, "OutputFile")) {
			return outputFile;
		}
		else {
			return super.getProperty(prop);
		}
	}

	/**
	 * reset3 runs after the superclass constructor so the request fields start from their
	 * defaults.
	 */
	public HttpRequest(Object configurator, Object threadedSocket)
	{
		super(configurator, threadedSocket);
		reset3();
	}

	/**
	 * After the inherited handlers are wired, this object is registered as the client's
	 * dynamic-data callback, which routes requests for more data into
	 * tsbhttpDynamicDataNeededEventCallback.
	 */
	@Override
	public void wireEventHandlers()
	{
		super.wireEventHandlers();

		httpsClient.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent(this));
	}

	/**
	 * Decodes responseBody as text. A multipart response is always read as UTF-8; otherwise the
	 * Content-Type header is searched for charset. For text/plain; charset=iso-8859-1, the text
	 * from charset onward is split at '=' and the second of exactly two parts names the encoding.
	 * Any other split falls back to utf-8, and a header without charset is read as UTF-8.
	 */
	public final String getResponseText()
	{
		String lResponse;
		if (httpsClient.getIsResponseMultipart())
		{
			lResponse = SBStrUtils.utf8ToStr(responseBody);
		} else
		{
			String ct = httpsClient.getHeaderByName(httpsClient.getResponseHeaders(), "Content-Type");
			int i = ValueUtils.indexOfString(ct, "charset");
			if (i >= 0)
			{
				String[] chrs = ValueUtils.splitChar(
						ValueUtils.substringFrom(i, ct), '=', true);
				String encoding = "utf-8";
				if ((chrs != null) && (chrs.length == 2))
					encoding = chrs[1];
				lResponse = SBStrUtils.decodeString(responseBody, encoding);
			} else
				lResponse = SBStrUtils.utf8ToStr(responseBody);
		}
		return lResponse;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original throwable propagates as it is.
		throw (T) thrown;
	}
}
