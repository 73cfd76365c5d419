// Stand-in for Minecraft 1.21.1's TradeOffer (class_1914): costs, result and uses.
package net.minecraft;

import java.util.Optional;

public final class class_1914 {
	private final class_9306 firstBuyItem;
	private final Optional<class_9306> secondBuyItem;
	private final class_1799 sellItem;
	private final int maxUses;
	private int uses;

	/**
	 * merchantExperience and priceMultiplier are dropped; the game's TradeOffer keeps both.
	 */
	public class_1914(class_9306 firstBuyItem, Optional<class_9306> secondBuyItem, class_1799 sellItem, int maxUses,
			int merchantExperience, float priceMultiplier) {
		this.firstBuyItem = firstBuyItem;
		this.secondBuyItem = secondBuyItem;
		this.sellItem = sellItem;
		this.maxUses = maxUses;
	}

	public class_1799 method_19272() {
		return firstBuyItem.displayStack();
	}

	public class_1799 method_8247() {
		return secondBuyItem.map(class_9306::displayStack).orElse(class_1799.field_8037);
	}

	public class_9306 method_57556() {
		return firstBuyItem;
	}

	public Optional<class_9306> method_57557() {
		return secondBuyItem;
	}

	public class_1799 method_8250() {
		return sellItem;
	}

	public int method_8248() {
		return maxUses;
	}

	public int method_8249() {
		return uses;
	}

	public boolean method_8255() {
		return uses >= maxUses;
	}

	public void method_8244() {
		uses++;
	}

	public void method_8254() {
		uses = maxUses;
	}
}
