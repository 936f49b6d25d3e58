package valviro;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class pvcLaunch extends Frame {
  // l'interface du PVC
  pvcUI ui = new pvcUI(this);

  /**
   * Constructeur : la fenêtre du programme
   */
  public pvcLaunch() {
    super("PVC - algorithme génétique");
    add(ui);
    setSize(760, 560);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  /**
   * Lancement du programme
   * @param args inutilisés
   */
  public static void main(String[] args) {
    new pvcLaunch().setVisible(true);
  }
}
