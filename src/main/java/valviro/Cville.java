package valviro;

public class Cville {
  // position dans le cadre logique de la vue
  public float x;
  public float y;

  /**
   * Constructeur
   * @param x abscisse
   * @param y ordonnée
   */
  public Cville(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
