package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * Common HTTP parameters
 * 
 */
public abstract class TElHTTPParams extends DestructibleObject {

	/**
	 * HTTP message content type
	 */
	protected String FContentType = "";
	/**
	 * Length of message body
	 */
	protected long FContentLength = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * Contains a Date header value, if present
	 */
	protected Date FDate = new Date(0L);
	/**
	 * Content range start (if partial)
	 */
	protected long FContentRangeStart = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * Content range end (if partial)
	 */
	protected long FContentRangeEnd = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * Content range full size (if partial)
	 */
	protected long FContentRangeFullSize = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * Raw headers
	 */
	protected String FRawHeaders = "";
	/**
	 * Non-parseable headers
	 */
	protected TElStringList FCustomHeaders = new TElStringList();
	/**
	 * Cookies
	 */
	protected TElStringList FCookies = new TElStringList();

	static {
		// The length and range fields start at 0xFFFFFFFFFFFFFFFFL, which is -1 as a Java long.
		// FDate starts at epoch zero.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Initialize unit
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Assigns properties of another object
	 * 
	 * @param Source
	 *            Object to assign properties of
	 */
	public void assign(DestructibleObject Source) {
		// A source that is not TElHTTPParams is ignored without error.
		if (Source instanceof TElHTTPParams) {
			// Header and cookie contents go into this object's own lists. The list instances are
			// not shared.
			this.FCustomHeaders.assign(((TElHTTPParams) Source).FCustomHeaders);
			this.FCookies.assign(((TElHTTPParams) Source).FCookies);
			this.FContentLength = ((TElHTTPParams) Source).FContentLength;
			this.FContentType = ((TElHTTPParams) Source).FContentType;
			this.FContentRangeStart = ((TElHTTPParams) Source).FContentRangeStart;
			this.FContentRangeEnd = ((TElHTTPParams) Source).FContentRangeEnd;
			this.FContentRangeFullSize = ((TElHTTPParams) Source).FContentRangeFullSize;
			// The Date reference is shared, not copied, so changing it in one object shows in the
			// other. Raw headers are left unchanged.
			this.FDate = ((TElHTTPParams) Source).FDate;
		}
	}

	/**
	 * Creates a copy of this object
	 */
	public abstract DestructibleObject clone_2();

	/**
	 * Clean up all allocated resources
	 */
	@Override
	public void Destroy() {
		{
			// Both string lists are owned by this object and freed here. Lists returned by
			// getCookies or getCustomHeaders must not be used after Destroy.
			Object tempVar = this.FCustomHeaders;
			Object[] tempRefVar = new Object[] { tempVar };
			SBUtils.freeAndNil(tempRefVar);
			this.FCustomHeaders = (TElStringList) tempRefVar[0];
		}
		{
			Object tempVar = this.FCookies;
			Object[] tempRefVar = new Object[] { tempVar };
			SBUtils.freeAndNil(tempRefVar);
			this.FCookies = (TElStringList) tempRefVar[0];
		}
		{
			String[] tempRefVar = new String[1];
			ArrayHelper.clearElement(tempRefVar, 0);
			tempRefVar[0] = this.FRawHeaders;
			SBUtils.releaseString(tempRefVar);
			this.FRawHeaders = tempRefVar[0];
		}
		// The content type is reset to an empty string, not null.
		this.FContentType = "";
		super.Destroy();
	}

	/**
	 * Length of message body
	 */
	public long getContentLength() {
		long result;
		result = this.FContentLength;
		return result;
	}

	/**
	 * Content range end (if partial)
	 */
	public long getContentRangeEnd() {
		long result;
		result = this.FContentRangeEnd;
		return result;
	}

	/**
	 * Content range full size (if partial)
	 */
	public long getContentRangeFullSize() {
		long result;
		result = this.FContentRangeFullSize;
		return result;
	}

	/**
	 * Content range start (if partial)
	 */
	public long getContentRangeStart() {
		long result;
		result = this.FContentRangeStart;
		return result;
	}

	/**
	 * HTTP message content type
	 */
	public String getContentType() {
		String result;
		result = this.FContentType;
		return result;
	}

	/**
	 * Cookies
	 */
	public TElStringList getCookies() {
		TElStringList result;
		// This returns the owned list itself, so edits through it change this object.
		result = this.FCookies;
		return result;
	}

	/**
	 * Non-parseable headers
	 */
	public TElStringList getCustomHeaders() {
		TElStringList result;
		result = this.FCustomHeaders;
		return result;
	}

	/**
	 * Contains a Date header value, if present
	 */
	public Date getDate() {
		Date result;
		result = this.FDate;
		return result;
	}

	/**
	 * Raw headers
	 */
	public String getRawHeaders() {
		String result;
		result = this.FRawHeaders;
		return result;
	}

	/**
	 * Length of message body
	 */
	public void setContentLength(long newContentLength) {
		this.FContentLength = newContentLength;
	}

	/**
	 * Content range end (if partial)
	 */
	public void setContentRangeEnd(long newContentRangeEnd) {
		this.FContentRangeEnd = newContentRangeEnd;
	}

	/**
	 * Content range full size (if partial)
	 */
	public void setContentRangeFullSize(long newContentRangeFullSize) {
		this.FContentRangeFullSize = newContentRangeFullSize;
	}

	/**
	 * Content range start (if partial)
	 */
	public void setContentRangeStart(long newContentRangeStart) {
		this.FContentRangeStart = newContentRangeStart;
	}

	/**
	 * HTTP message content type
	 */
	public void setContentType(String newContentType) {
		this.FContentType = newContentType;
	}

	/**
	 * Contains a Date header value, if present
	 */
	public void setDate(Date newDate) {
		// The Date is stored by reference without a copy.
		this.FDate = newDate;
	}

	/**
	 * Raw headers
	 */
	public void setRawHeaders(String newRawHeaders) {
		this.FRawHeaders = newRawHeaders;
	}
}
