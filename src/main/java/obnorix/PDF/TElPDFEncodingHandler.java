package obnorix.PDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;

/**
 * Base custom encoding/decoding class.
 */
public class TElPDFEncodingHandler extends EventSender
{
	public TElPDFEncodingHandler()
	{
	}

	public static final class CreateMethod extends MethodPointer
	{
		public CreateMethod()
		{
		}

		public CreateMethod(Object object, String methodName, Class[] argTypes)
		{
			super(object, methodName, argTypes);
		}

		public CreateMethod(ClassTypeDescriptor classTypeDescriptor)
		{
			super(classTypeDescriptor);
		}

		public final TElPDFEncodingHandler invoke()
		{
			return (TElPDFEncodingHandler)invokeObjectFunc(new Object[]{});
		}
	}

    /**
     * Creates an instance through the virtual class constructor of the given class.
     */
    public static TElPDFEncodingHandler create(Class cls)
    {
        CreateMethod method = new CreateMethod();
        new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
        return method.invoke();
    }
    
    public static TElPDFEncodingHandler create__fpcvirtualclassmethod__(Class cls)
    {
        return new TElPDFEncodingHandler();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * This method is a virtual destructor. It will be called automatically
     * before the object is freed. Implement a destructor in descendants of
     * this class if there is a need to clean up some resources (free allocated
     * memory, etc.) when the object is destroyed.
     * 
     */
	@Override
	public void Destroy()
	{
		super.Destroy();
	}

    /**
     * This method is called before an encoding operation is about to be
     * performed. Implementers should override and put the initialization code
     * in this method.
     * 
     */
    public void beginEncode(){}

    /**
     * The same as beginEncode(), but for decoding operation.
     * 
     */
    public void beginDecode(){}

    /**
     * Actual encoding function, implemented by the descendant classes.
     * 
     */
    public boolean encodeBlock(byte[] inputData, int inputLength, int inputBlocksExpected, byte[][] outputBlocks, int outputBlocksLength, int[] encodedBlocksLengths)
    {
        return false;
    }

    /**
     * Actual decoding function, implemented by the descendant classes.
     * 
     */
    public boolean decodeBlock(byte[] inputData, int inputLength, int inputBlocksExpected, byte[][] outputBlocks, int outputBlocksLength, int[] decodedBlocksLengths)
    {
        return false;
    }

    /**
     * This method is called when an encoding operation finishes.
     * 
     */
    public boolean endEncode(byte[][] outputBlocks, int outputBlocksLength, int[] encodedBlocksLengths)
    {
        return false;
    }

    /**
     * The same as endEncode(), but for decoding operation.
     * 
     */
    public boolean endDecode(byte[][] outputBlocks, int outputBlocksLength, int[] decodedBlocksLengths)
    {
        return false;
    }

    /**
     * Loads custom encoding settings from the given dictionary.
     * 
     */
    public void loadCustomEncodingProps(TElPDFDictionary decodeParams)
    {
    }

    /**
     * Returns the name of the encoding.
     * 
     */
    public String getName()
    {
        return SBStrUtils.EmptyString;
    }

    /**
     * Returns the description of the handler.
     * 
     */
    public String getDescription()
    {
        return SBStrUtils.EmptyString;
    }

}
