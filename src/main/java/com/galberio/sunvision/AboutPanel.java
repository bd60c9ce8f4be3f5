package com.galberio.sunvision;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Zero-sized spacer panels in a 4x2 GridBagLayout keep the icon and the text column centred
 * horizontally and pinned to the top.
 */
public class AboutPanel extends JPanel
{
  private JPanel panel1;
  private JPanel panel4;
  private JLabel label1;
  private JPanel panel3;
  private JLabel label2;
  private JLabel label3;
  private JLabel label4;
  private JLabel label5;
  private JLabel label6;
  private JLabel label7;
  private JLabel label8;
  private JLabel label9;
  private JLabel label10;
  private JLabel label11;
  private JPanel panel5;
  private JPanel panel14;
  private JPanel panel15;
  private JPanel panel16;
  private JPanel panel2;

  private static final double ASPECT_RATIO=1.3333333333333333; // 4:3
  private static final double SCREEN_AREA_RATIO=0.1; // 10%

  private String titleText;
  /**
   * Length in pixels of the width of a 4:3 area that fits on the screen; it is the base for every
   * margin and for the window size.
   */
  private int screenSize;
  /**
   * Factor applied to vertical sizes and divided out of horizontal ones; it differs from 1.0 only
   * on a 1280x1024 screen.
   */
  private double pixelAspectRatio;
  private Dimension windowSize;

  
  public AboutPanel()
  {
    initialize();

    setLayout(new BorderLayout());
    add(panel1, BorderLayout.CENTER);
    
    // The default icon is set first; each flag checked below replaces it, so if both flags are set
    // the second one's image wins.
    this.label1.setIcon(new ImageIcon(SunVision.class.getResource("images/128/sunglasses.png")));

    if(SunVisionUtil.CONERGY)
        this.label1.setIcon(new ImageIcon(SunVision.class.getResource("images/conergylogot.png")));
    
    if(SunVisionUtil.MXGROUP)
        this.label1.setIcon(new ImageIcon(SunVision.class.getResource("images/mxgroup.png")));

    label2.setText(SunVision.appName);
    label3.setText(SunVision.appVersion);
    label6.setText("System: "+System.getProperty("os.name")+"    Version: "+System.getProperty("os.version")+"    Arch: "+System.getProperty("os.arch"));
    String tmpStr=System.getProperty("java.version");
    // Each property value is cut to 70 characters so one long vendor or version string cannot
    // widen the whole panel.
    if(tmpStr.length()>70) tmpStr=tmpStr.substring(0,70);
    label7.setText("Java runtime version: "+tmpStr);
    tmpStr=System.getProperty("java.vendor");
    if(tmpStr.length()>70) tmpStr=tmpStr.substring(0,70);
    label8.setText("JRE Vendor: "+tmpStr);
    tmpStr=System.getProperty("java.vm.version");
    if(tmpStr.length()>70) tmpStr=tmpStr.substring(0,70);
    label9.setText("Java virtual machine version: "+tmpStr);
    tmpStr=System.getProperty("java.vm.vendor");
    if(tmpStr.length()>70) tmpStr=tmpStr.substring(0,70);
    label10.setText("JVM vendor: "+tmpStr);
    Runtime run=Runtime.getRuntime();
    // Both figures are raw byte counts from the Runtime, read once when the panel is built and not
    // refreshed.
    label11.setText("Memory: "+run.totalMemory()+"    Free: "+run.freeMemory());

  }

  private String getLocalizedText(String text)
  {
    // Returns its argument unchanged, so every "localized" text is the literal passed in.
    return text;
  }

  private void initialize()
  {
    titleText=getLocalizedText("Title");
    // Must run before layoutComponents, because translateMargins reads screenSize and
    // pixelAspectRatio.
    calculateScreenSize();
    calculateWindowSize();
    createComponents();
    initComponents();
    layoutComponents();
 
  }

  private void createComponents()
  {
    panel1=new JPanel();
    panel4=new JPanel();
    label1=new JLabel();
    panel3=new JPanel();
    label2=new JLabel();
    label3=new JLabel();
    label4=new JLabel();
    label5=new JLabel();
    label6=new JLabel();
    label7=new JLabel();
    label8=new JLabel();
    label9=new JLabel();
    label10=new JLabel();
    label11=new JLabel();
    panel5=new JPanel();
    panel14=new JPanel();
    panel15=new JPanel();
    panel16=new JPanel();
    panel2=new JPanel();
  }

  private void initComponents()
  {
    // The texts set to "" here are placeholders; the constructor overwrites them after initialize
    // returns.
    panel1.setLayout(new GridBagLayout());

    panel4.setPreferredSize(new Dimension(0, 0));

    label1.setText(getLocalizedText("")); //$NON-NLS-1$

    panel3.setLayout(new GridBagLayout());

    label2.setText(getLocalizedText("")); //$NON-NLS-1$

    label3.setText(getLocalizedText("")); //$NON-NLS-1$

    label4.setText(getLocalizedText("Copyright (c) 2006-2009")); //$NON-NLS-1$

    label5.setText(getLocalizedText("Sample Works Ltd.")); //$NON-NLS-1$
    // The default company line is replaced when this SunVisionUtil flag is set.
    if(SunVisionUtil.CONERGY)
        label5.setText(getLocalizedText("Demo Energy Ltd.")); //$NON-NLS-1$

    label6.setText(getLocalizedText("")); //$NON-NLS-1$

    label7.setText(getLocalizedText("")); //$NON-NLS-1$

    label8.setText(getLocalizedText("")); //$NON-NLS-1$

    label9.setText(getLocalizedText("")); //$NON-NLS-1$

    label10.setText(getLocalizedText("")); //$NON-NLS-1$

    label11.setText(getLocalizedText("")); //$NON-NLS-1$

    panel5.setPreferredSize(new Dimension(0, 0));

    panel14.setPreferredSize(new Dimension(0, 0));

    panel15.setPreferredSize(new Dimension(0, 0));

    panel16.setPreferredSize(new Dimension(0, 0));

    panel2.setPreferredSize(new Dimension(0, 0));

  }

  private void layoutComponents()
  {
    // In row 0, columns 0 and 3 hold spacers with weightx 1 that share extra width equally. Row 1
    // holds spacers with weighty 1 that take the extra height.
    panel1.add(panel4, new GridBagConstraints(0,0,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(0,0,0,0),0,0));
    panel1.add(label1, new GridBagConstraints(1,0,1,1,0.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    // The text column gets a top margin of 50 and a left margin of 30 in thousandths of
    // screenSize; at screenSize 1440 that gives 72 and 43 pixels.
    panel1.add(panel3, new GridBagConstraints(2,0,1,1,0.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(50,30,0,0),0,0));
    panel1.add(panel5, new GridBagConstraints(3,0,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(0,0,0,0),0,0));
    panel1.add(panel14, new GridBagConstraints(0,1,1,1,1.000,1.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(0,0,0,0),0,0));
    panel1.add(panel15, new GridBagConstraints(1,1,1,1,0.000,1.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(0,0,0,0),0,0));
    panel1.add(panel16, new GridBagConstraints(2,1,1,1,0.000,1.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(0,0,0,0),0,0));
    panel1.add(panel2, new GridBagConstraints(3,1,1,1,1.000,1.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(0,0,0,0),0,0));

    panel3.add(label2, new GridBagConstraints(0,0,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label3, new GridBagConstraints(0,1,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label4, new GridBagConstraints(0,2,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label5, new GridBagConstraints(0,3,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label6, new GridBagConstraints(0,4,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label7, new GridBagConstraints(0,5,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label8, new GridBagConstraints(0,6,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label9, new GridBagConstraints(0,7,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    panel3.add(label10, new GridBagConstraints(0,8,1,1,1.000,0.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
    // Only the last label has weighty 1, so any leftover height in the text column goes below it
    // rather than between the rows.
    panel3.add(label11, new GridBagConstraints(0,9,1,1,1.000,1.000,GridBagConstraints.CENTER,GridBagConstraints.BOTH,translateMargins(2,2,2,2),0,0));
  }

  private static class CustomSeparator extends JComponent
  {
    public CustomSeparator(int orientation)
    {
      setLayout(new GridBagLayout());
      // The separator stretches only along its own orientation and stays centred across the other
      // axis.
      int fill=orientation==SwingConstants.HORIZONTAL?GridBagConstraints.HORIZONTAL:GridBagConstraints.VERTICAL;
      add(new JSeparator(orientation),new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,fill,new Insets(0,0,0,0),0,0));
    }
  }

  private void calculateScreenSize()
  {
    Dimension screenDim=Toolkit.getDefaultToolkit().getScreenSize();
    // For example, 1920x1080 gives min(1440, 1920) = 1440. A 1280x1024 screen gives min(1365,
    // 1280) = 1280, because the 4:3 width of its height is wider than the screen itself.
    screenSize=Math.min(screenDim.height*4/3,screenDim.width);
    pixelAspectRatio=1.0;
    if((screenDim.height==1024)&&(screenDim.width==1280)) pixelAspectRatio=1.0666666666666667;
  }

  private Insets translateMargins(int top, int left, int bottom, int right)
  {
    // The +500 before the integer division by 1000 rounds to the nearest pixel. With screenSize
    // 1280 and factor 1.0667, a top of 50 gives 64*1.0667 = 68, and a left of 30 gives 38/1.0667 =
    // 35.
    top=(int)((screenSize*top+500)/1000*pixelAspectRatio);
    bottom=(int)((screenSize*bottom+500)/1000*pixelAspectRatio);
    left=(int)((screenSize*left+500)/1000/pixelAspectRatio);
    right=(int)((screenSize*right+500)/1000/pixelAspectRatio);
    return new Insets(top,left,bottom,right);
  }

  private void calculateWindowSize()
  {
    // The width and height multiply to SCREEN_AREA_RATIO times screenSize squared, with a
    // width-to-height ratio of ASPECT_RATIO. For screenSize 1440 this gives 1440*0.3651 = 525 wide
    // and 1440*0.2739 = 394 high.
    int width=(int)(screenSize*Math.sqrt(ASPECT_RATIO*SCREEN_AREA_RATIO)/pixelAspectRatio);
    int height=(int)(screenSize*Math.sqrt(SCREEN_AREA_RATIO/ASPECT_RATIO)*pixelAspectRatio);
    windowSize=new Dimension(width,height);
  }

}
