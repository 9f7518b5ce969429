package ixvaro.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String content) throws Exception {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
		return file.getPath();
	}

	// Runs the program as a user does and returns the result file it wrote in the current folder
	private String run(String resultFile, String... args) throws Exception {
		Path result = Paths.get(resultFile);
		try {
			Evaluator.main(args);
			return Files.readString(result, StandardCharsets.UTF_8);
		} finally {
			Files.deleteIfExists(result);
		}
	}

	@Test
	public void detectionCountsLowerCaseFlagsFromCrlfFile() throws Exception {
		String gold = write("gold.csv", "\"id\",\"answer\"\n\"s1\",\"AMBIGUOUS\"\n\"s2\",\"NOT_AMBIGUOUS\"\n"
				+ "\"s3\",\"AMBIGUOUS\"\n\"s4\",\"AMBIGUOUS\"\n");
		String sys = write("sys.csv", "\"id\",\"answer\"\r\n\"s1\",\"AMBIGUOUS\"\r\n\"s2\",\"AMBIGUOUS\"\r\n"
				+ "\"s3\",\"ambiguous\"\r\n\"s4\",\"NOT_AMBIGUOUS\"\r\n\"s5\",\"AMBIGUOUS\"\r\n");
		// s5 is not in gold, so it is a flag but no hit
		assertEquals("Precision (Detection) = 0.5\nRecall (Detection) = 0.6666666666666666\n",
				run("detection_evaluation.txt", "-detection", sys, gold));
	}

	@Test
	public void resolutionScoresPerfectThenPartialMatching() throws Exception {
		String gold = write("gold.csv", "\"id\",\"answer\"\n\"s1\",\"He sat by the river bank\"\n"
				+ "\"s2\",\"the river bank\"\n\"s3\",\"she kept money in the bank\"\n\"s4\",\"a bank of clouds\"\n");
		// s1 is exact, s2 is close (Jaccard 10/11), s3 shares no character with the gold answer,
		// s4 is empty and s5 is not in gold
		String sys = write("sys.csv", "\"id\",\"answer\"\n\"s1\",\"He sat by the river bank\"\n"
				+ "\"s2\",\"the river banks\"\n\"s3\",\"quz xw\"\n\"s4\",\"\"\n\"s5\",\"the river bank\"\n");
		assertEquals("Resolution results with perfect matching\n"
				+ "Precision (Resolution) = 0.2\nRecall (Resolution) = 0.25\n"
				+ "Resolution results with partial matching\n"
				+ "Precision (Resolution) = 0.4\nRecall (Resolution) = 0.5\n",
				run("disambiguation_evaluation.txt", "-resolution", sys, gold));
	}

	@Test
	public void otherArgumentCountGivesUsageAndWritesNothing() {
		Exception e = assertThrows(Exception.class, () -> Evaluator.main(new String[] { "-detection", "gold.csv" }));
		assertTrue(e.getMessage().startsWith("Usages should be either"));
		assertFalse(new File("detection_evaluation.txt").exists());
		assertFalse(new File("disambiguation_evaluation.txt").exists());
	}
}
