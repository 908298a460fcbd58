/*
 * Queues notifications for the server as encrypted files and reads them back. add writes the
 * fields to an ini in the cache and encrypts it into the notification folder under the given name.
 * When a signed document path is given, add also encrypts that document under the same name in the
 * signed folder. Both files use a key derived from that name. getPending lists the queue,
 * loadConfiguration and loadDocumentSigned decrypt one entry with the key from its file name, and
 * remove deletes both files.
 */
package com.symedor.signply.Util;

import android.content.Context;

import com.symedor.signply.Constants.Ctes;

import org.ini4j.Ini;

import java.io.File;

/**
 * Notificaciones pendientes de enviar al servidor (borrado, rechazo, firmado, error): un ini
 * cifrado por notificación en FOLDER_ASYNCHRONOUS_NOTIFICATION y, si se firmó, el documento
 * cifrado con el mismo nombre en FOLDER_ASYNCHRONOUS_NOTIFICATION_SIGNED.
 */
public class Notification {

    public static File[] getPending() {
        File[] files = UtilDevice.getFilesFromPathEndsWith(Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION, null);
        // An empty folder and a null listing both yield null, so callers need to test only for
        // null.
        return files == null || files.length == 0 ? null : files;
    }

    public static void remove(String path) {
        UtilDevice.removeFile(path);
        // The signed copy is located by the notification's own file name.
        UtilDevice.removeFile(Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION_SIGNED + File.separator + new File(path).getName());
    }

    /** operation: 0 borrado, 1 rechazo, 2 firmado, 3 error. */
    public static void add(Context context, String name, int operation, String idDocument, String identifierCustom,
                           String title, String reason, String error, String pathSigned) throws Exception {
        Ini ini = new Ini();
        ini.put("Notification", "operation", operation);
        ini.put("Notification", "idDocument", idDocument);
        if (identifierCustom != null) ini.put("Notification", "description", identifierCustom);
        if (title != null) ini.put("Notification", "title", title);
        if (reason != null) ini.put("Notification", "reason", reason);
        if (error != null) ini.put("Notification", "error", error);
        File plain = File.createTempFile("tmp_not_", null, context.getCacheDir());
        try {
            ini.store(plain);
            UtilDevice.checkDirectory(new File(Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION));
            if (pathSigned != null) {
                UtilDevice.checkDirectory(new File(Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION_SIGNED));
                // The signed document is encrypted before the ini, so an ini reaches the queue
                // only after its document. The key depends only on name, which later decryption
                // recovers from the file name.
                UtilDevice.encrypt(context, pathSigned, Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION_SIGNED + File.separator + name, Util.getKey(name));
            }
            UtilDevice.encrypt(context, plain.getPath(), Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION + File.separator + name, Util.getKey(name));
        } finally {
            // The plain ini is deleted even when encryption throws, so no unencrypted copy stays
            // in the cache.
            plain.delete();
        }
    }

    /** Descifra el ini de la notificación en un fichero temporal. */
    public static File loadConfiguration(Context context, File origin) throws Exception {
        File tmp = File.createTempFile("tmp_not_", null, context.getCacheDir());
        // The returned temporary file holds the decrypted ini and is left for the caller to
        // delete.
        UtilDevice.decrypt(context, origin.getPath(), tmp.getPath(), Util.getKey(origin.getName()));
        return tmp;
    }

    /** Documento firmado de la notificación, en Base64. */
    public static String loadDocumentSigned(Context context, File origin) throws Exception {
        File tmp = File.createTempFile("tmp_not_", Ctes.EXTENSION_PDF, context.getCacheDir());
        try {
            UtilDevice.decrypt(context, origin.getPath(), tmp.getPath(), Util.getKey(origin.getName()));
            return UtilDevice.readFileToB64(tmp.getPath());
        } finally {
            tmp.delete();
        }
    }
}
