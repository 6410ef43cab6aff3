/*
 * Scans a single file, or a whole directory tree for files ending in .jar, by opening each one as
 * a zip and reading from every entry; any file that throws along the way is added to
 * invalidJarFiles. check resets state, walks the tree through checkDir and checkFile, then reports
 * the broken files and their distinct parent folders through the optional LoggingCallback. The
 * volatile toStop flag is polled on entry to each directory and file, so another thread can end a
 * scan early, and isRunning lets callers see that a scan is in progress.
 * deleteInvalidJarDirectories works from the list the last check left behind.
 */
package velvitra.javafx.maven;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class JarValidityChecker {
	/**
	 * Optional receiver for log lines; callback(String) skips it when null, leaving only console
	 * output.
	 */
	private LoggingCallback callback; 
	/**
	 * Written from another thread through setToStop and volatile so the scanning thread sees the
	 * change at its next checkDir or checkFile entry.
	 */
	private volatile boolean toStop = false;
	private volatile boolean isRunning = false;
	
	/**
	 * Console entry point that scans the local Maven repository with no callback set, so every
	 * result goes to standard output.
	 */
	public static void main(String[] args) throws Exception {
		JarValidityChecker main = new JarValidityChecker();
		
		System.out.println("== 시작.");
		File repositoryPath = main.getRepositoryPath();

		main.check(repositoryPath);
		
		System.out.println("== 깨진 jar파일들");
		main.invalidJarFiles.forEach(f -> System.out.println(f));
		
		System.out.println("== 깨진 jar 디렉토리들");
		// Several broken jars in one version folder print that folder once because of distinct.
		main.invalidJarFiles.stream().map(f -> f.getParentFile()).distinct().forEach(System.out::println);
	}
	
	/**
	 * Cleared by init at the start of each check; getInvalidJarFiles hands out this same list, so
	 * a later check changes what earlier callers hold.
	 */
	private List<File> invalidJarFiles = new ArrayList<>();
	
	/**
	 * 파일 경로로 부터 실행
	 * @param pathname
	 * @throws IOException
	 */
	public void check(String pathname) throws IOException {
		check(new File(pathname));
	}
	
	/**
	 * 파일이나 디렉토리로 부터 실행
	 * @param file
	 * @throws IOException
	 */
	public synchronized void check(File file) throws IOException {
		// Resetting first keeps results from the previous run out of this one, and it also drops
		// any stop request made before the scan began.
		init();
		
		try {
			isRunning = true;
			
			// A path that is not a directory is checked whatever its extension; a missing path
			// fails to open in checkFile and is recorded as broken.
			if(file.isDirectory()) {
				checkDir(file);
			} else {
				checkFile(file);
			}
	
			// A stopped run skips the summary because its list covers only part of the tree.
			if(!toStop) {
				System.out.println("== 깨진 jar파일들");
				callback("== 깨진 jar파일들");
				invalidJarFiles.forEach(f -> callback(f.getAbsolutePath()));
				System.out.println("== 깨진 jar 디렉토리들");
				callback("== 삭제할 디렉토리들");
				invalidJarFiles.stream().map(f -> f.getParentFile()).distinct().forEach(f -> callback(f.getAbsolutePath()));
			}
			
		} finally {
			// Clearing the flags in finally means isRunning cannot stay true after an exception
			// and keep blocking deletion in the UI.
			isRunning = false;
			toStop = false;
		}
	}
	
	private void init() {
		invalidJarFiles.clear();
		
		toStop = false;
		isRunning = false;
	}
	
	/**
	 * 결과얻기
	 * @return
	 */
	public List<File> getInvalidJarFiles() {
		return invalidJarFiles;
	}

	private File getRepositoryPath() {
		String home = System.getProperty("user.home");
		
		Path path = Paths.get(home, ".m2", "repository");
		
		return path.toFile();
	}
	
	private void checkDir(File dir) {
		if(toStop) return;
		
		try(Stream<Path> paths = Files.list(dir.toPath())) {
			// Files.list covers one level, and the recursion handles subdirectories. The .jar
			// match ignores case, so "A.JAR" counts. An exception thrown while listing ends this
			// directory only. The try closes the listing.
			paths.forEach(path -> {
				File file = path.toFile();
				
				if(file.isDirectory()) {
					checkDir(file);
				} else if(file.getName().toLowerCase().endsWith(".jar")) {
					checkFile(file);
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true once every entry opened and was read. It returns false after a stop, without
	 * recording the file, and false on any exception, recording the file: a ZipException is logged
	 * as "NG 1", and anything else as "NG 2" with a stack trace.
	 */
	private boolean checkFile(File file) {
		if(toStop) return false;

		ZipFile zipFile = null;
		
		try {
			zipFile = new ZipFile(file);

			Enumeration<? extends ZipEntry> e = zipFile.entries();
			
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				entry.getName();
				InputStream is = zipFile.getInputStream(entry);
				
				// Reading from each entry stream runs its decompression, rather than relying only
				// on the directory read when the ZipFile opened.
				is.read(new byte[is.available()]);
				is.close();
			}
			
			System.out.println(file.getAbsolutePath());
			callback(file.getAbsolutePath());
			
			return true;
			
		} catch(ZipException ex) {
			invalidJarFiles.add(file);
			System.out.println("NG => " + file.getAbsolutePath());
			callback("NG 1 => " + file.getAbsolutePath());
			
			return false;
		} catch(Exception e) {
			invalidJarFiles.add(file);
			System.out.println("NG 2 => " + file.getAbsolutePath());
			callback("NG 2 => " + file.getAbsolutePath());
			e.printStackTrace();
			
			return false;
		} finally {
			// Runs on every exit, including both early returns, so no file handle stays open
			// during a long scan.
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 안씀.
	 * @return
	 * @throws IOException
	 */
	@Deprecated
	boolean check2_noUse() throws IOException {
		try {
			File f = new File("e:/jackson-databind-2.4.4.jar");
		
	        JarFile jf = new JarFile(f, true);
	        
	        Enumeration<JarEntry> enu = jf.entries();

	        while (enu.hasMoreElements()) {
	            JarEntry elem = enu.nextElement();
	            elem.getName();
	            InputStream is = jf.getInputStream(elem);
	            int size = is.available();
	            is.read(new byte[size]);
	            is.close();
	        }
	        
	        System.out.println("== OK");
	        
	        return true;
	        
		} catch(ZipException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 중지 실행.
	 * @param stop
	 */
	public void setToStop(boolean stop) {
		// Because the flag is only checked between files, a jar that is already being read
		// finishes before the scan stops.
		toStop = stop;
	}

	/**
	 * UI 콜백
	 * @param callback
	 */
	public void setCallback(LoggingCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 실행 상태를 돌려준다.
	 * @return
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 체크된 깨진 Jar 파일들의 부모 디렉토리를 삭제시킨다.
	 */
	public void deleteInvalidJarDirectories() {
		// For each distinct parent of a broken jar, deletes every direct entry in that folder but
		// keeps the folder itself. A failed delete, such as a non-empty subfolder, is logged and
		// the loop moves on. With no prior check, only the start and end lines appear.
		callback("== 삭제 시작 ==");
		invalidJarFiles.stream().map(f -> f.getParentFile()).distinct().forEach(f -> {
			try(Stream<Path> paths = Files.list(f.toPath())) {
				paths.forEach(p -> {
					try {
						Files.delete(p);
					} catch (IOException e1) {
						e1.printStackTrace();
						
						callback("* 삭제 실패 : " + f);
					}
				});
				
				// Logged even when some deletes inside the folder failed.
				callback("디렉토리내 파일 삭제 : " + f);
			} catch(Exception e) {
				e.printStackTrace();
				
				callback("* 삭제 실패 : " + f);
			}
		});
		callback("== 끝. ==");
	}
	
	/**
	 * 콜백 유틸
	 * @param s
	 */
	private void callback(String s) {
		if(callback != null) {
			callback.append(s);
		}
	}

}
