package belrorel;

/**
 * Tokens for JCIndenter. Blanks are skipped and the line breaks among them counted in newline;
 * a comment, nested ones included, comes back whole as kind 32. lexbuf holds the token's text;
 * leading and trailing say whether it takes a space before and after it. Kinds, as JCIndenter's
 * rules test them: 1 let, 2 in, 3 operators and other symbols, 4 ";;", 5 if, 6 then, 7 else,
 * 8 "(", 9 ")", 10 begin struct sig object, 11 end ">]", 13 match, 14 with, 15 function, 17 "->",
 * 18 do, 19 done, 20 while, 21 for, 22 try, 23 ";", 24 "[<", 26 "=", 28 and, 29 "|",
 * 30 identifiers, other keywords and constants, 31 to downto, 33 ",", 34 where, 35 "#" opening a
 * directive, 36 "[" "[|", 37 "]" "|]", 38 of, 39 mutable, 40 ":", 41 type, 42 "==", 43 "{" "{<",
 * 44 "}" ">}", 45 fun.
 */
%%

%class JCIndentLexer
%unicode
%int
%state COMMENT

%{
	int newline, leading, trailing;
	String lexbuf;
	/** The last kind returned, comments aside: a "#" right after ";;" opens a directive. */
	private int last = 4;
	private int depth;
	private StringBuilder comment = new StringBuilder();

	private int token(int kind, int lead, int trail) {
		lexbuf = yytext();
		leading = lead;
		trailing = trail;
		return last = kind;
	}

	private int token(int kind) {
		return token(kind, 1, 1);
	}
%}

Letter = [A-Za-z_\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u00FF]
Ident = {Letter} ({Letter} | [0-9'])*
Escape = \\ ([\\\"'ntbr ] | [0-9][0-9][0-9] | x[0-9a-fA-F][0-9a-fA-F])
String = \" ([^\"\\] | \\ [^])* \"
Number = [0-9][0-9_]* (\.[0-9_]*)? ([eE][+\-]?[0-9][0-9_]*)? [lLn]?
       | 0[xXoObB][0-9a-fA-F][0-9a-fA-F_]*[lLn]?
OpChar = [!$%&*+\-./:<=>?@\^|~#]
Newline = \r\n | \r | \n

%%

<YYINITIAL> {
  [ \t\f]+               { }
  {Newline}              { newline++; }
  "(*"                   { depth = 1; comment.setLength(0); comment.append(yytext()); yybegin(COMMENT); }

  "let"                  { return token(1); }
  "in"                   { return token(2); }
  "if"                   { return token(5); }
  "then"                 { return token(6); }
  "else"                 { return token(7); }
  "begin" | "struct" | "sig" | "object"  { return token(10); }
  "end"                  { return token(11); }
  "match"                { return token(13); }
  "with"                 { return token(14); }
  "function"             { return token(15); }
  "do"                   { return token(18); }
  "done"                 { return token(19); }
  "while"                { return token(20); }
  "for"                  { return token(21); }
  "try"                  { return token(22); }
  "and"                  { return token(28); }
  "to" | "downto"        { return token(31); }
  "where"                { return token(34); }
  "of"                   { return token(38); }
  "mutable"              { return token(39); }
  "type"                 { return token(41); }
  "fun"                  { return token(45); }
  "or" | "mod" | "land" | "lor" | "lxor" | "lsl" | "lsr" | "asr"  { return token(3); }

  {Ident} | '{Ident} | {Number} | {String}  { return token(30); }
  '([^\\'\r\n] | {Escape})' | `([^\\`\r\n] | {Escape})`  { return token(30); }
  [~?][a-z_] ({Letter} | [0-9'])* ":"?  { return token(30); }
  `[A-Za-z_] ({Letter} | [0-9'])*  { return token(30); }

  "("                    { return token(8, 1, 0); }
  ")"                    { return token(9, 0, 1); }
  "[" | "[|"             { return token(36, 1, 0); }
  "]" | "|]"             { return token(37, 0, 1); }
  "[<"                   { return token(24, 1, 0); }
  ">]"                   { return token(11, 0, 1); }
  "{" | "{<"             { return token(43, 1, 0); }
  "}" | ">}"             { return token(44, 0, 1); }
  ";;"                   { return token(4, 0, 1); }
  ";"                    { return token(23, 0, 1); }
  ","                    { return token(33, 0, 1); }
  "->"                   { return token(17); }
  "="                    { return token(26); }
  "=="                   { return token(42); }
  "|"                    { return token(29); }
  ":"                    { return token(40); }
  "#"                    { return last == 4 ? token(35, 1, 0) : token(3, 0, 0); }
  "."                    { return token(3, 0, 0); }
  "!" | "~" | "?"        { return token(3, 1, 0); }
  {OpChar}+              { return token(3); }
  [^]                    { return token(30); }
}

<COMMENT> {
  "(*"                   { depth++; comment.append(yytext()); }
  "*)"                   { comment.append(yytext());
                           if (--depth == 0) {
                             yybegin(YYINITIAL);
                             lexbuf = comment.toString();
                             leading = trailing = 1;
                             return 32;
                           } }
  {String} | '\"' | [^]  { comment.append(yytext()); }
  <<EOF>>                { yybegin(YYINITIAL); lexbuf = comment.toString(); leading = trailing = 1; return 32; }
}
