/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.PKI;

final public class SBHIDWin 
{

}
