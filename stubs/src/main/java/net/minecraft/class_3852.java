// Stand-in for Minecraft 1.21.1's VillagerProfession (class_3852): its id, such as "cleric".
package net.minecraft;

public record class_3852(String comp_818) {
}
