/*
 * Stand-in for the dictionary web service (https://api.dictionaryapi.dev), which can't be reached
 * here: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers
 * GET /api/v2/entries/en/<word> with the service's JSON shape from a small word list, and any
 * other word with the service's not-found answer (HTTP 404 and its error object).
 * Point DictionaryActivity at it through the "dictionary_url" setting (preferences "settings").
 */
package standin.dictionary;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DictionaryServer {
    private static final String PATH = "/api/v2/entries/en/";
    /**
     * Only the four words added in the static block below are known, so any other word gets the
     * not-found answer, unlike the service, which answers for a full English dictionary.
     */
    private static final Map<String, JsonObject> WORDS = new HashMap<>();

    static {
        add(entry("happy", "/ˈhæpi/",
                meaning("adjective",
                        new String[][]{{"Feeling or showing pleasure or contentment.", "She was happy to see her friends."},
                                {"Willing to do something.", null}},
                        new String[]{"cheerful", "glad"}, new String[]{"sad", "unhappy"})));
        add(entry("light", "/laɪt/",
                meaning("noun",
                        new String[][]{{"The natural agent that makes things visible.", "The room was full of light."}},
                        new String[]{"brightness"}, new String[]{"darkness"}),
                meaning("adjective",
                        new String[][]{{"Of little weight.", "A light bag is easy to carry."}},
                        new String[]{"weightless"}, new String[]{"heavy"})));
        add(entry("run", "/ɹʌn/",
                meaning("verb",
                        new String[][]{{"To move swiftly on foot.", "They run every morning."}},
                        new String[]{"sprint", "dash"}, new String[0]),
                meaning("noun",
                        new String[][]{{"An act of running.", null}},
                        new String[0], new String[0])));
        add(entry("ice cream", "/ˌaɪs ˈkɹiːm/",
                meaning("noun",
                        new String[][]{{"A frozen dessert made from cream and sugar.", null}},
                        new String[0], new String[0])));
    }

    private final HttpServer server;

    private DictionaryServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static DictionaryServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(PATH, DictionaryServer::handle);
        server.start();
        return new DictionaryServer(server);
    }

    /** The base address to put in the "dictionary_url" setting, e.g. http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String word = exchange.getRequestURI().getPath().substring(PATH.length()).toLowerCase(Locale.ROOT);
        JsonObject entry = "GET".equals(exchange.getRequestMethod()) ? WORDS.get(word) : null;
        String body;
        int status;
        if (entry != null) {
            JsonArray entries = new JsonArray();
            entries.add(entry);
            body = entries.toString();
            status = 200;
        } else {
            JsonObject notFound = new JsonObject();
            notFound.addProperty("title", "No Definitions Found");
            notFound.addProperty("message", "Sorry pal, we couldn't find definitions for the word you were looking for.");
            notFound.addProperty("resolution", "You can try the search again at later time or head to the web instead.");
            body = notFound.toString();
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void add(JsonObject entry) {
        WORDS.put(entry.get("word").getAsString(), entry);
    }

    /**
     * Each entry carries only word, phonetic and meanings, unlike the service, whose entries also
     * hold a phonetics array, a license and sourceUrls; code that reads those fields finds them
     * missing here.
     */
    private static JsonObject entry(String word, String phonetic, JsonObject... meanings) {
        JsonObject entry = new JsonObject();
        entry.addProperty("word", word);
        entry.addProperty("phonetic", phonetic);
        JsonArray list = new JsonArray();
        for (JsonObject meaning : meanings) {
            list.add(meaning);
        }
        entry.add("meanings", list);
        return entry;
    }

    /** definitions: {definition, example or null}; the service leaves out a missing example. */
    private static JsonObject meaning(String partOfSpeech, String[][] definitions, String[] synonyms, String[] antonyms) {
        JsonObject meaning = new JsonObject();
        meaning.addProperty("partOfSpeech", partOfSpeech);
        JsonArray defs = new JsonArray();
        for (String[] d : definitions) {
            JsonObject def = new JsonObject();
            def.addProperty("definition", d[0]);
            def.add("synonyms", new JsonArray());
            def.add("antonyms", new JsonArray());
            if (d[1] != null) {
                def.addProperty("example", d[1]);
            }
            defs.add(def);
        }
        meaning.add("definitions", defs);
        meaning.add("synonyms", strings(synonyms));
        meaning.add("antonyms", strings(antonyms));
        return meaning;
    }

    private static JsonArray strings(String[] values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
