/*
 * Declares a final, package-private Copyable subclass with only a constructor.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

final class SBOfficeXMLCoreNestedVars484 extends Copyable {
    public SBOfficeXMLCoreNestedVars484() { super(); }
}
