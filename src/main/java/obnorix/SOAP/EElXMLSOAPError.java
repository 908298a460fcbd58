/*
 * Exception type for the SOAP layer. Each constructor passes its arguments unchanged to the XML
 * security error constructor with the same signature, so the class adds only a distinct type that
 * catch blocks can select. SBXMLSOAPCore throws it with a numeric code and a message when given a
 * null element. Loading the class runs an empty static helper.
 */
package obnorix.SOAP;

import obnorix.XML.EElXMLSecurityError;

public class EElXMLSOAPError extends EElXMLSecurityError
{
	public EElXMLSOAPError() { }

	public EElXMLSOAPError(String msg, Object[] args) { super(msg, args); }

	/**
	 * The overloads below differ only in the number and types of the trailing values handed
	 * through to the base constructor.
	 */
	public EElXMLSOAPError(int C, int E, String M) { super(C, E, M); }

	public EElXMLSOAPError(int C, int E, String M, int PN) { super(C, E, M, PN); }

	public EElXMLSOAPError(int C, int E, String M, int PN0, int PN1) { super(C, E, M, PN0, PN1); }

	public EElXMLSOAPError(int C, int E, String M, int PN, String PS) { super(C, E, M, PN, PS); }

	public EElXMLSOAPError(int C, int E, String M, String PS) { super(C, E, M, PS); }

	public EElXMLSOAPError(int C, int E, String M, String PS0, String PS1) { super(C, E, M, PS0, PS1); }

	public EElXMLSOAPError(int C, String M) { super(C, M); }

	public EElXMLSOAPError(int C, String M, int E) { super(C, M, E); }

	public EElXMLSOAPError(int C, String M, int E, int PN) { super(C, M, E, PN); }

	public EElXMLSOAPError(int C, String M, int E, int PN0, int PN1) { super(C, M, E, PN0, PN1); }

	public EElXMLSOAPError(int C, String M, int E, int PN0, int PN1, int PN2) { super(C, M, E, PN0, PN1, PN2); }

	public EElXMLSOAPError(int C, String M, int E, String PS) { super(C, M, E, PS); }

	public EElXMLSOAPError(int C, String M, Exception PE) { super(C, M, PE); }

	public EElXMLSOAPError(int C, String M, String PS) { super(C, M, PS); }

	public EElXMLSOAPError(int C, String M, String PS0, int E) { super(C, M, PS0, E); }

	public EElXMLSOAPError(int C, String M, String PS0, int E, int PE) { super(C, M, PS0, E, PE); }

	public EElXMLSOAPError(int C, String M, String PS0, String PS1) { super(C, M, PS0, PS1); }

	public EElXMLSOAPError(int C, String M, boolean B) { super(C, M, B); }

	public EElXMLSOAPError(String M) { super(M); }

	public EElXMLSOAPError(String M, Throwable cause) { super(M, cause); }

	public EElXMLSOAPError(Throwable cause) { super(cause); }

	/**
	 * The helper called here is empty, so loading the class has no side effect.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Being static, a subclass method of the same name hides this one rather than overriding it.
	 * Each class's static block therefore calls its own copy.
	 */
	public static void fpc_init_typed_consts_helper() { }
}
