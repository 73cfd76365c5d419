/*
 * Settings screen, opened and closed by the settings key, that edits tasks, AI settings and server
 * menu steps. Each config task becomes a Draft of a copy plus its typed field texts, and
 * storeFields writes the widgets back to the drafts before any rebuild, because switching tasks
 * calls method_25423 and recreates every widget. Save parses all drafts and fields before it
 * assigns anything, so the first IllegalArgumentException shows as the status and leaves the
 * config untouched. After a successful save, the config is written, the controller is restarted
 * through applyConfig, and the drafts are rebuilt from the saved tasks.
 */
package com.obnevio.villagerbot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

/**
 * The settings screen behind the settings key. It edits copies of the config's tasks and changes
 * nothing until Save, which checks every field first.
 */
final class BotSettingsUi {
	/**
	 * Index order is shared by Draft.texts, storeFields and tasksOf; index 2 holds the Items
	 * field.
	 */
	private static final String[] TASK_LABELS = {
			"Name", "Profession", "Items", "Quantity", "Per villager", "Min level", "Max level", "Max emeralds"};
	private static final int MAX_FIELD_LENGTH = 256;

	private final BotConfig config;
	private final BotSecrets secrets;
	private final BotController controller;
	private final AiAssistant aiAssistant;
	/**
	 * Set after construction; while it is null, the key cannot close the screen.
	 */
	private class_304 keyMapping;

	BotSettingsUi(BotConfig config, BotSecrets secrets, BotController controller, AiAssistant aiAssistant) {
		this.config = config;
		this.secrets = secrets;
		this.controller = controller;
		this.aiAssistant = aiAssistant;
	}

	void setKeyMapping(class_304 keyMapping) {
		this.keyMapping = keyMapping;
	}

	/**
	 * Each opening builds a new screen, so it starts from the current config and drops any unsaved
	 * drafts.
	 */
	void toggle(class_310 client) {
		client.method_1507(client.field_1755 instanceof SettingsScreen ? null : new SettingsScreen());
	}

	/** A task being edited: the copy holds the toggles, the texts hold the fields as typed. */
	private record Draft(VillagerTask task, String[] texts) {
		/**
		 * The texts follow TASK_LABELS order, with numbers written as decimal strings.
		 */
		static Draft of(VillagerTask task) {
			return new Draft(task.copy(), new String[]{task.name, task.profession, task.itemId, String.valueOf(task.quantity),
					String.valueOf(task.itemsPerVillager), String.valueOf(task.minimumLevel),
					String.valueOf(task.maximumLevel), String.valueOf(task.maxEmeralds)});
		}
	}

	private final class SettingsScreen extends class_437 {
		private final List<Draft> drafts = new ArrayList<>();
		private final List<class_342> taskFields = new ArrayList<>();
		private int index;
		private boolean aiEnabled = config.ai.enabled;
		private String endpoint = config.ai.endpoint;
		private String model = config.ai.model;
		private String steps = describeSteps();
		/**
		 * Shown in red at the bottom of the screen; save sets it to the error message or "Saved".
		 */
		private String status = "";
		private class_342 endpointField;
		private class_342 modelField;
		private class_342 keyField;
		private class_342 stepsField;

		SettingsScreen() {
			super(class_2561.method_43470("Villager Trade Bot"));
			config.tasks.forEach(task -> drafts.add(Draft.of(task)));
		}

		@Override
		protected void method_25426() {
			// Every widget is recreated here, so taskFields starts empty and refills only when a
			// draft exists; rows move down by 24 and sections by 30.
			taskFields.clear();
			int y = 30;
			button("<", 10, y, b -> show(index - 1));
			button(">", 40, y, b -> show(index + 1));
			button("Add task", 70, y, b -> {
				// Stores the typed fields first, so the draft being left keeps its text.
				storeFields();
				drafts.add(Draft.of(new VillagerTask()));
				show(drafts.size() - 1);
			});
			button("Remove task", 160, y, b -> {
				if (drafts.isEmpty()) return;
				// The removed task's fields are dropped rather than stored into its neighbour.
				taskFields.clear();
				// show clamps the index; for example, removing the last of three tasks at index 2
				// shows index 1, and removing the only task leaves index 0 with no draft.
				drafts.remove(index);
				show(index);
			});
			Draft draft = current();
			if (draft != null) {
				// Toggles change the draft's copy right away and relabel the button in place,
				// without a rebuild.
				button("Enabled: " + (draft.task().enabled ? "ON" : "OFF"), 10, y += 24, b -> {
					draft.task().enabled = !draft.task().enabled;
					b.method_25355(class_2561.method_43470("Enabled: " + (draft.task().enabled ? "ON" : "OFF")));
				});
				button("Direction: " + draft.task().direction, 160, y, b -> {
					draft.task().direction = "BUY".equals(draft.task().direction) ? "SELL" : "BUY";
					b.method_25355(class_2561.method_43470("Direction: " + draft.task().direction));
				});
				for (int field = 0; field < TASK_LABELS.length; field++) {
					taskFields.add(field(TASK_LABELS[field], y += 24, draft.texts()[field]));
				}
			}
			button("AI: " + (aiEnabled ? "ON" : "OFF"), 10, y += 30, b -> {
				aiEnabled = !aiEnabled;
				b.method_25355(class_2561.method_43470("AI: " + (aiEnabled ? "ON" : "OFF")));
			});
			button("Clear key", 160, y, b -> {
				secrets.clearSessionApiKey();
				status = "Key cleared";
			});
			endpointField = field("Endpoint", y += 24, endpoint);
			modelField = field("Model", y += 24, model);
			// Always starts blank and never shows the stored key; a blank field at save keeps the
			// current key.
			keyField = field("API key", y += 24, "");
			stepsField = field("Menu steps", y += 24, steps);
			button("Save", 10, y += 30, b -> save());
			button("Close", 160, y, b -> method_25419());
		}

		@Override
		public boolean method_25404(int keyCode, int scanCode, int modifiers) {
			// The settings key closes the screen only while no text field has focus, so typing
			// that key's character into a field does not close it.
			boolean typing = method_25396().stream().anyMatch(child -> child instanceof class_342 && child.method_25370());
			if (!typing && keyMapping != null && keyMapping.method_1417(keyCode, scanCode)) {
				method_25419();
				return true;
			}
			return super.method_25404(keyCode, scanCode, modifiers);
		}

		@Override
		public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
			super.method_25394(context, mouseX, mouseY, delta);
			context.method_25300(field_22793, field_22785.getString(), field_22789 / 2, 10, 0xFFFFFF);
			context.method_25303(field_22793, drafts.isEmpty() ? "No tasks" : "Task " + (index + 1) + "/" + drafts.size(), 250, 35, 0xFFFFFF);
			for (class_364 child : method_25396()) {
				if (child instanceof class_342 field) {
					context.method_25303(field_22793, field.method_25369().getString(), field.method_46426(), field.method_46427() - 10, 0xA0A0A0);
				}
			}
			context.method_25303(field_22793, secrets.hasApiKey() ? "API key: set" : "API key: not set", 250, 60, 0xA0A0A0);
			context.method_25303(field_22793, aiAssistant.isInFlight() ? "AI request: running" : "AI request: idle", 250, 75, 0xA0A0A0);
			if (!status.isEmpty()) {
				context.method_25303(field_22793, status, 10, field_22790 - 20, 0xFF5555);
			}
		}

		private Draft current() {
			return drafts.isEmpty() ? null : drafts.get(index);
		}

		private void show(int next) {
			storeFields();
			// Clamps into the list, so "<" on the first task stays there; with no drafts, min
			// gives -1 and max raises it to 0.
			index = Math.max(0, Math.min(next, drafts.size() - 1));
			method_25423(field_22787, field_22789, field_22790);
		}

		/** Keeps what was typed, so switching tasks or rebuilding the widgets loses nothing. */
		private void storeFields() {
			Draft draft = current();
			// The size check skips drafts whose fields were not built, such as just after Remove
			// cleared them.
			if (draft != null && taskFields.size() == TASK_LABELS.length) {
				for (int field = 0; field < TASK_LABELS.length; field++) {
					draft.texts()[field] = taskFields.get(field).method_1882();
				}
			}
			// These fields exist once method_25426 has run, which always happens before any button
			// can call this.
			endpoint = endpointField.method_1882();
			model = modelField.method_1882();
			steps = stepsField.method_1882();
		}

		private void save() {
			storeFields();
			try {
				List<VillagerTask> tasks = new ArrayList<>();
				for (int number = 1; number <= drafts.size(); number++) {
					tasks.addAll(tasksOf(drafts.get(number - 1), "Task " + number + ": "));
				}
				// Unchanged text keeps the steps as they are, since describe does not always read back
				// as the same step.
				List<BotConfig.ServerMenuStep> menuSteps = steps.equals(describeSteps()) ? config.orders.steps : parseSteps();
				// The object is built only for its checks; an IllegalArgumentException from it
				// stops the save before the config changes.
				new AiAssistant.Settings(aiEnabled, endpoint, model, config.ai.timeoutSeconds, config.ai.maxOutputTokens);
				if (!keyField.method_1882().isBlank()) {
					secrets.setSessionApiKey(keyField.method_1882());
				}
				// Nothing below can throw, so the config is changed only when every field parsed.
				config.tasks = tasks;
				config.orders.steps = menuSteps;
				config.ai.enabled = aiEnabled;
				config.ai.endpoint = endpoint;
				config.ai.model = model;
			} catch (IllegalArgumentException exception) {
				status = exception.getMessage();
				return;
			}
			config.save();
			controller.applyConfig(field_22787);
			drafts.clear();
			// Drafts are rebuilt from the saved tasks, so a draft that named several items now
			// shows as several tasks.
			config.tasks.forEach(task -> drafts.add(Draft.of(task)));
			steps = describeSteps();
			index = Math.min(index, Math.max(0, drafts.size() - 1));
			method_25423(field_22787, field_22789, field_22790);
			status = "Saved";
		}

		/** One task per item in the Items field; throws with the first problem found. */
		private List<VillagerTask> tasksOf(Draft draft, String prefix) {
			// Toggles such as enabled and direction come from the draft's copy, while the typed
			// fields replace the rest.
			VillagerTask task = draft.task().copy();
			String[] texts = draft.texts();
			task.name = texts[0].strip();
			task.profession = texts[1].strip();
			task.quantity = number(texts[3], prefix + TASK_LABELS[3]);
			task.itemsPerVillager = number(texts[4], prefix + TASK_LABELS[4]);
			task.minimumLevel = number(texts[5], prefix + TASK_LABELS[5]);
			task.maximumLevel = number(texts[6], prefix + TASK_LABELS[6]);
			task.maxEmeralds = number(texts[7], prefix + TASK_LABELS[7]);
			List<class_1792> items = ItemNameListParser.parse(texts[2])
					.orElseThrow(() -> new IllegalArgumentException(prefix + "items not recognised: " + texts[2].strip()));
			List<VillagerTask> tasks = new ArrayList<>();
			for (class_1792 item : items) {
				// Each item gets its own copy with the same name and numbers; each is validated
				// with its item id, and the first problem aborts the save with the task's prefix.
				VillagerTask copy = task.copy();
				copy.itemId = class_7923.field_41178.method_10221(item).toString();
				Optional<String> problem = VillagerTaskValidator.validate(copy);
				if (problem.isPresent()) {
					throw new IllegalArgumentException(prefix + problem.get());
				}
				tasks.add(copy);
			}
			return tasks;
		}

		/** The ";"-separated steps field, one step each; throws with the first step not understood. */
		private List<BotConfig.ServerMenuStep> parseSteps() {
			List<BotConfig.ServerMenuStep> parsed = new ArrayList<>();
			// Blank pieces are skipped, so "a;;b;" gives two steps; any other piece that does not
			// parse aborts the save.
			for (String instruction : steps.split(";")) {
				if (instruction.isBlank()) continue;
				parsed.add(WorkflowInstructionParser.parse(instruction)
						.orElseThrow(() -> new IllegalArgumentException("Step not understood: " + instruction.strip())));
			}
			return parsed;
		}

		private static int number(String text, String label) {
			try {
				// Surrounding spaces are allowed; an empty or non-numeric field throws with a
				// label such as "Task 2: Quantity is not a number".
				return Integer.parseInt(text.strip());
			} catch (NumberFormatException exception) {
				throw new IllegalArgumentException(label + " is not a number");
			}
		}

		private String describeSteps() {
			// Joined with "; ", so parseSteps can split the text back at each semicolon.
			return String.join("; ", config.orders.steps.stream().map(WorkflowInstructionParser::describe).toList());
		}

		private void button(String label, int x, int y, class_4185.class_4241 action) {
			method_37063(class_4185.method_46430(class_2561.method_43470(label), action).method_46434(x, y, 140, 20).method_46431());
		}

		private class_342 field(String label, int y, String text) {
			// Every field sits at x 110 and is 200 wide; method_25394 draws its label 10 pixels
			// above it.
			class_342 field = new class_342(field_22793, 110, y, 200, 20, class_2561.method_43470(label));
			field.method_1880(MAX_FIELD_LENGTH);
			field.method_1852(text);
			return method_37063(field);
		}
	}
}
