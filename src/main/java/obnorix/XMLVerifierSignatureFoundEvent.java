/*
 * Describes a found signature and hints about its signing certificate. validateSignature and
 * validateChain are preset by fireSignatureFound, and their values are copied back after the
 * listener returns.
 */
package obnorix;

import java.util.EventObject;

public class XMLVerifierSignatureFoundEvent extends EventObject  {

    public int index = 0;

    public String entityLabel = null;

    public String issuerRDN = null;

    public byte[] serialNumber = null;

    public byte[] subjectKeyID = null;

    public boolean certFound = false;

    public boolean validateSignature = false;

    public boolean validateChain = false;


    public XMLVerifierSignatureFoundEvent(Object aSource) { super(aSource); }

}
