/*
 * A memory MIME stream whose Ansi and wide data views map onto the base class's string accessors.
 * Each static create builds a nested invoker for create__fpcvirtualclassmethod__ with matching
 * parameter types on fpcSelfClass and calls it. That method then runs the matching constructor.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElMemoryMIMEStream extends TElCustomMemoryMIMEStream {
public TElMemoryMIMEStream(long LimitMemory)  
{
super(LimitMemory);

}

public static TElMemoryMIMEStream create(java.lang.Class fpcSelfClass)
  {
CreateInvoker invoker = new CreateInvoker();
// The temporary invoker is bound to fpcSelfClass, the method name and its parameter list, then
// copied into invoker with fpcDeepCopy. invoke then calls it with no arguments and casts the
// result.
new CreateInvoker(fpcSelfClass, "create__fpcvirtualclassmethod__", new Class[]{ java.lang.Class.class }).fpcDeepCopy(invoker);
return invoker.invoke();
}

public static TElMemoryMIMEStream create__fpcvirtualclassmethod__(java.lang.Class fpcSelfClass)
{
TElMemoryMIMEStream result;
result = new TElMemoryMIMEStream();

return result;
}

/**
 * Ansi data maps straight onto the base class's Ansi string; setAnsiData writes through
 * setAnsiString.
 */
@Override
public AnsiString getAnsiData()  
{
AnsiString result;
result = getAnsiString();

return result;
}

@Override
public void setAnsiData(AnsiString Value)
  {
setAnsiString(Value);

}

/**
 * Same dispatch as the no-argument create, with LimitMemory passed on to the constructor that
 * takes it.
 */
public static TElMemoryMIMEStream create(java.lang.Class fpcSelfClass, long LimitMemory)  
{
CreateLongInvoker invoker = new CreateLongInvoker();
new CreateLongInvoker(fpcSelfClass, "create__fpcvirtualclassmethod__", new Class[]{ java.lang.Class.class, long.class }).fpcDeepCopy(invoker);
return invoker.invoke( LimitMemory);
}

public static TElMemoryMIMEStream create__fpcvirtualclassmethod__(java.lang.Class fpcSelfClass, long LimitMemory)
{
TElMemoryMIMEStream result;
result = new TElMemoryMIMEStream( LimitMemory);

return result;
}

public TElMemoryMIMEStream()  
{
super();

}

@Override
public byte getBytes(long Position)
  {
byte result;
result = (byte)(super.getBytes(Position) & (long)(255));

return result;
}

@Override
public String getWideData()  
{
String result;
result = getWideString();

return result;
}

@Override
public short getWords(long Position)
  {
short result;
result = (short)(super.getWords(Position) & (long)(65535));

return result;
}

@Override
public void setBytes(long Position, byte Value)
  
{
super.setBytes(Position, (byte)(Value & (byte)(255)));

}

@Override
public void setWideData(String Value)
  
{
setWideString(Value);

}

@Override
public void setWords(long Position, short Value)
  
{
super.setWords(Position, (short)(Value & (long)(65535)));

}

/**
 * Holds the method binding used by create(Class); invoke passes an empty argument array.
 */
public static final class CreateInvoker extends VirtualClassMethodInvoker {
public CreateInvoker(MethodRecord fpcRecord)
{
super(fpcRecord);
}

public CreateInvoker(Object self, String methodName, Class[] paramTypes)
{
super(self, methodName, paramTypes);
}

public CreateInvoker()
{
}

public final TElMemoryMIMEStream invoke()
{
Object[] arguments = new Object[]{ };
return (TElMemoryMIMEStream)this.invokeObjectFunc(arguments);
}

}

/**
 * invoke boxes LimitMemory into the argument array and casts whatever invokeObjectFunc returns to
 * TElMemoryMIMEStream.
 */
public static final class CreateLongInvoker extends VirtualClassMethodInvoker {
public CreateLongInvoker(MethodRecord fpcRecord)
{
super(fpcRecord);
}

public CreateLongInvoker(Object self, String methodName, Class[] paramTypes)
{
super(self, methodName, paramTypes);
}

public CreateLongInvoker()
{
}

public final TElMemoryMIMEStream invoke(long LimitMemory)
{
Object[] arguments = new Object[]{ LimitMemory };
return (TElMemoryMIMEStream)this.invokeObjectFunc(arguments);
}

}

}
