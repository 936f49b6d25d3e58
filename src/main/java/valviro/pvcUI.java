package valviro;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import vabase.Cui;

public class pvcUI extends  Cui {
    // atributs de la classe
    Cag ag;

    /**
     * Constructeur
     * @param pere programme appelant
     */
    public pvcUI(pvcLaunch pere) {
    super(pere);
    // Field initialisers run right after super(pere), so ag is built with 20 cities, a population
    // of 100 and a mutation rate of 0.05.
    ag = new Cag (this, nbVillesAg, popAg, mutAg);
    this.process = ag;

    try  {
      // Must run after ag is created, because it adds ag.pvcVue to panelVue.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    }
  // variables générales de paramètres
  int nbVillesAg = 20;
  int popAg = 100;
  float mutAg = 0.05f;
  int echelAg = 1;

  BorderLayout borderLayout1 = new BorderLayout();
  Panel panelVue = new Panel();
  GridLayout gridLayout1 = new GridLayout();
  Panel panel2 = new Panel();
  Button btnGo = new Button();
  Button btnPas = new Button();
  GridLayout gridLayout2 = new GridLayout();
  Panel panel3 = new Panel();
  Panel panel4 = new Panel();
  Button btnNouveau = new Button();
  GridLayout gridLayout3 = new GridLayout();
  Panel panel5 = new Panel();
  GridLayout gridLayout4 = new GridLayout();
  Panel panel6 = new Panel();
  GridLayout gridLayout5 = new GridLayout();
  Label label1 = new Label();
  Label label2 = new Label();
  Label lbGeneration = new Label();
  Label lbSigma = new Label();
  GridLayout gridLayout6 = new GridLayout();
  Label label5 = new Label();
  Label label6 = new Label();
  Label lbMeilleur = new Label();
  Label lbPire = new Label();
  Panel panel7 = new Panel();
  Choice chPop = new Choice();
  Choice chEch = new Choice();
  GridLayout gridLayout7 = new GridLayout();
  Panel panel8 = new Panel();
  Choice chNbVilles = new Choice();
  Choice chCross = new Choice();
  Panel panel9 = new Panel();
  GridLayout gridLayout8 = new GridLayout();
  Panel panel10 = new Panel();
  GridLayout gridLayout9 = new GridLayout();
  Label label9 = new Label();
  Label label10 = new Label();
  Label label11 = new Label();
  Label label12 = new Label();
  Label label13 = new Label();
  Label label14 = new Label();
  TextField txtMutation = new TextField();
  GridLayout gridLayout10 = new GridLayout();
  Panel panel11 = new Panel();
  GridLayout gridLayout11 = new GridLayout();
  Checkbox cbMode = new Checkbox();
  Panel panel12 = new Panel();
  Panel panel13 = new Panel();
  Panel panel14 = new Panel();
  GridLayout gridLayout12 = new GridLayout();
  Checkbox cbAffParcours = new Checkbox();

  /**
   * Initialisation de la fenêtre
   * @exception Exception
   */
  private void jbInit() throws Exception  {
    this.setLayout(borderLayout1);
    panelVue.setBackground(Color.red);
    panelVue.setLayout(gridLayout1);
    btnGo.setLabel("Go");
    btnGo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnGo_actionPerformed(e);
      }
    });
    btnPas.setLabel("Pas à Pas");
    btnPas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnPas_actionPerformed(e);
      }
    });
    panel2.setLayout(gridLayout2);
    this.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        this_componentResized(e);
      }
    });
    gridLayout2.setColumns(4);
    btnNouveau.setLabel("Nouveau");
    btnNouveau.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnNouveau_actionPerformed(e);
      }
    });
    panel4.setLayout(gridLayout3);
    panel3.setLayout(gridLayout4);
    panel6.setLayout(gridLayout5);
    gridLayout5.setRows(2);
    gridLayout5.setColumns(2);
    label1.setText("Gén.");
    label2.setText("Sigma");
    lbGeneration.setAlignment(Label.RIGHT);
    lbGeneration.setText("0");
    lbSigma.setAlignment(Label.RIGHT);
    lbSigma.setText("0");
    panel5.setLayout(gridLayout6);
    gridLayout6.setRows(2);
    gridLayout6.setColumns(2);
    label5.setText("Meilleur");
    label6.setText("Pire");
    lbMeilleur.setAlignment(Label.RIGHT);
    lbMeilleur.setText("0");
    lbPire.setAlignment(Label.RIGHT);
    lbPire.setText("0");
    gridLayout4.setHgap(5);
    panel7.setLayout(gridLayout7);
    gridLayout7.setRows(2);
    gridLayout7.setColumns(1);
    panel9.setLayout(gridLayout8);
    gridLayout8.setColumns(7);
    gridLayout8.setHgap(5);
    panel8.setLayout(gridLayout9);
    gridLayout9.setColumns(6);
    label9.setAlignment(Label.CENTER);
    label9.setText("Nb. villes");
    label10.setAlignment(Label.CENTER);
    label10.setText("Crossover");
    label11.setAlignment(Label.CENTER);
    label11.setText("Population");
    label12.setAlignment(Label.CENTER);
    label12.setText("");
    label13.setAlignment(Label.CENTER);
    label13.setText("Mutation");
    label14.setAlignment(Label.CENTER);
    label14.setText("Op. sélect.");
    panel10.setLayout(gridLayout10);
    panel11.setLayout(gridLayout11);
    cbMode.setLabel("Elitisme");
    cbMode.setState(true);
    cbMode.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        cbMode_itemStateChanged(e);
      }
    });
    chNbVilles.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        chNbVilles_itemStateChanged(e);
      }
    });
    chPop.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        chPop_itemStateChanged(e);
      }
    });
    txtMutation.setText("0.05");
    txtMutation.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent e) {
        txtMutation_textValueChanged(e);
      }
    });
    chEch.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        chEch_itemStateChanged(e);
      }
    });
    gridLayout3.setRows(2);
    gridLayout3.setColumns(3);
    panel13.setLayout(gridLayout12);
    cbAffParcours.setLabel("Vue pire");
    cbAffParcours.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        cbAffParcours_itemStateChanged(e);
      }
    });
    chCross.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        chCross_itemStateChanged(e);
      }
    });
    this.add(panelVue, BorderLayout.CENTER);
    this.add(panel2, BorderLayout.SOUTH);
    panel2.add(panel4, null);
    panel4.add(panel13, null);
    panel13.add(cbAffParcours, null);
    panel4.add(panel12, null);
    panel4.add(panel14, null);
    panel4.add(btnNouveau, null);
    panel4.add(btnGo, null);
    panel4.add(btnPas, null);
    panel2.add(panel3, null);
    panel3.add(panel6, null);
    panel6.add(label1, null);
    panel6.add(lbGeneration, null);
    panel6.add(label2, null);
    panel6.add(lbSigma, null);
    panel3.add(panel5, null);
    panel5.add(label5, null);
    panel5.add(lbMeilleur, null);
    panel5.add(label6, null);
    panel5.add(lbPire, null);
    this.add(panel7, BorderLayout.NORTH);
    panel7.add(panel8, null);
    panel8.add(label9, null);
    panel8.add(label11, null);
    panel8.add(label13, null);
    panel8.add(label14, null);
    panel8.add(label12, null);
    panel8.add(label10, null);
    panel7.add(panel9, null);
    panel9.add(chNbVilles, null);
    panel9.add(chPop, null);
    panel9.add(panel10, null);
    panel10.add(txtMutation, null);
    panel9.add(chEch, null);
    panel9.add(panel11, null);
    panel9.add(chCross, null);
    panel11.add(cbMode, null);
    // Each entry is read with Integer.parseInt, so only integer strings may be added here and in
    // chPop.
    chNbVilles.addItem("8");
    chNbVilles.addItem("12");
    chNbVilles.addItem("20");
    chNbVilles.addItem("30");
    chNbVilles.addItem("50");
    chNbVilles.addItem("75");
    chNbVilles.addItem("127");
    // Index 2 is "20" and chPop index 2 is "100", matching nbVillesAg and popAg. Select() does not
    // fire item events, so setModifParam is not called at startup.
    chNbVilles.select(2);

    chPop.addItem("20");
    chPop.addItem("50");
    chPop.addItem("100");
    chPop.addItem("250");
    chPop.addItem("500");
    chPop.addItem("1000");
    chPop.select(2);

    // setEchel receives the selected index, so this order fixes the codes: 0 Aucun, 1 Linéaire, 2
    // Ranking, 3 Sigma.
    chEch.addItem("Aucun");
    chEch.addItem("Linéaire");
    chEch.addItem("Ranking");
    chEch.addItem("Sigma");
    chEch.select(echelAg);

    // setCross receives the selected index: 0 Inversion, 1 CPA.
    chCross.addItem("Inversion");
    chCross.addItem("CPA");
    chCross.select(0);

    panelVue.add(ag.pvcVue, null);
  }

  /**
   * Action qui a lieu lorsqu'on appuie sur le bouton nouveau
   * @param e evenement
   */
  void btnNouveau_actionPerformed(ActionEvent e)  {
    // interrompre le calcul
    if (ag.isRunning) {
      // Stopping happens while holding the lock on ag.prThread.
      synchronized(ag.prThread) {
        ag.stop();
      }
      // apres avoir arrete le calcul, on relance une nouvelle population
      ag.setNewPop(popAg);

      // on affiche le Go
      this.stopGo();
    }
    else {
      // Si les parametres ont ete modifies
      if (btnNouveau.getLabel() == "Valider") {
        // setModifParam always sets the label to "Valider", so the label is reset on the next line
        // and that order must be kept.
        setModifParam(false);
        btnNouveau.setLabel("Nouveau");
      }
      // On relance une nouvelle population
      ag.setNewPb(nbVillesAg,popAg,mutAg);
    }

    // On efface l'affichage
    ag.initVue();
  }

  /**
   * Action qui a lieu lorsqu'on appuie sur le bouton Go
   * @param e evenement
   */
  void btnGo_actionPerformed(ActionEvent e)     {
    // pour stopper ou lancer le calcul
    this.stopGo();
  }

  /**
   * Stoppe le calcul ou l'initialise
   *
   */
  private void stopGo() {
    // While running, the population, city count, mutation rate and step button are disabled.
    // Selection, crossover, elitism and the "Vue pire" box stay active.
    if (!ag.isRunning) {
      btnGo.setLabel("Stop");
      btnNouveau.setLabel("Nouvelle pop.");
      setInterface(false);

      // Lancement de l'AG
      ag.lancement();
    }
    else {
      btnGo.setLabel("Go");
      btnNouveau.setLabel("Nouveau");
      ag.stop();
      setInterface(true);
    }
  }
  /**
   * Action qui a lieu lorsqu'on appuie sur le bouton Pas à Pas
   * @param e evenement
   */
  void btnPas_actionPerformed(ActionEvent e)     {
    ag.geneSuiv();
  }

  /**
   * Action qui a lieu lorsqu eon redimensionne la fenêtre
   * @param e evenement
   */
  void this_componentResized(ComponentEvent e)     {
    // D'abord redimensionner l'interface
    redimUi();
    // On redessine le parcours
    if (ag.generation > 0) { ag.affParcours(); }
  }

  /**
   * Action a réaliser lorsque le mode élitiste est activé ou désactivé
   * @param e evenement
   */
  void cbMode_itemStateChanged(ItemEvent e)     {
    // Applied to ag at once, without going through "Valider".
    ag.setMode(cbMode.getState());
  }

  /**
   * Action a réaliser lorsque la checkbox correspondant à l'affichage du parcours est activée ou désactivée
   * @param e evenement
   */
  void cbAffParcours_itemStateChanged(ItemEvent e)     {
    ag.setAffPire(cbAffParcours.getState());
  }

  /**
   * Action a réaliser lorsque l'utilisateur change le nombre de villes
   * @param e evenement
   */
  void chNbVilles_itemStateChanged(ItemEvent e)     {
    // A change is only stored here and applied when Nouveau/Valider is pressed. Go stays disabled
    // until then.
    nbVillesAg = Integer.parseInt(chNbVilles.getSelectedItem());
    setModifParam(true);
  }

  /**
   * Action a realiser quand on change la population de départ
   * @param e
   */
  void chPop_itemStateChanged(ItemEvent e) {
    popAg = Integer.parseInt(chPop.getSelectedItem());
    setModifParam(true);
  }

  /**
   * Action a réaliser quand on change le mode d'ordonnancement
   * @param e
   */
  void chEch_itemStateChanged(ItemEvent e) {
    // Takes effect immediately and leaves the Valider state unchanged. The same holds for the
    // crossover choice.
    ag.setEchel(chEch.getSelectedIndex());
  }

  /**
   * Action a réaliser quand on change l'opérateur de crossover
   * @param e
   */
  void chCross_itemStateChanged(ItemEvent e) {
    ag.setCross(chCross.getSelectedIndex());
  }

  /**
   * Action a réaliser lorsqu'on modifie le taux de mutation
   * @param e
   */
  void txtMutation_textValueChanged(TextEvent e) {
    try {
      mutAg = Float.parseFloat(txtMutation.getText());
    }
    catch (NumberFormatException ex) {
      // Any text that does not parse, including an empty field, falls back to 0.05.
      txtMutation.setText(Float.toString(0.05f));
      mutAg = 0.05f;
    }
    // The rate must lie in [0, 1]. For example "1.5" or "-0.1" is replaced by 0.05, while "0" and
    // "1" are accepted.
    if ((mutAg > 1.0f) || (mutAg < 0.0f)) {
      txtMutation.setText(Float.toString(0.05f));
      mutAg = 0.05f;
    }
    setModifParam(true);
  }

  /**
   * Change l'état d'activavilité de l'interface utilisateur
   * @param activer
   */
  public void setInterface(boolean activer) {
    btnPas.setEnabled(activer);
    chPop.setEnabled(activer);
    chNbVilles.setEnabled(activer);
    txtMutation.setEnabled(activer);
  }

  /**
   * Met a jour l'intreface graphique apres que les parametres aient ete modifies
   * @param modif : indique si les paramètres ont été modifiés
   */
  void setModifParam(boolean modif) {
    // With modif true, only Go and the step button end up disabled. The parameter fields are
    // re-enabled just below so the user can keep editing. With modif false, everything is enabled
    // again.
    setInterface(!modif);
    btnGo.setEnabled(!modif);

    // Info montrant que les paramètres ont été modifiés
    if(modif) {
      chNbVilles.setEnabled(modif);
      chPop.setEnabled(modif);
      txtMutation.setEnabled(modif);
    }

    // Changement du label du btnNouveau
    btnNouveau.setLabel("Valider");
  }

  /**
   * Affiche les donnees de la generation courante
   * @param sigma
   * @param meilleur
   * @param pire
   */
  void affDonnees(double sigma, double meilleur, double pire) {
    // Appel a affGeneration car sinon, on a un probleme de valeur en retard
    affGeneration();
    // On affiche sigma toutes les 10 generations
    String sSigma = Double.toString(sigma);
    // Sigma is only refreshed when the generation is a multiple of 10, including 0. Otherwise the
    // previous value stays on screen.
    if(ag.generation%10 == 0) {
      // The text is cut to 10 characters at most. For example "0.123456789012" becomes
      // "0.12345678", and shorter strings are shown whole.
      lbSigma.setText(sSigma.substring(0,Math.min(10,sSigma.length())));
    }
    lbMeilleur.setText(Double.toString(meilleur));
    lbPire.setText(Double.toString(pire));
  }

  /**
   * Affiche le numero de generation courant
   */
  public void affGeneration() {
    lbGeneration.setText(Integer.toString(ag.generation));
  }

}
