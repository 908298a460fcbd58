/*
 * Narrower exception under the SOAP error type. Every constructor forwards to the parent
 * constructor with the same signature. registerSecurityHandler throws it with a numeric code and
 * the already-registered message when a handler name is reused.
 */
package obnorix.SOAP;

public class EElXMLSOAPSecurityError extends EElXMLSOAPError
{
	public EElXMLSOAPSecurityError() { }

	public EElXMLSOAPSecurityError(String msg, Object[] args) { super(msg, args); }

	public EElXMLSOAPSecurityError(int C, int E, String M) { super(C, E, M); }

	public EElXMLSOAPSecurityError(int C, int E, String M, int PN) { super(C, E, M, PN); }

	public EElXMLSOAPSecurityError(int C, int E, String M, int PN0, int PN1) { super(C, E, M, PN0, PN1); }

	public EElXMLSOAPSecurityError(int C, int E, String M, int PN, String PS) { super(C, E, M, PN, PS); }

	public EElXMLSOAPSecurityError(int C, int E, String M, String PS) { super(C, E, M, PS); }

	public EElXMLSOAPSecurityError(int C, int E, String M, String PS0, String PS1) { super(C, E, M, PS0, PS1); }

	public EElXMLSOAPSecurityError(int C, String M) { super(C, M); }

	public EElXMLSOAPSecurityError(int C, String M, int E) { super(C, M, E); }

	public EElXMLSOAPSecurityError(int C, String M, int E, int PN) { super(C, M, E, PN); }

	public EElXMLSOAPSecurityError(int C, String M, int E, int PN0, int PN1) { super(C, M, E, PN0, PN1); }

	public EElXMLSOAPSecurityError(int C, String M, int E, int PN0, int PN1, int PN2) { super(C, M, E, PN0, PN1, PN2); }

	public EElXMLSOAPSecurityError(int C, String M, int E, String PS) { super(C, M, E, PS); }

	/**
	 * An Exception passed here goes to the base class along with the code and message, and is
	 * handled there.
	 */
	public EElXMLSOAPSecurityError(int C, String M, Exception PE) { super(C, M, PE); }

	public EElXMLSOAPSecurityError(int C, String M, String PS) { super(C, M, PS); }

	public EElXMLSOAPSecurityError(int C, String M, String PS0, int E) { super(C, M, PS0, E); }

	public EElXMLSOAPSecurityError(int C, String M, String PS0, int E, int PE) { super(C, M, PS0, E, PE); }

	public EElXMLSOAPSecurityError(int C, String M, String PS0, String PS1) { super(C, M, PS0, PS1); }

	public EElXMLSOAPSecurityError(int C, String M, boolean B) { super(C, M, B); }

	public EElXMLSOAPSecurityError(String M) { super(M); }

	public EElXMLSOAPSecurityError(String M, Throwable cause) { super(M, cause); }

	public EElXMLSOAPSecurityError(Throwable cause) { super(cause); }

	/**
	 * Java initializes the superclass first, so the parent's static block has already run. The
	 * helper called here is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Hides the parent's static helper of the same name rather than overriding it.
	 */
	public static void fpc_init_typed_consts_helper() { }
}
