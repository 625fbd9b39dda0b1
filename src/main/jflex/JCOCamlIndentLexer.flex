package belrorel;

/**
 * Tokens for JCOCamlIndenter. Blanks are skipped and the line breaks among them counted in
 * newline, which the indenter clears before each call. Comments (86, nested) and strings (72)
 * span cs_start and cs_length; startRead() is a token's offset in the whole input. leading and
 * trailing say whether a token takes a space before and after it. Operators come back with their
 * own text, most of them as kind 36. Kinds, as JCOCamlIndenter's rules test them:
 * 1 and, 2 as, 3 assert lazy, 4 "`", 5 begin, 6 "[]", 7 capitalized identifier, 8 character,
 * 9 class, 10 ":", 11 "::", 12 ",", 13 constraint, 14 ".", 16 "..", 18 "[||]", 19 end, 20 ";;",
 * 24 exception, 25 external, 26 float, 27 for, 28 fun, 29 function, 30 functor, 33 if,
 * 34 include, 36 infix operators, 37 inherit, 38 initializer, 39 integer, 40 "_" and stray
 * characters, 41 "{", 42 "[", 43 let, 44 "[|", 45 "{<", 46 identifier true false, 47 "(", 48 match,
 * 49 method, 51 module, 52 mutable, 53 new, 54 object, 55 of, 56 open, 57 "~" "?", 58 prefix
 * operators, 59 private, 61 "'", 62 "}", 63 "]", 64 rec nonrec, 65 "->", 66 "|]", 67 ">}",
 * 68 ")", 69 ";", 70 "#", 72 string, 74 struct, 76 try, 77 type, 80 "()", 81 val, 83 virtual,
 * 84 while, 85 with, 86 comment, 87 in, 88 to, 89 downto, 90 parser, 94 then, 95 else, 96 "[<",
 * 97 ">]", 98 do, 99 done, 100 "[>", 101 sig, 102 ":>", 103 when.
 */
%%

%class JCOCamlIndentLexer
%unicode
%char
%int
%state COMMENT

%{
	int newline, leading, trailing, cs_start, cs_length;
	private int depth;

	/** The token's offset in the whole input. */
	int startRead() {
		return (int) yychar;
	}

	private int token(int kind, int lead, int trail) {
		leading = lead;
		trailing = trail;
		return kind;
	}

	private int token(int kind) {
		return token(kind, 1, 1);
	}
%}

Letter = [A-Za-z_\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u00FF]
IdentChar = {Letter} | [0-9']
Escape = \\ ([\\\"'ntbr ] | [0-9][0-9][0-9] | x[0-9a-fA-F][0-9a-fA-F] | o[0-3][0-7][0-7])
String = \" ([^\"\\] | \\ [^])* \" | "{|" ~"|}"
Int = ([0-9][0-9_]* | 0[xX][0-9a-fA-F][0-9a-fA-F_]* | 0[oO][0-7][0-7_]* | 0[bB][01][01_]*) [lLn]?
Float = [0-9][0-9_]* (\.[0-9_]* ([eE][+\-]?[0-9][0-9_]*)? | [eE][+\-]?[0-9][0-9_]*)
OpChar = [!$%&*+\-./:<=>?@\^|~#]
Newline = \r\n | \r | \n

%%

<YYINITIAL> {
  [ \t\f]+               { }
  {Newline}              { newline++; }
  "(*"                   { depth = 1; cs_start = (int) yychar; yybegin(COMMENT); }
  {String}               { cs_start = (int) yychar; cs_length = yylength(); return token(72); }

  "and"                  { return token(1); }
  "as"                   { return token(2); }
  "assert" | "lazy"      { return token(3); }
  "begin"                { return token(5); }
  "class"                { return token(9); }
  "constraint"           { return token(13); }
  "end"                  { return token(19); }
  "exception"            { return token(24); }
  "external"             { return token(25); }
  "for"                  { return token(27); }
  "fun"                  { return token(28); }
  "function"             { return token(29); }
  "functor"              { return token(30); }
  "if"                   { return token(33); }
  "include"              { return token(34); }
  "or" | "mod" | "land" | "lor" | "lxor" | "lsl" | "lsr" | "asr"  { return token(36); }
  "inherit"              { return token(37); }
  "initializer"          { return token(38); }
  "let"                  { return token(43); }
  "match"                { return token(48); }
  "method"               { return token(49); }
  "module"               { return token(51); }
  "mutable"              { return token(52); }
  "new"                  { return token(53); }
  "object"               { return token(54); }
  "of"                   { return token(55); }
  "open"                 { return token(56); }
  "private"              { return token(59); }
  "rec" | "nonrec"       { return token(64); }
  "struct"               { return token(74); }
  "try"                  { return token(76); }
  "type"                 { return token(77); }
  "val"                  { return token(81); }
  "virtual"              { return token(83); }
  "while"                { return token(84); }
  "with"                 { return token(85); }
  "in"                   { return token(87); }
  "to"                   { return token(88); }
  "downto"               { return token(89); }
  "parser"               { return token(90); }
  "then"                 { return token(94); }
  "else"                 { return token(95); }
  "do"                   { return token(98); }
  "done"                 { return token(99); }
  "sig"                  { return token(101); }
  "when"                 { return token(103); }
  "_"                    { return token(40); }
  [A-Z\u00C0-\u00D6\u00D8-\u00DE] {IdentChar}*  { return token(7); }
  {Letter} {IdentChar}*  { return token(46); }
  {Int}                  { return token(39); }
  {Float}                { return token(26); }
  '([^\\'\r\n] | {Escape})'  { return token(8); }

  "`"                    { return token(4, 1, 0); }
  "'"                    { return token(61, 1, 0); }
  ":"                    { return token(10, 0, 1); }
  "::"                   { return token(11); }
  ":>"                   { return token(102); }
  ","                    { return token(12, 0, 1); }
  "."                    { return token(14, 0, 0); }
  ".."                   { return token(16); }
  ";;"                   { return token(20, 0, 1); }
  ";"                    { return token(69, 0, 1); }
  "->"                   { return token(65); }
  "#"                    { return token(70, 0, 0); }
  "(" [ \t]* ")"         { return token(80); }
  "[" [ \t]* "]"         { return token(6); }
  "[|" [ \t]* "|]"       { return token(18); }
  "("                    { return token(47, 1, 0); }
  ")"                    { return token(68, 0, 1); }
  "["                    { return token(42, 1, 0); }
  "]"                    { return token(63, 0, 1); }
  "{"                    { return token(41, 1, 0); }
  "}"                    { return token(62, 0, 1); }
  "[|"                   { return token(44, 1, 0); }
  "|]"                   { return token(66, 0, 1); }
  "{<"                   { return token(45, 1, 0); }
  ">}"                   { return token(67, 0, 1); }
  "[<"                   { return token(96, 1, 0); }
  ">]"                   { return token(97, 0, 1); }
  "[>"                   { return token(100, 1, 0); }
  "~" | "?"              { return token(57, 1, 0); }
  "!=" | "#" {OpChar}+    { return token(36); }
  "!" {OpChar}* | [~?] {OpChar}+  { return token(58, 1, 0); }
  {OpChar}+              { return token(36); }
  [^]                    { return token(40); }
}

<COMMENT> {
  "(*"                   { depth++; }
  "*)"                   { if (--depth == 0) {
                             yybegin(YYINITIAL);
                             cs_length = (int) yychar + 2 - cs_start;
                             return token(86);
                           } }
  \" ([^\"\\] | \\ [^])* \" | '\"' | [^]  { }
  <<EOF>>                { yybegin(YYINITIAL); cs_length = (int) yychar - cs_start; return token(86); }
}
