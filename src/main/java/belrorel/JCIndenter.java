/*
 * Reformats source text with a recursive-descent walk over tokens from JCIndentLexer, rebuilding
 * the text in a StringBuffer with spacing and indentation chosen by nesting depth. doIndent must
 * run first: it sets the indent unit, the two indent options and the lookahead token `la`, then
 * calls phrase until the input ends. Every rule method reads `la` and advances through match,
 * which alone appends text. The rule methods return early once `err` is set, and doIndent then
 * gives null instead of a partial result.
 */
package belrorel;

import java.io.IOException;
import java.io.StringReader;

class JCIndenter
{
	String tab;
	int la;
	JCIndentLexer scanner;
	StringBuffer result;
	boolean err;
	int cnt;
	int indentAfterIn;
	int indentFilter;
	
	StringBuffer doIndent( String chaine, int newcnt, boolean indentIn, boolean indentFl )
	  throws java.io.IOException
	{
		// A count of zero means one tab per level, and `cnt` becomes 1. Otherwise one level is
		// `newcnt` spaces, so newcnt=4 gives "    ".
		if( newcnt == 0 )
		{
			tab = "\t";
			cnt = 1;
		}
		else
		{
			char[] tabChar = new char[newcnt];
			int i;
			for (i=0;i<newcnt;i++) tabChar[i] = ' ';
			tab = new String(tabChar);
			cnt = newcnt;
		}
		// The two options are stored as 0 or 1 so they can be added straight to a level, as in
		// expr(niv+indentAfterIn).
		indentAfterIn = (indentIn ? 1 : 0);
		indentFilter = (indentFl ? 1 : 0);
		err = false;
		result = new StringBuffer();
		scanner = new JCIndentLexer(new StringReader(chaine));
		la = scanner.yylex();
		do {
			phrase(0);
			if(err) return null;
		}while(la != -1);
		
		return result;
	}
	
	/**
	 * A wrong token only sets `err`; the current lexeme is still written and the scanner still
	 * advances, and callers stop at their next err check.
	 */
	void match( int expected, int niv )  
		throws java.io.IOException
	{		
		if(expected != la)
			err = true;
					
		// Each newline the lexer counted before this token is written again, followed by `niv`
		// indent units. This is the only place indentation is produced.
		while(scanner.newline>0)
		{
			result.append("\n");
			for (int i=0;i<niv;i++) 
				result.append(tab);
			scanner.newline--;
			}
		
		int trailing = scanner.trailing;
		char firstchar = scanner.lexbuf.charAt(0);
		String toAppend = new String(scanner.lexbuf);
		// The next token is read before the current lexeme is appended, because the space after it
		// depends on the following lexeme.
		la=scanner.yylex();
		
		if(la==-1) 
		{
			result.append(toAppend);
			return;
		}
		
		char firstNext = scanner.lexbuf.charAt(0);
		
		if(toAppend.equals("'"))
		{
			// A quote gets a trailing space when the next lexeme is one character long or has a
			// quote as its second character.
			if(scanner.lexbuf.length()==1||(scanner.lexbuf.length()>1&&scanner.lexbuf.charAt(1)=='\''))
				result.append(toAppend+" ");
			else
				result.append(toAppend);
		}
		else if(toAppend.equals("`"))
		{
			if(la!=30&&// 30=LIDENT
			   firstNext!='`')
				result.append(toAppend+" ");
			else
				result.append(toAppend);
		}
		else if(scanner.newline!=0) 
			result.append(toAppend);
		else if((trailing==1&&scanner.leading==1)||(firstchar=='('&&firstNext=='*')||(firstchar=='*'&&firstNext==')')) 
			result.append(toAppend+" ");
		else 
			result.append(toAppend);

		// Token 32 is consumed at once at the same level, so callers never see it as lookahead.
		if(la==32)
			match(la, niv);
	}
	
	void phrase ( int niv ) 
		throws java.io.IOException
	{  

		if(la==32) 
			match(la, niv);
			
		if ( la==1 )  
		{
			match(1, niv);
			bindings(niv);
			if ( la==2 ) 
			{ 
				match(2, niv); 
				expr(niv+indentAfterIn); 
			}
		}
		else if( la==41 )
		{
			match(41, niv);
			type_def(niv+1);
			while( la == 28 )
			{
				match(la, niv+1);
				type_def(niv+1);
			}
		}
		else if ( la==35 )
		{
			match(la, niv);
			while( la!= 4 && la != -1)
				match(la, niv);
		}
		else
			expr(niv);
			
		// Every phrase except the last must end with token 4; a different token here sets `err`.
		if( la != -1 )
			match(4, niv);
	}
	
	void bindings ( int niv ) 
		throws java.io.IOException
	{ 
		if( err ) return;
		binding(niv); 

		while ( la==28 )
		{ 
			match(28, niv); 
			binding(niv); 
		}
	}
	
	void binding ( int niv ) 
		throws java.io.IOException
	{ 
		if( err ) return;
		// Copies the bound name and parameters up to '=', and the body is indented one level
		// deeper than the binding.
		dummy( 26, niv );	// dummy jusqu'a '='
		match( 26, niv+1 ); // '='
		expr( niv+1 );
	}
	
	void expr( int niv ) 
		throws java.io.IOException
	{ 
		if( err ) return;		
		simple_expr ( niv ); 

		// The tokens listed here continue the expression. Only some of them are matched here as
		// separators; the rest start a new simple_expr.
		while ( la==30 || la==1 || la==5 || la==10 || la==43 ||
		la==15 || la==45 || la==16 || la==24 ||  la==8 || la==13 ||
		la==22 || la==21 || la==20 ||  la==33 ||
		la==32 || la==26 || la==23 || la==34 ||
		la==3 || la==38 || la==36 || la==42 || la==17 || la==40 )  
		{ 
			if( err ) return;
			if( la==23 || la==3 || la==30 || la==33 || la==32 ||
			la==26 || la==38 || la==42 || la==17 || la==40 )
				match(la, niv);
			simple_expr ( niv );
		}
	}
	
	void expr1( int niv ) 
		throws java.io.IOException
	{
		if( err ) return;
		simple_expr ( niv ); 

		// Same as expr except token 23, which is left for the caller. The then-branch of token 5
		// is parsed with this version, so a 23 after it is not absorbed.
		while ( la==30 || la==1 || la==5 || la==10 || la==43 ||
		la==15 || la==16 || la==45 || la==24 ||  la==8 || la==13 ||
		la==22 || la==21 || la==20 ||  la==33 ||
		la==32 || la==26 || la==34 ||
		la==3 || la==38 || la==36 || la==42 || la==17 || la==40 )  
		{ 
			if( err ) return;
			if( la==3 || la==30 || la==33 || la==32 ||
			la==26 || la==38 || la==42 || la==17 || la==40 ) 
				match(la, niv);
			simple_expr ( niv );
		}
	}
	
	void simple_expr( int niv ) 
		throws java.io.IOException
	{  
		if( err ) return;
		switch ( la ) 
		{						
			case 1:
				match(1, niv); bindings(niv); 
				match(2, niv); expr(niv+indentAfterIn);
				break;
			case 5: 
				match(5, niv); dummy(6, niv+1); 
				match(6, niv); expr1(niv+1); 
				else_if(niv);
				break;
			case 8: 
				match(8, niv); expr(niv+1); match(9, niv); 	
				break;
			case 10:
				match( la, niv); expr(niv+1); match(11, niv);
				break;
			case 22: 
				match(22, niv); expr(niv+1); match(14, niv); 
				if ( la==29 )
					match(29, niv);
				filter(niv+indentFilter);
				break;
			case 13: 
				match(13, niv); expr(niv); match(14, niv); 
				filter(niv+indentFilter);
				break;
			case 15:
				match(la, niv); 		
				filter(niv+indentFilter); 
				break; // "function"
			case 45: 
				match(la, niv); filter(niv+indentFilter);  
				break; // "fun"
			case 20:
				match(20, niv); expr(niv+1); match(18, niv); 
				expr(niv+1); match(19, niv); break;
			case 16:
				match(la, niv); filter(niv+indentFilter);
				break;
			case 21:
				match(21, niv); match(30, niv+1); match(26, niv+1);
				dummy(31, niv+1); match(31, niv); 
				dummy(18, niv+1); match(18, niv); expr(niv+1); 				
				match(19, niv);
				break;
			case 24:
				while( la==24 )
				{
					match(24, niv); expr(niv); match(11, niv); 
				}
				break;
			case 34:
				match(34, niv); bindings(niv); break;
			case 36:
			case 43:
				// le token fermant suit directement le token ouvrant
				int opener = la;
				// The closing token is the opener plus one, so 36 closes with 37 and 43 with 44.
				match(la, niv); expr(niv+1); match(opener+1, niv); break;
			default: break;
		}
	}
	
	void dummy( int until, int niv ) 
		throws java.io.IOException
	{
		if( err ) return;
		int deep = 0;
		// Token 4 and end of input stop the copy even while nested, so a missing closer cannot run
		// past the end of a phrase. Depth is tracked only when scanning to '=', using 43/44.
		while( ! ( ( la == until && deep == 0 ) || la == 4 || la == -1 ) )
		{
			if( until == 26 )
			{
				if( la == 43 )
					deep++;
				else if( la == 44 )
					deep--;
			}
			match(la, niv);
		}
	}
	
	void else_if( int niv ) 
		throws java.io.IOException
	{
		if( err ) return;
		if ( la==7 )
		{
			match(7, niv);
			if( la==5 )
				expr(niv);
			else
				expr1(niv+1);
		}
	}
		
	void filter( int niv ) 
		throws java.io.IOException
	{
		if( err ) return;
		int deep = 0;
		if( la == 36 )
			deep++;			
		while (  !( ( la == 17 && deep == 0 ) || la == 4 || la == -1 ) )
		{
			match( la, niv );
			if( la == 36 )
				deep++;			
			if( la == 37 )
				deep--;
		}
		if( la == 17 )
		{
			match( 17, niv );
			// With indentFilter=1 the branch body goes niv+3 for tab indentation and niv+2 for
			// spaces; with indentFilter=0 it goes niv+1.
			expr( niv + (cnt==1?3:2)*indentFilter + 1 - indentFilter );
		}
		// Each further '|' case is handled at the same level as the first.
		if ( la==29 )
			filter(niv);
	}
	
	void type_def( int niv ) 
		throws java.io.IOException
	{
		if( err ) return;
		// Copies the type name and parameters until '=' or token 42, which starts a type
		// expression directly.
		while( la != 26 && la != 42 && la != 4 && la != -1 )
			match( la, niv );
		if( la == 42 )
			type_expr( niv );
		else if( la == 26 )
		{
			match( la, niv );
			if( la == 3 ) // type_vars
				match( la, niv );
			if( la == 43 ) // '{'
			{
				match( la, niv );
				label_decl( niv+1 );
				more_label_decl( niv+1 );
				match( 44, niv ); // '}'
			}
			else if( la == 30 ) // LIDENT
			{
				match( la, niv );
				if( la == 4 ) return;
				if( la == 40 ) // :
				{
					match( la, niv );
					type_expr( niv );
					more_label_decl( niv );
				}
				else if( la == 38 ) // of
				{
					match( la, niv );
					type_expr( niv );
					more_constr_decl( niv );
				}
				else if( la == 29 ) // |
					more_constr_decl( niv );
				else
					dummy( 28, niv );
			}					
			else if( la == 39 )	// mutable
			{
				match( la, niv );
				match( 30, niv ); // LIDENT
				match( 40, niv ); // :
				type_expr( niv );
				more_label_decl( niv );
			}
			else if( la == 29 ) // '|'
				more_constr_decl( niv );
			else
				err = true;
		}
	}
	
	void type_expr( int niv ) throws java.io.IOException
	{
		if( err ) return;		
		// Stops at token 4, token 28, token 23, '}' or end, so the callers can take a field
		// separator, another definition or the closing brace.
		while( la != 4 && la != 28  && la != 23 && la != 44 && la != -1 )
			match( la, niv );
	}
	
	void label_decl( int niv ) throws java.io.IOException
	{
		if( err ) return;				
		if( la == 30 )
		{
			match( la, niv );
			match( 40, niv );
			type_expr( niv );
		}
		else if( la==39 )
		{
			match(39, niv);
			match(30, niv);
			match(40, niv);
			type_expr(niv);
		}
	}
	
	void more_label_decl( int niv ) throws java.io.IOException
	{
		if( err ) return;
		while( la == 23 )
		{
			match(23, niv);
			label_decl(niv);
		}
	}
	
	void constr_decl(  int niv ) throws java.io.IOException
	{
		if( err ) return;				
		match( 30, niv );
		if( la == 38 )
		{
			match(la, niv);
			type_expr(niv);
		}
	}

	void more_constr_decl(  int niv ) throws java.io.IOException
	{
		if( err ) return;				
		while( la == 29 )
		{
			match(29, niv);
			constr_decl(niv);
		}
	}
}
