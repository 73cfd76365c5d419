// Stand-in for Fabric API's received chat and game message events.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

public final class ClientReceiveMessageEvents {
	/**
	 * With no ALLOW_CHAT or ALLOW_GAME here, nothing can cancel a message as it can in Fabric API.
	 */
	public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signed, sender, params, time) ->
			listeners.forEach(l -> l.onReceiveChatMessage(message, signed, sender, params, time)));
	public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) ->
			listeners.forEach(l -> l.onReceiveGameMessage(message, overlay)));

	private ClientReceiveMessageEvents() {
	}

	public interface Chat {
		void onReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
				class_2556.class_7602 params, Instant receptionTimestamp);
	}

	public interface Game {
		void onReceiveGameMessage(class_2561 message, boolean overlay);
	}
}
