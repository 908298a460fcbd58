/*
 * Static file helpers that move bytes between paths, content URIs, Base64 strings, the app cache
 * and the app's private files directory. Most copies go through copyFile, which leaves opening and
 * closing streams to the caller, so each public method closes its own streams in a finally block.
 * Encrypted writes go through the private encrypt overload, which hands the work to
 * ESSAccess.encrypt and turns any failure into a plain Exception. Cache cleanup uses
 * isFileTemporalCache and daysBetween to pick which files to delete. The copies made by
 * pathFileToCache and uriToCache are marked for deletion when the virtual machine exits.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.symedor.signply.Configuration.Signply;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilDevice {

    /**
     * Milliseconds in one day, 86,400,000. It is held as a float, so daysBetween divides in
     * floating point and then truncates.
     */
    private static float MILLIS_PER_DAY 	= 24 * 60 * 60 * 1000;

    /**
     * mkdirs also creates missing parent folders. Its result is not checked, so a failure only
     * shows up later, when a file is written there.
     */
    public static void checkDirectory(File file) {
        if (!file.exists()) file.mkdirs();
    }

    //Devuelve ficheros que acaben en in
    public static File[] getFilesFromPathEndsWith(String s, String in) {
        // Returns only regular files directly inside s, never subfolders, and a null suffix
        // matches every file. A missing path gives null rather than an empty array. So does
        // anything that throws while listing; listFiles returns null for a non-directory.
        try {
            File f = new File(s);
            if(f.exists()) {
                File[] files = f.listFiles();
                List<File> filesReturn = new ArrayList<>();
                for(int i = 0; i < files.length; i++) {
                    if(files[i].isFile()) {
                        if(in != null) {
                            if(files[i].getName().endsWith(in)) filesReturn.add(files[i]);
                        }
                        else filesReturn.add(files[i]);
                    }
                }
                return filesReturn.toArray(new File[filesReturn.size()]);
            }
        }catch (Exception e) {}

        return null;
    }

    //Borra los ficheros los cuales el nombre comiencen con s
    public static void removeFileCache(Context context, String s) {
        // Only the top level of the cache directory is scanned. A matching subfolder is removed
        // only when it is empty, because File.delete cannot remove a non-empty directory.
        File[] files = context.getCacheDir().listFiles();
        if(files != null && files.length > 0 ) {
            for(File file: files) {
                if(file != null) {
                    if(file.getName().startsWith(s)) file.delete();
                }
            }
        }
    }

    //Borra los ficheros temporales más antiguos de Ctes.DAYS_KEEP_TEMPORARY días
    public static void removeAllFileTemporaryCache(Context context) {
        // Age is counted in whole days since last modification, so a file modified 3.9 days ago
        // counts as 3. It is deleted only when that count is strictly greater than
        // Ctes.DAYS_KEEP_TEMPORARY. A file dated in the future gives a negative count and is kept.
        File[] files = context.getCacheDir().listFiles();
        if(files != null && files.length > 0) {
            Date currentDate = new Date();
            for(File file: files) {
                if(isFileTemporalCache(file.getName())) {
                    int daysPast = daysBetween(new Date(file.lastModified()), currentDate);
                    if(daysPast > Ctes.DAYS_KEEP_TEMPORARY) file.delete();
                }
            }
        }

    }

    /**
     * Matches the name by prefix against the entries of Ctes.PREFIX_TMP and stops at the first
     * match.
     */
    private static boolean isFileTemporalCache(String s) {
        for(String prefix : Ctes.PREFIX_TMP) {
            if(s.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * b is the earlier date and a the later. The result is whole days truncated toward zero; for
     * example, a 36-hour gap gives 1.5 and then 1.
     */
    private static int daysBetween(Date b, Date a) {
        long bMillis = b.getTime();
        long aMillis = a.getTime();
        long diff = aMillis-bMillis;
        return (int)(diff/MILLIS_PER_DAY);
    }

    /**
     * A null name or a missing file is ignored, and the result of delete is not reported.
     */
    public static void removeFile(String fileName) {
        if(fileName != null) {
            File file = new File(fileName);
            if(file.exists()) file.delete();
        }
    }

    public static void removeFile(File file) {
        if(file != null && file.exists()) file.delete();
    }

    /**
     * Deletes depth first, removing children before their folder, because File.delete cannot
     * remove a non-empty directory. Errors are logged under the tag FILE and are not rethrown.
     */
    public static void removeFolder(File folder) {
        try {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) removeFolder(child);
                    else child.delete();
                }
            }
            folder.delete();
        }catch (Exception e) {
            Log.d("FILE", "EXCEPTION: " + e.getMessage());
        }
    }

    /**
     * Encryption and decryption share the private overload below; only the final flag differs.
     */
    public static void encrypt(Context context, String sourceFile, String destinationFile, String key) throws Exception {
        encrypt(context, sourceFile, destinationFile, key, true);
    }

    public static void decrypt(Context context, String sourceFile, String destinationFile, String key) throws Exception {
        encrypt(context, sourceFile, destinationFile, key, false);
    }

    /**
     * Delegates to ESSAccess.encrypt with the fixed Signply.DEFAULT_LICENSE_ENCRYPT value and the
     * direction flag. A result code other than 0, or any exception, is rethrown as an Exception
     * with no message, so callers learn only that the call failed.
     */
    private static void encrypt(Context context,String sourceFile, String destinationFile, String key, boolean encrypt) throws Exception {
        try {
            if(ESSAccess.encrypt(context, Signply.DEFAULT_LICENSE_ENCRYPT, sourceFile, destinationFile, key, encrypt).getCode() != 0) throw new Exception();
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Creates the destination folder first, then writes ESSAccess's output to
     * pathDestFile/nameDestFile. It uses Signply.DEFAULT_LICENSE_SIGNPLY and a key that
     * Util.getKey derives from the destination name. Any failure becomes an Exception with no
     * message.
     */
    public static void saveFileEncryptFromPathToExternalStorage(Context context, String origFile, String pathDestFile, String nameDestFile) throws Exception {
        File file;

        try {
            file = new File(pathDestFile);
            checkDirectory(file);
            if(ESSAccess.encrypt(context, Signply.DEFAULT_LICENSE_SIGNPLY, origFile, pathDestFile + File.separator + nameDestFile, Util.getKey(nameDestFile), true).getCode() != 0) throw new Exception();
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Plain copy of origFile into pathDestFile/nameDestFile. It creates the folder first and
     * overwrites any file already there.
     */
    public static void saveFileFromPathToExternalStorage(Context context, String origFile, String pathDestFile, String nameDestFile) throws Exception {
        File file;
        InputStream origFileStream = null;
        OutputStream destFileStream = null;
        try {
            file = new File(pathDestFile);
            checkDirectory(file);

            origFileStream = new FileInputStream(origFile);

            destFileStream = new FileOutputStream(pathDestFile + File.separator + nameDestFile);
            copyFile(origFileStream, destFileStream);
        } catch (FileNotFoundException e) {
            throw new Exception(context.getString(R.string.file_not_exist));
        } catch (IOException e) {
            throw new Exception(context.getString(R.string.file_error_copy));
        }finally {
            // Each stream is closed in its own try, so a failed close on one still lets the other
            // close.
            if(origFileStream != null) {
                try {
                    origFileStream.close();
                } catch (IOException e) {}
            }
            if(destFileStream != null) {
                try {
                    destFileStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 16 KB chunks. read returns -1 only at end of stream, and each write uses only
        // the bytes actually read. Neither stream is flushed or closed here, because the caller
        // owns both.
        byte[] buffer = new byte[16384];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    /**
     * Decodes b64 into a temporary tmp_ser_ file in the cache. It then passes that file's path to
     * encrypt with key, which writes the output to fileName.
     */
    public static void saveB64ToFileEncrypt(Context context, String fileName, String key, String b64) throws Exception {
        FileOutputStream stream = null;
        File result = null;
        try {
            File pathTemp = context.getCacheDir();
            result = File.createTempFile("tmp_ser_", null, pathTemp);
            byte[] output = Base64.decode(b64, Base64.DEFAULT);
            stream = new FileOutputStream(result, false);
            stream.write(output);
            stream.flush();
            encrypt(context, result.getPath(), fileName, key);
        } finally {
            // Cleanup runs on success and on failure. The stream is closed first, then the decoded
            // temporary file is deleted.
            if(stream != null) stream.close();
            if(result != null) removeFile(result);
        }
    }

    /**
     * Overwrites the file at path with the decoded bytes (append is false). The parent folder must
     * already exist.
     */
    public static void saveB64ToFile(String path, String b64) throws Exception {
        FileOutputStream out = null;
        try {
            File sdCard = new File(path);
            byte[] output = Base64.decode(b64, Base64.DEFAULT);
            out = new FileOutputStream(sdCard, false);
            out.write(output);
            out.flush();
        } finally {
            if(out != null) out.close();
        }
    }

    /**
     * Loads the whole file into memory, then encodes it with Base64Coder rather than
     * android.util.Base64.
     */
    public static String readFileToB64(String path) throws Exception {
        return new String (Base64Coder.encode(byteArrayFromFile(path)));
    }
    
    /**
     * Memory use grows with file size, because every byte is held in the ByteArrayOutputStream
     * before the array is returned.
     */
    private static byte[] byteArrayFromFile(String path) throws Exception {
        byte[] array = null;
        InputStream fileInput = null;
        ByteArrayOutputStream memoryOut = null;
        try {
            fileInput = new FileInputStream(path);
            memoryOut = new ByteArrayOutputStream();
            copyFile(fileInput, memoryOut);
            array = memoryOut.toByteArray();
        } finally {
            if(fileInput != null) {
                try{
                    fileInput.close();
                } catch (IOException e) {}
            }
            if(memoryOut != null) {
                try{
                    memoryOut.close();
                } catch (IOException e) {}
            }
        }
        return array;
    }

    //Función que copia un fichero a Cache
    public static String pathFileToCache(Context context, String fileName, String nameCache) throws Exception {
        File fileCopy        = null;
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            File fileToCopy = new File(fileName);
            if (fileToCopy.exists()) {

                File pathCache = context.getCacheDir();
                fileCopy = File.createTempFile(nameCache, Ctes.EXTENSION_PDF, pathCache);
                // The copy is removed when the virtual machine exits normally; until then callers
                // can read it by its path.
                fileCopy.deleteOnExit();
                inStream = new FileInputStream(fileName);
                outStream = new FileOutputStream(fileCopy);

                copyFile(inStream, outStream);

                return fileCopy.getAbsolutePath();

            } else {
                // The generic handler below catches this exception and wraps it. Callers therefore
                // find the file_not_exist text on the cause, not on the exception they receive.
                throw new Exception(context.getString(R.string.file_not_exist));
            }
        } catch (FileNotFoundException e) {
            throw new Exception(context.getString(R.string.file_not_exist));
        } catch (IOException e) {
            throw new Exception(context.getString(R.string.file_error_copy));
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    //Función que copia un fichero a Cache
    public static String uriToCache(Context context, Uri uri, String nameCache) throws Exception {
        File fileCopy = null;
        InputStream addAtt = null;
        FileOutputStream cache = null;
        try {
            File pathCache = context.getCacheDir();
            fileCopy = File.createTempFile(nameCache, Ctes.EXTENSION_PDF, pathCache);
            fileCopy.deleteOnExit();
            // openInputStream reports a missing or unreadable target as FileNotFoundException,
            // which maps to the file_not_exist message.
            addAtt = context.getContentResolver().openInputStream(uri);
            cache = new FileOutputStream(fileCopy);
            copyFile(addAtt, cache);
            return fileCopy.getAbsolutePath();
        } catch (FileNotFoundException e) {
            throw new Exception(context.getString(R.string.file_not_exist));
        } catch (IOException e) {
            throw new Exception(context.getString(R.string.file_error_copy));
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (addAtt != null) {
                try {
                    addAtt.close();
                } catch (IOException e) {
                }
            }
            if (cache != null) {
                try {
                    cache.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * openFileOutput with MODE_PRIVATE replaces any existing file of that name in the app's files
     * directory. The name must not contain a path separator.
     */
    public static void saveB64ToFileInternalMemory(Context context, String fileName, String b64) throws Exception {
        FileOutputStream out = null;
        try {
            byte[] output = Base64.decode(b64, Base64.DEFAULT);
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(output);
            out.flush();
        }finally {
            if(out != null) out.close();
        }
    }

    /**
     * Copies a file, given by path, into the app's private files directory under destFileName,
     * replacing any earlier file of that name.
     */
    public static void saveFileFromPathToInternalStorage(Context context, String origFile, String destFileName) throws Exception {
        InputStream origFileStream = null;
        OutputStream destFileStream = null;
        try {
            origFileStream = new FileInputStream(origFile);

            destFileStream = context.openFileOutput(destFileName, Context.MODE_PRIVATE);
            copyFile(origFileStream, destFileStream);
        } catch (FileNotFoundException e) {
            throw new Exception(context.getString(R.string.file_not_exist));
        } catch (IOException e) {
            throw new Exception(context.getString(R.string.file_error_copy));
        }finally {
            if(origFileStream != null) {
                try {
                    origFileStream.close();
                } catch (IOException e) {}
            }
            if(destFileStream != null) {
                try {
                    destFileStream.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * path is resolved relative to the app's files directory. A missing file or a failed delete is
     * not reported.
     */
    public static void removeFileInternalMemory(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        file.delete();
    }

    /**
     * Both names are relative to the files directory. A failed rename is not reported, because
     * renameTo's result and any exception are dropped.
     */
    public static void renameFileInternalStorage(Context context, String from, String to) {
        try {
            File fileFrom = new File(context.getFilesDir() + File.separator + from);
            File fileTo = new File(context.getFilesDir() + File.separator + to);
            fileFrom.renameTo(fileTo);
        }catch (Exception e) {}
    }

    /**
     * Writes the URI's content to the custom subfolder of the files directory under name, creating
     * the folder if needed. Every failure, including an unreadable URI, becomes an Exception with
     * no message.
     */
    public static void saveFileFromUriToInternalStorage(Context context, Uri uri, String name) throws Exception {
        InputStream is = null;
        FileOutputStream cache = null;
        try {
            is = context.getContentResolver().openInputStream(uri);

            File directory = new File(context.getFilesDir(), "custom");
            if(!directory.exists()) directory.mkdirs();

            File file = new File(directory, name);
            cache = new FileOutputStream(file);
            copyFile(is, cache);

        }catch (Exception e) {
            throw new Exception();
        }finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
            if(cache != null) {
                try {
                    cache.close();
                } catch (IOException e) {}
            }
        }
    }
}
