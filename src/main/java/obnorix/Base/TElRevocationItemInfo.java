/*
 * Holds a CRL entry's serial number, revocation date and the offset and length of its bytes,
 * starting with an empty serial, an empty date and zero offset and length.
 */
package obnorix.Base;

import java.util.Date;

public class TElRevocationItemInfo extends TSBBaseObject
{
	
	protected byte[] FSerialNumber;
	protected long FOffset;
	protected long FLength;
	protected Date FRevocationDate;
	public TElRevocationItemInfo()
	{
			
			this.FSerialNumber = SBUtils.emptyArray();
			this.FRevocationDate = SBDateUtils.emptyDateTime();
			this.FOffset = 0;
			this.FLength = 0;
	}


static {
	
	fpc_init_typed_consts_helper();
}


public static void  fpc_init_typed_consts_helper(){

}

public void  Destroy()
{
	super.Destroy();
}

}
