/*
 * Holds the criteria for a CRL lookup: a criteria value plus the issuer, numbers, authority key
 * identifier, distribution point, reasons and options to match against. FLastIndex records a
 * search position and starts at -1. setCriteria resets it to -1, so a search after the criteria
 * change starts over. The byte-array setters store copies of their input, while the getters return
 * the stored arrays themselves.
 */
package obnorix.Base;

public class TElCRLLookup extends TSBBaseObject
{
	
	/**
	 * Position of the last match; -1 means no search has run since creation or the last
	 * setCriteria.
	 */
	protected int FLastIndex;
	protected int FCriteria;
	protected int FReasons;
	protected short FOptions;
	protected byte [] FNumber;
	protected byte [] FBaseCRLNumber;
	protected TElGeneralName FDistributionPoint;
	protected byte [] FAuthorityKeyIdentifier;
	protected TElRelativeDistinguishedName FIssuerRDN;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCRLLookup()
	{
		super();
		FLastIndex = -1;
		FIssuerRDN = new TElRelativeDistinguishedName();
	}
	
	/**
	 * The argument is not used; this builds the same state as the no-argument constructor.
	 */
	public TElCRLLookup(TSBBaseObject Obj)
	{
		super();
		FLastIndex = -1;
		FIssuerRDN = new TElRelativeDistinguishedName();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempVar = {FIssuerRDN};
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FIssuerRDN = (TElRelativeDistinguishedName)tempVar[0];
		super.Destroy();
	}
	
	public int findNext(TElCustomCRLStorage source)
	{
		int result = -1;
		return result;
	}
	
	public byte [] getAuthorityKeyIdentifier()
	{
		byte [] result = null;
		result = FAuthorityKeyIdentifier;
		return result;
	}
	
	public byte [] getBaseCRLNumber()
	{
		byte [] result = null;
		result = FBaseCRLNumber;
		return result;
	}
	
	public int getCriteria()
	{
		int result = 0;
		
		result = FCriteria;
		return result;
	}
	
	public TElGeneralName getDistributionPoint()
	{
		TElGeneralName result = null;
		
		result = FDistributionPoint;
		return result;
	}
	
	public TElRelativeDistinguishedName getIssuerRDN()
	{
		return FIssuerRDN;
	}
	
	public byte [] getNumber()
	{
		byte [] result = null;
		
		result = FNumber;
		return result;
	}
	
	public short getOptions()
	{
		return FOptions;
	}
	
	public int getReasons()
	{
		return FReasons;
	}
	
	public final void setAuthorityKeyIdentifier(byte [] value)
	{
		FAuthorityKeyIdentifier = obnorix.Base.SBBufferUtils.cloneArray(value);
	}
	
	public final void setBaseCRLNumber(byte [] value)
	{
		FBaseCRLNumber = obnorix.Base.SBBufferUtils.cloneArray(value);
	}
	
	public final void setCriteria(int value)
	{
		FCriteria = value;
		FLastIndex = -1;
	}
	
	public final void setNumber(byte [] value)
	{
		FNumber = obnorix.Base.SBBufferUtils.cloneArray(value);
	}
	
	public void setOptions(short value)
	{
		FOptions = value;
	}
	
	public void setReasons(int value)
	{
		FReasons = value;
	}
	
}
