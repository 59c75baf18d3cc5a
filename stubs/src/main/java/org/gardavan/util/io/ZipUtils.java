// Stand-in for the maker's org.gardavan.util ZipUtils (not published), over java.util.zip.
package org.gardavan.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    /**
     * @param containRoot    put the directory itself at the top of the zip
     * @param skipEmptyDirs  leave out the entries of empty directories
     */
    public static void zipDirectory(String dir, boolean containRoot, boolean skipEmptyDirs, String zipFile)
            throws IOException {
        File root = new File(dir);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip(root, containRoot ? root.getName() + "/" : "", skipEmptyDirs, zos);
        }
    }

    private static void zip(File dir, String prefix, boolean skipEmptyDirs, ZipOutputStream zos) throws IOException {
        File[] files = dir.listFiles();
        if (files.length == 0 && !prefix.isEmpty() && !skipEmptyDirs) {
            zos.putNextEntry(new ZipEntry(prefix));
            zos.closeEntry();
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zip(file, prefix + file.getName() + "/", skipEmptyDirs, zos);
            } else {
                zos.putNextEntry(new ZipEntry(prefix + file.getName()));
                Files.copy(file.toPath(), zos);
                zos.closeEntry();
            }
        }
    }

    /**
     * @param overwrite replace files that already exist under destDir
     */
    public static void unzipDirectory(InputStream inputStream, String destDir, boolean overwrite) throws IOException {
        ZipInputStream zis = new ZipInputStream(inputStream);
        for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
            File file = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                if (overwrite) {
                    Files.copy(zis, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.copy(zis, file.toPath());
                }
            }
        }
    }
}
