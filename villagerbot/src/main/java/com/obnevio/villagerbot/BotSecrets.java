/*
 * Holds an API key as a char array that can be zeroed, falling back to an environment value read
 * through a supplier when no session key is set. Keys pass through normalize before being stored
 * or handed out, and each returned copy belongs to the caller. Methods that read or replace the
 * session array synchronize on the instance, and close clears it.
 */
package com.obnevio.villagerbot;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

/** Transient API-key holder. */
public final class BotSecrets implements AutoCloseable {
    /**
     * Name of the environment variable the public constructor reads.
     */
    static final String OPENAI_API_KEY = "OPENAI_API_KEY";
    /**
     * Upper bound on the trimmed key length that normalize accepts.
     */
    private static final int MAX_KEY_CHARACTERS = 512;

    private final transient Supplier<String> environmentKey;
    private transient char[] sessionApiKey;

    public BotSecrets() {
        this(() -> System.getenv(OPENAI_API_KEY));
    }

    /**
     * A null supplier makes copyApiKey treat the environment as unset.
     */
    BotSecrets(Supplier<String> environmentKey) {
        this.environmentKey = environmentKey;
    }

    /** Stores and owns a normalized copy of the supplied key material. */
    public synchronized void setSessionApiKey(char[] apiKey) {
        // Validation runs before clearing, so an invalid key throws and leaves the previous key in
        // place.
        char[] normalized = normalize(apiKey);
        clearSessionApiKey();
        this.sessionApiKey = normalized;
    }

    /** Convenience overload for callers holding a String. */
    public void setSessionApiKey(String apiKey) {
        if (apiKey == null) {
            throw new IllegalArgumentException("API key must not be null");
        }
        // The temporary array is zeroed in finally even when validation throws.
        char[] copy = apiKey.toCharArray();
        try {
            setSessionApiKey(copy);
        } finally {
            Arrays.fill(copy, '\0');
        }
    }

    public synchronized void clearSessionApiKey() {
        if (sessionApiKey != null) {
            Arrays.fill(sessionApiKey, '\0');
            sessionApiKey = null;
        }
    }

    /** Returns a caller-owned copy. Supplier implementations cannot scrub String instances. */
    public synchronized Optional<char[]> copyApiKey() {
        // A stored session key takes precedence over the environment.
        if (sessionApiKey != null && sessionApiKey.length > 0) {
            return Optional.of(Arrays.copyOf(sessionApiKey, sessionApiKey.length));
        }
        // A blank environment value counts as absent, but a non-blank one that fails normalize,
        // such as one over 512 characters, throws IllegalArgumentException.
        String configured = environmentKey == null ? null : environmentKey.get();
        if (configured == null || configured.isBlank()) {
            return Optional.empty();
        }
        char[] source = configured.toCharArray();
        try {
            return Optional.of(normalize(source));
        } finally {
            Arrays.fill(source, '\0');
        }
    }

    /**
     * The copy exists only to test presence and is zeroed at once; like copyApiKey, this can throw
     * on an invalid environment value.
     */
    public boolean hasApiKey() {
        Optional<char[]> key = copyApiKey();
        key.ifPresent(value -> Arrays.fill(value, '\0'));
        return key.isPresent();
    }

    @Override
    public void close() {
        clearSessionApiKey();
    }

    /**
     * Trims whitespace at both ends by index, rejects an empty or overlong result and any control
     * character left inside, and returns a fresh array; e.g. two spaces, ab and a trailing newline
     * become ab, while a, newline, b throws.
     */
    private static char[] normalize(char[] apiKey) {
        if (apiKey == null) {
            throw new IllegalArgumentException("API key must not be null");
        }
        int start = 0;
        int end = apiKey.length;
        while (start < end && Character.isWhitespace(apiKey[start])) {
            start++;
        }
        while (end > start && Character.isWhitespace(apiKey[end - 1])) {
            end--;
        }
        int length = end - start;
        if (length == 0 || length > MAX_KEY_CHARACTERS) {
            throw new IllegalArgumentException("API key length is invalid");
        }
        for (int index = start; index < end; index++) {
            char value = apiKey[index];
            if (value == '\r' || value == '\n' || Character.isISOControl(value)) {
                throw new IllegalArgumentException("API key contains invalid characters");
            }
        }
        return Arrays.copyOfRange(apiKey, start, end);
    }
}
