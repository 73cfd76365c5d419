// The example host: loads the mod through the stand-in Fabric Loader, builds a small world and reads commands from
// standard input, printing everything the mod sends or shows.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;

import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_476;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_9306;

public final class Example {
	private Example() {
	}

	public static void main(String[] args) throws IOException {
		class_310 client = new class_310();
		client.eventListener = event -> System.out.println("  " + event);
		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		buildWorld(client);
		try (AiServiceStandIn ai = new AiServiceStandIn()) {
			System.out.println("config: " + FabricLoader.getInstance().getConfigDir().resolve("villager_trade_bot.json"));
			System.out.println("AI stand-in endpoint: " + ai.endpoint());
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			for (String line; (line = input.readLine()) != null && !line.strip().equals("quit"); ) {
				run(client, line.strip());
			}
			ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
		}
	}

	/** The player VillagerBot and a player Alex on a stone floor, a cleric, a fletcher and an /orders menu. */
	public static void buildWorld(class_310 client) {
		class_638 world = new class_638();
		world.fill(new class_2338(-16, 0, -16), new class_2338(16, 0, 16), class_2246.field_10340);
		class_746 player = client.join(world, "VillagerBot", 0.5, 1, 0.5);
		player.method_31548().method_7394(new class_1799(class_1802.field_8687, 64));
		world.addEntity(new class_1657(new GameProfile(java.util.UUID.randomUUID(), "Alex"), 0.5, 1, -6.5));
		class_1646 cleric = world.addEntity(new class_1646("cleric", 2, 8.5, 1, 0.5));
		cleric.method_8264().add(new class_1914(new class_9306(class_1802.field_8687, 3), Optional.empty(), new class_1799(class_1802.field_8287, 1), 12, 5, 0.05F));
		class_1646 fletcher = world.addEntity(new class_1646("fletcher", 1, -8.5, 1, 0.5));
		fletcher.method_8264().add(new class_1914(new class_9306(class_1802.field_8600, 32), Optional.empty(), new class_1799(class_1802.field_8687, 1), 16, 2, 0.05F));
		installOrders(client, 3);
	}

	/**
	 * The server's /orders: an Orders menu whose "Your Orders" chest opens a list with a stick order, whose menu
	 * holds the given number of stick stacks to take.
	 */
	public static void installOrders(class_310 client, int stickStacks) {
		client.method_1562().commandHandler = command -> {
			if (!command.equals("orders")) return;
			class_1707 orders = client.field_1761.openMenu("Orders", 3, (menu, slot, action, player) -> {
				if (slot != 11) return;
				class_1707 yourOrders = client.field_1761.openMenu("Your Orders", 3, (list, listSlot, listAction, listPlayer) -> {
					if (listSlot != 10) return;
					class_1707 order = client.field_1761.openMenu("Stick Order", 3, (stacks, stackSlot, stackAction, stackPlayer) -> {
						if (stackAction != class_1713.field_7794 || !stacks.method_7611(stackSlot).method_7681()) return;
						stackPlayer.method_31548().method_7394(stacks.method_7611(stackSlot).method_7677());
						stacks.method_7611(stackSlot).method_7673(class_1799.field_8037);
					});
					for (int stack = 0; stack < stickStacks; stack++) {
						order.method_7611(stack).method_7673(new class_1799(class_1802.field_8600, 64));
					}
				});
				yourOrders.method_7611(10).method_7673(new class_1799(class_1802.field_8600, 1).named("Stick order"));
			});
			orders.method_7611(11).method_7673(new class_1799(class_1802.field_8106, 1).named("Your Orders"));
			orders.method_7611(15).method_7673(new class_1799(class_1802.field_8106, 1).named("Shop"));
		};
	}

	private static void run(class_310 client, String line) {
		String[] words = line.split(" ", 3);
		switch (words[0]) {
			case "key" -> {
				class_304 key = KeyBindingHelper.REGISTERED.stream()
						.filter(k -> k.method_1431().endsWith("." + words[1])).findFirst().orElseThrow();
				// As in the game, a key pressed while a screen is open goes to that screen.
				if (client.field_1755 != null) {
					client.field_1755.method_25404(key.keyCode(), 0, 0);
				} else {
					key.press();
				}
				client.tick();
			}
			case "tick" -> {
				for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) client.tick();
				System.out.println("at " + client.field_1724.method_24515() + " yaw " + client.field_1724.method_36454()
						+ " pitch " + client.field_1724.method_36455());
			}
			case "chat" -> {
				String text = line.substring(line.indexOf(' ', 5) + 1);
				GameProfile sender = client.field_1687.method_18456().stream().filter(p -> p.method_7334().getName().equals(words[1]))
						.findFirst().map(class_1657::method_7334).orElse(new GameProfile(java.util.UUID.randomUUID(), words[1]));
				ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(class_2561.method_43470("<" + words[1] + "> " + text),
						new class_7471(text), sender, new class_2556.class_7602("chat"), Instant.now());
			}
			case "game" -> ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(line.substring(5)), false);
			case "screen" -> printScreen(client.field_1755);
			case "set" -> {
				String label = words[1].replace('_', ' ');
				for (class_364 child : client.field_1755.method_25396()) {
					child.method_25365(child instanceof class_342 field && field.method_25369().getString().equalsIgnoreCase(label));
					if (child.method_25370()) ((class_342) child).method_1852(words.length > 2 ? words[2] : "");
				}
			}
			case "click" -> {
				String label = line.substring(6);
				client.field_1755.method_25396().forEach(child -> child.method_25365(false));
				// The press action runs directly, so an inactive button still fires, unlike a
				// mouse click in the game, which skips an inactive button.
				client.field_1755.method_25396().stream()
						.filter(child -> child instanceof class_4185 b && b.method_25369().getString().toLowerCase().startsWith(label.toLowerCase()))
						.findFirst().ifPresent(button -> ((class_4185) button).method_25306());
			}
			case "inventory" -> client.field_1724.method_31548().field_7547.stream()
					.filter(stack -> !stack.method_7960()).forEach(stack -> System.out.println("  " + stack));
			case "disconnect" -> client.disconnect();
			default -> System.out.println("commands: key enable|pause|disable|settings, tick N, chat SENDER TEXT, game TEXT, "
					+ "screen, set LABEL TEXT, click LABEL, inventory, disconnect, quit");
		}
	}

	private static void printScreen(class_437 screen) {
		if (screen == null) {
			System.out.println("no screen");
			return;
		}
		System.out.println("screen: " + screen.method_25440().getString());
		if (screen instanceof class_476 menu) {
			for (int slot = 0; slot < menu.method_17577().method_17388() * 9; slot++) {
				class_1799 stack = menu.method_17577().method_7611(slot).method_7677();
				if (!stack.method_7960()) System.out.println("  slot " + slot + ": " + stack.method_7964().getString() + " x" + stack.method_7947());
			}
		}
		for (class_364 child : screen.method_25396()) {
			String label = ((class_339) child).method_25369().getString();
			System.out.println(child instanceof class_342 field ? "  [" + label + "] " + field.method_1882() : "  (" + label + ")");
		}
		class_332 context = new class_332();
		screen.method_25394(context, 0, 0, 0);
		context.drawn.forEach(text -> System.out.println("  " + text));
	}
}
