/*
 * Extracts zip archives into a directory and packs a file or directory tree into a new zip.
 * unZipFile walks each entry, drops those that isInsideDir places outside the target, creates
 * folders as needed and copies file data, then notifies an optional listener on the calling
 * thread. zipFile recreates the output archive and passes the target or its children to
 * zipFileOrDirectory, which recurses and writes the files it finds as entries.
 */
package qsbk.app.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class CompressUtils {

    /**
     * Called only after every entry is written and the archive is closed; it is not reached when
     * extraction throws.
     */
    public interface CompressListener{
        void onFinished();
    }

    public static void unZipFile(String zipFile, String targetDir, CompressListener compressListener) throws Throwable {
        LogUtils.d("unZipFile " + zipFile + " to " + targetDir);
        ZipFile zis = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zis.entries();
        // The canonical form resolves symlinks and .. segments so it can be compared with each
        // entry's canonical path.
        String basePath = new File(targetDir + "/").getCanonicalPath();
        long startTime = System.currentTimeMillis();
        while(entries.hasMoreElements()) {
            ZipEntry ze = entries.nextElement();
            String fileName = ze.getName();
            String newName = targetDir + "/" + fileName;
            // For example, with targetDir /t an entry named ../x resolves to /x, so it is logged
            // and skipped.
            if (!isInsideDir(basePath, new File(newName))) {
                LogUtils.e("unZipFile skip entry: ", fileName);
                continue;
            }
            if (ze.isDirectory()) {
                File f = new File(newName);
                if (!f.exists()) {
                    f.mkdirs();
                }
                continue;
            }
            // newName always contains the slash added above, so lastIndexOf never returns -1; /t
            // plus a/b.png gives the parent /t/a.
            String parentPath = newName.substring(0, newName.lastIndexOf("/"));
            File parentFile = new File(parentPath);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(targetDir + "/" + fileName));
            BufferedInputStream bis = new BufferedInputStream(zis.getInputStream(ze));
            int readByte = 0;
            byte[] buffer = new byte[1024];
            while((readByte = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, readByte);
            }
            bis.close();
            bos.close();
        }
        zis.close();
        LogUtils.e("unZipFile time: " , "" + (System.currentTimeMillis() - startTime));
        if (compressListener != null) {
            compressListener.onFinished();
        }
    }

    private static boolean isInsideDir(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The trailing separator keeps sibling folders that share a prefix out: with base /data/t,
        // /data/t2/f fails because it does not start with /data/t/.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    /**
     * 压缩文件
     * @param target	实际存放地址
     * @param zip		生成的压缩包地址
     */
    public static void zipFile(String target, String zip) {
        long startTime = System.currentTimeMillis();
        ZipOutputStream zos = null;
        try {
            File zipfile = new File(zip);
            if (zipfile.exists()) {
                zipfile.delete();
            }
            zos = new ZipOutputStream(new FileOutputStream(zipfile));
            File fileTarget = new File(target);
            // A missing target writes no entries; a directory target adds its children but not
            // itself, so the archive has no top-level folder.
            if (fileTarget.exists()) {
                if (fileTarget.isFile()) {
                    zipFileOrDirectory(zos, fileTarget);
                } else {
                    for (File tempFileTarget : fileTarget.listFiles()) {
                        zipFileOrDirectory(zos, tempFileTarget);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.e("compress time: ", "" + (System.currentTimeMillis() - startTime));
    }

    private static void zipFileOrDirectory(ZipOutputStream zos, File fileTarget) {
        FileInputStream fis = null;
        try {
            if (!fileTarget.isDirectory()) {
                byte[] buffer = new byte[4096];
                int bytes_read;
                fis = new FileInputStream(fileTarget);
                // Only the file's own name is used, so files from nested directories all land at
                // the archive root; a repeated name makes putNextEntry throw, which the catch
                // below prints before the walk moves on.
                ZipEntry entry = new ZipEntry(fileTarget.getName());
                zos.putNextEntry(entry);
                while ((bytes_read = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, bytes_read);
                }
                zos.closeEntry();
            } else {
                // A directory gets no entry of its own; only the files beneath it are added,
                // through recursion.
                for (File tempFile : fileTarget.listFiles()) {
                    zipFileOrDirectory(zos, tempFile);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
