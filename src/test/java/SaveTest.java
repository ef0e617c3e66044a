import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Progress kept between runs: the program runs in MicroEmulator with its record stores in a
 * folder of its own (the emulator keeps them under user.home), gains progress, ends, and a second
 * run of the program (another JVM) finds it; there the options' "new game" clears it.
 */
public class SaveTest {
    private static final File HOME = new File("target/save-home");

    @BeforeClass
    public static void start() throws Exception {
        delete(HOME);
        startProgram();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    private static void startProgram() throws Exception {
        System.setProperty("user.home", HOME.getAbsolutePath());
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        long end = System.currentTimeMillis() + 60000;
        while (CodeRewriter.canvas == null || CodeRewriter.canvas.mainThread == null || Board.getRoot() == null
                || Board.getRoot().slots[10] == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Thread.sleep(500);
    }

    /**
     * Goes through the start-up screens (the language list where no language is kept yet, the
     * sound question, answered "off") to the main menu, so that commands run on the game thread,
     * as the keys send them.
     */
    private static void toMainMenu() throws InterruptedException {
        Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return Emulator.topScreen() != null && (Emulator.topScreen().type == 58 || Emulator.topScreen().type == 36);
            }
        });
        if (Emulator.topScreen().type == 58) {
            Emulator.press(-5);
        }
        Emulator.waitForTop(36, 60000, true);
        Emulator.press(-7);
        Emulator.waitForTop(143, 120000, true);
    }

    private static Unit model() {
        return (Unit) Board.getRoot().slots[10];
    }

    private static void type(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            CodeRewriter.canvas.keyPressed(digits.charAt(i));
            Thread.sleep(100);
            CodeRewriter.canvas.keyReleased(digits.charAt(i));
            Thread.sleep(100);
        }
    }

    /** The values the tests look for, as the second run prints them. */
    private static String progress() {
        Unit model = model();
        Unit counter = (Unit) model.slots[17];
        Unit set = (Unit) ((Unit) model.slots[6]).slots[0];
        return "language " + ((Unit) model.slots[10]).state + " music " + ((Unit) model.slots[11]).state
                + " ratings " + ((int[]) counter.slots[4])[0] + ((int[]) counter.slots[4])[2] + ((int[]) counter.slots[4])[3]
                + " tiers " + ((int[]) counter.slots[1])[4] + ((int[]) counter.slots[1])[5]
                + " rounds " + counter.stats[0] + " award " + ((boolean[]) ((Unit) model.slots[0]).slots[0])[2]
                + " continue " + BoardLayout.isCurrentIndex(1, set);
    }

    /**
     * A later run: starts the program on the same record stores and prints what it loaded, then
     * resumes the round in play ("resume") or resets the progress.
     */
    public static void main(String[] args) {
        // The emulator's timers would keep a failed run alive, so every run ends here, and a
        // failure prints its cause for the first run to report.
        try {
            resumeOrReset(args);
        } catch (Throwable e) {
            System.out.println("failed " + e);
            e.printStackTrace(System.out);
        } finally {
            System.exit(0);
        }
    }

    private static void resumeOrReset(String[] args) throws Exception {
        startProgram();
        System.out.println("progress " + progress());
        toMainMenu();
        if (args.length > 0 && args[0].equals("resume")) {
            // "continue" (-81) asks (-32) and its "yes" (-65) loads the round in play.
            Emulator.choose(-81);
            Emulator.waitForTop(17, 60000, true);
            Emulator.press(-6);
            // The world is the one kept: its idle round opens the moves screen.
            Emulator.waitForTop(193, 60000, false);
            System.out.println("resumed country " + CodeGen.getSlot((Unit) model().slots[14]) + " " + round());
        } else {
            // The reset dialog's "yes" (-66) of the options' "new game" (-43) clears the progress
            // and keeps the settings.
            Emulator.choose(-15);
            Emulator.waitForTop(38, 60000, true);
            Emulator.choose(-43);
            Emulator.waitForTop(17, 60000, true);
            Emulator.press(-6);
            Emulator.waitForTop(143, 60000, false);
            System.out.println("reset " + progress());
        }
    }

    /** The round in play: the regions taken and the region of the current entry. */
    private static String round() {
        Unit world = (Unit) model().slots[13];
        return "level " + CodeRewriter.getLevel(world) + " region " + CodeGen.getKey(CodeRewriter.resolveTarget(world));
    }

    private static String run(String mode) throws Exception {
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "SaveTest", mode).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()));
        String found = "";
        boolean failed = false;
        for (String line; (line = out.readLine()) != null;) {
            failed |= line.startsWith("failed ");
            if (line.startsWith("progress ") || line.startsWith("resumed ") || line.startsWith("reset ")
                    || failed && (line.startsWith("failed ") || line.startsWith("\tat "))) {
                found += line + "\n";
            }
        }
        next.waitFor();
        return found;
    }

    @Test
    public void progressWrittenInOneRunIsFoundByTheNextRun() throws Exception {
        final Unit model = model();
        Unit counter = (Unit) model.slots[17];
        assertEquals("language 31 music 1 ratings 000 tiers 11 rounds 0 award false continue false", progress());
        toMainMenu();
        // The hidden code that opens the first two tiers (ratings 4 for the first three countries),
        // then the code that switches the language.
        type("9876550002");
        type("9876878901");
        long end = System.currentTimeMillis() + 20000;
        while (((Unit) model.slots[10]).state != 28) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // A round's results as the round-end code leaves them.
        ((Unit) model.slots[11]).state = 0;
        counter.stats[0] = 3;
        ((boolean[]) ((Unit) model.slots[0]).slots[0])[2] = true;
        CodeRewriter.keepRound();
        // A round in play: the second country, a region taken by its entry and its goal reached.
        Emulator.waitForTop(143, 60000, true);
        Emulator.choose(-12);
        Emulator.waitForTop(204, 60000, true);
        Emulator.choose(42);
        Emulator.waitForTop(6, 60000, true);
        Unit game = Emulator.topScreen();
        Unit world = (Unit) model.slots[13];
        Emulator.press(-6);
        Emulator.press(-6);
        Emulator.press(5);
        while (((Unit) game.slots[17]).stats[2] == CodeGen.getKey(CodeRewriter.resolveTarget(world))) {
            Emulator.press(5);
        }
        Emulator.press(-6);
        CodeGen.runCode(14, world);
        String round = round();
        assertEquals("level 1", round.substring(0, 7));
        CodeRewriter.midlet.destroyApp(true);

        String found = run("resume") + run("reset");
        assertEquals("progress language 28 music 0 ratings 400 tiers 01 rounds 3 award true continue true\n"
                + "resumed country 1 " + round + "\n"
                + "progress language 28 music 0 ratings 400 tiers 01 rounds 3 award true continue true\n"
                + "reset language 28 music 0 ratings 000 tiers 11 rounds 0 award false continue false\n", found);
    }
}
