package belrorel;

/**
 * Tokens for JCHighlighter. The lexer keeps no comment or string state: every character lies in a
 * token and JCHighlighter follows comments and strings from types 7, 8 and 4. Types, grouped as
 * JCHighlighter colours them: numbers 1 (decimal), 2 (float), 3 (other radix, character);
 * string quote 4; keywords 5 (Caml Light), 32 (OCaml only) and the pairs 22/23 do done, 24/25
 * begin struct sig object / end, 26/27 if then, 28/29 let in, 30/31 match try / with; other 6 and
 * 11 (blanks and line breaks); comment 7 "(*" and 8 "*)"; delimiters 9 and the pairs 12/13 ( ),
 * 14/15 [ ], 16/17 { }, 18/19 [| |], 20/21 [< >], 33/34 {< >}; operators 10.
 */
%%

%class JCHighlightLexer
%unicode
%char
%int

%{
	int token_begin, token_end;

	/** Starts again on a new reader, with offsets from 0. */
	void reset(java.io.Reader reader) {
		yyreset(reader);
	}

	private int token(int type) {
		token_begin = (int) yychar;
		token_end = token_begin + yylength();
		return type;
	}
%}

Letter = [A-Za-z_\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u00FF]
Ident = {Letter} ({Letter} | [0-9'])*
Escape = \\ ([\\\"'ntbr ] | [0-9][0-9][0-9] | x[0-9a-fA-F][0-9a-fA-F])
OpChar = [!$%&+\-./:<=>?@\^|~#]

%%

[ \t\f]+                 { return token(11); }
\r\n | \r | \n           { return token(11); }

"(*"                     { return token(7); }
"*)"                     { return token(8); }
\"                       { return token(4); }
\\\" | \\\\              { return token(6); }

'([^\\'\r\n] | {Escape})'  { return token(3); }
`([^\\`\r\n] | {Escape})`  { return token(3); }
'{Ident}                 { return token(6); }

[0-9][0-9_]*[lLn]?       { return token(1); }
[0-9][0-9_]* (\.[0-9_]* ([eE][+\-]?[0-9][0-9_]*)? | [eE][+\-]?[0-9][0-9_]*)  { return token(2); }
0[xX][0-9a-fA-F][0-9a-fA-F_]*[lLn]? | 0[oO][0-7][0-7_]*[lLn]? | 0[bB][01][01_]*[lLn]?  { return token(3); }

"do"                     { return token(22); }
"done"                   { return token(23); }
"begin" | "struct" | "sig" | "object"  { return token(24); }
"end"                    { return token(25); }
"if"                     { return token(26); }
"then"                   { return token(27); }
"let"                    { return token(28); }
"in"                     { return token(29); }
"match" | "try"          { return token(30); }
"with"                   { return token(31); }
"and" | "as" | "downto" | "else" | "exception" | "for" | "fun" | "function" | "mutable" | "not"
  | "of" | "or" | "prefix" | "rec" | "to" | "type" | "value" | "where" | "while"  { return token(5); }
"assert" | "asr" | "class" | "constraint" | "external" | "false" | "functor" | "include"
  | "inherit" | "initializer" | "land" | "lazy" | "lor" | "lsl" | "lsr" | "lxor" | "method" | "mod"
  | "module" | "new" | "nonrec" | "open" | "private" | "true" | "val" | "virtual" | "when"  { return token(32); }
{Ident}                  { return token(6); }

"("                      { return token(12); }
")"                      { return token(13); }
"["                      { return token(14); }
"]"                      { return token(15); }
"{"                      { return token(16); }
"}"                      { return token(17); }
"[|"                     { return token(18); }
"|]"                     { return token(19); }
"[<"                     { return token(20); }
">]"                     { return token(21); }
"{<"                     { return token(33); }
">}"                     { return token(34); }
";;" | ";" | ","         { return token(9); }

"*"                      { return token(10); }
{OpChar}+                { return token(10); }

[^]                      { return token(6); }
