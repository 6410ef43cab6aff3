/*
 * Walks a directory tree and, for each regular file whose name starts with 1111, overwrites its
 * bytes with random data, renames it and deletes it. delete1111 starts the listing, and
 * delete1111_dir descends into real subdirectories and hands every other entry to delete1111_file.
 * delete1111_file filters by name, calls fileOverwrite and reports the absolute path to the
 * optional callback set through setCallback.
 */
package velvitra.utils.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.stream.Stream;

import velvitra.javafx.maven.LoggingCallback;

public class FileDelete_1111 {

    private LoggingCallback callback;

    public static void main(String[] args) throws IOException {
        new FileDelete_1111().delete1111("");
    }

    private byte[] getRandomBytes() {
        // One 100-byte random block, reused for every write to the same file.
        byte[] bytes = new byte[100];
        Random r = new Random();

        r.nextBytes(bytes);
        return bytes;
    }

    // Overwrites the contents, renames the file to a random name, then deletes it.
    private void fileOverwrite(File f, byte[] bytes) throws IOException {
        // Opened without truncating, so the random bytes are written over the whole former length,
        // in 100-byte blocks, and synced to disk before the file goes.
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        try {
            // Whole blocks are written, so the length rounds up to a multiple of 100: a 250-byte
            // file gets writes at 0, 100 and 200 and ends at 300 bytes, while an empty file gets
            // none.
            for (long i = 0, length = raf.length(); i < length; i += bytes.length) {
                raf.write(bytes);
            }
            raf.getFD().sync();
        } finally {
            raf.close();
        }

        // Random numeric name in the same directory; if either the rename or the delete fails, the
        // exception names the original path.
        File newFile = new File(f.getParentFile(), "" + new Random().nextLong());
        if (!f.renameTo(newFile) || !newFile.delete()) {
            throw new IOException("삭제 실패 : " + f);
        }
    }

    public void delete1111(String dir) throws IOException {
        delete1111_dir(new File(dir));
    }

    private void delete1111_dir(File dir) throws IOException {
        // try-with-resources closes the directory stream, and since Files.list reads only one
        // level, subdirectories are handled by recursion.
        try (Stream<Path> paths = Files.list(dir.toPath())) {
            paths.forEach(p -> {
                File f = p.toFile();
                // A link to a directory is not entered, so nothing outside the tree is wiped.
                if (f.isDirectory() && !Files.isSymbolicLink(p)) {
                    try {
                        delete1111_dir(f);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    delete1111_file(p.toFile());
                }
            });
        }
    }

    private void delete1111_file(File f) {
        // isFile follows links, so a link to a directory stops here.
        if (!f.isFile()) {
            return;
        }

        String filename = f.getName();
        // Only the bare name is tested, not the path, so a directory named 1111 does not by itself
        // make its contents match.
        if (filename.startsWith("1111")) {

            try {
                byte[] bytes = getRandomBytes();
                fileOverwrite(f, bytes);

                System.out.println("== deleted : " + f.getName());
                callback(f.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(LoggingCallback callback) {
        this.callback = callback;
    }

    private void callback(String s) {
        // With no callback set, as in main, reporting does nothing.
        if (callback != null) {
            callback.append(s);
        }
    }
}
