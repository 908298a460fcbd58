/*
 * Sets the contract for KMIP objects: test completeness, load from a node, save to a node, and
 * copy from another object.
 */
package obnorix.KMIP;

import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPObject extends TSBBaseObject 
{
    
    public abstract boolean isSet();	

	public abstract void loadFromNode(TElKMIPNode ANode);

	public abstract void saveToNode(TElKMIPNode ANode);

	public abstract void assign(TElKMIPObject AObject);

public static void fpc_init_typed_consts_helper()
	{
		
	}

static
{
	fpc_init_typed_consts_helper();
}
}
