/*
 * Keeps search and pattern state in a lazily created singleton, beside stateless string cleanup
 * helpers. findIndex stores the text, key and hit position so findNextIndex can step on from the
 * last hit. compile or compilePattern must run before find, which reuses one Matcher for each
 * input.
 */
package com.fenneLin.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class TextMatcher {

	/**
	 * the singleton.
	 */
	private static TextMatcher instance = null;
	private Pattern pattern = null;
	private Matcher matcher = null;
	public static final String[] TEXT_PATTERNS = {
			"([^\\s]+(\\.(?i)(txt))$)", "([^\\s]+(\\.(?i)(umd))$)",
			"([^\\s]+(\\.(?i)(txt|umd))$)", "([^\\s]+(\\.(?i)(txt|umd|epub))$)" };
	/**
	 * for findIndex
	 */
	private String needle;
	private String text;
	private int matchIndex = -1;

	private TextMatcher() {
	}

	public static TextMatcher getInstance() {
		if (instance == null) {
			instance = new TextMatcher();
		}
		return instance;
	}

	/**
	 * Removes every whitespace character, not just those at the ends, so " a b\n" gives "ab".
	 */
	public static String removeWhitespace(final String text) {
		return Pattern.compile("[\\s]").matcher(text).replaceAll("").trim();
	}

	/**
	 * Runs of two or more of the same line break collapse to one "\r\n", so "\n\n\n" becomes
	 * "\r\n" while a lone "\n" is kept.
	 */
	public static String normalizeNewlines(final String text) {
		return Pattern.compile("(\r\n){2,}|(\r){2,}|(\n){2,}").matcher(text).replaceAll("\r\n");
	}

	/**
	 * Skips leading chars below the space character, such as tabs and line feeds, but keeps
	 * spaces.
	 */
	public static String trimLeadingControlChars(final String str) {
		int length = str.length();
		int index = 0;
		while(index < length && str.charAt(index) < ' ')
			index++;
		return index>0?str.substring(index, length):str;
	}

	// searches forward or backward from pos and remembers the match for findNextIndex
	public final int findIndex(String _text, int pos, String _key, boolean order) {
		this.text = _text;
		this.needle = _key;
		if (order) {
			matchIndex = this.text.indexOf(needle, pos);
		} else {
			matchIndex = this.text.lastIndexOf(needle, pos);
		}
		return matchIndex;
	}

	/**
	 * Steps one char past the last hit, so overlapping hits count: in "aaa", "aa" is found at 0
	 * and then at 1. After a miss, it keeps returning -1 until findIndex runs again.
	 */
	public final int findNextIndex(boolean order) {
		if(matchIndex==-1) return matchIndex;
		if (order) {
			matchIndex = text.indexOf(needle, matchIndex+1);
		} else {
			matchIndex = text.lastIndexOf(needle, matchIndex-1);
		}
		return matchIndex;
	}

	// without reg, '*' is a wildcard and '.' is literal
	public final boolean compile(String _pattern, boolean reg) {
		boolean ret = false;
		if (!reg) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < _pattern.length(); i++) {
				// Other regex characters pass through unescaped, so "a+b" still acts as a regex;
				// matching is case-insensitive either way.
				if (_pattern.charAt(i) == '*') {
					builder.append(".*");
				} else if (_pattern.charAt(i) == '.') {
					builder.append("\\.");
				} else {
					builder.append(_pattern.charAt(i));
				}
			}
			_pattern = builder.toString();
		}
		try {
			pattern = Pattern.compile(_pattern, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher("");
			ret = true;
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public final void compilePattern(String _pattern) {
		pattern = Pattern.compile(_pattern, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher("");
	}

	/**
	 * Looks for the pattern anywhere in input, not just as a whole-string match.
	 */
	public final boolean find(String input) {
		return matcher.reset(input).find();
	}

}
