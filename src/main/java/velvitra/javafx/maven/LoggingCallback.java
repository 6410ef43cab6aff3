/*
 * Receives the checker's log lines one at a time, letting a UI show progress.
 */
package velvitra.javafx.maven;

public interface LoggingCallback {
	void append(String logMessage);
}
