package velvitra;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helpers: files and jars in a temporary tree, a program run in a child JVM, and work done
 * on the JavaFX thread.
 */
public final class Fixtures {

	private static boolean fxStarted;

	/** Writes text to the file, making its directories. */
	public static Path file(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	/** Writes a jar holding one entry. */
	public static Path goodJar(Path jar) throws IOException {
		Files.createDirectories(jar.getParent());
		try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar))) {
			jos.putNextEntry(new ZipEntry("a.txt"));
			jos.write('a');
		}
		return jar;
	}

	/** Runs the class's main in a child JVM, as a user runs it, and returns what it printed. */
	public static String runMain(Class<?> main, Path workDir, String... jvmOptions) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(List.of(jvmOptions));
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), main.getName()));
		Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
			throw new AssertionError(main.getName() + " failed:\n" + output);
		}
		return output;
	}

	/** Makes and starts the program on the JavaFX thread, as the launcher does, and returns its window's root. */
	public static Parent show(Callable<Application> app) throws Exception {
		return onFx(() -> {
			Stage stage = new Stage();
			app.call().start(stage);
			return stage.getScene().getRoot();
		});
	}

	/** Runs the work on the JavaFX thread and waits for it. */
	public static void runFx(Runnable work) throws Exception {
		onFx(() -> {
			work.run();
			return null;
		});
	}

	/** Runs the work on the JavaFX thread, starting the toolkit once, and returns its result. */
	public static <T> T onFx(Callable<T> work) throws Exception {
		synchronized (Fixtures.class) {
			if (!fxStarted) {
				Platform.startup(() -> {});
				Platform.setImplicitExit(false);
				fxStarted = true;
			}
		}
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/** Waits up to 30 seconds for the condition. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits for an alert, presses its OK button and returns its header. */
	public static String closeAlert() throws Exception {
		waitFor("an alert", () -> onFx(() -> alert() != null));
		return onFx(() -> {
			DialogPane alert = alert();
			((Button) alert.lookupButton(ButtonType.OK)).fire();
			return alert.getHeaderText();
		});
	}

	private static DialogPane alert() {
		return Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(DialogPane.class::isInstance)
				.map(DialogPane.class::cast).findFirst().orElse(null);
	}
}
