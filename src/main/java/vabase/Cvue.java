package vabase;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class Cvue extends Canvas {
  // cadre logique de la vue
  public float lLargeur = 1.0f;
  public float lHauteur = 1.0f;
  // marge en pixels autour du cadre
  protected int marge;
  // image tampon et son contexte graphique
  protected Image imBuff;
  protected Graphics grBuff;

  /**
   * Constructeur
   * @param couleurFond : la couleur de fond
   * @param couleurObjets : la couleur des objets
   * @param marge : la marge en pixels
   */
  public Cvue(Color couleurFond, Color couleurObjets, int marge) {
    setBackground(couleurFond);
    setForeground(couleurObjets);
    this.marge = marge;
  }

  /**
   * Change le cadre logique
   * @param largeur : largeur logique
   * @param hauteur : hauteur logique
   */
  public void redimCadre(float largeur, float hauteur) {
    lLargeur = largeur;
    lHauteur = hauteur;
  }

  /**
   * Refait l'image tampon à la taille courante du composant
   */
  public void redimGrBuff() {
    imBuff = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
    grBuff = imBuff.getGraphics();
    grBuff.setColor(getForeground());
  }

  /**
   * Change la taille de la zone d'affichage
   */
  public void setNewTaille() {
    redimGrBuff();
    effaceFond();
    repaint();
  }

  /**
   * Efface l'image tampon par la couleur de fond
   */
  public void effaceFond() {
    grBuff.setColor(getBackground());
    grBuff.fillRect(0, 0, getWidth(), getHeight());
    grBuff.setColor(getForeground());
  }

  /**
   * Abscisse logique vers pixels
   * @param x abscisse logique
   * @return abscisse en pixels
   */
  public int lToRX(float x) {
    return marge + lLongueurToRX(x);
  }

  /**
   * Ordonnée logique vers pixels (vers le bas)
   * @param y ordonnée logique
   * @return ordonnée en pixels
   */
  public int lToRY(float y) {
    return marge + lLongueurToRY(y);
  }

  /**
   * Longueur logique horizontale vers pixels
   * @param l longueur logique
   * @return longueur en pixels
   */
  public int lLongueurToRX(float l) {
    return Math.round(l * (getWidth() - 2 * marge) / lLargeur);
  }

  /**
   * Longueur logique verticale vers pixels
   * @param l longueur logique
   * @return longueur en pixels
   */
  public int lLongueurToRY(float l) {
    return Math.round(l * (getHeight() - 2 * marge) / lHauteur);
  }

  /**
   * Dessine l'image tampon
   * @param g contexte graphique
   */
  public void paint(Graphics g) {
    if (imBuff != null) g.drawImage(imBuff, 0, 0, this);
  }

  /**
   * Dessine sans effacer d'abord
   * @param g contexte graphique
   */
  public void update(Graphics g) {
    paint(g);
  }
}
