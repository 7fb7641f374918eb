/*
 * Provides a full-screen canvas for editing one RGB colour, 0 to 255 per channel, held in static
 * fields shared with the editor. A single press steps a channel once in keyPressed. A held key is
 * stored by keyRepeated in pendingKey, and the worker thread's loop applies it every few
 * milliseconds until keyReleased clears it. The loop also repaints without pause, and paint draws
 * one bar per channel, a swatch, and the hex string it builds into colorHex. Committing copies the
 * channels into ColorSelection's border fields, sets strokeColor to "#" plus colorHex and shows
 * the editor canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Экран выбора цвета обводки по компонентам RGB.
 * Клавиши 1/2/3, 4/5/6 и 7/8/9 уменьшают, обнуляют и увеличивают красный,
 * зелёный и синий; '*' или левая софт-клавиша возвращают цвет в редактор.
 */

public final class RgbPicker extends Canvas implements Runnable {

    /**
     * Started in the constructor; run loops forever and has no exit.
     */
    public static Thread keyThread;
    /**
     * Key code that the worker applies on each pass, where 0 means none. The key callbacks write
     * it, and run reads it and clears it after a commit.
     */
    public int pendingKey;

    public int canvasWidth;
    public int canvasHeight;
    /**
     * Static, so every instance and the commit code share them; each new instance's constructor
     * resets all three to 0.
     */
    public static int red;
    public static int green;
    public static int blue;
    public static String redHex;
    public static String greenHex;
    public static String blueHex;
    /**
     * Six hex digits built only in paint, so a commit takes the values last painted; the field is
     * null until the first paint.
     */
    public static String colorHex;
    public Font boldFont;
    public Font plainFont;

    public RgbPicker() {
        // Width and height are read once, after the switch to full screen, and the layout keeps
        // using that size.
        this.setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        pendingKey = 0;
        red = 0;
        green = 0;
        blue = 0;

        boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);

        keyThread = new Thread(this);
        keyThread.start();
        
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        g.setColor(0xffff00);
        g.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);

        g.setColor(0xffffff);
        g.drawString("RGBtester2", 2, 2, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffff00);
        // These two lines frame a 20-pixel title band at the top and a 20-pixel footer that holds
        // the Back label.
        g.drawLine(0, 20, canvasWidth, 20);
        g.drawLine(0, canvasHeight - 20, canvasWidth, canvasHeight - 20);

        g.setFont(boldFont);

        g.setColor(0xff0000);
        g.drawString("" + RgbPicker.red, 10, 30, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        // The outline spans x 39 to canvasWidth - 8 and the fill starts at 40, with length
        // (canvasWidth - 48) * value / 255 in integer division. For example, a width of 176 and
        // red 128 give 128 * 128 / 255 = 64 pixels, and 255 fills all 128.
        g.drawRect(39, 29, canvasWidth - 8 - 39, 16);
        g.setColor(RgbPicker.red, 0, 0);
        g.fillRect(40, 30, ((canvasWidth - 8 - 40) * RgbPicker.red / 255), 15);

        g.setColor(0x00ff00);
        g.drawString("" + RgbPicker.green, 10, 60, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawRect(39, 59, canvasWidth - 8 - 39, 16);
        g.setColor(0, RgbPicker.green, 0);
        g.fillRect(40, 60, ((canvasWidth - 8 - 40) * RgbPicker.green / 255), 15);

        g.setColor(0x0000ff);
        g.drawString("" + RgbPicker.blue, 10, 85, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawRect(39, 84, canvasWidth - 8 - 39, 16);
        g.setColor(0, 0, RgbPicker.blue);
        g.fillRect(40, 85, ((canvasWidth - 8 - 40) * RgbPicker.blue / 255), 15);

        // The swatch shows the mixed colour across almost the full width, under the three bars.
        g.setColor(RgbPicker.red, RgbPicker.green, RgbPicker.blue);
        g.fillRect(10, 111, canvasWidth - 8 - 10, 15);
        g.setColor(0xffffff);

        // Each channel is padded to two lowercase digits. For example, red 255, green 10 and blue
        // 0 give "ff", "0a" (from "a") and "00", so colorHex is "ff0a00".
        RgbPicker.redHex = Integer.toHexString(RgbPicker.red);
        if (RgbPicker.redHex.length() < 2) {
            RgbPicker.redHex = "0" + RgbPicker.redHex;
        }
        RgbPicker.greenHex = Integer.toHexString(RgbPicker.green);
        if (RgbPicker.greenHex.length() < 2) {
            RgbPicker.greenHex = "0" + RgbPicker.greenHex;
        }
        RgbPicker.blueHex = Integer.toHexString(RgbPicker.blue);
        if (RgbPicker.blueHex.length() < 2) {
            RgbPicker.blueHex = "0" + RgbPicker.blueHex;
        }

        RgbPicker.colorHex = new StringBuffer().append(RgbPicker.redHex).append(
                RgbPicker.greenHex).append(RgbPicker.blueHex).toString();
        g.drawString(RgbPicker.colorHex, 10, 137, Graphics.TOP | Graphics.LEFT);

        g.setFont(plainFont);
        g.drawString("Назад", 2, canvasHeight - 17, Graphics.TOP
                | Graphics.LEFT);
    }

    public final void run() {


        while (true) {
            // Commits on a held '*' or key code -6. pendingKey is cleared first, so the checks
            // below and the next pass do nothing.
            if (pendingKey == KEY_STAR) {
                pendingKey = 0x0;

                ColorSelection.borderRed = RgbPicker.red;
                ColorSelection.borderGreen = RgbPicker.green;
                ColorSelection.borderBlue = RgbPicker.blue;
                ColorSelection.strokeColor = new StringBuffer().append("#").append(RgbPicker.colorHex).toString();

                Main.ds.setCurrent(Main.cnvSVGeditor);
            }
            if (pendingKey == -6) {
                pendingKey = 0x0;

                ColorSelection.borderRed = RgbPicker.red;
                ColorSelection.borderGreen = RgbPicker.green;
                ColorSelection.borderBlue = RgbPicker.blue;
                ColorSelection.strokeColor = new StringBuffer().append("#").append(RgbPicker.colorHex).toString();

                Main.ds.setCurrent(Main.cnvSVGeditor);
            }
            // Stepping wraps around: red 0 minus one becomes 255, and 255 plus one becomes 0. With
            // at least 5 ms per pass, a held key takes no less than about 1.3 s to go through all
            // 256 values.
            if (pendingKey == KEY_NUM1) {
                RgbPicker.red--;
                if (RgbPicker.red < 0) {
                    RgbPicker.red = 255;
                }
            }
            if (pendingKey == KEY_NUM2) {
                RgbPicker.red = 0;
            }
            if (pendingKey == KEY_NUM3) {
                RgbPicker.red++;
                if (RgbPicker.red > 255) {
                    RgbPicker.red = 0;
                }
            }

            if (pendingKey == KEY_NUM4) {
                RgbPicker.green--;
                if (RgbPicker.green < 0) {
                    RgbPicker.green = 255;
                }
            }
            if (pendingKey == KEY_NUM5) {
                RgbPicker.green = 0;
            }
            if (pendingKey == KEY_NUM6) {
                RgbPicker.green++;
                if (RgbPicker.green > 255) {
                    RgbPicker.green = 0;
                }
            }

            if (pendingKey == KEY_NUM7) {
                RgbPicker.blue--;
                if (RgbPicker.blue < 0) {
                    RgbPicker.blue = 255;
                }
            }
            if (pendingKey == KEY_NUM8) {
                RgbPicker.blue = 0;
            }
            if (pendingKey == KEY_NUM9) {
                RgbPicker.blue++;
                if (RgbPicker.blue > 255) {
                    RgbPicker.blue = 0;
                }
            }
            // Repaints on every pass, whether or not anything changed or the canvas is on screen.
            this.repaint();
            try {
                Thread.sleep(5);
            } catch (Exception exc) {
            }

        }
    }

    /**
     * Handles a single key press.
     * 
     * @param keyCode
     *            Code of the key.
     */
    public final void keyPressed(int keyCode) {
        // A press moves a channel by one step without repainting, and the worker's next repaint
        // shows the change. The two commit branches do the same as those in run and also clear
        // pendingKey.
        if (keyCode == KEY_STAR) {
            pendingKey = 0x0;

            ColorSelection.borderRed = RgbPicker.red;
            ColorSelection.borderGreen = RgbPicker.green;
            ColorSelection.borderBlue = RgbPicker.blue;
            ColorSelection.strokeColor = new StringBuffer().append("#").append(RgbPicker.colorHex).toString();

            Main.ds.setCurrent(Main.cnvSVGeditor);
        }
        if (keyCode == -6) {
            pendingKey = 0x0;

            ColorSelection.borderRed = RgbPicker.red;
            ColorSelection.borderGreen = RgbPicker.green;
            ColorSelection.borderBlue = RgbPicker.blue;
            ColorSelection.strokeColor = new StringBuffer().append("#").append(RgbPicker.colorHex).toString();

            Main.ds.setCurrent(Main.cnvSVGeditor);
        }
        if (keyCode == KEY_NUM1) {
            RgbPicker.red--;
            if (RgbPicker.red < 0) {
                RgbPicker.red = 255;
            }
        }
        if (keyCode == KEY_NUM2) {
            RgbPicker.red = 0;
        }
        if (keyCode == KEY_NUM3) {
            RgbPicker.red++;
            if (RgbPicker.red > 255) {
                RgbPicker.red = 0;
            }
        }

        if (keyCode == KEY_NUM4) {
            RgbPicker.green--;
            if (RgbPicker.green < 0) {
                RgbPicker.green = 255;
            }
        }
        if (keyCode == KEY_NUM5) {
            RgbPicker.green = 0;
        }
        if (keyCode == KEY_NUM6) {
            RgbPicker.green++;
            if (RgbPicker.green > 255) {
                RgbPicker.green = 0;
            }
        }

        if (keyCode == KEY_NUM7) {
            RgbPicker.blue--;
            if (RgbPicker.blue < 0) {
                RgbPicker.blue = 255;
            }
        }
        if (keyCode == KEY_NUM8) {
            RgbPicker.blue = 0;
        }
        if (keyCode == KEY_NUM9) {
            RgbPicker.blue++;
            if (RgbPicker.blue > 255) {
                RgbPicker.blue = 0;
            }
        }

    }

    /**
     * Stores a held key so that the worker thread keeps applying it.
     * 
     * @param keyCode
     *            Code of the key.
     */
    public final void keyRepeated(int keyCode) {
        // From the first repeat on, the channel moves once per worker pass, on top of the step
        // that keyPressed already made.
        this.pendingKey = keyCode;
    }

    public final void keyReleased(int keyCode) {
        // Releasing any key clears the stored code, which stops the worker from applying it.
        this.pendingKey = 0x0;
    }
}
