/*
 * Holds the settings for one part of a multipart body: field name and value, file name, content
 * type, ID, description, disposition and transfer encoding, a custom header list, and an optional
 * data stream with a close flag. The constructor sets every string to one shared empty value and
 * leaves the stream unset. The list class creates parts and fills only the fields each kind needs:
 * form fields get name and value, files get name, file name, type and stream, and content streams
 * get ID, type and stream. Destroy frees the owned header list and releases each string, but does
 * not touch the stream object.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

/**
 * Represents single multipart data source part
 * 
 */
public class TElHTTPMultipartWriterPart extends DestructibleObject {

	/**
	 * Custom headers
	 */
	protected TElStringList FCustomHeaders = new TElStringList();
	/**
	 * Content type
	 */
	protected String FContentType;
	/**
	 * Content transfer encoding
	 */
	protected String FContentTransferEncoding;
	/**
	 * Data source
	 */
	protected TElStream FStream;
	/**
	 * Close stream
	 */
	protected boolean FCloseStream;
	/**
	 * Field name
	 */
	protected String FFieldName;
	/**
	 * Field value
	 */
	protected String FFieldValue;
	/**
	 * Filename
	 */
	protected String FFilename;
	/**
	 * Content ID
	 */
	protected String FContentID;
	/**
	 * Content description
	 */
	protected String FContentDescription;
	/**
	 * Content disposition
	 */
	protected String FContentDisposition;

	static {
		// Runs the static helper once, when the class loads; the helper is empty and does no work.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Instantiates the class
	 */
	public TElHTTPMultipartWriterPart() {
		super();
		// Every string field starts from this one empty value, so a new part has no null strings
		// unless a setter later passes null.
		String emptyValue = SBStrUtils.EmptyString;
		this.FContentType = emptyValue;
		this.FContentTransferEncoding = emptyValue;
		// A part made by the list's parameterless add keeps this null stream and a false close
		// flag until setStream and setCloseStream are called.
		this.FStream = null;
		this.FCloseStream = false;
		this.FFieldName = emptyValue;
		this.FFieldValue = emptyValue;
		this.FFilename = emptyValue;
		this.FContentID = emptyValue;
		this.FContentDescription = emptyValue;
		this.FContentDisposition = emptyValue;
	}

	/**
	 * Initialize unit
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Clean up all allocated resources
	 */
	@Override
	public void Destroy() {
		{
			// The one-element array acts as a by-reference argument, and the field takes back
			// whatever freeAndNil leaves in slot 0.
			Object tempVar = this.FCustomHeaders;
			Object[] tempRefVar = new Object[] { tempVar };
			SBUtils.freeAndNil(tempRefVar);
			this.FCustomHeaders = (TElStringList) tempRefVar[0];
		}
		// Only the reference is dropped. The stream is neither freed nor closed here, and
		// FCloseStream is not read.
		this.FStream = null;

		{
			// Each string uses the same by-reference pattern: clear slot 0, load the field into
			// it, pass it to releaseString, then write slot 0 back to the field. The blocks below
			// repeat this for the other strings.
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FContentType;
			SBUtils.releaseString(tempRefVar);
			this.FContentType = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FContentTransferEncoding;
			SBUtils.releaseString(tempRefVar);
			this.FContentTransferEncoding = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FFieldName;
			SBUtils.releaseString(tempRefVar);
			this.FFieldName = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FFieldValue;
			SBUtils.releaseString(tempRefVar);
			this.FFieldValue = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FFilename;
			SBUtils.releaseString(tempRefVar);
			this.FFilename = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FContentID;
			SBUtils.releaseString(tempRefVar);
			this.FContentID = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FContentDescription;
			SBUtils.releaseString(tempRefVar);
			this.FContentDescription = tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FContentDisposition;
			SBUtils.releaseString(tempRefVar);
			this.FContentDisposition = tempRefVar[0];
		}
		// The base Destroy runs last, after this class has released its own fields.
		super.Destroy();
	}

	/**
	 * Closes the stream right after uploading
	 */
	public boolean getCloseStream() {
		boolean result;
		result = this.FCloseStream;
		return result;
	}

	/**
	 * Content description
	 */
	public String getContentDescription() {
		String result;
		result = this.FContentDescription;
		return result;
	}

	/**
	 * Content disposition
	 */
	public String getContentDisposition() {
		String result;
		result = this.FContentDisposition;
		return result;
	}

	/**
	 * Content ID
	 */
	public String getContentID() {
		String result;
		result = this.FContentID;
		return result;
	}

	/**
	 * Content transfer encoding
	 */
	public String getContentTransferEncoding() {
		String result;
		result = this.FContentTransferEncoding;
		return result;
	}

	/**
	 * Content type
	 */
	public String getContentType() {
		String result;
		result = this.FContentType;
		return result;
	}

	/**
	 * Custom headers
	 */
	public TElStringList getCustomHeaders() {
		TElStringList result;
		// Returns the owned list itself, not a copy, so caller edits change this part. Destroy
		// frees the list, so callers must not keep it past that.
		result = this.FCustomHeaders;
		return result;
	}

	/**
	 * Field name
	 */
	public String getFieldName() {
		String result;
		result = this.FFieldName;
		return result;
	}

	/**
	 * Field value
	 */
	public String getFieldValue() {
		String result;
		result = this.FFieldValue;
		return result;
	}

	/**
	 * Filename
	 */
	public String getFilename() {
		String result;
		result = this.FFilename;
		return result;
	}

	/**
	 * Data source
	 */
	public TElStream getStream() {
		TElStream result;
		result = this.FStream;
		return result;
	}

	/**
	 * Closes the stream right after uploading
	 */
	public void setCloseStream(boolean newCloseStream) {
		// Only stores the flag. Nothing in this class reads it, not even Destroy.
		this.FCloseStream = newCloseStream;
	}

	/**
	 * Content description
	 */
	public void setContentDescription(String newContentDescription) {
		this.FContentDescription = newContentDescription;
	}

	/**
	 * Content disposition
	 */
	public void setContentDisposition(String newContentDisposition) {
		this.FContentDisposition = newContentDisposition;
	}

	/**
	 * Content ID
	 */
	public void setContentID(String newContentID) {
		this.FContentID = newContentID;
	}

	/**
	 * Content transfer encoding
	 */
	public void setContentTransferEncoding(String newContentTransferEncoding) {
		this.FContentTransferEncoding = newContentTransferEncoding;
	}

	/**
	 * Content type
	 */
	public void setContentType(String newContentType) {
		// There is no check, so a null passed here replaces the empty default.
		this.FContentType = newContentType;
	}

	/**
	 * Field name
	 */
	public void setFieldName(String newFieldName) {
		this.FFieldName = newFieldName;
	}

	/**
	 * Field value
	 */
	public void setFieldValue(String newFieldValue) {
		this.FFieldValue = newFieldValue;
	}

	/**
	 * Filename
	 */
	public void setFilename(String newFilename) {
		this.FFilename = newFilename;
	}

	/**
	 * Data source
	 */
	public void setStream(TElStream newStream) {
		// The part does not own the stream. Replacing it neither frees nor closes the previous
		// one.
		this.FStream = newStream;
	}
}
