/*
 * Static front for on-device storage: each method forwards to Device, Notification or UtilDevice
 * and returns their result unchanged. Listing, adding and taking the next pending document,
 * external adds, folder removal and custom-folder listings run inside synchronized(Device.class).
 * Notification list, add, remove and configuration loads run inside
 * synchronized(Notification.class). Each group is therefore serialized within itself and against
 * any other code locking the same class object. Content loads, recent, saving and temporary-file
 * operations are forwarded with no lock.
 */
package com.symedor.signply.Storage;

import android.content.Context;
import android.net.Uri;

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Util.Device;
import com.symedor.signply.Util.Notification;
import com.symedor.signply.Util.UtilDevice;

import java.io.File;

public class Storage {

    /**
     * Holding the Device.class monitor keeps this listing from interleaving with an add, a
     * next-document fetch or a folder removal made through this class.
     */
    public static File[] getPendingDocumentsSynchronized() {

        synchronized (Device.class) {

            return Device.getPendingDocuments(Ctes.TYPE_DOCUMENT);

        }
    }

    public static void addPendingDocumentSynchronized(Context context, String name, String url, String signatories, String document, String configuration) throws Exception {

        synchronized (Device.class) {

            Device.saveDocumentsPendingEncrypt(context, name, url, signatories, document, configuration);

        }
    }

    /**
     * Not locked, unlike the add and list calls. It deletes the document entry, then its paired
     * configuration entry. That entry's name is the document name cut at the last occurrence of
     * Ctes.TYPE_DOCUMENT, with Ctes.TYPE_CONFIGURATION appended. If name contains no
     * Ctes.TYPE_DOCUMENT, lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException, after the first removal has already run.
     */
    public static void removePendingDocument(String name) {
        Device.remove(name);
        Device.remove(name.substring(0, name.lastIndexOf(Ctes.TYPE_DOCUMENT))+Ctes.TYPE_CONFIGURATION);
    }

    public static File loadConfigurationPendingDocument(Context activity, File origin, String name)  throws Exception {
        return Device.loadConfiguration(activity, origin, name);
    }
    public static String loadDocumentPendingDocument(Context activity, File origin, String name) throws Exception {
        return Device.loadDocument(activity, origin, name);
    }

    /**
     * Locked on Device.class so the folder removal cannot run alongside a pending-document listing
     * or add made through this class.
     */
    public static void removeFolderAsync() {
        synchronized (Device.class) {

            Device.removeFolderAsync();

        }
    }

    /**
     * Shares the Device.class monitor with the pending-document list and add calls.
     */
    public static String getNextDocumentAuto() {
        synchronized (Device.class) {

            return Device.getNextDocumentAuto();

        }
    }

    /**
     * Always passes the literal "tmp_doc_ext_" as the third argument. No lock is taken here, while
     * addDocumentExternal below does lock.
     */
    public static String loadDocumentExternal(Context context, String url) throws Exception {
        return Device.loadDocumentExternal(context, url, "tmp_doc_ext_");
    }

    public static void addDocumentExternal(Context context, String source, String name, String extension) throws Exception {
        synchronized (Device.class) {

            Device.addDocumentExternal(context, source, name, extension);

        }
    }

    public static void removeDocumentExternal(String url) {
        UtilDevice.removeFile(url);
    }

    /**
     * The Notification.class monitor serializes this with the notification add, remove and
     * configuration-load calls below. Service.runNotificationService tests this result for null
     * before starting its service.
     */
    public static File[] getPendingNotificationsSynchronized() {

        synchronized (Notification.class) {

            return Notification.getPending();

        }
    }

    public static void removePendingNotificationSynchronized(String name) {
        synchronized (Notification.class) {

            Notification.remove(name);

        }
    }

    public static void addNotificationSynchronized(Context context, String extension, int typeNotification, String document, String bodyContent, String name, String owner, String url, String base64) throws Exception {
        synchronized (Notification.class) {

            Notification.add(context, extension, typeNotification, document, bodyContent, name, owner, url, base64);

        }
    }

    public static File loadConfigurationNotificationSynchronized(Context context, File origin) throws Exception {
        synchronized (Notification.class) {

            return Notification.loadConfiguration(context, origin);
        }
    }

    /**
     * Unlike loadConfigurationNotificationSynchronized, this read takes no Notification.class
     * lock.
     */
    public static String loadDocumentSignedNotification(Context context, File origin) throws Exception {
        return Notification.loadDocumentSigned(context, origin);
    }

    //----------------
    // TEMPORALES
    //----------------

    public static void removeTemporary(File origin) {
        UtilDevice.removeFile(origin);
    }

    /**
     * A null origin returns null without touching the file system; otherwise the path string goes
     * to UtilDevice.readFileToB64.
     */
    public static String loadFileToB64(File origin) throws Exception {
        if (origin != null) {

            return UtilDevice.readFileToB64(origin.getPath());

        }

        return null;
    }

    public static void removeFileCache(Context context, String cacheFolder) {
        UtilDevice.removeFileCache(context, cacheFolder);
    }

    public static void removeAllFileTemporaryCache(Context context) {
        UtilDevice.removeAllFileTemporaryCache(context);
    }

    //----------------
    // RECENT DOCUMENT
    //----------------

    public static File[] getRecentDocuments(Context context) {
        return Device.getRecentDocuments(context);
    }

    public static void addRecentDocument(Context context, String name, String configuration) throws Exception {
        Device.saveRecentDocument(context, name, configuration);
    }

    public static String loadRecentDocument(Context context, String name, String document) throws Exception {
        return Device.loadRecentDocument(context, name, document);
    }

    public static void removeRecentDocument(Context context, String name) {
        Device.removeRecentDocument(context, name);
    }

    public static void renameRecentDocument(Context context, String currentName, String rename) {
        Device.renameRecentDocument(context, currentName, rename);
    }



    //----------------
    // URI DOCUMENT
    //----------------

    public static String loadUriDocument(Context context, Uri url, String name) throws Exception {
        return Device.loadUriDocument(context, url, name);
    }

    public static void uriToFileCustom(Context context, Uri url, String name) throws Exception {
        Device.uriToCustomFile(context, url, name);
    }

    //----------------
    // SAVING DOCUMENT
    //----------------

    public static File[] getSavingDocuments() {
        // Always filters by Ctes.EXTENSION_PDF, and takes no lock, unlike the custom-folder
        // listings below.
        return Device.getSavingDocuments(Ctes.EXTENSION_PDF);
    }

    public static void addSavingDocument(Context context, String name, String document, String signatories) throws Exception {
        Device.addSavingDocument(context, name, document, signatories);
    }

    //----------------
    // Custom DOCUMENT
    //----------------

    public static void addSavingCustom(Context context, String folder, String name, String document) throws Exception {
        Device.addSavingCustom(context, folder, name, document);
    }

    //----------------
    // Pending / Sign Custom Folder DOCUMENT
    //----------------

    public static File[] getListCustomPendingDocuments(String folder) {

        // Locked on Device.class like the pending-document calls, so listing the folder cannot
        // interleave with them.
        synchronized (Device.class) {

            return Device.getListCustomPendingDocuments(folder, Ctes.EXTENSION_PDF);

        }
    }

    public static File[] getListCustomSignedDocuments(String folder) {

        synchronized (Device.class) {

            return Device.getListCustomSignedDocuments(folder, Ctes.EXTENSION_PDF);

        }
    }

    /**
     * Reads without the Device.class lock, even though the matching listings take it.
     */
    public static String loadCustomDocument(Context context, String folder, String name) throws Exception {

        return Device.loadCustomDocument(context, folder, name);

    }

}
