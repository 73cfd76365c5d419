package com.obnevio.villagerbot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

final class SignTextPlanner {
    private static final int SIGN_LINES = 4;

    private SignTextPlanner() {}

    static Plan plan(String[] existingLines, String reply, ToIntFunction<String> textWidth, int maximumWidth) {
        String[] current = normalizedLines(existingLines);
        List<String> wrapped = wrap(reply, textWidth, Math.max(1, maximumWidth));
        if (wrapped.isEmpty()) {
            return new Plan(current, List.of());
        }
        if (wrapped.size() > SIGN_LINES) {
            return new Plan(current, List.of());
        }

        int start = findBlankRun(current, wrapped.size());
        if (start < 0) {
            start = SIGN_LINES - wrapped.size();
        }

        String[] updated = current.clone();
        List<LineEdit> edits = new ArrayList<>();
        for (int offset = 0; offset < wrapped.size(); offset++) {
            int line = start + offset;
            String text = wrapped.get(offset);
            updated[line] = text;
            edits.add(new LineEdit(line, text));
        }
        return new Plan(updated, List.copyOf(edits));
    }

    private static List<String> wrap(String reply, ToIntFunction<String> textWidth, int maximumWidth) {
        String normalized = reply == null ? "" : reply.trim().replaceAll("\\s+", " ");
        if (normalized.isEmpty()) {
            return List.of();
        }
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : normalized.split(" ")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (textWidth.applyAsInt(candidate) <= maximumWidth) {
                current.setLength(0);
                current.append(candidate);
                continue;
            }
            if (!current.isEmpty()) {
                lines.add(current.toString());
                current.setLength(0);
            }
            appendWord(word, lines, current, textWidth, maximumWidth);
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static void appendWord(
            String word,
            List<String> lines,
            StringBuilder current,
            ToIntFunction<String> textWidth,
            int maximumWidth
    ) {
        StringBuilder piece = new StringBuilder();
        for (int index = 0; index < word.length(); index++) {
            char character = word.charAt(index);
            String candidate = piece.toString() + character;
            if (!piece.isEmpty() && textWidth.applyAsInt(candidate) > maximumWidth) {
                lines.add(piece.toString());
                piece.setLength(0);
            }
            piece.append(character);
        }
        current.append(piece);
    }

    private static int findBlankRun(String[] lines, int required) {
        for (int start = SIGN_LINES - required; start >= 0; start--) {
            boolean blank = true;
            for (int offset = 0; offset < required; offset++) {
                if (!lines[start + offset].isBlank()) {
                    blank = false;
                    break;
                }
            }
            if (blank) {
                return start;
            }
        }
        return -1;
    }

    private static String[] normalizedLines(String[] input) {
        String[] result = new String[SIGN_LINES];
        for (int index = 0; index < SIGN_LINES; index++) {
            result[index] = input == null || index >= input.length || input[index] == null
                    ? ""
                    : input[index];
        }
        return result;
    }

    record Plan(String[] updatedLines, List<LineEdit> edits) {}

    record LineEdit(int line, String text) {}
}
