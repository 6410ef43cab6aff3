/*
 * JavaFX window that wipes and deletes files whose names begin with 1111 anywhere under a chosen
 * directory tree. createContent builds the layout, wires drag-and-drop into the path field and the
 * log area, sets the button handler and registers the window as the deleter's logging callback.
 * Pressing the button clears the log and passes the field text to FileDelete_1111. The deleter
 * then reports each removed path back through append.
 */
package velvitra.utils.file;

import java.io.IOException;
import java.util.Random;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import velvitra.javafx.maven.LoggingCallback;

public class File1111DeleteApp extends Application implements LoggingCallback {

    private TextField dirField = new TextField("");
    private Button execBtn = new Button("1111로 시작하는 파일 삭제");
    private TextArea loggingArea = new TextArea("");
    private FileDelete_1111 fileDeleter = new FileDelete_1111();

    private Parent createContent() {
        // Resolved relative to this class's package; if PillButton.css is missing, getResource
        // returns null and this line throws before any layout is built.
        String pillButtonCss = File1111DeleteApp.class.getResource("PillButton.css").toExternalForm();

        execBtn.getStyleClass().add("center-pill");
        // A Button's maximum size defaults to its preferred size, so this huge bound is what lets
        // the ALWAYS grow rule below stretch it across the row.
        execBtn.setMaxWidth(1_000_000_000);
        execBtn.setMaxHeight(1_000_000_000);

        HBox hbox = new HBox();
        hbox.setAlignment(Pos.CENTER);
        hbox.setFillHeight(true);
        HBox.setHgrow(execBtn, Priority.ALWAYS);
        hbox.getChildren().addAll(execBtn);
        hbox.getStylesheets().add(pillButtonCss);

        VBox vbox = new VBox();

        vbox.setAlignment(Pos.CENTER);
        vbox.setFillWidth(true);

        VBox.setVgrow(loggingArea, Priority.ALWAYS);

        // Same effectively unbounded maximum, so the log area can take all the space the VBox
        // gives it.
        loggingArea.setMaxWidth(1_000_000_000);
        loggingArea.setMaxHeight(1_000_000_000);

        dirField.setPromptText("1111 파일을 삭제할 디렉토리를 지정");
        vbox.getChildren().addAll(hbox, dirField, loggingArea);

        vbox.getStylesheets().add(pillButtonCss);

        // Both the field and the log accept dropped files, but either way only the field text
        // changes.
        setDnD(dirField);
        setDnD(loggingArea);

        // Registers this window so each deleted path is logged through append.
        fileDeleter.setCallback(this);

        btnProcess();

        return vbox;
    }

    private void setDnD(Node n) {
        n.setOnDragOver(de -> {
            Dragboard board = de.getDragboard();
            // Accepting only when files are present lets the drop handler rely on a file list;
            // other drags are refused.
            if (board.hasFiles()) {
                de.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            } else {
                de.consume();
            }
        });

        n.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    // Each dropped item overwrites the field in turn, so when several are dropped
                    // only the last one's path is kept.
                    db.getFiles().stream().forEach(f -> {
                        String path = f.getAbsolutePath();
                        System.out.println(path);

                        dirField.setText(path);
                    });
                }
                event.setDropCompleted(success);
                event.consume();
            }
        });
    }

    private void btnProcess() {
        execBtn.setOnAction((ActionEvent e) -> {
            try {
                // The log is cleared before each run; deletion runs on the FX thread, so the
                // window stays unresponsive until it returns.
                loggingArea.setText("");
                fileDeleter.delete1111(dirField.getText());
            } catch (IOException ex) {
                ex.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(ex.getMessage());
                alert.setContentText(ex.toString());
                alert.showAndWait();
            }
        });
    }

    private void getRandomBytes(byte[] bytes) {
        Random r = new Random();
        r.nextBytes(bytes);

        Stream.of(bytes).forEach(b -> System.out.println(b));
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        Scene scene = new Scene(createContent());
        primaryStage.setScene(scene);

        primaryStage.setTitle("1111로 시작하는 파일 지우기 by 갑돌(gapdol@mail.example)");
        primaryStage.setWidth(1000);
        primaryStage.setHeight(400);
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void append(String s) {
        // Lines are queued for the FX thread; when they come from the button handler they appear
        // only after the whole deletion has returned.
        Platform.runLater(() -> {
            loggingArea.appendText(s + "\n");
        });
    }
}
