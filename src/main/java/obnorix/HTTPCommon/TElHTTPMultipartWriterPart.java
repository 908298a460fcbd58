/*
 * Holds the settings for one part that will be written into a multipart body. These are the form
 * field name and value, the file name, the content headers, and an optional data stream with a
 * flag saying whether it should be closed. Each setter only stores its value; nothing in this
 * class writes the part out or validates it.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

public class TElHTTPMultipartWriterPart extends EventSender
{
	protected String FContentType;
	protected String FContentTransferEncoding;
	/**
	 * Extra header lines. The list is created with the part and freed in Destroy, and there is no
	 * setter, so callers fill the list returned by getCustomHeaders.
	 */
	protected TElStringList FCustomHeaders;
	/**
	 * Source of the part body; Destroy only drops the reference to it.
	 */
	protected TElStream FStream;
	/**
	 * Stored for whatever writes the part; this class does not act on it.
	 */
	protected boolean FCloseStream;
	protected String FFieldName;
	protected String FFieldValue;
	protected String FFilename;
	protected String FContentID;
	protected String FContentDescription;
	protected String FContentDisposition;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Every string property starts empty and no stream is attached.
	 */
	public TElHTTPMultipartWriterPart()
	{
		super();
		FCustomHeaders = new TElStringList();
		FContentType = SBStrUtils.EmptyString;
		FContentTransferEncoding = SBStrUtils.EmptyString;
		FStream = null;
		FCloseStream = false;
		FFieldName = SBStrUtils.EmptyString;
		FFieldValue = SBStrUtils.EmptyString;
		FFilename = SBStrUtils.EmptyString;
		FContentID = SBStrUtils.EmptyString;
		FContentDescription = SBStrUtils.EmptyString;
		FContentDisposition = SBStrUtils.EmptyString;
	}

	@Override
	public void Destroy()
	{
		Object[] stub0 = new Object[]{FCustomHeaders};
		SBUtils.freeAndNil(stub0);
		FCustomHeaders = (TElStringList)(stub0[0]);
		// The stream is neither closed nor freed here; only the reference is cleared.
		FStream = null;
		// Each string field goes through releaseString in a one-element array, the form that
		// helper takes, and the result is written back.
		String[] stub1 = new String[1];
		ArrayHelper.initStrings(stub1, 0);
		stub1[0] = FContentType;
		SBUtils.releaseString(stub1);
		FContentType = stub1[0];
		String[] stub2 = new String[1];
		ArrayHelper.initStrings(stub2, 0);
		stub2[0] = FContentTransferEncoding;
		SBUtils.releaseString(stub2);
		FContentTransferEncoding = stub2[0];
		String[] stub3 = new String[1];
		ArrayHelper.initStrings(stub3, 0);
		stub3[0] = FFieldName;
		SBUtils.releaseString(stub3);
		FFieldName = stub3[0];
		String[] stub4 = new String[1];
		ArrayHelper.initStrings(stub4, 0);
		stub4[0] = FFieldValue;
		SBUtils.releaseString(stub4);
		FFieldValue = stub4[0];
		String[] stub5 = new String[1];
		ArrayHelper.initStrings(stub5, 0);
		stub5[0] = FFilename;
		SBUtils.releaseString(stub5);
		FFilename = stub5[0];
		String[] stub6 = new String[1];
		ArrayHelper.initStrings(stub6, 0);
		stub6[0] = FContentID;
		SBUtils.releaseString(stub6);
		FContentID = stub6[0];
		String[] stub7 = new String[1];
		ArrayHelper.initStrings(stub7, 0);
		stub7[0] = FContentDescription;
		SBUtils.releaseString(stub7);
		FContentDescription = stub7[0];
		String[] stub8 = new String[1];
		ArrayHelper.initStrings(stub8, 0);
		stub8[0] = FContentDisposition;
		SBUtils.releaseString(stub8);
		FContentDisposition = stub8[0];
		super.Destroy();
	}

	public boolean getCloseStream()
	{
		return FCloseStream;
	}

	public String getContentDescription()
	{
		return FContentDescription;
	}

	public String getContentDisposition()
	{
		return FContentDisposition;
	}

	public String getContentID()
	{
		return FContentID;
	}

	public String getContentTransferEncoding()
	{
		return FContentTransferEncoding;
	}

	public String getContentType()
	{
		return FContentType;
	}

	/**
	 * Returns the owned list itself, so edits made through it change this part's headers.
	 */
	public TElStringList getCustomHeaders()
	{
		return FCustomHeaders;
	}

	public String getFieldName()
	{
		return FFieldName;
	}

	public String getFieldValue()
	{
		return FFieldValue;
	}

	public String getFilename()
	{
		return FFilename;
	}

	public TElStream getStream()
	{
		return FStream;
	}

	public void setCloseStream(boolean value)
	{
		FCloseStream = value;
	}

	public void setContentDescription(String value)
	{
		FContentDescription = value;
	}

	public void setContentDisposition(String value)
	{
		FContentDisposition = value;
	}

	public void setContentID(String value)
	{
		FContentID = value;
	}

	public void setContentTransferEncoding(String value)
	{
		FContentTransferEncoding = value;
	}

	public void setContentType(String value)
	{
		FContentType = value;
	}

	public void setFieldName(String value)
	{
		FFieldName = value;
	}

	public void setFieldValue(String value)
	{
		FFieldValue = value;
	}

	public void setFilename(String value)
	{
		FFilename = value;
	}

	/**
	 * Attaching a stream leaves FCloseStream unchanged; it has to be set separately, as the list's
	 * helpers do.
	 */
	public void setStream(TElStream value)
	{
		FStream = value;
	}

}
