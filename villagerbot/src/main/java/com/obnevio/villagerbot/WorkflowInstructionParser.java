/*
 * Turns a free-text instruction into a BotConfig.ServerMenuStep (a type string plus a value) and
 * turns a step back into a short phrase. parse matches a lowercased copy against the WAIT pattern
 * and then keyword tests in a fixed order, so the first branch that matches wins. Values are cut
 * from the trimmed original so they keep their case. Several phrases from describe parse back to
 * the same type.
 */
package com.obnevio.villagerbot;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WorkflowInstructionParser {
    /**
     * Accepts forms like "wait 2", "pause for 1.5 sec" or "wait 3 seconds"; group 1 keeps only the
     * number.
     */
    private static final Pattern WAIT = Pattern.compile(
            "^(?:wait|pause)(?: for)?\\s+([0-9]+(?:\\.[0-9]+)?)\\s*(?:s|sec|secs|second|seconds)?$",
            Pattern.CASE_INSENSITIVE);

    private WorkflowInstructionParser() {
    }

    static Optional<BotConfig.ServerMenuStep> parse(String instruction) {
        if (instruction == null || instruction.isBlank()) {
            return Optional.empty();
        }
        // Newlines become spaces so the single-line patterns and afterFirstWord see one line.
        String original = instruction.trim().replace('\n', ' ').replace('\r', ' ');
        String normalized = original.toLowerCase(Locale.ROOT);
        BotConfig.ServerMenuStep step;
        Matcher wait = WAIT.matcher(normalized);
        if (wait.matches()) {
            step = new BotConfig.ServerMenuStep("WAIT_SECONDS", wait.group(1));
        } else if (startsWithAny(normalized, "type ", "enter ", "send ", "say ", "chat ", "command ")) {
            // Example: "Type into the chat /shop" gives "into the chat /shop" after the first
            // word, and the prefix removal leaves "/shop".
            String value = afterFirstWord(original).replaceFirst("(?i)^(?:it )?(?:in|into|to)?\\s*(?:the )?(?:chat|chatbox|message box)\\s+", "");
            step = new BotConfig.ServerMenuStep("SEND_CHAT", value);
        } else if (normalized.equals("close") || normalized.contains("close menu") || normalized.contains("press escape") || normalized.equals("escape")) {
            step = new BotConfig.ServerMenuStep("CLOSE_SCREEN", "");
        } else if (normalized.startsWith("wait for ") && containsAny(normalized, "menu", "screen", "shop")) {
            String value = original.substring("wait for ".length()).trim()
                    .replaceFirst("(?i)^(?:the )?(?:menu|screen|shop)(?: named| called)?\\s*", "");
            step = new BotConfig.ServerMenuStep("WAIT_FOR_SCREEN", value);
        } else if (containsAny(normalized, "collect requested item", "collect needed item", "take requested item", "take needed item")) {
            step = new BotConfig.ServerMenuStep("COLLECT_REQUESTED_ITEM", "");
        } else if (containsAny(normalized, "click requested item", "click needed item")) {
            step = new BotConfig.ServerMenuStep("CLICK_REQUESTED_ITEM", "");
        } else if (normalized.startsWith("click ") || normalized.startsWith("open ") || normalized.startsWith("select ")) {
            // Example: "Select the Diamond Sword icon" loses "the " and then " icon", leaving
            // "Diamond Sword".
            String value = afterFirstWord(original).replaceFirst("(?i)^(?:on|the|a|an)\\s+", "")
                    .replaceFirst("(?i)\\s+(?:icon|item icon)$", "").trim();
            // The 7-character "button " prefix routes to CLICK_BUTTON, so "open button Confirm"
            // gives "Confirm".
            if (value.toLowerCase(Locale.ROOT).startsWith("button ")) {
                step = new BotConfig.ServerMenuStep("CLICK_BUTTON", value.substring(7).trim());
            } else {
                step = new BotConfig.ServerMenuStep("CLICK_ICON", value);
            }
        } else {
            return Optional.empty();
        }
        // Steps that need a target are rejected when the target is empty
        if (("SEND_CHAT".equals(step.type) || "CLICK_BUTTON".equals(step.type) || "CLICK_ICON".equals(step.type))
                && step.value.isBlank()) {
            return Optional.empty();
        }
        // Records the trimmed, single-line text the step came from.
        step.instruction = original;
        return Optional.of(step);
    }

    /**
     * A null step gives an empty string. A null or unknown type falls to default and returns the
     * trimmed value. A blank WAIT_SECONDS value is shown as 1 second.
     */
    static String describe(BotConfig.ServerMenuStep step) {
        if (step == null) {
            return "";
        }
        String value = step.value == null ? "" : step.value.trim();
        return switch (step.type == null ? "" : step.type) {
            case "SEND_CHAT" -> "type " + value;
            case "WAIT_FOR_SCREEN" -> value.isBlank() ? "wait for menu" : "wait for menu " + value;
            case "CLICK_BUTTON" -> "click button " + value;
            case "CLICK_ICON" -> "click " + value + " icon";
            case "CLICK_REQUESTED_ITEM" -> "click requested item";
            case "COLLECT_REQUESTED_ITEM" -> "collect requested item";
            case "WAIT_SECONDS" -> "wait " + (value.isBlank() ? "1" : value) + " seconds";
            case "CLOSE_SCREEN" -> "close menu";
            case "CLICK_CENTER_BUTTON" -> "click chest icon";
            default -> value;
        };
    }

    /**
     * Returns the trimmed text after the first space, or an empty string when there is none. A
     * lone "click" therefore fails the blank-target check in parse.
     */
    private static String afterFirstWord(String value) {
        int space = value.indexOf(' ');
        return space < 0 ? "" : value.substring(space + 1).trim();
    }

    private static boolean startsWithAny(String value, String... prefixes) {
        for (String prefix : prefixes) {
            if (value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
