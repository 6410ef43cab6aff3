package velvitra.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvitra.Fixtures.file;
import static velvitra.Fixtures.runMain;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDelete_1111Test {

    @TempDir
    Path tmp;

    @Test
    void consoleWipeDeletes1111FilesAtEveryLevel() throws Exception {
        file(tmp.resolve("1111top.txt"), "secret");
        file(tmp.resolve("keep.txt"), "keep");
        file(tmp.resolve("sub/1111nested.txt"), "secret");
        file(tmp.resolve("sub/a1111.txt"), "keep");

        String output = runMain(FileDelete_1111.class, tmp);

        assertTrue(output.contains("== deleted : 1111top.txt"), output);
        assertTrue(output.contains("== deleted : 1111nested.txt"), output);
        assertEquals(Set.of("keep.txt", "sub"), Set.of(tmp.toFile().list()));
        assertEquals(Set.of("a1111.txt"), Set.of(tmp.resolve("sub").toFile().list()));
    }
}
