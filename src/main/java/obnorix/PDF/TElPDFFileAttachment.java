package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBMD;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;

import java.util.Date;

/**
 * A file embedded in the document (an entry of the EmbeddedFiles name tree). TElPDFDocument
 * fills the fields when it reads the tree and writes them back when it assembles the document;
 * an attachment that is new or changed through a setter is marked modified and rewritten from
 * its data stream.
 */
public class TElPDFFileAttachment extends DestructibleObject
{
	protected String FObjectName = "";
	protected String FFilename = "";
	protected String FUnicodeFilename = "";
	protected String FDescription = "";
	protected String FSubType = "";
	protected int FSize = -1;
	protected Date FCreationDate = SBDateUtils.emptyDateTime();
	protected Date FModificationDate = SBDateUtils.emptyDateTime();
	protected byte[] FMD5Checksum = new byte[0];
	// 0 = none, 1 Source, 2 Data, 3 Alternative, 4 Supplement, 5 the custom name
	protected short FAssociatedFileRelationship;
	protected String FAssociatedFileRelationshipName = "";
	protected TElPDFDictionary FAssociatedFilePDFObject;
	protected TElStream FDataStream;
	protected TElPDFStream FStreamObj;
	protected TElPDFDictionary FAttObj;
	protected TElPDFArray FNamesObj;
	protected boolean FModified;

	public TElPDFFileAttachment()
	{
		super();
		// A new attachment has not been written yet.
		FModified = true;
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FDataStream};
		SBUtils.freeAndNil(os);
		FDataStream = null;
		super.Destroy();
	}

	/** Takes the data from the current position of the stream to its end. */
	public final void init(TElStream stream)
	{
		TElMemoryStream data = new TElMemoryStream();
		long count = SBStreams.streamSize(stream) - stream.getPosition();
		SBStreams.copyStream(stream, data, stream.getPosition(), count, false);
		setData(data);
	}

	public final void initBytes(byte[] buffer, int startIndex, int count)
	{
		TElMemoryStream data = new TElMemoryStream();
		if (count > 0)
			data.write(buffer, startIndex, count);
		setData(data);
	}

	private void setData(TElMemoryStream data)
	{
		Object[] os = {FDataStream};
		SBUtils.freeAndNil(os);
		FDataStream = data;
		FSize = (int)data.getLength();
		FMD5Checksum = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(data.toByteArray()));
		FModified = true;
	}

	/** Writes the attachment's data: the data given to init, else the decoded embedded stream. */
	public final void save(TElStream stream)
	{
		if (FDataStream != null)
			SBStreams.copyStream(FDataStream, stream, 0, SBStreams.streamSize(FDataStream), true);
		else if (FStreamObj != null)
		{
			byte[] data = FStreamObj.getDecompressedStream();
			if ((data != null) && (data.length > 0))
				stream.write(data, 0, data.length);
		}
	}

	public final String getObjectName()
	{
		return FObjectName;
	}

	public final void setObjectName(String value)
	{
		FObjectName = value;
		FModified = true;
	}

	public final String getFilename()
	{
		return FFilename;
	}

	public final void setFilename(String value)
	{
		FFilename = value;
		FModified = true;
	}

	public final String getUnicodeFilename()
	{
		return FUnicodeFilename;
	}

	public final void setUnicodeFilename(String value)
	{
		FUnicodeFilename = value;
		FModified = true;
	}

	public final String getDescription()
	{
		return FDescription;
	}

	public final void setDescription(String value)
	{
		FDescription = value;
		FModified = true;
	}

	public final String getSubType()
	{
		return FSubType;
	}

	public final void setSubType(String value)
	{
		FSubType = value;
		FModified = true;
	}

	public final int getSize()
	{
		return FSize;
	}

	public final Date getCreationDate()
	{
		return FCreationDate;
	}

	public final void setCreationDate(Date value)
	{
		FCreationDate = value;
		FModified = true;
	}

	public final Date getModificationDate()
	{
		return FModificationDate;
	}

	public final void setModificationDate(Date value)
	{
		FModificationDate = value;
		FModified = true;
	}

	public final byte[] getMD5Checksum()
	{
		return FMD5Checksum;
	}

	public final short getAssociatedFileRelationship()
	{
		return FAssociatedFileRelationship;
	}

	public final String getAssociatedFileRelationshipName()
	{
		return FAssociatedFileRelationshipName;
	}

	public final TElPDFDictionary getAssociatedFilePDFObject()
	{
		return FAssociatedFilePDFObject;
	}
}
