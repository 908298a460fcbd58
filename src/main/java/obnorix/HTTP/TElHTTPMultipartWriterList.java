package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Workhorse for multipart/form-data
 * 
 */
public class TElHTTPMultipartWriterList extends DestructibleObject {

	/**
	 * List of parts
	 */
	protected ArrayList FParts = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Adds a new empty part to the list
	 */
	public final int add() {
		int result;
		// The new empty part is owned by the list. clear, delete and Destroy free it. The returned
		// value is its index.
		result = this.FParts.add_2(new TElHTTPMultipartWriterPart());
		return result;
	}

	/**
	 * Adds a new part to the list
	 * 
	 * @param part
	 */
	public final int add(TElHTTPMultipartWriterPart part) {
		int result;
		// A null part is rejected with -1 and the list is left unchanged. Any other part becomes
		// owned by the list and is freed with it.
		if (part == null) {
			result = -1;
		} else {
			result = this.FParts.add_2(part);
		}
		return result;
	}

	/**
	 * Initialize unit
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Clean up all allocated resources
	 */
	@Override
	public void Destroy() {
		// Parts are freed before the list itself, so Destroy also frees parts that callers passed
		// in.
		this.clear();
		{
			Object tempVar = this.FParts;
			Object[] tempRefVar = new Object[] { tempVar };
			// freeAndNil works through a one-element array, so its result is written back to the
			// field.
			SBUtils.freeAndNil(tempRefVar);
			this.FParts = (ArrayList) tempRefVar[0];
		}
		super.Destroy();
	}

	/**
	 * Adds a stream to the upload (a binary send feature)
	 * 
	 * @param ContentID
	 *            Content ID
	 * @param ContentType
	 *            Content type
	 * @param Stream
	 *            Stream to be sent
	 * @param CloseStream
	 *            Closes the stream right after uploading
	 */
	public final int addContentStream(String ContentID, String ContentType, TElStream Stream,
			boolean CloseStream) {
		int result;
		TElHTTPMultipartWriterPart P;

		P = new TElHTTPMultipartWriterPart();
		// The part is added first and filled after, so the returned index is valid even before the
		// setters run.
		result = this.FParts.add_2(P);

		P.setContentID(ContentID);
		P.setContentType(ContentType);
		P.setStream(Stream);
		P.setCloseStream(CloseStream);

		return result;
	}

	/**
	 * Adds a form field to the upload
	 * 
	 * @param FieldName
	 *            Field name
	 * @param FieldValue
	 *            Field value
	 */
	public final int addFormField(String FieldName, String FieldValue) {
		int result;
		TElHTTPMultipartWriterPart P;

		P = new TElHTTPMultipartWriterPart();
		result = this.FParts.add_2(P);

		P.setFieldName(FieldName);
		P.setFieldValue(FieldValue);

		return result;
	}

	/**
	 * Adds a file to the upload
	 * 
	 * @param FieldName
	 *            Field name
	 * @param Filename
	 *            File name
	 * @param Contenttype
	 *            Content type
	 * @param Stream
	 *            Stream to be sent
	 * @param CloseStream
	 *            Closes the source stream after uploading
	 */
	public final int addFormFile(String FieldName, String Filename, String Contenttype,
			TElStream Stream, boolean CloseStream) {
		int result;
		TElHTTPMultipartWriterPart P;

		P = new TElHTTPMultipartWriterPart();
		result = this.FParts.add_2(P);

		P.setFieldName(FieldName);
		P.setFilename(Filename);
		P.setContentType(Contenttype);
		P.setStream(Stream);
		P.setCloseStream(CloseStream);

		return result;
	}

	/**
	 * Clears the list freeing allocated memory
	 */
	public final void clear() {
		int last;

		last = this.FParts.getCount() - 1;
		int index = 0;
		// When the list is empty, last is -1 and the loop body never runs.
		if (index <= last) {
			do {
				TElHTTPMultipartWriterPart part = (TElHTTPMultipartWriterPart) this.FParts.getItem
						(index);
				part.Free();
				// The slot is cleared after freeing so the list holds no freed part before
				// FParts.clear runs.
				this.FParts.setItem(index, null);
				index++;
			} while (!(index > last));
		}
		this.FParts.clear();
	}

	/**
	 * Removes a part from the list freeing corresponding memory
	 * 
	 * @param Index
	 *            Part index
	 */
	public final void delete(int Index) {
		// Valid indexes are 0 to getCount() - 1. Anything else throws EElHTTPSError naming the
		// index.
		if ((Index < 0) || (this.getCount() <= Index)) { // error
			throw new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).",
					new Object[] { Index }));
		}
		((TElHTTPMultipartWriterPart) (this.FParts.getItem(Index))).Free();
		this.FParts.removeAt(Index);
	}

	/**
	 * List of multipart data source parts
	 */
	public final int getCount() {
		int result;
		result = this.FParts.getCount();
		return result;
	}

	/**
	 * List of multipart data source parts
	 */
	public final TElHTTPMultipartWriterPart getPart(int Index) {
		TElHTTPMultipartWriterPart result;
		if ((Index < 0) || (this.getCount() <= Index)) { // error
			throw new EElHTTPSError(SBStrUtils.format("Index out of bounds (%d).",
					new Object[] { Index }));
		}
		result = (TElHTTPMultipartWriterPart) (this.FParts.getItem(Index));
		return result;
	}

	/**
	 * Inserts a part into the list
	 * 
	 * @param Index
	 *            Part index
	 * @param Part
	 *            Part to insert
	 */
	public final void insert(int Index, TElHTTPMultipartWriterPart Part) {
		// The inserted part becomes owned by the list like one from add.
		this.FParts.insert(Index, Part);
	}
}
