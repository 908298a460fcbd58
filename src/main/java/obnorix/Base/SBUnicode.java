/*
 * Supplies Unicode string converters, either as a new instance or installed as the global
 * converter through SBStrUtils.
 */
package obnorix.Base;

public final class SBUnicode{

  public static final TElStringConverter createUnicodeStringConverter(){return new TElUnicodeConverter();}
  
  public static final void initialize(){SBStrUtils.setGlobalStringConverter(new TElUnicodeConverter());}
}
