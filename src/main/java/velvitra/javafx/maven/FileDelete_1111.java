package velvitra.javafx.maven;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.stream.Stream;

public class FileDelete_1111
{
	public static void main(String[] args) throws IOException
	{
		FileDelete_1111 main = new FileDelete_1111();
		// An empty path resolves to the current working directory, so files starting with "1111"
		// there are wiped.
		main.delete1111("");
	}

	private byte[] getRandomBytes()
	{
		byte[] bytes = new byte[100];
		Random r = new Random();
		r.nextBytes(bytes);
		return bytes;
	}

	// Overwrites the file content, renames it to a random name and then deletes it.
	private void fileOverwrite(File f, byte[] bytes) throws IOException
	{
		// Not truncated: the whole former length is overwritten, 100 bytes at a time, and synced.
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		try {
			for (long i = 0, length = raf.length(); i < length; i += bytes.length) {
				raf.write(bytes);
			}
			raf.getFD().sync();
		}
		finally {
			raf.close();
		}
		File newFile = new File(f.getParentFile(), String.valueOf(new Random().nextLong()));
		if (!f.renameTo(newFile) || !newFile.delete()) {
			throw new IOException("삭제 실패 : " + f);
		}
	}

	// Wipes every regular file in the directory whose name starts with "1111".
	private void delete1111(String dir) throws IOException
	{
		// Only direct entries are listed; subdirectories are not entered. The try closes the listing.
		try (Stream<Path> paths = Files.list(Paths.get(dir))) {
			paths.forEach(p -> {
				File f = p.toFile();
				if (f.isFile() && f.getName().startsWith("1111")) {
					try {
						byte[] bytes = getRandomBytes();
						fileOverwrite(f, bytes);
						// f still holds the original path, so the name printed is the one before
						// renaming.
						System.out.println("== deleted : " + f.getName());
					}
					catch (IOException e) {
						// A failure on one file is only printed, and the loop moves on to the others.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
