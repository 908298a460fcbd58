package com.symedor.signply.Util;

import android.content.Context;
import android.net.Uri;

import com.symedor.signply.Constants.Ctes;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Almacenamiento de ficheros de SIGNply: documentos pendientes del servidor (cifrados), documentos
 * recientes (memoria interna), documentos guardados, externos y de la lista personalizada.
 */
public class Device {

    /* ------- Documentos pendientes (asíncronos) ------- */

    public static File[] getPendingDocuments(String extension) {
        File[] manual = UtilDevice.getFilesFromPathEndsWith(Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS, extension);
        File[] auto = UtilDevice.getFilesFromPathEndsWith(Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO, extension);
        if (manual == null) return auto;
        if (auto == null) return manual;
        File[] all = Arrays.copyOf(manual, manual.length + auto.length);
        System.arraycopy(auto, 0, all, manual.length, auto.length);
        return all;
    }

    /** Guarda cifrados, en la carpeta, el documento (name + TYPE_DOCUMENT) y su configuración (name + TYPE_CONFIGURATION). */
    public static void saveDocumentsPendingEncrypt(Context context, String folder, String name, String idDocument, String document, String configuration) throws Exception {
        UtilDevice.checkDirectory(new File(folder));
        String key = Util.getKey(idDocument);
        UtilDevice.saveB64ToFileEncrypt(context, folder + File.separator + name + Ctes.TYPE_DOCUMENT, key, document);
        UtilDevice.saveB64ToFileEncrypt(context, folder + File.separator + name + Ctes.TYPE_CONFIGURATION, key, configuration);
    }

    public static void remove(String path) {
        UtilDevice.removeFile(path);
    }

    /** Descifra la configuración en un fichero temporal de la caché. */
    public static File loadConfiguration(Context context, File origin, String key) throws Exception {
        File tmp = File.createTempFile("tmp_conf_", null, context.getCacheDir());
        UtilDevice.decrypt(context, origin.getPath(), tmp.getPath(), key);
        return tmp;
    }

    /** Descifra el documento en la caché y devuelve su ruta. */
    public static String loadDocument(Context context, File origin, String key) throws Exception {
        File tmp = File.createTempFile("tmp_doc_", Ctes.EXTENSION_PDF, context.getCacheDir());
        UtilDevice.decrypt(context, origin.getPath(), tmp.getPath(), key);
        return tmp.getPath();
    }

    public static void removeFolderAsync() {
        UtilDevice.removeFolder(new File(Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS));
        UtilDevice.removeFolder(new File(Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO));
    }

    /** Nombre del documento de apertura automática más antiguo, o null si no hay ninguno. */
    public static String getNextDocumentAuto() {
        File[] files = UtilDevice.getFilesFromPathEndsWith(Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO, Ctes.TYPE_DOCUMENT);
        if (files == null || files.length == 0) return null;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        return files[0].getName();
    }

    /* ------- Documentos externos ------- */

    public static String loadDocumentExternal(Context context, String path, String prefix) throws Exception {
        return UtilDevice.pathFileToCache(context, path, prefix);
    }

    public static void addDocumentExternal(Context context, String source, String folder, String name) throws Exception {
        UtilDevice.saveFileFromPathToExternalStorage(context, source, folder, name);
    }

    /* ------- Documentos recientes (memoria interna) ------- */

    public static File[] getRecentDocuments(Context context) {
        return UtilDevice.getFilesFromPathEndsWith(context.getFilesDir().getPath(), Ctes.EXTENSION_PDF);
    }

    public static void saveRecentDocument(Context context, String source, String name) throws Exception {
        UtilDevice.saveFileFromPathToInternalStorage(context, source, name);
    }

    public static String loadRecentDocument(Context context, String path, String prefix) throws Exception {
        return UtilDevice.pathFileToCache(context, path, prefix);
    }

    public static void removeRecentDocument(Context context, String name) {
        UtilDevice.removeFileInternalMemory(context, name);
    }

    public static void renameRecentDocument(Context context, String currentName, String rename) {
        UtilDevice.renameFileInternalStorage(context, currentName, rename);
    }

    public static String loadUriDocument(Context context, Uri uri, String prefix) throws Exception {
        return UtilDevice.uriToCache(context, uri, prefix);
    }

    /** Copia el fichero de personalización elegido a files/custom/name. */
    public static void uriToCustomFile(Context context, Uri uri, String name) throws Exception {
        UtilDevice.saveFileFromUriToInternalStorage(context, uri, name);
    }

    /* ------- Documentos guardados y lista personalizada ------- */

    public static File[] getSavingDocuments(String extension) {
        return UtilDevice.getFilesFromPathEndsWith(Ctes.FOLDER_AUTONOMOUS, extension);
    }

    public static void addSavingDocument(Context context, String source, String folder, String name) throws Exception {
        UtilDevice.saveFileFromPathToExternalStorage(context, source, folder, name);
    }

    public static void addSavingCustom(Context context, String source, String folder, String name) throws Exception {
        UtilDevice.saveFileFromPathToExternalStorage(context, source, folder, name);
    }

    public static File[] getListCustomPendingDocuments(String folder, String extension) {
        return UtilDevice.getFilesFromPathEndsWith(folder, extension);
    }

    public static File[] getListCustomSignedDocuments(String folder, String extension) {
        return UtilDevice.getFilesFromPathEndsWith(folder, extension);
    }

    public static String loadCustomDocument(Context context, String path, String prefix) throws Exception {
        return UtilDevice.pathFileToCache(context, path, prefix);
    }
}
