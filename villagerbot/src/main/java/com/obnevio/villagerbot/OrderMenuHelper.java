package com.obnevio.villagerbot;

import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_476;
import net.minecraft.class_7923;

final class OrderMenuHelper {
    private OrderMenuHelper() {}

    static class_476 currentScreen(class_310 client) {
        return client.field_1755 instanceof class_476 screen ? screen : null;
    }

    static boolean titleMatches(class_476 screen, List<String> keywords) {
        return containsKeyword(screen.method_25440().getString(), keywords);
    }

    static OptionalInt findYourOrders(class_476 screen, List<String> keywords) {
        class_1707 handler = screen.method_17577();
        int topSlots = handler.method_17388() * 9;
        for (int slotIndex = 0; slotIndex < topSlots; slotIndex++) {
            class_1799 stack = handler.method_7611(slotIndex).method_7677();
            if (!stack.method_41407(holder -> holder.comp_349() == class_1802.field_8106)) {
                continue;
            }
            String name = stack.method_7964().getString();
            if (containsKeyword(name, keywords)) {
                return OptionalInt.of(slotIndex);
            }
        }
        return OptionalInt.empty();
    }

    static OptionalInt findNamedButton(class_476 screen, List<String> keywords) {
        class_1707 handler = screen.method_17577();
        int topSlots = handler.method_17388() * 9;
        for (int slotIndex = 0; slotIndex < topSlots; slotIndex++) {
            class_1799 stack = handler.method_7611(slotIndex).method_7677();
            if (!stack.method_7960() && containsKeyword(stack.method_7964().getString(), keywords)) {
                return OptionalInt.of(slotIndex);
            }
        }
        return OptionalInt.empty();
    }

    static OptionalInt findIconButton(class_476 screen, class_1792 icon) {
        class_1707 handler = screen.method_17577();
        int topSlots = handler.method_17388() * 9;
        for (int slotIndex = 0; slotIndex < topSlots; slotIndex++) {
            class_1799 stack = handler.method_7611(slotIndex).method_7677();
            if (!stack.method_7960() && stack.method_7909() == icon) {
                return OptionalInt.of(slotIndex);
            }
        }
        return OptionalInt.empty();
    }

    static OptionalInt findMaterialButton(class_476 screen, class_1792 material, List<String> keywords) {
        class_1707 handler = screen.method_17577();
        int topSlots = handler.method_17388() * 9;
        for (int slotIndex = 0; slotIndex < topSlots; slotIndex++) {
            class_1799 stack = handler.method_7611(slotIndex).method_7677();
            if (!stack.method_7960() && (stack.method_7909() == material || containsKeyword(stack.method_7964().getString(), keywords))) {
                return OptionalInt.of(slotIndex);
            }
        }
        return OptionalInt.empty();
    }

    static OptionalInt findCentralChestButton(class_476 screen) {
        class_1707 handler = screen.method_17577();
        int rows = handler.method_17388();
        int topSlots = rows * 9;
        int centerRow = (rows - 1) / 2;
        int centerColumn = 4;
        int bestSlot = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int slotIndex = 0; slotIndex < topSlots; slotIndex++) {
            class_1799 stack = handler.method_7611(slotIndex).method_7677();
            if (stack.method_7960() || stack.method_7909() != class_1802.field_8106) {
                continue;
            }
            int row = slotIndex / 9;
            int column = slotIndex % 9;
            int distance = Math.abs(row - centerRow) + Math.abs(column - centerColumn);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestSlot = slotIndex;
            }
        }
        return bestSlot >= 0 ? OptionalInt.of(bestSlot) : OptionalInt.empty();
    }

    static OptionalInt findCollectableStack(class_476 screen, class_1792 material) {
        class_1707 handler = screen.method_17577();
        int topSlots = handler.method_17388() * 9;
        for (int slotIndex = 0; slotIndex < topSlots; slotIndex++) {
            class_1799 stack = handler.method_7611(slotIndex).method_7677();
            if (stack.method_7909() == material && stack.method_7947() > 1) {
                return OptionalInt.of(slotIndex);
            }
        }
        return OptionalInt.empty();
    }

    static boolean clickMenuButton(class_310 client, class_476 screen, int slotIndex) {
        if (client.field_1724 == null || client.field_1761 == null || client.field_1755 != screen) {
            return false;
        }
        class_1707 handler = screen.method_17577();
        if (slotIndex < 0 || slotIndex >= handler.method_17388() * 9) {
            return false;
        }
        class_1735 slot = handler.method_7611(slotIndex);
        client.field_1761.method_2906(
                handler.field_7763,
                handler.field_7761.indexOf(slot),
                0,
                class_1713.field_7790,
                client.field_1724
        );
        return true;
    }

    static boolean quickMoveStack(class_310 client, class_476 screen, int slotIndex) {
        if (client.field_1724 == null || client.field_1761 == null || client.field_1755 != screen) {
            return false;
        }
        class_1707 handler = screen.method_17577();
        if (slotIndex < 0 || slotIndex >= handler.method_17388() * 9) {
            return false;
        }
        class_1735 slot = handler.method_7611(slotIndex);
        client.field_1761.method_2906(
                handler.field_7763,
                handler.field_7761.indexOf(slot),
                0,
                class_1713.field_7794,
                client.field_1724
        );
        return true;
    }

    static String fingerprint(class_476 screen) {
        class_1707 handler = screen.method_17577();
        StringBuilder result = new StringBuilder()
                .append(handler.field_7763)
                .append('|')
                .append(normalize(screen.method_25440().getString()))
                .append('|');
        int topSlots = handler.method_17388() * 9;
        for (int i = 0; i < topSlots; i++) {
            class_1799 stack = handler.method_7611(i).method_7677();
            if (stack.method_7960()) {
                continue;
            }
            result.append(i)
                    .append(':').append(stack.method_7909())
                    .append(':').append(stack.method_7947())
                    .append(':').append(normalize(stack.method_7964().getString()))
                    .append(';');
        }
        return result.toString();
    }

    static boolean cursorIsEmpty(class_476 screen) {
        return screen.method_17577().method_34255().method_7960();
    }

    static List<String> keywordsFor(BotConfig.Orders orders, class_1792 item) {
        if (item == class_1802.field_8600) {
            return orders.stickKeywords;
        }
        if (item == class_1802.field_8145) {
            return orders.flintKeywords;
        }
        if (item == class_1802.field_8153) {
            return orders.featherKeywords;
        }
        if (item == class_1802.field_8276) {
            return orders.stringKeywords;
        }
        String path = class_7923.field_41178.method_10221(item).method_12832();
        return List.of(path.replace('_', ' '), path);
    }

    private static boolean containsKeyword(String value, List<String> keywords) {
        String normalized = normalize(value);
        for (String keyword : keywords) {
            if (normalized.contains(normalize(keyword))) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT)
                .replaceAll("(?i)§[0-9a-fk-or]", "")
                .replaceAll("[^a-z0-9 ]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
