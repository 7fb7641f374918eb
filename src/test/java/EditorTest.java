/*
 * End-to-end tests for a MIDlet drawing editor running in MicroEmulator's headless host, which all
 * share one running MIDlet. One-time setup points user.home at a temp directory, starts the MIDlet
 * and waits for the editor canvas, and before every test the "Новый" command clears the picture.
 * Helpers send key codes through the display or call a screen's listener directly, then poll the
 * MIDlet's static state until it catches up. Results are read from the SVG text in
 * ColorSelection.svgContent and from its off-screen buffer image. Settings such as pen colour
 * carry over to later tests unless a test resets them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet once in MicroEmulator's headless host and drives it as a user does: keys to
 * the screen that the display shows, each screen's commands through its listener. The exit test
 * goes last, so the names carry their order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorTest {
    /**
     * menu() sends the label's position plus one as the command priority, so "Новый" goes out with
     * priority 3; reordering this array changes the priority sent with each label.
     */
    static final String[] MENU = {"Фигуры", "Цвет", "Новый", "Сохранить", "Выход", "Точный", "Быстрый", "Толщина", "Цвет2"};
    /**
     * Root of the emulated file system inside the temp home; the save test reads the written file
     * from here.
     */
    static File phone;
    /**
     * SVG text captured right after start, before any test draws; the header test checks it and
     * the New test compares against it.
     */
    static String startSvg;
    /**
     * Canvas size, read once at start; cursor wrap limits and whole-picture shapes are checked
     * against it.
     */
    static int width;
    static int height;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // user.home is set before the emulator starts, so its file-system root lands inside this
        // temp directory.
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        phone = new File(home, ".microemulator/filesystem");
        // e:/other must exist before the save test, which expects it as the preset folder; the
        // assert fails if it cannot be created.
        assertTrue(new File(phone, "e:/other").mkdirs());
        // The FileSystem implementation backs the file connections used by Save, and "Main" is the
        // MIDlet class to launch; the system class loader flag is what lets this test read the
        // same Main statics the MIDlet sets.
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
            "--propertiesjad", "src/main/midlet/MANIFEST.MF", "Main"});
        // Main.ds is null until the MIDlet sets it, so both parts are polled.
        waitFor(() -> Main.ds != null && Main.ds.getCurrent() == Main.cnvSVGeditor);
        startSvg = ColorSelection.svgContent;
        width = Main.cnvSVGeditor.getWidth();
        height = Main.cnvSVGeditor.getHeight();
    }

    @Before
    public void newPicture() throws Exception {
        // Waiting for the editor first makes sure a dialog left open by the previous test has
        // closed before New is sent.
        shown(Main.cnvSVGeditor);
        menu("Новый");
    }

    /**
     * Polls every 5 ms and fails with "timed out" after 5 seconds; a condition that is already
     * true returns at once.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void shown(Displayable screen) throws InterruptedException {
        // Compares by identity, so only that exact screen object counts as shown.
        waitFor(() -> Main.ds.getCurrent() == screen);
    }

    static DisplayAccess display() {
        // Looked up on each call through the bridge rather than cached.
        return MIDletBridge.getMIDletAccess(Main.midlet).getDisplayAccess();
    }

    /** Presses and releases each key on the shown screen, and returns once the display has handled them. */
    static void key(int... codes) throws InterruptedException {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
        }
        // The callSerially task is queued behind the key events, so once it runs the presses
        // before it have been handled; the await fails the test after 5 seconds.
        CountDownLatch handled = new CountDownLatch(1);
        Main.ds.callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
    }

    /** Presses 5 and waits for the editor's worker thread to act on it. */
    static void act() throws InterruptedException {
        key('5');
        // The worker clears actionPending when it has acted, so svgContent and the buffer are
        // final by the time this returns.
        waitFor(() -> !ColorSelection.actionPending);
    }

    /**
     * Steps one key at a time and rereads the cursor after each, X first (6 right, 4 left), then Y
     * (8 down, 2 up).
     */
    static void moveTo(int x, int y) throws InterruptedException {
        while (ColorSelection.cursorX != x) key(ColorSelection.cursorX < x ? '6' : '4');
        while (ColorSelection.cursorY != y) key(ColorSelection.cursorY < y ? '8' : '2');
    }

    static void menu(String label) {
        int priority = Arrays.asList(MENU).indexOf(label) + 1;
        // Called on the test thread, so the canvas's listener runs before this returns.
        Main.cnvSVGeditor.commandAction(new Command(label, Command.SCREEN, priority), Main.cnvSVGeditor);
    }

    static void shape(int index) throws InterruptedException {
        menu("Фигуры");
        shown(Main.flist);
        choose(Main.flist, index);
        shown(Main.cnvSVGeditor);
    }

    static void choose(List list, int index) {
        // Marks the row and then fires SELECT_COMMAND at the MIDlet's listener, which acts on the
        // selected index.
        list.setSelectedIndex(index, true);
        Main.midlet.commandAction(List.SELECT_COMMAND, list);
    }

    static void ok(Displayable box) {
        // The command is built by label and priority; whatever the listener matches on must agree
        // with these values.
        Main.midlet.commandAction(new Command("ОК", Command.SCREEN, 2), box);
    }

    static void back(Displayable box) {
        Main.midlet.commandAction(new Command("Назад", Command.BACK, 1), box);
    }

    /** Chooses a shape, presses 5 at each point given as x, y, and returns the SVG that this added. */
    static String draw(int index, int... points) throws InterruptedException {
        shape(index);
        String before = ColorSelection.svgContent;
        // Points come in x, y pairs: draw(0, 10, 10, 40, 10) presses 5 at (10, 10) and then at
        // (40, 10).
        for (int i = 0; i < points.length; i += 2) {
            moveTo(points[i], points[i + 1]);
            act();
        }
        // This takes the suffix, which holds only while svgContent grows at its end.
        return ColorSelection.svgContent.substring(before.length());
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ColorSelection.bufferImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so black reads 0 and white reads 0xffffff.
        return rgb[0] & 0xffffff;
    }

    /** Counts the pixels of a colour in a rectangle of the picture. */
    static int count(int rgb, int x, int y, int w, int h) {
        int n = 0;
        // Covers columns x to x + w - 1 and rows y to y + h - 1; count(0, 19, 29, 4, 4) scans
        // 19..22 by 29..32.
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (pixel(i, j) == rgb) n++;
            }
        }
        return n;
    }

    static void pen(String hex, int confirm, int... keys) throws InterruptedException {
        // On the editor, # opens the pen picker.
        key('#');
        pick(Main.rgbcvet, () -> RgbPickerCanvas.colorHex, hex, confirm, keys);
    }

    static void border(String hex, int confirm, int... keys) throws InterruptedException {
        // The border picker opens from the menu rather than by a key.
        menu("Цвет2");
        pick(Main.rgbcvet2, () -> RgbPicker.colorHex, hex, confirm, keys);
    }

    /** Presses a picker's channel keys, waits until it shows hex, and hands the colour back with the confirm key. */
    static void pick(Displayable picker, Supplier<String> shownHex, String hex, int confirm, int... keys) throws InterruptedException {
        shown(picker);
        key(keys);
        // The picker may show its new colour after the key presses have been handled, so the hex
        // is polled until it matches.
        waitFor(() -> hex.equals(shownHex.get()));
        key(confirm);
        shown(Main.cnvSVGeditor);
    }

    /** Writes text at the cursor through the text form. */
    static String text(int x, int y, String typed) throws InterruptedException {
        String before = ColorSelection.svgContent;
        // Shape 5 is text, and pressing 5 with it opens the text form.
        shape(5);
        moveTo(x, y);
        act();
        shown(Main.formText);
        Main.formText.setString(typed);
        ok(Main.formText);
        shown(Main.cnvSVGeditor);
        return ColorSelection.svgContent.substring(before.length());
    }

    @Test
    public void t01StartShowsTheEditorWithTheSvgHeader() {
        // The header carries the canvas size as the SVG width and height.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><svg xmlns=\"http://www.w3.org/2000/svg\""
            + " xmlns:html=\"http://www.w3.org/TR/REC-html40\" width=\"" + width + "\" height=\"" + height + "\">\n", startSvg);
    }

    @Test
    public void t02CursorMovesWrapsAndStopsAtEdges() throws Exception {
        // From (0, 0), 6 moves one right; two presses of 4 pass 0 and wrap X to width, and 2 wraps
        // Y from 0 to height.
        moveTo(0, 0);
        key('6');
        assertEquals(1, ColorSelection.cursorX);
        key('4', '4', '2');
        assertEquals(width, ColorSelection.cursorX);
        assertEquals(height, ColorSelection.cursorY);
        // 9 at the bottom-right corner leaves the cursor where it is.
        key('9');
        assertEquals(width, ColorSelection.cursorX);
        assertEquals(height, ColorSelection.cursorY);
        // One repeat event must move Y more than three rows up from the bottom before the wait
        // ends, and 3 then keeps X pinned at width.
        display().keyRepeated('3');
        waitFor(() -> ColorSelection.cursorY < height - 3);
        key('3');
        assertEquals(width, ColorSelection.cursorX);
        menu("Точный");
        assertTrue(ColorSelection.preciseMode);
        menu("Быстрый");
        assertFalse(ColorSelection.preciseMode);
    }

    @Test
    public void t03LinesSunAndCurve() throws Exception {
        // Shape 0 draws one line per two presses, shape 1 draws each later point from the first
        // point, and shape 2 starts each line at the previous point.
        assertEquals(" <line x1=\"10\" y1=\"10\" x2=\"40\" y2=\"10\" stroke=\"#000000\" stroke-width=\"1\" />\n",
            draw(0, 10, 10, 40, 10));
        assertEquals(0, pixel(25, 10));
        assertEquals(" <line x1=\"10\" y1=\"20\" x2=\"40\" y2=\"20\" stroke=\"#000000\" stroke-width=\"1\" />\n"
            + " <line x1=\"10\" y1=\"20\" x2=\"40\" y2=\"50\" stroke=\"#000000\" stroke-width=\"1\" />\n",
            draw(1, 10, 20, 40, 20, 40, 50));
        assertEquals(0, pixel(25, 35));
        assertEquals(" <line x1=\"10\" y1=\"60\" x2=\"40\" y2=\"60\" stroke=\"#000000\" stroke-width=\"1\" />\n"
            + " <line x1=\"40\" y1=\"60\" x2=\"40\" y2=\"90\" stroke=\"#000000\" stroke-width=\"1\" />\n",
            draw(2, 10, 60, 40, 60, 40, 90));
        assertEquals(0, pixel(40, 75));
    }

    @Test
    public void t04RectanglesAndEllipsesFromEitherCorner() throws Exception {
        String box = " x=\"10\" y=\"30\" width=\"40\" height=\"40\"";
        String oval = " cx=\"30\" cy=\"50\" rx=\"20\" ry=\"20\"";
        String outline = " stroke=\"#000000\" stroke-width=\"1\" />\n";
        // Corners given top-left first; each row below draws from bottom-right to top-left and
        // must give the same SVG.
        assertEquals(" <rect" + box + " fill=\"#000000\" />\n", draw(3, 10, 30, 50, 70));
        assertEquals(0, pixel(30, 50));
        // Each row holds shape index, SVG, pixel at the centre (30, 50) and pixel at the corner
        // (10, 30): outlines leave the centre white, and ellipses and rounded rects leave the
        // corner white.
        Object[][] shapes = {
            {3, " <rect" + box + " fill=\"#000000\" />\n", 0, 0},
            {6, " <rect" + box + " fill=\"none\"" + outline, 0xffffff, 0},
            {7, " <ellipse" + oval + " fill=\"#000000\" />\n", 0, 0xffffff},
            {8, " <ellipse" + oval + " fill=\"none\"" + outline, 0xffffff, 0xffffff},
            {9, " <rect" + box + " fill=\"#000000\" rx=\"10\" ry=\"10\" />\n", 0, 0xffffff},
            {10, " <rect" + box + " fill=\"none\" rx=\"10\" ry=\"10\"" + outline, 0xffffff, 0xffffff},
        };
        for (Object[] shape : shapes) {
            menu("Новый");
            assertEquals(shape[1], draw((Integer) shape[0], 50, 70, 10, 30));
            assertEquals(shape[1].toString(), shape[2], pixel(30, 50));
            // At least one black pixel must fall inside the 41 by 41 square spanning 10..50 and
            // 30..70.
            assertTrue(shape[1].toString(), count(0, 10, 30, 41, 41) > 0);
            assertEquals(shape[1].toString(), shape[3], pixel(10, 30));
        }
    }

    @Test
    public void t05BorderedShapesFillWithThePenAndStrokeWithTheBorder() throws Exception {
        // Key 1 gives a red pen and key 7 a blue border, confirmed with *.
        pen("ff0000", '*', '1');
        border("0000ff", '*', '7');
        String colours = " fill=\"#ff0000\"";
        String stroke = " stroke=\"#0000ff\" stroke-width=\"1\" />\n";
        // Rows add a point on the blue outline: the rect's left edge (10, 50), or the top (30, 30)
        // for the ellipse and rounded rect.
        Object[][] shapes = {
            {11, " <rect x=\"10\" y=\"30\" width=\"40\" height=\"40\"" + colours + stroke, 10, 50},
            {13, " <ellipse cx=\"30\" cy=\"50\" rx=\"20\" ry=\"20\"" + colours + stroke, 30, 30},
            {14, " <rect x=\"10\" y=\"30\" width=\"40\" height=\"40\"" + colours + " rx=\"10\" ry=\"10\"" + stroke, 30, 30},
        };
        for (Object[] shape : shapes) {
            menu("Новый");
            assertEquals(shape[1], draw((Integer) shape[0], 50, 70, 10, 30));
            assertEquals(0xff0000, pixel(30, 50));
            assertEquals(0x0000ff, pixel((Integer) shape[2], (Integer) shape[3]));
        }
        // Shape 12 needs one press and covers the canvas with a rect one pixel short of its width
        // and height.
        assertEquals(" <rect x=\"0\" y=\"0\" width=\"" + (width - 1) + "\" height=\"" + (height - 1) + "\"" + colours + stroke,
            draw(12, 10, 10));
        assertEquals(0xff0000, pixel(60, 60));
        assertEquals(0x0000ff, pixel(0, 60));
        // Later tests expect #000000 output, so the pen is set back to black here.
        pen("000000", '*', '2');
    }

    @Test
    public void t06FillAndPoint() throws Exception {
        assertEquals(" <rect x=\"20\" y=\"30\" width=\"2\" height=\"2\" fill=\"#000000\" />\n", draw(15, 20, 30));
        // The point is a 2 by 2 black square, so exactly four black pixels fall in the 4 by 4 area
        // around it.
        assertEquals(4, count(0, 19, 29, 4, 4));
        assertEquals(0, pixel(21, 31));
        // Shape 4 fills the whole canvas, so every pixel turns black.
        assertEquals(" <rect x=\"0\" y=\"0\" width=\"" + width + "\" height=\"" + height + "\" fill=\"#000000\" />\n",
            draw(4, 10, 10));
        assertEquals(width * height, count(0, 0, 0, width, height));
    }

    @Test
    public void t07TextOkRecordsAndBackDoesNot() throws Exception {
        assertEquals(" <text x=\"30\" y=\"40\" fill=\"#000000\">Привет</text>\n", text(30, 40, "Привет"));
        // The glyphs lie right of and below the anchor, leaving the area above and left of it
        // empty.
        assertTrue(count(0, 30, 40, 60, 20) > 10);
        assertEquals(0, count(0, 0, 0, 30, 40));
        // <, & and > are escaped as entities in the SVG.
        assertEquals(" <text x=\"30\" y=\"60\" fill=\"#000000\">a&lt;b&amp;c&gt;</text>\n", text(30, 60, "a<b&c>"));
        String before = ColorSelection.svgContent;
        // The text shape is still selected, so 5 opens the form again; Back must leave svgContent
        // unchanged.
        act();
        shown(Main.formText);
        Main.formText.setString("нет");
        back(Main.formText);
        shown(Main.cnvSVGeditor);
        assertEquals(before, ColorSelection.svgContent);
    }

    @Test
    public void t08PenColourKeysStepWrapAndReset() throws Exception {
        // The channel keys are expected to end at ff0001, and the draw must use that colour.
        pen("ff0001", '*', '2', '5', '8', '3', '1', '1', '9');
        assertEquals(" <rect x=\"20\" y=\"30\" width=\"2\" height=\"2\" fill=\"#ff0001\" />\n", draw(15, 20, 30));
        assertEquals(0xff0001, pixel(20, 30));
        // Confirming with -6 works too, and 2 then 7 end at black.
        pen("000000", -6, '2', '7');
        assertEquals(" <rect x=\"40\" y=\"30\" width=\"2\" height=\"2\" fill=\"#000000\" />\n", draw(15, 40, 30));
    }

    @Test
    public void t09BorderColourKeysStepWrapAndReset() throws Exception {
        // The border keys end at 01ff00; a second run confirms with -6 and ends at 00ff01.
        border("01ff00", '*', '2', '5', '8', '3', '4');
        assertTrue(draw(11, 10, 30, 50, 70).endsWith(" stroke=\"#01ff00\" stroke-width=\"1\" />\n"));
        assertEquals(0x01ff00, pixel(10, 50));
        border("00ff01", -6, '2', '9');
        assertTrue(draw(11, 60, 30, 100, 70).endsWith(" stroke=\"#00ff01\" stroke-width=\"1\" />\n"));
        assertEquals(0x00ff01, pixel(60, 50));
    }

    @Test
    public void t10StrokeWidthThickensWhatIsDrawn() throws Exception {
        menu("Толщина");
        shown(Main.stwBox);
        // The stroke-width box opens showing 1.
        assertEquals("1", Main.stwBox.getString());
        Main.stwBox.setString("3");
        ok(Main.stwBox);
        shown(Main.cnvSVGeditor);
        assertEquals(" <line x1=\"10\" y1=\"100\" x2=\"60\" y2=\"100\" stroke=\"#000000\" stroke-width=\"3\" />\n",
            draw(0, 10, 100, 60, 100));
        // With width 3, the line covers four pixels of column 30 between rows 95 and 109, and row
        // 103 stays white.
        assertEquals(4, count(0, 30, 95, 1, 15));
        assertEquals(0, pixel(30, 103));
    }

    @Test
    public void t11NewClearsThePictureAndTheSvg() throws Exception {
        draw(15, 20, 30);
        menu("Новый");
        // New restores the start SVG and leaves no black pixel on the canvas.
        assertEquals(startSvg, ColorSelection.svgContent);
        assertEquals(0, count(0, 0, 0, width, height));
    }

    @Test
    public void t12SaveWritesTheSvgToThePresetFolder() throws Exception {
        text(30, 40, "Дом");
        // 0 opens the file list; its second row leads to the save form prefilled with the preset
        // folder.
        key('0');
        shown(Main.fs);
        choose(Main.fs, 1);
        shown(Main.saveForm);
        assertEquals("e:/other/.svg", Main.saveForm.getString());
        Main.saveForm.setString("e:/other/picture.svg");
        ok(Main.saveForm);
        shown(Main.cnvSVGeditor);
        byte[] saved = Files.readAllBytes(new File(phone, "e:/other/picture.svg").toPath());
        // The file holds the SVG plus the closing </svg>, encoded as windows-1251.
        assertArrayEquals((ColorSelection.svgContent + "</svg>").getBytes("windows-1251"), saved);
        assertTrue(new String(saved, "windows-1251").endsWith(">Дом</text>\n</svg>"));
    }

    @Test
    public void t13ExitDestroysTheMidlet() throws Exception {
        // Exit must run last, since later tests would find no MIDlet; name order puts it last.
        menu("Выход");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != Main.midlet);
    }
}
