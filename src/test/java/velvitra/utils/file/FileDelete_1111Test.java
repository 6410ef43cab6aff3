/*
 * Runs FileDelete_1111's main in a child JVM with the temporary tree as its working directory. It
 * checks that files whose names start with 1111 are deleted at every level and that other names
 * survive. It also checks that a deleted file's bytes were overwritten before the file was
 * removed.
 */
package velvitra.utils.file;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvitra.Fixtures.file;
import static velvitra.Fixtures.runMain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDelete_1111Test {

    @TempDir
    Path tmp;

    @Test
    void consoleWipeDeletes1111FilesAtEveryLevel(@TempDir Path outside) throws Exception {
        Path top = file(tmp.resolve("1111top.txt"), "secret".repeat(50));
        file(tmp.resolve("keep.txt"), "keep");
        file(tmp.resolve("sub/1111nested.txt"), "secret");
        file(tmp.resolve("sub/a1111.txt"), "keep");
        // The hard link keeps the top file's data reachable after its name is gone, so the
        // overwrite can be read back: 50 repeats of the six-letter word make 300 bytes.
        Files.createLink(tmp.resolve("sub/hardlink"), top);
        file(outside.resolve("1111outside.txt"), "outside");
        // The symbolic link leads out of the tree, and the 1111 file behind it must remain, so the
        // walk must not follow links into other directories.
        Files.createSymbolicLink(tmp.resolve("outsideLink"), outside);

        String output = runMain(FileDelete_1111.class, tmp);

        assertTrue(output.contains("== deleted : 1111top.txt"), output);
        assertTrue(output.contains("== deleted : 1111nested.txt"), output);
        assertEquals(Set.of("keep.txt", "sub", "outsideLink"), Set.of(tmp.toFile().list()));
        assertEquals(Set.of("a1111.txt", "hardlink"), Set.of(tmp.resolve("sub").toFile().list()));
        // The whole length was overwritten in place, and the link out of the tree was not followed.
        String overwritten = Files.readString(tmp.resolve("sub/hardlink"), ISO_8859_1);
        assertEquals(300, overwritten.length());
        assertFalse(overwritten.contains("secret"));
        assertTrue(Files.exists(outside.resolve("1111outside.txt")));
    }
}
