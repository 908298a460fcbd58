/*
 * Provides a distinct exception type under EElDataStorageError: a handler for EElDataStorageError
 * still catches it, and a handler for this type catches only these. It declares no fields; each
 * constructor hands its arguments, unchanged and in the same order, to the EElDataStorageError
 * constructor with the identical parameter list, so message text and stored data are decided by
 * that parent.
 */
package obnorix.Cloud;

public class EElFileDataStorageError extends EElDataStorageError {

	/**
	 * Which overload runs depends on argument order at compile time: (1, 2, "m") selects this one
	 * with an int internal code, while (1, "m", 2) selects the form whose second argument is the
	 * external message.
	 */
	public EElFileDataStorageError(int errorCode, int internalCode,
			String errorMessage) {
		super(errorCode, internalCode, errorMessage);
	}
	public EElFileDataStorageError(int errorCode, int internalCode,
			String errorMessage, int intData) {
		super(errorCode, internalCode, errorMessage, intData);
	}
	public EElFileDataStorageError(int errorCode, int internalCode,
			String errorMessage, int intData1, int intData2) {
		super(errorCode, internalCode, errorMessage, intData1, intData2);
	}
	public EElFileDataStorageError(int errorCode, int internalCode,
			String errorMessage, int intData, String stringData) {
		super(errorCode, internalCode, errorMessage, intData, stringData);
	}
	public EElFileDataStorageError(int errorCode, int internalCode,
			String errorMessage, String stringData1) {
		super(errorCode, internalCode, errorMessage, stringData1);
	}
	public EElFileDataStorageError(int errorCode, int internalCode,
			String errorMessage, String stringData1, String stringData2) {
		super(errorCode, internalCode, errorMessage, stringData1, stringData2);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage) {
		super(errorCode, externalMessage);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			int internalCode) {
		super(errorCode, externalMessage, internalCode);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			int internalCode, int intData) {
		super(errorCode, externalMessage, internalCode, intData);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2) {
		super(errorCode, externalMessage, internalCode, intData1, intData2);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			int internalCode, int intData1, int intData2, int intData3) {
		super(errorCode, externalMessage, internalCode, intData1, intData2,
				intData3);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			int internalCode, String stringData) {
		super(errorCode, externalMessage, internalCode, stringData);
	}
	/**
	 * To pass no cause here, cast null to Exception; an uncast null third argument also fits the
	 * String overload and is rejected by the compiler.
	 */
	public EElFileDataStorageError(int errorCode, String externalMessage,
			Exception inner) {
		super(errorCode, externalMessage, inner);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			String internalMessage) {
		super(errorCode, externalMessage, internalMessage);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			String internalMessage, int intData) {
		super(errorCode, externalMessage, internalMessage, intData);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			String internalMessage, int intData1, int intData2) {
		super(errorCode, externalMessage, internalMessage, intData1, intData2);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			String internalMessage, String stringData) {
		super(errorCode, externalMessage, internalMessage, stringData);
	}
	public EElFileDataStorageError(int errorCode, String externalMessage,
			boolean issueEvent) {
		super(errorCode, externalMessage, issueEvent);
	}
	public EElFileDataStorageError(String externalMessage) {
		super(externalMessage);
	}
	public EElFileDataStorageError(String externalMessage, Throwable inner) {
		super(externalMessage, inner);
	}
	/**
	 * Any reference array, such as a String[], binds to params here through array covariance.
	 */
	public EElFileDataStorageError(String source, Object[] params) {
		super(source, params);
	}
	public EElFileDataStorageError(Throwable inner) {
		super(inner);
	}
	public EElFileDataStorageError() {
		super();
	}
	
	
	static {
		// Runs a single time during class initialization; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}
	

	public static void fpc_init_typed_consts_helper() {

	}
	
}
