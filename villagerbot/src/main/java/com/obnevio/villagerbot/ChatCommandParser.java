/*
 * Turns free chat into bot actions by normalizing text, stripping greetings and request phrasing,
 * and comparing what remains against fixed phrase lists, so anything not listed exactly yields
 * NONE. parsePlan splits a message into clauses on connectors such as then and and, pulls a repeat
 * count out of each, and keeps the clauses that map to an action. parseInstruction handles one
 * clause and checks negation before positive phrases, and parse reduces a plan to its first
 * action. All methods are static and keep no state.
 */
package com.obnevio.villagerbot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for player-directed chat. Only exact, known phrases are turned into commands.
 *
 * Examples:
 * - "please jump" -> Action.JUMP
 * - "go forward" -> Action.WALK_FORWARD
 * - "walk away from me" -> Action.NONE
 */
public final class ChatCommandParser {
    /**
     * NONE means nothing matched or a negated request was reduced away.
     */
    public enum Action {
        NONE,
        STOP,
        SPIN_360,
        TURN_AROUND,
        WALK_FORWARD,
        WALK_BACKWARD,
        STRAFE_LEFT,
        STRAFE_RIGHT,
        TURN_LEFT,
        TURN_RIGHT,
        JUMP,
        CROUCH,
        COME_TO_PLAYER,
        LOOK_AT_PLAYER,
        LOOK_UP,
        LOOK_DOWN,
        WAVE,
        NOD,
        SHAKE_HEAD,
        DANCE
    }

    /** A requested primitive (or explicit stop) and whether the phrase negated it. */
    public record Instruction(Action action, boolean negated) {
        /**
         * Shared no-match result, also returned by primaryInstruction for an empty plan.
         */
        private static final Instruction NONE = new Instruction(Action.NONE, false);
    }

    /** One step of a sequential chat plan and how often it is repeated. */
    public record PlannedInstruction(Instruction instruction, int repetitions) {}

    /** Ordered plan of parsed steps, e.g. "jump then wave at me". */
    public record CommandPlan(List<PlannedInstruction> steps) {
        /**
         * Shared empty plan returned whenever no clause yields an action.
         */
        private static final CommandPlan NONE = new CommandPlan(List.of());

        public Instruction primaryInstruction() {
            return steps.isEmpty() ? Instruction.NONE : steps.getFirst().instruction();
        }
    }

    /**
     * Count written after the clause with one or two digits, as in 3x or 5 times.
     */
    private static final Pattern DIGIT_REPEAT = Pattern.compile("\\b(\\d{1,2})\\s*(?:x|times?)\\b");
    /**
     * Count written as a leading x, as in x3.
     */
    private static final Pattern PREFIX_REPEAT = Pattern.compile("\\bx\\s*(\\d{1,2})\\b");
    /**
     * Count before a plural action word, optionally after do, as in do 3 jumps; the lookahead
     * leaves the action word in the clause.
     */
    private static final Pattern NUMBER_BEFORE_ACTION =
            Pattern.compile("\\b(?:do\\s+)?(\\d{1,2})\\s+(?=jumps?|hops?|crouches|sneaks|spins)");

    private ChatCommandParser() {
    }

    /** Returns only the first requested action, or NONE if it was negated; "stop moving" is a STOP. */
    public static Action parse(String message) {
        // Only the first clause counts: for dont jump then wave the first step is a negated JUMP,
        // so this returns NONE even though a wave follows, while stop then jump returns STOP.
        Instruction instruction = parsePlan(message).primaryInstruction();
        // A negated first step other than STOP yields NONE, so callers of parse cannot tell
        // "don't jump" from unknown text.
        return instruction.negated() && instruction.action() != Action.STOP ? Action.NONE : instruction.action();
    }

    /** Parses the ordered steps of a sequential chat plan. */
    public static CommandPlan parsePlan(String message) {
        // Openers come off the whole message first, e.g. hey bot can you jump then wave becomes
        // jump then wave; each clause is cleaned again by parseInstruction.
        String command = removeAddressAndPoliteness(normalize(message));
        command = removeRequestPrefix(command);
        if (command.isEmpty()) return CommandPlan.NONE;

        // Without this rewrite, jump and then wave would split at and, leaving a clause then wave
        // that matches nothing and is dropped.
        command = command.replace(" after that ", " then ")
                .replace(" followed by ", " then ")
                .replace(" and afterwards ", " then ")
                .replace(" and then ", " then ");
        List<PlannedInstruction> steps = new ArrayList<>();
        // The alternation tries and also before also and and, so jump and also wave gives the
        // clauses jump and wave rather than a leftover also wave.
        for (String rawClause : command.split("\\s+(?:then|and also|also|plus|and)\\s+")) {
            // The count is removed before matching, so jump 3 times reaches the phrase lists as
            // plain jump with count 3.
            Repeat repeat = extractRepeat(rawClause);
            String clause = normalizeMovementWords(repeat.command());
            Instruction instruction = parseInstruction(clause);
            // Clauses matching nothing are dropped silently; a negated step is kept with its flag
            // set.
            if (instruction.action() != Action.NONE) {
                steps.add(new PlannedInstruction(instruction, repeat.count()));
            }
        }
        return steps.isEmpty() ? CommandPlan.NONE : new CommandPlan(List.copyOf(steps));
    }

    /** Parses a single instruction; a negated command takes precedence. */
    public static Instruction parseInstruction(String message) {
        // No repeat words are removed on this path, so jump twice passed in directly returns NONE.
        String command = removeAddressAndPoliteness(normalize(message));
        if (command.isEmpty()) return Instruction.NONE;

        // Negation is tested before request prefixes come off, so can you not jump finds not after
        // the prefix and yields a negated JUMP.
        Action negated = parseNegated(command);
        if (negated != Action.NONE) return new Instruction(negated, true);

        command = removeRequestPrefix(command);
        command = removeFriendlySuffix(command);
        return new Instruction(parsePositive(command), false);
    }

    private static Action parseNegated(String command) {
        // The first marker in list order that occurs at a word start wins, not the earliest in the
        // text; stop dont jump matches dont and yields JUMP.
        String markerMatchedCommand = null;
        for (String marker : new String[]{"dont ", "don't ", "do not ", "never ", "not ",
                "you shouldnt ", "you shouldn't ", "you better not ", "stop "}) {
            int index = command.indexOf(marker);
            // A marker must begin the command or follow a space, so cannot jump doesn't count as
            // not jump.
            if (index < 0 || (index != 0 && command.charAt(index - 1) != ' ')) continue;
            // Only the text after the negation marker is parsed.
            markerMatchedCommand = command.substring(index + marker.length()).trim();
            break;
        }
        if (markerMatchedCommand == null) return Action.NONE;

        // Gerunds after the marker are reduced to their base word, so stop jumping becomes jump.
        String positiveCandidate = removeRequestPrefix(markerMatchedCommand)
                .replaceFirst("^(doing|moving|to) ", "")
                .replaceFirst("^jumping\\b", "jump")
                .replaceFirst("^crouching\\b", "crouch")
                .replaceFirst("^sneaking\\b", "sneak")
                .replaceFirst("^spinning\\b", "spin");
        positiveCandidate = removeFriendlySuffix(positiveCandidate);
        Action negatedAction = parsePositive(positiveCandidate);
        // A negated STOP is discarded, so dont stop ends as NONE, while negated movement such as
        // stop moving or dont walk becomes STOP.
        if (negatedAction != Action.NONE && negatedAction != Action.STOP) return negatedAction;
        if (startsWithAny(positiveCandidate, "move", "moving", "walk", "walking", "do anything")) return Action.STOP;
        return Action.NONE;
    }

    /**
     * Each list is compared by whole-string equality and the first list that matches wins, so jump
     * high yields NONE.
     */
    private static Action parsePositive(String command) {
        if (matches(command, "stop", "wait", "stand still", "hold still")) return Action.STOP;
        if (matches(command,
                "spin", "spin around", "rotate", "rotate around", "twirl", "turn 360", "turn 360 degrees",
                "rotate 360", "rotate 360 degrees", "move 360", "move 360 degrees",
                "do a 360", "do 360")) {
            return Action.SPIN_360;
        }
        if (matches(command, "turn around", "turn 180", "rotate 180", "do a 180", "face backwards")) return Action.TURN_AROUND;
        if (matches(command, "jump", "jump up", "hop", "leap")) return Action.JUMP;
        if (matches(command, "crouch", "sneak", "duck", "squat")) return Action.CROUCH;

        // Only explicit toward-self phrases summon the bot.
        if (matches(command, "come to me", "go to me", "come here", "come over",
                "get over here", "walk to me", "move to me", "follow me")) return Action.COME_TO_PLAYER;
        if (matches(command, "look at me", "face me", "turn to me", "watch me")) return Action.LOOK_AT_PLAYER;

        if (matches(command, "look up", "face up", "head up")) return Action.LOOK_UP;
        if (matches(command, "look down", "face down", "head down")) return Action.LOOK_DOWN;
        if (matches(command, "wave", "wave at me", "swing your hand", "say hi")) return Action.WAVE;
        if (matches(command, "nod", "nod your head", "say yes")) return Action.NOD;
        if (matches(command, "shake your head", "shake head", "say no")) return Action.SHAKE_HEAD;
        if (matches(command, "dance", "do a dance", "dance around")) return Action.DANCE;

        // Bare direction words mean walking, so left strafes while turn left or look left turns.
        if (matches(command, "forward", "walk forward", "walk forwards", "move forward",
                "move forwards", "go forward", "go forwards", "move ahead", "step forward",
                "take a step forward")) return Action.WALK_FORWARD;
        if (matches(command, "back", "backward", "backwards", "walk back", "walk backward",
                "walk backwards", "move back", "move backward", "move backwards", "go back",
                "step back", "take a step back")) return Action.WALK_BACKWARD;
        if (matches(command, "left", "walk left", "move left", "strafe left", "sidestep left",
                "step left")) return Action.STRAFE_LEFT;
        if (matches(command, "right", "walk right", "move right", "strafe right",
                "sidestep right", "step right")) return Action.STRAFE_RIGHT;
        if (matches(command, "turn left", "look left")) return Action.TURN_LEFT;
        if (matches(command, "turn right", "look right")) return Action.TURN_RIGHT;

        return Action.NONE;
    }

    /**
     * Lowercases, removes each § with the code character after it, maps the curly apostrophe to a
     * plain one, turns any other character outside letters, digits, apostrophe and space into a
     * space, and collapses runs of spaces; e.g. Jump!!  Now becomes jump now, and null gives an
     * empty string.
     */
    private static String normalize(String message) {
        if (message == null) return "";
        return message.toLowerCase(Locale.ROOT)
                .replaceAll("(?i)§[0-9a-fk-or]", "")
                .replace('’', '\'')
                .replaceAll("[^a-z0-9' ]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Repeats until no prefix matches, so yo bot please jump becomes jump; each prefix needs its
     * trailing space, so a lone please stays.
     */
    private static String removeAddressAndPoliteness(String command) {
        String result = command;
        boolean changed;
        do {
            changed = false;
            for (String prefix : new String[]{"hey ", "yo ", "bot ", "please "}) {
                if (result.startsWith(prefix)) {
                    result = result.substring(prefix.length()).trim();
                    changed = true;
                    break;
                }
            }
        } while (changed);
        return result;
    }

    /**
     * Same loop as the address stripper, so can you please jump loses both prefixes.
     */
    private static String removeRequestPrefix(String command) {
        String result = command;
        boolean changed;
        do {
            changed = false;
            for (String prefix : new String[]{
                "please ", "can you ", "could you ", "would you ", "will you ",
                "you have to ", "you gotta ", "u gotta ", "you should ",
                "i want you to ", "i need you to ", "try to ", "go ahead and "}) {
                if (result.startsWith(prefix)) {
                    result = result.substring(prefix.length()).trim();
                    changed = true;
                    break;
                }
            }
        } while (changed);
        return result;
    }

    /**
     * Strips trailing filler repeatedly, so jump for me now please ends as jump.
     */
    private static String removeFriendlySuffix(String command) {
        String result = command;
        boolean changed;
        do {
            changed = false;
            for (String suffix : new String[]{" please", " now", " for me", " real quick", " once", " bro", " dude"}) {
                if (result.endsWith(suffix)) {
                    result = result.substring(0, result.length() - suffix.length()).trim();
                    changed = true;
                    break;
                }
            }
        } while (changed);
        return result;
    }

    /**
     * The first form that matches, tried as digits-then-unit, x-prefix, number-before-action,
     * twice, then thrice, sets the count and only its first occurrence is removed; with none the
     * count stays 1.
     */
    private static Repeat extractRepeat(String clause) {
        String command = clause.trim();
        int count = 1;
        Matcher digit = DIGIT_REPEAT.matcher(command);
        if (digit.find()) {
            count = boundedRepeat(digit.group(1));
            command = digit.replaceFirst(" ");
        } else {
            Matcher prefix = PREFIX_REPEAT.matcher(command);
            if (prefix.find()) {
                count = boundedRepeat(prefix.group(1));
                command = prefix.replaceFirst(" ");
            } else {
                Matcher beforeAction = NUMBER_BEFORE_ACTION.matcher(command);
                if (beforeAction.find()) {
                    count = boundedRepeat(beforeAction.group(1));
                    command = beforeAction.replaceFirst(" ");
                } else if (command.matches(".*\\btwice\\b.*")) {
                    count = 2;
                    command = command.replaceFirst("\\btwice\\b", " ");
                } else if (command.matches(".*\\bthrice\\b.*")) {
                    count = 3;
                    command = command.replaceFirst("\\bthrice\\b", " ");
                }
            }
        }
        // Each removal leaves a space behind, which is collapsed here.
        command = command.replaceAll("\\s+", " ").trim();
        return new Repeat(command, count);
    }

    /**
     * Clamps to 1 through 30: 0x repeats once and 99 times becomes 30.
     */
    private static int boundedRepeat(String text) {
        try {
            return Math.max(1, Math.min(30, Integer.parseInt(text)));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Plurals left after a count is removed become singular to hit the phrase lists; do 3 jumps
     * reaches here as jumps and becomes jump.
     */
    private static String normalizeMovementWords(String command) {
        return command.replaceAll("\\bjumps\\b", "jump")
                .replaceAll("\\bhops\\b", "hop")
                .replaceAll("\\bcrouches\\b", "crouch")
                .replaceAll("\\bsneaks\\b", "sneak")
                .replaceAll("\\bspins\\b", "spin")
                .replaceAll("\\bwaves\\b", "wave")
                .replaceAll("\\bnods\\b", "nod")
                .replaceAll("\\bdances\\b", "dance")
                .replaceAll("\\s+", " ")
                .trim();
    }


    /**
     * A word boundary must follow the prefix: walking fails for walk and matches only its own
     * entry, while do anything now matches do anything.
     */
    private static boolean startsWithAny(String input, String... words) {
        for (String word : words) {
            if (input.equals(word) || input.startsWith(word + " ")) return true;
        }
        return false;
    }

    /**
     * Exact equality with no trimming or case folding, so callers must normalize first.
     */
    private static boolean matches(String input, String... commands) {
        for (String command : commands) {
            if (input.equals(command)) return true;
        }
        return false;
    }

    private record Repeat(String command, int count) {}
}
