/*
 * Mutable settings for one trading task, with public fields and defaults for a new task. copy
 * returns a field-by-field duplicate.
 */
package com.obnevio.villagerbot;

public final class VillagerTask {
	public boolean enabled = true;
	public String name = "New task";
	public String profession = "weaponsmith";
	public String direction = "BUY";
	public String itemId = "minecraft:iron_sword";
	public int quantity = 1;
	/** Item limit per villager; 0 sets no fixed per-villager amount. */
	public int itemsPerVillager;
	public int minimumLevel = 1;
	public int maximumLevel = 5;
	public int maxEmeralds = 64;

	public VillagerTask copy() {
		// Every field must be copied here, or a copy silently falls back to the default; String
		// fields are immutable, so the copy is fully independent.
		VillagerTask copy = new VillagerTask();
		copy.enabled = enabled;
		copy.name = name;
		copy.profession = profession;
		copy.direction = direction;
		copy.itemId = itemId;
		copy.quantity = quantity;
		copy.itemsPerVillager = itemsPerVillager;
		copy.minimumLevel = minimumLevel;
		copy.maximumLevel = maximumLevel;
		copy.maxEmeralds = maxEmeralds;
		return copy;
	}
}
