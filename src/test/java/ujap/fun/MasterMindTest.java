/*
 * Drives the Master Mind program end to end through its Swing windows. Each test starts main or
 * the embedding constructor on a thread of its own and waits for the New dialog. It then sets up
 * and starts a game, sends key events and button clicks, and checks the fields, result labels and
 * dialogs. All UI work goes through edt, which returns even when that work opens a modal dialog,
 * so the test thread is never stuck when a game ends. The secret number is read and replaced by
 * reflection so that guesses have known outcomes.
 */
package ujap.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Spielt Master Mind wie ein Spieler: ueber die Knoepfe des Neu-Dialogs
 * und Tastendruecke in den Feldern. Braucht ein Display (Xvfb).
 */
public class MasterMindTest {

	/** Das Spiel; bei main aus dessen Fenster geholt. */
	private MasterMind mm;

	/** Der Thread, der main bzw. den Konstruktor bis zum ersten Spiel ausfuehrt. */
	private Thread programm;

	@After
	public void schliessen() throws Exception {
		// Hiding each dialog lets a modal show call in the program thread return. The loop repeats
		// because that thread may open another dialog before it ends, and each round waits at most
		// 200 ms.
		do {
			edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog) {
						w.setVisible(false);
					}
				}
			});
			if (programm != null) {
				programm.join(200);
			}
		} while (programm != null && programm.isAlive());
		// Disposing every window after the thread has ended keeps one test's frames out of the
		// window list that the next test searches.
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void startZeigtNeuDialog() throws Exception {
		JDialog d = programm(true);
		assertTrue(d.isModal());
		List<String> texte = texte(d, JLabel.class);
		assertTrue(texte.contains(text("neudialog.hallo")));
		assertTrue(texte.contains(text("neudialog.frage")));
		// The slider sets the digit count, from 3 to 7.
		JSlider slider = alle(d, JSlider.class).get(0);
		assertEquals(3, slider.getMinimum());
		assertEquals(7, slider.getMaximum());
		// Radio 0 is the human mode and radio 1 the computer; starte selects them by these
		// indexes.
		assertEquals(List.of(text("neudialog.mensch"), "Computer"), texte(d, JRadioButton.class));
		assertEquals(1, alle(d, JCheckBox.class).size());
		assertEquals(List.of(text("neudialog.start"), text("neudialog.ende"), text("neudialog.help")),
				texte(d, JButton.class));
	}

	@Test
	public void neuesSpielMitEinstellungen() throws Exception {
		spiel(5, true, false);
		// The field grid has 19 rows and 7 columns. With 5 digits, rows 0 to 12 and columns 0 to 4
		// must be visible, and only row 0 may accept input.
		for (int zeile = 0; zeile < 19; zeile++) {
			for (int spalte = 0; spalte < 7; spalte++) {
				assertEquals(zeile < 13 && spalte < 5, mm.rate[zeile][spalte].isVisible());
				assertEquals(zeile == 0, mm.rate[zeile][spalte].isEditable());
			}
		}
		int[] zahl = (int[]) geheim().get(mm);
		assertEquals(5, zahl.length);
		for (int z : zahl) {
			assertTrue(z >= 0 && z <= 9);
		}
	}

	/** Die Regel mit doppelten Ziffern: 1 1 2 2 gegen 1 2 1 2. */
	@Test
	public void ratenAlsMensch() throws Exception {
		spiel(4, true, false);
		// Against 1 1 2 2, the guess 1 2 1 2 matches all four digits by value (two 1s and two 2s)
		// but only positions 0 and 3 exactly. So the first result label must show 4 and the second
		// 2.
		geheim().set(mm, new int[] {1, 1, 2, 2});
		String versuch = "1212";
		for (int i = 0; i < 4; i++) {
			taste(mm.rate[0][i], versuch.charAt(i));
			assertEquals(versuch.charAt(i) == '1' ? Color.red : Color.green, mm.rate[0][i].getForeground());
			// Waits for the focus to move on after each digit. After the fourth digit the row is
			// scored and the focus lands in the first field of row 1.
			focus(i < 3 ? mm.rate[0][i + 1] : mm.rate[1][0]);
		}
		assertEquals("4", mm.ergebnis[0][0].getText());
		assertEquals("2", mm.ergebnis[0][1].getText());
		assertFalse(mm.rate[0][3].isEditable());
		assertTrue(mm.rate[1][0].isEditable());
		// gewertete und spaetere Zeilen nehmen nichts an
		taste(mm.rate[0][0], '3');
		taste(mm.rate[0][1], '\b');
		taste(mm.rate[0][3], '\n');
		taste(mm.rate[2][0], '4');
		assertEquals("1212", zeile(0));
		assertEquals("", zeile(2));
		assertEquals("", mm.ergebnis[1][0].getText());
	}

	/** Backspace leert nur ein Feld; Buchstaben, und Enter/Tab in einer Zeile mit leerem Feld werten nicht aus. */
	@Test
	public void korrigieren() throws Exception {
		spiel(3, true, false);
		geheim().set(mm, new int[] {0, 0, 0});
		// tippe sends '1' to column 0 and the backspace to column 1; the row must be empty
		// afterwards.
		tippe(0, "1\b");
		assertEquals("", zeile(0));
		tippe(0, "12");
		// Backspace in a filled field clears only that field, so "12" becomes "1".
		taste(mm.rate[0][1], '\b');
		assertEquals("1", zeile(0));
		// Tab goes to column 0, 'a' to column 1 and '3' to column 2. The letter is ignored and
		// column 1 stays empty, so the Enter and Tab in column 2 must not score the row.
		tippe(0, "\ta3");
		taste(mm.rate[0][2], '\n');
		taste(mm.rate[0][2], '\t');
		focus(mm.rate[0][0]);
		assertEquals("13", zeile(0));
		assertEquals("", mm.ergebnis[0][0].getText());
		// Filling the last gap does not score the row by itself; only the Enter that follows does.
		// 0 0 0 against 1 2 3 gives 0 matching digits.
		taste(mm.rate[0][1], '2');
		assertEquals(0, mm.versuch_nummer);
		taste(mm.rate[0][2], '\n');
		assertEquals(1, mm.versuch_nummer);
		assertEquals("0", mm.ergebnis[0][0].getText());
	}

	@Test
	public void gewonnenUndNaechstesSpiel() throws Exception {
		spiel(3, true, false);
		geheim().set(mm, new int[] {1, 2, 3});
		// Row 0 misses and row 1 hits, so the game ends after 2 of the 9 rows used for 3 digits:
		// 2/9 is about 22%, as the third label expects.
		tippe(0, "456");
		tippe(1, "123");
		JDialog d = neuDialog();
		List<String> texte = texte(d, JLabel.class);
		assertEquals(text("ergebnis.gewonnen"), texte.get(0));
		assertTrue(texte.get(1).startsWith(text("ergebnis.zeit")));
		assertTrue(texte.get(1).endsWith(text("ergebnis.sekunden")));
		assertEquals(text("ergebnis.versuche") + " 2 (22%)", texte.get(2));
		assertEquals("123", verborgen());
		// A second game with 4 digits must reset the digit count, the attempt counter and the rows
		// filled in the first game.
		starte(4, true, false);
		assertEquals(4, mm.n);
		assertEquals(0, mm.versuch_nummer);
		assertEquals("", mm.rate[1][0].getText());
	}

	@Test
	public void verlorenNachLetzterZeile() throws Exception {
		spiel(3, true, false);
		geheim().set(mm, new int[] {0, 0, 0});
		// All 9 rows miss, so the game is lost with 9 of 9 attempts, 100%.
		for (int zeile = 0; zeile < 9; zeile++) {
			tippe(zeile, "123");
		}
		List<String> texte = texte(neuDialog(), JLabel.class);
		assertEquals(text("ergebnis.verloren"), texte.get(0));
		assertEquals(text("ergebnis.versuche") + " 9 (100%)", texte.get(2));
	}

	@Test
	public void tippSchreibtUndWertetAus() throws Exception {
		spiel(3, true, false);
		geheim().set(mm, new int[] {0, 0, 0});
		JButton tipp = alle(mm, JButton.class).get(0);
		assertEquals(text("button.hint"), tipp.getText());
		// Against 0 0 0, the hint row 0 1 2 shares one digit, the 0 in position 0. So both result
		// labels show 1 and the attempt counter advances.
		edt(tipp::doClick);
		assertEquals("012", zeile(0));
		assertEquals("1", mm.ergebnis[0][0].getText());
		assertEquals("1", mm.ergebnis[0][1].getText());
		assertEquals(1, mm.versuch_nummer);
	}

	@Test
	public void computerRaetBisZurZahl() throws Exception {
		spiel(3, false, false);
		int[] zahl = (int[]) geheim().get(mm);
		String geheim = "" + zahl[0] + zahl[1] + zahl[2];
		// In computer mode the hidden fields show the secret digits.
		assertEquals(geheim, verborgen());
		JButton computer = alle(mm, JButton.class).get(0);
		assertEquals(text("button.computer"), computer.getText());
		edt(computer::doClick);
		assertEquals(text("ergebnis.gewonnen"), texte(neuDialog(), JLabel.class).get(0));
		// The last scored row, at versuch_nummer - 1, must hold the secret.
		assertEquals(geheim, zeile(mm.versuch_nummer - 1));
	}

	/** Nach dem Sieg des Computers bleiben keine Ziffern im naechsten, groesseren Spiel stehen. */
	@Test
	public void naechstesSpielNachComputerSiegIstLeer() throws Exception {
		spiel(3, false, false);
		geheim().set(mm, new int[] {0, 0, 0});
		edt(alle(mm, JButton.class).get(0)::doClick);
		assertEquals(text("ergebnis.gewonnen"), texte(neuDialog(), JLabel.class).get(0));
		// The 7-digit game uses more columns than the 3-digit one, so any digits left behind would
		// show up in the check below.
		starte(7, true, false);
		for (int zeile = 0; zeile < 19; zeile++) {
			assertEquals("", zeile(zeile));
		}
	}

	/** Nach 0 1 2 gegen 3 4 5 passen noch 7 hoch 3 Zahlen. */
	@Test
	public void anzahlNochMoeglich() throws Exception {
		spiel(3, true, true);
		geheim().set(mm, new int[] {3, 4, 5});
		// No digit of 0 1 2 occurs in 3 4 5, which leaves 7 candidate digits for each of 3 places:
		// 7 * 7 * 7 = 343.
		tippe(0, "012");
		assertTrue(mm.nachricht[0].isVisible());
		assertEquals("343", mm.nachricht[0].getText());
	}

	/** Die Hilfe nimmt Eingaben an, waehrend der modale Neu-Dialog offen ist. */
	@Test
	public void hilfeNebenDemNeuDialog() throws Exception {
		JDialog d = programm(true);
		// The third button of the New dialog opens the help window.
		edt(alle(d, JButton.class).get(2)::doClick);
		JTextArea hilfe = null;
		// The help window is the only other showing dialog, and its first text area holds the help
		// text.
		for (Window w : Window.getWindows()) {
			if (w != d && w instanceof JDialog && w.isShowing()) {
				hilfe = alle((JDialog) w, JTextArea.class).get(0);
			}
		}
		assertEquals(text("hilfe"), hilfe.getText());
		assertEquals(0, hilfe.getCaretPosition());
		// A press and release are posted at the middle of the text area, 5 pixels from its top.
		// They move the caret away from 0 only if the modal New dialog does not block input to the
		// help window.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(hilfe, id,
					System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, hilfe.getWidth() / 2, 5, 1, false, MouseEvent.BUTTON1));
		}
		// The empty edt call waits until the posted mouse events have been handled.
		edt(() -> { });
		assertNotEquals(0, hilfe.getCaretPosition());
		Window fenster = SwingUtilities.getWindowAncestor(hilfe);
		edt(() -> fenster.dispatchEvent(new WindowEvent(fenster, WindowEvent.WINDOW_CLOSING)));
		assertFalse(fenster.isShowing());
		// After the help closes, the New dialog must still start a game normally.
		starte(3, true, false);
		assertTrue(mm.isShowing());
	}

	@Test
	public void eingebettet() throws Exception {
		// Embedded mode leaves out the Ende button.
		JDialog d = programm(false);
		assertFalse(texte(d, JButton.class).contains(text("neudialog.ende")));
		// Closing the dialog lets the constructor in the program thread finish. The join waits for
		// that, so mm is set before it is placed in the test's own frame.
		edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		programm.join();
		JFrame f = new JFrame();
		edt(() -> {
			f.getContentPane().add(mm);
			f.pack();
			f.setVisible(true);
		});
		geheim().set(mm, new int[] {0, 0, 0});
		// 1 2 0 against 0 0 0 shares one 0, in its exact position 2, so both labels show 1.
		tippe(0, "120");
		assertEquals("1", mm.ergebnis[0][0].getText());
		assertEquals("1", mm.ergebnis[0][1].getText());
	}

	// ***********************************************************************
	// Hilfsmethoden

	/** Startet das Programm wie main bzw. ein einbettendes Programm und liefert den Neu-Dialog. */
	private JDialog programm(boolean standAlone) throws Exception {
		programm = new Thread(() -> {
			if (standAlone) {
				MasterMind.main(new String[0]);
			} else {
				// The constructor runs on this thread so that it may block in the modal dialog
				// without holding up the test.
				mm = new MasterMind(false);
			}
		});
		programm.start();
		return neuDialog();
	}

	/** Startet das Programm wie main und darin ein Spiel. */
	private void spiel(int n, boolean mensch, boolean anzahl) throws Exception {
		programm(true);
		starte(n, mensch, anzahl);
	}

	/** Stellt den Neu-Dialog ein, klickt Start und wartet, bis das Spiel bereit ist. */
	private void starte(int n, boolean mensch, boolean anzahl) throws Exception {
		JDialog d = neuDialog();
		edt(() -> {
			// Indexes follow the component order that alle finds; button 0 is Start.
			alle(d, JSlider.class).get(0).setValue(n);
			alle(d, JRadioButton.class).get(mensch ? 0 : 1).setSelected(true);
			alle(d, JCheckBox.class).get(0).setSelected(anzahl);
			alle(d, JButton.class).get(0).doClick();
		});
		// This runs only for the first game, where main returns once the game is running and the
		// panel is taken from the showing frame's content pane. For later games programm is null
		// and mm is kept.
		if (programm != null) {
			programm.join();
			programm = null;
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing()) {
					mm = (MasterMind) ((JFrame) w).getContentPane().getComponent(0);
				}
			}
		}
		// Flushes events queued by the start, such as focus changes, before the test goes on.
		edt(() -> { });
	}

	/** Wartet auf den sichtbaren Neu-Dialog. */
	private static JDialog neuDialog() throws Exception {
		// Polls up to 600 times at 50 ms, about 30 seconds, because the dialog opens on another
		// thread or in a later event.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && text("neudialog.title").equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		// fail throws, so the return is never reached.
		fail("kein Neu-Dialog");
		return null;
	}

	/** Wartet, bis das Feld den Focus hat. */
	private static void focus(JTextField feld) throws Exception {
		// Waits at most 100 times 20 ms.
		for (int i = 0; i < 100 && ! feld.isFocusOwner(); i++) {
			Thread.sleep(20);
		}
		assertTrue(feld.isFocusOwner());
	}

	/** Tippt die Tasten der Reihe nach in die Spalten 0, 1, ... der Zeile. */
	private void tippe(int zeile, String tasten) throws Exception {
		for (int i = 0; i < tasten.length(); i++) {
			taste(mm.rate[zeile][i], tasten.charAt(i));
		}
	}

	/**
	 * Schickt eine Taste an das Feld: Backspace und Tab gedrueckt und losgelassen,
	 * Ziffern, Buchstaben und Enter getippt. Endet das Spiel dabei, so oeffnet sich
	 * der modale Neu-Dialog im Event; deshalb invokeLater.
	 */
	private static void taste(JTextField feld, char c) throws Exception {
		// Backspace and Tab are sent as key codes in pressed and released events; every other
		// character goes as a typed event that carries only the character.
		for (int id : c == '\b' || c == '\t' ? new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED} : new int[] {KeyEvent.KEY_TYPED}) {
			KeyEvent e = id == KeyEvent.KEY_TYPED ? new KeyEvent(feld, id, 0, 0, KeyEvent.VK_UNDEFINED, c)
					: new KeyEvent(feld, id, 0, 0, c == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED);
			edt(() -> feld.dispatchEvent(e));
		}
	}

	/** Die Texte der sichtbaren Felder einer Zeile. */
	private String zeile(int zeile) {
		String s = "";
		// Reads only the first n columns, the ones the current game uses.
		for (int i = 0; i < mm.n; i++) {
			s += mm.rate[zeile][i].getText();
		}
		return s;
	}

	/** Fuehrt r im Event-Thread aus und wartet, bis es fertig ist oder einen modalen Dialog zeigt. */
	private static void edt(Runnable r) throws Exception {
		// If r opens a modal dialog, it stays blocked inside the dialog's nested event loop, which
		// still runs the empty task queued next. invokeAndWait therefore returns once r has
		// finished or is waiting on the dialog.
		SwingUtilities.invokeLater(r);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Die geheime Zahl; nur so kann der Test sie kennen. */
	private static Field geheim() throws Exception {
		// Reflection reaches the private digit array; setting it replaces the randomly chosen
		// secret.
		Field f = MasterMind.class.getDeclaredField("zahl");
		f.setAccessible(true);
		return f;
	}

	/** Die angezeigten Ziffern der geheimen Zahl. */
	private String verborgen() throws Exception {
		Field f = MasterMind.class.getDeclaredField("verborgene");
		f.setAccessible(true);
		String s = "";
		for (JTextField t : (JTextField[]) f.get(mm)) {
			s += t.getText();
		}
		return s;
	}

	private static String text(String schluessel) {
		return MasterMind.resources.getString(schluessel);
	}

	private static <T extends Component> List<T> alle(Container c, Class<T> typ) {
		List<T> l = new ArrayList<>();
		// Searches depth first in child order, so the index-based lookups such as get(0) see
		// components in a stable order.
		for (Component k : c.getComponents()) {
			if (typ.isInstance(k)) {
				l.add(typ.cast(k));
			}
			if (k instanceof Container) {
				l.addAll(alle((Container) k, typ));
			}
		}
		return l;
	}

	private static List<String> texte(Container c, Class<? extends Component> typ) {
		List<String> l = new ArrayList<>();
		for (Component k : alle(c, typ)) {
			// Anything that is not a JLabel is taken as a button, the only other kind these tests
			// pass in.
			l.add(k instanceof JLabel ? ((JLabel) k).getText() : ((AbstractButton) k).getText());
		}
		return l;
	}
}
