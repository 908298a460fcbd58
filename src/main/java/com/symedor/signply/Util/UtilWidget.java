/*
 * Checks that a rectangle lies fully inside a page of a PDF Document.
 */
package com.symedor.signply.Util;

import com.radaee.pdf.Document;

public class UtilWidget {

    public static boolean validateDocumentPositioning(Document document, int x, int y, int width, int height, int page) {
        int auxPage;
        // page counts from 1, and 0 also selects the first page.
        if(page == 0) auxPage = 0;
        else auxPage = page - 1;

        if(x < 0 || y < 0 || (x + width) > document.GetPageWidth(auxPage) || (y + height) > document.GetPageHeight(auxPage))  return false;
        else return true;
    }
}
