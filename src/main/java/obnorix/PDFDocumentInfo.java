/*
 * Read-only view over a PdfSecurityInfo. The getters read its algorithm, security type, metadata
 * flag and permissions, and map the algorithm id to a name. The wrapped object is shared with
 * whoever passed it in, while clone makes an independent copy.
 */
package obnorix;

import app.signing.CryptoMappings;
import app.signing.PdfSecurityInfo;

public class PDFDocumentInfo implements Cloneable {
	private PdfSecurityInfo info;

	@Override
	public Object clone() {
		PdfSecurityInfo ninfo;
		// newInstance followed by copyFrom yields a separate object, so changing the clone leaves
		// the original info untouched.
		ninfo = (PdfSecurityInfo) info.newInstance();
			ninfo.copyFrom(info);
			return new PDFDocumentInfo(ninfo);
	}

	public PDFDocumentInfo() {
		super();
		info =  null; 

		info = new PdfSecurityInfo();
	}

	public PDFDocumentInfo(PdfSecurityInfo info) {
		super();
		this.info =  null; 

		this.info = info;
	}

	public String getEncryptionAlgorithm() {
		return CryptoMappings.symmetricAlgorithmNameFromId(info.algorithm);
	}

	public int getEncryptionType() {
		return info.securityType;
	}

	public boolean getMetadataEncrypted() {
		return info.encryptMetadata;
	}

	public int getPermissions() {
		return info.permissions;
	}

	public PdfSecurityInfo getInfo() {
		return info;
	}

	public static final int petNone = 0;

	public static final int petPassword = 1;

	public static final int petCertificate = 2;

}
