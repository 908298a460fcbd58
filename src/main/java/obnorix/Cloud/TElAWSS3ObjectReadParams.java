/*
 * Holds the inputs and outputs of an S3 object read. The constructor takes the read condition, its
 * date and ETag and a metadata list, while the content type, disposition, encoding and ETag fields
 * carry results: they start empty and are filled through their setters.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectReadParams extends TElAWSS3BaseParams {

	
	/**
	 * Read condition checked against FDateTime or FETag; the short constructors leave all three
	 * null.
	 */
	protected TSBAWSS3ReadObjectCondition FCondition;
	protected String FObjContentType;
	protected String FETag;
	/**
	 * Stored by reference from the constructor, so whatever is written into it is seen by the
	 * caller that supplied the list.
	 */
	protected TElStringList FMetadata;
	protected String FObjETag;
	protected String FObjContentEncoding;
	protected String FObjContentDisposition;
	protected java.util.Date FDateTime;
	public TElAWSS3ObjectReadParams() {
		super();
	}
	public TElAWSS3ObjectReadParams(String bucketName, String key, TElStringList customHeaders) {
		super(bucketName, key, customHeaders);
	}
	public TElAWSS3ObjectReadParams(String bucketName, String key, 
		TSBAWSS3ReadObjectCondition condition, java.util.Date date, 
		String eTag, TElStringList customHeaders, 
		TElStringList metadata) {
		super(bucketName, key, customHeaders);
		this.FCondition = condition;
		this.FDateTime = date;
		this.FETag = eTag;
		this.FMetadata = metadata;
		// The output fields start as empty strings only in this constructor; the other
		// constructors leave them null.
		this.FObjContentType = "";
		this.FObjContentDisposition = "";
		this.FObjContentEncoding = "";
		this.FObjETag = "";
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TSBAWSS3ReadObjectCondition getCondition() {
		// The awsrNone default is overwritten at once, so a null condition from the short
		// constructors is returned as null.
		TSBAWSS3ReadObjectCondition result = TSBAWSS3ReadObjectCondition.awsrNone;
		result = this.FCondition; 
		return result;
	}
	public java.util.Date getDateTime() {
		return FDateTime;
	}
	public String getETag() {
		return FETag;
	}
	public TElStringList getMetadata() {
		return FMetadata;
	}
	public String getObjContentDisposition() {
		return FObjContentDisposition;
	}
	public String getObjContentEncoding() {
		return FObjContentEncoding;
	}
	public String getObjContentType() {
		return FObjContentType;
	}
	public String getObjETag() {
		return FObjETag;
	}
	public void setObjContentDisposition(String value) {
		FObjContentDisposition = value;
	}
	public void setObjContentEncoding(String value) {
		FObjContentEncoding = value;
	}
	public void setObjContentType(String value) {
		FObjContentType = value;
	}
	public void setObjETag(String value) {
		FObjETag = value;
	}
}
