import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas also handles its own commands and runs the update loop. Its state is public and
 * static. Key and command callbacks write it, and the worker thread reads it.
 */
public final class ColorSelection extends Canvas implements CommandListener, Runnable {
	// Main drawing canvas: moves a cursor and draws shapes into an off-screen buffer
	
	// === Screen properties ===
	public static int screenWidth;
	public static int screenHeight;
	public Font font;
	
	// === Input handling ===
	public static int heldKey;
	// === Cursor state ===
	public static int cursorX;
	public static int cursorY;
	public static boolean atRightEdge = false;      // cursor at right screen edge
	public static boolean atBottomEdge = false;     // cursor at bottom screen edge
	
	// === Drawing state machine ===
	public static int drawState;
	public static boolean linePreviewActive = false;  // preview line is being drawn
	public static boolean shapePreviewActive = false; // preview shape is being drawn
	public static int penRed;                        // pen color components (0-255)
	public static int penGreen;
	public static int penBlue;
	public static int strokeWidth;                   // width of strokes in pixels
	
	// === Drawing coordinates ===
	public static int startX;
	public static int startY;
	public static int endX;
	public static int endY;

	// === Second (border) colors ===
	public static int borderRed;
	public static int borderGreen;
	public static int borderBlue;
	
	// === Graphics buffer ===
	public static Image bufferImage;                  // off-screen image holding the drawing
	public static Graphics bufferGraphics;
	public static Image cursorImage;
	public static Image cursorImageRightEdge;
	public static Image cursorImageBottomEdge;
	public static Image cursorImageCorner;
	
	// === Update loop ===
	public static Thread workerThread;
	public static long preciseDelay;                  // extra delay per loop pass in precise mode
	public static long frameDelay;
	
	// === Color storage ===
	public static String color;
	public static String strokeColor;
	
	// === Data storage ===
	public static String textContent;
	public static String svgContent;

	// === UI state ===
	public static boolean preciseMode;                // precise mode is on
	public static boolean actionPending;

	// === Lifecycle ===
	public ColorSelection() {
		// Initialize canvas with default settings and create drawing buffer
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		color = "#000000";
		strokeColor = "#ffffff";
		svgContent = "";
		strokeWidth = 1;
		// Tslp feeds the precise-mode delay and Bslp the per-pass delay. A non-numeric value makes
		// parseLong throw, and the canvas is not created.
		preciseDelay = Long.parseLong(Main.Tslp);
		frameDelay = Long.parseLong(Main.Bslp);
		textContent = "";
		
		drawState = 0;
		penRed = 0;
		penGreen = 0;
		penBlue = 0;
		borderRed = 0;
		borderGreen = 0;
		borderBlue = 0;
		endX = 0;
		endY = 0;
		startX = 0;
		startY = 0;
		actionPending = false;
		
		// Create drawing buffer and load cursor images
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The New command calls this again while clearing the buffer, so the export and the
		// picture start over together.
		SvgWriter.appendHeader();
		bufferImage = Image.createImage(screenWidth, screenHeight);
		bufferGraphics = bufferImage.getGraphics();
		
		// The four cursor images must be in the JAR root. A failed load is swallowed here and
		// leaves that field null.
		try {
			cursorImage = Image.createImage("/cur.png");
			cursorImageRightEdge = Image.createImage("/1cur.png");
			cursorImageBottomEdge = Image.createImage("/2cur.png");
			cursorImageCorner = Image.createImage("/3cur.png");
		} catch (Exception e) {
		}
		
		cursorX = 0;
		cursorY = 0;
		heldKey = 0;

		// Add UI command buttons in Russian
		addCommand(new Command("Фигуры", Command.SCREEN, 1));  // shapes panel
		addCommand(new Command("Цвет", Command.SCREEN, 2));    // color picker
		addCommand(new Command("Новый", Command.SCREEN, 3));   // new drawing
		addCommand(new Command("Сохранить", Command.SCREEN, 4));  // save
		addCommand(new Command("Выход", Command.SCREEN, 5));   // exit
		addCommand(new Command("Точный", Command.SCREEN, 6));  // precise mode
		addCommand(new Command("Быстрый", Command.SCREEN, 7)); // quick mode
		addCommand(new Command("Толщина", Command.SCREEN, 8)); // line width
		addCommand(new Command("Цвет2", Command.SCREEN, 9));   // border color
		
		setCommandListener(this);
		
		// Start update loop thread
		workerThread = new Thread(this);
		workerThread.start();
	}

	// === Rendering ===
	public final void paint(Graphics g) {
		// Render the screen in layers:
		// 1. Black background
		// 2. Pre-drawn content from buffer
		// 3. Cursor position info (bottom-left, black text over a white offset copy)
		// 4. Preview line/shape being drawn
		// 5. Cursor image
		// 6. Precise-mode marker (if active)
		// 7. Current color indicators at bottom (two color swatches)
		
		setFullScreenMode(true);
		
		// 1. Black background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// 2. Pre-drawn scene
		g.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		// 3. Cursor coordinates (white copy, then black text shifted by one pixel)
		g.setColor(255, 255, 255);
		// A white copy drawn one pixel up and left behind the black text keeps the coordinates
		// readable on any background.
		g.drawString("" + cursorX + ":" + cursorY, 1, screenHeight - 17, Graphics.LEFT | Graphics.TOP);
		g.setColor(0, 0, 0);
		g.drawString("" + cursorX + ":" + cursorY, 2, screenHeight - 16, Graphics.LEFT | Graphics.TOP);
		
		// 4. Preview line/shape
		if (linePreviewActive) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(penRed, penGreen, penBlue);
			g.drawLine(startX, startY, cursorX, cursorY);
		}
		
		if (shapePreviewActive) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(penRed, penGreen, penBlue);
			// Handle all possible quadrant orientations for shape preview
			if (cursorX >= startX && cursorY >= startY)
				g.drawRect(startX, startY, cursorX - startX, cursorY - startY);
			if (cursorX < startX && cursorY >= startY)
				g.drawRect(cursorX, startY, startX - cursorX, cursorY - startY);
			if (cursorX >= startX && cursorY < startY)
				g.drawRect(startX, cursorY, cursorX - startX, startY - cursorY);
			if (cursorX < startX && cursorY < startY)
				g.drawRect(cursorX, cursorY, startX - cursorX, startY - cursorY);
		}
		
		// 5. Cursor (image chosen by edge position)
		g.setStrokeStyle(Graphics.SOLID);
		// The right-edge and bottom-edge images are drawn 10 px left and 16 px up so they stay on
		// screen. run() sets the flags.
		if (!atRightEdge && !atBottomEdge) {
			// Normal position
			g.drawImage(cursorImage, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
		} else {
			// At edges - draw shifted cursor images to keep them on screen
			if (atRightEdge && !atBottomEdge)
				g.drawImage(cursorImageRightEdge, cursorX - 10, cursorY, Graphics.LEFT | Graphics.TOP);
			if (!atRightEdge && atBottomEdge)
				g.drawImage(cursorImageBottomEdge, cursorX, cursorY - 16, Graphics.LEFT | Graphics.TOP);
			if (atRightEdge && atBottomEdge)
				g.drawImage(cursorImageCorner, cursorX - 10, cursorY - 16, Graphics.LEFT | Graphics.TOP);
		}
		
		// 6. Precise-mode marker ('T')
		g.setColor(255, 255, 255);
		g.setColor(0, 0, 0);
		if (preciseMode)
			g.drawString("T", screenWidth - (font.stringWidth("T") + 1), screenHeight - 16, Graphics.LEFT | Graphics.TOP);
		
		// 7. Current color indicators at bottom
		// Left swatch: pen color
		g.setColor(penRed, penGreen, penBlue);
		// These are two 10x10 swatches with a 2 px gap, just left of the centre. The white outline
		// makes each one 11x11.
		g.fillRect(screenWidth / 2 - 23, screenHeight - 11, 10, 10);
		g.setColor(255, 255, 255);
		g.drawRect(screenWidth / 2 - 23, screenHeight - 11, 10, 10);
		
		// Right swatch: border color
		g.setColor(borderRed, borderGreen, borderBlue);
		g.fillRect(screenWidth / 2 - 11, screenHeight - 11, 10, 10);
		g.setColor(255, 255, 255);
		g.drawRect(screenWidth / 2 - 11, screenHeight - 11, 10, 10);
	}

	// === Update loop (runs in background thread) ===
	public final void run() {
		// State-driven drawing logic:
		// Each shape has an intake state (store first point) and a render state (actually draw)
		
		while (true) {
			// Precise mode slows the cursor down
			if (preciseMode) {
				try {
					Thread.sleep(preciseDelay);
				} catch (Exception ex) {
				}
			}
			
			// Move the cursor one step per pass while a key is held
			// Numpad 2/8/4/6 and arrow key codes -1..-4
			if (heldKey == KEY_NUM2) {  // Up (numpad)
				--cursorY;
				if (cursorY < 0)
					cursorY = 0;
			}
			if (heldKey == -1) {  // Up (arrow)
				--cursorY;
				if (cursorY < 0)
					cursorY = 0;
			}
			if (heldKey == KEY_NUM8) {  // Down (numpad)
				++cursorY;
				if (cursorY > screenHeight)
					cursorY = screenHeight;
			}
			if (heldKey == -2) {  // Down (arrow)
				++cursorY;
				if (cursorY > screenHeight)
					cursorY = screenHeight;
			}
			if (heldKey == KEY_NUM4) {  // Left (numpad)
				--cursorX;
				if (cursorX < 0)
					cursorX = 0;
			}
			
			// Update edge-aware cursor display
			if (cursorX > screenWidth - 15)
				atRightEdge = true;
			else
				atRightEdge = false;
			if (cursorY > screenHeight - 20)
				atBottomEdge = true;
			else
				atBottomEdge = false;
			if (heldKey == -3) {  // Left (arrow)
				--cursorX;
				if (cursorX < 0)
					cursorX = 0;
			}
			if (heldKey == KEY_NUM6) {  // Right (numpad)
				++cursorX;
				if (cursorX > screenWidth)
					cursorX = screenWidth;
			}
			if (heldKey == -4) {  // Right (arrow)
				++cursorX;
				if (cursorX > screenWidth)
					cursorX = screenWidth;
			}
			// Diagonal movement
			if (heldKey == KEY_NUM1) {  // Top-left
				--cursorX; --cursorY;
				if (cursorX < 0)
					cursorX = 0;
				if (cursorY < 0)
					cursorY = 0;
			}
			if (heldKey == KEY_NUM3) {  // Top-right
				++cursorX; --cursorY;
				if (cursorX > screenWidth)
					cursorX = screenWidth;
				if (cursorY < 0)
					cursorY = 0;
			}
			if (heldKey == KEY_NUM7) {  // Bottom-left
				--cursorX; ++cursorY;
				if (cursorX < 0)
					cursorX = 0;
				if (cursorY > screenHeight)
					cursorY = screenHeight;
			}
			if (heldKey == KEY_NUM9) {  // Bottom-right
				++cursorX; ++cursorY;
				if (cursorX > screenWidth)
					cursorX = screenWidth;
				if (cursorY > screenHeight)
					cursorY = screenHeight;
			}
			
			// === Drawing state machine ===
			// State 0: Line start, 1: Line draw (from state 0)
			// State 2: Fan start, 3: Line from the fixed start point
			// State 4: Polyline start, 5: Polyline segment
			// State 6: Filled rectangle start, 7: Filled rectangle draw
			// State 8: Fill screen start, 9: Fill screen execute
			// State 10: Text input start
			// States 11-32: Various shape drawing with outline/fill/stroke variants
			
			// State 0: Start line
			if (actionPending && drawState == 0) {
				startX = cursorX;
				startY = cursorY;
				linePreviewActive = true;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, startX, startY);
				drawState = 1;
				actionPending = false;
			}
			// State 1: Finish line when the action key is pressed again
			if (actionPending && drawState == 1) {
				endX = cursorX;
				endY = cursorY;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, endX, endY);
				// Thickness comes from extra copies shifted down by 1..strokeWidth pixels. Width 3
				// draws lines at y offsets 0, 1, 2 and 3.
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawLine(startX, startY + i, endX, endY + i);
					}
				}
				drawState = 0;
				SvgWriter.appendLine();
				linePreviewActive = false;
				actionPending = false;
			}

			// State 2: Start a fan of lines from one point
			if (actionPending && drawState == 2) {
				startX = cursorX;
				startY = cursorY;
				linePreviewActive = true;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, startX, startY);
				drawState = 3;
				actionPending = false;
			}
			// State 3: Draw a line from the fixed start point; stays in this state
			if (actionPending && drawState == 3) {
				endX = cursorX;
				endY = cursorY;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, endX, endY);
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawLine(startX, startY + i, endX, endY + i);
					}
				}
				SvgWriter.appendLine();
				// The state stays at 3, so each press adds another line from the same start point.
				drawState = 3;
				actionPending = false;
			}

			// State 4: Start continuous line
			if (actionPending && drawState == 4) {
				startX = cursorX;
				startY = cursorY;
				linePreviewActive = true;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, startX, startY);
				drawState = 5;
				actionPending = false;
			}
			// State 5: Draw a segment and continue from its end
			if (actionPending && drawState == 5) {
				endX = cursorX;
				endY = cursorY;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, endX, endY);
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawLine(startX, startY + i, endX, endY + i);
					}
				}
				SvgWriter.appendLine();
				drawState = 5;
				// The next segment starts at this segment's end, which gives a connected polyline.
				startX = endX;
				startY = endY;  // Chain next line from current endpoint
				actionPending = false;
			}

			// State 6: Start filled rectangle
			if (actionPending && drawState == 6) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, startX, startY);
				drawState = 7;
				actionPending = false;
			}
			// State 7: Finish filled rectangle
			if (actionPending && drawState == 7) {
				endX = cursorX;
				endY = cursorY;
				// Normalize coordinates (swap if needed)
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				// From here on, endX and endY hold width and height, not a corner. The SvgWriter
				// call below runs after this, once the values are final.
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 6;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillRect(startX, startY, endX, endY);
				SvgWriter.appendRect();
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 8: Prepare fill of the whole screen
			if (actionPending && drawState == 8) {
				startX = 0;
				startY = 0;
				drawState = 9;
				// Left true so state 9 below fills the screen in this same pass, with no second
				// press.
				actionPending = true;
			}
			// State 9: Fill entire canvas with current pen color
			if (actionPending && drawState == 9) {
				endX = screenWidth;
				endY = screenHeight;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillRect(startX, startY, endX, endY);
				SvgWriter.appendRect();
				drawState = 8;
				linePreviewActive = false;
				actionPending = false;
			}

			// State 10: Start text input (opens text form)
			if (actionPending && drawState == 10) {
				startX = cursorX;
				startY = cursorY;
				// The cursor is recorded as the start point before the text form is shown. The
				// state stays at 10, so each press opens the form again.
				drawState = 10;
				Main.formText.setString("");
				Main.ds.setCurrent(Main.formText);
				actionPending = false;
			}
			
			// State 11: Start outlined rectangle
			if (actionPending && drawState == 11) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawLine(startX, startY, startX, startY);
				drawState = 12;
				actionPending = false;
			}
			// State 12: Finish outlined rectangle
			if (actionPending && drawState == 12) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 11;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawRect(startX, startY, endX, endY);
				// Draw additional strokes for thicker outlines
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						// Each extra ring is inset by i on every side and shrinks by 2i. A 20-wide
						// box with strokeWidth 3 draws widths 20, 18, 16 and 14.
						bufferGraphics.drawRect(startX + i, startY + i, endX - i - i, endY - i - i);
					}
				}
				SvgWriter.appendRectOutline();
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 13: Start filled ellipse
			if (actionPending && drawState == 13) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 14;
				actionPending = false;
			}
			// State 14: Finish filled ellipse (ellipse inscribed in rectangle bounds)
			if (actionPending && drawState == 14) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 13;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillArc(startX, startY, endX, endY, 0, 360);
				// Convert to center and radii
				endX /= 2;
				endY /= 2;
				startX += endX;
				startY += endY;
				SvgWriter.appendEllipse();
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 15: Start outlined ellipse
			if (actionPending && drawState == 15) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 16;
				actionPending = false;
			}
			// State 16: Finish outlined ellipse
			if (actionPending && drawState == 16) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 15;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawArc(startX, startY, endX, endY, 0, 360);
				// Draw additional rings for stroke width
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawArc(startX + i, startY + i, endX - i - i, endY - i - i, 0, 360);
					}
				}
				endX /= 2;
				endY /= 2;
				startX += endX;
				startY += endY;
				SvgWriter.appendEllipseOutline();
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 17: Start filled rounded rectangle
			if (actionPending && drawState == 17) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 18;
				actionPending = false;
			}
			// State 18: Finish filled rounded rectangle (arc size 10px)
			if (actionPending && drawState == 18) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 17;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillRoundRect(startX, startY, endX, endY, 10, 10);
				SvgWriter.appendRoundRect();
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 19: Start outlined rounded rectangle
			if (actionPending && drawState == 19) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 20;
				actionPending = false;
			}
			// State 20: Finish outlined rounded rectangle
			if (actionPending && drawState == 20) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 19;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.drawRoundRect(startX, startY, endX, endY, 10, 10);
				// Draw additional strokes for thickness
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawRoundRect(startX + i, startY + i, endX - i - i, endY - i - i, 10, 10);
					}
				}
				SvgWriter.appendRoundRectOutline();
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 21: Start filled rectangle with border
			if (actionPending && drawState == 21) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 22;
				actionPending = false;
			}
			// State 22: Take second point, switch to execute stage
			if (actionPending && drawState == 22) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 23;
				// Left true so state 23 draws at once with the box just computed.
				actionPending = true;
			}
			// State 23: Execute - draw filled rect + stroke border in two passes
			if (actionPending && drawState == 23) {
				// Fill with current pen color
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				// The fill goes first so the border, in the second color, stays on top of it.
				bufferGraphics.fillRect(startX, startY, endX, endY);
				
				// Draw border with border color
				bufferGraphics.setColor(borderRed, borderGreen, borderBlue);
				bufferGraphics.drawRect(startX, startY, endX, endY);
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawRect(startX + i, startY + i, endX - i - i, endY - i - i);
					}
				}
				SvgWriter.appendRectWithStroke();
				drawState = 21;
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 24: Start fill entire screen with border
			if (actionPending && drawState == 24) {
				startX = 0;
				startY = 0;
				drawState = 25;
				// This is one less than the screen size, so the drawRect outline ends on the last
				// pixel row and column.
				endX = screenWidth - 1;
				endY = screenHeight - 1;
				actionPending = true;
			}
			// State 25: Execute - fill entire screen with border
			if (actionPending && drawState == 25) {
				// Draw filled rect with pen color
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillRect(startX, startY, endX, endY);
				
				// Draw border with border color
				bufferGraphics.setColor(borderRed, borderGreen, borderBlue);
				bufferGraphics.drawRect(startX, startY, endX, endY);
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawRect(startX + i, startY + i, endX - i - i, endY - i - i);
					}
				}
				SvgWriter.appendRectWithStroke();
				drawState = 24;
				actionPending = false;
			}

			// State 26: Start filled ellipse with border
			if (actionPending && drawState == 26) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 27;
				actionPending = false;
			}
			// State 27: Take second point for ellipse
			if (actionPending && drawState == 27) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 28;
				actionPending = true;
			}
			// State 28: Execute - draw filled ellipse with border
			if (actionPending && drawState == 28) {
				// Fill ellipse
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillArc(startX, startY, endX, endY, 0, 360);
				
				// Draw border
				bufferGraphics.setColor(borderRed, borderGreen, borderBlue);
				bufferGraphics.drawArc(startX, startY, endX, endY, 0, 360);
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawArc(startX + i, startY + i, endX - i - i, endY - i - i, 0, 360);
					}
				}
				endX /= 2;
				endY /= 2;
				startX += endX;
				startY += endY;
				SvgWriter.appendEllipseWithStroke();
				drawState = 26;
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 29: Start filled rounded rect with border
			if (actionPending && drawState == 29) {
				startX = cursorX;
				startY = cursorY;
				shapePreviewActive = true;
				drawState = 30;
				actionPending = false;
			}
			// State 30: Take second point for rounded rect
			if (actionPending && drawState == 30) {
				endX = cursorX;
				endY = cursorY;
				if (startX > endX) {
					endX = startX;
					startX = cursorX;
				}
				if (startY > endY) {
					endY = startY;
					startY = cursorY;
				}
				endX = Math.abs(endX - startX);
				endY = Math.abs(endY - startY);
				drawState = 31;
				actionPending = true;
			}
			// State 31: Execute - draw filled rounded rect with border
			if (actionPending && drawState == 31) {
				// Fill rounded rectangle with pen color
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillRoundRect(startX, startY, endX, endY, 10, 10);
				
				// Draw border with border color
				bufferGraphics.setColor(borderRed, borderGreen, borderBlue);
				bufferGraphics.drawRoundRect(startX, startY, endX, endY, 10, 10);
				if (strokeWidth > 1) {
					for (int i = 1; i < strokeWidth + 1; i++) {
						bufferGraphics.drawRoundRect(startX + i, startY + i, endX - i - i, endY - i - i, 10, 10);
					}
				}
				SvgWriter.appendRoundRectWithStroke();
				drawState = 29;
				shapePreviewActive = false;
				actionPending = false;
			}

			// State 32: 2x2 dot at cursor
			if (actionPending && drawState == 32) {
				startX = cursorX;
				startY = cursorY;
				// This is a fixed 2x2 square recorded through the same rect export as the filled
				// rectangle.
				endX = 2;
				endY = 2;
				bufferGraphics.setColor(penRed, penGreen, penBlue);
				bufferGraphics.fillRect(startX, startY, endX, endY);
				SvgWriter.appendRect();
				drawState = 32;
				actionPending = false;
			}
			
			// repaint only queues a paint. paint later reads the fields this thread has just
			// written.
			repaint();
			try {
				Thread.sleep(frameDelay);
			} catch (Exception ex) {
			}
		}
	}

	// === Key event handlers ===
	public final void keyRepeated(int keyCode) {
		// Continuous key hold (for held cursor movement)
		heldKey = keyCode;
	}

	public final void keyPressed(int keyCode) {
		// Handle directional movement and action keys
		// Movement: numpad (2,4,6,8) or arrow key codes (-1..-4), wrapping around the screen
		// Diagonal: 1,3,7,9
		// Action: key 5 or the select key (-5)
		
		// Vertical movement
		if (keyCode == KEY_NUM2 || keyCode == -1) {
			--cursorY;
			if (cursorY < 0)
				cursorY = screenHeight;  // wrap around
		}
		if (keyCode == KEY_NUM8 || keyCode == -2) {
			++cursorY;
			if (cursorY > screenHeight)
				cursorY = 0;  // wrap around
		}
		// Horizontal movement
		if (keyCode == KEY_NUM4 || keyCode == -3) {
			--cursorX;
			if (cursorX < 0)
				cursorX = screenWidth;
		}
		if (keyCode == KEY_NUM6 || keyCode == -4) {
			++cursorX;
			if (cursorX > screenWidth)
				cursorX = 0;
		}
		// Diagonal movement
		if (keyCode == KEY_NUM1) {  // Top-left
			--cursorX; --cursorY;
			if (cursorX < 0)
				cursorX = 0;
			if (cursorY < 0)
				cursorY = 0;
		}
		if (keyCode == KEY_NUM3) {  // Top-right
			++cursorX; --cursorY;
			if (cursorX > screenWidth)
				cursorX = screenWidth;
			if (cursorY < 0)
				cursorY = 0;
		}
		if (keyCode == KEY_NUM7) {  // Bottom-left
			--cursorX; ++cursorY;
			if (cursorX < 0)
				cursorX = 0;
			if (cursorY > screenHeight)
				cursorY = screenHeight;
		}
		if (keyCode == KEY_NUM9) {  // Bottom-right
			++cursorX; ++cursorY;
			if (cursorX > screenWidth)
				cursorX = screenWidth;
			if (cursorY > screenHeight)
				cursorY = screenHeight;
		}
		if (keyCode == KEY_STAR)  // * - open shapes menu
			Main.ds.setCurrent(Main.flist);
		if (keyCode == -8)  // clear key - hide the application
			Main.ds.setCurrent(null);
		if (keyCode == KEY_POUND)  // # - open color picker
			Main.ds.setCurrent(Main.rgbcvet);
		if (keyCode == KEY_NUM0)  // 0 - open save screen
			Main.ds.setCurrent(Main.fs);
		// Action keys
		if (keyCode == KEY_NUM5 || keyCode == -5)  // 5 or select - draw action
			actionPending = true;
	}

	public final void keyReleased(int keyCode) {
		heldKey = 0;
	}

	// === Menu commands ===
	public final void commandAction(Command c, Displayable d) {
		// Handle menu button clicks
		// c.getPriority() values: 1=Shapes, 2=Color, 3=New, 4=Save, 5=Exit, 6=Precise, 7=Quick, 8=Stroke width, 9=Border color
		
		int cc = c.getPriority();
		
		if (cc == 5) {  // Exit button
			Main.midlet.destroyApp(true);
		}
		
		if (cc == 7 && preciseMode)  // "Quick" mode
			preciseMode = false;
		
		if (cc == 6 && !preciseMode)  // "Precise" mode
			preciseMode = true;
		
		if (cc == 4)  // Save button - open save screen
			Main.ds.setCurrent(Main.fs);
		
		if (cc == 1)  // Shapes button - open shape list
			Main.ds.setCurrent(Main.flist);
		
		if (cc == 2)  // Color button - open pen color picker
			Main.ds.setCurrent(Main.rgbcvet);
		
		if (cc == 9)  // Border color button - open second color picker
			Main.ds.setCurrent(Main.rgbcvet2);
		
		// The current width is shown as the starting text of the form.
		if (cc == 8) {  // Stroke width button - open width input form
			Main.stwBox.setString("" + strokeWidth);
			Main.ds.setCurrent(Main.stwBox);
		}
		
		// The buffer is cleared to white and svgContent is reset. The black background in paint
		// shows only outside the buffer.
		if (cc == 3) {  // New drawing button - clear everything
			svgContent = "";
			SvgWriter.appendHeader();
			bufferGraphics.setColor(255, 255, 255);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
		}
	}
}
