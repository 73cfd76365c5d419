package com.obnevio.villagerbot;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

final class HumanReplyGenerator {
    private static final String[] OPENERS = {"", "yo ", "well ", "ngl ", "tbh ", "honestly ", "uh ", "hmm ", "lol ", "fr "};
    private static final String[] ENDINGS = {"", " rn", " tbh", " fr", " lol", " bro", " ig", " tho", " lowkey", " ngl"};

    private HumanReplyGenerator() {}

    static String reply(String message, ChatCommandParser.Instruction instruction, boolean blocked) {
        if (instruction.negated() && instruction.action() != ChatCommandParser.Action.STOP) {
            return varied("alr", "ok gotchu", "wont do it");
        }
        if (blocked) {
            return varied("nah cant rn", "you said not to", "thats turned off");
        }
        if (instruction.action() != ChatCommandParser.Action.NONE) {
            return actionReply(instruction.action());
        }

        String lower = normalize(message);

        if (hasAny(lower, "cheat", "hacker", "hacking", "hacks", "xray", "dupe", "duping", "auto tp", "autotp")) {
            return varied("nah im legit", "no im not cheating", "nah just grinding", "nope why");
        }
        if (lower.matches(".*\\b(are|r) (you|u) (a )?bot\\b.*") || lower.matches(".*\\bbot\\s*$")) {
            return varied("nah im just quiet", "maybe lol", "what makes u think that", "im just playing");
        }
        if (hasAny(" " + lower + " ", "good morning", "gm ", " gm")) {
            return varied("gm", "morning", "yo good morning");
        }
        if (hasAny(" " + lower + " ", "good night", "gn ", " gn")) {
            return varied("gn", "sleep well", "night bro");
        }
        if (hasAny(lower, "how are", "how r u", "hru", "how you doing")) {
            return varied("im good wbu", "good u", "doing good", "pretty good");
        }
        if (hasAny(lower, "are you ok", "r u ok", "you good", "u good")) {
            return varied("yeah im good", "im fine", "all good", "im chilling");
        }
        if (hasAny(lower, "what are you doing", "what r u doing", "what you doing", "wyd")) {
            return varied("just trading", "getting xp", "just grinding", "doing villager stuff");
        }
        if (hasAny(lower, "where are you going", "where r u going", "where you going")) {
            return varied("to the villagers", "getting xp", "just moving around", "doing some trades");
        }
        if (hasAny(lower, "xp bottle", "experience bottle", "bottle o enchanting")) {
            return varied("buying some", "need them for xp", "getting xp bottles", "cleric trade");
        }
        if (hasAny(lower, "emerald", "villager", "trading", "trade")) {
            return varied("just doing trades", "need emeralds for xp", "villager grind", "farming emeralds");
        }
        if (hasAny(lower, "whats your name", "what is your name", "your name")) {
            return varied("just call me bot", "names not important", "you can call me bro", "im just me");
        }
        if (hasAny(lower, "who are you", "who r u")) {
            return varied("just a player", "nobody special", "im just chilling", "just some guy");
        }
        if (hasAny(lower, "how old", "your age", "what age")) {
            return varied("old enough", "not saying", "idk anymore", "thats classified");
        }
        if (hasAny(lower, "where are you from", "where r u from", "where do you live")) {
            return varied("somewhere far", "not saying", "around here", "the internet");
        }
        if (hasAny(lower, "need help", "want help", "can i help", "help you")) {
            return varied("im good ty", "yeah maybe", "all good for now", "i got it");
        }
        if (hasAny(lower, "be my friend", "wanna be friends", "are we friends", "friend me")) {
            return varied("sure why not", "yeah we chill", "sounds good", "alr friend");
        }
        if (hasAny(lower, "favorite food", "what do you eat", "are you hungry", "you hungry")) {
            return varied("steak is good", "not hungry rn", "golden carrots", "anything works");
        }
        if (hasAny(lower, "favorite music", "what music", "favorite song", "what song")) {
            return varied("whatever sounds good", "mostly random stuff", "depends on the day", "idk got a lot");
        }
        if (hasAny(lower, "like minecraft", "favorite game", "what game", "playing minecraft")) {
            return varied("yeah minecrafts fun", "this games chill", "i play a few games", "mostly minecraft rn");
        }
        if (hasAny(lower, "what server", "which server", "like this server", "server good")) {
            return varied("servers pretty good", "yeah its chill", "just trying it out", "its alright");
        }
        if (hasAny(lower, "lag", "ping", "fps")) {
            return varied("little laggy", "my ping is fine", "fps is alright", "seems smooth rn");
        }
        if (hasAny(lower, "team with me", "wanna team", "join my team", "team up")) {
            return varied("maybe later", "im just grinding rn", "sure for a bit", "idk yet");
        }
        if (hasAny(lower, "give me", "can i have", "spare items", "spare emerald")) {
            return varied("need my stuff rn", "dont have spare", "maybe later", "im kinda broke");
        }
        if (hasAny(lower, "fight me", "wanna pvp", "1v1", "kill me", "attack me")) {
            return varied("nah im trading", "not rn", "im good", "maybe later");
        }
        if (hasAny(lower, "tell a joke", "say a joke", "are you funny")) {
            return varied("my trades are the joke", "im not that funny", "maybe later", "ask the villager");
        }
        if (hasAny(lower, "are you afk", "r u afk", "you afk")) {
            return varied("nah im here", "im here", "not afk", "still here");
        }
        if (lower.matches(".*\\b(hi|hey|hello|yo|sup)\\b.*")) {
            return varied("yo", "hey", "sup", "whats good");
        }
        if (hasAny(" " + lower + " ", "thank", "ty ", " tysm", "thx")) {
            return varied("np", "all good", "yw", "no problem");
        }
        if (hasAny(" " + lower + " ", "sorry", "my bad", " mb")) {
            return varied("all good", "dw", "ur good", "no worries");
        }
        if (hasAny(lower, "bye", "cya", "later", "gtg")) {
            return varied("cya", "later", "peace", "see ya");
        }
        if (hasAny(lower, "nice", "cool", "good job", "well done")) {
            return varied("ty", "appreciate it", "lets go", "thanks bro");
        }
        if (hasAny(lower, "stupid", "idiot", "dumb", "trash")) {
            return varied("chill", "damn", "alr bro", "thats crazy");
        }
        if (lower.matches(".*\\bwhy\\b.*")) {
            return varied("idk felt like it", "just felt like it", "why not", "seemed useful");
        }
        if (message != null && message.contains("?")) {
            return varied("idk", "not sure", "maybe", "probably");
        }
        return varied("fair", "real", "i get u", "thats wild");
    }

    private static String actionReply(ChatCommandParser.Action action) {
        return switch (action) {
            case COME_TO_PLAYER -> varied("omw", "coming", "yeah im coming", "be there soon");
            case LOOK_AT_PLAYER -> varied("alr", "looking", "yeah i see u", "got u");
            case STOP -> varied("alr", "ok gotchu", "stopping", "ill stop");
            default -> varied("yeah sure", "ok bet", "alr", "gotchu");
        };
    }

    private static boolean hasAny(String value, String... phrases) {
        for (String phrase : phrases) {
            if (value.contains(phrase)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String message) {
        return message == null ? "" : message.toLowerCase(Locale.ROOT)
                .replaceAll("(?i)§[0-9a-fk-or]", "")
                .replaceAll("[^a-z0-9' ]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    private static String varied(String... cores) {
        String core = cores[ThreadLocalRandom.current().nextInt(cores.length)];
        String opener = OPENERS[ThreadLocalRandom.current().nextInt(OPENERS.length)];
        String ending = ENDINGS[ThreadLocalRandom.current().nextInt(ENDINGS.length)];
        return (opener + core + ending).trim().replaceAll("\\s+", " ");
    }

    static Set<String> variationsForTest(String core) {
        Set<String> result = new HashSet<>();
        for (String opener : OPENERS) {
            for (String ending : ENDINGS) {
                result.add((opener + core + ending).trim().replaceAll("\\s+", " "));
            }
        }
        return result;
    }
}
