/*
 * Builds the main desktop window: a JFrame around a JDesktopPane that holds editor internal
 * frames, with menus for files, open windows, the Caml toplevel, text encoding and help. Settings
 * live in the static config array, which mirrors a file under the user's home folder, while the
 * static label table t supplies every menu and message text. The constructor must fix dir, then
 * run readConfig and readLocale, before initMenus, because the menus take their labels from t and
 * their check marks from the loaded fields. Each settings action reloads the file, changes one
 * entry, updates its check marks and rewrites the file, and the recent-files menu is mirrored in a
 * RecentFiles file the same way. Closing the window closes every internal frame through its Window
 * menu action, then exits.
 */
package belrorel;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/*JCFrame : Main desktop window of BelroRel*/
public class JCFrame extends JFrame{
    //Associated reference
    JCFrame jcFrame = this;

    //Initialized from configuration file
    public static int encoding,// integer Encoding
                      toplevel;    // CAMLLIGHT -> Caml Light / OCAML -> OCaml
    /**
     * Loaded from the _TOPDELAYED and _AUTO entries by readConfig or jcDefaults. The Toplevel and
     * Encoding menu actions toggle them and write them back to the config file.
     */
    public static boolean autoEncoding,
                          topDelayed;
    
    //Current user OS
    public static final String osName = System.getProperty("os.name");
    //File separator of the current platform
    public static final String sep = File.separator;
    // '/' Unix & Mac 
    // '\' Windows
    //Current user home directory
    public static final String homeDir = System.getProperty("user.home");
    // BelroRel directory in user home : configuration and recent files
    public static final String jcUserDir = homeDir + sep + "BelroRel";
    //A unique identifier associated with BelroRel
    public static final String UID = UUID.randomUUID().toString();
    //Directory containing the BelroRel code source, or jcUserDir if unknown
    public final String dir;
    //Dynamic building of windows menu
    public static JMenu windowMenu;
    //All JC & Caml internal windows must be added to this one
    static JDesktopPane desktop;
    
    //The following lines manage JCFrame menu items
    static JCheckBoxMenuItem autoEncodingMenuItem, // Automatic encoding detection     All platforms
                             camllightMenuItem,    // Caml Light toplevel
                             ocamlMenuItem,        // OCaml toplevel
                             startModeMenuItem,    // Should Caml top be started immediately or later
                             unixEncodingMenuItem, // ISO-8859-1 (Latin-1)
                             macEncodingMenuItem,  // MacRoman                        Mac
                             winEncodingMenuItem,  // windows-1252                    Windows
                             utf8EncodingMenuItem; // UTF-8                           All platforms
    /**
     * Each item is an openRecentFileActionClass whose text is a file path.
     * addToRecentFilesMenuItem keeps the newest path at index 0 and holds at most 15 items.
     */
    static JMenu recentFilesMenu;       // Keep track of most recent jc files used
    
    //Encodings available on the platform
    public static final boolean bWin  = Charset.isSupported("windows-1252"),
                                bMac  = Charset.isSupported("x-MacRoman"),
                                bUnix = Charset.isSupported("ISO-8859-1");
    
    //Color hints
    public static final Color INPUT_BACKGROUND_COLOR  = new Color(190, 255, 210),
                              BUFFER_BACKGROUND_COLOR = new Color(250, 250, 230),
                              OUTPUT_BACKGROUND_COLOR = new Color(255, 255, 170);
    static int inputBackGroundColor, bufferBackgroundColor,outputBackGroundColor;
    
    //Flag set by the user to choose a new Caml distribution next time
    public static boolean camlnew = false;
    
    //Menu items and messages translation
    public static final int FILE                       =  0,
                            NEW                        =  1,
                            OPEN                       =  2,
                            WINDOW                     =  3,
                            TOPLEVEL                   =  4,
                            CAMLLIGHT                  =  5,
                            OCAML                      =  6,
                            DELAYED                    =  7,
                            ENCODING                   =  8,
                            UNIX                       =  9,
                            MAC                        = 10,
                            WIN                        = 11,
                            UTF8                       = 12,
                            AUTO                       = 13,
                            HELP                       = 14,
                            CAMLLIGHTHELP              = 15,
                            OCAMLHELP                  = 16,
                            ABOUT                      = 17,
                            UNTITLED                   = 18,
                            FILENOTFOUND               = 19,
                            GUI                        = 20,
                            UNCLOSEDSTRING             = 24,
                            UNCLOSEDCOMMENT            = 21,// start of comment without termination
                            UNEXPECTEDENDOFCOMMENT     = 22,// termination of comment without starting
                            UNCLOSEDSTRINGINCOMMENT    = 23,// String starting without termination in a comment
                            CAMLLIGHTLOCATION          = 103,
                            OCAMLLOCATION              = 104,
                            COLORS                     = 89,
                            DONTINDENTFILTERS          = 55,
                            INDENTFILTERS              = 56,
                            OCAMLINDENTER              = 97,
                            DONTINDENTAFTERIN          = 53,
                            INDENTAFTERIN              = 54,
                            DONTWRAPINPUT              = 46,
                            INDENTWITHSPACES           = 51,
                            INDENTWITHTABS             = 50,
                            NUMOFSPACESPERTAB          = 52,
                            WRAPINPUT                  = 47,
                            DONTWRAPOUTPUT             = 48,
                            WRAPOUTPUT                 = 49,
                            SIZEOFFONTS                = 57,
                            INPUTFONTSIZE              = 58,
                            OUTPUTFONTSIZE             = 59,
                            CHANGEFONTS                = 60,
                            CHANGEINPUTFONT            = 61,
                            INCLUDE                    = 25,
                            CLOSE                      = 26,
                            SAVE                       = 27,
                            SAVEAS                     = 28,
                            PRINT                      = 29,
                            EDIT                       = 30,
                            UNDO                       = 31,
                            REDO                       = 32,
                            TYPING                     = 33,
                            CUT                        = 34,
                            COPY                       = 35,
                            PASTE                      = 36,
                            SELECTALL                  = 37,
                            FIND                       = 38,
                            INDENT                     = 39,
                            CAML                       = 40,
                            SEND                       = 41,
                            INTERRUPT                  = 42,
                            OPTIONS                    = 43,
                            SPLITHORIZONTALLY          = 44,
                            SPLITVERTICALLY            = 45,
                            CHANGEOUTPUTFONT           = 62,
                            ENCODING1                  = 63,
                            REGISTERFILECHANGES        = 64,
                            REPLACEEXISTINGFILE        = 65,
                            CHOOSE                     = 66,
                            AVAILABLEFONTS             = 67,
                            SIZES                      = 68,
                            FIND1                      = 69,
                            REPLACE                    = 70,
                            FIND2                      = 71,
                            REPLACEWITH                = 72,
                            FINDCOMPLETE               = 73,
                            JCDESKTOP                  = 74,
                            RECENTFILES                = 75,
                            STOP                       = 76,
                            HASEXITED                  = 77,
                            CLEAROUTPUT                = 78,
                            SHORTOUTPUT                = 79,
                            MEDIUMOUTPUT               = 80,
                            LONGOUTPUT                 = 81,
                            NOTFOUND                   = 82,
                            COMMENTCOLOR               = 83,
                            STRINGCOLOR                = 84,
                            NUMBERCOLOR                = 85,
                            KEYWORDCOLOR               = 86,
                            DELIMITERCOLOR             = 87,
                            OPERATORCOLOR              = 88,
                            DEFAULTCAMLDISTRIB         = 100,
                            ABANDONCAMLLIGHTDISTRIB    = 101,
                            ABANDONOCAMLDISTRIB        = 102,
                            RESETCOLORS                = 90,
                            INPUTBACKGROUNDCOLOR       = 91,
                            BUFFERBACKGROUNDCOLOR      = 92,
                            OUTPUTBACKGROUNDCOLOR      = 93,
                            CURSORPOSITION             = 94,
                            ROW                        = 95,
                            NEWCAMLDISTRIB             = 98,
                            CHOOSENEWCAMLDISTRIB       = 99,
                            COLUMN                     = 96;
    
    /**
     * Each entry sits at the index named by the matching constant above, so t[OPEN] is "Open..."
     * and t[UNCLOSEDSTRING] is entry 24. readLocale overwrites entries in file-line order, so a
     * locale file must list labels in this same index order. Entries past its last line keep these
     * English values.
     */
    public static String[] t = new String[] {"File"                        ,// 0
                                             "New"                         ,// 1
                                             "Open..."                     ,// 2
                                             "Window"                      ,// 3
                                             "Toplevel"                    ,// 4
                                             "Caml-Light"                  ,// 5
                                             "OCaml"                       ,// 6
                                             "Don't start"                 ,// 7
                                             "Encoding"                    ,// 8
                                             "Unix"                        ,// 9
                                             "Mac"                         ,//10
                                             "Windows"                     ,//11
                                             "UTF-8"                       ,//12
                                             "Auto"                        ,//13
                                             "Help"                        ,//14
                                             "Caml-Light help"             ,//15
                                             "OCaml help"                  ,//16
                                             "About BelroRel"              ,//17
                                             "Untitled"                    ,//18
                                             "File not found"              ,//19
                                             "Graphical User Interface for Caml-Light and OCaml",//20
                                             "Unclosed comment"            ,//21
                                             "Unexpected end of comment"   ,//22
                                             "Unclosed string in comment"  ,//23
                                             "Unclosed string"             ,//24
                                             "Include..."                  ,//25
                                             "Close"                       ,//26
                                             "Save"                        ,//27
                                             "Save as..."                  ,//28
                                             "Print..."                    ,//29
                                             "Edit"                        ,//30
                                             "Undo"                        ,//31
                                             "Redo"                        ,//32
                                             "typing"                      ,//33
                                             "Cut"                         ,//34
                                             "Copy"                        ,//35
                                             "Paste"                       ,//36
                                             "Select all"                  ,//37
                                             "Find..."                     ,//38
                                             "Indent"                      ,//39
                                             "Caml"                        ,//40
                                             "Send"                        ,//41
                                             "Interrupt"                   ,//42
                                             "Options"                     ,//43
                                             "Split horizontally"          ,//44
                                             "Split vertically"            ,//45
                                             "Dont' wrap input"            ,//46
                                             "Wrap input"                  ,//47
                                             "Don't wrap output"           ,//48
                                             "Wrap output"                 ,//49
                                             "Indent with tabs"            ,//50
                                             "Indent with spaces"          ,//51
                                             "Number of spaces for one tab",//52
                                             "Don't indent after in"       ,//53
                                             "Indent after in"             ,//54
                                             "Don't indent filters"        ,//55
                                             "Indent filters"              ,//56
                                             "Size of fonts"               ,//57
                                             "Input font size"             ,//58
                                             "Output font size"            ,//59
                                             "Change fonts"                ,//60
                                             "Change input font"           ,//61
                                             "Change output font"          ,//62
                                             "Encoding"                    ,//63
                                             "Register file changes ?"     ,//64
                                             "Replace existing file ?"     ,//65
                                             "Choose"                      ,//66
                                             "Available fonts:"            ,//67
                                             "Sizes:"                      ,//68
                                             "Find"                        ,//69
                                             "Replace"                     ,//70
                                             "Find:"                       ,//71
                                             "Replace with:"               ,//72
                                             "Finding completed"           ,//73
                                             "BelroRel Desktop"            ,//74
                                             "Recent files"                ,//75
                                             "Stop"                        ,//76
                                             "Caml has exited"             ,//77
                                             "Clear output"                ,//78
                                             "Short output"                ,//79
                                             "Medium output"               ,//80
                                             "Long output"                 ,//81
                                             "not found"                   ,//82
                                             "Comments"                    ,//83
                                             "Strings"                     ,//84
                                             "Numbers"                     ,//85
                                             "Keywords"                    ,//86
                                             "Delimiters"                  ,//87
                                             "Operators"                   ,//88
                                             "Colors"                      ,//89
                                             "Defaults"                    ,//90
                                             "Input background"            ,//91
                                             "Buffer background"           ,//92
                                             "Output background"           ,//93
                                             "Show Cursor Position"        ,//94
                                             "Line"                        ,//95
                                             "Column"                      ,//96
                                             "Use indenter for ocaml"      ,//97
                                             "New Caml Distribution..."    ,//98
                                             "Choose a new Camllight/OCaml distribution next time ?"  ,//99
                                             "Default configuration"       ,//100
                                             "Abandon current Caml Light distribution ?"    ,//101
                                             "Abandon current OCaml distribution ?"    ,//102
                                             "Caml Light folder location ?",//103
                                             "OCaml folder location ?"      //104
                                            };
    
    //Default configuration
    public static final String[] defaultConfig = new String[]{// BelroRel "default" configuration
                                                              "false"        , // _TOPDELAYED        0 . Start the toplevel later
                                                              String.valueOf(CAMLLIGHT)      ,// _TOPLEVEL          1 . Caml Light by default
                                                              String.valueOf(UNIX)           ,// _ENCODING          2 . Unix (ISO-8859-1) by default
                                                              "12"           ,// _INPUTFONTSIZE       3 . Size of font used for input
                                                              "12"           ,// _OUTPUTFONTSIZE      4 . Size of font used for output
                                                              "Monospaced"   ,// _INPUTFONTNAME       5 . Input name of font used
                                                              "Monospaced"   ,// _OUTPUTFONTNAME      6 . Name of font used for output
                                                              "false"        ,// _INDENTAFTERIN       7 . Indent after "in"
                                                              "false"        ,// _INDENTFILTER        8 . Indent filters
                                                              "true"         ,// _USESPACES         9 . Indent with spaces instead of tabs
                                                              "2"            ,// _SPACENUMBER        10 . Number of spaces for one tab
                                                              "true"         ,// _ISVERTICAL         11 . Display input and output buffers vertically
                                                              "false"        ,// _INPUTLINEWRAP      12   Wrap input lines if too many characters
                                                              "false"        ,// _OUTPUTLINEWRAP     13   Wrap output lines if too many characters
                                                              "true"         ,// _AUTO               14   Detection of encoding automatic
                                                              String.valueOf(LONGOUTPUT),   // _OUTPUTMODE      15   Long Output by default
                                                              String.valueOf(JCHighlighter.COMMENT_COLOR.getRGB()),  // _COMMENTCOLOR   16
                                                              String.valueOf(JCHighlighter.STRING_COLOR.getRGB()),   // _STRINGCOLOR    17
                                                              String.valueOf(JCHighlighter.NUMBER_COLOR.getRGB()),   // _NUMBERCOLOR    18
                                                              String.valueOf(JCHighlighter.KEYWORD_COLOR.getRGB()),  // _KEYWORDCOLOR   19
                                                              String.valueOf(JCHighlighter.DELIMITER_COLOR.getRGB()),// _DELIMITERCOLOR 20
                                                              String.valueOf(JCHighlighter.OPERATOR_COLOR.getRGB()), // _OPERATORCOLOR  21
                                                              String.valueOf(INPUT_BACKGROUND_COLOR.getRGB()),       // _INPUTBACKGROUNDCOLOR  22
                                                              String.valueOf(BUFFER_BACKGROUND_COLOR.getRGB()),      // _BUFFERBACKGROUNDCOLOR 23
                                                              String.valueOf(OUTPUT_BACKGROUND_COLOR.getRGB()),      // _OUTPUTBACKGROUNDCOLOR 24
                                                              "false",                                               // _CURSORPANEVISIBLE     25
                                                              "false"                                                // _USEOCAMLINDENTER      26
                                                             };
    
    //Configuration of BelroRel
    public static final int _TOPDELAYED    = 0,
                            _TOPLEVEL      = 1,
                            _ENCODING      = 2,
                            _INPUTFONTSIZE = 3,
                            _OUTPUTFONTSIZE= 4,
                            _INPUTFONTNAME = 5,
                            _OUTPUTFONTNAME= 6,
                            _INDENTAFTERIN = 7,
                            _INDENTFILTER  = 8,
                            _USESPACES     = 9,
                            _SPACENUMBER   =10,
                            _ISVERTICAL    =11,
                            _INPUTLINEWRAP =12,
                            _OUTPUTLINEWRAP=13,
                            _AUTO          =14,
                            _OUTPUTMODE    =15,
                            _COMMENTCOLOR  =16,
                            _STRINGCOLOR   =17,
                            _NUMBERCOLOR   =18,
                            _KEYWORDCOLOR  =19,
                            _DELIMITERCOLOR=20,
                            _OPERATORCOLOR =21,
                            _INPUTBACKGROUNDCOLOR  = 22,
                            _BUFFERBACKGROUNDCOLOR = 23,
                            _OUTPUTBACKGROUNDCOLOR = 24,
                            _CURSORPANEVISIBLE     = 25,
                            _USEOCAMLINDENTER      = 26;
    /**
     * Name of the config file under jcUserDir. It holds one value per line, in the order of the _
     * index constants, for 27 lines in all.
     */
    public static final String JAVACAMLCONFIG = "BelroRelConfig5_0";
    // Working copy, so that defaultConfig keeps the default values
    public static String[] config = defaultConfig.clone();
    
    /**
     * Startup order matters here. dir is fixed first, then settings and labels are loaded, then
     * the menus are built from them, and only then is the window shown.
     */
    public JCFrame(){
        //Configuration+locales initializing
        String path; 
        try{
            // Going through toURI makes getPath return a decoded path, so an escaped "%20" in the
            // jar location becomes a space before dir is derived.
            URI location = this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI();
            // The code-source URI path has a leading slash before the drive letter on Windows, so
            // it is dropped there. For example "/C:/jc/BelroRel.jar" becomes "C:/jc/BelroRel.jar",
            // while on Unix and Mac "/opt/jc/BelroRel.jar" is kept whole.
            path = sep.equals("/")?location.getPath():location.getPath().substring(1);
        }
        catch(URISyntaxException use){
            // With a malformed location the path stays empty, and dir falls back to jcUserDir
            // below.
            path = "";
            System.err.println(use.getMessage());
        }
        // dir is the folder holding the jar or class tree, e.g. "/opt/jc" for
        // "/opt/jc/BelroRel.jar". It falls back to jcUserDir only when the location URI could not
        // be parsed. readLocale and the help actions build their paths from dir, so it must be set
        // before either runs.
        dir = path.equals("")?jcUserDir:new File(path).getParent();
        
        // Basic settings
        readConfig();
        // Labels must be in t before setTitle and initMenus read them.
        readLocale();
        
        setTitle(t[JCDESKTOP]);// "BelroRel Desktop"
        // initMenus reads toplevel, encoding, autoEncoding and topDelayed, so it relies on
        // readConfig having run. It also fills the recent-files menu from disk.
        initMenus();
        // Closing the main window first closes every internal frame through onLeaving and then
        // ends the JVM. Exiting also runs the shutdown hook registered at the end of the
        // constructor.
        this.addWindowListener(new WindowAdapter(){
                                                   public void windowClosing(WindowEvent evt){
                                                       onLeaving();
                                                       System.exit(0);
                                                   }
                                                  }
                              );
        
        //Specific OS X configuration
        if (osName.equals("Mac OS X")){
            // On Mac OS X the application menu's Quit follows the same path as closing the window:
            // onLeaving, then exit.
            Application macApp = Application.getApplication();
            macApp.addApplicationListener(new ApplicationAdapter(){
                                                                   public void handleQuit(ApplicationEvent evt){
                                                                       onLeaving();
                                                                       System.exit(0);
                                                                   }
                                                                   public void handleAbout(ApplicationEvent evt){
                                                                       // The event is marked handled only after showAbout
                                                                       // returns, and showAbout returns only once its modal
                                                                       // dialog has been dismissed.
                                                                       evt.setHandled(false);
                                                                       showAbout();
                                                                       evt.setHandled(true);
                                                                   }
                                                                  }
                                         );
        }
        
        // The menu actions read the static desktop only when triggered, so creating it after
        // initMenus is enough, as long as it comes before the window is shown.
        desktop = new JDesktopPane();
        
        // pack below sizes the frame from this preferred size: about 950 by 650 pixels of desktop,
        // plus the menu bar and window decorations.
        desktop.setPreferredSize(new Dimension(950, 650));
        desktop.setBackground(Color.lightGray);
        getContentPane().add(desktop);
        
        pack();//size the JCFrame according to its content
        setVisible(true);
        
        //Remove camltop links from jcUserDir on exit
        if (sep.equals("/")) Runtime.getRuntime().addShutdownHook(new Thread(new linksRemover()));
    }
    
    /**
     * Creating the frame performs all setup. The program then runs on the Swing event thread until
     * a close or quit handler calls System.exit.
     */
    public static void main(String[] args){
        new JCFrame();
    }
    
    /**
     * Copies the config file into config one line per entry. A file of exactly 27 lines is
     * accepted, and so is a longer one, whose extra lines are never read. Only then are the four
     * cached settings parsed. For example, a file of 20 lines leaves i at 20, so entries 0 to 19
     * are reset to defaults and the file is rewritten with the 27 default lines.
     */
    public void readConfig(){
        try{
            File fConfig = new File(jcUserDir+sep+JAVACAMLCONFIG);
            if (fConfig.exists()){
                BufferedReader br = new BufferedReader(new FileReader(jcUserDir+sep+JAVACAMLCONFIG));
                int i = 0; 
                String s;
                // The bound on i stops reading at defaultConfig.length lines, so a longer file
                // still counts as complete.
                while ((s = br.readLine())!=null && i<defaultConfig.length)
                        config[i++] = s;
                br.close();
                // Only these four settings are cached in statics here. Every other entry stays a
                // string in config.
                if (i == defaultConfig.length) {
                   topDelayed     = Boolean.parseBoolean(config[_TOPDELAYED]);
                   toplevel       = Integer.parseInt(config[_TOPLEVEL]);
                   encoding       = Integer.parseInt(config[_ENCODING]);
                   autoEncoding   = Boolean.parseBoolean(config[_AUTO]);
                }
                else {// Default configuration if number of configuration options has changed
                    // Only the lines already copied from the short file are reset. Entries at
                    // index i and beyond keep whatever config held before this call.
                    for (int j=0; j<i;j++)
                         config[j] = defaultConfig[j];
                    // jcDefaults resets the four cached settings and rewrites the whole file with
                    // the default values.
                    jcDefaults();
                }
            }
            else {// if 1st execution use default configuration
                // First run: the BelroRel folder and an empty config file are created, and
                // jcDefaults then fills the file. mkdir creates only the last level, under
                // homeDir.
                File dirFolder = new File(jcUserDir);
                if (dirFolder.exists()) {
                    // If jcUserDir exists but is a regular file, no config file is created, and
                    // the write inside jcDefaults then fails and only logs its message.
                    if (dirFolder.isDirectory())
                       fConfig.createNewFile();
                    else
                       System.err.println("file "+JCFrame.jcUserDir+" should be a directory");
                }
                else{// create User directory
                    // mkdir creates just the BelroRel folder itself, which is enough because
                    // homeDir already exists. createNewFile then makes an empty file that
                    // jcDefaults fills.
                    dirFolder.mkdir();
                    fConfig.createNewFile();
                }
                jcDefaults();
            }
        }
        catch(FileNotFoundException fnfe){
            // FileNotFoundException is a subclass of IOException, so it has to be caught first.
            // Both handlers only log the message.
            System.err.println(fnfe.getMessage());
        }
        catch(IOException ioe){
            System.err.println(ioe.getMessage());
        }
    }
    /**
     * Picks the label file from the JVM language code. For example, "fr" reads dir/locales/fr,
     * while "de" with no such file reads dir/locales/en. If en is missing too, the open throws,
     * the message is logged, and t keeps its built-in English labels.
     */
    void readLocale(){
        String lang = System.getProperty("user.language"); // string code of home language (fr, en, ru, ...)
         
        // Labels in the user language are read from locales/lang
        File localeFile = new File(dir+sep+"locales"+sep+lang);
        // If there is no locales/lang file, default language is English
        if (localeFile.exists())
            try{
                // Locale files are always decoded as UTF-8, whatever the platform's default
                // charset is.
                InputStreamReader isr = new InputStreamReader(new FileInputStream(localeFile),"UTF-8");
                BufferedReader br = new BufferedReader(isr);
                int i = 0;
                String s;
                // Line n of the file replaces t[n]. Lines beyond t.length, which is 105, are
                // ignored.
                while ((s=br.readLine())!=null && i<t.length)
                    t[i++] = s;
                br.close();
            }
            catch(IOException io){
                System.err.println(io.getMessage());
            }
        else
            try{
                // The fallback English file is read the same way. It lets translated or edited
                // English labels replace the compiled-in ones.
                InputStreamReader isr = new InputStreamReader(new FileInputStream(dir+sep+"locales"+sep+"en"),"UTF-8");
                BufferedReader br = new BufferedReader(isr);
                int i = 0;
                String s;
                while ((s=br.readLine())!=null && i<t.length)
                    t[i++] = s;
                br.close();
            }
            catch(IOException io){
                System.err.println(io.getMessage());
            } 
    }
    /**
     * Static, so it needs no frame instance. It resets the four cached settings and writes every
     * default to the file, but it does not copy the defaults into config. readConfig does that
     * copy itself before calling this.
     */
    static void jcDefaults(){
         topDelayed     = Boolean.parseBoolean(defaultConfig[_TOPDELAYED]);
         toplevel       = Integer.parseInt(defaultConfig[_TOPLEVEL]);
         encoding       = Integer.parseInt(defaultConfig[_ENCODING]);
         autoEncoding   = Boolean.parseBoolean(defaultConfig[_AUTO]);
         try{
            // FileWriter truncates the file, so afterwards the file holds exactly the default
            // lines.
            PrintWriter pw = new PrintWriter(new FileWriter(jcUserDir+sep+JAVACAMLCONFIG));
            for (int i = 0; i < defaultConfig.length; i++)
                pw.println(defaultConfig[i]);
            pw.close();
         }
         catch(IOException ioe){
            System.err.println(ioe.getMessage());
         }
    }
    /**
     * Writes config entries 0 to 26, one per line, in the order readConfig reads them, replacing
     * the previous file content. Callers run readConfig first, so entries they do not change keep
     * the values currently in the file.
     */
    public void writeConfig(){
        try{
            PrintWriter pw = new PrintWriter(new FileWriter(jcUserDir+sep+JAVACAMLCONFIG));
            for (int i = 0; i < defaultConfig.length; i++)
                pw.println(config[i]);
            pw.close();
        }
        catch(IOException ioe){
            System.err.println(ioe.getMessage());
        }
    }
    /**
     * Registered as a shutdown hook only where the separator is "/", because it runs /bin/sh.
     */
    static class linksRemover
    implements Runnable {
        public void run(){
            try{
                // The shell expands the wildcard, so every file in jcUserDir whose name starts
                // with camltop followed by this run's UID is removed. UID is a random UUID made
                // once per JVM, so names carrying another run's UID do not match.
                String[] cmd = new String[] {"/bin/sh","-c","rm camltop"+UID+"*"};
                // The working directory is set to jcUserDir so that the relative pattern is
                // expanded there.
                Runtime.getRuntime().exec(cmd,null,new File(jcUserDir));
            }
            catch(IOException ioe){
                System.err.println(ioe.getMessage());
            }
        }
    }
    /**
     * Builds the File, Window, Toplevel, Encoding and Help menus, in that order. All labels come
     * from t, and all check marks and enabled states come from the settings readConfig loaded.
     */
    void initMenus(){
        // This is the platform's menu modifier, Command on Mac and Control elsewhere, so New is
        // Cmd+N or Ctrl+N.
        int SHORTCUT = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        JMenuBar menuBar = new JMenuBar();

        // 1st Menu "File", "New", "Open", Recent Files
        JMenu fileMenu = new JMenu(t[FILE]);
        fileMenu.add(new newActionClass(t[NEW],  KeyStroke.getKeyStroke(KeyEvent.VK_N, SHORTCUT)));
        fileMenu.add(new openActionClass(t[OPEN],KeyStroke.getKeyStroke(KeyEvent.VK_O, SHORTCUT)));
        fileMenu.add(recentFilesMenu = new JMenu(t[RECENTFILES]));
        // Each time the Recent files menu opens, readRecentFiles merges the file's paths into it.
        recentFilesMenu.addMenuListener(new recentFilesActionClass());
        menuBar.add(fileMenu);
        
        // 2nd Menu  Windows
        windowMenu = new JMenu(t[WINDOW]);
        menuBar.add(windowMenu);

        // 3rd Menu Toplevel, Caml Light or OCaml
        JMenu topLevelsMenu = new JMenu(t[TOPLEVEL]);
        // Both items share topLevelActionClass, which decides the toplevel by comparing the item's
        // label with t[OCAML].
        topLevelsMenu.add(camllightMenuItem = new JCheckBoxMenuItem(new topLevelActionClass(t[CAMLLIGHT])));
        topLevelsMenu.add(ocamlMenuItem     = new JCheckBoxMenuItem(new topLevelActionClass(t[OCAML])));
        topLevelsMenu.add(new JSeparator());
        topLevelsMenu.add(startModeMenuItem = new JCheckBoxMenuItem(new startModeActionClass(t[DELAYED])));
        // A JCheckBoxMenuItem flips its own check when clicked, and startModeActionClass only
        // flips topDelayed. So this starting state must equal topDelayed for the two to stay in
        // step.
        startModeMenuItem.setState(topDelayed);
        topLevelsMenu.add(new JSeparator());
        topLevelsMenu.add(new newCamlDistribActionClass(t[NEWCAMLDISTRIB]));
        topLevelsMenu.add(new defaultDistribActionClass(t[DEFAULTCAMLDISTRIB])); 
        menuBar.add(topLevelsMenu);
        // States are set from the values loaded by readConfig. Only CAMLLIGHT and OCAML check an
        // item, so any other value leaves both unchecked.
        camllightMenuItem.setState(toplevel == CAMLLIGHT);
        ocamlMenuItem.setState(toplevel == OCAML);

        // 4th Menu Encoding
        JMenu encodingMenu = new JMenu(t[ENCODING]);
        encodingMenu.add(unixEncodingMenuItem = new JCheckBoxMenuItem(new unixEncodingActionClass(t[UNIX])));
        encodingMenu.add(macEncodingMenuItem  = new JCheckBoxMenuItem(new macEncodingActionClass(t[MAC])));
        encodingMenu.add(winEncodingMenuItem  = new JCheckBoxMenuItem(new winEncodingActionClass(t[WIN])));
        encodingMenu.add(utf8EncodingMenuItem = new JCheckBoxMenuItem(new utf8EncodingActionClass(t[UTF8])));
        encodingMenu.add(new JSeparator());
        encodingMenu.add(autoEncodingMenuItem = new JCheckBoxMenuItem(new autoEncodingActionClass(t[AUTO])));
        menuBar.add(encodingMenu);
        // The Unix, Mac and Windows items are checked only if they match the saved encoding and
        // this JVM supports that charset, and they are greyed out when it does not. For example,
        // encoding MAC on a JVM without x-MacRoman leaves all four items unchecked.
        unixEncodingMenuItem.setState(encoding == UNIX && bUnix);
        unixEncodingMenuItem.setEnabled(bUnix);
        macEncodingMenuItem.setState(encoding == MAC && bMac);
        macEncodingMenuItem.setEnabled(bMac);
        winEncodingMenuItem.setState(encoding == WIN && bWin);
        winEncodingMenuItem.setEnabled(bWin);
        // The UTF-8 item is never disabled. UTF-8 is one of the charsets every Java platform must
        // support.
        utf8EncodingMenuItem.setState(encoding == UTF8);
        autoEncodingMenuItem.setState(autoEncoding);

        // Last menu help (Help, About, ...)
        JMenu helpMenu = new JMenu(t[HELP]);
        helpMenu.add(new helpCamllightActionClass(t[CAMLLIGHTHELP]));
        helpMenu.add(new helpOCamlActionClass(t[OCAMLHELP]));
        // On Mac OS X the About entry comes from the application menu via handleAbout, so it is
        // added here only on other systems.
        if (!osName.equals("Mac OS X")){
             helpMenu.add(new JSeparator());
             helpMenu.add(new showAboutActionClass(t[ABOUT]));
        }
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        
        // This must run after recentFilesMenu exists, because readRecentFiles inserts items into
        // it.
        readRecentFiles();
    }
    /**
     * Moves or adds a path to the top and trims the list to 15 items. For example, with 15 items
     * and a new path, the insert makes 16 and the last one is dropped. If the path was already
     * listed, its old item is removed first, so the count stays at 15 with nothing dropped.
     */
    public void addToRecentFilesMenuItem(String s) {
        for (int i=0, max=recentFilesMenu.getItemCount();i<max;i++) {
	   // Paths are compared as exact text. The break is needed because removing an item shifts
	   // later indices and makes max stale.
	   if (s.equals(recentFilesMenu.getItem(i).getText())) {
              //Remove item already in menu RecentFiles
	      recentFilesMenu.remove(i);
	      break;
	   }
        }
        recentFilesMenu.insert(new openRecentFileActionClass(s), 0);
        int len;
        // The count is at most 16 right after the insert, so removing the last item caps the menu
        // at 15.
        if ((len=recentFilesMenu.getItemCount())>= 16) recentFilesMenu.remove(len-1);
    }
    /**
     * Writes from the bottom item to the top, so the oldest path comes first. readRecentFiles
     * inserts each line at the top, restoring the order. For example, menu A,B,C is written as
     * C,B,A, and reading back yields A,B,C again.
     */
    public void writeRecentFiles(){
        try{
            PrintWriter pw = new PrintWriter(new FileWriter(jcUserDir+sep+"RecentFiles"));
            for (int i = recentFilesMenu.getItemCount()-1;i>=0;i--) {
                pw.println(recentFilesMenu.getItem(i).getText());
            }
            pw.close();
        }
        catch(IOException ioException){
            System.err.println(ioException.getMessage());
        }
    }
    /**
     * Each line goes through addToRecentFilesMenuItem, so paths already in the menu are moved
     * rather than doubled, and the 15-item cap still applies. A missing file is created empty and
     * leaves the menu unchanged.
     */
    public void readRecentFiles(){
        BufferedReader br;
        try{
            br = new BufferedReader(new FileReader(jcUserDir+sep+"RecentFiles"));
            String s;
            while ((s=br.readLine())!=null)
                addToRecentFilesMenuItem(s);
            br.close();
        }
        catch(FileNotFoundException f){
            try{
                // Creating the empty file lets later reads succeed without taking this branch
                // again.
                new File(jcUserDir+sep+"RecentFiles").createNewFile();
            }
            catch(IOException i){
                System.err.println(i.getMessage());
            }
        }
        catch(IOException i){
            System.err.println(i.getMessage());
        }
    }
    
    //Get encoding name according to its identification label (UNIX, MAC, WIN or UTF8)
    public static String encodingName(int label) {
        // Maps the label indices UNIX, MAC, WIN and UTF8, stored in the encoding setting, to Java
        // charset names.
        String name;
        switch (label) {
            case UNIX : name =  "ISO-8859-1";   break;
            case MAC  : name =  "x-MacRoman";   break;
            case WIN  : name =  "windows-1252"; break;
            case UTF8 : name =  "UTF-8";        break;
            // Unknown codes fall back to ISO-8859-1, the same charset as UNIX.
            default : name =  "ISO-8859-1";
        }
        return name;
    }
    /**
     * Every Window menu item carries a wmActionClass, whose frame receives its default close
     * action. Walking from the last index down means an item removed during a close would not
     * shift the items still to visit. The cast relies on every item in windowMenu having a
     * wmActionClass action, which holds for every insert in this class.
     */
    void onLeaving() {
       for (int i=windowMenu.getItemCount()-1;i>=0; i--)
            ((wmActionClass) windowMenu.getItem(i).getAction()).iFrame.doDefaultCloseAction();
    }
    public class recentFilesActionClass
    implements MenuListener{
            /**
             * Called just before the menu pops up, so the list reflects the RecentFiles file at
             * that moment.
             */
            public void menuSelected(MenuEvent ae){
                readRecentFiles();
            }
            public void menuCanceled(MenuEvent ae){
            }
            public void menuDeselected(MenuEvent ae){
            }
    }
    /**
     * A Window menu entry tied to one internal frame. Its longName doubles as an identity key:
     * openActionClass and openRecentFileActionClass compare it with a file path to find a file
     * that is already open.
     */
    public class wmActionClass
    extends AbstractAction{
            public String longName;
            JCInternalFrame iFrame;
            public wmActionClass(String s, JCInternalFrame ji){
                super(s);
                // longName keeps the label given at creation, and that label is what the path
                // lookups compare against.
                longName = new String(s);
                iFrame = ji;
            }
            /**
             * Restores an iconified frame, or else brings it to the front by selecting it. A
             * vetoed change is only logged.
             */
            public void actionPerformed(ActionEvent ae){
                try{
                    if (iFrame.isIcon())
                        iFrame.setIcon(false);
                    else
                        iFrame.setSelected(true);
                }
                catch(PropertyVetoException e){
                    System.err.println(e.getMessage());
                }
            }
    }

    class newActionClass
    extends AbstractAction{
            /**
             * The counter lives in this action instance, and initMenus creates just one. Untitled
             * numbers therefore keep rising during a session and are not reused after a window
             * closes.
             */
            int newFileIndex = 1;
            public newActionClass(String s, KeyStroke k){
                super(s);
                putValue("AcceleratorKey", k);
            }
            
            public void actionPerformed(ActionEvent ae){
                // true here, where opening an existing file passes false.
                JCInternalFrame jci = new JCInternalFrame(t[UNTITLED]+newFileIndex+".ml", true,jcFrame);
                // The post-increment takes effect after the label is built, so the frame and its
                // menu entry share the same number. For example, the first New gives
                // "Untitled1.ml" for both, with English labels, and the counter then becomes 2.
                wmActionClass wwm = new wmActionClass(t[UNTITLED]+newFileIndex+++".ml", jci);
                // Inserting at index 0 puts the newest window first in the Window menu. The
                // returned JMenuItem is kept on the frame.
                jci.windowMenuItem = windowMenu.insert(wwm,0);
                desktop.add(jci);
                jci.setVisible(true);
            }
    }

    class openActionClass
    extends AbstractAction{
            /**
             * Null at first, so the chooser opens in its default directory. After that it
             * remembers the folder of the last approved choice.
             */
            File lastDirectory = null;
            public openActionClass(String s, KeyStroke k){
                super(s);
                putValue("AcceleratorKey", k);
            }
            public void actionPerformed(ActionEvent ae){
                JFileChooser chooser = new JFileChooser(lastDirectory);
                chooser.setFileFilter(new JCFileFilter());
                int returnVal = chooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION){
                    String s = chooser.getSelectedFile().toString();
                    // The recent list is updated and saved before checking whether the file is
                    // already open, so reopening an open file still moves it to the top.
                    addToRecentFilesMenuItem(s);
                    writeRecentFiles();
                    lastDirectory = chooser.getCurrentDirectory();
                    JCInternalFrame jci;
                    // The chooser returns a full path, so it can only match a window opened from
                    // that same path, never an Untitled label.
                    for (int i=0,max=windowMenu.getItemCount();i<max;i++){
                        wmActionClass wmAction = (wmActionClass) windowMenu.getItem(i).getAction();
                        if (s.equals(wmAction.longName)){
                            jci = wmAction.iFrame;
                            try{
                                if (jci.isIcon())
                                    jci.setIcon(false);
                                else
                                    jci.setSelected(true);
                            }
                            catch(PropertyVetoException e){
                                System.err.println(e.getMessage());
                            }
                            // Returning here keeps a second frame from being opened for the same
                            // file.
                            return;
                        }
                    }
                    jci = new JCInternalFrame(s, false,jcFrame);
                    wmActionClass wwm = new wmActionClass(s, jci);
                    jci.windowMenuItem = windowMenu.insert(wwm,0);
                    desktop.add(jci);
                    jci.setVisible(true);
                }
            }
    }

    class topLevelActionClass
    extends AbstractAction{
            String name;
            public topLevelActionClass(String s){
                super(s);
                name = s;
            }
            public void actionPerformed(ActionEvent ae){
                // Reloading first makes writeConfig below keep every other entry as it is in the
                // file.
                readConfig();
                // Any label other than the OCaml one selects Caml Light. The values reuse the
                // label indices CAMLLIGHT and OCAML.
                toplevel = name.equals(t[OCAML])?OCAML:CAMLLIGHT;
                config[_TOPLEVEL] = String.valueOf(toplevel);
                camllightMenuItem.setState(toplevel == CAMLLIGHT);
                ocamlMenuItem.setState(toplevel == OCAML);
                writeConfig();
            }
    }

    class startModeActionClass
    extends AbstractAction{
            public startModeActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                // topDelayed is reloaded from the file before the toggle, so the flip is relative
                // to the saved value.
                readConfig();
                topDelayed = !topDelayed;
                config[_TOPDELAYED] = String.valueOf(topDelayed);
                writeConfig();
            }
    }    
    
    class newCamlDistribActionClass
    extends AbstractAction{
            public newCamlDistribActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                // camlnew becomes true only on Yes. No, or closing the dialog, sets it to false.
                camlnew = (JOptionPane.showConfirmDialog(null,t[CHOOSENEWCAMLDISTRIB],"",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);
            }
    }    
    class defaultDistribActionClass
    extends AbstractAction{
            public defaultDistribActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                // The && short-circuit asks the question only when the file exists in jcUserDir,
                // and the file is deleted only on Yes. The OCaml file below is handled the same
                // way, independently.
                File camllightFile = new File(jcUserDir+sep+"camlbase.txt");
                if (camllightFile.exists() && (JOptionPane.showConfirmDialog(null,t[ABANDONCAMLLIGHTDISTRIB],"",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION))
                    camllightFile.delete();
                File ocamlFile = new File(jcUserDir+sep+"ocamlbase.txt");
                if (ocamlFile.exists() && (JOptionPane.showConfirmDialog(null,t[ABANDONOCAMLDISTRIB],"",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION))
                    ocamlFile.delete();
            }
    }

    class unixEncodingActionClass
    extends AbstractAction{
            public unixEncodingActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                // All four encoding actions follow the same steps: reload the file, set encoding,
                // check only their own item, and save.
                readConfig();
                // The encoding codes reuse the label indices UNIX, MAC, WIN and UTF8.
                // encodingName maps them to charset names.
                encoding=UNIX; // Unix standard: ISO-8859-1 (Latin-1)
                config[_ENCODING] = String.valueOf(encoding);
                // All four states are set explicitly, because a click toggles the clicked item,
                // and clicking the already-checked one would otherwise leave no encoding checked.
                unixEncodingMenuItem.setState(true);
                macEncodingMenuItem.setState(false);
                winEncodingMenuItem.setState(false);
                utf8EncodingMenuItem.setState(false);
                writeConfig();
            }
    }
    class macEncodingActionClass
    extends AbstractAction{
            public macEncodingActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                readConfig();
                encoding=MAC; // MacRoman Macintosh standard
                config[_ENCODING] = String.valueOf(encoding);
                unixEncodingMenuItem.setState(false);
                macEncodingMenuItem.setState(true);
                winEncodingMenuItem.setState(false);
                utf8EncodingMenuItem.setState(false);
                writeConfig();
            }
    }
    class winEncodingActionClass
    extends AbstractAction{
            public winEncodingActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                readConfig();
                encoding=WIN; // Windows windows-1252 (north and west Europe)
                config[_ENCODING] = String.valueOf(encoding);
                unixEncodingMenuItem.setState(false);
                macEncodingMenuItem.setState(false);
                winEncodingMenuItem.setState(true);
                utf8EncodingMenuItem.setState(false);
                writeConfig();
            }
    }
    class utf8EncodingActionClass
    extends AbstractAction{
            public utf8EncodingActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                readConfig();
                encoding=UTF8; // UTF-8
                config[_ENCODING] = String.valueOf(encoding);
                unixEncodingMenuItem.setState(false);
                macEncodingMenuItem.setState(false);
                winEncodingMenuItem.setState(false);
                utf8EncodingMenuItem.setState(true);
                writeConfig();
            }
    }
    class autoEncodingActionClass
    extends AbstractAction{
            public autoEncodingActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                // After the reload, autoEncoding holds the saved value. The toggle and setState
                // then leave the check mark equal to the value written to the file.
                readConfig();
                autoEncoding = !autoEncoding;
                config[_AUTO] = String.valueOf(autoEncoding);
                autoEncodingMenuItem.setState(autoEncoding);
                writeConfig();
            }
    }

    class helpCamllightActionClass
    extends AbstractAction{
            public helpCamllightActionClass(String s){
                super(s);
            }
            /**
             * Opens the Caml Light manual's index.html under dir with a platform-chosen command:
             * open on Mac OS X, Internet Explorer at a fixed path where the separator is a
             * backslash, and otherwise the camlHelp script in dir. exec does not wait for the
             * viewer, and a launch failure is only logged.
             */
            public void actionPerformed(ActionEvent ae){
               try{
                   Runtime runtime = Runtime.getRuntime();
                   if      (osName.equals("Mac OS X"))
                            runtime.exec(new String[] {"open", dir+sep+"caml-light"+sep+"man-caml"+sep+"index.html"});
                   else if (sep.equals("\\")) // Windows
                            runtime.exec(new String[] {sep+"Program Files"+sep+"Internet Explorer"+sep+"IEXPLORE.EXE", dir+sep+"caml-light"+sep+"man-caml"+sep+"index.html"});
                   else { // Unix
                            // The page path is passed as the only argument to camlHelp.
                            runtime.exec(new String[] {dir+sep+"camlHelp", dir+sep+"caml-light"+sep+"man-caml"+sep+"index.html"});
                   }
                }
                catch(IOException io){
                    System.err.println(io.getMessage());
                }
            }
    }

    class helpOCamlActionClass
    extends AbstractAction{
            public helpOCamlActionClass(String s){
                super(s);
            }
            /**
             * Same platform choice as the Caml Light help, pointed at ocaml/htmlman/index.html
             * under dir.
             */
            public void actionPerformed(ActionEvent ae){
               try{
                   Runtime runtime = Runtime.getRuntime();
                   if      (osName.equals("Mac OS X"))
                            runtime.exec(new String[] {"open", dir+sep+"ocaml"+sep+"htmlman"+sep+"index.html"});
                   else if (sep.equals("\\"))// Windows
                            runtime.exec(new String[] {sep+"Program Files"+sep+"Internet Explorer"+sep+"IEXPLORE.EXE", dir+sep+"ocaml"+sep+"htmlman"+sep+"index.html"});
                   else // Unix
                            runtime.exec(new String[] {dir+sep+"camlHelp", dir+sep+"ocaml"+sep+"htmlman"+sep+"index.html"});
                }
                catch(IOException io){
                    System.err.println(io.getMessage());
                }
            }
    }

    class openRecentFileActionClass
    extends AbstractAction{
            /**
             * title is the full path shown in the menu. It is both the file to open and the key
             * for the Window menu and Recent files lookups.
             */
            String title;
            public openRecentFileActionClass(String s){
                super(s);
                title = s;
            }
            public void actionPerformed(ActionEvent ae){
                // Existence is checked at click time, so entries for files deleted since are
                // dropped rather than opened.
                File f = new File(title);
                if( f.exists()){
                    int i;
                    // The loop leaves i at the matching index, or at the item count when no window
                    // matches. The test below relies on this.
                    for (i=0; i<windowMenu.getItemCount();i++){
                        wmActionClass wmAction = (wmActionClass) windowMenu.getItem(i).getAction();
                        if (title.equals(wmAction.longName)){
                            JCInternalFrame jci = wmAction.iFrame;
                            try{
                                if (jci.isIcon())
                                    jci.setIcon(false);
                                else
                                    jci.setSelected(true);
                            }
                            catch(PropertyVetoException io){
                                System.err.println(io.getMessage());
                            }
                            break;
                        }
                    }
                    // File already open: it was brought to front above, so only the recent list is
                    // reordered. This branch does not call writeRecentFiles, so the new order
                    // reaches the file at the next write.
                    if (i<windowMenu.getItemCount()){ // File found in windowMenu
                        for (int j=0; j<recentFilesMenu.getItemCount();j++)
                            if (title.equals(recentFilesMenu.getItem(j).getText())){
                                // The removed item is replaced by a fresh menu item built from
                                // this same action, so its label and behaviour are unchanged.
                                recentFilesMenu.remove(j);
                                // Move this item to the top
                                recentFilesMenu.insert(this,0);
                                break;
                            }
                    }
                    else { // new opening of file: add to list
                          // Opened like openActionClass does, with false as the second argument
                          // and the newest window at the top of the Window menu.
                          JCInternalFrame jci = new JCInternalFrame(title, false,jcFrame);
                          wmActionClass wwm = new wmActionClass(title, jci);
                          jci.windowMenuItem = windowMenu.insert(wwm,0);
                          desktop.add(jci);
                          jci.setVisible(true);
                          for (int j=0; j<recentFilesMenu.getItemCount();j++)
                               if (title.equals(recentFilesMenu.getItem(j).getText())){
                                   recentFilesMenu.remove(j);
                                   // Move this item to the top
                                   recentFilesMenu.insert(this,0);
                                   // Saved right away, so the next menu opening, which rereads the
                                   // file, keeps this path at the top.
                                   writeRecentFiles();
                                   break;
                               }
                     }
                }
                else
                    for (int i=0;i<recentFilesMenu.getItemCount();i++)
                        if (title.equals(recentFilesMenu.getItem(i).getText())){
                            // The message and the removal happen only if the path is still listed.
                            // The shortened list is saved at once.
                            JOptionPane.showMessageDialog(null, t[FILENOTFOUND]);
                            recentFilesMenu.remove(i);
                            writeRecentFiles();
                            break;
                        }
            }
    }

    class showAboutActionClass
    extends AbstractAction{
            public showAboutActionClass(String s){
                super(s);
            }
            public void actionPerformed(ActionEvent ae){
                // Added to the Help menu only outside Mac OS X.
                showAbout();
            }
    }
    void showAbout(){
        JOptionPane.showMessageDialog(null, "BelroRel 5.0\n"+ t[GUI] + "\nCopyright (C) 2005 - 2017 Sam Placeholder EXAMPLETOWN 00000", t[ABOUT], JOptionPane.INFORMATION_MESSAGE);
    }
}
