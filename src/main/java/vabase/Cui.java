package vabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Panel;

public class Cui extends Panel {
  // programme appelant
  protected Frame pere;
  // le calcul piloté par l'interface
  protected Runnable process;

  /**
   * Constructeur
   * @param pere programme appelant
   */
  public Cui(Frame pere) {
    this.pere = pere;
  }

  /**
   * Redispose l'interface et redimensionne toutes les vues qu'elle contient
   */
  public void redimUi() {
    validate();
    redimVues(this);
  }

  /**
   * Redimensionne les vues d'un conteneur, à toute profondeur
   * @param c conteneur à parcourir
   */
  private void redimVues(Container c) {
    for (Component comp : c.getComponents()) {
      if (comp instanceof Cvue) ((Cvue) comp).setNewTaille();
      else if (comp instanceof Container) redimVues((Container) comp);
    }
  }
}
