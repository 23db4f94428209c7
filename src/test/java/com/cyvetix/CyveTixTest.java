/*
 * Runs the mod end to end: each test launches ServerLauncher in a separate JVM whose working
 * folder is the temporary game folder, then checks the replies and the two files under config.
 * start() blocks until the server prints its ready line. run() sends the input and closes standard
 * input so the server's console loop ends, then collects the remaining output until the process
 * exits. Because run() clears the process field, each later run() starts a fresh server that reads
 * the files again, which is how the tests check what persists.
 */
package com.cyvetix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server of stubs/ in a fresh game folder and types at its console. */
class CyveTixTest {
    /**
     * The UUID the tests expect for the player Steve: addWritesTheUuid checks that it lands in
     * cyvetix.txt after Steve is added, and other tests write it by hand to protect him.
     */
    private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";

    @TempDir
    Path game;
    private Process server;
    private BufferedReader output;
    private final StringBuilder log = new StringBuilder();

    private void start() throws IOException {
        String classPath = System.getProperty("java.class.path");
        // The child uses the same class path and merges stderr into stdout, so errors end up in
        // the log that the assertions search.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath,
                "net.fabricmc.loader.launch.ServerLauncher").directory(game.toFile()).redirectErrorStream(true).start();
        output = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
        log.setLength(0);
        while (!log.toString().contains("Done:")) {
            // If the server exits before printing Done:, readLine gives null and requireNonNull
            // fails with everything logged so far as its message.
            log.append(Objects.requireNonNull(output.readLine(), log::toString)).append('\n');
        }
    }

    /** Types the lines at the server, stops it and checks that its output holds each text. */
    private void run(String lines, String... texts) throws Exception {
        if (server == null) {
            start();
        }
        // Closing standard input ends the server's console loop, so the process exits and
        // transferTo below reaches end of stream instead of blocking.
        try (Writer input = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            input.write(lines + "\n");
        }
        StringWriter rest = new StringWriter();
        output.transferTo(rest);
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        // Clearing the field makes the next run() start a new server that reads both files again.
        server = null;
        String all = log.append(rest).toString();
        for (String text : texts) {
            assertTrue(all.contains(text), () -> "no '" + text + "' in:\n" + all);
        }
    }

    /**
     * Creates config first, so a test can write a file before any server has started.
     */
    private Path file(String name) throws IOException {
        return Files.createDirectories(game.resolve("config")).resolve(name);
    }

    @Test
    void startUpCreatesBothFilesThenReadsThem() throws Exception {
        // Only start() runs here, so the files are checked as startup alone leaves them; the run()
        // that follows reuses this server.
        start();
        assertEquals("# Personal Peaceful\n# One player UUID per line.\n", Files.readString(file("cyvetix.txt")));
        assertTrue(Files.readString(file("cyvetix.properties")).contains("require_op=true"));
        run("join Steve\npeaceful add Steve");
        run("join Steve\ncreeper Steve", "Loaded 1 protected players.", "config. require_op=true", "did not explode");
    }

    @Test
    void addWritesTheUuid() throws Exception {
        run("join Steve\npeaceful add Steve", "[to Server] Steve is now ignored by hostile mobs.");
        assertTrue(Files.readString(file("cyvetix.txt")).contains(STEVE));
        // A lone 0xFF byte is not valid UTF-8; the next add must report Not overwriting and leave
        // that byte in place.
        Files.write(file("cyvetix.txt"), new byte[] {-1});
        run("join Steve\npeaceful add Steve", "Not overwriting");
        assertArrayEquals(new byte[] {-1}, Files.readAllBytes(file("cyvetix.txt")));
    }

    @Test
    void removeTakesTheUuidOutOfTheSetAndTheFile() throws Exception {
        run("join Steve\npeaceful add Steve\npeaceful remove Steve\ncreeper Steve",
                "[to Server] Steve is no longer protected.", "exploded at Steve");
        assertFalse(Files.readString(file("cyvetix.txt")).contains(STEVE));
    }

    @Test
    void listShowsTheProtectedPlayersOnline() throws Exception {
        // Sam is protected but leaves before the first list, so only Alex and Steve are counted.
        run("join Alex\njoin Steve\njoin Sam\npeaceful add Alex\npeaceful add Steve\npeaceful add Sam\nleave Sam\n"
                + "peaceful list\nleave Alex\nleave Steve\npeaceful list",
                "players (2):\n- Alex\n- Steve\n", "No protected players are currently online.");
    }

    @Test
    void reloadTakesHandEditsToBothFiles() throws Exception {
        start();
        // These edits happen while the server is running, so only peaceful reload can bring them
        // in.
        Files.writeString(file("cyvetix.txt"), STEVE + "\n");
        Files.writeString(file("cyvetix.properties"), "require_op=false\n");
        run("peaceful reload\njoin Steve\ncreeper Steve\nas Steve peaceful remove Steve",
                "Protected players: 1, require_op=false", "did not explode", "[to Steve] Steve is no longer");
    }

    @Test
    void creeperDropsOnlyAProtectedTarget() throws Exception {
        run("join Steve\njoin Alex\npeaceful add Steve\ncreeper Steve\ncreeper Alex",
                "did not explode: target none, swell 0", "exploded at Alex");
    }

    @Test
    void addAndRemoveNeedAnOperatorOrOneselfAndListAndReloadAnOperator() throws Exception {
        // With the default require_op=true, Steve may not add even himself, and list and reload
        // are hidden from him, so the dispatcher answers with Unknown or incomplete command.
        run("join Op op\njoin Steve\nas Op peaceful add Steve\nas Steve peaceful add Steve\nas Steve peaceful list\n"
                + "as Steve peaceful reload", "[to Op] Steve is now", "[to Steve] failure: You do not have permission",
                "command: peaceful list", "command: peaceful reload");
        Files.writeString(file("cyvetix.properties"), "require_op=false\n");
        run("join Steve\njoin Alex\nas Steve peaceful add Alex\nas Steve peaceful remove Alex\nas Steve peaceful add Steve",
                "only enable Personal Peaceful for yourself.", "only disable Personal Peaceful for yourself.",
                "[to Steve] Steve is now");
    }

    @Test
    void filesSkipWhatIsNotAUuidAndReadRequireOp() throws Exception {
        // One valid entry sits among a comment, a blank line and a line that is not a UUID, so
        // only one player should load; a properties file without require_op should fall back to
        // true.
        Files.writeString(file("cyvetix.txt"), "# note\n\nnot-a-uuid\n" + STEVE + "\n");
        Files.writeString(file("cyvetix.properties"), "other=1\n");
        run("join Steve\ncreeper Steve", "Invalid UUID", "Loaded 1 protected players.", "config. require_op=true",
                "did not explode");
        // Upper-case TRUE must still read as true.
        Files.writeString(file("cyvetix.properties"), "require_op=TRUE\n");
        run("peaceful reload", "require_op=true");
    }
}
