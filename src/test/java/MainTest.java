/*
 * Tests the generator end to end: each test writes message XML into a scratch folder, calls
 * Main.main with a language argument and checks what lands in the output folder. The Java test
 * compiles the output together with Fill at run time and round-trips a Move. The C# and Lua tests
 * reuse the bytes from that Java Move and run an outside compiler or interpreter through sh, so
 * mcs, mono and lua5.3 must be on the path. All helpers share the two fixed folders, so each test
 * begins with messages or example, which wipe both.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/**
 * Runs Main as the command line does. The settings file that the pom names for tests points the
 * program at target/test-messages and target/test-out.
 */
class MainTest {
    /**
     * Relative to the working directory, so tests must run from the folder holding both target and
     * example.
     */
    static final Path MESSAGES = Path.of("target/test-messages");
    static final Path OUT = Path.of("target/test-out");

    /** Builds the example's Move message and reads it back, with the generated Java classes. */
    static final String FILL = """
            package message;

            import java.io.*;
            import java.util.Arrays;

            public class Fill {
                public static byte[] bytes() throws IOException {
                    common.Square square = new common.Square();
                    square.label = "正方形";
                    square.side = 2.5;
                    square.corners.add(new common.Point());
                    common.Circle circle = new common.Circle();
                    circle.center = new common.Point();
                    circle.radius = 1.5f;
                    game.Move move = new game.Move();
                    move.player = new game.Player();
                    move.player.id = 1L << 40;
                    move.player.home = new common.Point();
                    move.player.home.x = -3;
                    move.area = square;
                    move.marks.add(circle);
                    move.marks.add(square);
                    move.steps.add(7);
                    move.tags.add("t");
                    move.running = false;
                    move.speed = -2;
                    return write(move);
                }

                static byte[] write(game.Move move) throws IOException {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    move.write(new DataOutputStream(bytes));
                    return bytes.toByteArray();
                }

                public static String readBack(byte[] bytes) throws IOException {
                    game.Move move = new game.Move();
                    move.read(new DataInputStream(new ByteArrayInputStream(bytes)));
                    common.Square area = (common.Square) move.area;
                    return Arrays.equals(write(move), bytes) + " " + area.label + " " + area.side + " "
                            + move.marks.get(0).getClass().getSimpleName() + " " + move.player.home.x + " "
                            + move.running + " " + move.note;
                }
            }
            """;

    /** Reads the bytes named by its first argument into a Move and writes it to its second. */
    static final String CSHARP_DRIVER = """
            using System.IO;

            class Driver
            {
                static void Main(string[] args)
                {
                    var move = new message.game.Move();
                    move.Read(new BinaryReader(File.OpenRead(args[0])));
                    var bytes = new MemoryStream();
                    move.Write(new BinaryWriter(bytes));
                    File.WriteAllBytes(args[1], bytes.ToArray());
                }
            }
            """;

    /** Reads the bytes named by its first argument into a Move and writes it to its second. */
    static final String LUA_DRIVER = """
            local game = require("game")
            local file = assert(io.open(arg[1], "rb"))
            local move = game.Move.new()
            move:read({data = file:read("a"), pos = 1})
            file:close()
            local buf = {}
            move:write(buf)
            file = assert(io.open(arg[2], "wb"))
            file:write(table.concat(buf))
            file:close()
            """;

    /** Empties the message and output folders, then writes the given name and content pairs. */
    static void messages(String... files) throws IOException {
        // Both folders are emptied, so output from an earlier test cannot be counted by written()
        // in a later one.
        for (Path dir : List.of(MESSAGES, OUT)) {
            if (Files.exists(dir)) {
                try (Stream<Path> walk = Files.walk(dir)) {
                    // Reverse order visits children before their parent, since File.delete fails
                    // on a folder that still has entries; failed deletes are silently ignored.
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        // Only MESSAGES is recreated; written() walks OUT with Files.walk, which throws
        // NoSuchFileException if nothing has created OUT since.
        Files.createDirectories(MESSAGES);
        // Arguments come in name and content pairs, so messages("a.xml", "<...>") writes one file;
        // an odd count throws ArrayIndexOutOfBoundsException on files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(MESSAGES.resolve(files[i]), files[i + 1]);
        }
    }

    /**
     * Copies the sample namespaces from the example folder, which every generated-code test builds
     * on.
     */
    static void example() throws IOException {
        messages();
        for (String name : List.of("common.xml", "game.xml")) {
            Files.copy(Path.of("example", name), MESSAGES.resolve(name));
        }
    }

    /**
     * Only regular files count, so empty folders left behind by a failed run still give an empty
     * list.
     */
    static List<Path> written() throws IOException {
        try (Stream<Path> walk = Files.walk(OUT)) {
            return walk.filter(Files::isRegularFile).toList();
        }
    }

    /**
     * For example, namespace("a", "<x/>") gives <messages namespace="a"><x/></messages>.
     */
    static String namespace(String name, String body) {
        return "<messages namespace=\"" + name + "\">" + body + "</messages>";
    }

    /** Generates the example's Java output, compiles it with Fill and loads Fill. */
    static Class<?> javaOutput() throws Exception {
        example();
        Main.main(new String[] {"java"});
        Path classes = OUT.resolve("classes");
        // Fill goes into the Java output folder after generation, so written() picks it up and
        // compiles it in package message beside the generated classes.
        Files.writeString(OUT.resolve("java/Fill.java"), FILL);
        List<String> args = new ArrayList<>(List.of("-encoding", "UTF-8", "-d", classes.toString()));
        // written() runs before javac, so the list holds only sources; the classes folder does not
        // exist yet.
        for (Path file : written()) {
            args.add(file.toString());
        }
        // A nonzero result means the generated code, or Fill against it, failed to compile.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return new URLClassLoader(new URL[] {classes.toUri().toURL()}).loadClass("message.Fill");
    }

    @Test
    void javaOutputWritesAMessageAndReadsItBack() throws Exception {
        Class<?> fill = javaOutput();
        byte[] bytes = (byte[]) fill.getMethod("bytes").invoke(null);
        // "true" means the Move read back writes exactly the same bytes; "Circle" shows the first
        // mark kept its subclass; the trailing "null" shows the unset note reads back as null.
        assertEquals("true 正方形 2.5 Circle -3 false null", fill.getMethod("readBack", byte[].class).invoke(null, bytes));
    }

    /**
     * Generates the language's output beside the Java output, then the driver, run by the shell
     * command in the output folder, reads the Java output's bytes and must write them back unchanged.
     */
    static void readsTheJavaBytesAndWritesThemBack(String language, String driverFile, String driver, String command)
            throws Exception {
        // The reference bytes come from the Java output, so the test checks that the other
        // language reads and writes the same format.
        byte[] bytes = (byte[]) javaOutput().getMethod("bytes").invoke(null);
        Main.main(new String[] {language});
        Path dir = OUT.resolve(language);
        // in.bin and the driver go into the language's output folder, next to the generated
        // sources the command builds.
        Files.write(dir.resolve("in.bin"), bytes);
        Files.writeString(dir.resolve(driverFile), driver);
        // inheritIO shows compiler and runtime messages in the test log; the command string
        // doubles as the failure message.
        Process process = new ProcessBuilder("sh", "-c", command).directory(dir.toFile()).inheritIO().start();
        assertEquals(0, process.waitFor(), command);
        assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("out.bin")));
    }

    @Test
    void csharpOutputReadsTheJavaBytesAndWritesThemBack() throws Exception {
        // The *.cs glob compiles Driver.cs together with every generated C# file.
        readsTheJavaBytesAndWritesThemBack("csharp", "Driver.cs", CSHARP_DRIVER,
                "mcs -out:driver.exe *.cs && mono driver.exe in.bin out.bin");
    }

    @Test
    void luaOutputReadsTheJavaBytesAndWritesThemBack() throws Exception {
        readsTheJavaBytesAndWritesThemBack("lua", "driver.lua", LUA_DRIVER, "lua5.3 driver.lua in.bin out.bin");
    }

    @Test
    void everyDeeperSubclassIsReadThroughTheTopSuper() throws Exception {
        // Builds a four-level chain A, B, C, D, where D is three super steps away from A.
        messages("deep.xml", namespace("deep", "<struct name=\"A\"/><struct name=\"B\" super=\"A\"/>"
                + "<struct name=\"C\" super=\"B\"/><struct name=\"D\" super=\"C\"/>"));
        Main.main(new String[] {"java"});
        String code = Files.readString(OUT.resolve("java/deep.java"));
        // D's case stands in the readFrom of each of A, B and C
        assertEquals(3, code.split("case 4: v = new D\\(\\);", -1).length - 1);
    }

    @Test
    void brokenInputOrAnUnknownLanguageWritesNothing() throws Exception {
        String shapes = "<struct name=\"Shape\"/><struct name=\"Box\" super=\"Shape\"/>";
        String usesShape = "<struct name=\"Use\"><field class=\"Shape\" name=\"s\"/></struct>";
        // The first case imports a namespace with no file.
        messages("a.xml", namespace("a", "<import name=\"missing\"/>" + usesShape));
        Main.main(new String[] {"java"});
        assertEquals(List.of(), written());

        // The second case imports two namespaces that both define Shape, so the reference to Shape
        // in c is ambiguous.
        messages("a.xml", namespace("a", shapes), "b.xml", namespace("b", shapes),
                "c.xml", namespace("c", "<import name=\"a\"/><import name=\"b\"/>" + usesShape));
        Main.main(new String[] {"java"});
        assertEquals(List.of(), written());

        // The third case, a struct name starting with an underscore, ends in
        // UnsupportedCharsetException and must still leave nothing written.
        messages("a.xml", namespace("a", "<struct name=\"_Hidden\"/>"));
        assertThrows(UnsupportedCharsetException.class, () -> Main.main(new String[] {"java"}));
        assertEquals(List.of(), written());

        example();
        // An unknown language name writes nothing even for valid input.
        Main.main(new String[] {"python"});
        assertEquals(List.of(), written());
    }
}
