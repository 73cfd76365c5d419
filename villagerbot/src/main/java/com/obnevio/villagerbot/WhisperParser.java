/*
 * Pulls the sender name and message text out of a chat line by trying several whisper formats in
 * turn. Formatting codes are removed first, and the first pattern that matches the whole line
 * wins. Any input that is null, blank or unmatched gives an empty result.
 */
package com.obnevio.villagerbot;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WhisperParser {
	/**
	 * Order matters: "Steve whispers to you: hi" would also match the second pattern, with "to
	 * you: hi" as the message. Example for the last pattern: "[Steve -> me] hi" gives Steve and
	 * hi.
	 */
	private static final Pattern[] FORMATS = {
			Pattern.compile("^(.+?) whispers to you[: ]+(.+)$", Pattern.CASE_INSENSITIVE),
			Pattern.compile("^(.+?) whispers[: ]+(.+)$", Pattern.CASE_INSENSITIVE),
			Pattern.compile("^from (.+?)[: ]+(.+)$", Pattern.CASE_INSENSITIVE),
			Pattern.compile("^\\[?(.+?) -> (?:me|you)[\\]: ]+(.+)$", Pattern.CASE_INSENSITIVE)
	};

	private WhisperParser() {
	}

	static Optional<Whisper> parse(String text) {
		if (text == null || text.isBlank()) {
			return Optional.empty();
		}
		// Removes each section sign followed by a code character, in either case, so that colour
		// codes cannot block the anchored patterns.
		String clean = text.replaceAll("(?i)§[0-9a-fk-or]", "").trim();
		for (Pattern format : FORMATS) {
			Matcher matcher = format.matcher(clean);
			if (matcher.matches()) {
				return Optional.of(new Whisper(matcher.group(1).trim(), matcher.group(2).trim()));
			}
		}
		return Optional.empty();
	}

	record Whisper(String senderName, String message) {
	}
}
