package obnorix.PDF;

import obnorix.Base.SBStreams;
import obnorix.Base.TElStream;
import obnorix.PDF.AdES.SBPAdES;

/** The steps that TElPDFDocument.open and close(true) run after their licence checks, on the caller's document and stream. */
public final class DocumentSteps {
	/** The handlers ObnoRixHelper.initPdfOnce sets up for signatures: SBPAdES registers its own. */
	static {
		SBPDF.initialize();
		SBPAdES.initialize();
	}

	/** A one-page PDF, 200 x 300 points. */
	public static byte[] pdf() throws Exception {
		return PDFDocumentTest.pdf(null, null);
	}

	public static void open(TElPDFDocument doc, TElStream stream) {
		doc.reset();
		doc.createTemporaryStream();
		SBStreams.copyStreamNoSeek(stream, doc.FTempStream, 0L);
		doc.FStream = doc.FTempStream;
		doc.loadFromStream(doc.FStream, 0);
		doc.FRealStream = stream;
		doc.FOpened = true;
	}

	/** What close(true) runs after its licence check (PDFDocumentTest.close), and its copy back to the document's stream. */
	public static void closeSigned(TElPDFDocument doc) {
		byte[] saved = PDFDocumentTest.close(doc);
		SBStreams.streamSetSize(doc.FRealStream, 0);
		SBStreams.streamSetPosition(doc.FRealStream, 0);
		doc.FRealStream.write(saved, 0, saved.length);
	}
}
