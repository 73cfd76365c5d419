// Stand-in for Fabric Loader: the config folder and the client entrypoints of every fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private Path gameDir = Path.of("");

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** Host-side: the folder that holds config/. */
	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir;
	}

	public Path getConfigDir() {
		// The folder is not created here, though Fabric Loader creates it when it is missing.
		return gameDir.resolve("config").toAbsolutePath();
	}

	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		try {
			for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject entrypointMap = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
					if (entrypointMap == null || !entrypointMap.has(key)) continue;
					for (JsonElement entry : entrypointMap.getAsJsonArray(key)) {
						// An adapter key is ignored here and a Class::member value fails, though
						// Fabric Loader supports both.
						String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
						entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
					}
				}
			}
		} catch (IOException | ReflectiveOperationException exception) {
			throw new RuntimeException("Could not create the " + key + " entrypoints", exception);
		}
		return entrypoints;
	}
}
