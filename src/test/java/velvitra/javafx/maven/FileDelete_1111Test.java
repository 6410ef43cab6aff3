package velvitra.javafx.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
		file(tmp.resolve("1111secret.txt"), "secret");
		file(tmp.resolve("keep.txt"), "keep");
		Path nested = file(tmp.resolve("sub/1111nested.txt"), "nested");

		String output = runMain(FileDelete_1111.class, tmp);

		assertTrue(output.contains("== deleted : 1111secret.txt"), output);
		assertEquals(Set.of("keep.txt", "sub"), Set.of(tmp.toFile().list()));
		assertTrue(Files.exists(nested));
	}
}
