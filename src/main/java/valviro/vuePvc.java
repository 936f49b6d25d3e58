package valviro;

import java.awt.Color;

import vabase.Cvue;

public class vuePvc extends Cvue {
    // l'algorithme génétique
    private Cag agPere;
    //La taille des villes en nombre de pixels
    private float tailleVille = 2.0f;

/*************************************** LES CONSTRUCTEURS ***************************************/
    /**
     * Constructeur sans paramètre couleur (noir et bleu par défaut)
     * @param agPere : algorithme génétique contenant la population et les villes
     */
  public vuePvc(Cag agPere)  {
    // The start city is always drawn red in affVille; the other cities take the colour passed here.
    super(Color.black,Color.blue,0);

    // algorithme génétique parent
    this.agPere = agPere;
    // initialisation des parametres de la vue
    redimCadre(50,50);
    // initialisation de la taille des villes en pixels
    setTailleVille();
  }

  /**
   * Constructeur
   * @param agPere : algorithme génétique contenant la population et les villes
   * @param couleurFond : la couleur de fond
   * @param couleurVilles : la couleur des villes
   */
  public vuePvc(Cag agPere, Color couleurFond, Color couleurVilles)  {
    super(couleurFond,couleurVilles,0);
    // algorithme génétique parent
    this.agPere = agPere;
    // initialisation des parametres de la vue
    redimCadre(50,50);
    // initialisation de la taille des villes en pixels
    setTailleVille();
  }

  /**
   * Dessine les villes
   */
  public void affVilles() {
    // ville de départ en rouge
    affVille(agPere.villes[0],true);

    // villes[0] is read unconditionally above, so at least one city is required.
    for (int i=1; i<agPere.nbVilles;i++)
      affVille(agPere.villes[i],false);
  }

  /**
   * dessine une ville
   * @param v la ville à afficher
   * @param depart true si c'est la ville de départ
   */
  public void affVille(Cville v, boolean depart) {
    // couleur de l'objet suivant si c'est la ville de départ
    if (depart) grBuff.setColor(Color.red);
    else grBuff.setColor(getForeground());

    // Each city is drawn as a square of side 2*tailleVille, centred on its logical coordinates.
    grBuff.fillRect(lToRX(v.x-tailleVille),lToRY(v.y-tailleVille),lLongueurToRX(tailleVille*2),lLongueurToRY(tailleVille*2));
  }

  /**
   * affiche un parcours
   * @param parcours : chemin sous forme de chaine de caracteres
   * @param couleur : couleur avec laquelle on affiche le chemin
   */
  public void affParcours(String parcours,Color couleur) {
    // dessine le chemin
    grBuff.setColor(couleur);
    // Each character's code is used as an index into villes, so every code must be below the array
    // length. A path of n characters draws n-1 segments and does not close back to the start. An
    // empty or one-character string draws nothing.
    for (int i=0; i<parcours.length()-1; i++) {
      grBuff.drawLine(lToRX(agPere.villes[parcours.charAt(i)].x),lToRY(agPere.villes[parcours.charAt(i)].y),
                      lToRX(agPere.villes[parcours.charAt(i+1)].x),lToRY(agPere.villes[parcours.charAt(i+1)].y));
    }
  }

  /**
   * Change la taille de la zone d'affichage
   *
   */
  public void setNewTaille() {
    // The buffer is resized first, so the city size and background are computed for the new
    // dimensions.
    redimGrBuff();
    setTailleVille();
    peintFond();
    repaint();
  }

  /**
   * calcul la taille des villes en nombre de pixels (fonction de la taille du panneau d'affichage)
   */
  public void setTailleVille() {
    // This is the smaller of width/350 and height/350. For example, a 700x350 view gives min(2, 1)
    // = 1.
    tailleVille = Math.min(lLargeur/350.0f,lHauteur/350.0f);
  }

  /**
   * Peint le fond par la couleur designee dans la vue
   */
  public void peintFond() {
    effaceFond();
    // Sauvegarde de la couleur d'affichage courante
    Color c = grBuff.getColor();
    grBuff.setColor(this.getBackground());
    grBuff.fillRect(lToRX(0.0f),lToRY(0.0f),lToRX(lLargeur),lToRY(lHauteur));
    // The saved colour is restored before the border is drawn, so the border and cities do not use
    // the background colour.
    grBuff.setColor(c);
    grBuff.drawRect(0,0,lToRX(lLargeur)-1,lToRY(lHauteur)-1);

    // Dessin des villes
    this.affVilles();
  }
}
