package galnenix.com.smk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip stream into a directory.
 */
public class Unzip {

    /**
     * Writes every entry of zip under destDir, creating folders, and closes the stream. Returns
     * false when destDir is null. An entry whose name leads outside destDir stops the extraction
     * with an IOException.
     */
    public static boolean unpackZip(InputStream zip, String destDir) throws IOException {
        if (destDir == null) {
            return false;
        }
        File dir = new File(destDir).getCanonicalFile();
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dir, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("Zip entry outside " + dir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
        return true;
    }
}
