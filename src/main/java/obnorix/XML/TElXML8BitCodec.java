package obnorix.XML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBChSConv;
import obnorix.Base.TElStream;

/**
 * This class implements an XML codec for single-byte charsets.
 * <P>
 * See also: <code>TElXMLCodec</code>.
 * <P>
 * <b>Properties:</b>
 * <br><code>Charset</code> determines the charset in which the XML is
 * encoded.
 * <br>
 */
public class TElXML8BitCodec extends TElXMLCodec {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates a codec for the system default charset.
	 */
	public TElXML8BitCodec() {
		super(null);
		setCharsetName(SBChSConv.getSystemDefaultCharsetName());
	}

	/**
	 * Creates a codec for the given charset.
	 */
	public TElXML8BitCodec(String charsetName) {
		super(null);
		setCharsetName(charsetName);
	}

	/**
	 * Creates a codec over the given stream, using the system default charset.
	 */
	public TElXML8BitCodec(TElStream baseStream) {
		super(baseStream);
		// The charset is taken from the system default, so the encoding depends on the machine's
		// settings.
		setCharsetName(SBChSConv.getSystemDefaultCharsetName());
	}

	/**
	 * Returns the charset used by the codec.
	 */
	public String getCharset() {
		return getCharsetName();
	}

	/**
	 * Sets the charset used by the codec.
	 */
	public final void setCharset(String charset) {
		setCharsetName(charset);
	}

	/**
	 * Creates a codec of the given class through its virtual class method.
	 */
	public static TElXML8BitCodec create(Class clsInitArg, TElStream stream) {
		CreateInvoker createDelegate;
		createDelegate = new CreateInvoker();
		// The target is looked up by name and parameter types at run time. Renaming
		// create__fpcvirtualclassmethod__ or changing its (Class, TElStream) parameters fails only
		// when create runs.
		new CreateInvoker(clsInitArg, "create__fpcvirtualclassmethod__", new Class[] { Class.class,
				TElStream.class }).fpcDeepCopy(createDelegate);
		return createDelegate.invoke(stream);
	}

	/**
	 * Creates a codec over the given stream; looked up by name from <code>create</code>.
	 */
	public static TElXML8BitCodec create__fpcvirtualclassmethod__(Class clsInitArg,
			TElStream stream) {
		// clsInitArg is ignored, and a plain TElXML8BitCodec is always built.
		return new TElXML8BitCodec(stream);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}

		public CreateInvoker(Object data, String methodName, Class[] methodArgs) {
			super(data, methodName, methodArgs);
		}

		public CreateInvoker() {
			super();
		}

		final public TElXML8BitCodec invoke(TElStream stream) {
			return (TElXML8BitCodec) invokeObjectFunc(new Object[] { stream });
		}
	}
}
