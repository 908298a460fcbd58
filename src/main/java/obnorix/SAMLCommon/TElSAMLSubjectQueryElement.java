/*
 * Concrete subject query whose only change from its parent is the element name SubjectQuery.
 */
package obnorix.SAMLCommon;

public class TElSAMLSubjectQueryElement extends TElSAMLSubjectQueryAbstractType 
{
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElSAMLSubjectQueryElement()
	{
	    super();
	    FElementName = "SubjectQuery";
	}
	
	static
	{
	    fpc_init_typed_consts_helper();
	}
}
