/*
 * Static file helpers: a CRC32 checksum, byte copies between files and content URIs, recursive
 * delete, existence and emptiness checks, moving a directory's files, and a marker file in app
 * storage. The methods are independent except that moveFiles falls back to moveFile. Every copy
 * loop uses a 1 KB buffer and stops when read returns 0 or less.
 */
package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FileUtils
{
    /** Closes c, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the whole file through a CheckedInputStream so the CRC32 builds up as bytes pass. It
     * returns 0 on any failure, which cannot be told apart from a real checksum of 0, such as that
     * of an empty file.
     */
    public static long checksumCrc32(File file)
    {
        CheckedInputStream cis = null;

        long startTime = System.currentTimeMillis();

        CRC32 crc = new CRC32();
        try {
            // Используем CheckedInputStream, а не CRC32,
            // для потенциального использования фильтрации
            // и для скрытия CRC32 в потоке
            cis = new CheckedInputStream(new FileInputStream(file), crc);
            // считываем все байты
            byte[] buf = new byte[1024];
            while ((cis.read(buf)) >= 0);
            // Поток нам больше не понадобится, и мы закрываем его
            return crc.getValue();

        } catch (Exception e) {
            Log.e("FilesUtils", "checksumCrc32 Exception=" + e.toString());
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {}
            }
        }
        return 0;
    }

    /**
     * Copies the content behind uri into expectCacheFile, overwriting it; both streams close even
     * when a read or write throws, and the exception reaches the caller.
     */
    public static void copyUriToFile(Context context, Uri uri, File expectCacheFile) throws IOException
    {
        ContentResolver resolver = context.getContentResolver();
        try (InputStream inputStream = resolver.openInputStream(uri);
             OutputStream fos = new FileOutputStream(expectCacheFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        }
    }

    public static void copyFileToUri(Context context, File sourceFile, Uri destinationUri) throws IOException
    {
        ContentResolver resolver = context.getContentResolver();
        try (FileInputStream fis = new FileInputStream(sourceFile);
             final OutputStream fos = resolver.openOutputStream(destinationUri,
                "wt")) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        }
    }

    /**
     * Overwrites destinationFile; errors propagate after both streams are closed.
     */
    static public void copyFile(File sourceFile, File destinationFile) throws IOException
    {
        try (InputStream is = new FileInputStream(sourceFile);
             OutputStream os = new FileOutputStream(destinationFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
    }

    /**
     * Returns true only when the copy finishes, creating missing parent directories and the file
     * first. Any exception, including a null parent for a bare relative name, returns false and
     * may leave a partial copy. With no source and the flag set, the destination is deleted and
     * false is still returned.
     */
    static public boolean copyFileOrRemove(File sourceFile, File destinationFile, boolean bRemoveOnSourceFileNotExists) {
        boolean bRes = false;
        if (sourceFile.exists()) {
            try {
                if (!destinationFile.getParentFile().exists())
                    destinationFile.getParentFile().mkdirs();
                if (!destinationFile.exists())
                    destinationFile.createNewFile();
                try (FileInputStream fromFile = new FileInputStream(sourceFile);
                     FileOutputStream toFile = new FileOutputStream(destinationFile)) {
                    byte[] readBuffer = new byte[1024];
                    int readLen;
                    while ((readLen = fromFile.read(readBuffer)) > 0) {
                        toFile.write(readBuffer, 0, readLen);
                    }
                }
                bRes = true;
            } catch (Exception ex) {
            }
        }
        else if (bRemoveOnSourceFileNotExists)
            if (destinationFile.exists())
                destinationFile.delete();
        return bRes;
    }

    /**
     * Deletes depth-first and ignores the children's results, so the return value only says
     * whether path itself was removed. For a plain file listFiles is null and the file is deleted
     * directly; a directory whose child survived returns false.
     */
    static public boolean deleteRecursively(File path){
        try{
            File[] childFiles = path.listFiles();
            if (childFiles != null)
            {
                for(File child : childFiles) {
                    deleteRecursively(child);
                }
            }
            return path.delete();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * A check whether the path of file exists.
     */
    public static boolean fileExists(String sFileName) {
        boolean flag = false;
        try {
            File file = new File(sFileName);
            if (file.exists())
                flag = true;
        } catch (Exception exception) {
            // eat Exception
        }
        return flag;
    }

    /**
     * False for a missing path or a regular file; true only for a directory listing at least one
     * entry.
     */
    public static boolean isNonEmptyDirectory(File dir)
    {
        boolean bRes = false;
        if (dir.exists()) {
            if (dir.isDirectory())
                bRes = dir.list().length > 0;
        }
        return bRes;
    }

    /**
     * Moves only the regular files directly inside sourceFile; subdirectories stay behind. Does
     * nothing when the source is missing or not a directory, and throws if the target directory
     * cannot be created. On API 26 and later Files.move replaces existing targets. Earlier,
     * renameTo is tried first; when it fails, as it can across file systems, the file is copied
     * and then deleted.
     */
    public static void moveFiles(File sourceFile, File outFile) throws IOException {
        if (sourceFile.exists() && sourceFile.isDirectory()) {
            if (!outFile.exists()) {
                if (!outFile.mkdirs()) {
                    throw new IOException("Cannot create dir " + outFile.getAbsolutePath());
                }
            }
            String[] outputFile = sourceFile.list();
            for (int i = 0; i < outputFile.length; i++) {
                if (new File(sourceFile, outputFile[i]).isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Path source = new File(sourceFile, outputFile[i]).toPath(); //path to the file
                        Path destination = new File(outFile, outputFile[i]).toPath(); //path to the target file
                        Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        boolean moved = new File(sourceFile, outputFile[i]).renameTo(new File(outFile, outputFile[i]));
                        if (!moved) {
                            moveFile(new File(sourceFile, outputFile[i]), new File(outFile, outputFile[i]));
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies, then deletes the source; if the copy throws, the source is kept, and a failed delete
     * is not reported.
     */
    public static void moveFile(File source, File target) throws IOException {
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new FileOutputStream(target)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
        source.delete();
    }

    /**
     * Creates an empty marker file in the app-specific external files directory if absent; any
     * failure is ignored, so callers cannot tell whether it exists.
     */
    static public void createMigrationMarker(Context context) {
        try {
            File nomedia = new File(context.getExternalFilesDir(null), "android11_files_moved_done");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception ignored) {}
    }

}
