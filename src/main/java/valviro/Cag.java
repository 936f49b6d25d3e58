package valviro;

import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

public class Cag implements Runnable {
  // l'interface appelante
  private pvcUI ui;
  // la vue du problème
  vuePvc pvcVue;
  // les villes et leur nombre
  Cville[] villes;
  int nbVilles;
  // la population : chaque parcours est une chaîne dont chaque caractère est l'indice d'une ville
  String[] population;
  // la longueur de chaque parcours de la population
  private double[] longueurs;
  float tauxMutation;
  int generation;
  // état du calcul en tâche de fond
  volatile boolean isRunning;
  volatile Thread prThread;
  // paramètres : échelonnage (0 Aucun, 1 Linéaire, 2 Ranking, 3 Sigma), crossover (0 Inversion,
  // 1 CPA), élitisme, affichage du pire parcours
  int echel = 1;
  int cross = 0;
  boolean elitisme = true;
  boolean affPire = false;
  private Random alea = new Random();

  /**
   * Constructeur
   * @param ui interface appelante
   * @param nbVilles nombre de villes
   * @param taillePop taille de la population
   * @param tauxMutation taux de mutation
   */
  public Cag(pvcUI ui, int nbVilles, int taillePop, float tauxMutation) {
    this.ui = ui;
    pvcVue = new vuePvc(this, Color.white, Color.blue);
    setNewPb(nbVilles, taillePop, tauxMutation);
  }

  /**
   * Crée un nouveau problème : des villes au hasard et une population
   * @param nbVilles nombre de villes
   * @param taillePop taille de la population
   * @param tauxMutation taux de mutation
   */
  public synchronized void setNewPb(int nbVilles, int taillePop, float tauxMutation) {
    this.nbVilles = nbVilles;
    this.tauxMutation = tauxMutation;
    villes = new Cville[nbVilles];
    for (int i = 0; i < nbVilles; i++)
      villes[i] = new Cville(alea.nextFloat() * pvcVue.lLargeur, alea.nextFloat() * pvcVue.lHauteur);
    setNewPop(taillePop);
  }

  /**
   * Crée une population de parcours au hasard, partant tous de la ville 0
   * @param taillePop taille de la population
   */
  public synchronized void setNewPop(int taillePop) {
    population = new String[taillePop];
    char[] p = new char[nbVilles];
    for (int i = 0; i < nbVilles; i++) p[i] = (char) i;
    for (int k = 0; k < taillePop; k++) {
      for (int i = nbVilles - 1; i > 1; i--) echange(p, i, 1 + alea.nextInt(i));
      population[k] = new String(p);
    }
    longueurs = calculeLongueurs();
    generation = 0;
  }

  /**
   * Efface la vue et affiche la génération
   */
  public synchronized void initVue() {
    pvcVue.setNewTaille();
    ui.affGeneration();
  }

  /**
   * Lance le calcul en tâche de fond
   */
  public void lancement() {
    isRunning = true;
    prThread = new Thread(this);
    prThread.start();
  }

  /**
   * Arrête le calcul
   */
  public void stop() {
    isRunning = false;
  }

  /**
   * Boucle du calcul : une génération à la fois, tant qu'on est le calcul en cours
   */
  public void run() {
    Thread moi = Thread.currentThread();
    while (isRunning && prThread == moi) {
      synchronized (moi) {
        if (isRunning && prThread == moi) geneSuiv();
      }
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * Calcule la génération suivante
   */
  public synchronized void geneSuiv() {
    int n = population.length;
    double[] f = echelonne(longueurs);
    String[] nouvelle = new String[n];
    int k = 0;
    // élitisme : le meilleur parcours passe tel quel
    if (elitisme) nouvelle[k++] = population[indiceMeilleur(longueurs)];
    while (k < n) {
      String p1 = population[roulette(f)];
      String p2 = population[roulette(f)];
      String[] enfants = (cross == 1) ? cpa(p1, p2) : new String[] {inversion(p1), inversion(p2)};
      for (int i = 0; i < 2 && k < n; i++) nouvelle[k++] = mute(enfants[i]);
    }
    population = nouvelle;
    longueurs = calculeLongueurs();
    generation++;

    double moy = 0, var = 0;
    for (double l : longueurs) moy += l / n;
    for (double l : longueurs) var += (l - moy) * (l - moy) / n;
    ui.affDonnees(Math.sqrt(var), longueurs[indiceMeilleur(longueurs)], longueurs[indicePire(longueurs)]);
    affParcours();
  }

  /**
   * Dessine les villes, le meilleur parcours et, si demandé, le pire
   */
  public synchronized void affParcours() {
    pvcVue.peintFond();
    if (affPire) pvcVue.affParcours(ferme(population[indicePire(longueurs)]), Color.orange);
    pvcVue.affParcours(ferme(population[indiceMeilleur(longueurs)]), pvcVue.getForeground());
    pvcVue.repaint();
  }

  /**
   * @param elitiste true pour garder le meilleur parcours d'une génération à l'autre
   */
  public void setMode(boolean elitiste) {
    elitisme = elitiste;
  }

  /**
   * @param pire true pour afficher aussi le pire parcours
   */
  public void setAffPire(boolean pire) {
    affPire = pire;
    if (generation > 0) affParcours();
  }

  /**
   * @param mode échelonnage : 0 Aucun, 1 Linéaire, 2 Ranking, 3 Sigma
   */
  public void setEchel(int mode) {
    echel = mode;
  }

  /**
   * @param mode crossover : 0 Inversion, 1 CPA
   */
  public void setCross(int mode) {
    cross = mode;
  }

  /**
   * Longueur du parcours fermé (retour à la ville de départ)
   * @param parcours le parcours
   * @return sa longueur euclidienne
   */
  double longueur(String parcours) {
    double l = 0;
    for (int i = 0; i < nbVilles; i++) {
      Cville a = villes[parcours.charAt(i)];
      Cville b = villes[parcours.charAt((i + 1) % nbVilles)];
      l += Math.hypot(a.x - b.x, a.y - b.y);
    }
    return l;
  }

  private double[] calculeLongueurs() {
    double[] l = new double[population.length];
    for (int i = 0; i < l.length; i++) l[i] = longueur(population[i]);
    return l;
  }

  private int indiceMeilleur(double[] l) {
    int m = 0;
    for (int i = 1; i < l.length; i++) if (l[i] < l[m]) m = i;
    return m;
  }

  private int indicePire(double[] l) {
    int m = 0;
    for (int i = 1; i < l.length; i++) if (l[i] > l[m]) m = i;
    return m;
  }

  /**
   * Qualité de chaque parcours suivant l'échelonnage choisi
   * @param l longueurs des parcours
   * @return qualités, positives ou nulles
   */
  private double[] echelonne(double[] l) {
    int n = l.length;
    double[] f = new double[n];
    if (echel == 2) {
      // ranking : 1 pour le plus long, n pour le plus court
      Integer[] ordre = new Integer[n];
      for (int i = 0; i < n; i++) ordre[i] = i;
      Arrays.sort(ordre, (a, b) -> Double.compare(l[b], l[a]));
      for (int r = 0; r < n; r++) f[ordre[r]] = r + 1;
      return f;
    }
    double moy = 0, max = 0, var = 0;
    for (int i = 0; i < n; i++) {
      f[i] = 1.0 / l[i];
      moy += f[i] / n;
      max = Math.max(max, f[i]);
    }
    for (int i = 0; i < n; i++) var += (f[i] - moy) * (f[i] - moy) / n;
    for (int i = 0; i < n; i++) {
      // linéaire : la moyenne reste, le meilleur vaut deux fois la moyenne
      if (echel == 1 && max > moy) f[i] = moy + (f[i] - moy) * moy / (max - moy);
      // sigma : troncature à la moyenne moins deux écarts types
      else if (echel == 3) f[i] -= moy - 2 * Math.sqrt(var);
      f[i] = Math.max(0, f[i]);
    }
    return f;
  }

  /**
   * Sélection par roulette
   * @param f qualités
   * @return l'indice choisi
   */
  private int roulette(double[] f) {
    double total = 0;
    for (double q : f) total += q;
    if (total <= 0) return alea.nextInt(f.length);
    double r = alea.nextDouble() * total;
    for (int i = 0; i < f.length; i++) {
      r -= f[i];
      if (r < 0) return i;
    }
    return f.length - 1;
  }

  /**
   * Deux points de coupe au hasard, hors de la ville de départ
   * @return {début, fin} inclus
   */
  private int[] coupes() {
    int a = 1 + alea.nextInt(nbVilles - 1), b = 1 + alea.nextInt(nbVilles - 1);
    return new int[] {Math.min(a, b), Math.max(a, b)};
  }

  /**
   * Inversion : les villes entre deux points de coupe en ordre inverse
   * @param p parent
   * @return enfant
   */
  private String inversion(String p) {
    int[] c = coupes();
    return p.substring(0, c[0]) + new StringBuilder(p.substring(c[0], c[1] + 1)).reverse() + p.substring(c[1] + 1);
  }

  /**
   * Croisement partiellement appliqué
   * @param p1 premier parent
   * @param p2 second parent
   * @return les deux enfants
   */
  private String[] cpa(String p1, String p2) {
    int[] c = coupes();
    return new String[] {cpa(p1, p2, c[0], c[1]), cpa(p2, p1, c[0], c[1])};
  }

  /**
   * L'enfant prend le segment [a, b] de p2 et le reste de p1, les doublons remplacés par la
   * correspondance du segment
   */
  private String cpa(String p1, String p2, int a, int b) {
    char[] e = p1.toCharArray();
    for (int k = 0; k < nbVilles; k++) {
      if (k >= a && k <= b) e[k] = p2.charAt(k);
      else {
        char v = p1.charAt(k);
        int m;
        while ((m = p2.indexOf(v, a)) >= 0 && m <= b) v = p1.charAt(m);
        e[k] = v;
      }
    }
    return new String(e);
  }

  /**
   * Mutation : échange de deux villes, avec la probabilité du taux de mutation
   * @param p parcours
   * @return parcours muté ou non
   */
  private String mute(String p) {
    if (alea.nextFloat() >= tauxMutation) return p;
    char[] e = p.toCharArray();
    echange(e, 1 + alea.nextInt(nbVilles - 1), 1 + alea.nextInt(nbVilles - 1));
    return new String(e);
  }

  private static void echange(char[] p, int i, int j) {
    char c = p[i];
    p[i] = p[j];
    p[j] = c;
  }

  /**
   * @param parcours parcours
   * @return le parcours fermé par sa ville de départ
   */
  private static String ferme(String parcours) {
    return parcours + parcours.charAt(0);
  }
}
