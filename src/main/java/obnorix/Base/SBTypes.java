/*
 * Treats TElSet's fValue as a bit mask: elementInSet is true only when every bit of Value is set,
 * e.g. 0b0110 in 0b0111; include ORs bits in, exclude clears them.
 */
package obnorix.Base;

public final class SBTypes{
  
  public static final int MaxArrSize = 0x2FFFFFFF;
  
  /*
   * Helpful methods
   */
  public static final boolean elementInSet( int Value, TElSet Destination ){ return(( Value & TElSetCopier.copySet(Destination).fValue) == Value);}
  public static final void includeElement( TElSet Dest, int Value){ Dest.fValue = (Dest.fValue | Value); }
  public static final void excludeElement( TElSet Dest, int Value){ Dest.fValue = (Dest.fValue & ~Value); }
  
}
