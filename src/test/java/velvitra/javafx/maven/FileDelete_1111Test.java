/*
 * Runs FileDelete_1111's main in a child JVM with the temporary directory as its working
 * directory. It checks that the 1111-named file at the top level is removed and that a 1111 file
 * in a subdirectory is left alone. A hard link made beforehand shows that the removed file's bytes
 * were overwritten in place.
 */
package velvitra.javafx.maven;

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
	void olderConsoleWipeDeletesOnlyTopLevel1111Files() throws Exception {
		Path secret = file(tmp.resolve("1111secret.txt"), "secret".repeat(50));
		file(tmp.resolve("keep.txt"), "keep");
		Path nested = file(tmp.resolve("sub/1111nested.txt"), "nested");
		// The hard link shares the file's data, so its contents can still be read once the name is
		// deleted; 50 repeats of the six-letter word give the 300 bytes checked below.
		Path hardLink = Files.createLink(tmp.resolve("sub/hardlink"), secret);

		String output = runMain(FileDelete_1111.class, tmp);

		assertTrue(output.contains("== deleted : 1111secret.txt"), output);
		assertEquals(Set.of("keep.txt", "sub"), Set.of(tmp.toFile().list()));
		assertTrue(Files.exists(nested));
		// The whole length was overwritten in place.
		String overwritten = Files.readString(hardLink, ISO_8859_1);
		assertEquals(300, overwritten.length());
		assertFalse(overwritten.contains("secret"));
	}
}
