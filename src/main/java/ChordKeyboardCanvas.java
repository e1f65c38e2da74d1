/*
 * Draws a two-octave piano keyboard with a row of root notes and a row of chord types beneath it,
 * and marks the keys of the selected chord. Arrow keys reach keyPressed, which either toggles the
 * active row or steps one index with wraparound, and then calls drawKeyboard. layout must run
 * first, because it sets the canvas size and the key metrics that drawing uses. drawKeyboard
 * builds the key cells, paints the label rows, maps the chosen root and type to semitone
 * positions, and marks those keys one at a time through refreshKeys, which paints into the
 * off-screen buffer and flushes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

	public final class ChordKeyboardCanvas extends GameCanvas implements
			CommandListener {

		private IQPianoChords chordApp;

		private Display display;

		private Graphics graphics;

		private int topMargin = 50;

		private int keyboardWidth = 300;

		private int canvasHeight;

		private int canvasWidth;

		private int halfHeight;

		private int whiteKeyWidth;

		private int blackKeyHeight;

		private int blackKeyWidth;

		private int octaveCount = 2;

		/**
		 * Fourteen for two octaves; layout divides the canvas width by this to size each white
		 * key.
		 */
		private int whiteKeyCount = 7 * octaveCount;

		/**
		 * One cell per semitone starting from C, so key indices in drawKeyboard count semitones.
		 */
		private int keyCount = 24;
		
		private int rootIndex = 0;
		
		private int typeIndex = 0;
		
		/**
		 * True when left/right move through the root row, false when they move through the chord
		 * type row; it also picks which row gets the highlight box.
		 */
		private boolean rootMode = false;

		private Vector chordTypes = new Vector();

		private Vector rootNames = new Vector();

		private Vector keys = new Vector();

		private Font normalFont = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_BOLD, Font.SIZE_SMALL);

		private Font selectedFont = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

		private int fontHeight = normalFont.getHeight();

		private Command exitCommand = new Command("Exit", Command.EXIT, 1);

		private Command aboutCommand = new Command("About", Command.ITEM, 2);

		private Command helpCommand = new Command("Help", Command.ITEM, 3);

		public ChordKeyboardCanvas(IQPianoChords chordApp, Display display) {
			// Passing false keeps key events coming, so keyPressed is called for each press.
			super(false);
			this.chordApp = chordApp;
			this.display = display;
			addCommand(exitCommand);
			addCommand(aboutCommand);
			addCommand(helpCommand);
			setCommandListener(this);
			
			// Both label lists hold seven entries. drawKeyboard walks both with one loop bounded
			// by rootNames, and its interval table follows this same order.
			chordTypes.addElement("M");
			chordTypes.addElement("m");
			chordTypes.addElement("7");
			chordTypes.addElement("M7");
			chordTypes.addElement("m7");
			chordTypes.addElement("Au");
			chordTypes.addElement("Di");

			rootNames.addElement("C");
			rootNames.addElement("D");
			rootNames.addElement("E");
			rootNames.addElement("F");
			rootNames.addElement("G");
			rootNames.addElement("A");
			rootNames.addElement("B");
			this.graphics = this.getGraphics();

		}

		protected final void keyPressed(int keyCode) {
			System.out.println("Key pressed");
			// Shifting by the game action gives the same bit as the matching *_PRESSED mask. A key
			// with no game action gives bit 1, which matches none of the masks, so only the redraw
			// happens.
			int keyStates = 1 << getGameAction(keyCode);
			if ((keyStates & GameCanvas.UP_PRESSED) != 0
					|| (keyStates & GameCanvas.DOWN_PRESSED) != 0) {
				// Up and down both just switch between the two rows.
				rootMode = !rootMode;
			}
			
			if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
				if (rootMode){
					rootIndex--;
				} else {
					typeIndex--;
				}
			} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
				if (rootMode){
					rootIndex++;
				} else {
					typeIndex++;
				}
			}
			
			// Wraps at both ends: with seven entries, stepping left from 0 gives 6 and stepping
			// right from 6 gives 0.
			if (rootIndex > rootNames.size()-1) {
				rootIndex = 0;
			}
			if (rootIndex < 0) {
				rootIndex = rootNames.size()-1;
			}
			if (typeIndex > chordTypes.size()-1) {
				typeIndex = 0;
			}
			if (typeIndex < 0) {
				typeIndex = chordTypes.size()-1;
			}
			drawKeyboard();
		}

		public final void layout() {
			display.setCurrent(this);
			this.canvasHeight = getHeight();
			this.canvasWidth = getWidth();

			// fill canvas
			graphics.setColor(0xFfff80);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);

			// calc keyboard metrics
			this.whiteKeyWidth = canvasWidth / whiteKeyCount;
			this.halfHeight = canvasHeight / 2;
			this.blackKeyWidth = whiteKeyWidth * 2 / 3;
			this.blackKeyHeight = halfHeight * 2 / 3;

			drawKeyboard();
		}

		private void drawKeyboard() {
			// The white/black flag alternates per semitone. Forcing white at the E-F and B-C steps
			// keeps the white keys at 0,2,4,5,7,9,11 in each octave, and the root mapping below
			// relies on that.
			boolean whiteKey = true;

			int left = 0;
			for (int i = 0; i < keyCount; i++) {

				// E-F and B-C have no black key between them
				if (i == 5 || i == 12 || i == 17) {
					whiteKey = true;
				}

				// New cells are appended to keys on every call, and all later lookups read
				// positions 0 to keyCount-1.
				KeyCell key = new KeyCell(this);
				if (whiteKey) {
					key.height = halfHeight;
					key.width = whiteKeyWidth;
					key.left = left;
					key.top = 0;
					// state is 0 for white cells and 1 for black ones, because the flag is true in
					// this branch and false in the other.
					key.state = whiteKey ? 0 : 1;
					whiteKey = false;
					left += whiteKeyWidth;
				} else {
					key.height = blackKeyHeight;
					key.width = blackKeyWidth;
					// Centres the black key on the edge between the white key just placed and the
					// next one; with 17-pixel white keys, key 1 starts at 17 - 5 = 12.
					key.left = left - blackKeyWidth / 2;
					key.top = 0;
					key.state = whiteKey ? 0 : 1;
					whiteKey = true;
				}
				keys.addElement(key);
			}
			
			// draw chord names / types
			int rootNamesTop = canvasHeight - 3 *fontHeight;
			int chordTypesTop = canvasHeight - 1 * fontHeight;
			graphics.setColor(0xffff80);
			// Clears from one line above the root baseline to the bottom, so the old highlight box
			// and underlines are erased.
			graphics.fillRect(0, rootNamesTop - fontHeight, canvasWidth, canvasHeight - rootNamesTop + fontHeight);
			graphics.setColor(0xFFD9D9);
			// A pink rounded box sits behind whichever row left/right currently edits.
			if (rootMode) {
				graphics.fillRoundRect(0, rootNamesTop - fontHeight, canvasWidth, chordTypesTop - rootNamesTop - fontHeight / 2, fontHeight, fontHeight);
			} else {
				graphics.fillRoundRect(0, chordTypesTop - fontHeight, canvasWidth, canvasHeight - chordTypesTop  + fontHeight / 2, fontHeight, fontHeight);
			}
			// Places seven labels at 1/8 to 7/8 of the width; root names are centred on each point
			// and types start at it.
			int labelLeft = canvasWidth / 8;
			int cellWidth = canvasWidth / 8;
			for (int i =0; i< rootNames.size(); i++) {
				
				if (rootIndex == i) {
					graphics.setFont(selectedFont);	
				} else {
					graphics.setFont(normalFont);
				}
				graphics.setColor(0);
				graphics.drawString(rootNames.elementAt(i).toString(), labelLeft, rootNamesTop, Graphics.HCENTER | Graphics.BASELINE);
				if (typeIndex == i) {
					graphics.setFont(selectedFont);
				} else {
					graphics.setFont(normalFont);
				}
				graphics.setColor(0);
				graphics.drawString(chordTypes.elementAt(i).toString(), labelLeft, chordTypesTop, Graphics.LEFT | Graphics.BASELINE);
				labelLeft+=cellWidth;
			}
			flushGraphics();	
			refreshKeys();
			
			int rootKeyIndex = 0;
			// Converts a root letter to its semitone position from C: C 0, D 2, E 4, F 5, G 7, A
			// 9, B 11.
			switch (rootIndex) {
			case 0:
				rootKeyIndex = 0;
				break;
			case 1:
				rootKeyIndex = 2;
				break;
			case 2:
				rootKeyIndex = 4;
				break;
			case 3:
				rootKeyIndex = 5;
				break;
			case 4:
				rootKeyIndex = 7;
				break;
			case 5:
				rootKeyIndex = 9;
				break;
			case 6:
				rootKeyIndex = 11;
				break;
			default:
				rootKeyIndex = 0;
				break;	
			}
			
			int secondKeyIndex = 0;
			int thirdKeyIndex = 0;
			int fourthKeyIndex = 0;
			// reset chord keys
			for (int i = 0; i < keyCount; i++) {
				KeyCell key = (KeyCell) keys.elementAt(i);
				key.pressed = false;
			}
			// calculate chord keys
			int keys1 = 0, keys2 = 0, keys3 = 0;
			if (typeIndex == 0) {
				keys1 = 4;
				keys2 = 3;
			}
			if (typeIndex == 1) {
				keys1 = 3;
				keys2 = 4;
			}
			if (typeIndex == 2) {
				keys1 = 4;
				keys2 = 3;
				keys3 = 3;
			}
			if (typeIndex == 3) {
				keys1 = 4;
				keys2 = 3;
				keys3 = 4;
			}
			if (typeIndex == 4) {
				keys1 = 3;
				keys2 = 4;
				keys3 = 3;
			}
			if (typeIndex == 5) {
				keys1 = 4;
				keys2 = 4;
			}
			if (typeIndex == 6) {
				keys1 = 3;
				keys2 = 3;
			}
			
			// The highest reach is B major seventh: 11+4+3+4 = 22, which is within the 24 cells.
			secondKeyIndex = rootKeyIndex + keys1;
			thirdKeyIndex = secondKeyIndex + keys2;
			fourthKeyIndex = thirdKeyIndex + keys3;
			
			// Each tone is marked and the keyboard repainted in turn, with a pause before each
			// step.
			pause();
			// show first key
			KeyCell key = (KeyCell) keys.elementAt(rootKeyIndex);	
			key.pressed = true;
			refreshKeys();		
			pause();
			// show second key
			key = (KeyCell) keys.elementAt(secondKeyIndex);
			key.pressed = true;
			refreshKeys();
			pause();
			// show third key
			key = (KeyCell) keys.elementAt(thirdKeyIndex);
			key.pressed = true;
			refreshKeys();
			if (keys3 != 0) {
				pause();
				// show fourth key
				key = (KeyCell) keys.elementAt(fourthKeyIndex);
				key.pressed = true;
				refreshKeys();
			}
			pause();
			refreshKeys();
		}
		
		/**
		 * Sleeps for 0 ms; if the sleep fails, the failure is only logged.
		 */
		private static void pause() {
			try {
				Thread.sleep(0);
			} catch (Exception e) {
				System.out.println("Cannot wait!");
			}
		}

		private void refreshKeys() {
			// The drawIfWhite pass runs over every cell before the drawIfBlack pass starts, so
			// whatever the second pass draws lands on top.
			for (int i = 0; i < keyCount; i++) {
				KeyCell key = (KeyCell) keys.elementAt(i);
				key.drawIfWhite();
			}

			for (int i = 0; i < keyCount; i++) {
				KeyCell key = (KeyCell) keys.elementAt(i);
				key.drawIfBlack();
			}

			// Copies the off-screen buffer to the display; nothing painted appears until this
			// call.
			flushGraphics();
			
		}

		/**
		 * Matches by identity against the three commands created in this class; any other command
		 * is ignored.
		 */
		public final void commandAction(Command command, Displayable screen) {
			if (command == exitCommand) {
				chordApp.showExitAlert();
			} else if (command == helpCommand) {
				chordApp.showHelpScreen();
			} else if (command == aboutCommand) {
				chordApp.showAboutScreen();
			}
		}

		/**
		 * Gives code outside the instance the same off-screen Graphics that this canvas paints
		 * with.
		 */
		static Graphics graphicsOf(ChordKeyboardCanvas canvas) {
			return canvas.graphics;
		}

	}
