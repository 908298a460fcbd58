/*
 * Static wrappers around PendingDocumentAdapter calls that do nothing or return null when the
 * adapter is null. addItem and removeItem send the adapter's own notify calls, and the getters
 * return the adapter's live list with no copy.
 */
package com.symedor.signply.Adapter;

import android.os.Parcelable;

import com.symedor.signply.Model.PendingDocumentModel;

import java.util.ArrayList;
import java.util.List;

public class PendingDocumentOperation {

    public static void addItem(PendingDocumentAdapter instance, PendingDocumentModel item){
        if (instance != null && item != null){
            instance.addItem(item);
        }
    }

    public static void removeItem(PendingDocumentAdapter instance, int position){
        if (instance != null){
            instance.removeItem(position);
        }
    }

    public static void notifyItemChanged(PendingDocumentAdapter instance, int position){
        if (instance != null){
            instance.notifyItemChanged(position);
        }
    }

    /**
     * A null list is ignored and the current one is kept; the replacement sends no notify.
     */
    public static void setDocumentPendingModelList(PendingDocumentAdapter instance,  List<PendingDocumentModel> documentPendingModelList){
        if (instance != null && documentPendingModelList != null){
            instance.setDocumentPendingModelList(documentPendingModelList);
        }
    }

    public static void notifyDataSetChanged(PendingDocumentAdapter instance){
        if (instance != null){
            instance.notifyDataSetChanged();
        }
    }

    /**
     * The cast is unchecked and returns the same list; it throws ClassCastException if the stored
     * list is not an ArrayList.
     */
    public static ArrayList<? extends Parcelable> getDocumentPendingModelListParcelable(PendingDocumentAdapter instance){
        if (instance != null){
            return (ArrayList<? extends  Parcelable>) instance.getDocumentPendingModelList();
        }

        return null;
    }

    public static List<PendingDocumentModel> getDocumentPendingModelList(PendingDocumentAdapter instance){
        if (instance != null){
            return instance.getDocumentPendingModelList();
        }

        return null;
    }

    /**
     * A null adapter gives null, but an out-of-range position still throws from List.get.
     */
    public static PendingDocumentModel getItem(PendingDocumentAdapter instance, int position){
        if (instance != null){
            return instance.getDocumentPendingModelList().get(position);
        }

        return null;
    }
}
