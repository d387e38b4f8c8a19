/*
 * Small file helpers: a close that swallows IOException, a directory emptier that does not
 * recurse, and a buffered file copy that uses close to release both of its streams. HttpClient
 * also uses close to release OkHttp responses.
 */
package chk.goo.lib.file;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import chk.goo.lib.log.LogUtils;

/**
 * Utils for files.
 *
 */
public class FileUtils {

    /**
     * Safe close.
     */
    public static void close(Closeable resource) {
        // The instanceof test is false for null, so a null resource is skipped, and any
        // IOException from close is dropped.
        if (resource instanceof Closeable) {
            try {
                resource.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Delete all files inside the directory.
     *
     * @param directory the directory which its files will be deleted.
     */
    public static void clearDirectory(File directory) {
        try {
            if (directory == null || !directory.exists()
                    || !directory.isDirectory()) {
                return;
            }
            // listFiles returns null when the directory cannot be listed, which leaves nothing to
            // delete. File.delete does not remove a subdirectory that still has entries.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            LogUtils.warn(e);
        }

    }

    /**
     * Throws IOException when source is missing or is not a regular file, or when target has no
     * parent, as with new File("out.bin"); otherwise the parent directories are created first.
     */
    public static void copyFile(File source, File target) throws IOException {
        if (source == null || target == null || !source.exists() || !source.isFile()) {
            throw new IOException("Source file does not exist");
        }
        final File tarDir = target.getParentFile();
        if (tarDir != null) {
            tarDir.mkdirs();
        } else {
            throw new IOException("Cannot find des dir!");
        }
        target.delete();
        final byte[] buffer = new byte[4096];
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            int readCount;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // readCount bytes just filled, up to 4096.
            while ((readCount = fis.read(buffer)) >= 0) {
                fos.write(buffer, 0, readCount);
            }
            fos.flush();
        } finally {
           // A stream that was never opened is still null here, and close skips it.
           close(fis);
           close(fos);
        }
    }

}
