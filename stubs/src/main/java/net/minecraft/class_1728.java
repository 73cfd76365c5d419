// Stand-in for Minecraft 1.21.1's MerchantScreenHandler (class_1728): two payment slots, an output slot, and the server's trading.
package net.minecraft;

public final class class_1728 extends class_1703 {
	private final class_1661 inventory;
	private final class_1916 offers;
	private int selected = -1;

	public class_1728(int syncId, class_1661 inventory, class_1916 offers) {
		super(syncId, 3);
		this.inventory = inventory;
		this.offers = offers;
	}

	public class_1916 method_17438() {
		return offers;
	}

	public void method_7650(int index) {
		selected = index;
		updateOutput();
	}

	/** Puts the payment back, then fills the input slots from the inventory with the offer's costs, up to a stack each. */
	public void method_20215(int index) {
		returnInputs();
		class_1914 offer = offers.get(index);
		fill(0, offer.method_19272());
		fill(1, offer.method_8247());
		updateOutput();
	}

	/** QUICK_MOVE on the output trades as long as the payment covers the cost, uses remain and the result fits. */
	@Override
	public void method_7593(int slot, int button, class_1713 action, class_1657 player) {
		// Every other click does nothing here, while Minecraft also handles picking up and placing
		// in the payment and output slots.
		if (slot != 2 || action != class_1713.field_7794) return;
		while (method_7611(2).method_7681() && inventory.roomFor(method_7611(2).method_7677()) >= method_7611(2).method_7677().method_7947()) {
			class_1914 offer = offers.get(selected);
			method_7611(0).method_7677().method_7934(offer.method_19272().method_7947());
			method_7611(1).method_7677().method_7934(offer.method_8247().method_7947());
			inventory.method_7394(method_7611(2).method_7677().method_7972());
			// Only the offer's use count changes here; Minecraft's trade also gives the villager
			// experience.
			offer.method_8244();
			updateOutput();
		}
	}

	void returnInputs() {
		for (int slot = 0; slot < 2; slot++) {
			inventory.method_7394(method_7611(slot).method_7677());
			method_7611(slot).method_7673(class_1799.field_8037);
		}
		updateOutput();
	}

	private void fill(int slot, class_1799 cost) {
		if (cost.method_7960()) return;
		class_1799 payment = cost.method_46651(0);
		for (class_1799 stack : inventory.field_7547) {
			int moved = Math.min(stack.method_7947(), payment.method_7914() - payment.method_7947());
			if (moved > 0 && class_1799.method_31577(stack, cost)) {
				stack.method_7934(moved);
				payment.method_7933(moved);
			}
		}
		method_7611(slot).method_7673(payment);
	}

	private void updateOutput() {
		boolean covered = selected >= 0 && selected < offers.size() && !offers.get(selected).method_8255()
				&& covers(method_7611(0).method_7677(), offers.get(selected).method_19272())
				&& covers(method_7611(1).method_7677(), offers.get(selected).method_8247());
		method_7611(2).method_7673(covered ? offers.get(selected).method_8250().method_7972() : class_1799.field_8037);
	}

	private static boolean covers(class_1799 payment, class_1799 cost) {
		return cost.method_7960() || payment.method_7909() == cost.method_7909() && payment.method_7947() >= cost.method_7947();
	}
}
