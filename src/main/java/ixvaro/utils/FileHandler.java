package ixvaro.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FileHandler {

	// Every line of the file, header included, without line endings
	public static List<String> readFromFile(String path) throws IOException {
		return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
	}

	// Replaces the file's content with the given text
	public static void writeToFile(String path, String content) throws IOException {
		Files.writeString(Paths.get(path), content, StandardCharsets.UTF_8);
	}
}
