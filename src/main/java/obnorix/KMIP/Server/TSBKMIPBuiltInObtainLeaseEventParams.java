/*
 * Plain holder of public, mutable lease fields passed to obtain-lease handlers. LastChangeDate
 * starts null, and the static initializer calls an empty helper.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

// Obtain Lease Event Parameters
public class TSBKMIPBuiltInObtainLeaseEventParams extends  DestructibleObject {




	public int OperationStatus;


	public int LeaseTime;


	public java.util.Date LastChangeDate;


	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}


}
