package com.obnevio.villagerbot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

class AiAssistantTest {
	private static String response(String decision) {
		return "{\"output_text\":" + com.google.gson.JsonParser.parseString("\"" + decision.replace("\"", "\\\"") + "\"") + "}";
	}

	private static String task(String fields) {
		return "{\"reply\":\"ok\",\"movement\":\"\",\"villager_task\":{\"profession\":\"Cleric\",\"direction\":\"buy\","
				+ "\"item_id\":\"minecraft:experience_bottle\",\"quantity\":2,\"minimum_level\":1,\"maximum_level\":5,\"max_emeralds\":9" + fields + "}}";
	}

	@Test
	void responsesAreCheckedFieldByField() {
		AiAssistant.Result result = AiAssistant.parseResponse(7, response(task("")));
		assertEquals("cleric", result.villagerTask().orElseThrow().profession());
		assertEquals("BUY", result.villagerTask().orElseThrow().direction());
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response(task(",\"extra\":1"))));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response(task("").replace("\"quantity\":2", "\"quantity\":65"))));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response(task("").replace("\"quantity\":2", "\"quantity\":2.5"))));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response(task("").replace("\"minimum_level\":1", "\"minimum_level\":5").replace("\"maximum_level\":5", "\"maximum_level\":4"))));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response("{\"reply\":\"hi\",\"movement\":\"/kill\",\"villager_task\":null}")));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response("{\"reply\":\"hi\",\"movement\":\"fly away\",\"villager_task\":null}")));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response("{\"reply\":\"hi\",\"movement\":\"\"}")));
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, response("{\"reply\":\"hi\",\"movement\":\"\",\"villager_task\":null,\"x\":1}")));
	}

	@Test
	void outputTextIsFoundInsideOutputBlocksSkippingOtherShapes() {
		String body = "{\"output_text\":\" \",\"output\":[1,{\"content\":\"x\"},{\"content\":[{\"type\":\"refusal\",\"text\":\"no\"},"
				+ "{\"type\":\"output_text\",\"text\":\"{\\\"reply\\\":\\\"hey\\\",\\\"movement\\\":\\\"jump twice\\\",\\\"villager_task\\\":null}\"}]}]}";
		AiAssistant.Result result = AiAssistant.parseResponse(3, body);
		assertEquals("hey", result.reply());
		assertEquals("jump twice", result.movement());
		assertThrows(IllegalArgumentException.class, () -> AiAssistant.parseResponse(1, "{\"output\":[]}"));
	}

	@Test
	void endpointsMustBeHttpsOrLocalWithoutCredentialsOrQuery() {
		assertEquals("https://api.example.com/v1/responses", AiAssistant.validateEndpoint(" https://api.example.com/v1/responses ").toString());
		AiAssistant.validateEndpoint("http://localhost:8080/v1/responses");
		AiAssistant.validateEndpoint("http://127.0.0.1:8080/v1/responses");
		for (String bad : new String[]{"", "http://api.example.com/v1", "https://user:pw@api.example.com/", "https://api.example.com/?key=1",
				"https://api.example.com/#x", "/v1/responses", "ftp://localhost/"}) {
			assertThrows(IllegalArgumentException.class, () -> AiAssistant.validateEndpoint(bad), bad);
		}
	}

	@Test
	void bodiesAreReadUpTo64KiB() throws IOException {
		assertEquals(65536, AiAssistant.readBoundedBody(new ByteArrayInputStream(new byte[65536])).length());
		assertThrows(IOException.class, () -> AiAssistant.readBoundedBody(new ByteArrayInputStream(new byte[65537])));
	}

	@Test
	void onlyOneRequestRunsAtATime() throws IOException {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				AiAssistant assistant = new AiAssistant(new BotSecrets(() -> "key"))) {
			AiAssistant.Settings settings = new AiAssistant.Settings(true, "http://127.0.0.1:" + silent.getLocalPort() + "/v1/responses", "m", 5, 64);
			assertTrue(assistant.submit(settings, "hello").isPresent());
			assertTrue(assistant.isInFlight());
			assertFalse(assistant.submit(settings, "again").isPresent());
			assertFalse(assistant.submit(new AiAssistant.Settings(false, settings.endpoint(), "m", 5, 64), "hi").isPresent());
		}
	}

	@Test
	void aBodyArrivingInTwoChunksIsRead() throws Exception {
		byte[] body = response("{\"reply\":\"hey\",\"movement\":\"\",\"villager_task\":null}").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 10);
			out.flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException ignored) {
			}
			out.write(body, 10, body.length - 10);
			out.close();
		});
		server.start();
		try (AiAssistant assistant = new AiAssistant(new BotSecrets(() -> "key"))) {
			assistant.submit(new AiAssistant.Settings(true, "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/responses", "m", 3, 64), "hi");
			for (int wait = 0; wait < 400 && assistant.isInFlight(); wait++) Thread.sleep(10);
			assertEquals("hey", assistant.drainCompleted().getFirst().reply());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void secretsPreferTheSessionKeyNormaliseAndReject() {
		BotSecrets secrets = new BotSecrets(() -> " env-key ");
		assertArrayEquals("env-key".toCharArray(), secrets.copyApiKey().orElseThrow());
		secrets.setSessionApiKey("  session key \n");
		assertArrayEquals("session key".toCharArray(), secrets.copyApiKey().orElseThrow());
		assertThrows(IllegalArgumentException.class, () -> secrets.setSessionApiKey("bad\u0007key"));
		assertThrows(IllegalArgumentException.class, () -> secrets.setSessionApiKey("   "));
		assertThrows(IllegalArgumentException.class, () -> secrets.setSessionApiKey("k".repeat(513)));
		assertArrayEquals("session key".toCharArray(), secrets.copyApiKey().orElseThrow());
		secrets.clearSessionApiKey();
		assertArrayEquals("env-key".toCharArray(), secrets.copyApiKey().orElseThrow());
		assertFalse(new BotSecrets(() -> " ").hasApiKey());
	}
}
