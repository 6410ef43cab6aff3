/*
 * JavaFX window that runs JarValidityChecker on a directory that is typed or dropped into a text
 * field, which defaults to the user's .m2/repository. The app registers itself as the checker's
 * LoggingCallback, and append forwards each line to the log area through Platform.runLater,
 * because scans run on a background daemon thread. One button starts a scan or, while a scan is
 * running, asks it to stop; the other clears out the folders that hold broken jars, and it is
 * refused while a scan is running. createContent builds the layout and wires the handlers before
 * start shows the stage.
 */
package velvitra.javafx.maven;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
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

public class MavenRepositoryJarValidityCheckApp extends Application implements LoggingCallback {

	private TextField dirField = new TextField("");
	private Button execBtn = new Button("jar파일 검사/중지");
	private Button deleteBtn = new Button("깨진 jar의 디렉토리 삭제");
	
	private TextArea loggingArea = new TextArea("");
	
	/**
	 * A single instance serves both buttons, so deletion uses the list from the most recent check.
	 */
	private JarValidityChecker jarValidityChecker = new JarValidityChecker();
	
	private Parent createContent() {
		String pillButtonCss = MavenRepositoryJarValidityCheckApp.class.getResource("PillButton.css").toExternalForm();
		
		//# buttons
		execBtn.getStyleClass().add("center-pill");
		deleteBtn.getStyleClass().add("center-pill");
		
		// A huge maximum size, together with Hgrow ALWAYS, lets both buttons stretch to fill the
		// row equally.
		execBtn.setMaxWidth(1e9);
		execBtn.setMaxHeight(1e9);
		deleteBtn.setMaxWidth(1e9);
		deleteBtn.setMaxHeight(1e9);
		
		HBox hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setFillHeight(true);
		
		HBox.setHgrow(execBtn, Priority.ALWAYS);
		HBox.setHgrow(deleteBtn, Priority.ALWAYS);
		
		hbox.getChildren().addAll(execBtn, deleteBtn);
		hbox.getStylesheets().add(pillButtonCss);
		
		//# logging area
		VBox vbox = new VBox();
		vbox.setAlignment(Pos.CENTER);
		vbox.setFillWidth(true);
		VBox.setVgrow(loggingArea, Priority.ALWAYS);
		
		loggingArea.setMaxWidth(1e9);
		loggingArea.setMaxHeight(1e9);
		
		dirField.setPromptText("체크할 디렉토리를 입력하세요.");
		dirField.setText(getRepositoryPath().getAbsolutePath());
		
		vbox.getChildren().addAll(hbox, dirField, loggingArea);
		vbox.getStylesheets().add(pillButtonCss);
		
		//# jarValidityChecker - callback
		jarValidityChecker.setCallback(this);
		
		//# btn-process
		btnProcess();
		
	    return vbox;
	}

	private void btnProcess() {
		// Transfer modes are accepted only when the drag carries files; other drags cannot drop
		// here.
		dirField.setOnDragOver(de -> {
            Dragboard board = de.getDragboard();
            if (board.hasFiles()) {
            	de.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            } else {
            	de.consume();
            }
        });
	
		dirField.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
	            Dragboard db = event.getDragboard();
	            boolean success = false;
	            if (db.hasFiles()) {
	            	// When several files are dropped, each one overwrites the field, so the last
	            	// path remains.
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
        
		execBtn.setOnAction(event -> {
			// One button toggles the action: while a scan is running it only sets the stop flag,
			// and the worker thread ends on its own at the next file or directory.
			if(jarValidityChecker.isRunning()) {
				jarValidityChecker.setToStop(true);
			} else {
				// Each scan gets a fresh thread so the FX thread stays responsive, and the daemon
				// flag keeps a running scan from holding the JVM open after the window closes.
				Thread t = new Thread() {
					public void run() {
						try {
							// Cleared on the FX thread, ahead of the lines the check appends there.
							Platform.runLater(() -> loggingArea.setText(""));
							jarValidityChecker.check(dirField.getText());
						} catch (IOException e) {
							e.printStackTrace();
							
							Alert alert = new Alert(Alert.AlertType.ERROR);
							alert.setTitle("Error Dialog");
							alert.setHeaderText(e.getMessage());
							alert.setContentText(e.toString());

							alert.showAndWait();
						}
					}
				};
				
				t.setDaemon(true);
				t.start();
			}
		});
		
		deleteBtn.setOnAction(event -> {
			// Blocking deletion during a scan keeps it from acting on a list that is still being
			// filled.
			if(jarValidityChecker.isRunning()) {
				//아직 실행중입니다.
				
				final Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("Oooooops");
				alert.setHeaderText("지금 돌고 있네요.");
				alert.setContentText("다 끝난다음에 하던가, 중단시킨후에 하세요.");

				alert.showAndWait();
			} else {
				// Deletion runs on the FX thread, and its log lines are queued through runLater,
				// so they appear after it returns.
				jarValidityChecker.deleteInvalidJarDirectories();
			}
		});
	}
	
	private File getRepositoryPath() {
		String home = System.getProperty("user.home");
		
		Path path = Paths.get(home, ".m2", "repository");
		
		return path.toFile();
	}
	
	private void getRandomBytes(byte[] bytes) {
		Random r = new Random();
		r.nextBytes(bytes);
		
		Stream.of(bytes).forEach(System.out::println);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		Scene scene = new Scene(createContent());
		
		primaryStage.setScene(scene);
		primaryStage.setTitle("maven repository에서 깨진 jar파일 지우기 by 민수(minsu@mail.example)");
		primaryStage.setWidth(1000);
		primaryStage.setHeight(400);
		
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void append(String message) {
		// append can be called from the scan thread; runLater applies the text on the FX thread in
		// the order of the calls.
		Platform.runLater(() -> {
			loggingArea.appendText(message + "\n");
		});
	}
}
