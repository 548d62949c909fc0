/*
 * Checks the regex that SequenceToRegex4SDF builds for a run of one repeated date-pattern
 * character. It covers numeric letters, the month, text fields, the zone, the dot, literal
 * characters, quotes and backslash. It ends by joining several runs into a yyyy-MM-dd pattern.
 */
package ch.qos.logback.core.rolling.helper;

import static org.junit.Assert.*;

import org.junit.Test;

public class SequenceToRegex4SDFTest {

	/**
	 * The constructor counts the first occurrence, so inc runs occurrences - 1 times; for example,
	 * 3 means two inc calls.
	 */
	private static String regex(char c, int occurrences) {
		SequenceToRegex4SDF s = new SequenceToRegex4SDF(c);
		for (int i = 1; i < occurrences; i++) {
			s.inc();
		}
		return s.toRegex();
	}

	@Test
	public void numericLettersGiveOneDigitPerOccurrence() {
		for (char c : "SdsymHDFwWKkh".toCharArray()) {
			assertEquals("letter " + c, "\\d{3}", regex(c, 3));
		}
		assertEquals("\\d{1}", regex('y', 1));
	}

	@Test
	public void monthIsDigitsUpToTwoLettersThenAnything() {
		assertEquals("\\d{2}", regex('M', 2));
		// Three or more M letters stand for a textual month in SimpleDateFormat, so the pattern
		// accepts any text.
		assertEquals(".*", regex('M', 3));
	}

	@Test
	public void textualFieldsZoneAndDotHaveTheirOwnPatterns() {
		String zone = regex('Z', 1);
		assertTrue("+0100".matches(zone) && "-0530".matches(zone));
		assertFalse("0100".matches(zone) || "+100".matches(zone));
		assertEquals("\\.", regex('.', 1));
		assertEquals(".{2}", regex('a', 1));
		assertEquals(".*", regex('G', 1));
		assertEquals(".*", regex('z', 1));
		assertEquals(".{2,12}", regex('E', 4));
	}

	@Test
	public void otherCharactersAreLiteralAndQuotesOrBackslashesAreChecked() {
		assertEquals("-", regex('-', 1));
		assertEquals("_{3}", regex('_', 3));
		// A single quote yields an empty regex, while two quotes or a backslash make regex throw
		// IllegalStateException.
		assertEquals("", regex('\'', 1));
		for (String bad : new String[] {"''", "\\"}) {
			try {
				regex(bad.charAt(0), bad.length());
				fail("no exception for " + bad);
			} catch (IllegalStateException expected) {
			}
		}
		String date = regex('y', 4) + regex('-', 1) + regex('M', 2) + regex('-', 1) + regex('d', 2);
		assertTrue("2024-01-31".matches(date));
		// This fails because \d{2} needs two month digits and "1" has one.
		assertFalse("2024-1-31".matches(date));
	}
}
