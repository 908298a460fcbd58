/*
 * Concrete subject query; its constructor sets the element name SubjectQuery, the same value the
 * base constructor already sets.
 */
package obnorix.SAML;

public class TElSAMLSubjectQueryElement extends TElSAMLSubjectQueryAbstractType
{
	public TElSAMLSubjectQueryElement()
	{
		super();
		FElementName = "SubjectQuery";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
