/*
 * Provides one editor window that pairs an editable input pane with a read-only output pane, which
 * is fed by a Caml toplevel process started for this window. addCommands cuts the source into
 * phrases ending in ';;' and queues them in commandArray. A 20 ms Swing timer calls
 * sendOneCommand, which writes the next phrase only once the output ends in a '#' prompt and
 * canSend is set. The brListener thread copies the process output back and sets canSend again.
 * commandArray, commandStartArray, expanded and the output highlights stay aligned by index for
 * each sent phrase, and the short, medium and long output modes rewrite the echoes through them.
 */
package belrorel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Each instance owns its own toplevel process, uid, streams, phrase queue and timer. The file and
 * color choosers, the color dialog and colorChangeOK are static, so every window shares them.
 */
public class JCInternalFrame extends JInternalFrame implements DocumentListener
{
 /**
  * Input pane. Cut and paste tag the next undoable edit first: UR_CUT matches the undo label
  * t[CUT] and UR_PASTE matches t[PASTE]. A mouse press resets the type to UR_TYPING.
  */
 class JCTextPane extends JTextPane
 {
  /**
   * Installs the press listener that puts the undo type back to UR_TYPING, so an edit made after a
   * click is not labelled as a cut or a paste.
   */
  public JCTextPane(StyledDocument doc) 
  {
   super(doc);
   addMouseListener (new mouselistener());
  }

  /**
   * When this returns true, the pane is sized to the viewport width and long lines wrap. When it
   * returns false, the pane keeps its preferred width and the scroll pane scrolls sideways. The
   * wrap-input action flips inputLineWrap and calls updateUI so this is asked again.
   */
  public boolean getScrollableTracksViewportWidth () 
  {
   return inputLineWrap;
  }

  public void cut ()
  {
   jcHighlighter.undoManager.setType (JCUndoManager.UR_CUT);
   super.cut ();
  }

  public void paste ()
  {
   jcHighlighter.undoManager.setType (JCUndoManager.UR_PASTE);
   super.paste ();
  }

  /**
   * Each tab is charactersPerTab widths of the character 'w'. Example: if 'w' is 8 px wide and
   * charactersPerTab is 4, the 100 stops fall at 32, 64, … 3200 pixels.
   */
  public void setTabs(int charactersPerTab) 
  {
   FontMetrics fm = getFontMetrics(getFont());
   int charWidth  = fm.charWidth('w');
   int tabWidth   = charWidth * charactersPerTab;
   TabStop[] tabs = new TabStop[100];
   int tab = 0;
   for (int j=0; j < tabs.length; j++) {tab += tabWidth; tabs[j] = new TabStop(tab);}
   TabSet tabSet  = new TabSet(tabs);
   SimpleAttributeSet attributes = new SimpleAttributeSet();
   StyleConstants.setTabSet(attributes, tabSet);
   // The tab stops are applied as paragraph attributes over the current text only. That is why
   // callers run this again after loading, including, indenting or changing the tab width.
   int length = getDocument().getLength();
   getStyledDocument().setParagraphAttributes(0, length, attributes, false);
  }

  class mouselistener implements MouseListener
  {
    public void mouseClicked (MouseEvent e) {}
    public void mouseEntered (MouseEvent e) {}
    public void mouseExited (MouseEvent e) {}

    public void mousePressed (MouseEvent e) 
    {
     jcHighlighter.undoManager.setType (JCUndoManager.UR_TYPING);
    }

    public void mouseReleased (MouseEvent e) {}
  }
 }

 /**
  * Set by commandRange. It is true when the caret lies after the last ';;', so the current range
  * is an unterminated tail. Send writes such a tail straight to the toplevel instead of queuing
  * it.
  */
 public boolean inBuffer;

 /**
  * commandStart and commandEnd bound the phrase under the caret and are recomputed by
  * commandRange. currentCommand indexes the next unsent entry of commandArray. selectedPane is 1
  * for input and 2 for output and picks the pane that copy and select all act on. encoding is the
  * charset used to save, and preferredEncoding is the fallback passed to guessEncoding.
  */
 int toplevel, outputMode, encoding, preferredEncoding, inputFontSize, outputFontSize, spaceNumber, currentCommand, commandStart, commandEnd, selectedPane;
 /**
  * canSend is cleared when a phrase is written and set again by brListener or interrupt. multiline
  * marks that the phrase just sent spans several lines, which changes how brListener handles an
  * OCaml reply. modified is set by document edits and cleared on save. newFile means no path has
  * been chosen yet.
  */
 boolean inputLineWrap, outputLineWrap, running, canSend, modified, newFile, isVertical, multiline, 
 indentFilter, indentAfterIn, useSpaces, useOcamlIndenter, cursorPaneVisible;

 /**
  * uid is the per-launch identifier appended to the names of the handshake and control files in
  * jcUserDir.
  */
 String dir, uid, fileName, inputFontName, outputFontName, homeDir, jcUserDir;

 /**
  * Indexed by the value removeComments returns: 0 is an unclosed comment, 1 a stray end of
  * comment, 2 a string left open inside a comment, and 3 an unclosed string.
  */
 static final String[] errorMessages = {JCFrame.t[JCFrame.UNCLOSEDCOMMENT], JCFrame.t[JCFrame.UNEXPECTEDENDOFCOMMENT], JCFrame.t[JCFrame.UNCLOSEDSTRINGINCOMMENT], JCFrame.t[JCFrame.UNCLOSEDSTRING]};
 static final String sep = File.separator;

 /**
  * Used as the elements of expanded, and as the replace argument of setCharacterAttributes, where
  * they unbox to boolean.
  */
 static final Boolean TRUE 	     	      = new Boolean (true);
 static final Boolean FALSE 	     	      = new Boolean (false);

 static final JCFileFilter fileFilter	      = new JCFileFilter ();
 /**
  * Shared by all windows. Each use sets its selection mode first, because changeCaml switches it
  * to directories only.
  */
 static final JFileChooser fileChooser	      = new JFileChooser ();
 static final JColorChooser colorChooser         = new JColorChooser ();
 static okListenerClass okListener 	      = new okListenerClass ();
 static cancelListenerClass cancelListener       = new cancelListenerClass ();
 /**
  * Written by the shared OK and Cancel listeners and read right after colorDialog.setVisible
  * returns. The dialog is modal, so setVisible blocks until it closes.
  */
 static boolean colorChangeOK;
 static final JDialog colorDialog = JColorChooser.createDialog (new JPanel (), "", true, colorChooser, 
  okListener , cancelListener);
 /**
  * Indexed by the JCHighlighter color constants and handed to jcHighlighter by reference, so
  * replacing an entry and calling updateColor recolors the text. The inputBackground and
  * bufferBackground entries mirror the two fields of the same name.
  */
 Color[] colorTable = new Color[JCHighlighter.COLORCOUNT];

 /**
  * Field initializers run before the constructor body, so the highlighter already exists when
  * textArea1 takes it as its document. The highlighter also holds the undo manager that the edit
  * actions use.
  */
 JCHighlighter jcHighlighter = new JCHighlighter (colorTable, this); 
 JCTextPane textArea1 = new JCTextPane (jcHighlighter);
 JTextArea textArea2;
 JSplitPane splitPane;
 JCFrame frame;
 JLabel cursorLabel;
 Highlighter outputHighlighter;
 DefaultHighlighter.DefaultHighlightPainter outputHighlightPainter;
 Color inputBackgroundColor, bufferBackgroundColor, outputBackgroundColor; 
 /**
  * Repaints the phrase backgrounds. The caret listener queues it with invokeLater, so the
  * attribute change runs after the caret event has finished.
  */
 Runnable updateInputBackground;
 /**
  * Fires sendOneCommandAction every 20 ms on the event thread. It is stopped and dropped on close.
  */
 Timer timer;

 JMenuItem clearOutputMenuItem, interruptMenuItem, stopMenuItem;
 public JMenuItem windowMenuItem;
 JCheckBoxMenuItem cursorPositionMenuItem;
 JCheckBoxMenuItem longOutputMenuItem, mediumOutputMenuItem, shortOutputMenuItem; 
 JCheckBoxMenuItem unixEncodingMenuItem, macEncodingMenuItem, winEncodingMenuItem, utf8EncodingMenuItem, ocamlIndenterMenuItem;

 public UndoActionClass undoAction; 
 public RedoActionClass redoAction; 

 BufferedReader br;
 BufferedWriter bw;
 InputStream is;
 OutputStream os;
 /**
  * Null until launch succeeds, and set back to null by stop and close. br and bw wrap its streams
  * in ISO-8859-1.
  */
 Process camlProcess;

 /**
  * Created on the first Find, and set back to null when the dialog's close button is used.
  */
 findDialog findDlg;

 /**
  * commandArray holds every queued phrase, sent or not. commandStartArray and expanded get one
  * entry per sent phrase, in send order, and the output highlighter gets one highlight per sent
  * phrase. So index i in all of them, and h[i] from getHighlights, describe the same phrase. Clear
  * output and interrupt resize them together.
  */
 Vector<String> commandArray;
 Vector<Integer> commandStartArray;
 Vector<Boolean> expanded;

 Action sendOneCommandAction;

 /**
  * Clamps a negative y to 0, so the title bar is never placed above the top of the desktop.
  */
 public void setBounds (int x, int y, int width, int height)
 {
  super.setBounds (x, y < 0 ? 0 : y, width, height);
 }

 /**
  * The order of steps matters. readConfig fills in the fonts, layout and colors that initPanes and
  * initMenus read. launch comes after initMenus because it enables and disables menu items. The
  * three vectors are created before launch, so brListener and addCommands find them.
  */
 public JCInternalFrame (String file, boolean _newFile, JCFrame f)
 {
  // Passes the title, then sets resizable, closable, maximizable and iconifiable all to true.
  super (file, true, true, true, true);
  setDefaultCloseOperation (JInternalFrame.DISPOSE_ON_CLOSE);
  updateInputBackground = new Runnable ()
  {
   @Override
   public void run ()
   {
    // commandRange recomputes commandStart, commandEnd and inBuffer from the current text and
    // selection before anything is painted.
    commandRange ();
    SimpleAttributeSet attributes = new SimpleAttributeSet ();
    StyleConstants.setBackground (attributes, Color.WHITE);	
    // Every character's background goes back to white first, so the previous phrase's highlight
    // does not linger.
    textArea1.getStyledDocument().setCharacterAttributes (0, textArea1.getDocument().getLength(), attributes, FALSE);
    StyleConstants.setBackground (attributes, inBuffer ? bufferBackgroundColor : inputBackgroundColor);	
    textArea1.getStyledDocument().setCharacterAttributes (commandStart, commandEnd - commandStart, attributes, FALSE);
   }
  };
  fileName   = new String (file);
  frame      = f;
  dir        = frame.dir;
  homeDir    = JCFrame.homeDir;
  jcUserDir  = JCFrame.jcUserDir;
  newFile    = _newFile;
  modified   = false;
  cursorPaneVisible = true;
  findDlg    = null;
  camlProcess= null;
  timer	     = null;
  currentCommand = 0;
  setTitle (fileName);
  readConfig ();
  initPanes ();
  initMenus (); 
  outputHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter (outputBackgroundColor);
  outputHighlighter = textArea2.getHighlighter ();
  commandArray      = new Vector<String> ();
  commandStartArray = new Vector<Integer> ();
  expanded 	    = new Vector<Boolean> ();
  running           = false;
  canSend           = false;

  // No toplevel is started while the toplevel is set to be delayed, or for a '.mli' file. Send
  // starts one later, except for '.mli' files, which Send never sends.
  if (!JCFrame.topDelayed && !getExtension (file).equals("mli")) launch ();

  if (!newFile)
  {
   // readFromFile may change encoding and the encoding menu checks when automatic detection is on.
   // With a running toplevel, every phrase of the file is queued and the timer sends them one by
   // one.
   textArea1.setText (readFromFile (fileName));
   if (running) addCommands (textArea1.getText());
  }
  else textArea1.setText ("");
  textArea1.setTabs (spaceNumber);
  textArea2.setTabSize (spaceNumber);
  // Places the caret at the end, so commandRange picks the last phrase or the unterminated tail.
  if (running) textArea1.setCaretPosition (textArea1.getDocument().getLength());
  selectedPane = 1;
  fileChooser.setFileFilter (fileFilter);
  // Runs on the event thread at each timer tick. At most one queued phrase is sent per tick, and
  // the highlighter recolors whether or not anything was sent.
  sendOneCommandAction = new AbstractAction () 
  {
   public void actionPerformed (ActionEvent e) 
   {
    if (running) sendOneCommand ();
    jcHighlighter.colorize ();
   }
  };
  timer	= new Timer (20, sendOneCommandAction);
  timer.start ();
  // Registered after setText, so loading the file leaves modified false and only later edits set
  // it.
  jcHighlighter.addDocumentListener (this);
  jcHighlighter.undoManager.setType (JCUndoManager.UR_TYPING);
 }

 /**
  * The config file holds one setting per line. Lines are copied into the shared JCFrame.config, at
  * most defaultConfig.length of them. Only a file with the full count is parsed; a short or
  * missing file falls back to jcInternalDefaults. Encoding is taken from JCFrame.encoding, not
  * from a line of the file.
  */
 void readConfig ()
 {
  try
  {
   if ((new File (jcUserDir + sep + JCFrame.JAVACAMLCONFIG)).exists())
   {
    BufferedReader BR = new BufferedReader (new FileReader (jcUserDir + sep + JCFrame.JAVACAMLCONFIG));
    String line;
    // n counts the lines stored. Any lines beyond defaultConfig.length are left unread.
    int n=0;
    while ((line = BR.readLine()) != null && n < JCFrame.defaultConfig.length) JCFrame.config[n++] = line;
    BR.close ();
    if (n==JCFrame.defaultConfig.length)
    { 
     encoding = preferredEncoding = JCFrame.encoding;
     inputFontSize           = Integer.parseInt (JCFrame.config[JCFrame._INPUTFONTSIZE]);
     outputFontSize          = Integer.parseInt (JCFrame.config[JCFrame._OUTPUTFONTSIZE]);
     inputFontName	  	    = JCFrame.config[JCFrame._INPUTFONTNAME];
     outputFontName	  	    = JCFrame.config[JCFrame._OUTPUTFONTNAME];
     indentAfterIn	  	    = Boolean.parseBoolean (JCFrame.config[JCFrame._INDENTAFTERIN]);
     indentFilter	  	    = Boolean.parseBoolean (JCFrame.config[JCFrame._INDENTFILTER]);
     useOcamlIndenter     = Boolean.parseBoolean (JCFrame.config[JCFrame._USEOCAMLINDENTER]);
     useSpaces		  	    = Boolean.parseBoolean (JCFrame.config[JCFrame._USESPACES]);
     spaceNumber   		    = Integer.parseInt (JCFrame.config[JCFrame._SPACENUMBER]);
     isVertical   		    = Boolean.parseBoolean (JCFrame.config[JCFrame._ISVERTICAL]);
     inputLineWrap      	    = Boolean.parseBoolean (JCFrame.config[JCFrame._INPUTLINEWRAP]);
     outputLineWrap          = Boolean.parseBoolean (JCFrame.config[JCFrame._OUTPUTLINEWRAP]);
     outputMode           = Integer.parseInt (JCFrame.config[JCFrame._OUTPUTMODE]);
     colorTable[JCHighlighter.otherColor] = JCHighlighter.OTHER_COLOR;
     // new Color(int) keeps only the RGB bits of the saved getRGB value, so the alpha is 255 after
     // reading.
     colorTable[JCHighlighter.commentColor] = new Color (Integer.parseInt (JCFrame.config[JCFrame._COMMENTCOLOR]));
     colorTable[JCHighlighter.stringColor] = new Color (Integer.parseInt (JCFrame.config[JCFrame._STRINGCOLOR]));
     colorTable[JCHighlighter.numberColor] = new Color (Integer.parseInt (JCFrame.config[JCFrame._NUMBERCOLOR]));
     colorTable[JCHighlighter.keywordColor] = new Color (Integer.parseInt (JCFrame.config[JCFrame._KEYWORDCOLOR]));
     colorTable[JCHighlighter.delimiterColor] = new Color (Integer.parseInt (JCFrame.config[JCFrame._DELIMITERCOLOR]));
     colorTable[JCHighlighter.operatorColor] = new Color (Integer.parseInt (JCFrame.config[JCFrame._OPERATORCOLOR]));
     inputBackgroundColor = colorTable[JCHighlighter.inputBackground] = new Color (Integer.parseInt (JCFrame.config[JCFrame._INPUTBACKGROUNDCOLOR]));
     bufferBackgroundColor= colorTable[JCHighlighter.bufferBackground] = new Color (Integer.parseInt (JCFrame.config[JCFrame._BUFFERBACKGROUNDCOLOR]));
     // The output background has no colorTable slot. It is used only to build
     // outputHighlightPainter.
     outputBackgroundColor= new Color (Integer.parseInt (JCFrame.config[JCFrame._OUTPUTBACKGROUNDCOLOR]));
     cursorPaneVisible    = Boolean.parseBoolean (JCFrame.config[JCFrame._CURSORPANEVISIBLE]);
    }
    else jcInternalDefaults ();
   }
   else jcInternalDefaults ();
  }
  catch (FileNotFoundException e) {System.err.println(e.getMessage());} catch (IOException e) {System.err.println(e.getMessage());}
 }

 /**
  * Sets the same fields as readConfig, but from the JCFrame.defaultConfig strings, and then sets
  * every color from the built-in constants.
  */
 void jcInternalDefaults ()
 {
  encoding = preferredEncoding = JCFrame.encoding;
  inputFontSize    	  	= Integer.parseInt (JCFrame.defaultConfig[JCFrame._INPUTFONTSIZE]);
  outputFontSize   	  	= Integer.parseInt (JCFrame.defaultConfig[JCFrame._OUTPUTFONTSIZE]);
  inputFontName	      	= JCFrame.defaultConfig[JCFrame._INPUTFONTNAME];
  outputFontName	  	= JCFrame.defaultConfig[JCFrame._OUTPUTFONTNAME];
  indentAfterIn	  		= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._INDENTAFTERIN]);
  indentFilter	  		= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._INDENTFILTER]);
  useOcamlIndenter 		= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._USEOCAMLINDENTER]);
  useSpaces		  		= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._USESPACES]);
  spaceNumber   		= Integer.parseInt (JCFrame.defaultConfig[JCFrame._SPACENUMBER]);
  isVertical   			= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._ISVERTICAL]);
  inputLineWrap      	= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._INPUTLINEWRAP]);
  outputLineWrap    	= Boolean.parseBoolean (JCFrame.defaultConfig[JCFrame._OUTPUTLINEWRAP]);
  outputMode        	= Integer.parseInt (JCFrame.defaultConfig[JCFrame._OUTPUTMODE]);
  resetColors ();
 }

 /**
  * Used by both the defaults path and the reset-colors action. It only changes fields, so the
  * reset action must recolor the panes itself.
  */
 void resetColors ()
 {
  colorTable[JCHighlighter.otherColor] = JCHighlighter.OTHER_COLOR;
  colorTable[JCHighlighter.commentColor] = JCHighlighter.COMMENT_COLOR;
  colorTable[JCHighlighter.stringColor] = JCHighlighter.STRING_COLOR;
  colorTable[JCHighlighter.numberColor] = JCHighlighter.NUMBER_COLOR;
  colorTable[JCHighlighter.keywordColor] = JCHighlighter.KEYWORD_COLOR;
  colorTable[JCHighlighter.delimiterColor] = JCHighlighter.DELIMITER_COLOR;
  colorTable[JCHighlighter.operatorColor] = JCHighlighter.OPERATOR_COLOR;
  colorTable[JCHighlighter.inputBackground] = inputBackgroundColor 	= JCFrame.INPUT_BACKGROUND_COLOR;
  colorTable[JCHighlighter.bufferBackground] = bufferBackgroundColor = JCFrame.BUFFER_BACKGROUND_COLOR;
  outputBackgroundColor 				= JCFrame.OUTPUT_BACKGROUND_COLOR;
 }

 /**
  * The line order is the file format read by readConfig. Lines 0–2 and 14 come from JCFrame, 16–21
  * are colorTable[commentColor..operatorColor], 22–24 are the three backgrounds and 26 is
  * useOcamlIndenter. colorTable[otherColor] is never saved.
  */
 void writeConfig ()
 {
  try
  {
   PrintWriter PW = new PrintWriter (new FileWriter (jcUserDir + sep + JCFrame.JAVACAMLCONFIG));
   PW.println (JCFrame.topDelayed);
   PW.println (JCFrame.toplevel);
   PW.println (JCFrame.encoding);
   PW.println (inputFontSize);
   PW.println (outputFontSize);
   PW.println (inputFontName);
   PW.println (outputFontName);
   PW.println (indentAfterIn);
   PW.println (indentFilter);
   PW.println (useSpaces);
   PW.println (spaceNumber);
   PW.println (isVertical);
   PW.println (inputLineWrap);
   PW.println (outputLineWrap);
   PW.println (JCFrame.autoEncoding);
   PW.println (outputMode);
   for (int n=JCHighlighter.commentColor;n<=JCHighlighter.operatorColor;n++) PW.println (colorTable[n].getRGB ());
   PW.println (inputBackgroundColor.getRGB ());
   PW.println (bufferBackgroundColor.getRGB ());
   PW.println (outputBackgroundColor.getRGB ());
   PW.println (cursorPaneVisible);
   PW.println (useOcamlIndenter);
   PW.close ();
  }
  catch (IOException e) {System.err.println(e.getMessage());}
  // Runs even when writing failed, in which case JCFrame rereads whatever file is already there.
  frame.readConfig ();
 }

 /**
  * Returns the lowercased text after the last dot. It returns an empty string when there is no
  * dot, or when the dot is the first or the last character. Examples: "b.OML" gives "oml", while
  * ".bashrc" and "x." both give "".
  */
 static String getExtension (String filename) 
 {
  int index = filename.lastIndexOf ('.');
  return (index > 0 && index < filename.length () - 1) ? filename.substring (index+1).toLowerCase () : "";
 }

 /**
  * isVertical means the panes sit side by side, which Swing calls HORIZONTAL_SPLIT. The output
  * area is created inside the createPanel call, so textArea2 exists only after that line.
  */
 void initPanes ()
 {
  JPanel pane = (JPanel)getContentPane ();
  pane.setLayout (new BorderLayout ());
  splitPane = new JSplitPane (isVertical ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
  // A resize weight of 0.5 shares any extra space equally between the two panes.
  splitPane.setResizeWeight (0.5d);
  splitPane.setOneTouchExpandable (true);
  pane.add (splitPane, BorderLayout.CENTER);
  splitPane.setContinuousLayout (true);
  splitPane.setLeftComponent (createPanel (textArea1, true));       
  splitPane.setRightComponent(createPanel (textArea2 = new JTextArea (), false));
  cursorLabel = new JLabel ("", JLabel.CENTER);
  // The cursor label is attached only when visible. The cursor-position option adds or removes it
  // later.
  if (cursorPaneVisible) pane.add (cursorLabel, BorderLayout.PAGE_END);
  pack ();
  textArea1.setFont (new Font (inputFontName, Font.PLAIN, inputFontSize));
  textArea1.addCaretListener (new caretlistener ());
  textArea1.setOpaque (true);
  textArea1.setSize (textArea1.getPreferredSize ());
  textArea2.setEditable (false);
  textArea2.setFont (new Font (outputFontName, Font.PLAIN, outputFontSize));
  textArea2.setLineWrap (outputLineWrap);
  textArea2.addMouseListener (new mouselistener ());
 }

 /**
  * Wraps a pane in a scroll pane inside a panel sized for the split: 460×580 per side when side by
  * side, 920×290 when stacked. The editable pane also gets a preferred width of 10000 pixels. A
  * minimum size of 0×0 lets the divider, including its one-touch arrows, collapse either side
  * completely.
  */
 JPanel createPanel (JTextComponent c, boolean edit)
 {
  JPanel p = new JPanel ();
  p.setLayout (new BorderLayout ());
  if (isVertical)
  {
   p.setPreferredSize (new Dimension (460, 580));
   if (edit) c.setPreferredSize (new Dimension (10000, 580));
  }
  else
  {
   p.setPreferredSize (new Dimension (920, 290));
   if (edit) c.setPreferredSize (new Dimension (10000, 290));
  }
  p.setMinimumSize (new Dimension (0, 0));
  p.add (new JScrollPane (c), BorderLayout.CENTER);
  return p;
 }

 /**
  * Toggle items are labelled with the action a click will take, for example "don't wrap input"
  * while wrapping is on. Each handler flips the label after flipping its setting.
  */
 void initMenus ()
 {
  // The platform menu shortcut modifier: Command on macOS, Control elsewhere.
  int meta = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  JMenuBar mb = new JMenuBar ();
  JMenu menu;
  
  menu = new JMenu (JCFrame.t[JCFrame.FILE]);
  menu.add (new includeActionClass (JCFrame.t[JCFrame.INCLUDE], KeyStroke.getKeyStroke(KeyEvent.VK_I, meta)));
  menu.add (new closeActionClass   (JCFrame.t[JCFrame.CLOSE], KeyStroke.getKeyStroke(KeyEvent.VK_E, meta)));
  menu.add (new saveActionClass    (JCFrame.t[JCFrame.SAVE], KeyStroke.getKeyStroke(KeyEvent.VK_S, meta)));
  menu.add (new saveAsActionClass  (JCFrame.t[JCFrame.SAVEAS], KeyStroke.getKeyStroke(KeyEvent.VK_T, meta)));
  menu.add (new printActionClass  (JCFrame.t[JCFrame.PRINT], KeyStroke.getKeyStroke(KeyEvent.VK_P, meta)));
  mb.add   (menu);

  menu = new JMenu (JCFrame.t[JCFrame.EDIT]);
  menu.add (undoAction = new UndoActionClass (JCFrame.t[JCFrame.UNDO], KeyStroke.getKeyStroke(KeyEvent.VK_U, meta)));
  menu.add (redoAction = new RedoActionClass (JCFrame.t[JCFrame.REDO], KeyStroke.getKeyStroke(KeyEvent.VK_W, meta)));
  menu.add (new cutActionClass     (JCFrame.t[JCFrame.CUT], KeyStroke.getKeyStroke(KeyEvent.VK_X, meta)));
  menu.add (new copyActionClass    (JCFrame.t[JCFrame.COPY], KeyStroke.getKeyStroke(KeyEvent.VK_C, meta)));
  menu.add (new pasteActionClass   (JCFrame.t[JCFrame.PASTE], KeyStroke.getKeyStroke(KeyEvent.VK_V, meta)));
  menu.add (new selectAllActionClass (JCFrame.t[JCFrame.SELECTALL], KeyStroke.getKeyStroke(KeyEvent.VK_A, meta)));
  menu.add (new findActionClass    (JCFrame.t[JCFrame.FIND], KeyStroke.getKeyStroke(KeyEvent.VK_F, meta)));
  menu.add (new indentActionClass  (JCFrame.t[JCFrame.INDENT], KeyStroke.getKeyStroke(KeyEvent.VK_N, meta)));
  mb.add   (menu);

  menu = new JMenu (JCFrame.t[JCFrame.CAML]);
  menu.add (new JMenuItem (new sendActionClass (JCFrame.t[JCFrame.SEND], KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, meta))));
  menu.add (interruptMenuItem = new JMenuItem (new interruptActionClass (JCFrame.t[JCFrame.INTERRUPT], KeyStroke.getKeyStroke(KeyEvent.VK_Z, meta))));
  mb.add   (menu);
  menu.add (stopMenuItem = new JMenuItem (new stopActionClass  (JCFrame.t[JCFrame.STOP], KeyStroke.getKeyStroke(KeyEvent.VK_D, meta))));
  menu.add (clearOutputMenuItem = new JMenuItem (new clearOutputActionClass (JCFrame.t[JCFrame.CLEAROUTPUT], KeyStroke.getKeyStroke(KeyEvent.VK_K, meta))));

  menu = new JMenu (JCFrame.t[JCFrame.OPTIONS]);
  menu.add (new toggleSplitOrientationActionClass (isVertical? JCFrame.t[JCFrame.SPLITHORIZONTALLY] : JCFrame.t[JCFrame.SPLITVERTICALLY]));
  menu.add (new wrapInputActionClass (inputLineWrap ? JCFrame.t[JCFrame.DONTWRAPINPUT] : JCFrame.t[JCFrame.WRAPINPUT], KeyStroke.getKeyStroke(KeyEvent.VK_L, meta)));
  menu.add (new wrapOutputActionClass (outputLineWrap ? JCFrame.t[JCFrame.DONTWRAPOUTPUT] : JCFrame.t[JCFrame.WRAPOUTPUT], KeyStroke.getKeyStroke(KeyEvent.VK_R, meta)));
  menu.add (new JSeparator ());
  menu.add (new tabOrSpacesActionClass (useSpaces ? JCFrame.t[JCFrame.INDENTWITHTABS] : JCFrame.t[JCFrame.INDENTWITHSPACES], KeyStroke.getKeyStroke(KeyEvent.VK_J, meta)));
  menu.add (new tabWidthActionClass (JCFrame.t[JCFrame.NUMOFSPACESPERTAB], KeyStroke.getKeyStroke(KeyEvent.VK_M, meta)));
  menu.add (new indentAfterInActionClass (indentAfterIn ? JCFrame.t[JCFrame.DONTINDENTAFTERIN] : JCFrame.t[JCFrame.INDENTAFTERIN]));
  menu.add (new indentFilterActionClass (indentFilter ? JCFrame.t[JCFrame.DONTINDENTFILTERS] : JCFrame.t[JCFrame.INDENTFILTERS]));
  menu.add (ocamlIndenterMenuItem = new JCheckBoxMenuItem (new ocamlIndenterActionClass (JCFrame.t[JCFrame.OCAMLINDENTER])));
  ocamlIndenterMenuItem.setState (useOcamlIndenter);
  menu.add (new JSeparator ());

  menu.add (new fontSizeActionClass	      (JCFrame.t[JCFrame.SIZEOFFONTS]));
  menu.add (new inputFontSizeActionClass   (JCFrame.t[JCFrame.INPUTFONTSIZE]));
  menu.add (new outputFontSizeActionClass  (JCFrame.t[JCFrame.OUTPUTFONTSIZE]));
  menu.add (new JSeparator ());
  menu.add (new fontActionClass	      (JCFrame.t[JCFrame.CHANGEFONTS]));
  menu.add (new inputFontActionClass	      (JCFrame.t[JCFrame.CHANGEINPUTFONT]));
  menu.add (new outputFontActionClass      (JCFrame.t[JCFrame.CHANGEOUTPUTFONT]));

  menu.add (new JSeparator ());
  menu.add (shortOutputMenuItem = new JCheckBoxMenuItem (new shortOutputActionClass (JCFrame.t[JCFrame.SHORTOUTPUT])));
  menu.add (mediumOutputMenuItem = new JCheckBoxMenuItem (new mediumOutputActionClass (JCFrame.t[JCFrame.MEDIUMOUTPUT])));
  menu.add (longOutputMenuItem  = new JCheckBoxMenuItem (new longOutputActionClass  (JCFrame.t[JCFrame.LONGOUTPUT])));

  menu.add (new JSeparator ());
  menu.add (cursorPositionMenuItem = new JCheckBoxMenuItem (new cursorPositionActionClass (JCFrame.t[JCFrame.CURSORPOSITION])));
  // The current output mode's item is checked and disabled, so only a switch to another mode can
  // be chosen. The three mode handlers keep this rule.
  shortOutputMenuItem.setState (outputMode == JCFrame.SHORTOUTPUT);
  mediumOutputMenuItem.setState (outputMode == JCFrame.MEDIUMOUTPUT);
  longOutputMenuItem.setState (outputMode == JCFrame.LONGOUTPUT);
  shortOutputMenuItem.setEnabled (outputMode != JCFrame.SHORTOUTPUT);
  mediumOutputMenuItem.setEnabled (outputMode != JCFrame.MEDIUMOUTPUT);
  longOutputMenuItem.setEnabled (outputMode != JCFrame.LONGOUTPUT);
  cursorPositionMenuItem.setState (cursorPaneVisible);
  mb.add (menu);
  menu = new JMenu (JCFrame.t[JCFrame.COLORS]);

  menu.add (new commentColorActionClass (JCFrame.t[JCFrame.COMMENTCOLOR]));
  menu.add (new stringColorActionClass (JCFrame.t[JCFrame.STRINGCOLOR]));
  menu.add (new numberColorActionClass (JCFrame.t[JCFrame.NUMBERCOLOR]));
  menu.add (new keywordColorActionClass (JCFrame.t[JCFrame.KEYWORDCOLOR]));
  menu.add (new delimiterColorActionClass (JCFrame.t[JCFrame.DELIMITERCOLOR]));
  menu.add (new operatorColorActionClass (JCFrame.t[JCFrame.OPERATORCOLOR]));
  menu.add (new JSeparator ());
  menu.add (new inputBackgroundColorActionClass (JCFrame.t[JCFrame.INPUTBACKGROUNDCOLOR]));
  menu.add (new bufferBackgroundColorActionClass (JCFrame.t[JCFrame.BUFFERBACKGROUNDCOLOR]));
  menu.add (new outputBackgroundColorActionClass (JCFrame.t[JCFrame.OUTPUTBACKGROUNDCOLOR]));
  menu.add (new JSeparator ());
  menu.add (new resetColorsActionClass (JCFrame.t[JCFrame.RESETCOLORS]));
  mb.add (menu);

  menu = new JMenu (JCFrame.t[JCFrame.ENCODING]);
  menu.add(unixEncodingMenuItem = new JCheckBoxMenuItem (new unixEncodingActionClass (JCFrame.t[JCFrame.UNIX])));
  menu.add(macEncodingMenuItem = new JCheckBoxMenuItem (new macEncodingActionClass (JCFrame.t[JCFrame.MAC])));
  menu.add(winEncodingMenuItem = new JCheckBoxMenuItem (new winEncodingActionClass (JCFrame.t[JCFrame.WIN])));
  menu.add(utf8EncodingMenuItem = new JCheckBoxMenuItem (new utf8EncodingActionClass (JCFrame.t[JCFrame.UTF8])));
  mb.add (menu);

  // A platform encoding is shown checked only when its platform flag is also set. UTF-8 has no
  // such flag.
  unixEncodingMenuItem.setState (encoding == JCFrame.UNIX && JCFrame.bUnix);
  macEncodingMenuItem.setState  (encoding == JCFrame.MAC && JCFrame.bMac);
  winEncodingMenuItem.setState  (encoding == JCFrame.WIN && JCFrame.bWin);
  utf8EncodingMenuItem.setState (encoding == JCFrame.UTF8);

  setJMenuBar (mb);
 }

 /**
  * Stores the chosen installation directory as the only content of camlbase.txt (Caml Light) or
  * ocamlbase.txt (OCaml) in the user directory; setenv reads it at launch. Cancelling the chooser
  * leaves any existing file as it was.
  */
 void changeCaml (boolean caml)
 {
  fileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
  fileChooser.setDialogTitle (caml ? JCFrame.t[JCFrame.CAMLLIGHTLOCATION] : JCFrame.t[JCFrame.OCAMLLOCATION]);
  int returnVal = fileChooser.showOpenDialog (null);
  if (returnVal == JFileChooser.APPROVE_OPTION) 
  {
   String camlDir = fileChooser.getSelectedFile().getAbsolutePath();  
   File file = new File (jcUserDir + sep + (caml ? "camlbase.txt" :"ocamlbase.txt"));
   try
   {
    if(file.exists ()) file.delete ();    
    file.createNewFile ();
    FileWriter fr = new FileWriter (file);
    fr.write (camlDir);
    fr.close ();
   }
   catch (Exception e) {System.err.println (e.getMessage ());}
  } 
 }
 
 /**
  * Exports the stored directory to the child process as CAMLLIGHTDIR or OCAMLDIR, using only the
  * first line of the file. With no stored file, or an empty one, OCaml gets /usr/local on macOS
  * and /usr elsewhere, and Caml Light gets nothing.
  */
 void setenv (ProcessBuilder pb, boolean caml)
 {
  File file = new File (jcUserDir + sep + (caml ? "camlbase.txt" :"ocamlbase.txt"));
  try
  {
   if(file.exists () && file.length () != 0)
   {
    String s;
    BufferedReader BR = new BufferedReader (new FileReader (file));
    if((s=BR.readLine ()) != null) pb.environment ().put (caml ? "CAMLLIGHTDIR" : "OCAMLDIR", s);
    BR.close ();
   }
   else if (!caml) pb.environment ().put ("OCAMLDIR", JCFrame.osName.equals ("Mac OS X") ? "/usr/local" : "/usr");
  }
  catch (FileNotFoundException e) {System.err.println(e.getMessage()); }
  catch (IOException e) {System.err.println(e.getMessage()); }
 }

 /**
  * Starts the toplevel for this window and waits for its handshake file. Only CAMLLIGHT and OCAML
  * are handled, and a ".oml" file always uses OCaml. This sets menu item states, so the constructor
  * calls it after initMenus.
  */
 void launch ()
 {
  try
  {
   // A '.oml' file forces OCaml. Any other extension follows the global toplevel setting.
   toplevel = getExtension (fileName).equals ("oml") ? JCFrame.OCAML : JCFrame.toplevel; 
   // A fresh uid on every launch keeps the handshake and control files of each window, and of each
   // restart, apart.
   uid = JCFrame.UID + UUID.randomUUID().toString(); 
   boolean caml = toplevel == JCFrame.CAMLLIGHT;
   if (caml)
   {
    String wLoc = dir + sep + "caml-light";
    String loc = System.getProperty("user.language");
    if (JCFrame.osName.equals ("Mac OS X"))
    {
     ProcessBuilder pb = new ProcessBuilder (wLoc + sep + "mactop", uid, jcUserDir, loc);
     // camlnew is a one-shot flag. The first launch that sees it clears it and asks for the
     // installation directory before the environment is set.
     if (JCFrame.camlnew) {JCFrame.camlnew = false; changeCaml (caml);}
     setenv (pb, caml);
     pb.directory (new File (dir));
     pb.redirectErrorStream (true);
     camlProcess = pb.start ();
    }
    else
    {
     if (sep.equals ("/"))  
     {
      ProcessBuilder pb = new ProcessBuilder (wLoc + sep + "lintop", uid, jcUserDir, loc);
      if (JCFrame.camlnew) {JCFrame.camlnew = false; changeCaml (caml);}   
      setenv (pb, caml);
      pb.directory (new File (dir));
      pb.redirectErrorStream (true);
      camlProcess = pb.start ();
     }
     else
     {
      // On Windows the wrapper is given the path of the per-window control file, which interrupt,
      // stop and close write to. It also gets the camlnew flag in place of a directory prompt.
      ProcessBuilder pb = new ProcessBuilder (dir + "\\camlWrapper.exe", jcUserDir + sep + "win" + uid, dir, JCFrame.camlnew ? "true" : "false");
      pb.directory (new File (dir));
      pb.redirectErrorStream (true);
      JCFrame.camlnew = false; 
      camlProcess = pb.start ();
     }
    }
   }
   else
   {
    if (JCFrame.osName.equals ("Mac OS X"))
    {
     ProcessBuilder pb = new ProcessBuilder (dir + sep + "ocaml" + sep + "mac" + sep + "mactop", uid, jcUserDir);
     if (JCFrame.camlnew) {JCFrame.camlnew = false; changeCaml (caml);}   
     setenv (pb, caml);
     pb.directory (new File (dir));
     pb.redirectErrorStream (true);
     camlProcess = pb.start ();
    }
    else 
    {
     if (sep.equals ("/"))  
     {
      ProcessBuilder pb = new ProcessBuilder (dir + sep + "ocaml" + sep + "linux" + sep + "lintop", uid, jcUserDir);
      if (JCFrame.camlnew) {JCFrame.camlnew = false; changeCaml (caml);}   
      setenv (pb, caml);
      pb.directory (new File (dir));
      pb.redirectErrorStream (true);
      camlProcess = pb.start ();
     }
     else
     {
      ProcessBuilder pb = new ProcessBuilder (dir + "\\camlWrapper.exe", jcUserDir + sep + "win" + uid, dir, "ocaml", JCFrame.camlnew ? "true" : "false");
      pb.redirectErrorStream (true);
      JCFrame.camlnew = false;
      camlProcess = pb.start ();
     }
    }
   }
   // the toplevel creates the uid file on failure and the camltop file once it is running
   File f  = new File (jcUserDir + sep + uid);
   // Polls every 100 ms on the calling thread until the toplevel creates one of the two files.
   // There is no time limit, and the caller is blocked the whole time.
   File f1 = new File (jcUserDir + sep + "camltop" + uid);
   while (!f.exists() && !f1.exists()) Thread.sleep (100);
   // Failure path: the marker file is removed and the window stays without a toplevel. The
   // not-found dialog is shown only where the separator is '/'.
   if (f.exists())
   {
    f.delete ();
    running = false;
    stopMenuItem.setEnabled (false);
    interruptMenuItem.setEnabled (false);
    if (sep.equals ("/"))
    JOptionPane.showMessageDialog (null, " Toplevel " + (toplevel==JCFrame.CAMLLIGHT ? JCFrame.t[JCFrame.CAMLLIGHT] : JCFrame.t[JCFrame.OCAML]) + " " + JCFrame.t[JCFrame.NOTFOUND], "", JOptionPane.INFORMATION_MESSAGE);
   }
   else
   {
    is = camlProcess.getInputStream ();
    os = camlProcess.getOutputStream ();
    // ISO-8859-1 maps each byte to exactly one character and back, so text passes through byte for
    // byte.
    br = new BufferedReader   (new InputStreamReader  (is, "ISO-8859-1"));
    bw = new BufferedWriter   (new OutputStreamWriter (os, "ISO-8859-1"));
    running   = true;
    canSend   = true;
    // brListener runs until running turns false or the output ends.
    new Thread (new brListener()).start ();
    stopMenuItem.setEnabled (true);
    clearOutputMenuItem.setEnabled (false);
    interruptMenuItem.setEnabled (true);
    // On Windows the camltop marker is removed at once. On '/' systems it stays until stop or
    // close remove it with rm.
    if (!sep.equals ("/")) f1.delete ();
   }
  }
  catch (Exception e) {System.err.println (e.getMessage ());}
 }

 /**
  * Called by the timer on every tick. It sends nothing unless canSend is set, a queued phrase
  * remains, and the trimmed output ends with the '#' prompt. Otherwise it echoes the phrase into
  * the output according to outputMode, records the echo's start and state, writes the phrase to
  * the toplevel, and advances currentCommand so each phrase is sent only once.
  */
 void sendOneCommand ()
 {
  if (!canSend) return;

  String s;
    
  if (commandArray != null && commandArray.size () > currentCommand)
  {
   String prompt = textArea2.getText ().trim();
   // An empty output, or one not ending in '#', means the toplevel has not yet printed its prompt.
   if (prompt.length() == 0 || prompt.charAt (prompt.length()-1) != '#') return;
   String command = commandArray.get (currentCommand).trim ();
   try
   {
    switch (outputMode)
    {
     // Short mode writes no echo, and it also waits while the raw output ends in a newline. It
     // still records the start and adds an empty 0–0 highlight, so highlight indices stay aligned
     // with commandStartArray.
     case JCFrame.SHORTOUTPUT:
      s = textArea2.getText ();
      if (s.charAt (s.length()-1) == '\n') return;
      for (int i=0; i< command.length (); i++)
	     if (command.charAt(i) == '\n') {multiline = true; break;}

      commandStartArray.add (new Integer (textArea2.getDocument().getLength ()));
      expanded.add (FALSE);
      outputHighlighter.addHighlight (0,0, outputHighlightPainter);
      break;

     // Medium mode echoes only the first line. Example: "let f x =\n  x + 1;;" gives c1 = 9, the
     // echo "let f x =", and a highlight over those 9 characters.
     case JCFrame.MEDIUMOUTPUT: 
      int c1=command.length ();
      for (int i=0; i< command.length (); i++)
      if (command.charAt(i) == '\n') {multiline = true; c1 = i; break;}
      s = command.substring (0,c1);
      int start = textArea2.getDocument().getLength ();
      expanded.add (FALSE);
      commandStartArray.add (new Integer (start));
      textArea2.append (s + "\n");
      outputHighlighter.addHighlight (start, start + c1, outputHighlightPainter);
      break;

     // Long mode echoes the whole trimmed phrase and marks it expanded. The highlight covers all
     // of it.
     case JCFrame.LONGOUTPUT:
      for (int i=0; i< command.length (); i++) if (command.charAt(i) == '\n') {multiline = true; break;}
      start = textArea2.getDocument().getLength (); 
      commandStartArray.add (new Integer (start));
      expanded.add (TRUE);
      textArea2.append (command + "\n");
      outputHighlighter.addHighlight (start, start + command.length (), outputHighlightPainter);
      break;
    }
    // canSend drops before the write, so no further phrase goes out until brListener sees a
    // non-space character of the reply.
    canSend = false;
    bw.write (command + "\n");
    bw.flush ();
   }
   catch (IOException e) {System.err.println(e.getMessage ());}
   catch (BadLocationException e) {System.err.println(e.getMessage ());}
   // This increment is outside the try, so a failed write still moves on to the next phrase.
   currentCommand ++;
  }
 }

 /**
  * The encoding choices only set the charset for the next save and update the menu checks. Text
  * already in the pane is not reconverted. The three classes that follow work the same way.
  */
 class unixEncodingActionClass extends AbstractAction 
 {
  public unixEncodingActionClass (String text) 
  {
   super (text);
  }
  public void actionPerformed (ActionEvent e) 
  {
   encoding = JCFrame.UNIX;
   unixEncodingMenuItem.setState(true);
   macEncodingMenuItem.setState(false);
   winEncodingMenuItem.setState(false);
   utf8EncodingMenuItem.setState(false);

  }
 }

 class macEncodingActionClass extends AbstractAction 
 {
  public macEncodingActionClass (String text) 
  {
   super (text);
  }
  public void actionPerformed (ActionEvent e) 
  {
   encoding = JCFrame.MAC;
   unixEncodingMenuItem.setState(false);
   macEncodingMenuItem.setState(true);
   winEncodingMenuItem.setState(false);
   utf8EncodingMenuItem.setState(false);
  }
 }
 class winEncodingActionClass extends AbstractAction 
 {
  public winEncodingActionClass (String text) 
  {
   super (text);
  }
  public void actionPerformed (ActionEvent e) 
  {
   encoding = JCFrame.WIN;
   unixEncodingMenuItem.setState(false);
   macEncodingMenuItem.setState(false);
   winEncodingMenuItem.setState(true);
   utf8EncodingMenuItem.setState(false);
  }
 }
 class utf8EncodingActionClass extends AbstractAction 
 {
  public utf8EncodingActionClass (String text) 
  {
   super (text);
  }
  public void actionPerformed (ActionEvent e) 
  {
   encoding = JCFrame.UTF8;
   unixEncodingMenuItem.setState(false);
   macEncodingMenuItem.setState(false);
   winEncodingMenuItem.setState(false);
   utf8EncodingMenuItem.setState(true);
  }
 }

 public void changedUpdate (DocumentEvent e) {}
 /**
  * Only edits to the input document count. Attribute changes arrive through changedUpdate, which
  * is ignored, so recoloring and phrase backgrounds do not mark the file modified.
  */
 public void insertUpdate (DocumentEvent e) {if (e.getDocument()==jcHighlighter) modified = true;}
 public void removeUpdate (DocumentEvent e) {if (e.getDocument()==jcHighlighter) modified = true;}

 /**
  * A menu action whose label names the kind of edit the next undo reverts. It starts disabled
  * until an edit is recorded.
  */
 class UndoActionClass extends AbstractAction 
 {
  String txt;

  public UndoActionClass (String name, KeyStroke key) 
  {
   super (name);
   putValue(ACCELERATOR_KEY, key);
   txt = name;
   setEnabled (false);
  }

  /**
   * Both titles are refreshed, because an undo makes a redo available and may change what is left
   * to undo.
   */
  public void actionPerformed (ActionEvent e) 
  {
   try {jcHighlighter.undoManager.undo (); updateUndoMenuTitle (); redoAction.updateRedoMenuTitle ();} 
   catch (BadLocationException e1) {System.out.println(e1);}
  }

  /**
   * Undo kinds not listed here leave the label and the enabled state as they were.
   */
  protected void updateUndoMenuTitle () 
  {
   switch (jcHighlighter.undoManager.getUndoType ())
   {
    case JCUndoManager.UR_NONE:
     putValue (NAME, JCFrame.t[JCFrame.UNDO]);
     setEnabled (false);
     break;
    case JCUndoManager.UR_TYPING:
     putValue(NAME, JCFrame.t[JCFrame.UNDO] + " " + JCFrame.t[JCFrame.TYPING]);
     setEnabled (true);
     break;
    case JCUndoManager.UR_CUT:
     putValue(NAME, JCFrame.t[JCFrame.UNDO] + " " + JCFrame.t[JCFrame.CUT]);
     setEnabled (true);
     break;
    case JCUndoManager.UR_PASTE:
     putValue(NAME, JCFrame.t[JCFrame.UNDO] + " " + JCFrame.t[JCFrame.PASTE]);
     setEnabled (true);
     break;
    case JCUndoManager.UR_INDENT:
     putValue(NAME, JCFrame.t[JCFrame.UNDO] + " " + JCFrame.t[JCFrame.INDENT]);
     setEnabled (true);
     break;
   } 
  }
 }

 /**
  * Mirror of UndoActionClass for the redo side, reading getRedoType instead.
  */
 class RedoActionClass extends AbstractAction 
 {
  String txt;

  public RedoActionClass (String name, KeyStroke key) 
  {
   super (name);
   putValue(ACCELERATOR_KEY, key);
   txt = name;
   setEnabled (false);
  }

  /**
   * After a redo both labels are refreshed, because the redone edit becomes undoable again.
   */
  public void actionPerformed (ActionEvent e) 
  {
   try {jcHighlighter.undoManager.redo ();  updateRedoMenuTitle (); undoAction.updateUndoMenuTitle ();} 
   catch (BadLocationException e1) {System.out.println(e1);}
  }

  protected void updateRedoMenuTitle () 
  {
   switch (jcHighlighter.undoManager.getRedoType ())
   {
    case JCUndoManager.UR_NONE:
     putValue (NAME, JCFrame.t[JCFrame.REDO]);
     setEnabled (false);
     break;
    case JCUndoManager.UR_TYPING:
     putValue(NAME, JCFrame.t[JCFrame.REDO] + " " + JCFrame.t[JCFrame.TYPING]);
     setEnabled (true);
     break;
    case JCUndoManager.UR_CUT:
     putValue(NAME, JCFrame.t[JCFrame.REDO] + " " + JCFrame.t[JCFrame.CUT]);
     setEnabled (true);
     break;
    case JCUndoManager.UR_PASTE:
     putValue(NAME, JCFrame.t[JCFrame.REDO] + " " + JCFrame.t[JCFrame.PASTE]);
     setEnabled (true);
     break;
    case JCUndoManager.UR_INDENT:
     putValue(NAME, JCFrame.t[JCFrame.REDO] + " " + JCFrame.t[JCFrame.INDENT]);
     setEnabled (true);
     break;
   }  
  }
 }

 public void updateUndoMenuTitle () 
 {
  undoAction.updateUndoMenuTitle ();
 }

 public void updateRedoMenuTitle () 
 {
  redoAction.updateRedoMenuTitle ();
 }

 /**
  * Allocates the result at the file's length when the file is opened, then fills it in 256-byte
  * chunks, copying each chunk at offset sum. Returns null if the file cannot be opened. A read
  * error after that returns the partly filled array.
  */
 byte[] readBytesFromFile (String fileName)
 {
  byte[] bytesFromFile = null;
  try
  {
   File file = new File(fileName);
   FileInputStream fis = new FileInputStream (file);
   bytesFromFile = new byte[(int)file.length ()];
   byte[] temp = new byte [256];
   int sum = 0;
   int len;
   while (true)
   {
    len = fis.read (temp, 0, 256);
    if (len == -1) break;
    for (int k=0; k<len; k++) bytesFromFile[k+sum] = temp[k];
    sum += len;
   }
   fis.close ();
  }
  catch (IOException e) {System.err.println (e.getMessage ());} 
  return bytesFromFile;  
 }

 /**
  * Returns the text with LF line ends, or an empty string when the file could not be read.
  */
 String readFromFile (String fileName)
 {
  byte[] bytesFromFile = readBytesFromFile (fileName);
  StringBuffer sb = new StringBuffer ("");
  if(bytesFromFile != null)
  {
   try
   {
    if(JCFrame.autoEncoding)
    {
     sb = new StringBuffer(new String(bytesFromFile, "UTF-8"));
     // Multi-byte UTF-8 sequences decode to fewer characters than bytes, so a shorter result means
     // UTF-8. Example: the bytes C3 A9 decode to one character, and 1 < 2. Pure ASCII gives equal
     // lengths and falls through to guessEncoding.
     if(sb.length() < bytesFromFile.length) encoding = JCFrame.UTF8;
     else
     {
      encoding = guessEncoding(bytesFromFile, preferredEncoding);
      sb = new StringBuffer(new String(bytesFromFile, JCFrame.encodingName(encoding)));
     }
     // The menu checks follow the detected encoding, so the next save writes the same charset.
     unixEncodingMenuItem.setState(encoding == JCFrame.UNIX);
     macEncodingMenuItem.setState(encoding == JCFrame.MAC);
     winEncodingMenuItem.setState(encoding == JCFrame.WIN);
     utf8EncodingMenuItem.setState(encoding == JCFrame.UTF8);
    }
    else sb = new StringBuffer (new String (bytesFromFile, JCFrame.encodingName(encoding)));
    // Line ends are normalized to LF, so offsets and the ';;' scanner see one character per line
    // end.
    tuneEndOfLines (sb, JCFrame.UNIX);
   }
   catch (UnsupportedEncodingException e) {System.out.println(e);}
  }
  return sb.toString(); 
 }

 /**
  * Cuts text into phrases ending in ';;' outside string literals and appends them to commandArray,
  * each with a '\n' added; the timer then sends them. Comments are removed first, and a comment or
  * string error shows a message and queues nothing. Text after the last ';;' is not queued.
  * Example: "let a=1;; let b=2;;" queues "let a=1;;\n" and " let b=2;;\n".
  */
 void addCommands (String s)
 {
  if (!running) return;
  StringBuffer buffer = new StringBuffer (s);
  tuneEndOfLines (buffer, JCFrame.UNIX);
  int err = removeComments (buffer);
  if(err != -1) {JOptionPane.showMessageDialog (null, errorMessages[err], "", JOptionPane.INFORMATION_MESSAGE); return;}
  s = buffer.toString ();
  s = s.trim();
  int j;
  String sl = ";;";
  int end = 0;
  char lc = (char) 0;
  int l = s.length ();
  int s1 = textArea1.getSelectionStart();
  int s2 = textArea1.getSelectionEnd();
  boolean inString = false;
  int start = 0;
  int len = 1;
  // Nothing is left to queue once the text has been trimmed to empty.
  if (l==0) return;
  boolean noBackSlash = true;
  for (j=0;j<l;j++)
  {
   // A character between two quotes or two backticks, as in '"', is a character literal, so it may
   // not open or close a string. The last character is always examined.
   if ((j >= l-1) || !((lc == '\'') && (s.charAt (j+1) == '\'')) && !((lc == '`') && (s.charAt (j+1) == '`')))
   {	
    if (!inString)
    {
     if (s.charAt(j) == '"') {inString = true; noBackSlash = false;}	
    }
    else
    {
     char c = s.charAt (j);
     // noBackSlash is true while the backslash just seen is still an active escape. After \" the
     // scan stays in the string; after \\" the two backslashes cancel and the quote closes the
     // string.
     if (lc == '\\')
     {
      if (c == '"') {if (noBackSlash) {noBackSlash = false;} else {inString = false;}}
      else if (c == '\\') {noBackSlash = !noBackSlash;}
      else noBackSlash = false;
     }
     else  if (c == '\\') noBackSlash = true;
     else if(c == '"') {inString = false; noBackSlash = false;}
    }
   }
   // end counts how many characters of ';;' have matched in a row. Any other character, or being
   // inside a string, resets it to 0.
   if (!inString && sl.charAt (end) == s.charAt(j))end++; else end = 0;
   if (!inString && end == 2)
   {
    end = 0;
    // len spans from start through the current ';;', so each queued phrase keeps its leading
    // whitespace and its terminator.
    commandArray.addElement (s.substring (start, start + len) + "\n");
    start = start + len;
    len = 1;
   }
   else if (j!=(l-1)) len++;
   lc = s.charAt(j);	
  }
 }

 /**
  * Finds the phrase the selection touches and stores it in commandStart, commandEnd and inBuffer.
  * Like addCommands, it scans for ';;' outside strings. It also ignores ';;' inside comments by
  * counting '(*' nesting, since this text has not been stripped. Offsets come from the pane's own
  * text, so they match document positions.
  */
 void commandRange () 
 {
  int j;
  String sl = ";;";
  int end = 0;
  char lc = (char) 0;
  String s = textArea1.getText();
  int l = s.length ();
  int s1 = textArea1.getSelectionStart ();
  int s2 = textArea1.getSelectionEnd ();
  int level = 0;
  boolean inString = false;
  int start = 0;
  int stop = 0;
  int len = 1;
  char c;
  boolean noBackSlash = true;

  // Empty text gives an empty range, and inBuffer keeps its previous value.
  if(l == 0) {commandStart = 0; commandEnd = 0; return;}
  for(j = 0;j < l;j++)
  {
   if ((j >= l-1) || !((lc == '\'') && (s.charAt (j+1) == '\'')) && !((lc == '`') && (s.charAt (j+1) == '`')))
   {	
    if (!inString)
    {
     if (s.charAt (j) == '"') {inString = true; noBackSlash = false;}	
    }
    else
    {
     c = s.charAt(j);
     if (lc == '\\')
     {
      if (c == '"') {if (noBackSlash) {noBackSlash = false;} else {inString = false;}}
      else if (c == '\\') {noBackSlash = !noBackSlash;}
      else noBackSlash = false;
     }
     else  if(c == '\\') noBackSlash = true;
     else if(c == '"') {inString = false; noBackSlash = false;}
    }
   }
   // level is the comment nesting depth. A ';;' only counts at depth 0.
   if (!inString && s.charAt(j) == '*' && lc == '(' ) {level++; end = 0;}
   if (!inString && level > 0 && s.charAt(j) == ')' && lc == '*') level--;
   if (level == 0 && !inString && sl.charAt (end) == s.charAt(j)) end++; else end = 0;
   if (end == 2)
   {
    end = 0;

    // stop remembers the end of the last terminator seen, just past its second ';'.
    stop = j + 1;
    // A phrase ending before the selection start is skipped. A phrase ending inside the selection
    // extends the range to the next phrase. The first phrase ending at or after the selection end
    // stops the scan. Example: in "a;;b;;" with the caret at 6, the first phrase ends at 3 < 6, so
    // start becomes 3; the second ends at 6, which is not below 6, so the range is 3–6, "b;;".
    if (start + len < s1)
    {
     start += len;
     len = 1;
    }
    else
    {
     if (start + len < s2) len++; else break;
    }
   }
   else len++;
   lc = s.charAt (j);	
  }
  // The scan reached the end without stopping. If the selection starts in a terminated phrase and
  // runs past the last ';;', the range covers only the terminated phrases. Otherwise the caret is
  // in the tail after stop, which becomes the buffer range. Example: "a;;b;;c" with the caret at 7
  // gives 6–7, "c", with inBuffer true.
  if (j == l)
  {
   if (start < stop)
   {
    inBuffer = false;
    commandStart = start;
    commandEnd = stop;
   }
   else
   {
    inBuffer = true;
    commandStart = stop;
    commandEnd = l;
   }
  }
  else
  {
   // The scan stopped at the first terminator reaching the selection end, so the range runs from
   // start through that ';;'.
   inBuffer     = false;
   commandStart = start;
   commandEnd   = start + len;
  }
 }

 /**
  * Each caret move marks the input pane as selected, schedules the phrase repaint, and updates the
  * row and column label. Example: in "ab\ncd" with the caret at 4, one newline is passed, giving
  * row 2, column 2.
  */
 class caretlistener implements CaretListener
 {
  public void caretUpdate (CaretEvent e)
  {
   selectedPane = 1;
   SwingUtilities.invokeLater (updateInputBackground);
   int caretPosition = textArea1.getSelectionStart ();
   String s = textArea1.getText ();
   int nLines  = 0;
   int nColumn = 0;
   int start   = 0;
   // Counting runs up to the selection start. nColumn ends as the offset just after the last
   // newline before the caret.
   while (start < caretPosition) 
   {
    if (s.charAt (start) == '\n') {nLines++; start++; nColumn = start;}
    else start ++;
   }
   cursorLabel.setText ( JCFrame.t[JCFrame.ROW] + " " + (nLines+1) + "   " + JCFrame.t[JCFrame.COLUMN] + " " + (start - nColumn + 1)); 
  }
 }

 /**
  * A click in the output pane selects that pane for copy and select all, and toggles the echo of
  * the phrase clicked on.
  */
 class mouselistener implements MouseListener
 {
  public void mouseClicked (MouseEvent e) 
  {
   selectedPane = 2; 
   showHideCommand ();
  }
  public void mouseEntered (MouseEvent e) {}
  public void mouseExited (MouseEvent e) {}
  public void mousePressed (MouseEvent e) {}
  public void mouseReleased (MouseEvent e) {}
 }

 /**
  * Runs on its own thread while running is true, until the toplevel's output ends, and copies that
  * output into the output pane one character at a time. With ISO-8859-1 each byte is one
  * character. Any character other than a space sets canSend.
  */
 class brListener implements Runnable
 {
  public void run () 
  {
   int reading; 
   String s;
   int length;
   // Reads one character per pass. When running turns false, the loop ends only after the current
   // read has returned.
   while (running) 
   {
    reading = -1;
    try
    {
     s = "";
     if (toplevel == JCFrame.OCAML) 
     {
      // After a multi-line phrase under OCaml, leading spaces of the reply are skipped and the
      // first other character replaces the last character of the output. Normal reading then
      // resumes.
      if (multiline) 
      {
       while ((reading = br.read()) == ' ') {}
       if (reading == -1) return;
       s += (char) reading;
       canSend = true;
       multiline = false;
       length = textArea2.getText().length();
       textArea2.replaceRange (s, length-1, length);
      }
      else
      {
       reading = br.read(); 
       if (reading != -1) s += (char) reading;
       // A lone space does not re-enable sending. End of stream (-1) does, just before the thread
       // returns.
       if (reading != ' ') canSend = true;
       textArea2.append (s);
      }
     } 
     else 
     {
      reading = br.read(); 
      if (reading != -1) s += (char) reading;
      if (reading != ' ') canSend = true;
      textArea2.append (s);
     }
     // The toplevel has exited: the thread ends at the end of its output.
     if (reading == -1) return;
     // The caret moves to the end after each newline, so the pane scrolls to the newest line.
     if (reading == '\n') textArea2.setCaretPosition (textArea2.getDocument().getLength());
    }
    catch (IOException e) {System.err.println(e.getMessage ()); return;} catch (NullPointerException e) {} 
   }
  }
 }

 /**
  * Appends the chosen file's text after the current text and queues its phrases. addCommands does
  * nothing when no toplevel is running.
  */
 class includeActionClass extends AbstractAction 
 {
  public includeActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
   int returnVal = fileChooser.showOpenDialog (null);
   if (returnVal == JFileChooser.APPROVE_OPTION) 
   {
    File file = fileChooser.getSelectedFile();
    String txt = readFromFile (file.toString ());
    // setText goes through the input document, so the included text counts as an edit and sets
    // modified.
    textArea1.setText (textArea1.getText() + txt);
    textArea1.setTabs (spaceNumber);
    textArea1.setCaretPosition (textArea1.getDocument().getLength());
    addCommands (txt);
   } 
  }
 }

 class closeActionClass extends AbstractAction 
 {
  public closeActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   doDefaultCloseAction ();
  }
 }

 /**
  * Offers to save unsaved edits, then shuts down the toplevel and the timer and releases the
  * panes. Answering no to replacing an existing file returns early, and the window stays open.
  * Cancelling the save dialog still closes the window. Settings are written on every close.
  */
 public void doDefaultCloseAction ()
 {
  if (modified)
  {
   int reply = JOptionPane.showConfirmDialog(null, JCFrame.t[JCFrame.REGISTERFILECHANGES] + "\n" + fileName , "", JOptionPane.YES_NO_OPTION);
   if (reply == JOptionPane.YES_OPTION)
   {
    if (newFile)
    {
     fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
     int returnVal = fileChooser.showSaveDialog (this);
     if (returnVal == JFileChooser.APPROVE_OPTION) 
     {
      File file = fileChooser.getSelectedFile(); 
      try
      {
       if (file.exists())
       {
        reply = JOptionPane.showConfirmDialog(null, JCFrame.t[JCFrame.REPLACEEXISTINGFILE], "", JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION) return;
       }
       OutputStreamWriter fw = new OutputStreamWriter (new FileOutputStream (file), JCFrame.encodingName (encoding));
       StringBuffer sb = new StringBuffer (textArea1.getText());
       tuneEndOfLines (sb, encoding);
       fw.write (sb.toString ());
       fw.close ();
       fileName = file.toString ();
       setTitle (fileName);
       windowMenuItem.setText (file.getName ());
       frame.addToRecentFilesMenuItem (fileName);
      }
      catch (IOException e) {System.err.println(e.getMessage ());}
     }
     // Cleared even when no file was chosen.
     newFile = false;
    }
    else
    {
     File file;
     try
     {
      file = new File (fileName);
      OutputStreamWriter fw = new OutputStreamWriter (new FileOutputStream(file), JCFrame.encodingName (encoding));
      StringBuffer sb = new StringBuffer (textArea1.getText());
      tuneEndOfLines (sb, encoding);
      fw.write (sb.toString ());
      fw.close ();
      frame.addToRecentFilesMenuItem (fileName);
     }
     catch (IOException e) {System.err.println (e.getMessage ());}
    }
   }
  }
  // Removes this window's entry from the shared window menu.
  JCFrame.windowMenu.remove (windowMenuItem);
  if (findDlg != null) findDlg.setVisible (false);
  this.writeConfig ();
// Where the separator is '/', the toplevel is interrupted, destroyed, and its camltop marker
// removed with rm. Otherwise the wrapper is told to quit: "quit" is written into the control file,
// which is deleted after 200 ms.
if (sep.equals ("/")) 
{
  interrupt ();
  running = false;
  if (camlProcess != null)
  {
   camlProcess.destroy ();
   camlProcess = null;
  }
  try
  {
   final String[] cmd ={"rm", jcUserDir + sep + "camltop" + uid};
   Runtime.getRuntime().exec (cmd); 
  }
 catch (IOException e) {System.err.println(e.getMessage ());}
}
else 
{
  running = false;
  if(camlProcess != null)
  {
   File file = new File (jcUserDir + sep + "win" + uid);
   try
   {
    file.createNewFile ();
    FileWriter fw = new FileWriter (file);
    fw.write ("quit");
    fw.close ();
    Thread.sleep (200);
    file.delete ();
   }
   catch (Exception e) {System.err.println (e.getMessage ());}
  }
}
  // The timer is stopped before the panes and the highlighter are set to null, because its action
  // uses them.
  timer.stop (); timer = null;
  getContentPane ().removeAll ();
  textArea1 = null; textArea2 = null; splitPane = null; jcHighlighter = null; 
  super.doDefaultCloseAction ();
 }

 /**
  * Writes the input text in the current encoding, with line ends converted to match. A new file
  * goes through the save dialog and, once written, takes the chosen path as its name in the title,
  * the window menu and the recent files. An existing file is overwritten in place. modified is
  * cleared only after a successful write.
  */
 class saveActionClass extends AbstractAction 
 {
  public saveActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
   // Preselects the current title, which holds the file path.
   fileChooser.setSelectedFile(new File (getTitle()));
   if (newFile)
   {
    if (fileChooser.showSaveDialog (JCInternalFrame.this) == JFileChooser.APPROVE_OPTION) 
    {
     File file = fileChooser.getSelectedFile(); 
     try
     {
      if (file.exists())
      {
       int reply = JOptionPane.showConfirmDialog(null, JCFrame.t[JCFrame.REPLACEEXISTINGFILE], "", JOptionPane.YES_NO_OPTION);
       // Declining to replace leaves the file, the flags and the name unchanged.
       if (reply != JOptionPane.YES_OPTION) return;
      }
      OutputStreamWriter fw = new OutputStreamWriter (new FileOutputStream (file), JCFrame.encodingName (encoding));
      StringBuffer sb = new StringBuffer (textArea1.getText());
      tuneEndOfLines (sb, encoding); 
      fw.write (sb.toString ());
      fw.close ();
      fileName = file.toString ();
      setTitle (fileName);
      windowMenuItem.setText (file.getName ());
      ((JCFrame.wmActionClass) windowMenuItem.getAction ()).longName = fileName;
      frame.addToRecentFilesMenuItem (fileName);
      frame.writeRecentFiles ();
      newFile  = false;
      modified = false;
     }
     catch (IOException e1) {System.err.println (e1.getMessage ());}
    }	
   }
   else
   {
    File file;
    try
    {
     file = new File (fileName);
     OutputStreamWriter fw = new OutputStreamWriter (new FileOutputStream (file), JCFrame.encodingName(encoding));
     StringBuffer sb = new StringBuffer (textArea1.getText());
     tuneEndOfLines (sb, encoding); 
     fw.write (sb.toString ());
     fw.close ();
     frame.writeRecentFiles ();
     modified = false;
    }
    catch (IOException e1) {System.err.println (e1.getMessage ());}
   }
  }
 }

 class saveAsActionClass extends AbstractAction 
 {
  public saveAsActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  /**
   * Performs the same write as Save, but always through the dialog. The name, title, menus and
   * flags change only when the chosen path differs from the current title, so saving to the same
   * path leaves modified set.
   */
  public void actionPerformed (ActionEvent e) 
  {
   fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
   fileChooser.setSelectedFile(new File (getTitle()));
   if (fileChooser.showSaveDialog (JCInternalFrame.this) == JFileChooser.APPROVE_OPTION) 
   {
    File file = fileChooser.getSelectedFile(); 
    try
    {
     if (file.exists())
     {
      int reply = JOptionPane.showConfirmDialog(null, JCFrame.t[JCFrame.REPLACEEXISTINGFILE], "", JOptionPane.YES_NO_OPTION);
      if (reply != JOptionPane.YES_OPTION) return;
     } 
     OutputStreamWriter fw = new OutputStreamWriter (new FileOutputStream (file), JCFrame.encodingName (encoding));
     StringBuffer sb = new StringBuffer (textArea1.getText());
     tuneEndOfLines (sb, encoding); 
     fw.write (sb.toString ());
     fw.close ();
     fileName = file.toString ();
     if (!getTitle ().equals (fileName))
     {
      setTitle (fileName);
      windowMenuItem.setText (file.getName ());
      ((JCFrame.wmActionClass) windowMenuItem.getAction ()).longName = fileName;
      frame.addToRecentFilesMenuItem (fileName);
      frame.writeRecentFiles ();
      newFile = false;
      modified = false;
     }
    }
    catch (IOException e1) {System.err.println (e1.getMessage ());}
   }
  }
 }

 class printActionClass extends AbstractAction 
 {
  public printActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue(ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   // Printing is handed entirely to JCPrinter, which is given the input pane and the tab width.
   new JCPrinter(textArea1, spaceNumber);
  }
 }

 class cutActionClass extends AbstractAction 
 {
  public cutActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue(ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   // Sets the cut type before the cut and refreshes both labels after it. JCTextPane.cut sets the
   // type again.
   jcHighlighter.undoManager.setType (JCUndoManager.UR_CUT);
   textArea1.cut (); 
   undoAction.updateUndoMenuTitle (); 
   redoAction.updateRedoMenuTitle ();
   }
 }

 class copyActionClass extends AbstractAction 
 {
  public copyActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  /**
   * Copies from the pane last clicked or moved in, as tracked by selectedPane.
   */
  public void actionPerformed (ActionEvent e) 
  {
   if (selectedPane == 1) textArea1.copy ();
   else textArea2.copy ();
  }
 }

 class pasteActionClass extends AbstractAction 
 {
  public pasteActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue(ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   jcHighlighter.undoManager.setType (JCUndoManager.UR_PASTE);
   textArea1.paste (); 
   undoAction.updateUndoMenuTitle (); 
   redoAction.updateRedoMenuTitle ();
  }
 }

 class selectAllActionClass extends AbstractAction 
 {
  public selectAllActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   if(selectedPane == 1) textArea1.selectAll ();
   else textArea2.selectAll ();
  }
 }

 class findActionClass extends AbstractAction 
 {
  public findActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   // The dialog is modal and shows itself in its constructor, so the first Find opens it there.
   // Later Finds reshow the kept instance until its close button drops it.
   if (findDlg == null) findDlg = new findDialog (frame);
   else findDlg.setVisible (true);
  }
 }

 class indentActionClass extends AbstractAction 
 {
  public indentActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  /**
   * Reindents only the current phrase, from commandStart to commandEnd. A spaces value of 0 asks
   * for tabs. The OCaml indenter is used when its menu check is on and OCaml is in play, through
   * the global toplevel, a '.oml' file or a running OCaml toplevel; otherwise JCIndenter is used.
   * A null result leaves the text unchanged.
   */
  public void actionPerformed (ActionEvent e) 
  {
   try
   {  
    String s = textArea1.getText(commandStart, commandEnd - commandStart);
    StringBuffer sb;
    int spaces = !useSpaces ? 0 : spaceNumber;
    if (ocamlIndenterMenuItem.getState() && (JCFrame.toplevel==JCFrame.OCAML || getExtension(fileName).equals("oml") 
     || running && toplevel==JCFrame.OCAML)) 
    {
     sb = new JCOCamlIndenter().doIndent (s, spaces, indentAfterIn, indentFilter);
    }	  
    else
    {
     sb = new JCIndenter().doIndent (s, spaces, indentAfterIn, indentFilter);
    }
      
    if (sb != null)
    {
     int start = commandStart;
     int length = commandEnd - start;
     // Tagged before the remove and insert, so undo shows the indent label t[INDENT].
     jcHighlighter.undoManager.setType (JCUndoManager.UR_INDENT);
     // The indented text replaces the phrase as one remove and one insert, both recorded under the
     // indent undo type set just before.
     textArea1.getDocument().remove (start, length);
     textArea1.getDocument().insertString (start, new String (sb), new SimpleAttributeSet ());
     // Reapplied because the inserted paragraphs carry no tab stops.
     textArea1.setTabs (spaceNumber);
     textArea2.setTabSize (spaceNumber);
    }
   }    
   catch (JCException je){System.out.println("Indentation error");} 
   catch (IOException ie) {System.err.println(ie.getMessage ());} 
   catch (BadLocationException e2) {System.err.println(e2.getMessage ());}
  }
 }

 /**
  * Sends the phrase under the caret. An unterminated tail is written straight to the toplevel; a
  * terminated phrase is queued for the timer.
  */
 class sendActionClass extends AbstractAction 
 {
  public sendActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   if(getExtension(fileName).equals("mli")) return;
   // Starts a toplevel on demand. launch blocks until its handshake file appears.
   if(!running) launch ();
   // A tail is written directly and is neither echoed nor recorded in the phrase vectors.
   if (inBuffer)
   {
    try
    {
     StringBuffer sb = new StringBuffer (textArea1.getText (commandStart, commandEnd-commandStart));
     tuneEndOfLines (sb, JCFrame.UNIX);
     String s;
     int start1 = textArea1.getSelectionStart();
     int end1 = textArea1.getSelectionEnd();
     // With no selection, comments are stripped first, and an error shows a message and sends
     // nothing. With a selection, only the selected part is sent, taken at offsets relative to
     // commandStart.
     if(start1 == end1)
     {
      int err = removeComments (sb);
      if(err != -1) {JOptionPane.showMessageDialog (null, errorMessages[err], "", JOptionPane.INFORMATION_MESSAGE); return;}
      s = sb.toString ();
     }
     else s = sb.toString().substring (start1 - commandStart, end1 - commandStart);
     // The bytes go straight to the process stream in ISO-8859-1, the same encoding bw uses.
     byte[] b = s.trim().getBytes("ISO-8859-1"); 
     os.write (b);
     os.write ('\n');  
     os.flush ();
    }
    catch (IOException ie) {System.err.println (ie.getMessage ());}
    catch (BadLocationException e2) {System.err.println(e2.getMessage ());}
   }
   else
   {
    try 
    {
     String command = textArea1.getText(commandStart, commandEnd - commandStart);
     addCommands (command);
     // The caret moves just past the phrase, so the next Send picks the following one. Past the
     // end, setCaretPosition throws IllegalArgumentException, which is ignored.
     if (running) textArea1.setCaretPosition (commandEnd + 1); 
    } 
    catch (BadLocationException e1) {} 
    catch (IllegalArgumentException e2) {}
   }
  }
 }

 class interruptActionClass extends AbstractAction 
 {
  public interruptActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }
  
  public void actionPerformed (ActionEvent e) 
  {
   interrupt ();
  }
 }

 /**
  * Stops the current evaluation without ending the toplevel, then sends a newline so a fresh
  * prompt appears, and re-enables sending.
  */
 public void interrupt ()
 {
if(sep.equals("/"))
{
  try
  {
   // Sends SIGINT through the shell to the first process whose command line contains "/camltop"
   // followed by this window's uid.
   final String[] cmd ={"/bin/sh", "-c", "kill -INT `ps wwx | grep -i \"/camltop" + uid + "\" | awk {'print $1;exit'}`"};
   Runtime.getRuntime().exec (cmd); 
   // Queued phrases that have not been sent are dropped, keeping the three vectors at
   // currentCommand entries.
   commandArray.setSize (currentCommand);
   commandStartArray.setSize (currentCommand);
   expanded.setSize (currentCommand);
   Thread.sleep (100);
   os.write ('\n');
   os.flush ();
  }
  catch (Exception e) {System.err.println (e.getMessage ());}
}   
else
{
   // On Windows, creating the empty control file is the interrupt signal for the wrapper.
   File file = new File (jcUserDir + sep + "win" + uid);
   try
   {
    file.createNewFile ();
    Thread.sleep (200);
    os.write('\n');
    os.flush ();
   }
   catch (Exception e) {System.err.println (e.getMessage ());}
 }
  canSend = true;
 }

 class stopActionClass extends AbstractAction 
 {
  public stopActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   stopProcess ();
  }
 }

 /**
  * Ends the toplevel and appends the exit message to the output. On Windows with no process, it
  * returns before touching the menu items. This is the only place in this class that enables Clear
  * output.
  */
 public void stopProcess ()
 {
if(sep.equals("/"))
{
  interrupt ();
  running = false;
  try
  {
   if(camlProcess != null)
   {
    camlProcess.destroy ();
    camlProcess = null;
   }
   String[] cmd ={"rm", jcUserDir + sep + "camltop" + uid};
   Runtime.getRuntime().exec (cmd);
  }
  catch (IOException e) {System.err.println(e.getMessage ());}
}
else
{
  running = false;
  if(camlProcess == null) return;
  File file = new File (jcUserDir + sep + "win" + uid);
  try
  {
   file.createNewFile ();
   FileWriter fw = new FileWriter (file);
   fw.write ("quit");
   fw.close ();
   Thread.sleep (200);
   file.delete ();
   camlProcess = null;
  }
  catch (Exception e) {System.err.println (e.getMessage ());}
}
  stopMenuItem.setEnabled (false);
  textArea2.append ("\n" + JCFrame.t[JCFrame.HASEXITED] + "\n");
  textArea2.setCaretPosition (textArea2.getDocument().getLength());
  clearOutputMenuItem.setEnabled (true);
  interruptMenuItem.setEnabled (false);
 }

 /**
  * Clears the output text, its highlights, the three vectors and currentCommand together, so index
  * alignment starts over from zero.
  */
 class clearOutputActionClass extends AbstractAction 
 {
  public clearOutputActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   clearOutput ();
   outputHighlighter.removeAllHighlights ();
   commandArray.clear (); 
   commandStartArray.clear (); 
   expanded.clear (); 
   currentCommand = 0;
   clearOutputMenuItem.setEnabled (false);
  }
 }

 public void clearOutput ()
 {
  textArea2.replaceRange ("", 0, textArea2.getText().length());
 }

 class wrapInputActionClass extends AbstractAction 
 {
  public wrapInputActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   JMenuItem item = (JMenuItem) e.getSource();
   inputLineWrap = !inputLineWrap;
   if (inputLineWrap) item.setText(JCFrame.t[JCFrame.DONTWRAPINPUT]); else item.setText(JCFrame.t[JCFrame.WRAPINPUT]);
   // updateUI refreshes the frame, so getScrollableTracksViewportWidth is consulted again and the
   // new wrap setting takes effect.
   updateUI ();
   writeConfig ();
  }
 }

 class wrapOutputActionClass extends AbstractAction 
 {
  public wrapOutputActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   JMenuItem item = (JMenuItem) e.getSource();
   outputLineWrap = !outputLineWrap;
   textArea2.setLineWrap (outputLineWrap);
   if (outputLineWrap) item.setText(JCFrame.t[JCFrame.DONTWRAPOUTPUT]); else item.setText(JCFrame.t[JCFrame.WRAPOUTPUT]);
   writeConfig ();
  }
 }

 class tabWidthActionClass extends AbstractAction 
 {
  public tabWidthActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue (ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String[] numbers = {"1","2","3","4","5","6","7","8"};
   // Offers 1 to 8 and preselects spaceNumber - 1, so spaceNumber must lie in that range.
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.NUMOFSPACESPERTAB], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, numbers, numbers[spaceNumber-1]);
   // Cancelling keeps the value, but the tabs are still reapplied and the settings saved.
   if (input != null) spaceNumber = Integer.parseInt (input);
   textArea1.setTabs (spaceNumber); 
   textArea2.setTabSize (spaceNumber);
   writeConfig ();
  }
 }

 /**
  * Sets the same family on both panes and saves it for both.
  */
 class fontActionClass extends AbstractAction 
 {
  public fontActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
   String[] fonts = graphicsEnvironment.getAvailableFontFamilyNames();
   int n;
   for (n=0;n<fonts.length;n++) if (fonts[n].equals (outputFontName)) break;  
   // When the current output font is not installed, the loop ends at fonts.length and the last
   // family is preselected instead.
   if (n==fonts.length) n--;
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.AVAILABLEFONTS], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, fonts, fonts[n]);
   if (input != null)
   {
    textArea1.setFont (new Font (input, Font.PLAIN, inputFontSize));
    textArea2.setFont (new Font (input, Font.PLAIN, outputFontSize));
    inputFontName = outputFontName = input;
    writeConfig ();
   }
  }
 }

 class inputFontActionClass extends AbstractAction 
 {
  public inputFontActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
   String[] fonts = graphicsEnvironment.getAvailableFontFamilyNames();
   int n;
   for (n=0;n<fonts.length;n++) if (fonts[n].equals (inputFontName)) break;  
   if (n==fonts.length) n--;
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.AVAILABLEFONTS], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, fonts, fonts[n]);
   if (input != null)
   {
    textArea1.setFont (new Font (input, Font.PLAIN, inputFontSize));
    inputFontName = input;
    writeConfig ();
   }
  }
 }

 class outputFontActionClass extends AbstractAction 
 {
  public outputFontActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
   String[] fonts = graphicsEnvironment.getAvailableFontFamilyNames();
   int n;
   for (n=0;n<fonts.length;n++) if (fonts[n].equals (outputFontName)) break;  
   if (n==fonts.length) n--;
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.AVAILABLEFONTS], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, fonts, fonts[n]);
   if (input != null)
   {
    textArea2.setFont (new Font (input, Font.PLAIN, outputFontSize));
    outputFontName = input;
    writeConfig ();
   }
  }
 }

 class fontSizeActionClass extends AbstractAction 
 {
  public fontSizeActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String[] sizes = {"5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40"};
   // Sizes run from 5 to 40, and the preselected index is size - 5; for example, 12 gives index 7.
   // The current input size must lie in that range. The chosen size is applied to both panes.
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.SIZES], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, sizes, sizes[inputFontSize-5]);
   if (input != null) 
   {
    inputFontSize = outputFontSize = Integer.parseInt (input);
    textArea1.setFont (new Font (inputFontName, Font.PLAIN, inputFontSize));
    textArea2.setFont (new Font (outputFontName, Font.PLAIN, outputFontSize));
    writeConfig ();
   }
  }
 }

 class inputFontSizeActionClass extends AbstractAction 
 {
  public inputFontSizeActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String[] sizes = {"5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40"};
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.SIZES], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, sizes, sizes[inputFontSize-5]);
   if (input != null) 
   {
    inputFontSize = Integer.parseInt (input);
    textArea1.setFont (new Font (inputFontName, Font.PLAIN, inputFontSize));
    writeConfig ();
   }
  }
 }

 class outputFontSizeActionClass extends AbstractAction 
 {
  public outputFontSizeActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String[] sizes = {"5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40"};
   String input = (String) JOptionPane.showInputDialog(null, JCFrame.t[JCFrame.SIZES], JCFrame.t[JCFrame.CHOOSE], JOptionPane.QUESTION_MESSAGE, null, sizes, sizes[outputFontSize-5]);
   if (input != null) 
   {
    outputFontSize = Integer.parseInt (input);
    textArea2.setFont (new Font (outputFontName, Font.PLAIN, outputFontSize));
    writeConfig ();
   }
  }
 }

 class tabOrSpacesActionClass extends AbstractAction 
 {
  public tabOrSpacesActionClass (String text, KeyStroke key) 
  {
   super (text);
   putValue(ACCELERATOR_KEY, key);
  }

  public void actionPerformed (ActionEvent e) 
  {
   JMenuItem item = (JMenuItem) e.getSource();
   useSpaces = !useSpaces;
   // Only the setting and its label change here. Spaces or tabs take effect at the next indent.
   if (useSpaces) item.setText(JCFrame.t[JCFrame.INDENTWITHTABS]); else item.setText(JCFrame.t[JCFrame.INDENTWITHSPACES]);
   writeConfig ();
  }
 }

 class indentAfterInActionClass extends AbstractAction 
 {
  public indentAfterInActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   JMenuItem item = (JMenuItem) e.getSource();
   indentAfterIn = !indentAfterIn;
   if (indentAfterIn) item.setText(JCFrame.t[JCFrame.DONTINDENTAFTERIN]); else item.setText(JCFrame.t[JCFrame.INDENTAFTERIN]);
   writeConfig ();
  }
 }

 class indentFilterActionClass extends AbstractAction 
 {
  public indentFilterActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   JMenuItem item = (JMenuItem) e.getSource();
   indentFilter = !indentFilter;
   if (indentFilter) item.setText(JCFrame.t[JCFrame.DONTINDENTFILTERS]); else item.setText(JCFrame.t[JCFrame.INDENTFILTERS]);
   writeConfig ();
  }
 }

 class ocamlIndenterActionClass extends AbstractAction 
 {
  public ocamlIndenterActionClass(String text)
  {
   super(text);
  }

  public void actionPerformed(ActionEvent e)
  {
   // Flips the flag and the check but does not save. The new value reaches the file with the next
   // writeConfig, such as on close.
   useOcamlIndenter = !useOcamlIndenter;
   ocamlIndenterMenuItem.setState(useOcamlIndenter);
  }
 }

 class toggleSplitOrientationActionClass extends AbstractAction 
 {
  public toggleSplitOrientationActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   isVertical = !isVertical;
   JMenuItem item = (JMenuItem) e.getSource();
   if (isVertical) 
   {	
    item.setText(JCFrame.t[JCFrame.SPLITHORIZONTALLY]); 
    splitPane.setOrientation (JSplitPane.HORIZONTAL_SPLIT); 
   } 
   else 
   {	
    item.setText(JCFrame.t[JCFrame.SPLITVERTICALLY]); 
    splitPane.setOrientation (JSplitPane.VERTICAL_SPLIT); 
   }
   // After swapping between the side-by-side and stacked layouts, the divider goes back to the
   // middle.
   splitPane.setDividerLocation (0.5);
   writeConfig ();
  }
 }

 /**
  * Static because the color dialog is static and shared. The two listeners only record whether OK
  * or Cancel closed the dialog.
  */
 static class okListenerClass extends AbstractAction 
 {
  public void actionPerformed (ActionEvent evt) 
  {
   colorChangeOK = true; 
  }
 }

 static class cancelListenerClass extends AbstractAction 
 {
  public void actionPerformed (ActionEvent evt) 
  {
   colorChangeOK = false; 
  }
 }

 class commentColorActionClass extends AbstractAction 
 {
  public commentColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   // Every token color action follows the same steps: preload the chooser with the current color,
   // show the modal dialog, and on OK store the color, recolor that token kind and save.
   colorChooser.setColor (colorTable[JCHighlighter.commentColor]);
   colorDialog.setVisible (true);
   if (colorChangeOK) 
   {
    colorTable[JCHighlighter.commentColor] = colorChooser.getColor (); 
    jcHighlighter.updateColor (JCHighlighter.commentToken);
    writeConfig ();
   }
  }
 }

 class stringColorActionClass extends AbstractAction 
 {
  public stringColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (colorTable[JCHighlighter.stringColor]);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    colorTable[JCHighlighter.stringColor] = colorChooser.getColor (); 
    jcHighlighter.updateColor (JCHighlighter.stringToken);
    writeConfig ();
   }
  }
 }

 class numberColorActionClass extends AbstractAction 
 {
  public numberColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (colorTable[JCHighlighter.numberColor]);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    colorTable[JCHighlighter.numberColor] = colorChooser.getColor (); 
    jcHighlighter.updateColor (JCHighlighter.numberToken);
    writeConfig ();
   }
  }
 }

 class keywordColorActionClass extends AbstractAction 
 {
  public keywordColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (colorTable[JCHighlighter.keywordColor]);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    colorTable[JCHighlighter.keywordColor]= colorChooser.getColor (); 
    jcHighlighter.updateColor (JCHighlighter.keywordToken);
    writeConfig ();
   }
  }
 }

 class delimiterColorActionClass extends AbstractAction 
 {
  public delimiterColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (colorTable[JCHighlighter.delimiterColor]);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    colorTable[JCHighlighter.delimiterColor]= colorChooser.getColor (); 
    jcHighlighter.updateColor (JCHighlighter.delimiterToken);
    writeConfig ();
   }
  }
 }

 class operatorColorActionClass extends AbstractAction 
 {
  public operatorColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (colorTable[JCHighlighter.operatorColor]);
   colorDialog.setVisible (true);
   if (colorChangeOK) 
   {
    colorTable[JCHighlighter.operatorColor]= colorChooser.getColor (); 
    jcHighlighter.updateColor (JCHighlighter.operatorToken);
    writeConfig ();
   }
  }
 }

 class inputBackgroundColorActionClass extends AbstractAction 
 {
  public inputBackgroundColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (inputBackgroundColor);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    inputBackgroundColor = colorTable[JCHighlighter.inputBackground] = colorChooser.getColor ();
    SimpleAttributeSet attributes = new SimpleAttributeSet ();
    StyleConstants.setBackground (attributes, inputBackgroundColor);	
    // Repaints only the current phrase range with the new input background.
    textArea1.getStyledDocument().setCharacterAttributes (commandStart, commandEnd - commandStart, attributes, FALSE);
    writeConfig ();
   }
  }
 }

 class bufferBackgroundColorActionClass extends AbstractAction 
 {
  public bufferBackgroundColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (bufferBackgroundColor);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    bufferBackgroundColor = colorTable[JCHighlighter.bufferBackground] = colorChooser.getColor ();
    SimpleAttributeSet attributes = new SimpleAttributeSet ();
    StyleConstants.setBackground (attributes, bufferBackgroundColor);	
    // Repaints only the current phrase range, this time with the new buffer background.
    textArea1.getStyledDocument().setCharacterAttributes (commandStart, commandEnd - commandStart, attributes, FALSE);
    writeConfig ();
   }
  }
 }

 class outputBackgroundColorActionClass extends AbstractAction 
 {
  public outputBackgroundColorActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   colorChooser.setColor (outputBackgroundColor);
   colorDialog.setVisible (true);
   if (colorChangeOK)
   {
    outputBackgroundColor = colorChooser.getColor ();
    // DefaultHighlightPainter keeps the color it was built with. So every output highlight is
    // removed and re-added at the same offsets with a new painter, in the order getHighlights
    // returned them.
    Highlighter.Highlight[] h = outputHighlighter.getHighlights ();
    int length = h.length;
    Vector<Integer> start1 = new Vector<Integer> (length); 
    Vector<Integer> stop1  = new Vector<Integer> (length); 
    for (int n=0;n<length;n++)
    {
     start1.add (new Integer (h[n].getStartOffset ()));
     stop1.add  (new Integer (h[n].getEndOffset ()));
    }
    outputHighlighter.removeAllHighlights ();
    outputHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter (outputBackgroundColor);
    try {for (int n=0;n<length;n++) outputHighlighter.addHighlight (start1.get (n), stop1.get(n), outputHighlightPainter);} 
    catch(BadLocationException be){System.out.println(be);}
    writeConfig ();
   }
  }
 }

 class resetColorsActionClass extends AbstractAction 
 {
  public resetColorsActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   resetColors ();
   // Resets every color and lets the highlighter recolor tokens. It then repaints the current
   // phrase with the buffer or input background and rebuilds the output highlights the same way
   // the output background action does.
   jcHighlighter.updateColors ();
   SimpleAttributeSet attributes = new SimpleAttributeSet ();
   StyleConstants.setBackground (attributes, inBuffer ? bufferBackgroundColor : inputBackgroundColor);	
   textArea1.getStyledDocument().setCharacterAttributes (commandStart, commandEnd - commandStart, attributes, FALSE);

   Highlighter.Highlight[] h = outputHighlighter.getHighlights ();
   int length = h.length;
   Vector<Integer> start1 = new Vector<Integer> (length); 
   Vector<Integer> stop1  = new Vector<Integer> (length); 
   for (int n=0;n<length;n++)
   {
    start1.add (new Integer (h[n].getStartOffset ()));
    stop1.add  (new Integer (h[n].getEndOffset ()));
   }
   outputHighlighter.removeAllHighlights ();
   outputHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter (outputBackgroundColor);
   try 
   {
    for (int n=0;n<length;n++) outputHighlighter.addHighlight (start1.get (n), stop1.get(n), outputHighlightPainter);
   } 
   catch (BadLocationException be){System.out.println(be);}
   writeConfig ();
  }
 }

 /**
  * Removes every echo from the output. offset adds up the characters removed so far and is
  * subtracted from each later start. An expanded echo loses the whole phrase plus its newline, l1
  * + 1; any other echo loses only its first line and newline, l2 + 1. Example: a medium echo of
  * "let x =\n 1;;" loses 8 characters, so the next start moves back by 8.
  */
 class shortOutputActionClass extends AbstractAction 
 {
  public shortOutputActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String word;
   int i = 0;
   int offset = 0;
   Highlighter.Highlight[] h = outputHighlighter.getHighlights ();
   while (i < commandStartArray.size ())
   {
    word = commandArray.get (i).trim ();
    int start = commandStartArray.get (i).intValue () - offset;
    commandStartArray.setElementAt ((new Integer (start)), i);

    int j;
    int l1 = word.length ();
    int l2 = l1;
    for (j=0;j<l1;j++) {if (word.charAt (j) == '\n') {l2=j; break;}}
    if (expanded.get(i).booleanValue()) {textArea2.replaceRange ("", start, start+l1+1); offset += l1+1;}
    else {textArea2.replaceRange ("", start, start+l2+1); offset += l2+1;}
    // Highlights shrink to 0–0 and every entry becomes not expanded. The item is disabled in short
    // mode, so each entry here still has an echo.
    try {outputHighlighter.changeHighlight (h[i], 0, 0);} catch (BadLocationException e1) {System.out.println(e1);}
    expanded.setElementAt (FALSE, i);
    i++;
   }
   // Toggling the wrap setting and restoring it makes the area recompute its line layout for the
   // changed text.
   textArea2.setLineWrap (!outputLineWrap); textArea2.setLineWrap (outputLineWrap); 
   outputMode = JCFrame.SHORTOUTPUT;
   shortOutputMenuItem.setState (true);
   mediumOutputMenuItem.setState (false);
   longOutputMenuItem.setState (false);
   shortOutputMenuItem.setEnabled (false);
   mediumOutputMenuItem.setEnabled (true);
   longOutputMenuItem.setEnabled (true);
   writeConfig ();
  }
 }

 /**
  * Shows the first line of each phrase. From short mode, an expanded entry is cut back to its
  * first line, and any other entry gets its first line and a newline inserted. From long mode,
  * expanded entries are cut back. Each highlight ends up over the first line.
  */
 class mediumOutputActionClass extends AbstractAction 
 {
  public mediumOutputActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String word;
   int i = 0;
   Highlighter.Highlight[] h = outputHighlighter.getHighlights ();
   int offset = 0;

   while (i < commandStartArray.size ())
   {
    word = commandArray.get (i).trim ();
    // offset is subtracted here. Removals make it positive and move later starts back; insertions
    // subtract from it and move later starts forward.
    int start = commandStartArray.get (i).intValue () - offset;
    commandStartArray.setElementAt ((new Integer (start)), i);

    int j;
    int l1 = word.length ();
    int l2 = l1;
    for (j=0;j<l1;j++) {if (word.charAt (j) == '\n') {l2=j; break;}}

    String s = word.substring (0, l2);	
    if (outputMode == JCFrame.SHORTOUTPUT)
    { 
     if (expanded.get(i).booleanValue())
     {
      textArea2.replaceRange (s, start, start+l1);
      offset += l1 - l2;
      expanded.setElementAt (FALSE, i);
     }
     else
     {
      textArea2.insert (s + "\n", start);
      offset -= l2+1;
     }
    }
    else if (expanded.get (i).booleanValue())
    {
     textArea2.replaceRange (s, start, start+l1);
     offset += l1 - l2;
     expanded.setElementAt (FALSE, i);
    }
    try {outputHighlighter.changeHighlight (h[i], start, start+l2);} catch (BadLocationException e1) {System.out.println(e1);}
    i++;
   }
   textArea2.setLineWrap (!outputLineWrap); textArea2.setLineWrap (outputLineWrap); 
   outputMode = JCFrame.MEDIUMOUTPUT;
   shortOutputMenuItem.setState (false);
   mediumOutputMenuItem.setState (true);
   longOutputMenuItem.setState (false);
   shortOutputMenuItem.setEnabled (true);
   mediumOutputMenuItem.setEnabled (false);
   longOutputMenuItem.setEnabled (true);
   writeConfig ();
  }
 }

 /**
  * Shows every phrase in full. From short mode, each entry not already expanded gets the whole
  * phrase and a newline inserted. From medium mode, each first-line echo is widened to the whole
  * phrase. Each highlight ends up over the whole phrase.
  */
 class longOutputActionClass extends AbstractAction 
 {
  public longOutputActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   String word;
   int i = 0;
   Highlighter.Highlight[] h = outputHighlighter.getHighlights ();
   int offset = 0;

   while (i < commandStartArray.size ())
   {
    word = commandArray.get (i).trim ();
    // Unlike the other two modes, offset is added here and grows by what earlier steps inserted.
    int start = commandStartArray.get (i).intValue () + offset ;
    commandStartArray.setElementAt ((new Integer (start)), i);

    int j;
    int l1 = word.length ();
    int l2 = l1;
    for(j=0;j<l1;j++) {if(word.charAt (j) == '\n') {l2=j; break;}}

    if (outputMode == JCFrame.SHORTOUTPUT)
    { 
     if (!expanded.get(i).booleanValue())
     {
      textArea2.insert (word + "\n", start); 
      offset += l1 + 1;
      expanded.setElementAt (TRUE, i);
     }
    }
    else 
    {
     if (!expanded.get(i).booleanValue())
     {
      textArea2.replaceRange (word, start, start+l2);
      offset += l1 - l2;
      expanded.setElementAt (TRUE, i);
     }
    }
    try {outputHighlighter.changeHighlight (h[i], start, start+l1);} catch (BadLocationException e1) {System.err.println(e1.getMessage ());}
    i++;
   } 
   textArea2.setLineWrap (!outputLineWrap); textArea2.setLineWrap (outputLineWrap); 
   outputMode = JCFrame.LONGOUTPUT;
   shortOutputMenuItem.setState (false);
   mediumOutputMenuItem.setState (false);
   longOutputMenuItem.setState (true);
   mediumOutputMenuItem.setEnabled (true);
   shortOutputMenuItem.setEnabled (true);
   longOutputMenuItem.setEnabled (false);
   writeConfig ();
  }
 }

 class cursorPositionActionClass extends AbstractAction 
 {
  public cursorPositionActionClass (String text) 
  {
   super (text);
  }

  public void actionPerformed (ActionEvent e) 
  {
   if (cursorPaneVisible) getContentPane ().remove (cursorLabel);
   else getContentPane ().add (cursorLabel, BorderLayout.PAGE_END);
   cursorPaneVisible = !cursorPaneVisible;
   cursorPositionMenuItem.setState (cursorPaneVisible);
   // validate lays out the content pane again after the label is added or removed.
   getContentPane ().validate ();
   writeConfig ();
  }
 }

 /**
  * Toggles the echo of one sent phrase between its collapsed and full form after a click in the
  * output. The phrase chosen is the last one whose start is at most the click offset plus 1; a
  * click before the first start picks the first. Example: with starts 0, 40 and 90 and a click at
  * 50, 90 > 51, so index 1 at 40 is used.
  */
 void showHideCommand ()
 {
  int l = commandStartArray.size ();
  if (l==0) return;
  int selection =  textArea2.getSelectionStart ();
  String word;
  int i=0;
  int k;
  int start=0;
  int end; 
  // find the command whose echo lies at the clicked position
  for (k=0;k<l;k++)
  {
   start = commandStartArray.get (k).intValue (); 
   i = k;
   if (start > selection + 1) {if (i>0) start = commandStartArray.get (--i).intValue ();  break;}
  }	
  Highlighter.Highlight[] h = outputHighlighter.getHighlights ();

  // Short mode toggles between no echo and the full phrase plus a newline. Medium and long modes
  // toggle between the first line and the full phrase. Either way, later starts shift by the
  // change in length.
  switch (outputMode)
  {
   case JCFrame.SHORTOUTPUT: 
    word = commandArray.get (i).trim ();
    end  = word.length ();
    if (expanded.get(i).booleanValue()) 
    {
     expanded.setElementAt (FALSE, i);
     textArea2.replaceRange ("", start, start+end+1); 
     // Later echoes move back by the end + 1 characters just removed.
     for (k=i+1;k<l;k++) commandStartArray.setElementAt (commandStartArray.get (k).intValue ()-end-1, k);	
     try {outputHighlighter.changeHighlight (h[i], 0, 0);} catch (BadLocationException e) {System.out.println(e);}
    }
    else
    {
     expanded.setElementAt (TRUE, i);
     textArea2.insert (word + "\n", start); 
     for (k=i+1;k<l;k++) commandStartArray.setElementAt (commandStartArray.get (k).intValue ()+end+1, k);	
     try {outputHighlighter.changeHighlight (h[i], start, start+end);} catch (BadLocationException e) {System.out.println(e);}
    }
    break;

   case JCFrame.MEDIUMOUTPUT: 
   case JCFrame.LONGOUTPUT:
    word = commandArray.get (i).trim ();
    end  = word.length ();
    int j;
    int end1=end;
    for (j=0;j<end;j++) {if (word.charAt (j) == '\n') {end1 = j; break;}}
    String s = word.substring (0, end1); 

    if (expanded.get(i).booleanValue()) 
    { 
     expanded.setElementAt (FALSE, i);
     textArea2.replaceRange (s, start, start+end);  
     for (k=i+1;k<l;k++) commandStartArray.setElementAt (commandStartArray.get (k).intValue ()-end+end1, k);	
     try {outputHighlighter.changeHighlight (h[i], start, start + end1);} catch (BadLocationException e) {System.out.println(e);}
    }
    else
    {
     expanded.setElementAt (TRUE, i);
     textArea2.replaceRange (word, start, start+end1);  
     for (k=i+1;k<l;k++) commandStartArray.setElementAt (commandStartArray.get (k).intValue ()+end-end1, k);	
     try {outputHighlighter.changeHighlight (h[i], start, start+end);} catch (BadLocationException e) {System.out.println(e);}
    }
    break;
  }
 }

 /**
  * A modal find-and-replace over the input pane using Java regular expressions. The found text
  * becomes the pane's selection, and Replace swaps that selection for the replacement text.
  */
 class findDialog extends JDialog implements ActionListener 
 {
  String replacementText;
  Matcher matcher;
  String findPattern;
  JButton cancelButton, findButton, replaceButton;
  JTextField textField1, textField2;
  public findDialog (JFrame frame) 
  {
   super (frame, fileName, true);
   setSize (480, 130);
   // Placed against the right edge of the main frame and centered vertically.
   setLocation (frame.getWidth ()-480, (frame.getHeight ()-130)/2);
   replacementText = "";
   findPattern = "";
   cancelButton = new JButton (JCFrame.t[JCFrame.CLOSE]);
   cancelButton.addActionListener (this);
   findButton = new JButton (JCFrame.t[JCFrame.FIND]);
   findButton.addActionListener (this);
   replaceButton = new JButton (JCFrame.t[JCFrame.REPLACE]);
   replaceButton.addActionListener (this);
   textField1 = new JTextField (findPattern, 30);
   textField1.selectAll ();
   textField2 = new JTextField (replacementText, 30);
   JLabel label1 = new JLabel (JCFrame.t[JCFrame.FIND1]);
   JLabel label2 = new JLabel (JCFrame.t[JCFrame.REPLACEWITH]);
   Container contentPane = getContentPane ();
   contentPane.setLayout (new FlowLayout (FlowLayout.RIGHT));
   contentPane.add (label1);
   contentPane.add (textField1);
   contentPane.add (label2);
   contentPane.add (textField2);
   contentPane.add (cancelButton);
   contentPane.add (findButton);
   contentPane.add (replaceButton);
   replaceButton.setEnabled (false);
   setResizable (false);
   setVisible (true);
  }

  public void actionPerformed (ActionEvent e) 
  {
   if (e.getSource() == cancelButton)
   {
    setVisible (false);
    // Dropping the reference makes the next Find build a new dialog.
    findDlg = null;
   }
   else if (e.getSource() == findButton)
   {
    // The matcher is rebuilt when the pattern has changed or the text has been edited since the
    // last save. Once modified is set, that means on every Find, so the matcher always sees the
    // current text.
    if(modified || !findPattern.equals(textField1.getText()))
    {
     findPattern = textField1.getText();
     Pattern pattern = Pattern.compile (findPattern);
     matcher = pattern.matcher (textArea1.getText());
    }
    replacementText = textField2.getText();
    // The search starts at the caret, which after a hit sits at the match end, so repeated Finds
    // walk forward. With no hit, the finished message is shown and the search does not wrap to the
    // start.
    boolean found = matcher.find(textArea1.getCaretPosition());
    if (found)
    {
     textArea1.setCaretPosition (matcher.start ());
     textArea1.moveCaretPosition (matcher.end ());
     replaceButton.setEnabled (true);
    }
    else JOptionPane.showMessageDialog (null, JCFrame.t[JCFrame.FINDCOMPLETE]);
   }
   else if (e.getSource() == replaceButton) 
   {
    // The replacement is inserted literally, so '$' group references are not expanded. Replace is
    // disabled again until the next hit.
    replacementText = textField2.getText();
    int start = textArea1.getSelectionStart ();
    int end = textArea1.getSelectionEnd ();
    try
    {
     textArea1.getDocument().remove (start, end - start);
     textArea1.getDocument().insertString (start, replacementText, new SimpleAttributeSet ());
    }
    catch (BadLocationException e1) {} 
    replaceButton.setEnabled (false);
   }
  }
 }

 // converts line ends to CRLF for encoding WIN, to LF otherwise
 public static void tuneEndOfLines (StringBuffer buffer, int _encoding) 
 {
  // CR LF and a lone LF both become newLine; a lone CR is left as it is. i skips past the inserted
  // text so a new '\n' is not converted twice, and length tracks the growth. Example with encoding
  // WIN: "a\nb" becomes "a\r\nb", length 3 to 4.
  int lengthNewLine;
  String newLine = _encoding == JCFrame.WIN ? "\r\n" : "\n";
  lengthNewLine = newLine.length();
  int i = 0;
  int length = buffer.length();
  while (i < length) 
  {
   char c = buffer.charAt (i);
   switch (c) 
   {
    case '\r':
     if ((i<length-1) && (buffer.charAt (i+1) == '\n'))
     {
      buffer.replace (i, i + 2, newLine);
      i += lengthNewLine;
      length += lengthNewLine - 2;
     }
     else i++;
     break;

    case '\n':
     buffer.replace (i, i + 1, newLine);
     i += lengthNewLine;
     length += lengthNewLine - 1;
     break;
     
     default:
      i++;
      break;
   }
  }
 }

 // returns -1 on success, otherwise an index into errorMessages
 static int removeComments (StringBuffer buffer) 
 {
  // begin holds the index of the '(' that opens the outermost comment. Nested comments only change
  // level, so "(* a (* b *) c *)" is removed as one block.
  int begin  = 0;
  int i;
  int newLength;
  int length = buffer.length();
  int level  = 0;
  boolean inString = false;
  char lc = (char) 0;
  boolean noBackSlash = true;
  for (i=0;i<length;i++)
  {
  	// Uses the same character-literal rule as addCommands: a character between two quotes or two
  	// backticks is skipped for string and comment tracking and only becomes lc.
  	if (!((i >= length-1) || !((lc == '\'') && (buffer.charAt (i+1) == '\'')) && !((lc == '`') && (buffer.charAt (i+1) == '`'))))
  	{
  		lc = buffer.charAt (i); 
  		continue; 
  	}
    // Strings are tracked inside comments too. So a '"' in a comment must be closed before the
    // comment ends, or the result is 2.
    if (!inString)
    {
     if (buffer.charAt(i)=='"') {inString = true; noBackSlash = false;}	
    }
    else
    {
     char c = buffer.charAt(i);
     if (lc == '\\')
     {
      if (c == '"') {if (noBackSlash) {noBackSlash = false;} else {inString = false;}}
      else if (c == '\\') {noBackSlash = !noBackSlash;}
      else noBackSlash = false;
     }
     else  if (c == '\\') noBackSlash = true;
     else if (c == '"') {inString = false; noBackSlash = false;}
    }
    if (!inString && buffer.charAt (i) == '*' && lc == '(')
    {
		  if (level == 0) begin = i - 1;
		  level++;
    }
    else if (!inString && buffer.charAt (i)==')' && lc=='*')
    {
     // A '*)' at level 0 outside strings is reported at once as code 1.
     if (level > 0)
     {
	     if (--level == 0)
	     {
	      int i2;
	      // a comment on its own line also takes the following newline
	      if ((begin == 0 || buffer.charAt (begin-1) == '\n') && (i < length - 1 && buffer.charAt (i+1) == '\n')) i++;
	      // Example: in let s = "a" (* x *);; begin is 12 and i2 is 18, so 7 characters are
	      // deleted, leaving let s = "a" ;;.
	      i2= i;
    	  newLength = i2-begin+1;
    	  // A comment that reaches the end of the buffer is deleted through the end, and the scan
    	  // stops.
    	  if ((i2+1) >= length) {buffer.delete (begin, length); break;}
    	  buffer.delete (begin, begin+newLength);
    	  length -= newLength;
    	  // i moves back by the deleted length, so scanning resumes right after the removed
    	  // comment, and lc becomes the character before it. The clamp keeps the index valid when
    	  // the comment started the buffer.
    	  i -= newLength;
    	  if (i<0) i=0;	
	     }
     }
     else return 1;  
    } 
  	lc = buffer.charAt (i); 
  }
  if (level != 0) return inString ? 2 : 0;
  if (inString)   return 3;
  return -1;
 }

 /**
  * A CR LF pair anywhere gives WIN. Without one, any byte above 127 gives MAC, or UNIX if some byte
  * is above 223; pure ASCII gives def. A pick whose platform flag (bUnix, bMac, bWin) is false
  * falls back to def. Example: bytes including 233 with only LF line ends give UNIX.
  */
 int guessEncoding (byte[] in, int def) 
 {
  // cr is true only for the byte right after a 13, so nl records a 13 directly followed by a 10.
  boolean cr = false;
  boolean nl = false;
  boolean high = false;
  boolean nonAscii = false;
  for (byte inB : in) 
  {
   // Java bytes are signed, so adding 256 maps negative values into 128–255.
   int b = (inB>=0 ? inB : inB+256);
   if (cr==true ) 
   {
    cr = false;
    if (b == 10) {nl = true;}
   }
   if (b == 13) {cr = true;}
   if (b > 127) nonAscii = true;
   if (b > 223) high = true;  
  }
  int enc = (!nl ? (nonAscii == true ? (!high ? JCFrame.MAC : JCFrame.UNIX) : def) : JCFrame.WIN);
  switch (enc)
  {
   case JCFrame.UNIX:
     if (!JCFrame.bUnix) enc = def;
    break;
   case JCFrame.MAC:
    if (!JCFrame.bMac) enc = def;
    break;
   case JCFrame.WIN:
    if (!JCFrame.bWin) enc = def;
    break;
  }
  return enc; 
 }
}
