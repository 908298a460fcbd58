/*
 * An expression node that returns a fixed value, given at construction, whenever it is evaluated.
 */
package obnorix.Base;

class TElConstantExpNode extends TElCustomExpNode  {
    /**
     * Stays null when the node was built without a value.
     */
    Object FValue;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElConstantExpNode(TElCustomExpressionEvaluator owner, int nodeType, int valueType) {
		super(owner, nodeType, valueType);
	}

    public TElConstantExpNode(TElCustomExpressionEvaluator owner, int nodeType, int valueType, Object value) {
		super(owner, nodeType, valueType);
		FValue = value; 
	}

	/**
	 * Leaves owner, types and value at their Java defaults.
	 */
	public TElConstantExpNode() {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public Object getValue() 
	{
		return FValue;
	}
}
