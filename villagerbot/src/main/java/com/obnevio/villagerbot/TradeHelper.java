/*
 * Static helpers for the client to inspect a merchant screen's offers, check whether the player
 * can pay for a trade and hold its result, and then carry the trade out. The find methods return
 * the list index of the first offer that passes a predicate. That index is what selectOffer sends,
 * and takeOutput then clicks the output slot. Payment counts add the player's inventory to
 * whatever already sits in the two merchant input slots when a handler is given. Both action
 * methods do nothing unless the handler is the one currently open on the client.
 */
package com.obnevio.villagerbot;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Predicate;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1728;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2863;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_9306;

public final class TradeHelper {
	/**
	 * Slot indices in the merchant handler: slots 0 and 1 hold payment, which the counting helpers
	 * add to inventory totals, and slot 2 is the result slot that takeOutput clicks.
	 */
	public static final int MERCHANT_FIRST_INPUT_SLOT = 0;
	public static final int MERCHANT_SECOND_INPUT_SLOT = 1;
	public static final int MERCHANT_OUTPUT_SLOT = 2;

	private TradeHelper() {
	}

	/**
	 * Scans in list order and stops at the first match, so when several offers match, the lowest
	 * index wins; an empty offer list gives OptionalInt.empty().
	 */
	public static OptionalInt findOfferIndex(class_1728 handler, Predicate<class_1914> predicate) {
		Objects.requireNonNull(handler, "handler");
		Objects.requireNonNull(predicate, "predicate");
		class_1916 offers = handler.method_17438();
		for (int index = 0; index < offers.size(); index++) {
			if (predicate.test(offers.get(index))) {
				return OptionalInt.of(index);
			}
		}
		return OptionalInt.empty();
	}

	public static OptionalInt findExperienceBottleOffer(class_1728 handler) {
		return findOfferIndex(handler, TradeHelper::isExperienceBottleOffer);
	}

	/**
	 * Same search as findExperienceBottleOffer, but skips offers whose method_8255 flag is set,
	 * the same flag that makes maxAffordableUses return 0.
	 */
	public static OptionalInt findUsableExperienceBottleOffer(class_1728 handler) {
		return findOfferIndex(handler,
				offer -> isExperienceBottleOffer(offer) && !offer.method_8255());
	}

	/**
	 * Matches only offers that take the material alone in the first payment stack and give
	 * emeralds (see isFletcherSaleOffer).
	 */
	public static OptionalInt findFletcherSaleOffer(class_1728 handler, class_1792 material) {
		Objects.requireNonNull(material, "material");
		return findOfferIndex(handler, offer -> isFletcherSaleOffer(offer, material));
	}

	public static OptionalInt findUsableFletcherSaleOffer(class_1728 handler, class_1792 material) {
		Objects.requireNonNull(material, "material");
		return findOfferIndex(handler,
				offer -> isFletcherSaleOffer(offer, material) && !offer.method_8255());
	}

	/** Finds a usable offer whose output item matches the requested item. */
	public static OptionalInt findUsableBuyOffer(class_1728 handler, class_1792 output) {
		Objects.requireNonNull(output, "output");
		return findOfferIndex(handler,
				offer -> !offer.method_8255() && isBuyOffer(offer, output));
	}

	/** Finds a usable offer that pays emeralds for the given input item. */
	public static OptionalInt findUsableSellOffer(class_1728 handler, class_1792 input) {
		Objects.requireNonNull(input, "input");
		return findOfferIndex(handler,
				offer -> !offer.method_8255() && isSellOffer(offer, input));
	}

	public static boolean isBuyOffer(class_1914 offer, class_1792 output) {
		Objects.requireNonNull(offer, "offer");
		Objects.requireNonNull(output, "output");

		// Only the result item is compared; payment items and all counts are ignored, so this can
		// match an offer the player cannot afford.
		return isBuyItemMatch(offer.method_8250().method_7909(), output);
	}

	public static boolean isSellOffer(class_1914 offer, class_1792 input) {
		Objects.requireNonNull(offer, "offer");
		Objects.requireNonNull(input, "input");

		// The result must be emeralds, but the requested item may sit in either payment stack, so
		// an offer that takes the item plus other payment still counts.
		return isSellItemMatch(offer.method_19272().method_7909(),
				offer.method_8247().method_7909(),
				offer.method_8250().method_7909(), input);
	}

	static boolean isBuyItemMatch(class_1792 result, class_1792 requestedOutput) {
		return result == requestedOutput;
	}

	static boolean isSellItemMatch(class_1792 firstCost, class_1792 secondCost, class_1792 result,
			class_1792 requestedInput) {
		// Example: an offer with cost item A in the first stack, an empty second stack and an
		// emerald result matches a request for A; the same offer with a non-emerald result does
		// not.
		return result == class_1802.field_8687 && (firstCost == requestedInput || secondCost == requestedInput);
	}

	/** Returns the emeralds one use costs across both payment stacks. */
	public static int emeraldCostPerUse(class_1914 offer) {
		Objects.requireNonNull(offer, "offer");
		int cost = 0;
		// Each payment stack adds its count only if it holds emeralds; first 20 emeralds plus a
		// non-emerald second stack gives 20, and emeralds in both stacks are summed.
		if (offer.method_19272().method_7909() == class_1802.field_8687) {
			cost += offer.method_19272().method_7947();
		}
		if (offer.method_8247().method_7909() == class_1802.field_8687) {
			cost += offer.method_8247().method_7947();
		}
		return cost;
	}

	/** Returns whether the offer sells experience bottles for emeralds in the first payment slot. */
	public static boolean isExperienceBottleOffer(class_1914 offer) {
		Objects.requireNonNull(offer, "offer");

		return offer.method_8250().method_7909() == class_1802.field_8287
				&& offer.method_19272().method_7909() == class_1802.field_8687;
	}

	/** Returns whether the offer buys the requested material alone for emeralds. */
	public static boolean isFletcherSaleOffer(class_1914 offer, class_1792 material) {
		Objects.requireNonNull(offer, "offer");
		Objects.requireNonNull(material, "material");

		return offer.method_19272().method_7909() == material
				&& offer.method_8247().method_7960()
				&& offer.method_8250().method_7909() == class_1802.field_8687;
	}

	/** Returns how much of the requested input item one use of this offer consumes. */
	public static int inputCountPerUse(class_1914 offer, class_1792 input) {
		Objects.requireNonNull(offer, "offer");
		Objects.requireNonNull(input, "input");
		int count = 0;
		// If both payment stacks hold the input, their counts add up, e.g. 8 and 8 give 16 per
		// use.
		if (offer.method_19272().method_7909() == input) {
			count += offer.method_19272().method_7947();
		}
		if (offer.method_8247().method_7909() == input) {
			count += offer.method_8247().method_7947();
		}
		return count;
	}

	/** Counts sold items only as far as received output confirms them. */
	static int confirmedSoldItemCount(int inputPerUse, int outputPerUse, int outputReceived) {
		// Any non-positive argument means nothing can be confirmed, so the result is 0.
		if (inputPerUse <= 0 || outputPerUse <= 0 || outputReceived <= 0) {
			return 0;
		}
		// Partial output still counts as one use: inputPerUse 20, outputPerUse 2, outputReceived 1
		// gives max(1, 0) = 1 use, so 20 items; outputReceived 6 gives 3 uses, so 60.
		int confirmedUses = Math.max(1, outputReceived / outputPerUse);
		return inputPerUse * confirmedUses;
	}

	/**
	 * Checks whether another trade fits the per-villager limit. A limit of zero or below means no
	 * limit, and a trade with no progress yet is always allowed.
	 */
	static boolean fitsPerVillagerLimit(int committedItems, int perVillagerLimit, int expectedNewItems) {
		// Example: limit 64, committed 60, expected 5 gives 65 > 64, so false; expected 0 is
		// treated as 1; committed 0 passes whatever the other values.
		return perVillagerLimit <= 0
				|| committedItems <= 0
				|| committedItems + Math.max(1, expectedNewItems) <= perVillagerLimit;
	}

	public static int countItem(class_1661 inventory, class_1792 item) {
		Objects.requireNonNull(inventory, "inventory");
		Objects.requireNonNull(item, "item");
		int total = 0;
		// Matches on item alone, so stacks that differ in components are summed together.
		for (class_1799 stack : inventory.field_7547) {
			if (stack.method_7909() == item) {
				total += stack.method_7947();
			}
		}
		return total;
	}

	public static int countMatching(class_1661 inventory, class_1799 template) {
		Objects.requireNonNull(inventory, "inventory");
		Objects.requireNonNull(template, "template");
		// An empty template returns 0 so that empty slots are never counted as matches.
		if (template.method_7960()) {
			return 0;
		}
		int total = 0;
		for (class_1799 stack : inventory.field_7547) {
			if (!stack.method_7960() && class_1799.method_31577(stack, template)) {
				total += stack.method_7947();
			}
		}
		return total;
	}

	private static int countMatching(class_1661 inventory, class_9306 cost) {
		int total = 0;
		for (class_1799 stack : inventory.field_7547) {
			// The offer's cost predicate decides what counts as payment, which can be stricter
			// than a plain item match.
			if (!stack.method_7960() && cost.method_57552(stack)) {
				total += stack.method_7947();
			}
		}
		return total;
	}

	public static boolean canAfford(class_1661 inventory, class_1914 offer) {
		// True when at least one whole use is payable and the offer has uses left.
		return maxAffordableUses(inventory, offer) > 0;
	}

	/** Also counts payment already placed in the merchant's input slots. */
	public static boolean canAfford(class_1661 inventory, class_1728 handler,
			class_1914 offer) {
		return maxAffordableUses(inventory, handler, offer) > 0;
	}

	public static boolean canAffordExperienceBottle(class_1661 inventory, class_1914 offer) {
		// A null handler makes the count cover the inventory only.
		return canAffordExperienceBottle(inventory, null, offer);
	}

	/** Requires an enabled offer paid with emeralds in the first slot only, and enough emeralds on hand. */
	public static boolean canAffordExperienceBottle(class_1661 inventory,
			class_1728 handler, class_1914 offer) {
		Objects.requireNonNull(inventory, "inventory");
		Objects.requireNonNull(offer, "offer");
		class_1799 first = offer.method_19272();
		// The second payment stack must be empty, and the emerald count goes through the first
		// cost predicate, including the input slots when a handler is given.
		return !offer.method_8255()
				&& first.method_7909() == class_1802.field_8687
				&& first.method_7947() > 0
				&& offer.method_8247().method_7960()
				&& countMatching(inventory, handler, offer.method_57556()) >= first.method_7947();
	}

	public static int maxAffordableUses(class_1661 inventory, class_1914 offer) {
		return maxAffordableUses(inventory, null, offer);
	}

	/**
	 * Returns how many whole uses can be paid, capped by the uses left; a flagged offer or an
	 * empty or zero-count first stack gives 0.
	 */
	private static int maxAffordableUses(class_1661 inventory, class_1728 handler,
			class_1914 offer) {
		Objects.requireNonNull(inventory, "inventory");
		Objects.requireNonNull(offer, "offer");
		if (offer.method_8255()) {
			return 0;
		}
		class_1799 first = offer.method_19272();
		class_1799 second = offer.method_8247();
		class_9306 firstCost = offer.method_57556();
		class_9306 secondCost = offer.method_57557().orElse(null);
		if (first.method_7960() || first.method_7947() <= 0) {
			return 0;
		}
		int affordable;
		// When both stacks match, one pool pays for both, so the cost per use is their sum: 10 + 5
		// = 15, and 40 emeralds give 2 uses; counting them separately would spend the same 40
		// twice.
		if (!second.method_7960() && class_1799.method_31577(first, second)) {
			int costPerUse = first.method_7947() + second.method_7947();
			affordable = countMatching(inventory, handler, firstCost) / costPerUse;
		} else {
			// Otherwise each stack has its own pool: first 20 emeralds and second 1 of another
			// item, with 50 emeralds and 1 of that item, gives min(2, 1) = 1.
			affordable = countMatching(inventory, handler, firstCost) / first.method_7947();
			if (!second.method_7960()) {
				// A second stack with no count or no cost predicate returns 0 before dividing by
				// its count.
				if (second.method_7947() <= 0 || secondCost == null) {
					return 0;
				}
				affordable = Math.min(affordable,
						countMatching(inventory, handler, secondCost) / second.method_7947());
			}
		}
		// Uses left are method_8248 minus method_8249, floored at 0; for example 12 and 12 give 0.
		int remainingUses = Math.max(0, offer.method_8248() - offer.method_8249());
		return Math.min(affordable, remainingUses);
	}

	private static int countMatching(class_1661 inventory, class_1728 handler,
			class_9306 cost) {
		// With a null handler only the inventory is counted; otherwise the input slots' stacks
		// accepted by the cost predicate are added.
		int total = countMatching(inventory, cost);
		if (handler == null) {
			return total;
		}
		for (int slot : new int[]{MERCHANT_FIRST_INPUT_SLOT, MERCHANT_SECOND_INPUT_SLOT}) {
			class_1799 payment = handler.method_7611(slot).method_7677();
			if (!payment.method_7960() && cost.method_57552(payment)) {
				total += payment.method_7947();
			}
		}
		return total;
	}

	/**
	 * The handler must not be null, as its slots are read directly; stacks are matched on item
	 * alone, like countItem.
	 */
	public static int countAvailable(class_1661 inventory, class_1728 handler,
			class_1792 item) {
		int total = countItem(inventory, item);
		for (int slot : new int[]{MERCHANT_FIRST_INPUT_SLOT, MERCHANT_SECOND_INPUT_SLOT}) {
			class_1799 payment = handler.method_7611(slot).method_7677();
			if (payment.method_7909() == item) {
				total += payment.method_7947();
			}
		}
		return total;
	}

	/** Counts empty slots plus partial capacity in stacks matching the merchant output. */
	public static int freeCapacity(class_1661 inventory, class_1799 output) {
		Objects.requireNonNull(inventory, "inventory");
		Objects.requireNonNull(output, "output");
		if (output.method_7960()) {
			return 0;
		}
		// Each slot is capped by the smaller of the inventory's per-slot limit and the output's
		// max stack size.
		int slotLimit = Math.min(inventory.method_5444(), output.method_7914());
		int capacity = 0;
		// Example with a per-slot limit of 64: two empty slots and a matching stack of 60 give 64
		// + 64 + 4 = 132.
		for (class_1799 stack : inventory.field_7547) {
			if (stack.method_7960()) {
				capacity += slotLimit;
			} else if (class_1799.method_31577(stack, output)) {
				// Math.max(0, ...) stops a stack above the limit from lowering the total.
				capacity += Math.max(0, Math.min(slotLimit, stack.method_7914()) - stack.method_7947());
			}
		}
		return capacity;
	}

	/** Checks that the whole trade output fits in the inventory. */
	public static boolean hasRoomForTradeOutput(class_1661 inventory, class_1914 offer) {
		Objects.requireNonNull(offer, "offer");
		class_1799 output = offer.method_8250();
		// Compares against the full result count of one use, not of several.
		return freeCapacity(inventory, output) >= output.method_7947();
	}

	/**
	 * Returns false with nothing changed if the handler is not the open one, there is no network
	 * handler, or the index is outside the offer list.
	 */
	public static boolean selectOffer(class_310 client, class_1728 handler, int offerIndex) {
		Objects.requireNonNull(client, "client");
		Objects.requireNonNull(handler, "handler");
		class_634 networkHandler = client.method_1562();
		if (!isActiveHandler(client, handler) || networkHandler == null
				|| offerIndex < 0 || offerIndex >= handler.method_17438().size()) {
			return false;
		}
		// The handler is given the index locally before the class_2863 packet carrying the same
		// index goes to the server.
		handler.method_7650(offerIndex);
		handler.method_20215(offerIndex);
		networkHandler.method_52787(new class_2863(offerIndex));
		return true;
	}

	/**
	 * Returns false if the handler is not the open one, there is no interaction manager, or
	 * method_7681 reports nothing in slot 2. True only means the click was sent, not that the
	 * trade went through.
	 */
	public static boolean takeOutput(class_310 client, class_1728 handler) {
		Objects.requireNonNull(client, "client");
		Objects.requireNonNull(handler, "handler");
		class_636 interactionManager = client.field_1761;
		if (!isActiveHandler(client, handler) || interactionManager == null
				|| !handler.method_7611(MERCHANT_OUTPUT_SLOT).method_7681()) {
			return false;
		}
		// A single click on the result slot with button 0 and action field_7794, addressed by the
		// handler's field_7763 id.
		interactionManager.method_2906(
				handler.field_7763,
				MERCHANT_OUTPUT_SLOT,
				0,
				class_1713.field_7794,
				client.field_1724);
		return true;
	}

	/** Merchant packets can only be sent for the handler currently open on this client. */
	private static boolean isActiveHandler(class_310 client, class_1728 handler) {
		return client.field_1724 != null && client.field_1724.field_7512 == handler;
	}
}
