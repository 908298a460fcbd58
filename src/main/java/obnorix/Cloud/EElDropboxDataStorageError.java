/*
 * Gives storage failures of this kind their own type beneath EElDataStorageError, so code that
 * catches EElDataStorageError also receives these while a narrower catch can pick them out. Every
 * constructor forwards its arguments in the same order to the EElDataStorageError constructor with
 * the matching parameter list and adds no fields, so what is kept and how messages read is settled
 * in that parent. Unlike the server error classes in this package, it records no HTTP status or
 * server details.
 */
package obnorix.Cloud;

public class EElDropboxDataStorageError extends EElDataStorageError {

	/**
	 * Overloads are chosen by static argument types: (code, 12, "text") lands here, whereas (code,
	 * "text", 12) lands on the externalMessage-then-internalCode overload, so swapping the last
	 * two arguments changes which parent constructor receives them.
	 */
	public EElDropboxDataStorageError(int errorCode, int internalCode,
			String errorMessage) {
		super(errorCode, internalCode, errorMessage);
	}
	public EElDropboxDataStorageError(int errorCode, int internalCode,
			String errorMessage, int intData) {
		super(errorCode, internalCode, errorMessage, intData);
	}
	public EElDropboxDataStorageError(int errorCode, int internalCode,
			String errorMessage, int intData1, int intData2) {
		super(errorCode, internalCode, errorMessage, intData1, intData2);
	}
	public EElDropboxDataStorageError(int errorCode, int internalCode,
			String errorMessage, int intData, String stringData) {
		super(errorCode, internalCode, errorMessage, intData, stringData);
	}
	public EElDropboxDataStorageError(int errorCode, int internalCode,
			String errorMessage, String stringData1) {
		super(errorCode, internalCode, errorMessage, stringData1);
	}
	public EElDropboxDataStorageError(int errorCode, int internalCode,
			String errorMessage, String stringData1, String stringData2) {
		super(errorCode, internalCode, errorMessage, stringData1, stringData2);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage) {
		super(errorCode, externalMessage);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			int internalCode) {
		super(errorCode, externalMessage, internalCode);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			int internalCode, int intData) {
		super(errorCode, externalMessage, internalCode, intData);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2) {
		super(errorCode, externalMessage, internalCode, intData1, intData2);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2, int intData3) {
		super(errorCode, externalMessage, internalCode, intData1, intData2,
				intData3);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			int internalCode, String stringData) {
		super(errorCode, externalMessage, internalCode, stringData);
	}
	/**
	 * Passing a literal null as the third argument is ambiguous between this and the String
	 * internalMessage overload and will not compile without a cast.
	 */
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			Exception inner) {
		super(errorCode, externalMessage, inner);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			String internalMessage) {
		super(errorCode, externalMessage, internalMessage);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			String internalMessage, int intData) {
		super(errorCode, externalMessage, internalMessage, intData);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			String internalMessage, int intData1, int intData2) {
		super(errorCode, externalMessage, internalMessage, intData1, intData2);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			String internalMessage, String stringData) {
		super(errorCode, externalMessage, internalMessage, stringData);
	}
	public EElDropboxDataStorageError(int errorCode, String externalMessage,
			boolean issueEvent) {
		super(errorCode, externalMessage, issueEvent);
	}
	public EElDropboxDataStorageError(String externalMessage) {
		super(externalMessage);
	}
	public EElDropboxDataStorageError(String externalMessage, Throwable inner) {
		super(externalMessage, inner);
	}
	public EElDropboxDataStorageError(String source, Object[] params) {
		super(source, params);
	}
	public EElDropboxDataStorageError(Throwable inner) {
		super(inner);
	}
	public EElDropboxDataStorageError() {
		super();
	}
	
	
	static {
		// Executes once at class initialization; the called helper has no statements, so nothing
		// is set up here.
		fpc_init_typed_consts_helper();
	}
	

	/**
	 * Public and static, so callers can invoke it directly; with the body shown, doing so has no
	 * effect.
	 */
	public static void fpc_init_typed_consts_helper() {

	}
	
}
