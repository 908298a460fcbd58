package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public final class SBExprEval	{
	
	public static final byte MaxPrecedence = (byte) 100;
	
	public static final int SB_DC_ERROR_EXEC_ERROR = 135170;
	
	static final String SAssignment = "Assignment";
		
	static final String SCalcError = "Errror during evaluation of \"%s\" expression: %s";
	static final String SConvertToBoolError = "Error during convertion of the result of evaluating the \"%s\" expression to boolean: %s";
	static final String SConvertToNumbericError = "During conversion result of expression \"%s\" to numberic value occurred an error: %s";
	static final String SExpected = "%s expected but \"%s\" found";
	static final String SExpression = "Expression";
		
	static final String SIncompatibleTypes = "Incompatible types";
	static final String SInvalidOperation = "Invalid operation: %s";
	static final String SSemicolon = "Semicolon";
		
	static final String SUnexpectedEndOfExpression = "Unexpected end of expression";
	static final String SUnknownError = "Unknown error: %s";
	static final String SVariableOrFunction = "Variable or function";
	
	static final String SWrongParamCount = "Wrong number of parameters, passed to %s";
	static final String SWrongParams = "Some of parameters, passed to %s, are not valid";

	static String[] Operators1 = new String[17];
	static String[] Operators2 = new String[17];

	static byte[] Precedences = new byte[17];
	static byte[] Operands = new byte[17];
	
	static boolean Initialized;
	
	static {
		ArrayHelper.initStringArray(Operators1, 0);
		ArrayHelper.initStringArray(Operators2, 0);
		
		Operators1[0] = "==";
		Operators1[1] = "<>";
		Operators1[2] = ">=";
		Operators1[3] = "<=";
		Operators1[4] = ">";
		Operators1[5] = "<";
		Operators1[6] = "not";
		Operators1[7] = "and";
		Operators1[8] = "or";
		Operators1[9] = "-";
		Operators1[10] = "+";
		Operators1[11] = "-";
		Operators1[12] = "*";
		Operators1[13] = "/";
		Operators1[14] = "mod";
		Operators1[15] = ".";
		Operators1[16] = "";
		Operators2[0] = "=";
		Operators2[1] = "!=";
		Operators2[2] = "";
		Operators2[3] = "";
		Operators2[4] = "";
		Operators2[5] = "";
		Operators2[6] = "!";
		Operators2[7] = "&&";
		Operators2[8] = "||";
		Operators2[9] = "";
		Operators2[10] = "";
		Operators2[11] = "";
		Operators2[12] = "";
		Operators2[13] = "";
		Operators2[14] = "%";
		Operators2[15] = "";
		Operators2[16] = "";
		
		// a lower precedence binds tighter: prefix minus, then * / mod, + - and concatenation,
		// comparisons, not, and, or; operand kind 1 is a prefix and 2 a binary operator
		ArrayHelper.loadBytes(17, "\u0404\u0404\u0404\u0506\u0701\u0303\u0202\u0203\u0000", Precedences);
		ArrayHelper.loadBytes(17, "\u0202\u0202\u0202\u0102\u0201\u0202\u0202\u0202\u0000", Operands);
		
		Initialized = false;
	}
	
	public static final void extractDateParams(Object[] aParams, String aFuncName, Date[] aDate1, Date[] aDate2) {
		try {
			int cnt;
			if (aParams != null) {
				cnt = aParams.length;
			} else {
				cnt = 0;
			}
			
			Object[] Params = new Object[cnt];
			ArrayHelper.copyArray(aParams, Params);
			
			if (cnt >= 2) {
				if (String.class == Params[0].getClass()) {
					Date[] dt = {aDate1[0]};
					boolean res = SBDateUtils.dateStrToDate((String) Params[0], dt);
					aDate1[0] = dt[0];
					if (!res)
						throw new EElExprCalcError(null, SWrongParams, aFuncName);
				} else {
					if (Class.forName("java.util.Date") == Params[0].getClass()) {
						aDate1[0] = (Date) Params[0];
					} else {
						throw new EElExprCalcError(null, SWrongParams, aFuncName);
					}
				}
				
				if (String.class == Params[1].getClass()) {
					Date[] dt = {aDate2[0]};
					boolean res = SBDateUtils.dateStrToDate((String) Params[1], dt);
					aDate2[0] = dt[0];
					if (!res) {
						throw new EElExprCalcError(null, SWrongParams, aFuncName);
					}
				} else {
					if (Class.forName("java.util.Date") == Params[1].getClass()) {
						aDate2[0] = (Date) Params[1];
					} else {
						throw new EElExprCalcError(null, SWrongParams, aFuncName);
					}
				}
			} else {
				throw new EElExprCalcError(null, SWrongParamCount, aFuncName);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	public static final void internalInitialize() {
	}
	
	public static final void initialize() {
		if (!Initialized) {
			Initialized = true;
			internalInitialize();
		}
	}
	
	public static final double strToNumber(String aString) {
		return Double.parseDouble(aString); 
	}
    
	public static final int ERROR_FACILITY_EXPREVAL = 135168;
	
    public static final int SB_DC_ERROR_PARSING_ERROR = 135169;
    
	// Rethrows any throwable, checked ones included, without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
