/*
 * Drives File1111DeleteApp's window by typing a directory into its text field and pressing its
 * button. Files whose names start with 1111 are removed at every level below that directory, and
 * each removed path is written to the log. A directory that cannot be listed yields an alert whose
 * header is that path.
 */
package velvitra.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velvitra.Fixtures.closeAlert;
import static velvitra.Fixtures.file;
import static velvitra.Fixtures.onFx;
import static velvitra.Fixtures.runFx;
import static velvitra.Fixtures.show;
import static velvitra.Fixtures.waitFor;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

class File1111DeleteAppTest {

    @TempDir
    Path tmp;

    @Test
    void buttonWipes1111FilesBelowTheChosenDirectoryAndLogsThem() throws Exception {
        Path top = file(tmp.resolve("1111top.txt"), "secret");
        Path nested = file(tmp.resolve("sub/1111nested.txt"), "secret");
        file(tmp.resolve("keep.txt"), "keep");
        // Here 1111 is only at the end of the name, so this file must survive; only the start of a
        // name is matched.
        file(tmp.resolve("sub/keep1111.txt"), "keep");
        Parent root = show(File1111DeleteApp::new);
        TextArea log = (TextArea) root.lookup(".text-area");

        runFx(() -> {
            ((TextField) root.lookup(".text-field")).setText(tmp.toString());
            ((Button) root.lookup(".button")).fire();
        });
        // Each removed path is logged on its own line ending in a newline, so matching the newline
        // avoids a partial hit on a longer path.
        waitFor("the deleted paths in the log", () -> onFx(log::getText).contains(nested + "\n"));

        assertTrue(onFx(log::getText).contains(top + "\n"));
        assertEquals(Set.of("keep.txt", "sub"), Set.of(tmp.toFile().list()));
        assertEquals(Set.of("keep1111.txt"), Set.of(tmp.resolve("sub").toFile().list()));
        runFx(root.getScene().getWindow()::hide);
    }

    @Test
    void directoryThatCannotBeListedGivesAnErrorAlert() throws Exception {
        Path missing = tmp.resolve("missing");
        Parent root = show(File1111DeleteApp::new);

        runFx(() -> ((TextField) root.lookup(".text-field")).setText(missing.toString()));
        // The press is posted without waiting so the test thread stays free to close the error
        // alert it raises.
        Platform.runLater(((Button) root.lookup(".button"))::fire);

        assertEquals(missing.toString(), closeAlert());
        runFx(root.getScene().getWindow()::hide);
    }
}
