/*
 * Holds the arguments for an S3 object copy: the source bucket, key and custom headers go to the
 * base class, and this class adds the destination bucket and key, the read condition with its date
 * and ETag, the metadata list and the storage class.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

/**
 * The full constructor stores the metadata list by reference, so later changes the caller makes to
 * that list are seen here.
 */
class TElAWSS3ObjectCopyParams extends TElAWSS3BaseParams {
	
	protected String FDestBucketName;
	protected String FDestKey;
	protected TSBAWSS3ReadObjectCondition FCondition;
	protected java.util.Date FDateTime;
	protected String FETag;
	protected TElStringList FMetadata;
	protected String FStorageClass;
	public TElAWSS3ObjectCopyParams() {
		super();
	}
	public TElAWSS3ObjectCopyParams(String destBucketName, 
		String destKey, 
		String bucketName, String key, 
		TSBAWSS3ReadObjectCondition condition, java.util.Date dateTime, 
		String eTag, String storageClass, 
		TElStringList customHeaders, TElStringList metadata) {
		super(bucketName, key, customHeaders);
		this.FDestBucketName = destBucketName;
		this.FDestKey = destKey;
		this.FCondition = condition;
		this.FDateTime = dateTime;
		this.FETag = eTag;
		this.FMetadata = metadata;
		this.FStorageClass = storageClass;
	}
	/**
	 * Leaves every copy-specific field null, including the condition.
	 */
	public TElAWSS3ObjectCopyParams(String bucketName, String key, TElStringList customHeaders) {
		super(bucketName, key, customHeaders);
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public TSBAWSS3ReadObjectCondition getCondition() {
		// The awsrNone default is overwritten at once, so the method returns FCondition as stored,
		// including null when the short constructor was used.
		TSBAWSS3ReadObjectCondition result = TSBAWSS3ReadObjectCondition.awsrNone;
		result = FCondition;
		return result;
	}
	public java.util.Date getDateTime() {
		return FDateTime;
	}
	public String getDestBucketName() {
		return FDestBucketName;
	}
	public String getDestKey() {
		return FDestKey;
	}
	public String getETag() {
		return FETag;
	}
	public TElStringList getMetadata() {
		return FMetadata;
	}
	public String getStorageClass() {
		return FStorageClass;
	}
}
