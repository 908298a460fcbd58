/*
 * Holds the arguments for listing a bucket's objects: a prefix, a delimiter, a key limit and a
 * list for prefixes, plus the base bucket, key and custom headers.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElAWSS3ObjectListParams extends TElAWSS3BaseParams {

	protected boolean FListAll;
	protected int FMaxKeys;
	protected TElStringList FPrefixes;
	protected String FDelimiter;
	protected String FLastMarker;
	protected String FPrefix;
	/**
	 * Without a marker, the list is set to cover all objects, starting from an empty marker.
	 */
	public TElAWSS3ObjectListParams(String bucketName, String key, 
		String prefix, String delimiter, 
		int maxKeys, TElStringList prefixes, 
		TElStringList customHeaders) {
		super(bucketName, key, customHeaders);
		this.FPrefix = prefix;
		this.FDelimiter = delimiter;
		this.FMaxKeys = maxKeys;
		this.FPrefixes = prefixes;
		this.FLastMarker = "";
		this.FListAll = true;
	}
	/**
	 * Given a marker, the list is set to continue from that marker rather than cover all objects.
	 */
	public TElAWSS3ObjectListParams(String bucketName, String key, 
		String prefix, String delimiter, 
		int maxKeys, TElStringList prefixes, 
		TElStringList customHeaders, String marker) {
		super(bucketName, key, customHeaders);
		this.FPrefix = prefix;
		this.FDelimiter = delimiter;
		this.FMaxKeys = maxKeys;
		this.FPrefixes = prefixes;
		this.FListAll = false;
		this.FLastMarker = marker;
	}
	/**
	 * Leaves the prefix and delimiter null, the key limit 0 and the list-all flag false.
	 */
	public TElAWSS3ObjectListParams(String bucketName, String key, TElStringList customHeaders) {
		super(bucketName, key, customHeaders);
	}
	public TElAWSS3ObjectListParams() {
		super();
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getDelimiter() {
		return FDelimiter;
	}
	public int getMaxKeys() {
		return FMaxKeys;
	}
	public String getPrefix() {
		return FPrefix;
	}
	/**
	 * Returns the caller's list as given to the constructor, not a copy.
	 */
	public TElStringList getPrefixes() {
		return FPrefixes;
	}

}
