/*
 * Exercises JarValidityChecker directly and through its console main. A file ending in .jar, in
 * any letter case, that is not a readable zip is reported as broken. A stop request made inside
 * the callback ends a run after its first report. Deletion removes the broken jars but keeps their
 * directories and all other files.
 */
package velvitra.javafx.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvitra.Fixtures.file;
import static velvitra.Fixtures.goodJar;
import static velvitra.Fixtures.runMain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarValidityCheckerTest {

	@TempDir
	Path tmp;

	@Test
	void findsBrokenJarsOfAnyCaseAndEmptiesOnlyTheirDirectories() throws Exception {
		Path good = goodJar(tmp.resolve("good/good-1.0.jar"));
		Path broken = file(tmp.resolve("broken/broken-1.0.jar"), "not a zip");
		Path upper = file(tmp.resolve("sub/deep/UPPER.JAR"), "not a zip either");
		// This file is no zip either, so only its extension keeps it out of the results.
		Path notJar = file(tmp.resolve("good/readme.txt"), "not a zip, not a jar");
		List<String> log = new ArrayList<>();
		JarValidityChecker checker = new JarValidityChecker();
		checker.setCallback(log::add);

		checker.check(tmp.toString());
		// Counting the entries of /proc/self/fd before and after an identical second run shows
		// whether check leaves directory listings open; this needs a /proc file system, as on
		// Linux.
		long openFiles = openFiles();
		checker.check(tmp.toString());

		assertEquals(openFiles, openFiles(), "directory listings left open");
		assertEquals(Set.of(broken.toFile(), upper.toFile()), new HashSet<>(checker.getInvalidJarFiles()));
		// Summary headings and directory paths each arrive as a separate callback line, which is
		// why whole-line contains matches work here.
		assertTrue(log.contains("== 삭제할 디렉토리들"), log.toString());
		assertTrue(log.contains(upper.getParent().toString()), log.toString());
		assertFalse(checker.isRunning());

		checker.deleteInvalidJarDirectories();

		assertFalse(Files.exists(broken));
		assertFalse(Files.exists(upper));
		// Only the jar goes; the directory it was in stays, now empty.
		assertTrue(Files.exists(broken.getParent()));
		assertTrue(Files.exists(good));
		assertTrue(Files.exists(notJar));
	}

	@Test
	void stopEndsTheRunEarlyWithoutSummaryAndTheNextRunIsWhole() throws Exception {
		for (int i = 0; i < 5; i++) {
			file(tmp.resolve("d" + i + "/broken.jar"), "not a zip");
		}
		List<String> log = new ArrayList<>();
		JarValidityChecker checker = new JarValidityChecker();
		checker.setCallback(line -> {
			log.add(line);
			// Stopping from inside the callback means the first reported line ends the run, so one
			// broken jar is recorded and no summary heading is logged.
			checker.setToStop(true);
		});

		checker.check(tmp.toFile());

		assertEquals(1, checker.getInvalidJarFiles().size());
		assertEquals(1, log.size(), log.toString());

		checker.setCallback(log::add);
		// The stop request set during the earlier run was never cleared here, yet this run covers
		// all five jars, so a new run does not carry over the old stop.
		checker.check(tmp.toFile());

		assertEquals(5, checker.getInvalidJarFiles().size());
		assertTrue(log.contains("== 깨진 jar파일들"), log.toString());
	}

	@Test
	void consoleRunNamesBrokenJarAndItsDirectory() throws Exception {
		Path repository = tmp.resolve("home/.m2/repository");
		goodJar(repository.resolve("org/good/1.0/good-1.0.jar"));
		Path broken = file(repository.resolve("org/broken/1.0/broken-1.0.jar"), "not a zip");

		// user.home is pointed into the temporary tree, so the main scans home/.m2/repository
		// there instead of the real one.
		String output = runMain(JarValidityChecker.class, tmp, "-Duser.home=" + tmp.resolve("home"));

		// lastIndexOf picks the final summary heading, so paths printed earlier as progress cannot
		// satisfy the checks below.
		String summary = output.substring(output.lastIndexOf("== 깨진 jar파일들"));
		assertTrue(summary.contains(broken + System.lineSeparator()), output);
		assertTrue(summary.contains("== 깨진 jar 디렉토리들" + System.lineSeparator() + broken.getParent()), output);
		assertFalse(summary.contains("good-1.0.jar"), output);
	}

	private static long openFiles() throws Exception {
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.count();
		}
	}
}
