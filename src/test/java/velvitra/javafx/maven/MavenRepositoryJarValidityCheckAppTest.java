/*
 * Drives the jar-check window through its text field, its two buttons and its log area. A check
 * writes its results and summary into the log, and the log is changed only on the JavaFX thread.
 * Deletion then empties the broken jar's directory. A second test holds the worker on a named
 * pipe. It shows that a delete during a run raises an alert and that the check button then stops
 * the run.
 */
package velvitra.javafx.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvitra.Fixtures.closeAlert;
import static velvitra.Fixtures.file;
import static velvitra.Fixtures.goodJar;
import static velvitra.Fixtures.onFx;
import static velvitra.Fixtures.runFx;
import static velvitra.Fixtures.show;
import static velvitra.Fixtures.waitFor;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

class MavenRepositoryJarValidityCheckAppTest {

	@TempDir
	Path tmp;

	@Test
	void checkLogsBrokenJarAndDeleteEmptiesItsDirectory() throws Exception {
		Path good = goodJar(tmp.resolve("good/good-1.0.jar"));
		Path broken = file(tmp.resolve("broken/broken-1.0.jar"), "not a zip");
		Parent root = show(MavenRepositoryJarValidityCheckApp::new);
		TextArea log = (TextArea) root.lookup(".text-area");
		// The listener sets this if any change to the log's text comes from a thread other than
		// the JavaFX thread.
		AtomicBoolean changedOffFxThread = new AtomicBoolean();

		runFx(() -> {
			log.setText("earlier run");
			log.textProperty().addListener((o, before, after) -> {
				if (!Platform.isFxApplicationThread()) {
					changedOffFxThread.set(true);
				}
			});
			((TextField) root.lookup(".text-field")).setText(tmp.toString());
			button(root, "jar파일 검사/중지").fire();
		});
		// Matching the heading, the path and their newlines together waits for the whole summary,
		// not just the first result line.
		waitFor("the check's summary", () -> onFx(log::getText).contains("== 삭제할 디렉토리들\n" + broken.getParent() + "\n"));
		assertTrue(onFx(log::getText).contains("NG 1 => " + broken));
		assertFalse(changedOffFxThread.get());

		runFx(button(root, "깨진 jar의 디렉토리 삭제")::fire);
		waitFor("the end of deletion", () -> onFx(log::getText).contains("== 끝. =="));

		// An empty listing shows that the broken jar was removed while its directory was kept.
		assertEquals(0, broken.getParent().toFile().list().length);
		assertTrue(Files.exists(good));
		runFx(root.getScene().getWindow()::hide);
	}

	@Test
	void whileCheckRunsDeleteIsRefusedAndTheCheckButtonStopsIt() throws Exception {
		// A named pipe holds the worker inside the check until something writes to it.
		Path pipe = tmp.resolve("pipe.jar");
		// The host must provide mkfifo. The pipe's name ends in .jar so the checker opens it, and
		// opening a FIFO for reading blocks until a writer appears.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
		Parent root = show(MavenRepositoryJarValidityCheckApp::new);
		TextArea log = (TextArea) root.lookup(".text-area");
		Button execBtn = button(root, "jar파일 검사/중지");

		runFx(() -> {
			((TextField) root.lookup(".text-field")).setText(tmp.toString());
			execBtn.fire();
		});
		waitFor("the worker to block on the pipe", () -> checkerRunning("checkFile"));
		// The press is posted without waiting so the test thread stays free to find and close the
		// alert raised by the refused delete.
		Platform.runLater(button(root, "깨진 jar의 디렉토리 삭제")::fire);
		assertEquals("지금 돌고 있네요.", closeAlert());

		runFx(execBtn::fire);
		// Opening the pipe for writing and closing it at once releases the blocked reader, which
		// then finds an empty file and reports the pipe as broken.
		new FileOutputStream(pipe.toFile()).close();
		waitFor("the stopped run to end", () -> !checkerRunning("check"));

		String text = onFx(log::getText);
		assertTrue(text.contains("NG 1 => " + pipe), text);
		// The summary heading is absent, so the stopped run ended without writing it.
		assertFalse(text.contains("== 깨진 jar파일들"), text);
		runFx(root.getScene().getWindow()::hide);
	}

	/**
	 * Scans the stack of every live thread for a frame in the named JarValidityChecker method,
	 * which tells the test where the worker is without any hook in the app.
	 */
	private static boolean checkerRunning(String method) {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(
				e -> e.getClassName().equals(JarValidityChecker.class.getName()) && e.getMethodName().equals(method));
	}

	private static Button button(Parent root, String text) {
		return (Button) root.lookupAll(".button").stream()
				.filter(b -> text.equals(((Button) b).getText())).findFirst().orElseThrow();
	}
}
