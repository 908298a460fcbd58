/*
 * Runs the same pending-document operations as PendingDocumentOperation, each while holding the
 * lock on the PendingDocumentOperation class object, so calls made through this class run one at a
 * time. Calls made straight to PendingDocumentOperation or to the adapter take no lock. The
 * getters return the adapter's live list, and the lock is released on return, so later reads or
 * edits of that list are not covered.
 */
package com.symedor.signply.Adapter;

import android.os.Parcelable;

import com.symedor.signply.Model.PendingDocumentModel;

import java.util.ArrayList;
import java.util.List;

public class PendingDocumentAccess {

    /**
     * Same lock object in every method, so an add here cannot interleave with a remove or read
     * made through this class.
     */
    public static void addItem(PendingDocumentAdapter instance, PendingDocumentModel item){
        synchronized (PendingDocumentOperation.class) {
            PendingDocumentOperation.addItem(instance, item);
        }
    }

    public static void removeItem(PendingDocumentAdapter instance, int position){
        synchronized (PendingDocumentOperation.class) {
            PendingDocumentOperation.removeItem(instance, position);
        }
    }

    public static void notifyItemChanged(PendingDocumentAdapter instance, int position){
        synchronized (PendingDocumentOperation.class) {
            PendingDocumentOperation.notifyItemChanged(instance, position);
        }
    }

    public static void setDocumentPendingModelList(PendingDocumentAdapter instance,  List<PendingDocumentModel> documentPendingModelList){
        synchronized (PendingDocumentOperation.class) {
            PendingDocumentOperation.setDocumentPendingModelList(instance, documentPendingModelList);
        }
    }

    public static void notifyDataSetChanged(PendingDocumentAdapter instance){
        synchronized (PendingDocumentOperation.class) {
            PendingDocumentOperation.notifyDataSetChanged(instance);
        }
    }

    public static ArrayList<? extends Parcelable> getDocumentPendingModelListParcelable(PendingDocumentAdapter instance){
        synchronized (PendingDocumentOperation.class) {
            return PendingDocumentOperation.getDocumentPendingModelListParcelable(instance);
        }
    }

    /**
     * Only fetching the reference is guarded; the returned list is the adapter's own.
     */
    public static List<PendingDocumentModel> getDocumentPendingModelList(PendingDocumentAdapter instance){
        synchronized (PendingDocumentOperation.class) {
            return PendingDocumentOperation.getDocumentPendingModelList(instance);
        }
    }

    /**
     * An out-of-range position throws from List.get; the synchronized block still releases the
     * lock.
     */
    public static PendingDocumentModel getItem(PendingDocumentAdapter instance, int position){
        synchronized (PendingDocumentOperation.class) {
            return PendingDocumentOperation.getItem(instance, position);
        }
    }
}
