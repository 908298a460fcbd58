/*
 * Defines the contract for KMIP key value subclasses: copy, validity test and node conversion.
 * TElKMIPKeyBlock relies on these methods when it builds and saves key values.
 */
package obnorix.KMIP;

import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPKeyValue extends TSBBaseObject
{	
	public abstract void assign(TElKMIPKeyValue value);
	public abstract boolean isSet();
	public abstract void loadFromNode(TElKMIPNode node);
	public abstract void saveToNode(TElKMIPNode node);
	
	static {
	fpc_init_typed_consts_helper();
	}
	
	public static void  fpc_init_typed_consts_helper()
	{
	}
}
