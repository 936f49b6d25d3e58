/*
 * Drives the travelling-salesman window the way its listeners are driven: a real window is opened
 * before each test, and ActionEvent and ItemEvent objects are sent to its controls on the event
 * dispatch thread. Each test then checks the fields of the Cag behind the interface and the pixels
 * a Robot reads from the screen. Generations run on a background thread and painting is
 * asynchronous, so every helper waits for the event queue and drawing to settle before returning.
 * After each test the computation is stopped before the window is disposed.
 */
package valviro;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Les commandes de la fenêtre, appelées comme le font leurs écouteurs
 */
public class pvcLaunchTest {
  pvcLaunch fenetre;
  pvcUI ui;
  Robot robot;

  @Before
  public void ouvre() throws Exception {
    robot = new Robot();
    // AWT components are built and shown on the event thread, and invokeAndWait blocks until that
    // is done, so fenetre is set before the next line reads it.
    EventQueue.invokeAndWait(() -> { fenetre = new pvcLaunch(); fenetre.setVisible(true); });
    ui = fenetre.ui;
    robot.waitForIdle();
  }

  @After
  public void ferme() throws Exception {
    // Clearing isRunning makes a running generation loop leave at its next check, so no thread
    // keeps drawing into a disposed view.
    ui.ag.stop();
    EventQueue.invokeAndWait(() -> fenetre.dispose());
  }

  /** Attend que les événements en cours, dessins compris, soient traités */
  void attend() throws Exception {
    // Handling queued events can post more, such as repaints, so an empty task is queued three
    // times with short pauses; sync then flushes the toolkit's drawing to the screen.
    for (int i = 0; i < 3; i++) {
      EventQueue.invokeAndWait(() -> { });
      Thread.sleep(30);
    }
    Toolkit.getDefaultToolkit().sync();
  }

  /** @return la génération juste après le clic */
  int clic(Button b) throws Exception {
    // A one-cell array lets the lambda hand back a value; generation is read in the same
    // event-thread task as the click, though a running computation can still add generations.
    int[] gen = new int[1];
    EventQueue.invokeAndWait(() -> {
      b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
      gen[0] = ui.ag.generation;
    });
    attend();
    return gen[0];
  }

  void choisit(Choice c, int i) throws Exception {
    // Selecting a Choice in code notifies no listener, so the ItemEvent a user's selection would
    // cause is dispatched by hand.
    EventQueue.invokeAndWait(() -> {
      c.select(i);
      c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
    });
    attend();
  }

  void coche(Checkbox c, boolean etat) throws Exception {
    EventQueue.invokeAndWait(() -> {
      // Same reason as for choisit: setState alone fires no ItemEvent.
      c.setState(etat);
      c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, etat ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    });
    attend();
  }

  void tape(String texte) throws Exception {
    // No event is dispatched here; the tests then read what the interface made of the new text.
    EventQueue.invokeAndWait(() -> ui.txtMutation.setText(texte));
    attend();
  }

  /** La couleur à l'écran au centre d'une ville */
  Color couleurVille(int i) {
    vuePvc vue = ui.ag.pvcVue;
    // Screen point is the view origin plus lToRX, which adds the margin; with a margin of 10, a
    // width of 420 and lLargeur 1, x = 0.5 maps to 10 + round(0.5 * 400) = 210.
    Point p = vue.getLocationOnScreen();
    Cville v = ui.ag.villes[i];
    return robot.getPixelColor(p.x + vue.lToRX(v.x), p.y + vue.lToRY(v.y));
  }

  /** Attend, deux secondes au plus, que le dessin attendu arrive à l'écran */
  void attendEcran(BooleanSupplier arrive) throws Exception {
    // 40 polls of 50 ms give two seconds; on timeout it returns silently and the caller's own
    // assertion reports the failure.
    for (int k = 0; k < 40 && !arrive.getAsBoolean(); k++) Thread.sleep(50);
  }

  void verifieVille(int i, Color c) throws Exception {
    attendEcran(() -> c.equals(couleurVille(i)));
    assertEquals(c, couleurVille(i));
  }

  /** Le nombre de pixels d'une couleur dans la vue à l'écran */
  int pixels(Color c) {
    // Only exact RGB matches count, so blended edge pixels are left out.
    BufferedImage im = robot.createScreenCapture(new Rectangle(ui.ag.pvcVue.getLocationOnScreen(), ui.ag.pvcVue.getSize()));
    int n = 0;
    for (int x = 0; x < im.getWidth(); x++)
      for (int y = 0; y < im.getHeight(); y++)
        if (im.getRGB(x, y) == c.getRGB()) n++;
    return n;
  }

  void attendGeneration(int min) throws Exception {
    // At most 100 polls of 50 ms, five seconds, before the assertion fails.
    for (int i = 0; i < 100 && ui.ag.generation < min; i++) Thread.sleep(50);
    assertTrue(ui.ag.generation >= min);
  }

  double meilleur() {
    // Recomputes the best length from the routes themselves, independently of what the interface
    // displays.
    return Arrays.stream(ui.ag.population).mapToDouble(ui.ag::longueur).min().getAsDouble();
  }

  /** Chaque parcours est une permutation des villes partant de la ville 0 */
  void verifiePopulation(int taille, int nbVilles) {
    assertEquals(taille, ui.ag.population.length);
    for (String p : ui.ag.population) {
      char[] c = p.toCharArray();
      // Sorting a permutation of 0..n-1 gives 0, 1, ..., n-1, so each sorted char must equal its
      // index.
      Arrays.sort(c);
      for (int i = 0; i < nbVilles; i++) assertEquals(i, c[i]);
      assertEquals(nbVilles, c.length);
      // City 0 must stay first: the shuffle, cut points and mutation in Cag only touch indices
      // from 1 up.
      assertEquals(0, p.charAt(0));
    }
  }

  @Test
  public void demarrage() throws Exception {
    assertEquals("20", ui.chNbVilles.getSelectedItem());
    assertEquals("100", ui.chPop.getSelectedItem());
    assertEquals("0.05", ui.txtMutation.getText());
    assertEquals("Linéaire", ui.chEch.getSelectedItem());
    assertEquals("Inversion", ui.chCross.getSelectedItem());
    assertTrue(ui.cbMode.getState());
    verifiePopulation(100, 20);
    verifieVille(0, Color.red);
    verifieVille(1, Color.blue);
    Rectangle vue = ui.ag.pvcVue.getBounds();
    // The view is cleared to white, so untouched background must cover over nine tenths of it.
    assertTrue(pixels(Color.white) > vue.width * vue.height * 9 / 10);
  }

  @Test
  public void pasAPas() throws Exception {
    clic(ui.btnPas);
    assertEquals(1, ui.ag.generation);
    assertEquals("1", ui.lbGeneration.getText());
    assertEquals(meilleur(), Double.parseDouble(ui.lbMeilleur.getText()), 1e-9);
    assertTrue(Double.parseDouble(ui.lbPire.getText()) >= meilleur());
    // The best route is drawn in the view's foreground colour, blue, over city 0.
    verifieVille(0, Color.blue);
    for (int i = 0; i < 9; i++) clic(ui.btnPas);
    assertNotEquals("0", ui.lbSigma.getText());
  }

  @Test
  public void goStop() throws Exception {
    clic(ui.btnGo);
    assertEquals("Stop", ui.btnGo.getLabel());
    assertEquals("Nouvelle pop.", ui.btnNouveau.getLabel());
    // While running, the step button and the problem settings must be disabled.
    assertFalse(ui.btnPas.isEnabled() || ui.chNbVilles.isEnabled() || ui.chPop.isEnabled() || ui.txtMutation.isEnabled());
    attendGeneration(5);
    clic(ui.btnGo);
    assertEquals("Go", ui.btnGo.getLabel());
    assertTrue(ui.btnPas.isEnabled() && ui.chNbVilles.isEnabled() && ui.chPop.isEnabled() && ui.txtMutation.isEnabled());
    int gen = ui.ag.generation;
    // After Stop, 300 ms without a new generation shows the loop has really ended.
    Thread.sleep(300);
    assertEquals(gen, ui.ag.generation);
  }

  @Test
  public void nouvellePopEnCours() throws Exception {
    clic(ui.btnGo);
    attendGeneration(30);
    Cville[] villes = ui.ag.villes;
    // Nouveau while running restarts the population on the same cities and keeps running.
    assertTrue(clic(ui.btnNouveau) < 30);
    assertSame(villes, ui.ag.villes);
    assertEquals("Stop", ui.btnGo.getLabel());
    attendGeneration(10);
    clic(ui.btnGo);
  }

  @Test
  public void parametres() throws Exception {
    choisit(ui.chNbVilles, 0);
    // Changing a setting must be validated before Go is enabled again; index 0 gives 8 cities and
    // 20 routes.
    assertEquals("Valider", ui.btnNouveau.getLabel());
    assertFalse(ui.btnGo.isEnabled());
    choisit(ui.chPop, 0);
    clic(ui.btnNouveau);
    assertEquals("Nouveau", ui.btnNouveau.getLabel());
    assertTrue(ui.btnGo.isEnabled());
    verifiePopulation(20, 8);
  }

  @Test
  public void mutation() throws Exception {
    tape("0.3");
    assertEquals(0.3f, ui.mutAg, 0);
    for (String faux : new String[] {"abc", "", "1.5", "-0.1"}) {
      tape("0.3");
      tape(faux);
      // The bad input is the assertion message, so a failure names it.
      assertEquals(faux, "0.05", ui.txtMutation.getText());
      assertEquals(faux, 0.05f, ui.mutAg, 0);
    }
    tape("1");
    clic(ui.btnNouveau);
    assertEquals(1f, ui.ag.tauxMutation, 0);
  }

  @Test
  public void operateurs() throws Exception {
    // A mutation rate of 1 mutates every child, so each operator and scaling pair is checked for
    // producing valid permutations.
    tape("1");
    clic(ui.btnNouveau);
    for (int cross = 0; cross < 2; cross++)
      for (int echel = 0; echel < 4; echel++) {
        choisit(ui.chCross, cross);
        choisit(ui.chEch, echel);
        assertEquals(cross, ui.ag.cross);
        assertEquals(echel, ui.ag.echel);
        for (int i = 0; i < 3; i++) clic(ui.btnPas);
        verifiePopulation(100, 20);
      }
    coche(ui.cbMode, false);
    assertFalse(ui.ag.elitisme);
  }

  @Test
  public void elitisme() throws Exception {
    tape("1");
    clic(ui.btnNouveau);
    choisit(ui.chCross, 1);
    double avant = Double.MAX_VALUE;
    for (int i = 0; i < 30; i++) {
      clic(ui.btnPas);
      double m = Double.parseDouble(ui.lbMeilleur.getText());
      // With elitism on by default, the best route is copied unchanged, so the best length can
      // never rise.
      assertTrue(m <= avant);
      avant = m;
    }
  }

  @Test
  public void vuePire() throws Exception {
    clic(ui.btnPas);
    assertEquals(0, pixels(Color.orange));
    coche(ui.cbAffParcours, true);
    attendEcran(() -> pixels(Color.orange) > 0);
    assertTrue(pixels(Color.orange) > 0);
  }

  @Test
  public void redimensionnement() throws Exception {
    clic(ui.btnPas);
    int largeur = ui.ag.pvcVue.getWidth();
    EventQueue.invokeAndWait(() -> fenetre.setSize(1000, 700));
    robot.waitForIdle();
    // The view must grow with the window, and city 0 must still read blue at its rescaled
    // position.
    assertTrue(ui.ag.pvcVue.getWidth() > largeur);
    verifieVille(0, Color.blue);
  }

  @Test
  public void nouveauArrete() throws Exception {
    clic(ui.btnPas);
    clic(ui.btnPas);
    Cville[] villes = ui.ag.villes;
    clic(ui.btnNouveau);
    assertEquals(0, ui.ag.generation);
    assertEquals("0", ui.lbGeneration.getText());
    // Nouveau while stopped makes a new problem: a new city array and generation 0.
    assertNotSame(villes, ui.ag.villes);
    verifieVille(0, Color.red);
  }
}
