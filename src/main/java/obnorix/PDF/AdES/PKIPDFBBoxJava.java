/*
 * Final class that declares no fields or methods.
 */
package obnorix.PDF.AdES;

public final class PKIPDFBBoxJava {
}
