/*
 * Holds the outcome of validating one certificate: the certificate, the moment it was judged, the
 * validity value and reason mask, and flags for trust and for whether processing goes on. The full
 * constructor sets these values and creates the validation stack list, and the getters only read
 * them. Destroy frees the stack list. The no-argument constructor leaves every field at its Java
 * default, with no stack list.
 */
package obnorix.Base;

import java.util.Date;

public class TElX509ChainEntryValidationResult extends TSBBaseObject
{
	protected ArrayList FValidationStack;
	protected TElX509Certificate FCertificate;
	protected java.util.Date FValidityMoment;
	protected TSBCertificateValidity FValidity;
	protected int FReason;
	protected boolean FTrusted;
	protected boolean FDoContinue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		Object[] o = new Object[1];
		o[0] = FValidationStack;
		SBUtils.freeAndNil(o);
		FValidationStack = (ArrayList) o[0];
		super.Destroy();
	}
	
	public TElX509Certificate getCertificate()
	{
		return FCertificate;
	}
	
	public boolean getDoContinue()
	{
		return FDoContinue;
	}
	
	public int getReason()
	{
		return FReason;
	}
	
	public boolean getTrusted()
	{
		return FTrusted;
	}
	
	public ArrayList getValidationStack()
	{
		return FValidationStack;
	}
	
	public TSBCertificateValidity getValidity()
	{
		TSBCertificateValidity tv = TSBCertificateValidity.cvOk;
		return FValidity;
	}
	
	public Date getValidityMoment()
	{
		return FValidityMoment;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	public TElX509ChainEntryValidationResult() {
		super();
	}
	
	public TElX509ChainEntryValidationResult(TElX509Certificate cert, Date moment, TSBCertificateValidity validity, 
		int reason, boolean trusted, boolean doContinue)
	{
		super();
		
		FCertificate = cert;
		FValidityMoment = moment;
		FValidity = validity;
		FReason = reason;
		FTrusted = trusted;
		FDoContinue = doContinue;
		FValidationStack = new ArrayList();
	}
}
