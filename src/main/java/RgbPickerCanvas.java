/*
 * Shows a full-screen RGB picker with three channel values from 0 to 255, a proportional bar for
 * each, a swatch of the mixed colour and its six-digit hex code, and copies the chosen colour into
 * ColorSelection on exit. keyPressed applies one step per press. keyRepeated stores the held key
 * in pendingAction, and the loop thread started by the constructor reapplies that step and
 * repaints every pass until keyReleased clears it. The channel values and hex strings are static,
 * so all instances share them, and paint is the only method that rebuilds the hex strings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RgbPickerCanvas extends Canvas implements Runnable {
    public static Thread loopThread;
    /**
     * Key code of the key being held, or 0 for none; the key callbacks write it and the loop
     * thread reads it.
     */
    public int pendingAction;
    public int screenWidth;
    public int screenHeight;
    /**
     * Channel values, kept in 0..255 by wraparound in both input paths.
     */
    public static int red;
    public static int green;
    public static int blue;
    public static String redHex;
    public static String greenHex;
    public static String blueHex;
    /**
     * Red, green and blue as two hex digits each; the exit paths prefix it with '#'.
     */
    public static String colorHex;
    public Font boldFont;
    public Font plainFont;

    public RgbPickerCanvas() {
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.pendingAction = 0;
        red = 0;
        green = 0;
        blue = 0;
        this.boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // The loop never returns; the static field refers to the most recently started thread.
        loopThread = new Thread(this);
        loopThread.start();
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 0);
        g.drawRect(0, 0, this.screenWidth - 1, this.screenHeight - 1);
        g.setColor(255, 255, 255);
        g.drawString("-=RGBtester=-", this.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 255, 0);
        g.drawLine(0, 20, this.screenWidth, 20);
        // Separates the bottom band, one bold-font line high, where the plain-font label is drawn.
        g.drawLine(0, this.screenHeight - this.boldFont.getHeight(), this.screenWidth, this.screenHeight - this.boldFont.getHeight());
        g.setFont(this.boldFont);
        g.setColor(255, 0, 0);
        g.drawString("" + red, 10, 30, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 255, 255);
        // The outline starts one pixel left of and above the fill at (40, 30), so a full bar sits
        // just inside it.
        g.drawRect(39, 29, this.screenWidth - 8 - 39, this.boldFont.getHeight());
        g.setColor(red, 0, 0);
        // Bar length scales the channel to the track width, truncated; with a width of 240 and red
        // 128 it is 128 * 192 / 255 = 96 pixels.
        g.fillRect(40, 30, red * (this.screenWidth - 8 - 40) / 255, this.boldFont.getHeight() - 1);
        g.setColor(0, 255, 0);
        g.drawString("" + green, 10, 60, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.drawRect(39, 59, this.screenWidth - 8 - 39, this.boldFont.getHeight());
        g.setColor(0, green, 0);
        g.fillRect(40, 60, green * (this.screenWidth - 8 - 40) / 255, this.boldFont.getHeight() - 1);
        g.setColor(0, 0, 255);
        g.drawString("" + blue, 10, 85, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.drawRect(39, 84, this.screenWidth - 8 - 39, this.boldFont.getHeight());
        g.setColor(0, 0, blue);
        g.fillRect(40, 85, blue * (this.screenWidth - 8 - 40) / 255, this.boldFont.getHeight() - 1);
        g.setColor(red, green, blue);
        // Swatch of the mixed colour below the three bars.
        g.fillRect(10, 111, this.screenWidth - 8 - 10, this.boldFont.getHeight() - 1);
        g.setColor(255, 255, 255);
        // toHexString gives one digit below 16, so it is left-padded; red 10, green 255 and blue 0
        // give "0a", "ff" and "00", which join to "0aff00".
        redHex = Integer.toHexString(red);
        if (redHex.length() < 2) {
            redHex = "0" + redHex;
        }

        greenHex = Integer.toHexString(green);
        if (greenHex.length() < 2) {
            greenHex = "0" + greenHex;
        }

        blueHex = Integer.toHexString(blue);
        if (blueHex.length() < 2) {
            blueHex = "0" + blueHex;
        }

        colorHex = redHex + greenHex + blueHex;
        // Drawn three bold-font heights above the bottom edge, clear of the bottom band.
        g.drawString(colorHex, 10, this.screenHeight - this.boldFont.getHeight() * 3, Graphics.LEFT | Graphics.TOP);
        g.setFont(this.plainFont);
        g.drawString("Назад", 2, this.screenHeight - this.boldFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    }

    // Key codes: '*' (42) and soft keys (-1, -6) return to the editor,
    // '1'..'9' (49..57) decrement, reset or increment red, green and blue.
    public final void run() {
        while (true) {
            // Each exit path clears pendingAction before switching screens, so the next pass does
            // not repeat the switch.
            if (this.pendingAction == -1) {
                this.pendingAction = 0;
                ColorSelection.penRed = red;
                ColorSelection.penGreen = green;
                ColorSelection.penBlue = blue;
                ColorSelection.color = "#" + colorHex;
                Main.ds.setCurrent(Main.cnvSVGeditor);
            }

            // Reached only through keyRepeated, since keyPressed handles a single press directly.
            if (this.pendingAction == KEY_STAR) {
                this.pendingAction = 0;
                ColorSelection.penRed = red;
                ColorSelection.penGreen = green;
                ColorSelection.penBlue = blue;
                ColorSelection.color = "#" + colorHex;
                Main.ds.setCurrent(Main.cnvSVGeditor);
            }

            if (this.pendingAction == -6) {
                this.pendingAction = 0;
                ColorSelection.penRed = red;
                ColorSelection.penGreen = green;
                ColorSelection.penBlue = blue;
                ColorSelection.color = "#" + colorHex;
                Main.ds.setCurrent(Main.cnvSVGeditor);
            }

            // Numeric actions are not cleared here, so the step repeats on every pass while the
            // key is held; holding 3 from red 250 gives 251 up to 255, then 0.
            if (this.pendingAction == KEY_NUM1) {
                --red;
                if (red < 0) {
                    red = 255;
                }
            }

            if (this.pendingAction == KEY_NUM2) {
                red = 0;
            }

            if (this.pendingAction == KEY_NUM3) {
                ++red;
                if (red > 255) {
                    red = 0;
                }
            }

            if (this.pendingAction == KEY_NUM4) {
                --green;
                if (green < 0) {
                    green = 255;
                }
            }

            if (this.pendingAction == KEY_NUM5) {
                green = 0;
            }

            if (this.pendingAction == KEY_NUM6) {
                ++green;
                if (green > 255) {
                    green = 0;
                }
            }

            if (this.pendingAction == KEY_NUM7) {
                --blue;
                if (blue < 0) {
                    blue = 255;
                }
            }

            if (this.pendingAction == KEY_NUM8) {
                blue = 0;
            }

            if (this.pendingAction == KEY_NUM9) {
                ++blue;
                if (blue > 255) {
                    blue = 0;
                }
            }

            // Repaints on every pass, even when nothing changed, so key changes from keyPressed
            // are also shown.
            this.repaint();

            try {
                // The pause between passes sets the repeat rate, one step per pass plus repaint
                // time.
                Thread.sleep(5L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Applies exactly one step per press, the same mapping the loop uses for held keys.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == KEY_STAR) {
            this.pendingAction = 0;
            ColorSelection.penRed = red;
            ColorSelection.penGreen = green;
            ColorSelection.penBlue = blue;
            // colorHex is the value built by the most recent paint.
            ColorSelection.color = "#" + colorHex;
            Main.ds.setCurrent(Main.cnvSVGeditor);
        }

        // Both soft-key codes leave the picker the same way as '*'.
        if (keyCode == -6 || keyCode == -1) {
            this.pendingAction = 0;
            ColorSelection.penRed = red;
            ColorSelection.penGreen = green;
            ColorSelection.penBlue = blue;
            ColorSelection.color = "#" + colorHex;
            Main.ds.setCurrent(Main.cnvSVGeditor);
        }

        if (keyCode == KEY_NUM1) {
            --red;
            // Decrement wraps, so 0 becomes -1 and then 255.
            if (red < 0) {
                red = 255;
            }
        }

        if (keyCode == KEY_NUM2) {
            red = 0;
        }

        if (keyCode == KEY_NUM3) {
            ++red;
            if (red > 255) {
                red = 0;
            }
        }

        if (keyCode == KEY_NUM4) {
            --green;
            if (green < 0) {
                green = 255;
            }
        }

        if (keyCode == KEY_NUM5) {
            green = 0;
        }

        if (keyCode == KEY_NUM6) {
            ++green;
            if (green > 255) {
                green = 0;
            }
        }

        if (keyCode == KEY_NUM7) {
            --blue;
            if (blue < 0) {
                blue = 255;
            }
        }

        if (keyCode == KEY_NUM8) {
            blue = 0;
        }

        if (keyCode == KEY_NUM9) {
            ++blue;
            if (blue > 255) {
                blue = 0;
            }
        }

    }

    public final void keyRepeated(int keyCode) {
        // Hands the held key to the loop thread, which keeps applying it until release.
        this.pendingAction = keyCode;
    }

    public final void keyReleased(int keyCode) {
        // Stops the repeated step; whichever key is released, the action is cleared.
        this.pendingAction = 0;
    }
}
