/*
 * Holds one policy entry: an identifier byte array and an owned list of TElSinglePolicyQualifier
 * objects. setQualifierCount grows the list with new qualifiers, or frees and removes qualifiers
 * from the end. Destroy frees every remaining qualifier before freeing the list itself. Qualifiers
 * returned by getPolicyQualifier are freed by this object when the list shrinks or when it is
 * destroyed.
 */
package obnorix.Base;

public class TElSinglePolicyInformation extends TSBBaseObject
{
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	protected ArrayList FPolicyQualifiers;
	protected byte[] FPolicyIdentifier;
	
	public final void setQualifierCount(int value)
	{
		// Growing appends fresh qualifiers until the counts match, so a count of 2 with value 5
		// adds three. An equal count takes this branch and adds none.
		if (FPolicyQualifiers.getCount() <= value)
		{
			while( FPolicyQualifiers.getCount() < value ) 
			{
				FPolicyQualifiers.add_2(new TElSinglePolicyQualifier());
			}
		}
		else
		{
			// Shrinking frees the last qualifier and then drops its slot, one at a time, until the
			// count equals value.
			while( FPolicyQualifiers.getCount() > value ) 
			{
				Object[] tmpObject5 = new Object[1];
				TElSinglePolicyQualifier X = (TElSinglePolicyQualifier)ListEndAccessor.getItemFromEnd(FPolicyQualifiers, 1);
				tmpObject5[0] = X;
				obnorix.Base.SBUtils.freeAndNil(tmpObject5);
				X = (TElSinglePolicyQualifier)tmpObject5[0];
				ListEndRemover.removeFromEnd(FPolicyQualifiers, 1);
			}
		}
	}
	
	@Override
	public void Destroy()
	{
		// Frees qualifiers in index order from 0 to count-1; an empty list skips the loop and only
		// the list is freed.
		int i = FPolicyQualifiers.getCount() - 1;
		if (i >= 0)
		{
			int index = -1;
			do
			{
				index=index+1;
				TElSinglePolicyQualifier tmpQualifier = (TElSinglePolicyQualifier)FPolicyQualifiers.getItem(index);
				Object[] tmpObject0 = new Object[1];
				tmpObject0[0] = tmpQualifier;
				obnorix.Base.SBUtils.freeAndNil(tmpObject0);
				tmpQualifier = (TElSinglePolicyQualifier)tmpObject0[0];
			}
			while( i > index);
		}
		Object[] tmpObject1 = new Object[1];
		tmpObject1[0] = FPolicyQualifiers;
		obnorix.Base.SBUtils.freeAndNil(tmpObject1);
		FPolicyQualifiers = (ArrayList)tmpObject1[0];
		super.Destroy();
	}
	
	public byte[] getPolicyIdentifier()
	{
		return FPolicyIdentifier;
	}
	
	public final TElSinglePolicyQualifier getPolicyQualifier(int index)
	{
		return (TElSinglePolicyQualifier)FPolicyQualifiers.getItem(index);
	}
	
	public final int getQualifierCount()
	{
		return FPolicyQualifiers.getCount();
	}
	
	public final void setPolicyIdentifier(byte[] value)
	{
		FPolicyIdentifier = obnorix.Base.SBBufferUtils.cloneArray(value);
	}
	
	
	
	public TElSinglePolicyInformation()
	{
		FPolicyQualifiers = new ArrayList();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
