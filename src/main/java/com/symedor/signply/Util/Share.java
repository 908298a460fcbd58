/*
 * Opens the system share chooser for one or several PDF documents given by URIs, with subject and
 * body text from string resources. The list version sends a one-element list through the
 * single-document path and every other count through ACTION_SEND_MULTIPLE.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symedor.signply.R;

import java.util.ArrayList;

/**
 * Clase de uso para compartir un documento
 *
 */

public class Share {

    public static void run(Context context, Uri uri) {

        try {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getText(R.string.share_to_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getText(R.string.share_to_body));

            // The chooser opens only when some activity can handle the intent; otherwise nothing
            // happens and no error is shown.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.share_title)));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void run(Context context, ArrayList<Uri> arrayUri) {

        try {

            // A null list throws here and the empty catch swallows it; an empty list falls through
            // to the multiple branch.
            if(arrayUri.size() == 1) {

                run(context, arrayUri.get(0));

            } else {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // The whole list goes under EXTRA_STREAM as a parcelable list, which is what
                // ACTION_SEND_MULTIPLE reads.
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUri);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getText(R.string.share_to_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getText(R.string.share_to_body));

                if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(shareIntent, arrayUri != null && arrayUri.size() == 1 ? context.getResources().getText(R.string.share_title) : context.getResources().getText(R.string.share_title_multi)));
                }
            }

        } catch (Exception ex) {
        }

    }
}
