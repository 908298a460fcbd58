/*
 * Defines the exception type for WS-Security failures in the SOAP layer as a subclass of
 * EElXMLSOAPError. Every constructor passes its arguments straight to the superclass constructor
 * with the same parameter list and adds no state or checks of its own, so the meaning of each
 * code, message and id is decided there. A static initializer runs the class's helper once, when
 * the class is loaded.
 */
package obnorix.SOAP.Security;

import obnorix.SOAP.EElXMLSOAPError;

public class EElXMLWSSError extends EElXMLSOAPError {

	public EElXMLWSSError(int code, String message) {
		super(code, message);
	}

	public EElXMLWSSError(int code, String message, boolean isUserDefined) {
		super(code, message, isUserDefined);
	}

	public EElXMLWSSError(int code, String message, int attachCode, int attachErr) {
		super(code, message, attachCode, attachErr);
	}

	public EElXMLWSSError(String message, Object[] args) {
		super(message, args);
	}

	public EElXMLWSSError(String message, Throwable cause) {
		super(message, cause);
	}

	public EElXMLWSSError(Throwable cause) {
		super(cause);
	}

	/**
	 * Java calls the superclass's no-argument constructor implicitly here, so no code, message or
	 * cause is set by this class.
	 */
	public EElXMLWSSError() {
	}

	public EElXMLWSSError(String message) {
		super(message);
	}

	public EElXMLWSSError(int attachErr, String message, Exception exceptionAddr) {
		super(attachErr, message, exceptionAddr);
	}

	static {
		// Runs once per class load, before any constructor, and the helper it calls has an empty
		// body.
		fpc_init_typed_consts_helper();
	}

	public EElXMLWSSError(int code, String message, String id) {
		super(code, message, id);
	}

	public EElXMLWSSError(int attachErr, String message, String id, int attachCode) {
		super(attachErr, message, id, attachCode);
	}

	public EElXMLWSSError(int attachErr, String message, String id, int attachCode, int errNamespaceNo) {
		super(attachErr, message, id, attachCode, errNamespaceNo);
	}

	/**
	 * Overloads are told apart only by parameter order: this (int, String, int) form and the (int,
	 * int, String) form below both take two ints and a message, so swapping the arguments silently
	 * selects the other superclass constructor.
	 */
	public EElXMLWSSError(int attachErr, String message, int attachCode) {
		super(attachErr, message, attachCode);
	}

	public EElXMLWSSError(int attachErr, String message, String id, String path) {
		super(attachErr, message, id, path);
	}

	public EElXMLWSSError(int attachErr, String message, int attachCode, String id) {
		super(attachErr, message, attachCode, id);
	}

	public EElXMLWSSError(int code, String message, int attachCode, int attachErr, int errNamespaceNo) {
		super(code, message, attachCode, attachErr, errNamespaceNo);
	}

	public EElXMLWSSError(int code, String message, int attachCode, int attachErr, int errNamespaceNo,
			int detailCode) {
		super(code, message, attachCode, attachErr, errNamespaceNo, detailCode);
	}

	public EElXMLWSSError(int code, int attachCode, String message) {
		super(code, attachCode, message);
	}

	public EElXMLWSSError(int code, int attachCode, String message, int attachErr) {
		super(code, attachCode, message, attachErr);
	}

	public EElXMLWSSError(int code, int attachCode, String message, int attachErr, int errNamespaceNo) {
		super(code, attachCode, message, attachErr, errNamespaceNo);
	}

	public EElXMLWSSError(int code, int attachCode, String message, int attachErr, String id) {
		super(code, attachCode, message, attachErr, id);
	}

	public EElXMLWSSError(int code, int attachCode, String message, String id) {
		super(code, attachCode, message, id);
	}

	public EElXMLWSSError(int code, int attachCode, String message, String id, String path) {
		super(code, attachCode, message, id, path);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
