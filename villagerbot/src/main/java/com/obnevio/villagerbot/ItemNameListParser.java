package com.obnevio.villagerbot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1792;

final class ItemNameListParser {
    private static final int MAX_ITEM_WORDS = 5;

    private ItemNameListParser() {}

    static Optional<List<class_1792>> parse(String text) {
        if (text == null || text.isBlank()) {
            return Optional.empty();
        }

        String cleaned = text.trim().replaceAll("[\r\n,;|]+", "  ");
        String[] words = cleaned.split("\\s+");
        List<class_1792>[] memo = new List[words.length + 1];
        List<class_1792> parsed = parseWords(words, 0, memo, new boolean[words.length + 1]);
        if (parsed == null || parsed.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new ArrayList<>(new LinkedHashSet<>(parsed)));
    }

    private static List<class_1792> parseWords(String[] words, int start, List<class_1792>[] memo, boolean[] visited) {
        if (start == words.length) {
            return new ArrayList<>();
        }
        if (visited[start]) {
            return memo[start] == null ? null : new ArrayList<>(memo[start]);
        }

        visited[start] = true;
        int maximumEnd = Math.min(words.length, start + MAX_ITEM_WORDS);
        for (int end = maximumEnd; end > start; end--) {
            String phrase = String.join(" ", Arrays.copyOfRange(words, start, end));
            Optional<class_1792> item = VillagerTaskValidator.findItem(phrase);
            if (item.isEmpty()) {
                continue;
            }
            List<class_1792> remainder = parseWords(words, end, memo, visited);
            if (remainder == null) {
                continue;
            }
            remainder.addFirst(item.get());
            memo[start] = new ArrayList<>(remainder);
            return remainder;
        }

        memo[start] = null;
        return null;
    }
}
