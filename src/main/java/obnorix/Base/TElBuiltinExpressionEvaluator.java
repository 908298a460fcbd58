/*
 * Extends the expression evaluator with built-in date, string and number functions and a
 * dictionary of named variables. getFunctionResult upper-cases the function name and dispatches to
 * one handler per function; unknown non-empty names go to the base class, and an empty name yields
 * null. Each handler copies its arguments into a fresh array, treating null as no arguments, and
 * checks the count before use. getVariableValue looks names up in FVarList first and falls back to
 * the base class, and Destroy frees that dictionary.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElBuiltinExpressionEvaluator extends TElExpressionEvaluator
   {    
          static {
             fpc_init_typed_consts_helper();  
          }
   
          /**
           * Variables visible to expressions; both constructors create it and Destroy frees it.
           */
          TElDictionary FVarList;
    @Override
    public Object getFunctionResult(String scope, String function_name, Object[] params)
    {
             // Upper-casing makes matching case-insensitive, so dateDiff and DATEDIFF reach the
             // same handler.
             String name =  SBStrUtils.stringToUpper(function_name);
    	
    		if(name.equals("DATEBEFORE"))
    			return this.handleDateBefore(params);
    		else if(name.equals("DATEAFTER"))
    			return this.handleDateAfter(params);
    		else if(name.equals("DATEDIFF"))
    			return this.handleDateDiff(params);
    		else if(name.equals("STRINGCONTAINS"))
    			return this.handleStringContains(params);
    		else if(name.equals("STRINGINDEXOF"))
    			return this.handleStringIndexOf(params);
    		else if(name.equals("TRUNC"))
    			return this.handleTrunc(params);
    		else if(name.equals("ROUND"))
    			return this.handleRound(params);
    		else if(name.equals("ABS"))
    			return this.handleAbs(params);
    		else if(SBStrUtils.stringIsEmpty(name))
    			return null;
    		else return super.getFunctionResult(scope, function_name, params);
    	
    }
    public final Object handleDateBefore(Object[] params1)
             
    
    {
    	
    		int params_Len = 0;
    		
    		Date [] dt1 = new Date[]{null}, dt2 = new Date[]{null};
    		
			if(params1!=null)
    			params_Len = params1.length;
    		
    		Object[] params = new Object[params_Len];
    		
    		ArrayHelper.copy(params1 ,params);
    		
    		// extractDateParams fills dt1 and dt2 from the arguments, using DateBefore as the
    		// function name.
    		SBExprEval.extractDateParams(params, "DateBefore", dt1, dt2);
    		
    		return SBDateUtils.dateTimeBefore(dt1[0], dt2[0]);
    }
    
    public final Object handleDateAfter(Object[] params1)
            
    {
    	
    		int params_Len = 0;
    		
    		Date [] dt1 = new Date[]{null}, dt2 = new Date[]{null};
    		
			if(params1!=null)
    			params_Len = params1.length;
    		
    		Object[] params = new Object[params_Len];
    		
    		ArrayHelper.copy(params1 ,params);
    		
    		SBExprEval.extractDateParams(params, "DateAfter", dt1, dt2);
    		
    		return SBDateUtils.dateTimeAfter(dt1[0], dt2[0]);
    }
   
    public final Object handleDateDiff(Object[] params1)
    {
    	
    		int params_Len = 0;
    		
    		Date [] dt1 = new Date[]{null}, dt2 = new Date[]{null};
    		
			if(params1!=null)
    			params_Len = params1.length;
    		
    		Object[] params = new Object[params_Len];
    		
    		ArrayHelper.copy(params1 ,params);
    		
    		SBExprEval.extractDateParams(params, "DateDiff", dt1, dt2);
    		
    		// Both dates become OLE Automation day numbers, and the absolute difference is
    		// returned as a double, so argument order does not matter. Example: 45000.5 and
    		// 45002.0 give 1.5 either way.
    		Number first = SBDateUtils.dateTimeToOADate(dt1[0]);
    		Number second = SBDateUtils.dateTimeToOADate(dt2[0]);
    		if(second.doubleValue() >= first.doubleValue())
    			return second.doubleValue() - first.doubleValue();
    		else return first.doubleValue() - second.doubleValue();
    }

        public static void fpc_init_typed_consts_helper()
         {
               
         }
    
    
    public final Object handleStringContains(Object[] params1)
            
    
    {
    
      int params_Len = 0;
    		
  			if(params1 != null)
  				params_Len = params1.length;
  			
    		Object[] params = new Object[params_Len];
    		
    		ArrayHelper.copy(params1 ,params);

    		// At least two arguments are required and extra ones are ignored; both are cast to
    		// String.
    		if(params_Len<2)
    			throw  new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "StringContains");
    		
    		// stringIndexOf results of 1 or more count as found, so positions are 1-based here.
    		return  (SBStrUtils.stringIndexOf(((String)params[0]), ((String)params[1])) >= 1);
    	
    	
    }
    
    @Override
    public void Destroy()
    {
    	// freeAndNil works through a one-element array so it can clear the reference. The cleared
    	// value is written back to FVarList before the base Destroy runs.
    	TElDictionary[] templocal_fvarlist = new TElDictionary[1];
		templocal_fvarlist[0] = FVarList;
    	
    	SBUtils.freeAndNil(templocal_fvarlist);
    	
            
    	 FVarList = templocal_fvarlist[0];
    	super.Destroy();
    	
    }
   
    
    

    @Override
    public Object getVariableValue(String scope, String name, Object[] params)
    {
    	TElDictionary tempField2  = FVarList;
    	DestructibleObject[] temp_localArg2 = new DestructibleObject[1];  
    	// tryGetValue reports whether the name is present and puts the stored object into the
    	// one-element array.
    	boolean result = tempField2.tryGetValue(name, temp_localArg2);
    	Object tempField3 =  temp_localArg2[0];
    	
    	// A TElVariableValue is unwrapped to what it holds; any other stored object is returned as
    	// is.
    	if(result) return tempField3 instanceof TElVariableValue ? ((TElVariableValue)tempField3).value : tempField3;
    		else 
    			return super.getVariableValue(scope, name, params);
    	
    }
    
    public TElDictionary getVariables()
    {
    	return FVarList;
    }
    
    /**
     * Holds a number, string or date for FVarList, whose values are DestructibleObject;
     * getVariableValue hands back the value held.
     */
    public static final class TElVariableValue extends DestructibleObject
    {
    	public final Object value;
    	
    	public TElVariableValue(Object value)
    	{
    		this.value = value;
    	}
    }
    
    
    
    public final Object handleStringIndexOf(Object[] params1)
            
    {
    
      int params_Len = 0;
  			if(params1 != null)
  				params_Len = params1.length;
  			
    		Object[] params = new Object[params_Len];
    		ArrayHelper.copy(params1 ,params);
    		
    		if(params_Len<2)
    			throw  new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "StringIndexOf");
    		
    		// Turns the 1-based position into a 0-based long: a match at position 3 gives 2.
    		return  (SBStrUtils.stringIndexOf(((String)params[0]), ((String)params[1])) - 1L);
    	
    	
    }

    public final Object handleTrunc(Object[] params1)
            
    {
    
        int params_Len = 0;
    		
  			if(params1 != null)
  				params_Len = params1.length;
  			
    		Object[] params = new Object[params_Len];
    		ArrayHelper.copy(params1 ,params);
    		
    		// Exactly one numeric argument is required; longValue drops the fraction toward zero,
    		// so -2.7 gives -2.
    		if(params_Len!=1)
    			throw  new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "Trunc");
    		
    		return  ((Number)params[0]).longValue();
    		
    }
    public final Object handleRound(Object[] params1) 

    {
    
        int params_Len = 0;
    		
  			if(params1 != null)
  				params_Len = params1.length;
  			
    		Object[] params = new Object[params_Len];
    		ArrayHelper.copy(params1 ,params);
    		
    		// Exactly one argument is required; it is converted to double before
    		// ArrayHelper.round.
    		if(params_Len!=1)
    			throw  new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "Round");
    		
    		return  ArrayHelper.round(((Number)params[0]).doubleValue());
    	
    }
    
    public final Object handleAbs(Object[] params1)

    {
    
        int params_Len = 0;
    		
  			if(params1 != null)
  				params_Len = params1.length;
  			
    		Object[] params = new Object[params_Len];
    		ArrayHelper.copy(params1 ,params);
    		
    		if(params_Len!=1)
    			throw  new EElExprCalcError(null, "Wrong number of parameters, passed to %s", "Abs");
    		
    		// The result is always a double, even for an integer argument: -3 gives 3.0.
    		double v = ((Number)params[0]).doubleValue();
    		
    		if( 0 <= v)
    			return v;
    		else return -v;
    		
    }
    
    
    /**
     * The owner argument is not stored; this constructor only creates an empty variable
     * dictionary.
     */
    public TElBuiltinExpressionEvaluator(TSBBaseObject owner)
    {
		FVarList = new TElDictionary();
    }
    	
    public TElBuiltinExpressionEvaluator()
    {
		FVarList = new TElDictionary();
    }
    
}
