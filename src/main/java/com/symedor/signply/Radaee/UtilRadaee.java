package com.symedor.signply.Radaee;

import android.content.Context;
import android.util.Log;

import com.symedor.signply.R;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;

/**
 * Util methods to management Radaee SDk.
 */
public class UtilRadaee {
    /** TAG for debug */
    private static String TAG = UtilRadaee.class.getName();

    /**
     * Set global data.
     */
    public static void init() {
        // Only sets the SDK fields. A Context is needed for Global.Init, see init(Context).
        Global.mLicenseType = CtesRadaee.RADAEE_mLicenseType;
        Global.mCompany = CtesRadaee.RADAEE_mCompany;
        Global.mEmail = CtesRadaee.RADAEE_mEmail;
        Global.mKey = CtesRadaee.RADAEE_mKey;
        Global.annotTransparencyColor = 0xffffff;
        Global.debug_mode = false;
    }

    /**
     * Set global data and create a temporally file. Use {@link #close()} to removed tmp files.
     * @param context .
     */
    public static void init(Context context) {
        // The license fields are assigned first so they are in place when Global.Init runs.
        init();
        Global.Init(context);
    }

    /**
     * Remove temporally files.
     */
    public static void close() {
        Global.RemoveTmp();
    }

    /**
     * Create a Document (Radaee SDK) with the PDF File asset and the password ("" if not password).
     *
     * @param path     Path of PDF Original
     * @param password .
     * @param context  .
     * @return The document mDocRadaee.
     * @throws Exception .
-10 : invalid path.
-3 : invalid format. - is not with PDF Format.
-2 : invalid encryption.
-1 : invalid password.
0 : success.
     */
    public static Document loadDoc(String path, String password, Context context) throws Exception {
        // The caller owns the returned open document.
        Document documentRadaee = new Document();
        int ret = documentRadaee.Open(path, password);
        if (ret == -10) {
            throw new Exception(context.getString(R.string.failed_invalid_path));
        }
        if (ret == -3) {
            throw new Exception(context.getString(R.string.failed_invalid_format));
        }
        if (ret == -2) {
            throw new Exception(context.getString(R.string.failed_encryption));
        }
        if (ret == -1) {
            throw new Exception(context.getString(R.string.failed_invalid_password));
        }
        // Any nonzero code not listed above maps to the unknown-failure message.
        if (ret != 0) {
            throw new Exception(context.getString(R.string.failed_unknown));
        }
        return documentRadaee;
    }

    /**
     * This method allows to search string into to documento Pdf.
     *
     * @param documentRadaee    Instance of Document.
     * @param stringSearch      The string to search.
     * @param offsetX           Horizontal offset added to the found position.
     * @param offsetY           Vertical offset added to the found position.
     * @param heightSignature   The height signature image.
     * @return                  The position of string.
     */
    public static CoordinatesRadaee searchText(Document documentRadaee, String stringSearch, int offsetX, int offsetY, int heightSignature) {
        CoordinatesRadaee coordinatesRadaee = null;

        // Returns null for a null document or a null or empty search string.
        if (documentRadaee != null && stringSearch != null && !"".equals(stringSearch)) {
            boolean find = false;
            int pageCount = documentRadaee.GetPageCount();
            int indStringAux;
            for (int i = 0; i < pageCount; i++) {
                Page page = documentRadaee.GetPage(i);
                // Loads this page's text objects before they are searched and read by character
                // index.
                page.ObjsStart();
                //Open a finder for the string in this page.
                Page.Finder finder = page.FindOpen(stringSearch, true, false);

                // Only the first exact match is used, scanning pages in order. The page and finder
                // are closed each time.
                if (finder != null && finder.GetCount() > 0) {
                    //Loop over the matches in one page until one is confirmed.
                    for (int ind = 0; ind < finder.GetCount(); ind++) {
                        indStringAux = finder.GetFirstChar(ind);
                        //Confirm the text at the match position is exactly the searched string.
                        String stringCompare = page.ObjsGetString(indStringAux, stringSearch.length() + indStringAux);

                        if (!stringCompare.equals(stringSearch)) {
                            continue;
                        }
                        int x, y;
                        float[] coordinatesString = new float[4];
                        //Get the rect of the first char.
                        page.ObjsGetCharRect(indStringAux, coordinatesString);
                        // Example: rect values 100.4 and 700.6, offsetX 10, offsetY 0,
                        // heightSignature 50 give x 110 and y 651.
                        x = Math.round(coordinatesString[0] + offsetX);
                        y = Math.round(coordinatesString[1] - heightSignature + offsetY);
                        // The page is returned 1-based, so index 0 is reported as page 1.
                        coordinatesRadaee = new CoordinatesRadaee(i + 1, x, y);
                        Log.d(TAG, "BÚSQUEDA FLOTANTE: Coordenadas -> X: " + coordinatesRadaee.getX()
                                + " Y: " + coordinatesRadaee.getY() + " PAGE: " + coordinatesRadaee.getPage());
                        find = true;
                        break;
                    }
                    finder.Close();
                }
                page.Close();
                if (find) {
                    break;
                }
            }
        }
        return coordinatesRadaee;
    }

    /**
     * Check possible signature position, the signatures position must be inside the document size.
     *
     * @param documentRadaee     Instance of Document Radaee.
     * @param X                  the coordinate X of the position signature relative to the page.
     * @param Y                  the coordinate Y of the position signature relative to the page.
     * @param imageWidth         the width signature image.
     * @param imageHeight        the height signature image.
     * @param numPage            the index page into the document.
     * @return true in case the document let sign in this position, false else.
     */
    public static boolean validateDocumentPositioning(Document documentRadaee, int X, int Y, int imageWidth, int imageHeight, int numPage) {
        int index;
        // numPage is 1-based, but 0 is also treated as the first page. For example, numPage 3
        // checks page index 2.
        if (numPage == 0) {
            index = 0;
        }else {
            index = numPage -1;
        }
        // The whole image must lie inside the page. Negative or overflowing corners are rejected.
        if (X < 0 ||
                Y < 0 ||
                X + imageWidth > (documentRadaee.GetPageWidth(index)) ||
                (Y + imageHeight > (documentRadaee.GetPageHeight(index)))) {
            return false;
        }
        return true;
    }
}
