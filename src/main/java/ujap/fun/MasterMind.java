package ujap.fun;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Master Mind.
 */
public class MasterMind extends JPanel {
	
	/** The current {@link ResourceBundle}. */
	static final ResourceBundle resources = ResourceBundle.getBundle(MasterMind.class.getName());
	
	/** Dummy-Integer fuer ungueltige Zahl. */
	private static final int gehtnicht = -100;
	
	/** Maximale Anzahl der geheimen Zahlen */
	private static final int MAX_ZAHL = 7;
	/**
	 * Enough rows for the longest game, which reset() gives to n 7.
	 */
	private static final int MAX_VERS = 19;
	
	/** Die Farben fuer die Ziffern 0 bis 9 */
	private static final Color[] c = {
	    Color.blue,
		Color.red,
		Color.green,
		Color.magenta,
		Color.yellow,
		Color.cyan,
	    Color.black,
	    Color.red.darker().darker(),
	    Color.blue.darker().darker(),
	    Color.green.darker().darker(),
	    Color.yellow.darker().darker()
	};

	static final Font font = new Font("Helvetica", Font.BOLD, 16);

	/** Anzahl der geheimen Zahlen */
	int n;

	/** Anzahl der erlaubten Versuche */
	private int vers;

	/** Zeitpunkt des Spielbeginns bzw. Spielzeit in Sekunden oder Minuten */
	private double zeit;

	/**
	 * Die Nummer des aktuellen Versuches, von 0 bis vers-1
	 */
	int versuch_nummer;

	/**
	 * Wenn <code>true</code>, so macht der Computer die Versuche.
	 *
	 * @see #reset()
	 * @see #helpButton
	 */
	private boolean compi;

	/**
	 * Der Computer-Mitspieler bzw. Hinweisgeber.
	 * Wird zu jedem Spielbeginn neu erzeugt.
	 *
	 * @see #reset()
	 * @see #helpButton
	 */
	private Computer computer;
	
	/** Die geheime Zahl. */
	private int[] zahl;

	/**
	 * Texte in dem eigenen Versuch, Zeilen gehen von 0 bis vers-1,
	 * Spalten von 0 bis n-1.
	 */
	JTextField[][] rate;
	
	/**
	 * Texte im Ergebnis im eigenen Versuch, Zeilen gehen von 0 bis vers-1.
	 * Spalte 0 fuer "richtig", Spalte 1 fuer "richtiger Ort"
	 */
	JTextField[][] ergebnis;
	
	/** Texte in den geheimen Zahlen. */
	private JTextField[] verborgene;
	
	/**
	 * Anzahl der noch moeglichen Zahlen nach jedem Versuch,
	 * Zeilen gehen von 0 bis vers-1.
	 */
	JTextField[] nachricht;
	/** Wenn <code>true</code>, so wird nach jedem Versuch
	 * die Anzahl der noch moeglichen Zahlen angezeigt. */
	boolean showNachricht = false;
	
	/** Ueberschrift der Nachrichten-Spalte. */
	private Component nachrichtenLabel;
	
	/** Computer-Versuch oder Hinweis, je nach Einstellung von compi */
	private JButton helpButton;
	
	/**
	 * Der Dialog zum Ermitteln von n.
	 * Wird direkt zu jedem Spielbeginn angezeigt.
	 */
	private NeuDialog neudialog;
	
	/**
	 * Wenn <code>true</code>, so ist dies ein Hauptprogramm,
	 * und ansonsten eine Unterkomponente einer anderen Komponente.
	 * Dies wird vom Konstruktor gesetzt.
	 */
	boolean standAlone = true;
	
	/**
	 * Beendet das Programm, wenn ein Fenster geschlossen wird.
	 * Wird u. a. im {@link NeuDialog} verwendet, wenn
	 * <code>standAlone==true</code>.
	 *
	 * @see #standAlone
	 */
	static final WindowAdapter closer = new WindowAdapter() {
		// Ends the JVM when any window this adapter is attached to closes.
		public void windowClosing(WindowEvent evt) {
			System.exit(0);
		}
	};
	
	/**
	 * Initialisiert dieses {@link JPanel} und startet das erste Spiel.
	 *
	 * @param standAlone wenn <code>true</code>, so beenden das Schliessen
	 * des Neu-Dialogs und der Ende-Button die JVM.
	 */
	public MasterMind(boolean standAlone) {
		this.standAlone = standAlone;
		neudialog = new NeuDialog();
		initGui();
		reset();
	}
	
	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setTitle("Master Mind");
		f.addWindowListener(closer);
		// The constructor already runs reset() and blocks in the modal dialog, so the frame is
		// packed and shown only after the first Start.
		f.getContentPane().add(new MasterMind(true));
		f.pack();
		f.show();
	}
	
	/**
	 * Zeigt den Neu-Dialog und bereitet ein neues Spiel vor.
	 *
	 * @see #neudialog
	 */
	private void reset() {
		// The dialog is modal: show() returns after Start hides it, so the settings read below are
		// those the user chose.
		neudialog.show();
		n = neudialog.slider.getValue();
		
		// n always lies within the slider bounds 3 and MAX_ZAHL, so every value has a case. The 19
		// for n 7 matches MAX_VERS.
		switch (n) {
		case 3:
			vers = 9;
			break;
		case 4:
			vers = 11;
			break;
		case 5:
			vers = 13;
			break;
		case 6:
			vers = 15;
			break;
		case 7:
			vers = 19;
			break;
		}
		
		compi = (! neudialog.mensch.isSelected());
		showNachricht = neudialog.nachricht1.isSelected();
		
		// resetGui() sizes and hides fields based on n, vers and showNachricht, so it must follow
		// their assignment.
		resetGui();

		/* die geheime Zahl erzeugen */
		zahl = new int[n];
		for (int i=0; i<n; i++) {
			// Each digit is 0 to 9, and repeats are allowed.
			zahl[i] = (int)(Math.random()*10.0);
		}
		versuch_nummer = 0;
		rate[0][0].requestFocus();
		
		/* Startzeit merken */
		zeit = System.currentTimeMillis();
		
		// Resizes the window to the new n and vers. The ancestor is null while the panel is not
		// yet in a frame, as during the constructor's first game.
		Container c = SwingUtilities.getAncestorOfClass(Frame.class, this);
		if (c != null) {
			((Frame) c).pack();
		}
		
		// A new Computer is made every game, because its candidate table depends on n.
		computer = new Computer(compi);
		helpButton.setAction(computer);
		// The text is set after setAction(), which takes the button text from the action's name.
		if (compi) {
			// When the computer guesses, the secret is shown at once.
			verborg();
			helpButton.setText(resources.getString("button.computer"));
		} else {
			helpButton.setText(resources.getString("button.hint"));
		}
	}
	
	/**
	 * Erstellt das Spiel-Fenster.
	 */
	private void initGui() {
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gc =
		    new GridBagConstraints(
		    0,0,
		    3,1,
		    1.0,1.0,
		    GridBagConstraints.CENTER,GridBagConstraints.NONE,
		    new Insets(10,10,0,10),
		    0,0); // ipadx, ipady
		
		/* Gui-Elemente erzeugen */
		rate = new JTextField[MAX_VERS][MAX_ZAHL];
		// Fields are created once for the largest game; resetGui() hides those beyond n and vers.
		ergebnis = new JTextField[MAX_VERS][2];
		verborgene = new JTextField[MAX_ZAHL];
		nachricht = new JTextField[MAX_VERS];

		/*
		 * Die geheime Zahl in der oberen Zeile des Spiel-Fensters
		 */
		JPanel p = new JPanel(new FlowLayout());
		p.add(new JLabel(resources.getString("label.verborgenezahlen")));
		JPanel felder = new JPanel(new GridBagLayout());
		GridBagConstraints pc =
		    new GridBagConstraints(
		    0,0,
		    1,1,
		    1.0,1.0,
		    GridBagConstraints.CENTER,GridBagConstraints.NONE,
		    new Insets(0,5,0,0),
		    0,0); // ipadx, ipady
		for (int i=0; i<MAX_ZAHL; i++) {
			verborgene[i] = new JTextField(2);
			enableText(verborgene[i],false);
			verborgene[i].setFont(font);
			verborgene[i].setHorizontalAlignment(JTextField.CENTER);
			verborgene[i].setFocusTraversalKeysEnabled(false);
			verborgene[i].setFocusable(false);
			pc.gridx = i;
			felder.add(verborgene[i],pc);
		}
		p.add(felder);
		add(p,gc);
		// Haupteil
		gc.gridwidth = 1;
		gc.gridy = 1;
		gc.insets = new Insets(10,10,0,0);
		JLabel l = new JLabel(resources.getString("label.deineversuche"));
		gbl.setConstraints(l, gc);
		add(l, gc);
		gc.gridy = 2;
		gc.weighty = 5.0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = new Insets(10,10,10,0);
		felder = new JPanel(new GridBagLayout());
		pc.insets = new Insets(0,2,5,3);
		for (int zeile=0; zeile<MAX_VERS; zeile++) {
			for (int spalte=0; spalte<MAX_ZAHL; spalte++) {
				rate[zeile][spalte] = new JTextField(2);
				rate[zeile][spalte].addKeyListener(new Changer(zeile,spalte));
				rate[zeile][spalte].setFont(font);
				// Tab must reach the Changer's keyPressed instead of moving focus.
				rate[zeile][spalte].setFocusTraversalKeysEnabled(false);
				rate[zeile][spalte].setFocusable(true);
				rate[zeile][spalte].setHorizontalAlignment(JTextField.CENTER);
				pc.gridy = zeile;
				pc.gridx = spalte;
				felder.add(rate[zeile][spalte],pc);
			}
		}
		gbl.setConstraints(felder, gc);
		add(felder, gc);

		// Nun das Ergebnis
		gc.gridx = 1;
		gc.gridy = 1;
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets = new Insets(10, 10, 0, 0);
		l = new JLabel(resources.getString("label.richtige"));
		gbl.setConstraints(l, gc);
		add(l, gc);
		gc.gridy = 2;
		gc.weighty = 5.0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = new Insets(10, 10, 10, 0);
		felder = new JPanel(new GridBagLayout());
		pc.gridx = 0;
		for (int zeile=0; zeile<MAX_VERS; zeile++) {
			ergebnis[zeile][0] = new JTextField(2);
			enableText(ergebnis[zeile][0],false);
			ergebnis[zeile][0].setFont(font);
			ergebnis[zeile][0].setHorizontalAlignment(JTextField.CENTER);
			ergebnis[zeile][0].setFocusTraversalKeysEnabled(false);
			ergebnis[zeile][0].setFocusable(false);
			pc.gridy = zeile;
			felder.add(ergebnis[zeile][0], pc);
		}
		gbl.setConstraints(felder, gc);
		add(felder, gc);

		gc.gridx = 2;
		gc.gridy = 1;
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets = new Insets(10, 10, 0, 10);
		l = new JLabel(resources.getString("label.richtigerort"));
		gbl.setConstraints(l, gc);
		add(l, gc);
		gc.gridy = 2;
		gc.weighty = 5.0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = new Insets(10, 10, 10, 10);
		felder = new JPanel(new GridBagLayout());
		pc.gridx = 0;
		for (int zeile=0; zeile<MAX_VERS; zeile++) {
			ergebnis[zeile][1] = new JTextField(2);
			enableText(ergebnis[zeile][1],false);
			ergebnis[zeile][1].setFont(font);
			ergebnis[zeile][1].setFocusTraversalKeysEnabled(false);
			ergebnis[zeile][1].setFocusable(false);
			ergebnis[zeile][1].setHorizontalAlignment(JTextField.CENTER);
			pc.gridy = zeile;
			felder.add(ergebnis[zeile][1], pc);
		}
		gbl.setConstraints(felder, gc);
		add(felder, gc);
		
		/* Nachrichten: Anzahl der noch moeglichen Zahlen
		 */
		gc.gridx = 3;
		gc.gridy = 1;
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets = new Insets(10, 10, 0, 10);
		l = new JLabel(resources.getString("label.versuchanzahl"));
		gbl.setConstraints(l, gc);
		add(l, gc);
		nachrichtenLabel = l;
		gc.gridx = 3;
		gc.gridy = 2;
		gc.weighty = 5.0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = new Insets(10, 10, 10, 10);
		felder = new JPanel(new GridBagLayout());
		pc.gridx = 0;
		for (int zeile=0; zeile<MAX_VERS; zeile++) {
			nachricht[zeile] = new JTextField();
			enableText(nachricht[zeile],false);
			nachricht[zeile].setFont(font);
			nachricht[zeile].setFocusTraversalKeysEnabled(false);
			nachricht[zeile].setFocusable(false);
			nachricht[zeile].setHorizontalAlignment(JTextField.CENTER);
			pc.gridy = zeile;
			felder.add(nachricht[zeile], pc);
		}
		gbl.setConstraints(felder, gc);
		add(felder, gc);

		gc.gridy = 3;
		gc.gridx = 0;
		gc.gridwidth = 4;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE;
		helpButton = new JButton();
		add(helpButton, gc);
	}

	/**
	 * Setzt das Gui so, dass z. B. die richtigen Zahlen verborgen sind,
	 * und nach verlorenem oder gewonnenem Spiel alles fuer ein neues Spiel
	 * vorbereitet ist.
	 */
	private void resetGui() {
		for (int spalte=0; spalte<MAX_ZAHL; spalte++) {
			verborgene[spalte].setVisible(spalte<n);
			verborgene[spalte].setText("");
		}

		for (int zeile=0; zeile<MAX_VERS; zeile++) {
			for (int spalte=0; spalte<MAX_ZAHL; spalte++) {
				rate[zeile][spalte].setVisible(zeile<vers && spalte<n);
				rate[zeile][spalte].setText("");
				// Only row 0 is editable at the start; checkRow() opens each later row when the
				// row above is scored.
				enableText(rate[zeile][spalte], zeile == 0);
			}
			for (int spalte=0; spalte<2; spalte++) {
				ergebnis[zeile][spalte].setVisible(zeile<vers);
				ergebnis[zeile][spalte].setText("");
			}
	
			if (showNachricht) {
				nachricht[zeile].setVisible(zeile<vers);
				nachricht[zeile].setText("");
				nachricht[zeile].setColumns(n);
			} else  {
				nachricht[zeile].setVisible(false);
			}
		}
	
		nachrichtenLabel.setVisible(showNachricht);
	}
	
	/**
	 * Setzt das uebergebene Textfeld auf editierbar bzw. nicht editierbar,
	 * mit weiss als Hintergrundfarbe.
	 *
	 * @param enabled wenn <code>true</code>, so ist das Feld editierbar
	 */
	private void enableText(JTextField t, boolean enabled) {
		t.setEditable(enabled);
		// Keeps read-only fields white instead of taking the look and feel's non-editable
		// background.
		t.setBackground(Color.white);
	}
	
	/**
	 * Ermittelt, wieviele Ziffern richtig sind und wieviele davon
	 * richtig platziert wurden, traegt das Ergebnis ein und geht
	 * zum naechsten Versuch.
	 *
	 * @return ein Array der Laenge 2 fuer diese beiden Zahlen
	 */
	private int[] richtige(int[] z) {
		int[] za = new int[n];
		int rp = 0;
		int r = 0;
		for (int i=0; i<n; i++) {
			za[i] = zahl[i];
			if (za[i] == z[i]) {
				rp++;
			}
		}
	
		int[] zz = new int[n];
		for (int i=0; i<n; i++) {
			zz[i] = z[i];
		}
		
		// Counts shared digits regardless of position, using each digit of the secret at most
		// once. gehtnicht can never equal a digit 0 to 9, so it marks used places. r includes the
		// rp exact hits. Example: secret 1,1,2 and guess 1,2,2 give rp 2 (places 0 and 2) and r 2.
		for (int i=0; i<n; i++) {
			for (int j=0; j<n; j++) {
				if (za[j] != gehtnicht && zz[i] == za[j]) {
					r++;
					za[j] = gehtnicht;
					zz[i] = gehtnicht;
					break;
				}
			}
		}
	
		// Column 0 takes r and column 1 takes rp; auswertung reads them back in that order.
		ergebnis[versuch_nummer][0].setText("" + r);
		ergebnis[versuch_nummer][1].setText("" + rp);
		// From here on versuch_nummer already names the next row. Callers that need the row just
		// scored use versuch_nummer - 1.
		versuch_nummer++;
		if (versuch_nummer < vers) {
			rate[versuch_nummer][0].requestFocus();
		}
	
		return new int[] {r, rp};
	}
	
	/**
	 * Ueberprueft, ob alle Zahlen gesetzt wurden.
	 * Ist dies nicht der Fall, so wird nur der Focus auf
	 * das naechste Textfeld gesetzt.
	 */
	void checkRow(int zeile, int spalte, int neueSpalte) {
		// wenn in der letzten Spalte und die Zeile voll ist
		
		if (spalte == n-1 && zeileVoll(zeile)) {
			int[] z = new int[n];
			for (int i=0; i<n; i++) {
				enableText(rate[zeile][i], false);
				// The next row is opened only if one exists.
				if (zeile < vers-1) {
					enableText(rate[zeile+1][i], true);
				}
				z[i] = Integer.parseInt(rate[zeile][i].getText());
			}
			int[] r = richtige(z);
			// richtige() has already advanced versuch_nummer, which showCount() relies on.
			if (showNachricht) {
				computer.showCount();
			}
			// The game ends on a full match or when the last of the vers rows has been scored.
			if ((r[0] == n && r[1] == n) || versuch_nummer == vers) {
				gewonnen(r[0] == n && r[1] == n);
				return;
			}
			// The computer's next guess is made inside this call. Its update() calls come back
			// into checkRow, so a computer game runs as nested calls until gewonnen() ends it.
			if (compi && computer != null) {
				computer.stateChanged(null);
			}
		} else {
			// Wraps to column 0 after the last column while the row is not complete; for n 4,
			// column 3 goes to 4 % 4 = 0.
			rate[zeile][neueSpalte % n].requestFocus();
		}
	}

	
	/**
	 * Setzt die geheime Zahl in die Felder <code>verborgene[]</code>.
	 */
	private void verborg() {
		for (int i=0; i<n; i++) {
			verborgene[i].setForeground(c[zahl[i]]);
			verborgene[i].setText("" + zahl[i]);
		}
	}
	
	/**
	 * Spiel gewonnen bzw. verloren. Zeigt die geheime Zahl an,
	 * uebergibt Spielzeit und Versuche an den Neu-Dialog und
	 * startet ein neues Spiel.
	 */
	private void gewonnen(boolean gewonnen) {
		
		verborg();
		
		String sek = " " + resources.getString("ergebnis.sekunden");
		// zeit changes here from the start time to the elapsed seconds. Above 600 seconds the time
		// is shown in whole minutes, so 750 s gives 12.5 and prints 12.
		zeit = (System.currentTimeMillis() - zeit) / 1000.0;
		if (zeit > 600.0) {
			zeit = zeit / 60.0;
			sek = " " + resources.getString("ergebnis.minuten");
		}
		// Integer percentage of the allowed tries; 7 of 11 gives 63%.
		String vs = " " + versuch_nummer + " (" + ((versuch_nummer * 100) / vers) + "%)";
		sek = resources.getString("ergebnis.zeit") + " " + (int)zeit + sek;
		vs = resources.getString("ergebnis.versuche") + vs;

		if (gewonnen) {
			neudialog.setErgebnis(true, sek, vs);
		} else {
			neudialog.setErgebnis(false, sek, vs);
		}
		
		// reset() opens the modal dialog again, so this call returns only after the next game has
		// been set up.
		reset();
	}
	
	/**
	 * Prueft, ob alle Felder einer Zeile ausgefuellt sind.
	 */
	private boolean zeileVoll(int zeile) {
		for (int i=0; i<n; i++) {
			// wenn ein Feld noch leer ist...
			if (rate[zeile][i].getText().trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
	
	// ***********************************************************************
	// innere Klassen
	
	/**
	 * Der Neu-Start-Dialog.
	 */
	private class NeuDialog extends JDialog implements ActionListener {
		
		// Gui-Elemente, die veraendert werden muessen
		
		private JLabel grussLabel;
		private JLabel zeitLabel;
		private JLabel versucheLabel;
		
		// Einstellungen, die der dialog veraendert
		
		/** Der Slider fuer n. */
		JSlider slider;
		/** Wenn ausgewaehlt, so ist der User derjenige, der rät. */
		JRadioButton mensch;
		/** Wenn ausgewaehlt, so wird die Anzahl der noch moeglichen Zahlen angezeigt. */
		JCheckBox nachricht1;
		
		/** Haelt die Instanz des Hilfe-Dialogs fest. */
		private HilfeDialog hilfeDialog = null;
		
		/**
		 * Konstruiert das Fenster ueber das GridBagLayout.
		 */
		public NeuDialog() {
			// This is called from the MasterMind constructor before the panel is in a frame, so
			// the owner found here is null.
			super((Frame)SwingUtilities.getAncestorOfClass(Frame.class, MasterMind.this));
			initGui();
		}
		
		private void initGui() {
			setModal(true);
			setTitle(resources.getString("neudialog.title"));
			// In a stand-alone program, closing this dialog ends the JVM; otherwise the dialog is
			// only disposed.
			if (standAlone) {
				addWindowListener(closer);
			} else {
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			}
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gc =
			    new GridBagConstraints(
			    0,0,
			    3,1,
			    1.0,1.0,
			    GridBagConstraints.CENTER,GridBagConstraints.NONE,
			    new Insets(10,10,0,10),
			    0,0); // ipadx, ipady
			getContentPane().setLayout(gbl);

			JLabel l;
			
			// Gruesse
			grussLabel = l = new JLabel(resources.getString("neudialog.hallo"), SwingConstants.CENTER);
			l.setForeground(Color.green.darker());
			l.setFont(font);
			getContentPane().add(l, gc);
			
			// Regulaere Erklaerung
			gc.gridy = 1;
			zeitLabel = l = new JLabel(resources.getString("neudialog.frage"), SwingConstants.CENTER);
			getContentPane().add(l, gc);
			
			// Wenn Sie gewonnen bzw. verloren haben
			gc.gridy = 2;
			versucheLabel = l = new JLabel("", SwingConstants.CENTER);
			getContentPane().add(l, gc);
			
			/* Slider und eigene Optionen */
			JPanel p = new JPanel(new BorderLayout());
			
			Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			TitledBorder title = BorderFactory.createTitledBorder(loweredetched, resources.getString("neudialog.zahlen"));
			title.setTitleJustification(TitledBorder.LEFT);
			p.setBorder(title);
			
			// The bounds 3 and MAX_ZAHL are the values that the vers switch in reset() handles.
			slider = new JSlider(JSlider.HORIZONTAL, 3, MAX_ZAHL, 3);
			slider.setMajorTickSpacing(2);
			slider.setMinorTickSpacing(1);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			p.add(slider, BorderLayout.CENTER);
			
			gc.gridwidth = 2;
			gc.gridy = 3;
			getContentPane().add(p, gc);
			
			// zweite Spalte: Wer rät
			
			p = new JPanel(new GridLayout(2, 1));
			title = BorderFactory.createTitledBorder(loweredetched, resources.getString("neudialog.wer"));
			title.setTitleJustification(TitledBorder.LEFT);
			p.setBorder(title);
			
			// der Mensch rät
			ButtonGroup bg = new ButtonGroup();
			mensch = new JRadioButton(resources.getString("neudialog.mensch"));
			mensch.setSelected(true);
			bg.add(mensch);
			p.add(mensch);
			
			// der Computer rät
			JRadioButton r = new JRadioButton("Computer");
			p.add(r);
			bg.add(r);
			
			gc.gridx = 2;
			gc.insets = new Insets(10, 0, 0, 10);
			getContentPane().add(p, gc);
			
			// Anzeige der noch moeglichen Zahlen
			
			gc.gridx = 0;
			gc.gridy = 4;
			gc.gridwidth = 3;
			nachricht1 = new JCheckBox(resources.getString("neudialog.nachricht"));
			getContentPane().add(nachricht1, gc);
			
			// Start, Ende und Hilfe
			
			gc.gridx = 0;
			gc.gridy = 5;
			if (standAlone) {
				gc.gridwidth = 1;
			} else {
				gc.gridwidth = 1;
			}
			gc.anchor = GridBagConstraints.EAST;
			gc.insets = new Insets(10, 10, 10, 0);
			
			JButton bu = new JButton(resources.getString("neudialog.start"));
			getContentPane().add(bu, gc);
			getRootPane().setDefaultButton(bu);
			bu.addActionListener(this);
			
			if (standAlone) {
				gc.gridx = 1;
				gc.anchor = GridBagConstraints.WEST;
				bu = new JButton(resources.getString("neudialog.ende"));
				bu.setMnemonic(KeyEvent.VK_ESCAPE);
				getContentPane().add(bu, gc);
				bu.addActionListener(this);
			}
			
			// Hilfe
			gc.gridx = 2;
			gc.gridwidth = 1;
			gc.anchor = GridBagConstraints.WEST;
			gc.insets = new Insets(10, 10, 10, 10);
			
			bu = new JButton(resources.getString("neudialog.help"));
			getContentPane().add(bu, gc);
			bu.addActionListener(this);
			
			pack();
		}
		
		/**
		 * Start verbirgt den Dialog, Ende beendet das Programm,
		 * sonst wird der Hilfe-Dialog angezeigt.
		 */
		public void actionPerformed(ActionEvent evt) {
			// Buttons are told apart by their label, so the start, end and help texts in the
			// resources must all differ.
			if (resources.getString("neudialog.start").equals(((JButton)evt.getSource()).getText())) {
				hide();
			} else if (resources.getString("neudialog.ende").equals(((JButton)evt.getSource()).getText())) {
				System.exit(0);
			} else {
				// Created on first use and then reused. It is not modal, so it can stay open
				// beside this dialog.
				if (hilfeDialog == null) {
					hilfeDialog = new HilfeDialog();
				}
				hilfeDialog.show();
			}
		}
		
		/**
		 * Stellt das Ergebnis des beendeten Spiels dar, wenn der
		 * Dialog das naechste Mal erscheint.
		 *
		 * @param gewonnen wenn <code>true</code>, so wurde gewonnen,
		 * ansonsten verloren
		 * @param sekunden die Spielzeit des beendeten Spiels
		 * @param prozentVersuche die Anzahl der prozentualen Versuche am Spiel
		 */
		public void setErgebnis(boolean gewonnen, String sekunden, String prozentVersuche) {
			String g;
			Color farbe;
			if (gewonnen) {
				g = resources.getString("ergebnis.gewonnen");
				farbe = Color.red;
			} else {
				g = resources.getString("ergebnis.verloren");
				farbe = Color.magenta.darker().darker();
			}
			grussLabel.setForeground(farbe);
			grussLabel.setText(g);
			zeitLabel.setText(sekunden);
			versucheLabel.setText(prozentVersuche);
			pack();
		}
		
	} /* Ende der Klasse NeuDialog */
	
	/**
	 * Zeigt den Hilfetext an.
	 */
	private final class HilfeDialog extends JDialog {
		
		/** Erzeugt das Fenster. */
		public HilfeDialog() {
			super(neudialog);
			setTitle("Master Mind");
			setModal(false);
			getContentPane().setLayout(new BorderLayout(5, 5));
			JTextArea t = new JTextArea(resources.getString("hilfe"), 15, 40);
			t.setLineWrap(true);
			t.setWrapStyleWord(true);
			getContentPane().add(new JScrollPane(t), BorderLayout.CENTER);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
		}
		
	} /* Ende der Klasse HilfeDialog */
	
	/**
	 * Reagiert auf das Schreiben von Zahlen und auf Backspace, Tab und Enter.
	 */
	private class Changer extends KeyAdapter implements FocusListener {
		
		private int zeile;
		private int spalte;
		
		public Changer(int zeile, int spalte) {
			this.zeile = zeile;
			this.spalte = spalte;
		}
		
		/**
		 * Schreibt getippte Ziffern in das Feld; Enter prueft die Zeile.
		 */
		public void keyTyped(KeyEvent evt) {
			char c = evt.getKeyChar();
			if (! rate[zeile][spalte].isEditable()) {
				return; /* Zeile schon ausgewertet bzw. noch nicht dran */
			}
			// A typed digit replaces the field's content and moves on to the next column through
			// checkRow().
			if (c >= '0' && c <= '9') {
				update(c - '0', zeile, spalte);
				evt.consume(); /* der Text wurde schon von update() gesetzt */
			} else if (c == '\n') {
				checkRow(zeile, spalte, spalte + 1);
			} else {
				evt.consume(); /* nur Ziffern */
			}
		}
		
		/**
		 * Backspace leert das Feld, bzw. wenn es schon leer ist, das
		 * vorige Feld und setzt den Focus dorthin.
		 * Tab prueft die Zeile bzw. fuehrt in die naechste Spalte.
		 */
		public void keyPressed(KeyEvent evt) {
			if (! rate[zeile][spalte].isEditable()) {
				return; /* Zeile schon ausgewertet bzw. noch nicht dran */
			}
			if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				if (rate[zeile][spalte].getText().length() == 0) {
					// In column 0 this steps back to column n - 1; for n 4, (0 + 3) % 4 = 3.
					rate[zeile][(spalte + n - 1) % n].setText("");
					rate[zeile][(spalte + n - 1) % n].requestFocus();
				} else {
					rate[zeile][spalte].setText("");
				}
				evt.consume();
			} else if (evt.getKeyCode() == KeyEvent.VK_TAB) {
				checkRow(zeile, spalte, spalte + 1);
			}
		}
		
		public void focusGained(FocusEvent evt) {
		}
		
		/**
		 * Prueft die Zeile, wenn das Feld den Focus verliert.
		 */
		public void focusLost(FocusEvent evt) {
			checkRow(zeile, spalte, spalte + 1);
		}

	} /* Ende der Klasse Changer */
	
	/**
	 * Schreibt eine Ziffer in ein Feld und prueft die Zeile.
	 *
	 * @param zahl1 die Zahl zum reinschreiben
	 */
	void update(int zahl1, int zeile, int spalte) {
		rate[zeile][spalte].setForeground(c[zahl1]);
		rate[zeile][spalte].setText("" + zahl1);
		checkRow(zeile, spalte, spalte + 1);
	}
	
	/**
	 * Der Computer als Mitspieler bzw. Hinweisgeber.
	 * Die ersten Versuche folgen einem festen Muster, danach wird die
	 * kleinste Zahl gewaehlt, die zu allen bisherigen Ergebnissen passt.
	 * Unpassende Zahlen werden nach jedem Versuch gestrichen.
	 */
	 private class Computer extends AbstractAction implements ChangeListener {
	 	
		/** Index des zuletzt ausgewerteten Versuchs, -1 wenn noch keiner. */
		private int zuletzt_ausgewertet = -1;
		/** Kleinste Zahl, ab der noch moegliche Zahlen gesucht werden. */
		private int working = 0;
		/** Die noch moeglichen Zahlen; <code>null</code> bis zur ersten Verwendung. */
		private boolean[] compiVersuche = null;
		/** Summe der richtigen Ziffern aller ausgewerteten Versuche. */
		private int alle = 0;
		/** Anzahl der noch moeglichen Zahlen. */
		private int count;
		private int vmax;
		
		/** Initialisiert sofort, wenn der Computer selbst rät.
		 * Sonst bleibt <code>compiVersuche == null</code> bis zur ersten Verwendung.
		 */
		public Computer(boolean active) {
			// Candidates are the numbers 0 to 10^n - 1, with one flag each; for n 7 that is ten
			// million entries.
			this.vmax = (int)Math.pow(10.0, n);
			count = vmax;
			if (active) {
				init();
			}
		}
		
		private void init() {
			compiVersuche = new boolean[vmax];
			for (int i=0; i<vmax; i++) {
				compiVersuche[i] = true;
			}
		}
		
		public synchronized void actionPerformed(ActionEvent evt) {
			checkAuswertung();
			
			// && binds tighter than ||, so the fixed opening covers three guesses unless n is 5,
			// which needs only two (0-4 and 5-9). The opening is skipped once the right digits of
			// all evaluated guesses add up to n.
			if ((versuch_nummer < 3 && n != 5 ||
			     versuch_nummer < 2)
			&&
			    alle != n) {
			
				anfang();
			} else {
				// Advances to the lowest candidate still possible; that candidate is the guess
				// that gets played.
				while (working < vmax && ! compiVersuche[working]) {
					working++;
				}
				if (working >= vmax) {
					throw new InternalError("No solution found.");
				}
				int ii = working;
				// Digit j of the candidate, counted from the units digit, goes into column j; for
				// n 3, candidate 47 fills 7, 4, 0. The computer == this test stops writing once a
				// finished game has created a new Computer inside update().
				for (int j=0; j<n && computer == this; j++) { /* nur im eigenen Spiel */
					update(stelle(ii,j), versuch_nummer, j);
				}
			}
		}
		
		private void checkAuswertung() {
			// The table is built on first use when the player guesses, so a hint can be asked for
			// at any time.
			if (compiVersuche == null) {
				init();
			}
			
			/* Ausgewertete einbeziehen */
			for (int i=zuletzt_ausgewertet+1; i<versuch_nummer; i++) {
				auswertung(i);
			}
			zuletzt_ausgewertet = versuch_nummer - 1;
		}
		
		void showCount() {
			checkAuswertung();
			if (showNachricht) {
				// Row versuch_nummer - 1 is the one richtige() has just scored.
				nachricht[versuch_nummer - 1].setText("" + count);
			}
		}
		
		/**
		 * Wertet den Versuch in Zeile v aus und streicht die
		 * dazu nicht passenden Zahlen.
		 */
		private void auswertung(int v) {
			int[] z = new int[n];
			for (int j=0; j<n; j++) {
				z[j] = Integer.parseInt(rate[v][j].getText());
			}
			int r = Integer.parseInt(ergebnis[v][0].getText());
			int rp = Integer.parseInt(ergebnis[v][1].getText());
			killversuch(vmax, z, r, rp);
			// alle sums r over all evaluated rows; actionPerformed compares it with n to leave the
			// fixed opening.
			alle += r;
		}
		
		/**
		 * Macht einen der festen Anfangsversuche.
		 */
		private void anfang() {
			int[] z = new int[n];
			switch (n) {
			case 3:
				for (int i=0; i<n; i++) {
					// For n 3 the guesses are 0,1,2, then 3,4,5, then 6,7,8.
					z[i] = i + versuch_nummer * n;
				}
				break;
			case 4:
				for (int i=0; i<n; i++) {
					z[i] = i + versuch_nummer * n;
					// The third guess 8,9,10,11 becomes 8,9,8,9, which keeps every digit within 0
					// to 9.
					if (z[i] == 10) z[i] = 8;
					if (z[i] == 11) z[i] = 9;
				}
				break;
			case 5:
				for (int i=0; i<n; i++) {
					z[i] = i + versuch_nummer * n;
				}
				break;
			case 6:
				// n 6 repeats three digits: 0,1,2,0,1,2, then 3,4,5,3,4,5, then 6,7,8,6,7,8.
				for (int i=0; i<3; i++) {
					z[i] = i + versuch_nummer * 3;
					z[i+3] = z[i];
				}
				break;
			case 7:
				for (int i=0; i<3; i++) {
					z[i] = i + versuch_nummer * 3;
					z[i+3] = z[i];
				}
				z[6] = z[0];
				/* im dritten Versuch steht die 9 an der letzten Stelle */
				if (versuch_nummer == 2) z[6] = 9;
				break;
			}
	
			// Same guard as in actionPerformed: the last update() of a row can end the game and
			// start a new one.
			for (int i=0; i<n && computer == this; i++) { /* nur im eigenen Spiel */
				update(z[i], versuch_nummer, i);
			}
			
		}
		
		/**
		 * Streicht alle Zahlen, die mit dem Versuch <code>a</code> nicht
		 * <code>r</code> richtige und <code>rp</code> richtig platzierte
		 * Ziffern ergeben.
		 */
		private void killversuch(int vmax1, int[] a, int r, int rp) {
			boolean durchgehend = true;
			versuche:
			for (int i=working; i<vmax1; i++) {
				if (! compiVersuche[i]) {
					continue;
				}
				if (i != gehtnicht) {
					int richt = 0;
					int richtplatz = 0;
					
					/* Erst Stellengleichheit, weil das leicht ist */
					for (int j=0; j<n; j++) {
						if (stelle(i,j) == a[j]) {
							richtplatz++;
						}
					}
					// The cheap check on exact places rejects first, before the digit count.
					if (richtplatz != rp) {
						compiVersuche[i] = false;
						count--;
						if (durchgehend) {
							working++;
						}
						continue;
					}
					
					// These are fresh copies for each candidate, because matching overwrites used
					// digits with gehtnicht. The matching is the same as in richtige(), so
					// candidates are scored exactly like a real guess.
					int zz[] = new int[n];
					int za[] = new int[n];
					for (int j=0; j<n; j++) {
						za[j] = stelle(i,j);
						zz[j] = a[j];
					}
					/* dann die richtigen Ziffern unabhaengig von der Stelle */
					for (int j=0; j<n; j++) {
						for (int k=0; k<n; k++) {
							if (za[k] != gehtnicht && zz[j] == za[k]) {
								richt++;
								// A candidate is dropped as soon as its shared digits exceed r,
								// without finishing the count.
								if (richt > r) {
									compiVersuche[i] = false;
									count--;
									if (durchgehend) {
										working++;
									}
									continue versuche;
								}
								za[k] = gehtnicht;
								zz[j] = gehtnicht;
								break;
							}
						}
					}
					
					if (richt != r || richtplatz != rp) {
						compiVersuche[i] = false;
						count--;
						if (durchgehend) {
							working++;
						}
						continue;
					}
				}
				durchgehend = false;
			}
		}
		
		/**
		 * Liefert die Ziffer an Stelle n von x (0 = Einerstelle).
		 */
		private int stelle(int x, int n) {
			// This n is the digit position 0 to 6 and shadows the field n.
			switch (n) {
			case 0: /* 1 */
				return x % 10;
			case 1: /*10 */
				return (x / 10) % 10;
			case 2: /*100 */
				return (x / 100) % 10;
			case 3: /*1000 */
				return (x / 1000) % 10;
			case 4: /*10000 */
				return (x / 10000) % 10;
			case 5: /*100000 */
				return (x / 100000) % 10;
			case 6: /*1000000 */
				return (x / 1000000) % 10;
			}
			throw new InternalError("illegal stelle");
		}
		
		
		public void stateChanged(ChangeEvent e) {
			// The event is not used, so null is passed on.
			actionPerformed(null);
		}
		
	} /* Ende der Klasse Computer */
	
}
