/*
 * Runs a villager trading bot from client ticks, chat and whispers. Each tick does only one thing,
 * in this order: a recovery key hold, the next queued chat movement, a step of the restock menu
 * workflow, or a step of the trade loop's FIND, WALK, OPEN, TRADE and COUNT phases. Tasks are
 * copied from the config when the bot is enabled or the config is applied. They run one after
 * another through taskIndex, and every per-task counter is reset when a task starts. Chat that
 * names the player goes to the AI assistant when it is enabled, else to the local parser. AI
 * answers are matched back to their sender by request id in the conversations map and are handled
 * at the start of every tick.
 */
package com.obnevio.villagerbot;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_476;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7743;

/**
 * Runs the bot: the trade loop over the run's tasks, the menu workflow that restocks a SELL task,
 * recovery when a path stops short, and the answers and movements that players ask for in chat.
 */
public final class BotController {
	/**
	 * Half the side of the search box in find, and also the radius of the sphere that candidates
	 * must fall inside, compared as a squared distance.
	 */
	private static final double SEARCH_RADIUS = 48.0D;
	/**
	 * Also serves as the time limit of a COME_TO_PLAYER movement.
	 */
	private static final int WALK_LIMIT_TICKS = 60 * 20;
	private static final int OPEN_LIMIT_TICKS = 60;
	private static final int OUTPUT_LIMIT_TICKS = 40;
	/**
	 * At 20 ticks a second, the first tick past 200 ticks of one workflow step ends the whole
	 * workflow.
	 */
	private static final int MENU_STEP_LIMIT_TICKS = 10 * 20;
	/**
	 * Length of a recovery hold and of each plain walk, strafe or crouch repetition.
	 */
	private static final int HOLD_TICKS = 10;
	/**
	 * Path stops allowed per villager before it is left; find resets the count for each new
	 * villager.
	 */
	private static final int MAX_STOPS = 3;

	/**
	 * PAUSED keeps the tasks, phase, queued movements, recovery and workflow, so a resume carries
	 * on from where the bot stopped.
	 */
	private enum State { DISABLED, RUNNING, PAUSED }

	private enum Phase { FIND, WALK, OPEN, TRADE, COUNT }

	private final BotConfig config;
	private final AiAssistant aiAssistant;
	private final BaritoneNavigator navigator = new BaritoneNavigator();
	private State state = State.DISABLED;

	private final List<VillagerTask> tasks = new ArrayList<>();
	private int taskIndex;
	private VillagerTask task;
	/**
	 * Items bought or sold for the current task, compared with task.quantity after every COUNT.
	 */
	private int progress;
	/**
	 * Emeralds spent on a BUY task, measured from the change in inventory; it bounds later offers
	 * through task.maxEmeralds.
	 */
	private int spent;
	/**
	 * Compared by identity, so an entity's equals plays no part; it is cleared at each task start,
	 * so a villager left during one task can serve the next.
	 */
	private final Set<class_1646> usedVillagers = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Set by endWorkflow when a restock did not raise the item count; the next FIND that wants a
	 * restock ends the task instead of looping on the menus.
	 */
	private boolean restockBroughtNone;
	/** Set when a SELL offer could not be paid, so FIND restocks although some of the item is left. */
	private boolean shortOfItem;
	private Phase phase = Phase.FIND;
	/**
	 * Ticks spent in the current phase; tradeTick adds one before dispatching, and setPhase and
	 * offer selection reset it.
	 */
	private int phaseTicks;
	private class_1646 villager;
	/**
	 * Items traded with the current villager, checked against task.itemsPerVillager.
	 */
	private int villagerItems;
	private int stops;
	/**
	 * -1 means no offer is selected, so the next TRADE tick looks one up.
	 */
	private int offerIndex = -1;
	/**
	 * Snapshot taken just before the output is taken; COUNT measures the change from it one tick
	 * later.
	 */
	private int itemsBefore;
	private int emeraldsBefore;

	/**
	 * Chat-requested holds, run front first; emptying the queue makes the bot path back to its
	 * villager.
	 */
	private final Deque<Hold> movements = new ArrayDeque<>();
	/**
	 * Takes priority over the movements, the workflow and the trade loop until its hold ends.
	 */
	private Hold recovery;
	/**
	 * Not null while a restock runs; the trade loop does not tick until endWorkflow clears it.
	 */
	private Workflow workflow;
	/**
	 * Keyed by AI request id; stop clears it, so answers that arrive afterwards are dropped.
	 */
	private final Map<Long, Conversation> conversations = new HashMap<>();
	/**
	 * Never reset, so invalid AI settings are reported only once for the controller's lifetime.
	 */
	private boolean aiSettingsReported;

	public BotController(BotConfig config, AiAssistant aiAssistant) {
		this.config = config;
		this.aiAssistant = aiAssistant;
	}

	/**
	 * With no player, or while running, nothing happens; a paused bot resumes without reloading
	 * tasks, and a disabled one loads them and starts the first task.
	 */
	public void enable(class_310 client) {
		if (client.field_1724 == null || state == State.RUNNING) return;
		if (state == State.PAUSED) {
			resume(client);
			return;
		}
		if (!startTasks(client)) return;
		navigator.enable(config.navigation);
		state = State.RUNNING;
		feedback(client, "enabled with " + tasks.size() + " task(s)");
		startTask(client);
	}

	public void pause(class_310 client) {
		// Acts as a toggle: a second call resumes the bot. Pausing cancels the path and releases
		// keys, but the queues and phase stay for the resume.
		if (state == State.PAUSED) {
			resume(client);
		} else if (state == State.RUNNING) {
			state = State.PAUSED;
			navigator.cancel();
			releaseKeys(client);
			feedback(client, "paused");
		}
	}

	public void disable(class_310 client) {
		stop(client);
		feedback(client, "disabled");
	}

	public void onDisconnect(class_310 client) {
		stop(client);
	}

	/** Called after the settings screen saved: a running bot takes the new navigation and tasks. */
	public void applyConfig(class_310 client) {
		if (state == State.DISABLED) return;
		navigator.enable(config.navigation);
		navigator.cancel();
		closeMerchant(client);
		if (!startTasks(client)) {
			stop(client);
			return;
		}
		feedback(client, "restarted with " + tasks.size() + " task(s)");
		startTask(client);
	}

	/** AI results are drained in every state, so none wait past a pause. */
	public void tick(class_310 client) {
		drainAiResults(client);
		// Without a world or player, nothing below runs, even though AI results were already
		// drained.
		if (state != State.RUNNING || client.field_1724 == null || client.field_1687 == null) return;
		// A finished recovery or movement queue sends the navigator back toward the villager,
		// which repathToVillager does only in the WALK phase.
		if (recovery != null) {
			if (runHold(client, recovery)) {
				recovery = null;
				repathToVillager();
			}
		} else if (!movements.isEmpty()) {
			if (runHold(client, movements.peekFirst())) {
				movements.pollFirst();
				if (movements.isEmpty()) repathToVillager();
			}
		} else if (workflow != null) {
			runWorkflow(client);
		} else {
			tradeTick(client);
		}
	}

	public void onChat(class_310 client, String text, GameProfile sender) {
		// Messages are answered only while running.
		if (state != State.RUNNING || client.field_1724 == null || sender == null || text == null) return;
		String self = client.field_1724.method_7334().getName();
		// The bot's own messages are ignored so that its replies never trigger another answer.
		if (self.equalsIgnoreCase(sender.getName())) return;
		// The name is quoted so that regex characters in it match literally, and \b keeps it from
		// matching inside longer words. For example, with the name Steve, "hey steve jump" matches
		// and "hey   jump" is answered, because the name becomes a space and only the ends are
		// trimmed.
		Matcher name = Pattern.compile("\\b" + Pattern.quote(self) + "\\b", Pattern.CASE_INSENSITIVE).matcher(text);
		if (!name.find()) return;
		answer(client, sender.getName(), name.replaceAll(" ").trim(), false);
	}

	public void onGameMessage(class_310 client, String text) {
		if (state != State.RUNNING || client.field_1724 == null) return;
		String self = client.field_1724.method_7334().getName();
		// A whisper is answered with whisper set to true, so reply sends the answer back as a
		// private message.
		WhisperParser.parse(text)
				.filter(whisper -> !whisper.senderName().equalsIgnoreCase(self))
				.ifPresent(whisper -> answer(client, whisper.senderName(), whisper.message(), true));
	}

	// Run and states

	/** Copies the config's enabled tasks that pass validation; false, with a message, when none does. */
	private boolean startTasks(class_310 client) {
		tasks.clear();
		for (VillagerTask configured : config.tasks) {
			if (!configured.enabled) continue;
			Optional<String> problem = VillagerTaskValidator.validate(configured);
			if (problem.isPresent()) {
				feedback(client, "skipped task " + configured.name + ": " + problem.get());
			} else {
				tasks.add(configured.copy());
			}
		}
		if (tasks.isEmpty()) {
			feedback(client, "no valid task to run");
			return false;
		}
		taskIndex = 0;
		return true;
	}

	private void resume(class_310 client) {
		// repathToVillager only acts in WALK; in other phases the next tradeTick simply carries
		// on.
		state = State.RUNNING;
		feedback(client, "resumed");
		repathToVillager();
	}

	private void stop(class_310 client) {
		// Phase and counters are not reset here, because startTask sets them when a run begins.
		navigator.disableAndRestore();
		releaseKeys(client);
		movements.clear();
		recovery = null;
		workflow = null;
		conversations.clear();
		tasks.clear();
		task = null;
		villager = null;
		state = State.DISABLED;
	}

	private void startTask(class_310 client) {
		// taskIndex must already point inside tasks; startTasks and finishTask make sure of that.
		task = tasks.get(taskIndex);
		progress = 0;
		spent = 0;
		usedVillagers.clear();
		restockBroughtNone = false;
		shortOfItem = false;
		setPhase(Phase.FIND);
		feedback(client, "task " + task.name + ": " + task.direction + " " + task.quantity + " " + task.itemId);
	}

	private void finishTask(class_310 client, String reason) {
		closeMerchant(client);
		feedback(client, "task " + task.name + " ended: " + reason + " (" + progress + "/" + task.quantity + ")");
		// Tasks that the AI added to the end of the list are reached here after the existing ones;
		// once the index passes the last task, the whole bot stops.
		if (++taskIndex < tasks.size()) {
			startTask(client);
		} else {
			feedback(client, "all tasks done");
			stop(client);
		}
	}

	private void setPhase(Phase next) {
		phase = next;
		phaseTicks = 0;
	}

	// Trade loop

	private void tradeTick(class_310 client) {
		phaseTicks++;
		switch (phase) {
			case FIND -> find(client);
			case WALK -> walk(client);
			// Waits up to OPEN_LIMIT_TICKS for field_7512 to become a class_1728 after the
			// interaction in walk, and then gives up on this villager.
			case OPEN -> {
				if (client.field_1724.field_7512 instanceof class_1728) {
					offerIndex = -1;
					setPhase(Phase.TRADE);
				} else if (phaseTicks > OPEN_LIMIT_TICKS) {
					leaveVillager(client);
				}
			}
			case TRADE -> trade(client);
			case COUNT -> count(client);
		}
	}

	/**
	 * A SELL task with none of its item, or too little to pay an offer, restocks first; otherwise
	 * the nearest fitting villager is walked to.
	 */
	private void find(class_310 client) {
		class_746 player = client.field_1724;
		class_1792 item = taskItem();
		int held = TradeHelper.countItem(player.method_31548(), item);
		// If a SELL task runs out of its item, or is marked short of it, a restock starts. When no
		// menu steps are configured, or the last restock gained nothing, the task ends instead.
		if ("SELL".equals(task.direction) && (held == 0 || shortOfItem)) {
			if (config.orders.steps.isEmpty() || restockBroughtNone) {
				finishTask(client, "out of " + task.itemId);
			} else {
				// held is stored in the Workflow, so endWorkflow can tell whether the menus
				// brought any more of the item.
				shortOfItem = false;
				workflow = new Workflow(item, held);
			}
			return;
		}
		// The box is 96 blocks on each side around the player. The stream filter then keeps only
		// candidates inside the sphere of SEARCH_RADIUS, and the closest one is chosen.
		class_238 area = new class_238(player.method_23317() - SEARCH_RADIUS, player.method_23318() - SEARCH_RADIUS,
				player.method_23321() - SEARCH_RADIUS, player.method_23317() + SEARCH_RADIUS,
				player.method_23318() + SEARCH_RADIUS, player.method_23321() + SEARCH_RADIUS);
		Optional<class_1646> nearest = client.field_1687.method_8390(class_1646.class, area, this::fitsTask).stream()
				.filter(candidate -> candidate.method_5858(player) <= SEARCH_RADIUS * SEARCH_RADIUS)
				.min(Comparator.comparingDouble(candidate -> candidate.method_5858(player)));
		if (nearest.isEmpty()) {
			finishTask(client, "no villager left");
			return;
		}
		villager = nearest.get();
		villagerItems = 0;
		stops = 0;
		navigator.pathTo(villager.method_24515(), 2);
		setPhase(Phase.WALK);
	}

	/**
	 * The level range is inclusive at both ends, and villagers already left during this task never
	 * qualify again.
	 */
	private boolean fitsTask(class_1646 candidate) {
		int level = candidate.method_7231().method_16925();
		return candidate.method_7231().method_16924().comp_818().equals(task.profession)
				&& level >= task.minimumLevel && level <= task.maximumLevel && !usedVillagers.contains(candidate);
	}

	private void walk(class_310 client) {
		class_746 player = client.field_1724;
		// Uses the same squared-distance call as find.
		if (player.method_5858(villager) <= 9.0D) {
			navigator.cancel();
			// Turns off the emergency hole escape that recover may have switched on, so it does
			// not carry over to the next walk.
			navigator.setEmergencyHoleEscape(false);
			faceToward(player, villager.method_23317(), villager.method_23321());
			client.field_1761.method_2905(player, villager, class_1268.field_5808);
			setPhase(Phase.OPEN);
		} else if (phaseTicks > WALK_LIMIT_TICKS) {
			leaveVillager(client);
		} else {
			recover(client);
		}
	}

	/**
	 * Water beside the feet allows parkour while it lasts. When the path has stopped short, a safe
	 * water gap is jumped, else the hole's exit is taken, else Baritone may place and parkour.
	 */
	private void recover(class_310 client) {
		class_746 player = client.field_1724;
		class_638 world = client.field_1687;
		// solid is the exact complement of passable, and dryClear is passable without water; the
		// planners get these tests instead of reading the world themselves.
		Predicate<class_2338> passable = pos -> world.method_8320(pos).method_26220(world, pos).method_1110();
		Predicate<class_2338> water = pos -> world.method_8320(pos).method_27852(class_2246.field_10382);
		Predicate<class_2338> solid = passable.negate();
		Predicate<class_2338> dryClear = passable.and(water.negate());
		class_2338 feet = player.method_24515();
		// When setWaterObstacleCrossing reports true, the current path is remade, so the navigator
		// takes the new water setting into account.
		if (navigator.setWaterObstacleCrossing(WaterObstaclePlanner.hasWaterOpening(feet, water, solid))) {
			repathToVillager();
		}
		if (navigator.isPathing()) return;
		// Counts each tick the navigator is idle during WALK. A recovery hold then runs for
		// HOLD_TICKS and ends with a repath, so each stop usually costs one count. On the fourth
		// count the villager is left.
		if (++stops > MAX_STOPS) {
			leaveVillager(client);
			return;
		}
		// Horizontal vector toward the villager, which the planners use as the preferred
		// direction.
		class_243 preferred = new class_243(villager.method_23317() - player.method_23317(), 0.0D,
				villager.method_23321() - player.method_23321());
		class_315 keys = client.field_1690;
		Optional<WaterObstaclePlanner.Gap> gap = WaterObstaclePlanner.safeGapToward(feet, water, dryClear, solid, preferred);
		// The hole-escape planner is only asked when no water gap was found, so a gap always wins.
		Optional<HoleEscapePlanner.Step> step = gap.isPresent() ? Optional.empty()
				: HoleEscapePlanner.immediateStep(feet, passable, pos -> world.method_8320(pos).method_26234(world, pos), preferred);
		if (gap.isPresent()) {
			faceDirection(player, gap.get().direction());
			recovery = new Hold(null, List.of(keys.field_1867, keys.field_1894, keys.field_1903), HOLD_TICKS, tick -> false);
		} else if (step.isPresent()) {
			faceDirection(player, step.get().direction());
			recovery = new Hold(null, step.get().jump() ? List.of(keys.field_1894, keys.field_1903) : List.of(keys.field_1894),
					HOLD_TICKS, tick -> false);
		} else {
			// Only when neither planner finds a move is the navigator allowed its emergency
			// escape, which walk turns off again on arrival.
			navigator.setEmergencyHoleEscape(true);
			repathToVillager();
		}
	}

	private void trade(class_310 client) {
		class_746 player = client.field_1724;
		// If the trade screen closed, the bot goes back to FIND without marking this villager as
		// used.
		if (!(player.field_7512 instanceof class_1728 handler)) {
			setPhase(Phase.FIND);
			return;
		}
		class_1661 inventory = player.method_31548();
		class_1792 item = taskItem();
		boolean buy = "BUY".equals(task.direction);
		if (offerIndex < 0) {
			OptionalInt found = buy ? TradeHelper.findUsableBuyOffer(handler, item) : TradeHelper.findUsableSellOffer(handler, item);
			if (found.isEmpty()) {
				leaveVillager(client);
				return;
			}
			class_1914 offer = handler.method_17438().get(found.getAsInt());
			boolean affordable = TradeHelper.canAfford(inventory, handler, offer);
			// A SELL offer the player cannot pay sends the bot back to FIND to restock, and the
			// villager stays unmarked, so it can be picked again afterwards.
			if (!buy && !affordable) {
				// Back to FIND, which restocks, without marking this villager.
				shortOfItem = true;
				closeMerchant(client);
				setPhase(Phase.FIND);
				return;
			}
			// For BUY, the budget check adds the per-use cost to what was spent. For example, with
			// 60 spent, a cost of 5 and a limit of 64, the total of 65 is too much and the
			// villager is left. BUY measures the per-villager limit in output items, SELL in input
			// items.
			boolean usable = buy
					? spent + TradeHelper.emeraldCostPerUse(offer) <= task.maxEmeralds && affordable
							&& TradeHelper.hasRoomForTradeOutput(inventory, offer)
							&& TradeHelper.fitsPerVillagerLimit(villagerItems, task.itemsPerVillager, offer.method_8250().method_7947())
					: TradeHelper.hasRoomForTradeOutput(inventory, offer)
							&& TradeHelper.fitsPerVillagerLimit(villagerItems, task.itemsPerVillager, TradeHelper.inputCountPerUse(offer, item));
			if (!usable || !TradeHelper.selectOffer(client, handler, found.getAsInt())) {
				leaveVillager(client);
				return;
			}
			offerIndex = found.getAsInt();
			// Restarts the tick count, so OUTPUT_LIMIT_TICKS counts from the selection and not
			// from the opening of the screen.
			phaseTicks = 0;
		} else if (handler.method_7611(TradeHelper.MERCHANT_OUTPUT_SLOT).method_7681()) {
			itemsBefore = TradeHelper.countItem(inventory, item);
			// For BUY, emeralds are counted with countAvailable over the inventory and the
			// handler, matching how COUNT measures what was spent.
			emeraldsBefore = buy ? TradeHelper.countAvailable(inventory, handler, class_1802.field_8687)
					: TradeHelper.countItem(inventory, class_1802.field_8687);
			TradeHelper.takeOutput(client, handler);
			setPhase(Phase.COUNT);
		} else if (phaseTicks > OUTPUT_LIMIT_TICKS) {
			leaveVillager(client);
		}
	}

	/** Counts, a tick after the take, only what really arrived in the inventory. */
	private void count(class_310 client) {
		class_746 player = client.field_1724;
		class_1661 inventory = player.method_31548();
		class_1792 item = taskItem();
		if (!(player.field_7512 instanceof class_1728 handler)) {
			setPhase(Phase.FIND);
			return;
		}
		if ("BUY".equals(task.direction)) {
			int gained = TradeHelper.countItem(inventory, item) - itemsBefore;
			progress += gained;
			villagerItems += gained;
			spent += emeraldsBefore - TradeHelper.countAvailable(inventory, handler, class_1802.field_8687);
		} else {
			class_1914 offer = handler.method_17438().get(offerIndex);
			// For SELL, progress does not come from the drop in the item count. It comes from the
			// offer's input and output sizes and the rise in emeralds, passed to
			// confirmedSoldItemCount.
			int sold = TradeHelper.confirmedSoldItemCount(TradeHelper.inputCountPerUse(offer, item),
					offer.method_8250().method_7947(), TradeHelper.countItem(inventory, class_1802.field_8687) - emeraldsBefore);
			progress += sold;
			villagerItems += sold;
		}
		// Clearing the offer makes the next TRADE tick pick an offer again, because trades may
		// have changed after this use.
		offerIndex = -1;
		setPhase(Phase.TRADE);
		// When the task ends, finishTask starts the next task, which overrides the TRADE phase set
		// just above.
		if (progress >= task.quantity) {
			finishTask(client, "quantity reached");
		}
	}

	private void leaveVillager(class_310 client) {
		navigator.cancel();
		closeMerchant(client);
		// Marked before the field is cleared, so the next FIND skips this villager for the rest of
		// the task.
		usedVillagers.add(villager);
		villager = null;
		setPhase(Phase.FIND);
	}

	private void closeMerchant(class_310 client) {
		if (client.field_1724 != null && client.field_1724.field_7512 instanceof class_1728) {
			client.field_1724.method_7346();
		}
	}

	private void repathToVillager() {
		if (phase == Phase.WALK && villager != null) {
			navigator.pathTo(villager.method_24515(), 2);
		}
	}

	private class_1792 taskItem() {
		// Tasks are validated before they run, so the lookup is expected to succeed; an unknown id
		// makes orElseThrow throw NoSuchElementException.
		return VillagerTaskValidator.findItem(task.itemId).orElseThrow();
	}

	// Server menu workflow

	/** Runs config.orders.steps in order; each step has 10 seconds, and one that takes longer ends the workflow. */
	private void runWorkflow(class_310 client) {
		List<BotConfig.ServerMenuStep> steps = config.orders.steps;
		// Running past the last step ends the workflow; an empty step list would end it on its
		// first tick.
		if (workflow.step >= steps.size()) {
			endWorkflow(client);
			return;
		}
		BotConfig.ServerMenuStep step = steps.get(workflow.step);
		// The count rises before the check, so a step gets exactly MENU_STEP_LIMIT_TICKS ticks; a
		// timeout closes any open screen before the workflow ends.
		if (++workflow.ticks > MENU_STEP_LIMIT_TICKS) {
			feedback(client, "menu step \"" + WorkflowInstructionParser.describe(step) + "\" timed out");
			if (client.field_1755 != null) client.field_1755.method_25419();
			endWorkflow(client);
			return;
		}
		if (runStep(client, step)) {
			workflow.step++;
			workflow.ticks = 0;
			// The fingerprint is cleared, so the next step's click starts without waiting on the
			// last menu.
			workflow.fingerprint = null;
		}
	}

	private void endWorkflow(class_310 client) {
		// Compares with the count held when FIND started the restock; no gain makes the next FIND
		// end the task.
		restockBroughtNone = TradeHelper.countItem(client.field_1724.method_31548(), workflow.item) <= workflow.itemsBefore;
		workflow = null;
	}

	/** Returns true when the step is done. */
	private boolean runStep(class_310 client, BotConfig.ServerMenuStep step) {
		// A null value counts as empty, which WAIT_FOR_SCREEN treats as any screen and
		// WAIT_SECONDS as one second.
		String value = step.value == null ? "" : step.value.strip();
		class_476 screen = OrderMenuHelper.currentScreen(client);
		BotConfig.Orders orders = config.orders;
		switch (step.type) {
			case "SEND_CHAT" -> {
				// When a class_7743 is open, the text is written into its lines by
				// SignTextPlanner's edits and the screen is closed, instead of being sent to chat;
				// a leading slash sends the rest as a command.
				if (client.field_1755 instanceof class_7743 sign) {
					SignTextPlanner.Plan plan = SignTextPlanner.plan(sign.field_40425, value, client.field_1772::method_1727, 90);
					for (SignTextPlanner.LineEdit edit : plan.edits()) {
						sign.field_40425[edit.line()] = edit.text();
					}
					sign.method_25419();
				} else if (value.startsWith("/")) {
					client.method_1562().method_45730(value.substring(1));
				} else {
					client.method_1562().method_45729(value);
				}
				return true;
			}
			case "WAIT_FOR_SCREEN" -> {
				return screen != null && (value.isEmpty() || OrderMenuHelper.titleMatches(screen, List.of(value)));
			}
			case "WAIT_SECONDS" -> {
				// Compares ticks in this step with the seconds given times 20; for example, "2.5"
				// finishes after 50 ticks.
				return workflow.ticks >= (value.isEmpty() ? 1.0D : Double.parseDouble(value)) * 20;
			}
			case "CLOSE_SCREEN" -> {
				if (client.field_1755 != null) client.field_1755.method_25419();
				return true;
			}
			case "CLICK_BUTTON" -> {
				return click(client, screen, s -> OrderMenuHelper.findNamedButton(s, List.of(value)));
			}
			case "CLICK_ICON" -> {
				return click(client, screen, s -> VillagerTaskValidator.findItem(value)
						.map(icon -> OrderMenuHelper.findIconButton(s, icon)).orElse(OptionalInt.empty()));
			}
			case "CLICK_CENTER_BUTTON" -> {
				return click(client, screen, s -> {
					// A button found by the your-orders keywords is preferred; otherwise the
					// central chest button is clicked.
					OptionalInt yourOrders = OrderMenuHelper.findYourOrders(s, orders.yourOrdersKeywords);
					return yourOrders.isPresent() ? yourOrders : OrderMenuHelper.findCentralChestButton(s);
				});
			}
			case "CLICK_REQUESTED_ITEM" -> {
				return click(client, screen, s -> OrderMenuHelper.findMaterialButton(s, workflow.item,
						OrderMenuHelper.keywordsFor(orders, workflow.item)));
			}
			case "COLLECT_REQUESTED_ITEM" -> {
				// Moves one stack per menu change, waiting after each move until the menu differs.
				// The step ends when no collectable stack is left or the cursor holds something.
				if (screen == null || waitingForMenuChange(client, screen)) return false;
				OptionalInt stack = OrderMenuHelper.findCollectableStack(screen, workflow.item);
				if (!OrderMenuHelper.cursorIsEmpty(screen) || stack.isEmpty()) return true;
				workflow.clickedOn(screen);
				OrderMenuHelper.quickMoveStack(client, screen, stack.getAsInt());
				return false;
			}
			// An unknown step type counts as done at once, so it is skipped.
			default -> {
				return true;
			}
		}
	}

	/**
	 * Clicks the button the finder gives once it is there; done when the menu changes or another
	 * screen opens.
	 */
	private boolean click(class_310 client, class_476 screen, Function<class_476, OptionalInt> finder) {
		// Works in two stages. The first call clicks and records the menu's fingerprint, and later
		// calls report done once that menu has changed. If no button is found, or the click fails,
		// it retries every tick until the step times out.
		if (workflow.fingerprint != null) return !waitingForMenuChange(client, screen);
		if (screen == null) return false;
		OptionalInt button = finder.apply(screen);
		if (button.isPresent() && OrderMenuHelper.clickMenuButton(client, screen, button.getAsInt())) {
			workflow.clickedOn(screen);
		}
		return false;
	}

	/** True while the menu clicked last is still open and unchanged; clears the mark once it changed. */
	private boolean waitingForMenuChange(class_310 client, class_476 screen) {
		if (workflow.fingerprint == null) return false;
		// Another screen object, no screen, or a new fingerprint all count as changed; then the
		// mark is cleared, so the next click or collect can start.
		if (client.field_1755 == workflow.screen && screen != null
				&& OrderMenuHelper.fingerprint(screen).equals(workflow.fingerprint)) {
			return true;
		}
		workflow.fingerprint = null;
		return false;
	}

	// Chat

	/** Sends the message to the AI when it is on and takes it; otherwise answers it here. */
	private void answer(class_310 client, String sender, String text, boolean whisper) {
		if (config.ai.enabled) {
			try {
				// An empty id, or an IllegalArgumentException from the settings or the submit,
				// falls through to the local answer.
				OptionalLong id = aiAssistant.submit(config.ai.settings(), text);
				if (id.isPresent()) {
					conversations.put(id.getAsLong(), new Conversation(sender, whisper, text));
					return;
				}
			} catch (IllegalArgumentException exception) {
				if (!aiSettingsReported) {
					aiSettingsReported = true;
					feedback(client, "AI settings are invalid: " + exception.getMessage());
				}
			}
		}
		answerLocally(client, sender, text, whisper);
	}

	private void answerLocally(class_310 client, String sender, String text, boolean whisper) {
		ChatCommandParser.CommandPlan plan = ChatCommandParser.parsePlan(text);
		ChatCommandParser.Instruction primary = plan.primaryInstruction();
		// Only a movement that is not negated is blocked when chatMovement is off; a negated step
		// or NONE still runs. The reply is sent either way, and the blocked flag is passed to the
		// reply generator.
		boolean blocked = primary.action() != ChatCommandParser.Action.NONE && !primary.negated() && !config.chatMovement;
		if (!blocked) {
			runPlan(client, plan, sender);
		}
		reply(client, sender, whisper, HumanReplyGenerator.reply(text, primary, blocked));
	}

	private void drainAiResults(class_310 client) {
		for (AiAssistant.Result result : aiAssistant.drainCompleted()) {
			Conversation conversation = conversations.remove(result.requestId());
			// A result whose conversation is gone, because stop cleared the map, is dropped
			// without a reply.
			if (conversation == null || client.field_1724 == null) continue;
			if (!result.successful()) {
				answerLocally(client, conversation.sender(), conversation.text(), conversation.whisper());
				continue;
			}
			// AI movements are parsed by the same ChatCommandParser as local commands and obey the
			// same chatMovement switch.
			if (!result.movement().isBlank() && config.chatMovement) {
				runPlan(client, ChatCommandParser.parsePlan(result.movement()), conversation.sender());
			}
			result.villagerTask().ifPresent(suggested -> addAiTask(client, suggested));
			reply(client, conversation.sender(), conversation.whisper(), result.reply());
		}
	}

	private void addAiTask(class_310 client, AiAssistant.VillagerTask suggested) {
		// itemsPerVillager and enabled are not set here and keep VillagerTask's defaults.
		VillagerTask added = new VillagerTask();
		added.name = "AI " + suggested.direction() + " " + suggested.itemId();
		added.profession = suggested.profession();
		added.direction = suggested.direction();
		added.itemId = suggested.itemId();
		added.quantity = suggested.quantity();
		added.minimumLevel = suggested.minimumLevel();
		added.maximumLevel = suggested.maximumLevel();
		added.maxEmeralds = suggested.maxEmeralds();
		Optional<String> problem = VillagerTaskValidator.validate(added);
		// A paused bot still accepts the task; it is appended after the existing tasks, so it runs
		// once finishTask reaches it.
		if (problem.isPresent() || state == State.DISABLED) {
			feedback(client, "AI task not added: " + problem.orElse("the bot is disabled"));
			return;
		}
		tasks.add(added);
		feedback(client, "AI task added: " + added.name);
	}

	private void reply(class_310 client, String sender, boolean whisper, String text) {
		class_634 network = client.method_1562();
		// With chatReplies off, nothing is sent, although any movements from the message have
		// already run.
		if (!config.chatReplies || network == null || text.isBlank()) return;
		if (whisper) {
			network.method_45730("msg " + sender + " " + text);
		} else {
			network.method_45729(text);
		}
	}

	/** STOP clears everything; another negated step drops queued steps of its action; the rest are queued. */
	private void runPlan(class_310 client, ChatCommandParser.CommandPlan plan, String sender) {
		for (ChatCommandParser.PlannedInstruction step : plan.steps()) {
			ChatCommandParser.Action action = step.instruction().action();
			// STOP empties the queue, releases keys and cancels the path, but a recovery hold in
			// progress is kept.
			if (action == ChatCommandParser.Action.STOP) {
				movements.clear();
				releaseKeys(client);
				navigator.cancel();
			} else if (step.instruction().negated()) {
				movements.removeIf(hold -> hold.action == action);
			} else {
				// The walking path is cancelled, so the navigator does not fight the queued keys;
				// tick repaths once the queue is empty.
				if (phase == Phase.WALK) navigator.cancel();
				for (int repetition = 0; repetition < step.repetitions(); repetition++) {
					movements.addLast(movement(client, action, sender));
				}
			}
		}
	}

	/** One repetition of a movement as a short timed key hold or turn. */
	private Hold movement(class_310 client, ChatCommandParser.Action action, String sender) {
		class_315 keys = client.field_1690;
		class_746 player = client.field_1724;
		return switch (action) {
			case WALK_FORWARD -> new Hold(action, List.of(keys.field_1894), HOLD_TICKS, tick -> false);
			case WALK_BACKWARD -> new Hold(action, List.of(keys.field_1881), HOLD_TICKS, tick -> false);
			case STRAFE_LEFT -> new Hold(action, List.of(keys.field_1913), HOLD_TICKS, tick -> false);
			case STRAFE_RIGHT -> new Hold(action, List.of(keys.field_1849), HOLD_TICKS, tick -> false);
			case CROUCH -> new Hold(action, List.of(keys.field_1832), HOLD_TICKS, tick -> false);
			// The jump key is let go after the first tick, so each repetition is one jump.
			case JUMP -> new Hold(action, List.of(), HOLD_TICKS, tick -> {
				keys.field_1903.method_23481(tick == 0);
				return false;
			});
			// 12 turns of 30 degrees make one full turn of 360 degrees.
			case SPIN_360 -> turn(action, player, 12, 30.0F, 0.0F);
			case TURN_AROUND -> turn(action, player, 1, 180.0F, 0.0F);
			case TURN_LEFT -> turn(action, player, 1, -90.0F, 0.0F);
			case TURN_RIGHT -> turn(action, player, 1, 90.0F, 0.0F);
			case LOOK_UP -> new Hold(action, List.of(), 1, tick -> {
				player.method_36457(-60.0F);
				return true;
			});
			case LOOK_DOWN -> new Hold(action, List.of(), 1, tick -> {
				player.method_36457(60.0F);
				return true;
			});
			case LOOK_AT_PLAYER -> new Hold(action, List.of(), 1, tick -> {
				findPlayer(client, sender).ifPresent(target -> faceToward(player, target.method_23317(), target.method_23321()));
				return true;
			});
			// On the first tick, a path to the sender starts, or the hold ends at once if the
			// sender is not in the world. Later ticks finish it when pathing stops, and it lasts
			// at most WALK_LIMIT_TICKS.
			case COME_TO_PLAYER -> new Hold(action, List.of(), WALK_LIMIT_TICKS, tick -> {
				if (tick > 0) return !navigator.isPathing();
				Optional<class_1657> target = findPlayer(client, sender);
				target.ifPresent(found -> navigator.pathTo(found.method_24515(), 2));
				return target.isEmpty();
			});
			// A swing on ticks 0, 2 and 4 gives three swings.
			case WAVE -> new Hold(action, List.of(), 6, tick -> {
				if (tick % 2 == 0) player.method_6104(class_1268.field_5808);
				return false;
			});
			// Pitch goes 30, 0, 30, 0 over the four ticks, so the nod ends looking level.
			case NOD -> new Hold(action, List.of(), 4, tick -> {
				player.method_36457(tick % 2 == 0 ? 30.0F : 0.0F);
				return false;
			});
			case SHAKE_HEAD -> turn(action, player, 4, 0.0F, 30.0F);
			// Eight turns of 45 degrees make a full circle, with the key toggled on even ticks.
			case DANCE -> new Hold(action, List.of(), 8, tick -> {
				keys.field_1832.method_23481(tick % 2 == 0);
				player.method_36456(player.method_36454() + 45.0F);
				return false;
			});
			// With a duration of 0, runHold ends the hold on its first tick without ever calling
			// the step.
			default -> new Hold(action, List.of(), 0, tick -> true);
		};
	}

	/** Turns by a step each tick; a swing turns to and fro around the start instead. */
	private static Hold turn(ChatCommandParser.Action action, class_746 player, int ticks, float step, float swing) {
		return new Hold(action, List.of(), ticks, tick -> {
			player.method_36456(player.method_36454() + step + (tick % 2 == 0 ? swing : -swing));
			return false;
		});
	}

	private static Optional<class_1657> findPlayer(class_310 client, String name) {
		// Names are compared ignoring case, and the first matching player in the world's list is
		// taken.
		return client.field_1687.method_18456().stream()
				.filter(other -> other.method_7334().getName().equalsIgnoreCase(name)).findFirst();
	}

	// Keys and facing

	/** Presses the hold's keys every tick, so a resume after a pause presses them again. */
	private static boolean runHold(class_310 client, Hold hold) {
		hold.keys.forEach(key -> key.method_23481(true));
		// The end check comes before the step, so the step runs only for ticks 0 to duration-1.
		// With a duration of 10, ticks 0 to 9 run and the hold ends on the tenth call.
		boolean done = hold.ticks >= hold.duration || hold.step.test(hold.ticks);
		hold.ticks++;
		if (done || hold.ticks >= hold.duration) {
			// All seven keys in releaseKeys are released, not only this hold's, which also lets go
			// of a key that a step pressed itself.
			releaseKeys(client);
			return true;
		}
		return false;
	}

	private static void releaseKeys(class_310 client) {
		class_315 keys = client.field_1690;
		for (class_304 key : List.of(keys.field_1894, keys.field_1881, keys.field_1913, keys.field_1849,
				keys.field_1903, keys.field_1832, keys.field_1867)) {
			key.method_23481(false);
		}
	}

	/** Minecraft's yaw is 0 facing +Z and 90 facing -X. */
	private static void faceToward(class_746 player, double x, double z) {
		// For example, a target one block away on the +X axis gives atan2(-1, 0), which is -90
		// degrees.
		player.method_36456((float) Math.toDegrees(Math.atan2(-(x - player.method_23317()), z - player.method_23321())));
	}

	private static void faceDirection(class_746 player, class_2350 direction) {
		// Faces a point one unit along the direction's two offsets from the player, so only the
		// direction matters and not a distance.
		faceToward(player, player.method_23317() + direction.method_10148(), player.method_23321() + direction.method_10165());
	}

	private static void feedback(class_310 client, String message) {
		if (client.field_1724 != null) {
			client.field_1724.method_7353(class_2561.method_43470("[Villager Bot] " + message), false);
		}
	}

	/** A timed key hold; step runs each tick and may end it early by returning true. */
	private static final class Hold {
		/**
		 * Null for recovery holds, so a negated chat command never matches them.
		 */
		final ChatCommandParser.Action action;
		final List<class_304> keys;
		final int duration;
		final IntPredicate step;
		/**
		 * Counts calls to runHold, and the step receives it as its tick number.
		 */
		int ticks;

		Hold(ChatCommandParser.Action action, List<class_304> keys, int duration, IntPredicate step) {
			this.action = action;
			this.keys = keys;
			this.duration = duration;
			this.step = step;
		}
	}

	/** The restock in progress: the step reached, its ticks, and the menu as it was when last clicked. */
	private static final class Workflow {
		final class_1792 item;
		final int itemsBefore;
		int step;
		int ticks;
		String fingerprint;
		class_476 screen;

		Workflow(class_1792 item, int itemsBefore) {
			this.item = item;
			this.itemsBefore = itemsBefore;
		}

		void clickedOn(class_476 menu) {
			screen = menu;
			fingerprint = OrderMenuHelper.fingerprint(menu);
		}
	}

	private record Conversation(String sender, boolean whisper, String text) {
	}
}
