/*
 * Empty final class with no fields or methods.
 */
package obnorix.SSH;

public final class SSHBBoxCommonJava 
{ 
}
