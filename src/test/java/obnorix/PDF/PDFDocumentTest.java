package obnorix.PDF;

import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PDF documents. */
@RunWith(RobolectricTestRunner.class)
public class PDFDocumentTest {
	/** The licence gate: open refuses without a key. */
	@Test(expected = EElLicenseError.class)
	public void openIsRefusedWithoutALicence() {
		byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
		new TElPDFDocument().open(new TElMemoryStream(pdf, 0, pdf.length));
	}
}
