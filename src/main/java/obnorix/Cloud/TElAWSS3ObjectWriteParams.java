/*
 * Holds the arguments for an S3 object write: content type, disposition, encoding, storage class
 * and metadata, plus the base bucket, key and custom headers. FNewETag is the one field with a
 * setter; it starts null and is meant to be set after the write.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectWriteParams extends TElAWSS3BaseParams {
	
	protected String FContentDisposition;
	protected String FContentEncoding;
	protected String FContentType;
	protected String FStorageClass;
	protected String FNewETag;
	protected TElStringList FMetadata;
	/**
	 * Stores the metadata list by reference rather than copying it.
	 */
	public TElAWSS3ObjectWriteParams(String bucketName, String key, 
		String contentType, String contentDisposition, 
		String contentEncoding, String storageClass, 
		TElStringList metadata, TElStringList customHeaders) {
		super(bucketName, key, customHeaders);
		this.FContentType = contentType;
		this.FContentDisposition = contentDisposition;
		this.FContentEncoding = contentEncoding;
		this.FMetadata = metadata;
		this.FStorageClass = storageClass;
	}
	/**
	 * Leaves every content field, the storage class and the metadata null.
	 */
	public TElAWSS3ObjectWriteParams(String bucketName, String key, TElStringList customHeaders) {
		super(bucketName, key, customHeaders);
	}
	public TElAWSS3ObjectWriteParams() {
		super();
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getContentDisposition() {
		return FContentDisposition;
	}
	public String getContentEncoding() {
		return FContentEncoding;
	}
	public String getContentType() {
		return FContentType;
	}
	public TElStringList getMetadata() {
		return FMetadata;
	}
	public String getNewETag() {
		return FNewETag;
	}
	/**
	 * The only mutable field; the content fields are fixed once the constructor returns.
	 */
	public void setNewETag(String value) {
		FNewETag = value;
	}
	public String getStorageClass() {
		return FStorageClass;
	}
}
