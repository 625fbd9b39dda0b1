package belrorel;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Realise la coloration et la gestion de l'Undo sur tout texte affiche dans une fenetre fille de BelroRel
 */

public class JCHighlighter extends DefaultStyledDocument
{
	/**
	 * One lexed token covering [tokenBegin, tokenEnd) in document offsets. inString (0/1) and
	 * depth (comment nesting) hold the state after this token. Both start at -1, so the first
	 * setTokenState call always stores them and marks the token for repainting.
	 */
	private class tokenClass {
		private int	tokenType,
			tokenBegin,
			tokenEnd,
			inString = -1,
			depth = -1,
			color = 0;
		
		private boolean needsRefresh = true;
		
		public tokenClass(int type, int begin, int end) {
	   		tokenType = type;
	   		tokenBegin = begin;
	   		tokenEnd = end;
	   	}
	 } 
	
	int location = 0;
   	int tkMin, tkMax;
   	
	Vector<tokenClass> tokenArray;	
	JCInternalFrame frame;
	
	public JCUndoManager undoManager;
	
	/**
	 * Token type ids of JCHighlightLexer, grouped by color: 7 opens a comment, 8 closes one, and 4
	 * toggles string mode.
	 */
	public static final int[]
		stringToken  	= {  4},
		operatorToken   = { 10},
		
		commentToken 	= {  7,  8},
		numberToken		= {  1,  2,  3},
		keywordToken	= {  5, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32},
		delimiterToken  = {  9, 12, 13, 16, 17, 14, 15, 18, 19, 20, 21, 33, 34};
	
	static int[] otherToken	    ={  6, 11};

	Color[] colors;
	
	public static final int
		COLORCOUNT = 9,
		otherColor = 0,
		commentColor = 1,
		stringColor = 2,
		numberColor = 3,
		keywordColor = 4,
		delimiterColor = 5,
		operatorColor = 6,
		inputBackground = 7,
		bufferBackground = 8;		
	
	public static final Color
		COMMENT_COLOR = new Color(127, 127, 127),
		STRING_COLOR = new Color(150, 100, 50),
		NUMBER_COLOR = new Color(0, 0, 255),
		KEYWORD_COLOR = new Color(127, 0, 127),
		DELIMITER_COLOR = new Color(255, 0, 0),
		OPERATOR_COLOR = new Color(35, 110, 35),
		OTHER_COLOR = Color.BLACK;
	
	/**
	 * Indexed by token type, so types must stay below 35. It is static and refilled by every
	 * constructor, so all instances share it.
	 */
	static int[] tokenColor = new int[35];
	
	boolean shouldBlink = false;
	
	int toMatch = 0;
	
	int matchPosition = 0;
	int matchLength = 0;
	
	Runnable unhighlightToken;
	
	JCHighlightLexer scanner = null;

	/**
	 * Constructeur
	 * 
	 * @param colors 		Les couleurs a attribuer au mot-cles, aux chaines, etc.
	 * @param internalFrame	La JCInternalFrame parent
	 */
	public JCHighlighter(Color[] colors, JCInternalFrame internalFrame)
	{
		int i;
		this.colors = colors;
		
		undoManager = new JCUndoManager(this, internalFrame);
		frame = internalFrame;
		
		tokenColor[4] = stringColor;
		tokenColor[10] = operatorColor;
		
		for (i=0;i<commentToken.length;i++)
			tokenColor[commentToken[i]] = commentColor;
		
		for (i=0;i<numberToken.length;i++)
			tokenColor[numberToken[i]] = numberColor;
		
		for (i=0;i<keywordToken.length;i++)
			tokenColor[keywordToken[i]] = keywordColor;

		for (i=0;i<delimiterToken.length;i++)
			tokenColor[delimiterToken[i]] = delimiterColor;
		
		for (i=0;i<otherToken.length;i++)
			tokenColor[otherToken[i]] = otherColor;
		
		tokenArray = new Vector<tokenClass>();
		
		// Restores the background at matchPosition/matchLength as read when it runs. A newer blink
		// therefore changes which range is cleared.
		unhighlightToken  = new Runnable()
		{
			public void run()
			{
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				StyleConstants.setBackground(attrs,JCHighlighter.this.colors[(frame.inBuffer ? bufferBackground : inputBackground)]);
				setCharacterAttributes(matchPosition, matchLength, attrs, false);
			}
		};
	}

	/**
	 * Recalcule les tokens.
	 * Appele a chaque frappe dans la fenetre.
	 * 
	 * @param	modifiedPosition   L'endroit ou le texte vient d'etre modifie (probablement la position du curseur)
	 * @param	newPosition        Position juste apres la modification
	 * @param   offset        	   Difference de taille entre le texte avant et apres modification
	 */
	void tokenize(int modifiedPosition, int newPosition, int offset)
	{
		int i;
		tokenClass token;

		// Length = 0
		if (getLength() == 0)
		{
			tokenArray.clear();
			tkMin = 0;
			tkMax = 0;
			return;
		}

		// Decale les tokens apres la modification
		for (i=0;i<tokenArray.size();i++)
		{
			token = tokenArray.get(i);
			// Positions here are pre-edit ones. Inserting "ab" at 10 gives newPosition 12 and
			// offset 2; deleting 3 chars at 10 gives newPosition 13 and offset -3. Tokens between
			// the two ends are rescanned anyway.
			if (token.tokenBegin >= newPosition)
			{
				token.tokenBegin += offset;
				token.tokenEnd += offset;
			}
		}
		
		// On determine la position du premier token a recalculer : "startPosition"
		for (i=0;i<tokenArray.size();i++)
			if( tokenArray.get(i).tokenEnd >= modifiedPosition )
				break;
		
		int startPosition = i;
		
		// Rescanning starts at the nearest earlier type 11 token (offset2 is the end of the token
		// before it), or at offset 0. An edit past the last token backs up nothing.
		while (startPosition>0 && startPosition<tokenArray.size() && tokenArray.get(startPosition).tokenType != 11)
			startPosition--;
		
		int offset2 = startPosition>0 ? tokenArray.get(startPosition-1).tokenEnd : 0;
		
		try
		{
			// On envoie a JFlex la portion de texte a retokeniser : depuis offset2 jusqu'a la fin
			StringReader sReader = new StringReader(getText(offset2, getLength()-offset2));

			if( scanner == null )
				scanner = new JCHighlightLexer( sReader );
			else
				scanner.reset( sReader );
				
			Vector<tokenClass> newTokens = new Vector<tokenClass>();
			
			// Fin de la portion d'anciens tokens remplacee par les nouveaux
			int oldEnd = tokenArray.size();
			
			try
			{
				boolean error = false;
				int tokenType = scanner.yylex();
	
				// On cree le tableau des tokens depuis l'offset demande
				while(tokenType != -1)
				{
					token = new tokenClass(tokenType, scanner.token_begin + offset2, scanner.token_end + offset2);
						
					// Strategie d'arret
					if( token.tokenBegin >= newPosition)
					{
						for( oldEnd = startPosition ; oldEnd<tokenArray.size() ; oldEnd++ )
						{
							tokenClass ct2 = tokenArray.get(oldEnd);
							if( token.tokenBegin == ct2.tokenBegin )
							{
								error = true;
								break;
							}
						}
					}
					if( error )
						break;
					
					newTokens.add(token);
					
					tokenType = scanner.yylex();
				}
			}
			catch(IOException e)
			{
				System.out.println(e);
			}
	
			// On modifie le tableau de tokens 
			if( newTokens.size() != 0 )
			{
				if( startPosition < tokenArray.size() )
				{
					// Deleting at the same index repeatedly removes the old range [startPosition,
					// oldEnd).
					for( i=startPosition ; i<oldEnd ; i++ )
						tokenArray.removeElementAt( startPosition );
					
					tokenArray.addAll( startPosition , newTokens );
				}
				else
					tokenArray.addAll(newTokens);
			}
			
			// Length = 0, on a vide le tableau
			if( tokenArray.size() == 0 )
			{
				tkMin = 0;
				tkMax = 0;
				return;
			}

			boolean b = false;
			
			// On met a jour la chaine jusqu'a ce qu'un token ancien garde son etat
			for( i=startPosition ; i<tokenArray.size() ; i++)
			{
				// Each state depends only on the previous token. Past the new tokens, propagation
				// stops once the previous token kept its state, since nothing later can change.
				if( i>=startPosition+newTokens.size() && b )
					break;
				b = setTokenState(i);
			}
			
			int updateEnd = i;
			
			// Recherche du token sous le curseur, dont le delimiteur correspondant doit clignoter
			for( i=startPosition ; i<updateEnd ; i++ )
			{
				token = tokenArray.get(i);
				if( token.tokenEnd>location && token.tokenBegin<=location )
					break;
			}
	
			// If no updated token contains the cursor, the last updated token is used.
			if( i==updateEnd && i!=0 )
				i--;

			token = tokenArray.get(i);
				
			int type = token.tokenType;
				
			// A closing delimiter outside comments and strings, or a comment end, arms a blink.
			// This happens only if the cursor is not at the token's end and no text was deleted
			// (offset < 0). The second if is nested in the first.
			if (	( type == 13 || type == 15 || type == 17 || type == 19 || type == 21 || type == 34
					 || type == 23 || type == 25 || type == 27 || type == 29 || type == 31 )
					 && token.depth == 0 && token.inString == 0
					 || type == 8		)
			if (token.tokenEnd != location && offset >= 0)
			{
				shouldBlink = ( undoManager.getType() == JCUndoManager.UR_TYPING );
				toMatch = i;
			}

			tkMin = startPosition;
			tkMax = updateEnd;
			
			return;
		}
		catch(BadLocationException e)
		{
			System.out.println(e);
		}
	}

	/**
	 * Insertion d'une chaine, appelle la tokenisation apres.
     * @param   insertPosition   L'endroit ou le texte doit etre modifie
     * @param   string   Le texte a inserer
     * @param   a   Les attributs du nouveau texte
     */
	public void insertString(int insertPosition, String string,AttributeSet a) throws BadLocationException
	{
		// The text is inserted before tokenize so that getText and getLength already see it.
		super.insertString(insertPosition, string, a);
		undoManager.add(insertPosition, string,"");
		location = insertPosition;
		int length = string.length();
		tokenize(insertPosition,insertPosition + length,length);
		update();
	}
	
	/**
	 * Effacement d'une chaine, appelle la tokenisation apres.
     * @param   offset   L'endroit ou le texte doit etre efface
     * @param   length   Le nombre de caracteres a effacer
     */	
	public void remove(int offset,int length) throws BadLocationException
	{
		// Read before super.remove so the undo record holds the deleted text.
		String deletedChars = getText(offset, length);
		super.remove(offset, length);
		undoManager.add(offset, "", deletedChars);
		location = offset;
		tokenize(offset,offset+length,-length);
		update();
	}
	
	/**
	 * Met a jour en fonction de ce que contient la chaine de tokens.
	 * 
	 * @param tokenPosition 	Position du token dans le tableau.
	 */
	boolean setTokenState(int tokenPosition)
	{
		// The state follows from the previous token only. A type 4 token toggles the string flag
		// even inside a comment, while 7 and 8 change nesting only outside strings, never below 0.
		// Returns true when the stored state was already correct.
		int depth = 0, isInString = 0;
		
		depth = tokenPosition>0
			? tokenArray.get(tokenPosition-1).depth
			: 0;
		isInString = tokenPosition>0
			? tokenArray.get(tokenPosition-1).inString
			: 0;
		
		tokenClass token = tokenArray.get(tokenPosition);
		
		switch (token.tokenType)
		{
		
			case 4:
				isInString = 1 - isInString;
				break;
				
			case 7:
				if( isInString == 0 )
					depth++;
				break;
				
			case 8:
				if( isInString == 0 && depth>0 )
					depth--;
				break;
		}
		if ( isInString == token.inString && depth == token.depth)
			return true;
		
		token.inString = isInString;
		token.depth = depth;
		token.needsRefresh = true;
		return false;
	}

	/**
	 * Recherche le delimiteur ouvrant correspondant a un delimiteur fermant.
	 * 
	 * @param tokenPosition   Position du token dans le tableau de tokens.
	 * @return la position du token correspondant, ou -1 si aucun
	 */
	int matching(int tokenPosition)
	{
		tokenClass token;
		
		// Walks backwards; the opener type is the closer type minus one. match starts at -1, gains
		// 1 per opener and loses 1 per same closer. For O O C C, starting at the last C gives -2,
		// -1, 0 and returns the first O. Returns -1 if the start is reached without balance.
		int type = tokenArray.get(tokenPosition).tokenType;
		int match = -1;
		int matchCount12 = 0, matchCount13 = 0, matchCount24 = 0, matchCount25 = 0;
		
		// Type 31 skips tokens 12/13 and 24/25, and counts its own types only where each pair has
		// been seen equally often.
		if(type == 31)
		{
			while (match != 0 && tokenPosition > 0)
			{				
				token = tokenArray.get(--tokenPosition);
				
				if( token.depth != 0 || token.inString != 0 )
					continue;

				if( token.tokenType == 13 )
				{
					matchCount13++;
					continue;
				}
				if( token.tokenType == 12 )
				{
					matchCount12++;
					continue;
				}
				if( token.tokenType == 25 )
				{
					matchCount25++;
					continue;
				}
				if( token.tokenType == 24 )
				{
					matchCount24++;
					continue;
				}
				
				if( matchCount12 == matchCount13 && matchCount24 == matchCount25 )
				{
					if ((token.tokenType == type - 1))
						match++;
					else
						if (token.tokenType == type)
							match--;
				}
			}
		}
		else
		{
			while (match != 0 && tokenPosition > 0)
			{				
				token = tokenArray.get(--tokenPosition);
			
				// For a comment end (8), tokens inside comments are still examined so the opening
				// 7 can be found; tokens in strings are always skipped.
				if( token.depth != 0 && type != 8 || token.inString != 0 )
					continue;
					
				if( token.tokenType == type - 1 )
					match++;
				else
					if ( token.tokenType == type )
						match--;
			}
		}
		return match!=0 ? -1 : tokenPosition;
	}
	
	/**
	 * Blinking des delimiteurs.
	 * 
	 * @param tokenPosition   Position du token dans le tableau de tokens.
	 */
	void doBlink(int tokenPosition)
	{
		if( tokenPosition < 0 )
			return;
		
		tokenClass token = tokenArray.get(tokenPosition);
		
		matchPosition = token.tokenBegin;
		matchLength = token.tokenEnd - matchPosition;
			
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setBackground(attrs,Color.BLUE);
		
		setCharacterAttributes(matchPosition,matchLength,attrs, false);
		// A one-shot Swing timer runs the unhighlight on the event thread 300 ms later, so the
		// thread never sleeps.
		Timer timer = new Timer(300, e -> unhighlightToken.run());
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Met a jour les couleurs
	 */
	public void update()
	{
		int i = tkMin;

		int size = tokenArray.size();
		// Recolors [tkMin, tkMax); when tkMax reaches the last index, the range runs to the end.
		int stop = (tkMax>=size-1 ? size : tkMax);

		if( tokenArray.size() == 0 )
			return;

		while( i < stop )
		{
			tokenClass token = tokenArray.get(i);
			
			// A comment end already has its depth decremented, so type 8 is tested explicitly.
			// Likewise the closing quote has inString back at 0, hence the type 4 test.
			while( i < stop && (token.depth > 0 || token.tokenType == 8 && token.inString == 0) )
			{
				token.needsRefresh = true;
				token.color = commentColor;
				i++;
				if( i<stop )
					token = tokenArray.get(i);
			}	

			while( i < stop && ( token.inString == 1 || token.tokenType == 4 ) )
			{
				token.needsRefresh = true;
				token.color = stringColor;
				i++;
				if( i <stop )
					token = tokenArray.get(i);
			}
		
			// Only color and needsRefresh are set here; colorize() does the painting.
			if( i<stop )
			{
				token.needsRefresh = true;
				int type = token.tokenType;
				token.color = tokenColor[type];
				i++;
			}
		}
	}
	
	/**
	 * Met a jour toutes les couleurs.
	 */
	public void updateColors()
	{
		int i;
		tokenClass ct;

		// Only marks tokens; colorize() repaints them from the current colors array.
		for( i=0 ; i<tokenArray.size() ; i++ )
		{
			ct = tokenArray.get(i);
			ct.needsRefresh = true;
		}
	}

	/**
	 * Met a jour la couleur d'un type de mot donne.
	 * 
	 * @param keys	Un tableau de types de tokens
	 */
	public void updateColor(int[] keys)
	{
		int i, k, j1;
		tokenClass ct;
		int nbtk = keys.length;
		int i_max = tokenArray.size();
		
		if( i_max == 0 )
			return;
		
		i = 0;
		while( i < i_max )
		{
			int currentType = tokenArray.get(i).tokenType;
			for( k=0 ; k<nbtk && keys[k] != currentType ; k++ )
				if( k == nbtk )
					i++;
		
			if( i < i_max )
			{
				ct = tokenArray.get(i);
				j1 = i;
				while( i < i_max && ( ct.depth > 0 || ct.tokenType == 8 && ct.inString == 0 ) )
				{
					ct = tokenArray.get(i);	
					ct.needsRefresh = true;
					ct.color = commentColor;
					i++;
				}
				
				if( i > j1 )
					i--;
			}
			
			if( i < i_max )
			{
				ct = tokenArray.get(i);
				j1 = i;
				while( i < i_max && ( ct.inString == 1 || ct.tokenType == 4 ) )
				{
					ct = tokenArray.get(i);	
					ct.needsRefresh = true;
					ct.color = stringColor;
					i++;
				}

				if( i > j1)
					i--;
			}
				
			if( i < i_max )
			{
				ct = tokenArray.get(i);
				int type = ct.tokenType;
				ct.needsRefresh = true;
				ct.color = tokenColor[type];
				i++;
			}
		}
	}

	/**
	 * Mise a jour de la couleur de coloration a partir des donnees contenues dans les tokens.
	 */
	public void colorize()
	{		
		int i;
		
		if (shouldBlink)
		{
			doBlink(matching(toMatch));
			shouldBlink = false;
		}
	    
		// Only tokens flagged needsRefresh are repainted, with colors[token.color], and then
		// unflagged.
		for (i=tokenArray.size()-1;i>=0;i--)
		{			
			tokenClass token = tokenArray.get(i);
			
			if (token.needsRefresh)
			{					
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				StyleConstants.setForeground(attrs,colors[token.color]);
				setCharacterAttributes(token.tokenBegin,token.tokenEnd - token.tokenBegin, attrs, false);
				token.needsRefresh = false;
			}
		}
	}
}
