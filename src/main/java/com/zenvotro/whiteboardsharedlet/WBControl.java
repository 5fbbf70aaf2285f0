/*
 * Builds a whiteboard tool palette and passes the user's choices on to registered listeners. The
 * constructor fills the name-keyed maps of buttons, toggles, popup items and color swatches, then
 * lays them out in panels. It then attaches one shared ControlActionListener, one MyMouseListener
 * and one ColorHandler to every control. ControlActionListener updates the selection and border
 * state and forwards events through fireActionEvent, while ColorHandler updates m_colorChoice and
 * calls the color listeners. The listener classes and the public setters share m_selectedButton,
 * m_colorChoice and m_lineWidth. The arrow bar switches between a collapsed layout, with only
 * basic tools, and an expanded one with the advanced rows.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroToolTipManager;
import com.zenvotro.util.ui.ImageButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class WBControl extends JPanel implements SharedletView{

    /**
     * Action commands of the buttons that open the three popups; they equal the keys "arrow",
     * "arrow2" and "linepopup" used for those buttons in m_name2Button.
     */
    public static final String OVALPOPUP      =  "arrow";
    public static final String RECTPOPUP      =  "arrow2";
    public static final String LINEWIDTHPOPUP =  "linepopup";
    /**
     * Action commands of the oval and rectangle popup items, also used as their keys in
     * m_name2Item.
     */
    public static final String OVAL = "myOval";
    public static final String RECT = "myRect";
    public static final String FILLEDOVAL = "myFilledOval";
    public static final String FILLEDRECT = "myFilledRect";

    /**
     * Fixed identifier returned by getID.
     */
    private String m_myName;
    /**
     * Renderer handed out by getRenderer for the "application/java" type.
     */
    private SharedletViewRenderer m_myRenderer;
    /**
     * Tool buttons keyed by name; a name whose image fails to load gets no entry. The key stays
     * fixed even when the oval or rect button's action command is changed by a popup choice.
     */
    private Hashtable m_name2Button ;
    /**
     * Font style toggles keyed by "bold", "italic" and "underline".
     */
    private Hashtable m_name2ToggleButton;
    /**
     * Holds both font combos so listener wiring and enabling can loop over them.
     */
    private Vector m_comboList = new Vector();
    /**
     * Kept as a field although it is only filled into the line width popup path; the combo fields
     * below hold the font name and size choices.
     */
    private JComboBox m_lineWidthCombo;
    private JComboBox m_fontNameCombo;
    private JComboBox m_fontSizeCombo;
    private JPopupMenu m_ovalPopup;
    private JPopupMenu m_rectPopup;
    private JPopupMenu m_lineWidthPopup;
    /**
     * Two-way map between swatch labels and their colors; lookups by Color use its
     * equals/hashCode, so any Color with the same RGBA value finds the swatch.
     */
    private Hashtable m_label2Color;
    private Hashtable m_color2Label;
    /**
     * Oval and rectangle popup items keyed by OVAL, FILLEDOVAL, RECT and FILLEDRECT.
     */
    private Hashtable m_name2Item;
    /**
     * Line width popup items keyed by the width as a string, for example "3"; m_item2LineWidth is
     * the inverse map, because all these items share one action command.
     */
    private Hashtable m_lineWidth2Item;
    private Hashtable m_item2LineWidth;
    /**
     * Current drawing color; it starts black, which is the first swatch, so the initial lookup in
     * m_color2Label succeeds.
     */
    private Color m_colorChoice = Color.black;

    /**
     * Currently highlighted tool button, or null before any tool is chosen or after
     * setSelectAndCutEnabled drops a select or cut selection.
     */
    private JButton m_selectedButton = null;
    private JPanel m_basicToolPanel;
    private JPanel m_advancedToolPanel;
    private JPanel m_colorPanel;
    private JPanel m_fontPanel;
    private JPanel m_seperator;
    private JPanel m_arrowPanel;
    /**
     * Toggle bar at the bottom that shows or hides the advanced rows.
     */
    ImageButton m_arrowButton;
    /**
     * Widths offered in the popup; index i pairs with the image linewidth(i+1).gif, so width 9
     * uses linewidth4.gif.
     */
    private int[] m_lineWidths = {1, 3, 5, 9};
    /**
     * Current width; set to the first entry, 1, in initialAdvancedToolPanel.
     */
    private int m_lineWidth;
    /**
     * Remembered enablement of the line width controls, restored by setControlEnabled(true); it
     * starts false, so those controls begin disabled.
     */
    private boolean m_lineWidthEnabled = false;

    //0 color is black
    //1 color is red
    //2 color is yellow
    //3 color is green
    //4 color is light blue
    //5 color is blue
    //6 color is purple
    //7 color is brown
    private Vector m_colorLabels = new Vector();
    /**
     * ColorSelectionListeners notified by ColorHandler, in registration order.
     */
    private Vector m_colorListener = new Vector();
    /**
     * ActionListeners notified by fireActionEvent, in registration order.
     */
    private Vector m_actionListener = new Vector();
    /**
     * Single listener instances that addListeners attaches to every relevant control.
     */
    private ColorHandler m_myColorHandler = new ColorHandler(this);
    private ControlActionListener m_myControlActionListener = new ControlActionListener();
    private MyMouseListener m_myMouseListener = new MyMouseListener(this);


    /**
     * Order matters: initialButton must run first because every later step looks up its buttons;
     * initialPopupMenu must come before initialAdvancedToolPanel, which reads m_lineWidth2Item;
     * addListeners runs last so that all popup items exist.
     */
    public WBControl() {
        m_myName = "Whiteboard Control";
        m_myRenderer = new JavaViewRenderer(this, this);
        initialButton();
        setButtonToolTip();
        initialPopupMenu();

        initialBasicToolPanel();
        initialAdvancedToolPanel();
        initialColorPanel();
        initialSeperator();
        initialArrowPanel();
        initialFontPanel();

        // 140x40 is the collapsed height; switchOnAdvancedPanel raises it to 150 and
        // switchOffAdvancedPanel restores 40.
        this.setPreferredSize(new Dimension(140, 40));
        m_basicToolPanel.setPreferredSize(new Dimension(140, 25));
        m_advancedToolPanel.setPreferredSize(new Dimension(140, 25));
        m_colorPanel.setPreferredSize(new Dimension(140, 18));
        m_fontPanel.setPreferredSize(new Dimension(140, 54));
        m_seperator.setPreferredSize(new Dimension(140, 10));
        m_arrowPanel.setPreferredSize(new Dimension(140, 10));


        // Starts collapsed, with only the basic tool row at row 0 and the arrow bar at row 1; the
        // last four constrain arguments are top, left, bottom and right padding, so the arrow bar
        // gets one pixel above and below.
        this.setLayout(new GridBagLayout());
        constrain(this, m_basicToolPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 0, 0);
        constrain(this, m_arrowPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 1, 0);

        addListeners();
        // With no tool selected yet, this leaves the font controls and color swatches disabled,
        // and the line width buttons follow m_lineWidthEnabled, which is false.
        setControlEnabled(true);
    }

    public String getID() {
        return m_myName;
    }

    /**
     * Serves only the "application/java" type and returns null for any other type string.
     */
    public SharedletViewRenderer getRenderer(String MIMEType){
        if(MIMEType.equals("application/java")){
            return m_myRenderer;
        }else{
            return null;
        }
    }

    /**
     * Builds every button, toggle, combo and swatch from class-relative .gif resources. A load
     * that throws IOException is only logged, and that name is left out of its map.
     */
    public void initialButton(){
        String[] toolButtonName = new String[] {"pen", "line", "text", "clear", "eraser", "selectcut", "select", "oval", "rect", "arrow"};
        m_name2Button = new Hashtable();
        for (int i = 0; i<toolButtonName.length; i++){
            try {
                ImageIcon icon = new ImageIcon(StreamUtil.inputStreamToBytes(WBControl.class.getResourceAsStream(toolButtonName[i] + ".gif")));
                // The description is the tool name; the oval and rect popup handling later copies
                // an icon's description into the button's action command.
                icon.setDescription(toolButtonName[i]);
                JButton button = new JButton(icon);
                button.setActionCommand(toolButtonName[i]);
                // Four pixels are added to each dimension to fit the two-pixel EmptyBorder that
                // clearBorder puts on every side.
                button.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
                clearBorder(button, true);
                button.setFocusPainted(false);
                m_name2Button.put(toolButtonName[i], button);
            } catch (IOException ie) {
                LogManager.err("Whiteboard Control View", "can not load in image file");
            }
        }
        // Depends on arrow.gif having loaded. "arrow2" and "linepopup" reuse the arrow icon; only
        // their action commands differ, and those send clicks to the rect popup and the line width
        // popup.
        JButton button = (JButton)m_name2Button.get("arrow");
        ImageIcon icon = (ImageIcon)button.getIcon();
        button = new JButton(icon);
        button.setActionCommand("arrow2");
        clearBorder(button, true);
        button.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
        button.setFocusPainted(false);
        m_name2Button.put("arrow2", button);
        button = new JButton(icon);
        button.setActionCommand("linepopup");
        button.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
        clearBorder(button, true);
        button.setFocusPainted(false);
        m_name2Button.put("linepopup", button);
        // The line width button starts with no icon; initialAdvancedToolPanel gives it the icon of
        // the current width. Its command "none" makes ControlActionListener return right after
        // clearing the hover borders.
        button = new JButton();
        button.setPreferredSize(new Dimension(25, icon.getIconHeight()+4));
        button.setMinimumSize(new Dimension(25, icon.getIconHeight()+4));
        button.setActionCommand("none");
        clearBorder(button, true);
        button.setFocusPainted(false);
        m_name2Button.put("linewidth", button);


        String[] fontButtonName = new String[] {"bold", "italic", "underline"} ;
        m_name2ToggleButton = new Hashtable();
        for (int i = 0; i<fontButtonName.length; i++){
            try {
                icon = new ImageIcon(StreamUtil.inputStreamToBytes(WBControl.class.getResourceAsStream(fontButtonName[i] + ".gif")));
                icon.setDescription(fontButtonName[i]);
                JToggleButton toggle = new JToggleButton(icon, false);
                toggle.setActionCommand(fontButtonName[i]);
                toggle.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
                clearBorder(toggle, true);
                toggle.setFocusPainted(false);
                m_name2ToggleButton.put(fontButtonName[i], toggle);
            } catch (IOException ie) {
                    LogManager.err("Whiteboard Control View", "can not load in image file");
            }
        }

        // Defaults are index 0 ("Serif") and index 2 of the sizes ("12").
        m_fontNameCombo = new JComboBox(new String[] {"Serif", "Monospaced"});
        m_fontNameCombo.setActionCommand("fontname");
        m_fontNameCombo.setSelectedIndex(0);
        m_fontNameCombo.setPreferredSize(new Dimension(100, 25));
        m_comboList.addElement(m_fontNameCombo);

        m_fontSizeCombo = new JComboBox(new String[] {"8", "10", "12", "16", "18", "20", "24"});
        m_fontSizeCombo.setActionCommand("fontsize");
        m_fontSizeCombo.setSelectedIndex(2);
        m_fontSizeCombo.setPreferredSize(new Dimension(50, 25));
        m_comboList.addElement(m_fontSizeCombo);

        m_label2Color = new Hashtable();
        m_color2Label = new Hashtable();
        // Eight swatch colors, matched by position to color1.gif through color8.gif, since the
        // file number is i+1.
        Color[] colors = new Color[] {new Color(0,0,0),new Color(255,  0, 0), new  Color(255, 255, 0),
        new Color(0,255,0), new Color(51,153,204), new Color(0, 0, 255), new Color(255,0,255), new Color(153,102,51) };


        for(int i = 0; i<colors.length; i++){
            try{
                String fileName = "color" + (i+1) + ".gif";
                ImageIcon colorIcon = new ImageIcon(StreamUtil.inputStreamToBytes(WBControl.class.getResourceAsStream(fileName)));
                JLabel label = new JLabel(colorIcon);
                label.setPreferredSize(new Dimension(colorIcon.getIconWidth()+4, colorIcon.getIconHeight()+4));
                clearBorder(label, true);
                // Both maps and m_colorLabels are filled together, so a color whose image fails to
                // load is absent from all three.
                m_label2Color.put(label, colors[i]);
                m_color2Label.put(colors[i], label);
                m_colorLabels.addElement(label);
            } catch (IOException ie) {
                LogManager.err("Whiteboard Control View", "can not load in image file");
            }
        }
        // Marks the initial black swatch with the label-style lowered border.
        JLabel label = (JLabel)m_color2Label.get(m_colorChoice);
        setSelectedBorder(label, true);
    }

    /**
     * Sets each button's text, which registers it with Swing's shared tooltip manager, then moves
     * it to a separate ZenvotroToolTipManager with a 2000 ms initial delay. Each arrow button gets
     * the same text as the shape button it opens a popup for.
     */
    private void setButtonToolTip(){
        ToolTipManager defaultToolTipManager = ToolTipManager.sharedInstance();
        ZenvotroToolTipManager myToolTipManager  = new ZenvotroToolTipManager();
        myToolTipManager.setInitialDelay(2000);

        JButton button = (JButton)(m_name2Button.get("pen"));
        button.setToolTipText("Pen");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("line"));
        button.setToolTipText("Line");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("text"));
        button.setToolTipText("Text");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("selectcut"));
        button.setToolTipText("Cut");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("clear"));
        button.setToolTipText("Clear All");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("select"));
        button.setToolTipText("Selector");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("oval"));
        button.setToolTipText("Oval");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("rect"));
        button.setToolTipText("Rectangle");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("linewidth"));
        button.setToolTipText("Line Width");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("linepopup"));
        button.setToolTipText("Line Width");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("arrow2"));
        button.setToolTipText("Rectangle");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);
        button = (JButton)(m_name2Button.get("arrow"));
        button.setToolTipText("Oval");
        defaultToolTipManager.unregisterComponent(button);
        myToolTipManager.registerComponent(button);

        // Only bold and italic get tooltips here; the underline toggle is left as it is.
        JToggleButton toggle = (JToggleButton)(m_name2ToggleButton.get("bold"));
        toggle.setToolTipText("Bold");
        defaultToolTipManager.unregisterComponent(toggle);
        myToolTipManager.registerComponent(toggle);
        toggle = (JToggleButton)(m_name2ToggleButton.get("italic"));
        toggle.setToolTipText("Italic");
        defaultToolTipManager.unregisterComponent(toggle);
        myToolTipManager.registerComponent(toggle);

    }


    /**
     * Builds the oval, rectangle and line width popups; it must run after initialButton because
     * the first oval and rect items reuse those buttons' icons.
     */
    public void initialPopupMenu(){
        m_ovalPopup = new JPopupMenu();
        m_name2Item = new Hashtable();
        // This one FlowLayout with zero gaps is shared by every item, so each item's label sits
        // centered with no spacing.
        FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
        layout.setHgap(0);
        layout.setVgap(0);


        JButton button = (JButton)m_name2Button.get("oval");
        ImageIcon icon = (ImageIcon)button.getIcon();
        // The unfilled item shows the oval button's own icon, whose description is "oval";
        // choosing it later restores "oval" as the button's action command.
        JLabel label = new JLabel(icon, SwingConstants.CENTER);

        label.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
        JMenuItem item = new JMenuItem();
        item.setLayout(layout);
        // Item size matches the icon plus four pixels, the same sizing as the toolbar buttons.
        item.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
        item.add(label);
        item.setActionCommand(OVAL);
        item.setBackground(Color.white);
        m_name2Item.put(OVAL, item);
        m_ovalPopup.add(item);

        try{
            String imageName = "foval.gif";
            icon = new ImageIcon(StreamUtil.inputStreamToBytes(WBControl.class.getResourceAsStream(imageName)));
            // The description "foval" becomes the oval button's action command when this filled
            // item is chosen.
            icon.setDescription("foval");
            label = new JLabel(icon, SwingConstants.CENTER);
            label.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
            item = new JMenuItem();
            item.setLayout(layout);
            item.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
            item.add(label);
            item.setActionCommand(FILLEDOVAL);
            item.setBackground(Color.white);
            m_name2Item.put(FILLEDOVAL, item);
            m_ovalPopup.add(item);
        }  catch (IOException ie) {
            LogManager.err("Whiteboard Control View", "can not load in image file");
        }

        // pack sizes the popup to its items before its first show.
        m_ovalPopup.pack();

        m_rectPopup = new JPopupMenu();
        button = (JButton)m_name2Button.get("rect");
        icon = (ImageIcon)button.getIcon();
        label = new JLabel(icon, SwingConstants.CENTER);
        label.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
        item = new JMenuItem();
        item.setLayout(layout);
        item.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
        item.add(label);
        item.setActionCommand(RECT);
        item.setBackground(Color.white);
        m_name2Item.put(RECT, item);
        m_rectPopup.add(item);

        try{
            String imageName = "frect.gif";
            icon = new ImageIcon(StreamUtil.inputStreamToBytes(WBControl.class.getResourceAsStream(imageName)));
            // The description "frect" becomes the rect button's action command when this filled
            // item is chosen.
            icon.setDescription("frect");
            label = new JLabel(icon, SwingConstants.CENTER);
            label.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
            item = new JMenuItem();
            item.setLayout(layout);
            item.setPreferredSize(new Dimension(icon.getIconWidth()+4, icon.getIconHeight()+4));
            item.add(label);
            item.setActionCommand(FILLEDRECT);
            item.setBackground(Color.white);
            m_name2Item.put(FILLEDRECT, item);
            m_rectPopup.add(item);
        }  catch (IOException ie) {
            LogManager.err("Whiteboard Control View", "can not load in image file");
        }
        m_rectPopup.pack();


        // Line width popup: every item carries the command "linewidth", so the chosen width is
        // found through m_item2LineWidth. For example, i=1 loads linewidth2.gif and links the item
        // with "3" in both maps.
        m_lineWidthPopup = new JPopupMenu();
        m_lineWidth2Item = new Hashtable();
        m_item2LineWidth = new Hashtable();
        int lines = m_lineWidths.length;
        ImageIcon[] images = new ImageIcon[lines];
        for (int i=0; i<lines; i++){
            String name;
            try{
                name = "linewidth" + (i+1) + ".gif";
                images[i] = new ImageIcon(StreamUtil.inputStreamToBytes(WBControl.class.getResourceAsStream(name)));
                label = new JLabel(images[i], SwingConstants.CENTER);
                label.setPreferredSize(new Dimension(images[i].getIconWidth(), 21));
                item = new JMenuItem();
                item.setLayout(layout);
                item.setBackground(Color.white);
                // The fixed height of 21 keeps every width row the same size whatever the image
                // height.
                item.setPreferredSize(new Dimension(images[i].getIconWidth()+2, 21));
                item.add(label);
                item.setActionCommand("linewidth");
                m_lineWidth2Item.put(Integer.toString(m_lineWidths[i]), item);
                m_item2LineWidth.put(item, Integer.toString(m_lineWidths[i]));
                m_lineWidthPopup.add(item);
            }  catch (IOException ie) {
                LogManager.err("Whiteboard Control View", "can not load in image file");
            }
        }
    }

    /**
     * Builds the strip placed between the color row and the font row when the palette is expanded;
     * it is a non-toggling ImageButton given nine resource entries.
     */
    public void initialSeperator(){
        m_seperator = new JPanel(new GridBagLayout());
        ImageButton seperator = new ImageButton(this.getClass());
        String[] resources = new String[]{"advUp_left.gif", "advUp_mid.gif", "advUp_left.gif", "advUp_left.gif", "advUp_mid.gif", "advUp_left.gif", null, null, null};

        try{
            seperator.setImages(resources);
        }catch(IOException e){
            // A load failure is only logged; the strip is still sized and added.
            LogManager.err("Whiteboard Control View", "can not load in strechable image file"+e);
        }

        seperator.setToggle(false);
        seperator.setPreferredSize(new Dimension(140, 10));
        constrain(m_seperator, seperator, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 0, 0, 0, 0);
        m_seperator.setBorder(null);

    }

    /**
     * Builds the toggling bar that expands and collapses the palette.
     */
    public void initialArrowPanel(){
        m_arrowPanel = new JPanel(new GridBagLayout());
        m_arrowButton = new ImageButton(this.getClass());
        String[] resources = new String[]{"advDwn_left.gif", "advDwn_mid.gif", "advDwn_right.gif", "advUp_left.gif", "advUp_mid.gif", "advUp_right.gif",
                                          null, null, null};


        try{
            m_arrowButton.setImages(resources);
        }catch(IOException e){
            LogManager.err("Whiteboard Control View", "can not load in strechable image file"+e);
        }

        m_arrowButton.setToggle(true);
        m_arrowButton.setPreferredSize(new Dimension(140, 10));
        constrain(m_arrowPanel, m_arrowButton, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 0, 0, 0, 0);
        m_arrowPanel.setBorder(null);
        m_arrowButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                // show or hide the advanced panels
                if(m_advancedToolPanel.getParent() == WBControl.this){
                    switchOffAdvancedPanel();
                }else{
                    switchOnAdvancedPanel();
                }
            }
        });
    }

    /**
     * Removes every advanced row and the arrow bar, then puts the arrow bar back at row 1,
     * directly under the basic tools. Resetting the arrow button's state to 0 keeps its look in
     * step with the collapsed layout, including when this is called from outside.
     */
    public void switchOffAdvancedPanel(){
        removeComponent(this, m_arrowPanel);
        removeComponent(this, m_fontPanel);
        removeComponent(this, m_seperator);
        removeComponent(this, m_colorPanel);
        removeComponent(this, m_advancedToolPanel);
        constrain(this, m_arrowPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 1, 0);
        this.setPreferredSize(new Dimension(140, 40));
        m_arrowButton.setState((short)0);
        // revalidate redoes the GridBag layout after the changes, and repaint clears what the
        // removed rows left on screen.
        this.revalidate();
        this.repaint();

    }

    /**
     * The arrow bar is removed first so it can be added back at row 5, below the advanced tools
     * (row 1), colors (row 2), separator (row 3) and font controls (row 4).
     */
    public void switchOnAdvancedPanel(){

        removeComponent(this, m_arrowPanel);
        constrain(this, m_advancedToolPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 0, 0);
        constrain(this, m_colorPanel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 0, 0);
        constrain(this, m_seperator, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 0, 0);
        constrain(this, m_fontPanel, 0, 4, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 0, 0);
        constrain(this, m_arrowPanel, 0, 5, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0, 1, 0, 1, 0);
        this.setPreferredSize(new Dimension(140, 150));
        this.revalidate();
        this.repaint();
    }

    /**
     * Places the six basic tools in one row, columns 0 to 5, with no stretching or weight.
     */
    public void initialBasicToolPanel(){
        m_basicToolPanel = new JPanel(new GridBagLayout());
        String[] toolName = new String[] {"pen", "eraser", "line", "text", "selectcut", "clear"};
        for (int i = 0; i<toolName.length; i++){
            JButton button = (JButton)m_name2Button.get(toolName[i]);
            constrain(m_basicToolPanel, button, i, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Column order is select, oval, arrow, rect, arrow2, line width and line width arrow, so each
     * arrow sits to the right of the button whose popup it opens.
     */
    public void initialAdvancedToolPanel(){
        m_advancedToolPanel = new JPanel(new GridBagLayout());
        JButton button = (JButton)m_name2Button.get("select");
        constrain(m_advancedToolPanel, button, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        button = (JButton)m_name2Button.get("oval");
        constrain(m_advancedToolPanel, button, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        button = (JButton)m_name2Button.get("arrow");
        constrain(m_advancedToolPanel, button, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        button = (JButton)m_name2Button.get("rect");
        constrain(m_advancedToolPanel, button, 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        button = (JButton)m_name2Button.get("arrow2");
        constrain(m_advancedToolPanel, button, 4, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        // Starts at width 1; its popup item is disabled and greyed to mark it as current, and a
        // disabled menu item fires no action, so the current width cannot be chosen again.
        m_lineWidth = m_lineWidths[0];
        JMenuItem item = (JMenuItem)m_lineWidth2Item.get(Integer.toString(m_lineWidth));
        item.setEnabled(false);
        item.setBackground(Color.lightGray);
        // Index 0 is the JLabel added to the item in initialPopupMenu; its icon becomes the line
        // width button's face.
        JLabel label = (JLabel)(item.getComponent(0));
        button =(JButton)(m_name2Button.get("linewidth"));
        button.setIcon(label.getIcon());
        constrain(m_advancedToolPanel, button, 5, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        button =(JButton)(m_name2Button.get("linepopup"));
        constrain(m_advancedToolPanel, button, 6, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
    }

    /**
     * One column per swatch, in the order the swatch images loaded.
     */
    public void initialColorPanel(){
        m_colorPanel = new JPanel(new GridBagLayout());
        for(int i= 0; i<m_colorLabels.size(); i++){
            JLabel color = (JLabel)m_colorLabels.elementAt(i);
            constrain(m_colorPanel, color, i, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Two rows: "Font:" with the name combo spanning five columns, then "Size:" with the size
     * combo spanning two columns and the bold and italic toggles at columns 3 and 4.
     */
    public void initialFontPanel(){
        m_fontPanel = new JPanel(new GridBagLayout());
        JLabel font = new JLabel("Font:");
        font.setPreferredSize(new Dimension(40, 25));
        constrain(m_fontPanel, font, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        constrain(m_fontPanel, m_fontNameCombo, 1, 0, 5, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);

        JLabel size = new JLabel("Size:");
        size.setPreferredSize(new Dimension(40, 25));
        constrain(m_fontPanel, size, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
        // The padding argument after the two zero weights puts two pixels above the size combo and
        // the toggles.
        constrain(m_fontPanel, m_fontSizeCombo, 1, 1, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 2, 0, 0, 0);
        String[] name = new String[] {"bold", "italic"};
        for (int i=0; i<name.length; i++){
            JToggleButton toggle = (JToggleButton)m_name2ToggleButton.get(name[i]);
            constrain(m_fontPanel, toggle, i+3, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 2, 0, 0, 0);

        }
    }

    /**
     * The container must already use a GridBagLayout, or the cast below throws ClassCastException.
     */
    private void constrain (Container	  container,		// the Container
			    Component	  component,		// the Component
			    int		  grid_x, int grid_y,	// the grid (x,y) position
			    int		  grid_width,		// the number of horizontal grids
							// occupied by the component
			    int		  grid_height,		// height

			    int		  fill,                 // stretch component on grid or not

			    int		  anchor,               /* component alignment (NORTH,
								      NORTHEAST, EAST, SOUTHEAST, SOUTH,
							              SOUTHWEST, WEST, NORTHWEST, CENTER) */
			    double	  weight_x, double weight_y, //weight to resize when expanding
							      // the Container

			    int		  paddingTop,
			    int		  paddingLeft,
			    int		  paddingBottom,
			    int		  paddingRight)
    {
	GridBagConstraints c = new GridBagConstraints();
	c.gridx      = grid_x;
	c.gridy      = grid_y;
	c.gridwidth  = grid_width;
	c.gridheight = grid_height;
        c.fill	     = fill;
	c.anchor     = anchor;
	c.weightx    = weight_x;
	c.weighty    = weight_y;
	// Insets are set only when some padding is positive; otherwise the default zero insets stay.
	if(paddingTop + paddingBottom + paddingLeft+ paddingRight > 0)
	    c.insets     = new Insets(paddingTop, paddingLeft, paddingBottom, paddingRight);
	((GridBagLayout)container.getLayout()).setConstraints(component, c);
	container.add(component);
    }

        /**
         * Removes the component both from the layout's constraint table and from the container;
         * the container must use a GridBagLayout.
         */
        private void removeComponent(Container container, Component component){
        ((GridBagLayout)container.getLayout()).removeLayoutComponent(component);
        container.remove(component);
    }


    /**
     * Handles actions from every button, toggle, combo and popup item. Popup openers and the
     * "none" command return without forwarding. Popup choices fire a new event from the owning
     * button, and other controls forward the original event.
     */
    class ControlActionListener implements ActionListener{
        public void actionPerformed(ActionEvent ae){
            String command = ae.getActionCommand();
            // Clears hover bevels left on the paired split buttons. The non-forced form keeps the
            // selected button's lowered border.
            clearBorder((JButton)m_name2Button.get("arrow"), false);
            clearBorder((JButton)m_name2Button.get("oval"), false);
            clearBorder((JButton)m_name2Button.get("arrow2"), false);
            clearBorder((JButton)m_name2Button.get("rect"), false);
            clearBorder((JButton)m_name2Button.get("linepopup"), false);
            clearBorder((JButton)m_name2Button.get("linewidth"), false);

            if(command.equals("none")){
                return;
            }
            if(command.equals(OVALPOPUP)){
                JButton button = (JButton)ae.getSource();
                // The isShowing check stops a second click from showing the popup again while it
                // is open.
                if(!m_ovalPopup.isShowing()) {
                    JButton oval = (JButton)m_name2Button.get("oval");
                    Point location = oval.getLocation();
                    Dimension size = oval.getSize();
                    // Button locations are relative to m_advancedToolPanel, so showing the popup
                    // relative to that panel places it just under the oval button.
                    m_ovalPopup.show(m_advancedToolPanel, location.x, location.y+size.height);
                    // Both halves keep a raised border while the popup is open, and
                    // MyMouseListener ignores hover changes until it closes.
                    setMouseOverBorder(button, false);
                    setMouseOverBorder(oval, false);
                }
                return;
             }

             if(command.equals(RECTPOPUP)){
                JButton button  = (JButton)ae.getSource();
                if(!m_rectPopup.isShowing()){
                    JButton rect = (JButton)m_name2Button.get("rect");
                    Point location = rect.getLocation();
                    // Same placement as the oval popup, under the rect button.
                    m_rectPopup.show(m_advancedToolPanel, location.x, location.y+rect.getSize().height);
                    setMouseOverBorder(button, false);
                    setMouseOverBorder(rect, false);
                }
                return;
            }

            if(command.equals(LINEWIDTHPOPUP)){
                JButton button  = (JButton)ae.getSource();
                if(!m_lineWidthPopup.isShowing()){
                    JButton line = (JButton)m_name2Button.get("linewidth");
                    Point location = line.getLocation();
                    // Placed under the line width button rather than under the arrow that was
                    // clicked.
                    m_lineWidthPopup.show(m_advancedToolPanel, location.x, location.y+line.getSize().height);
                    setMouseOverBorder(button, false);
                    setMouseOverBorder(line, false);
                }
                return;
            }

            // A shape choice copies the item's icon onto the oval button and uses the icon's
            // description as the command. For example, choosing FILLEDOVAL gives the command
            // "foval", and the forwarded event has the oval button as source and "foval" as
            // command rather than "myFilledOval".
            if(command.equals(OVAL) || command.equals(FILLEDOVAL)){
                JButton oval = (JButton)m_name2Button.get("oval");
                JMenuItem item = (JMenuItem)m_name2Item.get(command);
                JLabel label = (JLabel)(item.getComponent(0));
                ImageIcon icon = (ImageIcon)label.getIcon();
                oval.setIcon(icon);
                oval.setActionCommand(icon.getDescription());
                if (oval != m_selectedButton){
                    setSelectedButton(oval);
                }
                ActionEvent e = new ActionEvent(oval, 0, oval.getActionCommand());
                fireActionEvent(e);
                return;
            }

            // Same as the oval case: choosing FILLEDRECT makes the rect button fire "frect", and
            // choosing RECT makes it fire "rect".
            if(command.equals(RECT) || command.equals(FILLEDRECT)){
                JButton rect  = (JButton)m_name2Button.get("rect");
                JMenuItem item = (JMenuItem)m_name2Item.get(command);
                JLabel label  = (JLabel)(item.getComponent(0));
                ImageIcon icon = (ImageIcon)label.getIcon();
                rect.setIcon(icon);
                rect.setActionCommand(icon.getDescription());
                if (rect != m_selectedButton){
                    setSelectedButton(rect);
                }
                ActionEvent e = new ActionEvent(rect, 0, rect.getActionCommand());
                fireActionEvent(e);
                return;
            }

            // Greys the chosen item, re-enables the previous one, stores the new width and copies
            // the item's icon onto the button. For example, going from 1 to 5 disables item "5",
            // enables item "1" and sets m_lineWidth to 5.
            if(command.equals("linewidth")){
                JMenuItem item = (JMenuItem)(ae.getSource());
                JLabel label = (JLabel)item.getComponent(0);
                item.setEnabled(false);
                item.setBackground(Color.lightGray);
                // The new width is read before the old item is looked up, because m_lineWidth
                // still names the previous width at this point.
                int lineWidth = Integer.parseInt((String)m_item2LineWidth.get(item));
                item = (JMenuItem)m_lineWidth2Item.get(Integer.toString(m_lineWidth));
                item.setEnabled(true);
                item.setBackground(Color.white);
                m_lineWidth = lineWidth;
                JButton button = (JButton)m_name2Button.get("linewidth");
                button.setIcon(label.getIcon());
                // Listeners get the line width button as source and "linewidth" as command, and
                // must call getLineWidth for the value.
                ActionEvent e = new ActionEvent(button, 0, command);
                fireActionEvent(e);
                return;
            }

            // Clicking the already selected tool returns without firing anything. The clear button
            // fires its event but never becomes the selected tool.
            if(ae.getSource() instanceof JButton){
                JButton button = (JButton)(ae.getSource());
                if(m_selectedButton == button) return;
                JButton clear = (JButton)(m_name2Button.get("clear"));
                if(button != clear) setSelectedButton(button);
            }

            // A toggle's border is redrawn here to show its new selected state.
            if(ae.getSource() instanceof JToggleButton){
                JToggleButton toggle = (JToggleButton)(ae.getSource());
                if( toggle.isSelected()){
                    setSelectedBorder(toggle);
                }else{
                    clearBorder(toggle, true);
                }
                toggle.repaint();
            }
            // A combo's event is forwarded only while its popup is open. Changes made with the
            // popup closed, such as those from setFontNameSelectedItem or setFontSizeSelectedItem,
            // are dropped.
            if(ae.getSource() instanceof JComboBox){
                JComboBox combo =  (JComboBox)(ae.getSource());
                if(!combo.isPopupVisible()){
                    return;
                }
            }
            // The original event goes out unchanged, so its command is the button's name, for
            // example "pen" or "bold".
            fireActionEvent(ae);

        }
    }

    /**
     * Swatches are disabled for "selectcut" and enabled for any other tool. The new button gets a
     * darker background and a lowered border, and the previous one gets back the panel's
     * background and an empty border.
     */
    public void setSelectedButton(JButton button){
        if(button.getActionCommand().equals("selectcut")){
            enableColorLabels(false);
        }else{
            enableColorLabels(true);
        }
        button.setBackground(m_basicToolPanel.getBackground().darker());
        setSelectedBorder(button);
        if(m_selectedButton != null){
            m_selectedButton.setBackground(m_basicToolPanel.getBackground());
            clearBorder(m_selectedButton, true);
            m_selectedButton.repaint();
        }
        m_selectedButton = button;
        button.repaint();
    }

    /**
     * A forced call always resets the component to the two-pixel empty border. A non-forced call
     * leaves the selected tool alone so its lowered look survives hover and popup clean-up.
     */
    public void clearBorder(JComponent component, boolean forced){
        if(forced){
            component.setBorder(new EmptyBorder(2, 2, 2, 2));
        }else{
            if(component != m_selectedButton) component.setBorder(new EmptyBorder(2, 2, 2, 2));
        }
    }

    /**
     * Builds a raised bevel from the component's own background, brightened twice for the
     * highlight and darkened twice for the shadow. Disabled components are never changed, and a
     * non-forced call also skips the selected tool.
     */
    public void setMouseOverBorder(JComponent component, boolean forced){
        Color background = component.getBackground();
        Color highlight  = component.getBackground().brighter().brighter();
        Color shadow     = component.getBackground().darker().darker();
        Border b = new BevelBorder(BevelBorder.RAISED, highlight, background, shadow, background);
        if(forced) {
            if(component.isEnabled()){
                component.setBorder(b);
            }
        }else{
            if(component != m_selectedButton){
               if(component.isEnabled()) component.setBorder(b);
            }
        }
    }

    public void setSelectedBorder(JComponent component){
        setSelectedBorder(component, false);
    }

    /**
     * The label form uses highlight and shadow for both the outer and inner edges, giving swatches
     * a stronger frame; buttons use the background for the inner edges.
     */
    public void setSelectedBorder(JComponent component, boolean forLabel){
        Color background = component.getBackground();
        Color highlight  = component.getBackground().brighter().brighter();
        Color shadow     = component.getBackground().darker().darker();
        Border b;
        if(forLabel){
            b = new BevelBorder(BevelBorder.LOWERED, highlight, highlight, shadow, shadow);
        }else{
            b = new BevelBorder(BevelBorder.LOWERED, highlight, background, shadow, background);
        }
        component.setBorder(b);
    }

    /**
     * Calls listeners synchronously, in registration order, on the calling thread.
     */
    public void fireActionEvent(ActionEvent ae){
        for(int i = 0; i<m_actionListener.size(); i++){
            ((ActionListener)m_actionListener.elementAt(i)).actionPerformed(ae);
        }
    }

    /**
     * Swaps which of two items is enabled with a white background and which is disabled and grey.
     */
    public void switchEnable(JMenuItem item1, JMenuItem item2){
        if(item1.isEnabled()){
            item1.setEnabled(false);
            item1.setBackground(Color.lightGray);
            item2.setEnabled(true);
            item2.setBackground(Color.white);
        }else{
            item1.setEnabled(true);
            item1.setBackground(Color.white);
            item2.setEnabled(false);
            item2.setBackground(Color.lightGray);
        }
    }

    /**
     * The Vector allows duplicates, so a listener added twice is notified twice;
     * removeActionListener removes only the first occurrence.
     */
    public void addActionListener(ActionListener al){
        m_actionListener.addElement(al);
    }

    public void removeActionListener(ActionListener al){
        m_actionListener.removeElement(al);
    }

    /**
     * Wires each control once. Buttons, toggles and combos get both the action and hover
     * listeners, swatches get ColorHandler plus hover, and popup items get only the action
     * listener. A second call would register everything again.
     */
    public void addListeners(){
        Enumeration enumeration = m_name2Button.elements();
        while(enumeration.hasMoreElements()){
            JButton button = (JButton)enumeration.nextElement();
            button.addActionListener(m_myControlActionListener);
            button.addMouseListener(m_myMouseListener);
        }
        enumeration = m_name2ToggleButton.elements();
        while(enumeration.hasMoreElements()){
            JToggleButton toggle = (JToggleButton)enumeration.nextElement();
            toggle.addActionListener(m_myControlActionListener);
            toggle.addMouseListener(m_myMouseListener);
        }
        for(int i = 0; i<m_comboList.size(); i++){
            ((JComboBox)(m_comboList.elementAt(i))).addActionListener(m_myControlActionListener);
            ((JComboBox)(m_comboList.elementAt(i))).addMouseListener(m_myMouseListener);
        }
        enumeration = m_label2Color.keys();
        while(enumeration.hasMoreElements()){
            JLabel label = (JLabel)enumeration.nextElement();
            label.addMouseListener(m_myColorHandler);
            label.addMouseListener(m_myMouseListener);
        }
        enumeration = m_name2Item.elements();
        while(enumeration.hasMoreElements()){
            JMenuItem item = (JMenuItem)enumeration.nextElement();
            item.addActionListener(m_myControlActionListener);
        }
        enumeration = m_item2LineWidth.keys();
        while(enumeration.hasMoreElements()){
            JMenuItem item = (JMenuItem)enumeration.nextElement();
            item.addActionListener(m_myControlActionListener);
        }
    }

    /**
     * Enables or disables every tool button. The line width pair gets back its remembered state on
     * enable, and is forced off on disable without changing m_lineWidthEnabled.
     */
    public void setControlEnabled(boolean enable){
        Enumeration enumeration = m_name2Button.elements();
        while(enumeration.hasMoreElements()){
            JButton button = (JButton)enumeration.nextElement();
            button.setEnabled(enable);
        }

        if(enable){
            setLineWidthChooserEnabled(m_lineWidthEnabled);
        }else{
            enableLineWidthButton(false);
        }

        // Font toggles and combos follow enable only while the text tool is selected and are
        // disabled otherwise. For example, setControlEnabled(true) with the pen selected leaves
        // them disabled.
        if(m_selectedButton != m_name2Button.get("text")){
            enumeration = m_name2ToggleButton.elements();
            while(enumeration.hasMoreElements()){
                JToggleButton toggle = (JToggleButton)enumeration.nextElement();
                toggle.setEnabled(false);
            }
            for(int i = 0; i<m_comboList.size(); i++){
                ((JComboBox)(m_comboList.elementAt(i))).setEnabled(false);
            }
        }else{
            enumeration = m_name2ToggleButton.elements();
            while(enumeration.hasMoreElements()){
                JToggleButton toggle = (JToggleButton)enumeration.nextElement();
                toggle.setEnabled(enable);
            }
            for(int i = 0; i<m_comboList.size(); i++){
                ((JComboBox)(m_comboList.elementAt(i))).setEnabled(enable);
            }
        }

        //release color selection buttons
        if(m_selectedButton != null){
            if(!m_selectedButton.getActionCommand().equals("selectcut")){
                enableColorLabels(enable);
            }
        }else{
            enableColorLabels(false);
        }
    }

    /**
     * Disabled swatches are ignored by ColorHandler and get no hover border.
     */
    public void enableColorLabels(boolean enable){
        Enumeration enumeration = m_label2Color.keys();
        while(enumeration.hasMoreElements()){
            JLabel label = (JLabel)enumeration.nextElement();
            label.setEnabled(enable);
        }
    }

    /**
     * Returns the selected entry as shown, for example "Serif" or "12".
     */
    public String getFontType(){
        return (String)m_fontNameCombo.getSelectedItem();
    }

    public String getFontSize(){
        return (String)m_fontSizeCombo.getSelectedItem();
    }

    /**
     * These change the selection programmatically; ControlActionListener does not forward the
     * resulting event because the popup is closed.
     */
    public void setFontNameSelectedItem(String name){
        m_fontNameCombo.setSelectedItem(name);
    }

    public void setFontSizeSelectedItem(String size){
        m_fontSizeCombo.setSelectedItem(size);
    }

    /**
     * property must be a key of m_name2ToggleButton: "bold", "italic" or "underline".
     */
    public boolean isFontPropertySelected(final String property){
        JToggleButton toggle = (JToggleButton)m_name2ToggleButton.get(property);
        return toggle.isSelected();
    }

    /**
     * setSelected fires no ActionEvent, so the border is updated here directly instead of by
     * ControlActionListener.
     */
    public void setFontPropertySelected(final String property, boolean fselected) {
        JToggleButton toggle = (JToggleButton)m_name2ToggleButton.get(property);
        toggle.setSelected(fselected);
        if(fselected) {
            setSelectedBorder(toggle);
        } else {
            clearBorder(toggle, true);
        }
        toggle.repaint();
    }

    public Color getColor(){
        return m_colorChoice;
    }

    /**
     * Moves the selected frame from the old swatch to the new one. An equal color, or one with no
     * swatch such as an eraser stroke's white, does nothing, and no color listeners are called,
     * unlike a click handled by ColorHandler.
     */
    public void setColor(Color c){
        if(!m_colorChoice.equals(c) && m_color2Label.containsKey(c)){
            JLabel before = (JLabel)m_color2Label.get(m_colorChoice);
            clearBorder(before, true);
            m_colorChoice = c;
            JLabel now = (JLabel)m_color2Label.get(m_colorChoice);
            setSelectedBorder(now, true);
        }
    }

    public void addColorSelectionListener(ColorSelectionListener ce){
        m_colorListener.addElement(ce);
    }

    public void removeColorSelectionListener(ColorSelectionListener ce){
        m_colorListener.removeElement(ce);
    }

    /**
     * Sets the font controls directly, without the text-tool condition that setControlEnabled
     * applies.
     */
    public void setFontChooserEnabled(final boolean enable){
        m_fontNameCombo.setEnabled(enable);
        m_fontSizeCombo.setEnabled(enable);
        Enumeration enumeration = m_name2ToggleButton.elements();
        while(enumeration.hasMoreElements()){
            JToggleButton toggle = (JToggleButton)enumeration.nextElement();
            toggle.setEnabled(enable);
        }
        this.repaint();
    }

    /**
     * Mirrors a popup choice without firing any event; width must be one of 1, 3, 5 or 9 because
     * the item is found by its string key. For example, setLineWidth(9) while at 1 greys item "9"
     * and re-enables item "1".
     */
    public void setLineWidth(int width){
        if(m_lineWidth != width){
            JMenuItem item = (JMenuItem)m_lineWidth2Item.get(Integer.toString(width));
            item.setEnabled(false);
            item.setBackground(Color.lightGray);
            JLabel label = (JLabel)(item.getComponent(0));
            item = (JMenuItem)m_lineWidth2Item.get(Integer.toString(m_lineWidth));
            item.setEnabled(true);
            item.setBackground(Color.white);
            m_lineWidth = width;
            JButton button = (JButton)m_name2Button.get("linewidth");
            button.setIcon(label.getIcon());
            // Repaints the popup so the swapped item backgrounds show the next time it opens.
            m_lineWidthPopup.repaint();
        }
    }

    public int getLineWidth(){
        return m_lineWidth;
    }

    /**
     * Gives hover feedback. It ignores selected toggles, anything while a popup is open, disabled
     * buttons and the current color swatch.
     */
    static class MyMouseListener extends MouseAdapter{
        private final WBControl control;

        MyMouseListener(WBControl control) {
            this.control = control;
        }

        public void mouseEntered(MouseEvent e){
            if(e.getSource() instanceof JToggleButton){
                JToggleButton toggle = (JToggleButton)(e.getSource());
                if( toggle.isSelected()){
                    return;
                }
            }
            if( control.m_lineWidthPopup.isShowing() || control.m_ovalPopup.isShowing() || control.m_rectPopup.isShowing() ){
                return;
            }
            if(e.getSource() instanceof JButton){
                JButton button = (JButton)e.getSource();
                if(!button.isEnabled()){
                    return;
                }
            }
            if(e.getSource() instanceof JLabel){
                JLabel label = (JLabel)e.getSource();
                JLabel selectedLabel = (JLabel)control.m_color2Label.get(control.m_colorChoice);
                if(label == selectedLabel) return;
            }
            // Each paired button is highlighted together with its partner: oval with arrow, rect
            // with arrow2, and linewidth with linepopup, so each pair looks like one split
            // control.
            control.setMouseOverBorder((JComponent)e.getSource(), false);
            if(e.getSource() instanceof JButton){
                JButton button = (JButton)e.getSource();
                if(button == control.m_name2Button.get("arrow")){
                    JButton oval = (JButton)(control.m_name2Button.get("oval"));
                    control.setMouseOverBorder(oval, false);
                    return;
                }
                if(button == control.m_name2Button.get("arrow2")){
                    JButton rect = (JButton)(control.m_name2Button.get("rect"));
                    control.setMouseOverBorder(rect, false);
                    return;
                }

                if(button == control.m_name2Button.get("oval")){
                    JButton arrow = (JButton)(control.m_name2Button.get("arrow"));
                    control.setMouseOverBorder(arrow, false);
                    return;
                }
                if(button == control.m_name2Button.get("rect")){
                    JButton arrow2 = (JButton)(control.m_name2Button.get("arrow2"));
                    control.setMouseOverBorder(arrow2, false);
                    return;
                }

                if(button == control.m_name2Button.get("linewidth")){
                    JButton linePopup = (JButton)(control.m_name2Button.get("linepopup"));
                    control.setMouseOverBorder(linePopup, false);
                    return;
                }
                if(button == control.m_name2Button.get("linepopup")){
                    JButton line = (JButton)(control.m_name2Button.get("linewidth"));
                    control.setMouseOverBorder(line, false);
                    return;
                }
            }
        }

        /**
         * Reverses mouseEntered with the non-forced clearBorder, so the selected tool and its
         * lowered border are left alone when the mouse leaves.
         */
        public void mouseExited(MouseEvent e){
            if(e.getSource() instanceof JToggleButton){
                JToggleButton toggle = (JToggleButton)(e.getSource());
                if( toggle.isSelected()){
                    return;
                }
            }
            if( control.m_lineWidthPopup.isShowing() || control.m_ovalPopup.isShowing() || control.m_rectPopup.isShowing() ){
                return;
            }
            if(e.getSource() instanceof JButton){
                JButton button = (JButton)e.getSource();
                if(!button.isEnabled()){
                    return;
                }
            }
            if(e.getSource() instanceof JLabel){
                JLabel label = (JLabel)e.getSource();
                JLabel selectedLabel = (JLabel)control.m_color2Label.get(control.m_colorChoice);
                if(label == selectedLabel) return;
            }
            // Removes the hover border from the source first, then from its partner in the same
            // pairs that mouseEntered highlights.
            control.clearBorder((JComponent)e.getSource(), false);
            if(e.getSource() instanceof JButton){
                JButton button = (JButton)e.getSource();
                if(button == control.m_name2Button.get("arrow")){
                    JButton oval = (JButton)(control.m_name2Button.get("oval"));
                    control.clearBorder(oval, false);
                    return;
                }
                if(button == control.m_name2Button.get("arrow2")){
                    JButton rect = (JButton)(control.m_name2Button.get("rect"));
                    control.clearBorder(rect, false);
                    return;
                }

                if(button == control.m_name2Button.get("oval")){
                    JButton arrow = (JButton)(control.m_name2Button.get("arrow"));
                    control.clearBorder(arrow, false);
                    return;
                }
                if(button == control.m_name2Button.get("rect")){
                    JButton arrow2 = (JButton)(control.m_name2Button.get("arrow2"));
                    control.clearBorder(arrow2, false);
                    return;
                }

                if(button == control.m_name2Button.get("linewidth")){
                    JButton linePopup = (JButton)(control.m_name2Button.get("linepopup"));
                    control.clearBorder(linePopup, false);
                    return;
                }
                if(button == control.m_name2Button.get("linepopup")){
                    JButton line = (JButton)(control.m_name2Button.get("linewidth"));
                    control.clearBorder(line, false);
                    return;
                }
            }
        }
    }

    /**
     * Records the choice so that a later setControlEnabled(true) restores it after the palette is
     * disabled.
     */
    public void setLineWidthChooserEnabled(boolean enabled){
        enableLineWidthButton(enabled);
        m_lineWidthEnabled = enabled;
    }

    /**
     * Enables or disables both halves of the line width control without recording the choice.
     */
    public void enableLineWidthButton(boolean enabled){
        JButton button = (JButton)m_name2Button.get("linewidth");
        button.setEnabled(enabled);
        button = (JButton)m_name2Button.get("linepopup");
        button.setEnabled(enabled);
    }

    /**
     * Chooses a color when a swatch is pressed.
     */
    static class ColorHandler extends MouseAdapter{
        private final WBControl control;

        ColorHandler(WBControl control) {
            this.control = control;
        }

        public void mousePressed(MouseEvent e) {
            // Reacts only to the left button, only on enabled swatches and only when the color
            // changes. setColor runs before the listeners, so getColor already returns the new
            // color inside colorSelected.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                JLabel label = (JLabel)e.getSource();
                if(label.isEnabled()) {
                    Color colorChoice = (Color)control.m_label2Color.get(label);
                    if(control.m_colorChoice.equals(colorChoice)) return;
                    control.setColor(colorChoice);
                    ColorSelectionEvent ce = new ColorSelectionEvent(e.getSource());
                    ce.setColor(colorChoice);
                    for(int i = 0; i<control.m_colorListener.size(); i++){
                        ((ColorSelectionListener)control.m_colorListener.elementAt(i)).colorSelected(ce);
                    }
                }
            }
        }
    }

    /**
     * Shows the clear button as pressed and disables the whole palette through setControlEnabled;
     * passing false restores both. m_selectedButton is left unchanged.
     */
    public void setClearButtonSelected(boolean selected){
        JButton clear = (JButton)m_name2Button.get("clear");
        if(selected){
            clear.setBackground(m_basicToolPanel.getBackground().darker());
            setSelectedBorder(clear);
            setControlEnabled(false);
        }else{
            clear.setBackground(m_basicToolPanel.getBackground());
            clearBorder(clear, true);
            setControlEnabled(true);
        }
        // repaint(10) asks for a repaint within 10 ms.
        this.repaint(10);
    }

    /**
     * When disabling, clears the armed and pressed state of each button's model so none is left
     * drawn as pressed. A select or cut tool that is currently selected is dropped, so
     * m_selectedButton becomes null.
     */
    public void setSelectAndCutEnabled(boolean enabled){
      JButton cut = (JButton)m_name2Button.get("selectcut");
      if(!enabled){
          if(cut.getModel().isPressed()){
              ButtonModel model = cut.getModel();
              model.setArmed(false);
              model.setPressed(false);
          }
      }
      cut.setEnabled(enabled);
      clearBorder(cut, true);

      JButton select = (JButton)m_name2Button.get("select");
      if(!enabled){
          if(select.getModel().isPressed()){
              ButtonModel model = select.getModel();
              model.setArmed(false);
              model.setPressed(false);
          }
      }
      select.setEnabled(enabled);
      clearBorder(select, true);


      JButton clear = (JButton)m_name2Button.get("clear");
      if(!enabled){
          if(clear.getModel().isPressed()){
              ButtonModel model = clear.getModel();
              model.setArmed(false);
              model.setPressed(false);
          }
      }
      clear.setEnabled(enabled);
      clearBorder(clear, true);
      // After this, setControlEnabled sees no selected tool and disables the color swatches.
      if(!enabled && (m_selectedButton == cut || m_selectedButton == select)){
          m_selectedButton.setBackground(m_basicToolPanel.getBackground());
          clearBorder(m_selectedButton, true);
          m_selectedButton = null;
      }
      cut.repaint(10);
      select.repaint(10);
      clear.repaint(10);
  }

    /**
     * No-op; the palette keeps no state tied to activation.
     */
    public void deactivate(){}

    public void activate(){}

    /**
     * No-op; the palette loads nothing from the given URL.
     */
    public void loadDocument(URL url){}

}
