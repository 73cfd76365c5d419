/*
 * Sends a player's chat message to a configured AI HTTP endpoint and turns the structured JSON
 * answer into a checked reply, a movement text and an optional villager trade task. submit starts
 * at most one asynchronous request at a time, guarded by inFlight. Every outcome, success or
 * failure, is queued under the request id that submit returned, and the caller collects it later
 * through drainCompleted. buildRequestBody asks for output matching a strict JSON schema, and
 * parseResponse checks every field again on return instead of relying on the schema. close cancels
 * the active request and shuts down the worker pool, which both the HTTP client and the parsing
 * stage use.
 */
package com.obnevio.villagerbot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Meant to be shared across threads: all mutable state lives in atomics, a volatile field and a
 * concurrent queue. close must be called to stop the worker threads.
 */
public final class AiAssistant implements AutoCloseable {

    /**
     * submit truncates stripped input to this length, while buildRequestBody rejects anything
     * longer.
     */
    static final int MAX_INPUT_CHARACTERS = 512;

    /**
     * readBoundedBody reads one byte past this limit to tell an exact fit from an oversized body.
     */
    static final int MAX_RESPONSE_BYTES = 64 * 1024;

    /**
     * Once this many results are waiting undrained, enqueueCompleted discards the oldest to make
     * room.
     */
    private static final int MAX_COMPLETED_RESULTS = 32;

    /**
     * Checked against the stripped model name in Settings: 1 to 128 characters from this set.
     */
    private static final Pattern MODEL_PATTERN = Pattern.compile("[A-Za-z0-9._:/-]{1,128}");

    /**
     * Lowercase namespace:path identifiers; the schema pattern in decisionSchema mirrors this so
     * both sides agree.
     */
    private static final Pattern ITEM_ID_PATTERN = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    /**
     * Used twice: as the sorted enum in the schema and as the membership check in parseResponse.
     */
    static final Set<String> PROFESSIONS = Set.of(
        "armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher", "leatherworker",
        "librarian", "mason", "shepherd", "toolsmith", "weaponsmith"
    );

    /**
     * Allowed keys only; requireOnlyFields rejects extras, and the required getters catch missing
     * keys.
     */
    private static final Set<String> DECISION_FIELDS = Set.of("reply", "movement", "villager_task");

    private static final Set<String> TASK_FIELDS = Set.of(
        "profession", "direction", "item_id", "quantity", "minimum_level", "maximum_level", "max_emeralds"
    );

    /**
     * Sent as the request's instructions field with every call; the reply limits here are also
     * enforced by the 128-character schema and parse checks.
     */
    private static final String INSTRUCTIONS = """
        You interpret messages for a Minecraft villager-trading bot
        Return only the requested JSON schema
        Keep reply short natural and without full stops or commas
        Movement may contain only harmless physical movement such as jump crouch turn walk look wave nod or dance
        Never output slash commands combat attacks block breaking block placement inventory slot numbers coordinates or secrets
        Use villager_task only for a clear request to buy from or sell to a trading villager
        Choose an exact profession and a conservative emerald limit
        If a request is unclear ask a short question and leave movement empty and villager_task null
        """;

    /**
     * Asked for a fresh key copy on each submit; that copy is zeroed once the request is built.
     */
    private final BotSecrets secrets;

    /**
     * Runs the HTTP client's callbacks and the response parsing; close shuts it down with
     * shutdownNow.
     */
    private final ExecutorService worker;

    private final HttpClient httpClient;

    /**
     * Set by the winning compareAndSet in submit and cleared when the pipeline completes, when
     * starting fails, or on close.
     */
    private final AtomicBoolean inFlight = new AtomicBoolean();

    /**
     * One-way switch: once true, submit returns empty and close does nothing more.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    /**
     * Ids start at 1 because incrementAndGet runs before first use, so 0 never names a request.
     */
    private final AtomicLong requestIds = new AtomicLong();

    private final ConcurrentLinkedQueue<Result> completed = new ConcurrentLinkedQueue<>();

    /**
     * Volatile so close, called from another thread, sees the pipeline that submit stored.
     */
    private volatile CompletableFuture<?> activeRequest;

    public AiAssistant(BotSecrets secrets) {
        this(secrets, newWorker());
    }

    /**
     * The client has a 10 second connect timeout and never follows redirects, and it shares the
     * worker as its executor.
     */
    private AiAssistant(BotSecrets secrets, ExecutorService worker) {
        this(
            secrets,
            worker,
            HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .followRedirects(HttpClient.Redirect.NEVER)
                .executor(worker)
                .build()
        );
    }

    /**
     * Any client that follows redirects is refused, so requests can only reach the URI that
     * validateEndpoint accepted.
     */
    AiAssistant(BotSecrets secrets, ExecutorService worker, HttpClient httpClient) {
        this.secrets = Objects.requireNonNull(secrets, "secrets");
        this.worker = Objects.requireNonNull(worker, "worker");
        this.httpClient = Objects.requireNonNull(httpClient, "httpClient");
        if (httpClient.followRedirects() != HttpClient.Redirect.NEVER) {
            throw new IllegalArgumentException("AI HTTP redirects must be disabled");
        }
    }

    /**
     * Returns empty when disabled, closed, given a blank or null message, lacking a key, or busy
     * with another request. Otherwise it returns the new id, even when starting fails, because a
     * failure result is then queued under that id. A 600-character message is stripped and cut to
     * its first 512 characters.
     */
    public OptionalLong submit(Settings settings, String message) {
        Objects.requireNonNull(settings, "settings");
        if (!settings.enabled() || closed.get() || message == null || message.isBlank()) {
            return OptionalLong.empty();
        }
        String input = message.strip();
        if (input.length() > MAX_INPUT_CHARACTERS) {
            input = input.substring(0, MAX_INPUT_CHARACTERS);
        }
        Optional<char[]> availableKey = secrets.copyApiKey();
        // The key is fetched before the claim, so the copy must still be wiped when the claim
        // fails.
        if (availableKey.isEmpty() || !inFlight.compareAndSet(false, true)) {
            availableKey.ifPresent(value -> Arrays.fill(value, '\0'));
            return OptionalLong.empty();
        }
        // The id is taken only after the claim succeeds, so ids are spent only on started
        // attempts.
        long requestId = requestIds.incrementAndGet();
        char[] key = availableKey.orElseThrow();
        try {
            HttpRequest request = HttpRequest.newBuilder(settings.endpointUri())
                .timeout(Duration.ofSeconds(settings.timeoutSeconds()))
                .header("Authorization", "Bearer " + new String(key))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(buildRequestBody(input, settings), StandardCharsets.UTF_8))
                .build();
            // The body is parsed on the worker. orTimeout bounds the whole chain with the same
            // seconds as the request timeout, and exceptionally turns any failure, including that
            // timeout, into a failure Result.
            CompletableFuture<Result> pipeline = httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream())
                .thenApplyAsync(response -> responseResult(requestId, response), worker)
                .orTimeout(settings.timeoutSeconds(), TimeUnit.SECONDS)
                .exceptionally(exception -> failure(requestId, failureReason(exception)));
            // Assigned before whenComplete is registered, so the completion callback's clearing
            // always runs after this store.
            activeRequest = pipeline;
            // The result is null only when the pipeline itself ends exceptionally, for example
            // after close cancels it. The result is queued before inFlight is cleared, so a caller
            // that sees isInFlight false can already drain it.
            pipeline.whenComplete((result, ignored) -> {
                enqueueCompleted(result == null ? failure(requestId, "request failed") : result);
                activeRequest = null;
                inFlight.set(false);
            });
            return OptionalLong.of(requestId);
        } catch (RuntimeException exception) {
            inFlight.set(false);
            enqueueCompleted(failure(requestId, "request could not start"));
            return OptionalLong.of(requestId);
        } finally {
            // Runs on every path, including the early return of a successful start.
            Arrays.fill(key, '\0');
        }
    }

    public boolean isInFlight() {
        return inFlight.get();
    }

    /**
     * Polls until the queue is empty and returns an immutable snapshot; results arriving during
     * the drain land in this call or the next.
     */
    public List<Result> drainCompleted() {
        List<Result> results = new ArrayList<>();
        for (Result result; (result = completed.poll()) != null; ) {
            results.add(result);
        }
        return List.copyOf(results);
    }

    /**
     * Idempotent. It cancels the active pipeline, whose completion callback then queues a failure,
     * and interrupts the worker threads through shutdownNow.
     */
    @Override
    public void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        CompletableFuture<?> request = activeRequest;
        if (request != null) {
            request.cancel(true);
        }
        inFlight.set(false);
        worker.shutdownNow();
    }

    /**
     * Callers must truncate first, because null, blank or over-length text is rejected rather than
     * cut. The input is one user message with one input_text block. store is false, and the output
     * is constrained by the strict json_schema from decisionSchema.
     */
    static String buildRequestBody(String message, Settings settings) {
        if (message == null || message.isBlank() || message.length() > MAX_INPUT_CHARACTERS) {
            throw new IllegalArgumentException("AI input length is invalid");
        }
        JsonObject root = new JsonObject();
        root.addProperty("model", settings.model());
        root.addProperty("store", false);
        root.addProperty("max_output_tokens", settings.maxOutputTokens());
        root.addProperty("instructions", INSTRUCTIONS);

        JsonObject inputText = new JsonObject();
        inputText.addProperty("type", "input_text");
        inputText.addProperty("text", message);
        JsonArray content = new JsonArray();
        content.add(inputText);
        JsonObject user = new JsonObject();
        user.addProperty("role", "user");
        user.add("content", content);
        JsonArray input = new JsonArray();
        input.add(user);
        root.add("input", input);

        JsonObject text = new JsonObject();
        JsonObject format = new JsonObject();
        format.addProperty("type", "json_schema");
        format.addProperty("name", "minecraft_bot_decision");
        format.addProperty("strict", true);
        format.add("schema", decisionSchema());
        text.add("format", format);
        root.add("text", text);
        return root.toString();
    }

    /**
     * Parses twice: first the response envelope, then the decision JSON carried as text inside it.
     * Any deviation throws, and responseResult turns that into an "invalid response" failure.
     */
    static Result parseResponse(long requestId, String responseBody) {
        JsonObject response = requireObject(JsonParser.parseString(responseBody), "response");
        String decisionText = outputText(response);
        JsonObject decision = requireObject(JsonParser.parseString(decisionText), "decision");
        requireOnlyFields(decision, DECISION_FIELDS, "decision");
        String reply = requiredString(decision, "reply", 128);
        String movement = requiredString(decision, "movement", 128);
        // Blank movement means none. Other movement must not start with a slash or contain line
        // breaks, and ChatCommandParser.parsePlan must yield at least one step.
        if (!movement.isBlank() && (movement.startsWith("/") || movement.indexOf('\r') >= 0 || movement.indexOf('\n') >= 0
            || ChatCommandParser.parsePlan(movement).steps().isEmpty())) {
            throw new IllegalArgumentException("AI movement is not allowlisted");
        }
        Optional<VillagerTask> task = Optional.empty();
        JsonElement taskElement = decision.get("villager_task");
        // The key must be present. JSON null means no task, but a missing key is rejected.
        if (taskElement == null) {
            throw new IllegalArgumentException("AI decision is missing villager_task");
        }
        if (!taskElement.isJsonNull()) {
            JsonObject taskObject = requireObject(taskElement, "villager_task");
            requireOnlyFields(taskObject, TASK_FIELDS, "villager_task");
            // Case is normalized before the checks, so "Librarian" and "buy" pass as "librarian"
            // and "BUY".
            String profession = requiredString(taskObject, "profession", 32).toLowerCase(Locale.ROOT);
            String direction = requiredString(taskObject, "direction", 8).toUpperCase(Locale.ROOT);
            String itemId = requiredString(taskObject, "item_id", 128).toLowerCase(Locale.ROOT);
            int quantity = requiredInteger(taskObject, "quantity");
            int minimumLevel = requiredInteger(taskObject, "minimum_level");
            int maximumLevel = requiredInteger(taskObject, "maximum_level");
            int maxEmeralds = requiredInteger(taskObject, "max_emeralds");
            // Mirrors the schema bounds. For example, minimum_level 3 with maximum_level 2 fails,
            // as does quantity 65 or max_emeralds 2305.
            if (!PROFESSIONS.contains(profession) || (!direction.equals("BUY") && !direction.equals("SELL"))
                || !ITEM_ID_PATTERN.matcher(itemId).matches() || quantity < 1 || quantity > 64
                || minimumLevel < 1 || maximumLevel < minimumLevel || maximumLevel > 5
                || maxEmeralds < 0 || maxEmeralds > 2304) {
                throw new IllegalArgumentException("AI villager task is invalid");
            }
            task = Optional.of(new VillagerTask(
                profession, direction, itemId, quantity, minimumLevel, maximumLevel, maxEmeralds
            ));
        }
        return new Result(requestId, reply, movement, task, "");
    }

    static URI validateEndpoint(String endpoint) {
        if (endpoint == null || endpoint.isBlank()) {
            throw new IllegalArgumentException("AI endpoint is required");
        }
        URI uri;
        try {
            // URI.create throws IllegalArgumentException on bad syntax; the catch rewraps it with
            // a clearer message. A relative URI yields a null scheme and fails the next check.
            uri = URI.create(endpoint.strip());
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("AI endpoint is invalid", exception);
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || host.isBlank() || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null) {
            throw new IllegalArgumentException("AI endpoint must be an absolute URL without credentials or query data");
        }
        boolean secure = scheme.equalsIgnoreCase("https");
        boolean localHttp = scheme.equalsIgnoreCase("http")
            && (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1"));
        if (!secure && !localHttp) {
            throw new IllegalArgumentException("AI endpoint must use HTTPS unless it is localhost");
        }
        return uri;
    }

    /**
     * The stream is closed on every path. A 65,536-byte body is accepted, but 65,537 bytes throw.
     * Malformed UTF-8 is replaced rather than rejected.
     */
    static String readBoundedBody(InputStream input) throws IOException {
        try (InputStream body = input) {
            byte[] bytes = body.readNBytes(MAX_RESPONSE_BYTES + 1);
            if (bytes.length > MAX_RESPONSE_BYTES) {
                throw new IOException("AI response is too large");
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * For a non-2xx status the body is closed unread and the status is reported, such as "http
     * 429". All read and parse errors collapse into one generic reason.
     */
    private static Result responseResult(long requestId, HttpResponse<InputStream> response) {
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            try {
                response.body().close();
            } catch (IOException ignored) {
            }
            return failure(requestId, "http " + response.statusCode());
        }
        try {
            return parseResponse(requestId, readBoundedBody(response.body()));
        } catch (IOException | RuntimeException exception) {
            return failure(requestId, "invalid response");
        }
    }

    /**
     * Drops the oldest results until fewer than MAX_COMPLETED_RESULTS remain, then appends.
     */
    private void enqueueCompleted(Result result) {
        while (completed.size() >= MAX_COMPLETED_RESULTS) {
            completed.poll();
        }
        completed.offer(result);
    }

    /**
     * A non-empty reason is what makes Result.successful return false.
     */
    private static Result failure(long requestId, String reason) {
        return new Result(requestId, "", "", Optional.empty(), reason);
    }

    /**
     * Walks to the root cause and stops if a cause refers to itself. The TimeoutException from
     * orTimeout maps to "request timed out", and cancellation from close maps to "request
     * cancelled".
     */
    private static String failureReason(Throwable throwable) {
        Throwable current = throwable;
        while (current.getCause() != null && current != current.getCause()) {
            current = current.getCause();
        }
        if (current instanceof TimeoutException) {
            return "request timed out";
        }
        if (current instanceof CancellationException) {
            return "request cancelled";
        }
        return "network error";
    }

    /**
     * A non-blank top-level output_text string wins. Otherwise the first non-blank text of an
     * output_text block inside any output item's content array is used. Entries of the wrong shape
     * are skipped, not rejected.
     */
    private static String outputText(JsonObject response) {
        JsonElement direct = response.get("output_text");
        if (direct != null && direct.isJsonPrimitive() && direct.getAsJsonPrimitive().isString()) {
            String value = direct.getAsString();
            if (!value.isBlank()) {
                return value;
            }
        }
        JsonElement outputElement = response.get("output");
        if (outputElement == null || !outputElement.isJsonArray()) {
            throw new IllegalArgumentException("AI response has no output");
        }
        for (JsonElement output : outputElement.getAsJsonArray()) {
            if (!output.isJsonObject()) {
                continue;
            }
            JsonElement contentElement = output.getAsJsonObject().get("content");
            if (contentElement == null || !contentElement.isJsonArray()) {
                continue;
            }
            for (JsonElement content : contentElement.getAsJsonArray()) {
                if (!content.isJsonObject()) {
                    continue;
                }
                JsonObject block = content.getAsJsonObject();
                if ("output_text".equals(optionalString(block, "type"))) {
                    String text = optionalString(block, "text");
                    if (!text.isBlank()) {
                        return text;
                    }
                }
            }
        }
        throw new IllegalArgumentException("AI response has no output text");
    }

    /**
     * villager_task is anyOf an object or null, so strict mode can require the key while still
     * allowing no task. Professions are sorted because Set.of iteration order is unspecified,
     * which keeps the schema the same from run to run.
     */
    private static JsonObject decisionSchema() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "object");
        root.addProperty("additionalProperties", false);
        root.add("required", stringArray("reply", "movement", "villager_task"));
        JsonObject properties = new JsonObject();
        properties.add("reply", stringSchema(128));
        properties.add("movement", stringSchema(128));

        JsonObject task = new JsonObject();
        task.addProperty("type", "object");
        task.addProperty("additionalProperties", false);
        task.add("required", stringArray(
            "profession", "direction", "item_id", "quantity", "minimum_level", "maximum_level", "max_emeralds"
        ));
        JsonObject taskProperties = new JsonObject();
        JsonObject profession = new JsonObject();
        profession.addProperty("type", "string");
        JsonArray professionValues = new JsonArray();
        PROFESSIONS.stream().sorted().forEach(professionValues::add);
        profession.add("enum", professionValues);
        taskProperties.add("profession", profession);
        JsonObject direction = new JsonObject();
        direction.addProperty("type", "string");
        direction.add("enum", stringArray("BUY", "SELL"));
        taskProperties.add("direction", direction);
        JsonObject item = stringSchema(128);
        item.addProperty("pattern", "^[a-z0-9_.-]+:[a-z0-9_./-]+$");
        taskProperties.add("item_id", item);
        JsonObject quantity = new JsonObject();
        quantity.addProperty("type", "integer");
        quantity.addProperty("minimum", 1);
        quantity.addProperty("maximum", 64);
        taskProperties.add("quantity", quantity);
        JsonObject minimumLevel = new JsonObject();
        minimumLevel.addProperty("type", "integer");
        minimumLevel.addProperty("minimum", 1);
        minimumLevel.addProperty("maximum", 5);
        taskProperties.add("minimum_level", minimumLevel);
        JsonObject maximumLevel = new JsonObject();
        maximumLevel.addProperty("type", "integer");
        maximumLevel.addProperty("minimum", 1);
        maximumLevel.addProperty("maximum", 5);
        taskProperties.add("maximum_level", maximumLevel);
        JsonObject maxEmeralds = new JsonObject();
        maxEmeralds.addProperty("type", "integer");
        maxEmeralds.addProperty("minimum", 0);
        maxEmeralds.addProperty("maximum", 2304);
        taskProperties.add("max_emeralds", maxEmeralds);
        task.add("properties", taskProperties);

        JsonArray taskOrNull = new JsonArray();
        taskOrNull.add(task);
        JsonObject nullTask = new JsonObject();
        nullTask.addProperty("type", "null");
        taskOrNull.add(nullTask);
        JsonObject optionalTask = new JsonObject();
        optionalTask.add("anyOf", taskOrNull);
        properties.add("villager_task", optionalTask);
        root.add("properties", properties);
        return root;
    }

    /**
     * The maxLength values given here match the limits that requiredString enforces on the way
     * back.
     */
    private static JsonObject stringSchema(int maximumLength) {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "string");
        schema.addProperty("maxLength", maximumLength);
        return schema;
    }

    private static JsonArray stringArray(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static JsonObject requireObject(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException("AI " + name + " must be an object");
        }
        return element.getAsJsonObject();
    }

    /**
     * Only extra keys are rejected here; missing keys surface later in requiredString or
     * requiredInteger.
     */
    private static void requireOnlyFields(JsonObject object, Set<String> fields, String name) {
        if (!fields.containsAll(object.keySet())) {
            throw new IllegalArgumentException("AI " + name + " contains unknown fields");
        }
    }

    /**
     * Strips before checking, so "  hi  " becomes "hi" and whitespace-only text becomes empty,
     * which passes. The limit of 128 accepts exactly 128 characters.
     */
    private static String requiredString(JsonObject object, String field, int maximumLength) {
        JsonElement element = object.get(field);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("AI field " + field + " must be text");
        }
        String value = element.getAsString().strip();
        if (value.length() > maximumLength || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
            throw new IllegalArgumentException("AI field " + field + " is too long");
        }
        return value;
    }

    /**
     * Missing or non-string values become "", which outputText treats as blank and skips.
     */
    private static String optionalString(JsonObject object, String field) {
        JsonElement element = object.get(field);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
            ? element.getAsString()
            : "";
    }

    /**
     * getAsInt truncates fractions, so comparing it with getAsDouble rejects non-integers. 3.7
     * gives 3 against 3.7 and throws, while 4.0 gives 4 and passes. Out-of-range values such as
     * 3000000000 wrap and fail the same comparison.
     */
    private static int requiredInteger(JsonObject object, String field) {
        JsonElement element = object.get(field);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("AI field " + field + " must be an integer");
        }
        try {
            int value = element.getAsInt();
            if (element.getAsDouble() != value) {
                throw new IllegalArgumentException("AI field " + field + " must be an integer");
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("AI field " + field + " must be an integer", exception);
        }
    }

    /**
     * Daemon threads do not keep the JVM alive, and the fixed name marks them in thread dumps.
     */
    private static ThreadFactory daemonThreadFactory() {
        return runnable -> {
            Thread thread = new Thread(runnable, "villager-bot-ai");
            thread.setDaemon(true);
            return thread;
        };
    }

    private static ExecutorService newWorker() {
        // More than one thread, because the HTTP client delivers the body on this executor while
        // the parsing stage blocks on reading it.
        return Executors.newCachedThreadPool(daemonThreadFactory());
    }

    /**
     * Validated once at construction. The endpoint is stored as the normalized URI string, and the
     * model as its stripped form. timeoutSeconds in 1..60 serves as both the HTTP request timeout
     * and the pipeline's orTimeout, and maxOutputTokens must lie in 32..1024.
     */
    public record Settings(
        boolean enabled,
        String endpoint,
        String model,
        int timeoutSeconds,
        int maxOutputTokens
    ) {
        public Settings {
            endpoint = validateEndpoint(endpoint).toString();
            if (model == null || !MODEL_PATTERN.matcher(model.strip()).matches()) {
                throw new IllegalArgumentException("AI model name is invalid");
            }
            model = model.strip();
            if (timeoutSeconds < 1 || timeoutSeconds > 60) {
                throw new IllegalArgumentException("AI timeout must be between 1 and 60 seconds");
            }
            if (maxOutputTokens < 32 || maxOutputTokens > 1024) {
                throw new IllegalArgumentException("AI output limit must be between 32 and 1024 tokens");
            }
        }

        /**
         * Re-creates the URI from a string that validateEndpoint has already accepted.
         */
        URI endpointUri() {
            return URI.create(endpoint);
        }
    }

    /**
     * Built only by parseResponse after normalization: lowercase profession and item id, an
     * uppercase BUY or SELL direction, and all values within the checked ranges.
     */
    public record VillagerTask(
        String profession,
        String direction,
        String itemId,
        int quantity,
        int minimumLevel,
        int maximumLevel,
        int maxEmeralds
    ) {
    }

    /**
     * One shape covers both success and failure. The compact constructor turns nulls into empty
     * values, so callers never need null checks.
     */
    public record Result(
        long requestId,
        String reply,
        String movement,
        Optional<VillagerTask> villagerTask,
        String error
    ) {
        public Result {
            reply = reply == null ? "" : reply;
            movement = movement == null ? "" : movement;
            villagerTask = villagerTask == null ? Optional.empty() : villagerTask;
            error = error == null ? "" : error;
        }

        /**
         * True only when no error reason was recorded; a success can still have an empty reply, no
         * movement and no task.
         */
        public boolean successful() {
            return error.isEmpty();
        }
    }
}
