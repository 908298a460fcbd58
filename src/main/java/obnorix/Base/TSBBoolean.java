/*
 * Wraps one mutable boolean so it can be passed by reference, and provides static operators that
 * combine wrapped and plain booleans. Each operator reads the value field inside a try block. When
 * that read fails, as with a null operand, SBBaseClasses.defaultExceptionHandler decides whether
 * the exception is rethrown. Otherwise the operator falls back to treating the missing wrapper as
 * false. assign(boolean) builds a new wrapper, and fpcDeepCopy copies the value into another
 * instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBBoolean extends Copyable
{
    /**
     * Public and mutable, so a handler given this wrapper can set it, and whoever holds the same
     * instance reads the new value.
     */
    public boolean value;
    public TSBBoolean() {
    }
    public static boolean not(TSBBoolean operand) {
        // Preset to true: a null operand counts as false, so its negation is true when the handler
        // does not ask for a rethrow.
        boolean result = true;
        try
        {
            result = !(operand.value);
        }
        catch (Exception e)
        {
            // The handler's return value chooses between rethrowing the exception and keeping the
            // preset result.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    /**
     * Reads each operand in its own try block, so one missing operand becomes false without hiding
     * the other. For example, and(null, wrapper holding true) gives false when nothing is
     * rethrown.
     */
    public static boolean and(TSBBoolean left, TSBBoolean right) {
        boolean result = false;
        boolean leftValue,rightValue;
        try
        {
            leftValue = left.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            leftValue = false;
        }
        try
        {
            rightValue = right.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            rightValue = false;
        }
        // Both values are already read, so the && short-circuit here only skips a local comparison
        // and never a field read.
        result = leftValue && rightValue;
        return result;
    }
    
    /**
     * Uses the same per-operand fallback as the two-wrapper and. or(null, wrapper holding true)
     * gives true, because only the missing side becomes false.
     */
    public static boolean or(TSBBoolean left, TSBBoolean right) {
        boolean result = false;
        boolean leftValue,rightValue;
        try
        {
            leftValue = left.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            leftValue = false;
        }
        try
        {
            rightValue = right.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            rightValue = false;
        }
        result = leftValue || rightValue;
        return result;
    }
    
    /**
     * Short-circuits: a true left returns at once without reading right, so a null right is never
     * touched in that case.
     */
    public static boolean or(boolean left, TSBBoolean right) {
        boolean result = false;
        if (left) {
            result = true;
            return result;
        }
        try
        {
            // Left is false here, so the result is right's value, or false if reading it fails.
            result = right.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    public static boolean or(TSBBoolean left, boolean right) {
        // Preset to right, so a failed read of left leaves the result equal to right, as if left
        // were false.
        boolean result = right;
        try
        {
            result = left.value || right;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    /**
     * Unwraps the operand, giving false for a missing one when the handler does not rethrow.
     */
    public static boolean assign(TSBBoolean operand) {
        boolean result = false;
        try
        {
            result = operand.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    /**
     * Returns false at once for a false left without reading right, so a null right raises nothing
     * in that case.
     */
    public static boolean and(boolean left, TSBBoolean right) {
        boolean result = false;
        if (!left)
            return result;
        try
        {
            result = right.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    /**
     * left.value is evaluated first, so a null left fails even when right is false, and the result
     * then stays false.
     */
    public static boolean and(TSBBoolean left, boolean right) {
        boolean result = false;
        try
        {
            result = left.value && right;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    public static boolean equal(TSBBoolean left, boolean right) {
        boolean result = false;
        try
        {
            result = left.value == right;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            // A missing left counts as false, so the result is true only when right is false.
            // equal(null, false) gives true.
            result = right == false;
        }
        return result;
    }
    
    public static boolean not_equal(TSBBoolean left, boolean right) {
        // Preset to right: a missing left counts as false, and false != right equals right.
        boolean result = right;
        try
        {
            result = left.value != right;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }
        return result;
    }
    
    /**
     * Missing operands count as false, so equal(null, null) and equal(null, wrapper holding false)
     * both give true.
     */
    public static boolean equal(TSBBoolean left, TSBBoolean right) {
        boolean result = false;
        boolean leftValue,rightValue;
        try
        {
            leftValue = left.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            leftValue = false;
        }
        try
        {
            rightValue = right.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            rightValue = false;
        }
        result = rightValue == leftValue;
        return result;
    }
    
    /**
     * Missing operands count as false, so not_equal(null, wrapper holding true) gives true and
     * not_equal(null, null) gives false.
     */
    public static boolean not_equal(TSBBoolean left, TSBBoolean right) {
        boolean result = false;
        boolean leftValue,rightValue;
        try
        {
            leftValue = left.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            leftValue = false;
        }
        try
        {
            rightValue = right.value;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            rightValue = false;
        }
        result = rightValue != leftValue;
        return result;
    }
    
    /**
     * Builds a fresh wrapper instead of updating an existing one, so earlier holders of other
     * wrappers are unaffected.
     */
    public static TSBBoolean assign(boolean value) {
        TSBBoolean result = new TSBBoolean();
        result.value = value;
        return result;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
        
    }
    
    /**
     * Copies only the value field. __Dest must be a TSBBoolean, or the cast throws
     * ClassCastException.
     */
    @Override
    public final void fpcDeepCopy(Copyable __Dest) {
        ((TSBBoolean) __Dest).value = value;
    }
}
