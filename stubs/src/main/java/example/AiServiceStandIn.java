// Stand-in for the AI service: a small HTTP server on 127.0.0.1 answering POST /v1/responses in the Responses format.
// It is no model: the decision comes from the input text alone.
package example;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AiServiceStandIn implements AutoCloseable {
	private static final Set<String> MOVEMENTS = Set.of("jump", "crouch", "spin", "wave", "nod", "dance", "come here", "look at me");
	private static final Pattern TASK = Pattern.compile("(buy|sell) (\\d{1,2}) ([a-z0-9_.-]+:[a-z0-9_./-]+) from ([a-z]+)");
	private final HttpServer server;

	public AiServiceStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v1/responses", this::handle);
		server.start();
	}

	public String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/responses";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Any non-blank bearer token is accepted here, while the real service checks the key.
		if (!"POST".equals(exchange.getRequestMethod()) || authorization == null || !authorization.startsWith("Bearer ")
				|| authorization.substring(7).isBlank()) {
			send(exchange, 401, "{\"error\":\"unauthorized\"}");
			return;
		}
		JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		// Only the first text of the first input item is read, so instructions and any output
		// schema in the request are ignored, unlike with the real service.
		String input = request.getAsJsonArray("input").get(0).getAsJsonObject().getAsJsonArray("content").get(0)
				.getAsJsonObject().get("text").getAsString().strip().toLowerCase(Locale.ROOT);
		JsonObject decision = new JsonObject();
		String words = input.replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").strip();
		decision.addProperty("reply", words.length() > 128 ? words.substring(0, 128) : words);
		decision.addProperty("movement", MOVEMENTS.contains(input) ? input : "");
		Matcher task = TASK.matcher(input);
		if (task.matches()) {
			JsonObject villagerTask = new JsonObject();
			villagerTask.addProperty("profession", task.group(4));
			villagerTask.addProperty("direction", task.group(1).toUpperCase(Locale.ROOT));
			villagerTask.addProperty("item_id", task.group(3));
			villagerTask.addProperty("quantity", Integer.parseInt(task.group(2)));
			villagerTask.addProperty("minimum_level", 1);
			villagerTask.addProperty("maximum_level", 5);
			villagerTask.addProperty("max_emeralds", 64);
			decision.add("villager_task", villagerTask);
		} else {
			decision.add("villager_task", null);
		}
		JsonObject response = new JsonObject();
		// Only output_text is sent, without the id, output and usage fields of a real Responses
		// reply.
		response.addProperty("output_text", decision.toString());
		send(exchange, 200, response.toString());
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}
}
