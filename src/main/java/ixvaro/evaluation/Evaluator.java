/*
 * Scores a system's sentence-level answers against gold answers read from two quoted CSV files and
 * writes the scores to a text file. The command line picks one of two modes. Detection checks how
 * well AMBIGUOUS labels agree. Resolution compares answer strings by character-set Jaccard
 * similarity, once at a perfect-match threshold and once at a partial one. Both modes use getIndex
 * to turn each file into an id-to-answer map, with getCells pulling the first two quoted cells of
 * each line, and then derive precision and recall from a count of matched ids.
 */
package ixvaro.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ixvaro.utils.FileHandler;

public class Evaluator {

	Map<String, String> index;
	
	public static void main(String[] args) throws Exception {
		String systemDetectionFile = "";
		String goldDetectionFile = "";
		String systemDisambiguationFile = "";
		String goldDisambiguationFile = "";
		boolean detection = true;
		// Exactly three arguments are accepted, and any first argument other than -detection, such
		// as -resolution, selects the resolution mode.
		if (args.length == 3) {
			if (args[0].equals("-detection")) {
				systemDetectionFile = args[1];
				goldDetectionFile = args[2];
			}
			else {
				detection = false;
				systemDisambiguationFile = args[1];
				goldDisambiguationFile = args[2];
			}
		} 
		else {
			String usage1 = "java -jar -detection system_detection.csv gold_detection.csv";
			String usage2 = "java -jar -resolution system_resolution.csv gold_resolution.csv";
			throw new Exception(String.format("Usages should be either \n 1) <%s>, or \n 2) <%s>\n", usage1, usage2));
		}
		
		String results = "";
		List<String> gold = new ArrayList<String>();
		List<String> sys = new ArrayList<String>();
		
		if (detection) {
			gold = FileHandler.readFromFile(goldDetectionFile);
			sys = FileHandler.readFromFile(systemDetectionFile);
			results = evaluateDetection(gold, sys);
			// The report goes to a fixed file name in the working directory.
			FileHandler.writeToFile("detection_evaluation.txt", results);
		}
			
		if (!detection) {
			gold = FileHandler.readFromFile(goldDisambiguationFile);
			sys = FileHandler.readFromFile(systemDisambiguationFile);
			// Both thresholds are scored on the same inputs and their reports are concatenated,
			// perfect match first.
			results = evaluateDisambiguation(gold, sys, 1.0);
			results += evaluateDisambiguation(gold, sys, 0.7);
			FileHandler.writeToFile("disambiguation_evaluation.txt", results);
		}
	}
	
	/**
	 * Precision divides hits by the system's AMBIGUOUS count and recall divides them by the gold
	 * AMBIGUOUS count; hits can exceed neither, so an empty count gives 0/0, which in double
	 * arithmetic is NaN rather than an exception.
	 */
	private static String evaluateDetection(List<String> gold, List<String> sys) {
		
		int goldAmbiguousSentences = 0;
		int sysAmbiguousSentences = 0;
		Map<String, String> system_results = getIndex(sys);
		Map<String, String> gold_results = getIndex(gold);
		
		for (Map.Entry<String, String> entry : getIndex(gold).entrySet()) {
			String answer = entry.getValue();
			if (answer.equalsIgnoreCase("AMBIGUOUS"))
				goldAmbiguousSentences++;
		}
		
		int tp = 0;
		
		for (Map.Entry<String, String> entry : system_results.entrySet()) {
			String sentId = entry.getKey();
			String answer = entry.getValue();
			
			if (answer.equalsIgnoreCase("AMBIGUOUS"))
				sysAmbiguousSentences++;
		
			String goldAnswer = gold_results.get(sentId);
			// A hit needs AMBIGUOUS in both the system and the gold answer, in any case; an id
			// missing from gold is no hit.
			if (answer.equalsIgnoreCase("AMBIGUOUS")) {
				if (answer.equalsIgnoreCase(goldAnswer)) 
					tp++;
			}
		}
		StringBuilder results = new StringBuilder();
		
		double precision = (double) tp/sysAmbiguousSentences;
		double recall = (double) tp/goldAmbiguousSentences;
		results.append("Precision (Detection) = " + precision);
		results.append("\n");
		results.append("Recall (Detection) = " + recall);
		results.append("\n");
		return results.toString();
	}


	/**
	 * Precision is taken over every system id, including ids absent from gold, and recall over
	 * every gold id; with 4 system ids, 5 gold ids and 3 matches, precision is 0.75 and recall
	 * 0.6.
	 */
	private static String evaluateDisambiguation(List<String> gold, List<String> sys, double threshold) {
		Map<String, String> system_results = getIndex(sys);
		Map<String, String> gold_results = getIndex(gold);
		int totalAttempted = system_results.size();
		int totalGold = gold_results.size();
		
		int tp = 0;
		
		for (Map.Entry<String, String> entry : system_results.entrySet()) {
			String sentId = entry.getKey();
			String answer = entry.getValue();
			
			String goldAnswer = gold_results.get(sentId);
			// A threshold of 1.0 needs identical character sets, not identical strings, so
			// reordered or repeated characters still count as a match.
			if (goldAnswer != null && JaccardIndex(goldAnswer, answer) >= threshold) 
				tp++;
		}
		StringBuilder results = new StringBuilder();
		
		double precision = (double) tp/totalAttempted;
		double recall = (double) tp/totalGold;
		// The heading is chosen by exact comparison with 1.0, so any other threshold is reported
		// as partial matching.
		if (threshold == 1.0) {
			results.append("Resolution results with perfect matching");
			results.append("\n");
		}
		else {
			results.append("Resolution results with partial matching");
			results.append("\n");
		}
		results.append("Precision (Resolution) = " + precision);
		results.append("\n");
		results.append("Recall (Resolution) = " + recall);
		results.append("\n");
		return results.toString();
	}

	// Character-set Jaccard similarity of the two strings, ignoring spaces; two empty ones are identical
	private static double JaccardIndex(String s1, String s2) {
		
		s1 = s1.replaceAll(" ", "");
		s2 = s2.replaceAll(" ", "");
		List<Character> c1 = new ArrayList<Character>();
		for(char c : s1.toCharArray())
		    c1.add(c);

		List<Character> c2 = new ArrayList<Character>();
		for(char c : s2.toCharArray())
		    c2.add(c);
		
		// Duplicates kept by retainAll are collapsed by the TreeSet, so only distinct characters
		// count: "ab c" against "abd" gives intersection {a,b} over union {a,b,c,d}, that is 0.5.
		List<Character> intersection = new ArrayList<Character>(c1);
		intersection.retainAll(c2);
		Set<Character> intersectionUnique = new TreeSet<Character>(intersection);

		Set<Character> union = new TreeSet<Character>(c1);
		union.addAll(c2);
		
		return union.isEmpty() ? 1.0 : (double)intersectionUnique.size()/union.size();
	}

	// Maps sentence id to answer, skipping the header line
	private static Map<String, String> getIndex(List<String> answers) {
		// A repeated id keeps the answer from its last line, and an empty list throws at remove(0)
		// because there is no header to drop.
		Map<String, String>index = new HashMap<String, String>();
        List<String> lines = new ArrayList<String>(answers);
        lines.remove(0);
        for (String line : lines){
            List<String> items = getCells(line);
            index.put(items.get(0), items.get(1));
        }
        return index;
	}
	
	private static List<String> getCells(String line) {
        List<String> cells = new ArrayList<String>();
        // The first cell lies between the first two quotes and the second starts after the third,
        // so text between the cells, such as the separating comma, is skipped.
        int ind1 = line.indexOf("\"");
        int ind2 = line.indexOf("\"", ind1+1);
        int ind3 = line.indexOf("\"", ind2+1);
        // The second cell ends at a quote found only in the last two characters and after its opening
        // quote, so each line must close with a quote, optionally followed by one character;
        // "s1","AMBIGUOUS" gives cells s1 and AMBIGUOUS, and "s1","" gives s1 and an empty answer.
        int ind4 = line.indexOf("\"", Math.max(ind3 + 1, line.length() - 2));
        cells.add(line.substring(ind1+1,ind2));
        cells.add(line.substring(ind3+1, ind4));
        return cells;
    }
}
