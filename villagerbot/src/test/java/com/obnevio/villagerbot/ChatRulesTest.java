/*
 * Pins down how chat text becomes movement plans and single actions, and how whisper lines split
 * into sender and message. The plan helper renders each step as an optional "not ", the action
 * name, "x" and the repetition count, so a whole parse compares as one list of strings such as
 * "not JUMPx1".
 */
package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import com.obnevio.villagerbot.ChatCommandParser.Action;
import org.junit.jupiter.api.Test;

class ChatRulesTest {
	private static List<String> plan(String message) {
		return ChatCommandParser.parsePlan(message).steps().stream()
				.map(step -> (step.instruction().negated() ? "not " : "") + step.instruction().action() + "x" + step.repetitions()).toList();
	}

	@Test
	void repeatsAreReadInEachFormAndBounded() {
		assertEquals(List.of("JUMPx3"), plan("jump 3 times"));
		assertEquals(List.of("JUMPx4"), plan("jump x4"));
		assertEquals(List.of("JUMPx4"), plan("do 4 jumps"));
		assertEquals(List.of("NODx3"), plan("nod thrice"));
		// A request for 99 spins comes back as 30, and in the next case 0 crouches comes back as
		// 1.
		assertEquals(List.of("SPIN_360x30"), plan("spin 99x"));
		assertEquals(List.of("CROUCHx1"), plan("crouch 0 times"));
	}

	@Test
	void connectorsSplitStepsAndUnknownClausesAreDropped() {
		assertEquals(List.of("JUMPx1", "WAVEx1", "NODx1"), plan("hey bot please jump then wave at me and nod"));
		// An unknown clause such as "and sing" is dropped without losing the steps before it.
		assertEquals(List.of("JUMPx2"), plan("jump twice and sing"));
		assertEquals(List.of("CROUCHx1", "TURN_AROUNDx1"), plan("crouch after that turn around"));
		assertEquals(List.of(), plan("walk away from me"));
	}

	@Test
	void negationMarksTheStepAndHidesItFromParse() {
		assertEquals(List.of("not JUMPx1"), plan("don't jump"));
		assertEquals(List.of("not STOPx1"), plan("stop moving"));
		// parse returns NONE for a negated command, yet "don't move" still maps to STOP, and
		// "cannot jump high" also gives NONE.
		assertEquals(Action.NONE, ChatCommandParser.parse("can you not jump"));
		assertEquals(Action.STOP, ChatCommandParser.parse("stop moving"));
		assertEquals(Action.STOP, ChatCommandParser.parse("don't move"));
		assertEquals(Action.NONE, ChatCommandParser.parse("cannot jump high"));
		assertEquals(Action.COME_TO_PLAYER, ChatCommandParser.parse("could you come here please"));
	}

	@Test
	void whisperFormatsGiveSenderAndMessage() {
		WhisperParser.Whisper expected = new WhisperParser.Whisper("Alex", "come here");
		assertEquals(Optional.of(expected), WhisperParser.parse("Alex whispers to you: come here"));
		// The § formatting codes around the name are removed, so all four whisper formats yield
		// the same Whisper.
		assertEquals(Optional.of(expected), WhisperParser.parse("§bAlex§r whispers: come here"));
		assertEquals(Optional.of(expected), WhisperParser.parse("From Alex: come here"));
		assertEquals(Optional.of(expected), WhisperParser.parse("[Alex -> me] come here"));
		assertEquals(Optional.empty(), WhisperParser.parse("Alex joined the game"));
	}
}
