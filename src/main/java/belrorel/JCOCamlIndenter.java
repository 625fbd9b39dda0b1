/*
 * Reindents source text in an ML-style grammar by lexing it into a token list and re-parsing that
 * list with a recursive-descent parser. match writes each accepted token back to the output.
 * doIndent must run first: it resets every shared field, fills token_array from
 * JCOCamlIndentLexer, then calls toplevel_phrase until it reaches the end token -1. Each grammar
 * method passes an indentation level down, and match turns that level into repeated tab text after
 * a kept line break and chooses the spaces between tokens. Where the grammar is ambiguous, a
 * method records its position with saveContext and tries one form; if that throws the shared
 * JCException, restoreContext rewinds the token index and cuts the output back before another form
 * is tried.
 */
package belrorel;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * All parse state lives in instance fields, so an instance handles one doIndent call at a time.
 * Each call replaces whatever state the previous call left.
 */
class JCOCamlIndenter {

    /**
     * newline counts the line breaks in front of the current token and match counts it down as it
     * writes them. leading and trailing are the lexer's flags for the current token, compared with
     * 1 when spacing is chosen. tokenIndex is the position in token_array of the token after the
     * current one.
     */
    int newline, leading, trailing, tokenIndex;
    /**
     * tab is the text of one indentation step: a tab character or a run of spaces. lexbuf is the
     * source text of the current token, cut out of toIndent by jclex.
     */
    String tab, lexbuf;
    /**
     * Kind number of the current lookahead token; -1 marks the end of input and ends every loop
     * that tests for it.
     */
    int la;
    /**
     * Used only while doIndent builds token_array; parsing reads tokens from the list, never from
     * the lexer.
     */
    JCOCamlIndentLexer scanner;
    /**
     * Output under construction; restoreContext truncates it to throw away output from abandoned
     * parse attempts.
     */
    StringBuffer result;
    /**
     * Width of one indent step in characters: 1 for a tab, otherwise the spacing value.
     */
    int cnt;
    /**
     * Either 0 or 1; added to the level of the expression that follows a kind 87 token after a
     * list of bindings.
     */
    int indentAfterIn;
    /**
     * Either 0 or 1; added to the level of match arms, stream arms and variant constructors, so
     * their leading "|" can sit one step deeper.
     */
    int indentFilter;
    /**
     * A single instance created per doIndent call and thrown by match and error for every
     * mismatch. Callers catch it to backtrack, and an uncaught throw ends doIndent.
     */
    JCException jce;
    /**
     * Every token of the input in order, including the final -1 token, so that jclex can report
     * the end without reading past the list.
     */
    Vector<JCToken> token_array;
    /**
     * The unchanged input text; every token offset indexes into it.
     */
    String toIndent;

    /**
     * Returns the whole input reindented. A spacing of 0 selects a tab as the indent unit, and any
     * other value selects that many spaces. The two flags become the 0/1 offsets indentAfterIn and
     * indentFilter.
     */
    StringBuffer doIndent(String text, int spacing, boolean indentUnderIn, boolean indentBeforePipe)
        throws JCException, IOException {
            // Example: spacing 4 gives tab = four spaces and cnt = 4, so a token at level 2 is
            // preceded by eight spaces.
            if (spacing == 0){
                tab = "\t";
                cnt = 1;
            } else {
                char[] spaces = new char[spacing];
                for(int j = 0; j < spacing; j++)
                    spaces[j] = ' ';
                tab = new String(spaces);
                cnt = spacing;
            }
            indentAfterIn = (indentUnderIn ? 1 : 0);
            indentFilter = (indentBeforePipe ? 1 : 0);
            result = new StringBuffer();
            // A new exception object for each call; every parse method throws this same instance.
            jce = new JCException();
            scanner = new JCOCamlIndentLexer(new
                                             StringReader(text));
            toIndent = text;
            token_array = new Vector<JCToken>();
            tokenIndex = 0;

            newline = 0;
            leading = 0;
            trailing = 0;
            la = 0;
            // The whole input is lexed before parsing so that backtracking can reread any earlier
            // token by index. The token that makes yylex return -1 is stored too.
            while (la != -1) {
                // Cleared before each token so the stored count reflects only the scan of that
                // token.
                scanner.newline = 0;
                la = scanner.yylex();
                // For kinds 86 and 72 the stored span comes from the lexer's cs_start and
                // cs_length fields. Every other kind uses the matched span from startRead and
                // yylength.
                if (la == 86 ||
                    la == 72)
                    token_array.add(new JCToken(la, scanner.cs_start,
                                                scanner.cs_length,
                                                scanner.leading,
                                                scanner.trailing,
                                                scanner.newline));
                else
                    token_array.add(new JCToken(la, scanner.startRead(),
                                                scanner.yylength(),
                                                scanner.leading,
                                                scanner.trailing,
                                                scanner.newline));
            }
            // Loads the first token into la and lexbuf, because every parse method expects la to
            // already hold the token it must examine.
            la = jclex();
            // Each phrase may be followed by a kind 20 token, which is consumed separately so that
            // a lone 20 never starts a phrase. For empty input the first token is -1, the loop is
            // skipped and an empty buffer is returned.
            while (la != -1) {
                if (la != 20)
                    toplevel_phrase(0);
                if (la == 20)
                    match(la, 0);
            }
            return result;
    }

    /**
     * Makes the next stored token current. It sets lexbuf from the token's source span, copies its
     * spacing flags and newline count into the fields, and returns its kind for the caller to put
     * in la. Afterwards tokenIndex points one past the current token, which is why saveContext
     * subtracts 1.
     */
    int jclex() {
        JCToken t = token_array.elementAt(tokenIndex++);
        lexbuf = toIndent.substring(t.token_start, t.token_start + t.token_length);
        leading = t.leading;
        trailing = t.trailing;
        newline = t.newline;
        return t.num;
    }

    /**
     * True for kinds 58 and 36 and for the listed word and symbol operators. Kind and text are
     * both parameters, so match can test the token it is consuming as well as the one after it.
     */
    boolean is_operator_name(int la, String lexbuf) {
        return (la == 58 ||
                la == 36 ||
                lexbuf.equals(":=") || lexbuf.equals("mod") ||
                lexbuf.equals("land") || lexbuf.equals("lor") ||
                lexbuf.equals("lxor") || lexbuf.equals("lsl") ||
                lexbuf.equals("lsr") || lexbuf.equals("asr"));
    }

    /**
     * Consumes the current token only if its kind equals type; otherwise it throws jce without
     * writing anything. It writes the line breaks stored before the token, then the token text
     * with spacing chosen from the token that follows, and leaves that next token in la. level
     * matters only when the token starts a new line.
     */
    void match(int type, int level) throws JCException, IOException {
        if (type != la) {
            throw jce;
        }
        // Every break beyond the last becomes an empty line with no indentation. Example: newline
        // 3 at level 2 with a two-space tab writes two bare newlines, then a newline followed by
        // four spaces, leaving newline at 0.
        while(newline > 1) {
            result.append("\n");
            newline--;
        }
        // Only the final break is followed by level copies of tab, which places the token at its
        // indentation.
        if (newline > 0) {
            result.append("\n");
            for (int i = 0; i < level; i++)
                result.append(tab);
            newline--;
        }

        // The current token's trailing flag, kind and text must be copied here, because the jclex
        // call below overwrites the fields with the next token's values.
        int current_la_trailing = trailing;
        int current_la = la;
        char first_char = lexbuf.charAt(0);
        String current_lexbuf = new String(lexbuf);

        // When the consumed token is the last one before -1, its text is written with no spacing
        // decision and la becomes -1.
        if ((la = jclex()) == -1) {
            result.append(current_lexbuf);
            return;
        }
        // Spacing is chosen by comparing the consumed token with this next one. Kind 80 is written
        // as the fixed text "()" whatever its source text, followed by a space only when the next
        // token's leading flag is 1. The final branches add no space when the next token starts a
        // new line, and otherwise add one space only when this token's trailing flag and the next
        // token's leading flag are both 1.
        char next_first_char = lexbuf.charAt(0);

        /* Handle optional parenthesis here: */

        if (current_la == 80)
            if (leading == 1)
                result.append("() ");
            else
                result.append("()");
        else if (first_char == '(' && is_operator_name(la,lexbuf)) {
            // A token starting with '(' directly before an operator name gets no space. Example:
            // "(", "mod", ")" comes out as "(" here, then " mod " from the next rule, giving "(
            // mod )".
            result.append(current_lexbuf);
        } else if (next_first_char == ')'
                   && is_operator_name(current_la,current_lexbuf)) {
            // An operator name directly before a closing ')' is padded with one space on each
            // side.
            result.append(" " + current_lexbuf + " ");
        } else if (current_la == 61) {
            // For kind 61, a space is added only when a quote follows. That is the case when the
            // next token's second character is a quote, or when the next token is one character
            // long and the token after it starts with a quote. The second check peeks at that
            // token by offset without advancing, and tokenIndex < size guards the peek.
            int len = lexbuf.length();
            if ((len > 1 && lexbuf.charAt(1) == '\'') ||
                (len == 1 && tokenIndex < token_array.size() &&
                 toIndent.charAt(token_array.elementAt(tokenIndex).
                                 token_start) == '\'')) {
                result.append(current_lexbuf + " ");
            } else
                result.append(current_lexbuf);
        } else if (newline != 0)
            result.append(current_lexbuf);
        else if (current_la_trailing == 1 && leading == 1)
            result.append(current_lexbuf + " ");
        else
            result.append(current_lexbuf);
        /* A following token of kind 86 is matched right away at the same level */
        if (la == 86)
            match(la, level);
    }

    /**
     * Parses one top-level phrase at the given level. A leading kind 86 token is matched first.
     * The listed kinds start a definition or specification, and kind 70 takes an identifier and a
     * directive argument one level deeper. Anything else is read as an expression that must end
     * with kind 20; if it does not, jce leaves doIndent.
     */
    void toplevel_phrase(int level) throws JCException, IOException {
        if (la == 86)
            match(la,level);
        switch (la) {
            case 43:
            case 25:
            case 77:
            case 24:
            case 9:
            case 51:
            case 56:
            case 34:
            case 81:
                definition_or_specification(level);
                break;
            case 70:
                match(la,level);
                ident(level + 1);
                directive_argument(level + 1);
                break;
            default:
                expr(level);
                match(20,level);
        }
    }

    /**
     * Handles top-level definitions and specifications, chosen by the current kind. Unlike
     * definition, most bodies here go one level deeper than their keyword. Several parts are
     * optional here, such as an "=" after a module type name, where definition calls error(). A
     * kind that matches no case consumes nothing.
     */
    void definition_or_specification(int level) throws JCException, IOException {
        switch (la) {
            case 56:
                match(la,level);
                module_path(level + 1);
                break;
            case 25:
                match(la, level);
                // The value name, the kind 10 token and the type stay at the keyword's level. A
                // "=" must follow the type, otherwise error() throws.
                value_name(level);
                match(10,level);
                typexpr(level);
                if (lexbuf.equals("=")) {
                    match(la, level);
                    external_declaration(level + 1);
                } else
                    error();
                break;
            case 77:
                match(la, level);
                typedef(level + 1);
                // Each further type definition starts after a kind 1 token, which stays at the
                // outer level while the definition itself is indented.
                while (la == 1) {
                    match(la, level);
                    typedef(level + 1);
                }
                break;
            case 24:
                match(la, level);
                match(7, level);
                // After the name, kind 55 introduces argument types separated by "*", while "="
                // introduces a name of kind 7 tokens joined by kind 14.
                if (la == 55) {
                    match(la, level);
                    typexpr(level + 1);
                    while (lexbuf.equals("*")) {
                        match(la, level);
                        typexpr(level + 1);
                    }
                } else if (lexbuf.equals("=")) {
                    match(la, level);
                    match(7, level + 1);
                    while (la == 14) {
                        match(la, level + 1);
                        match(7, level + 1);
                    }
                }
                break;
            case 9:
                match(la, level);
                // Kind 77 after the keyword selects class type definitions. Otherwise class
                // bindings follow, and each one after a kind 1 goes through class_binding_or_spec,
                // which also accepts a binding with no "=" body.
                if (la == 77) {
                    match(la, level);
                    classtype_def(level);
                    while (la == 1) {
                        match(la, level);
                        classtype_def(level);
                    }
                } else {
                    class_binding(level);
                    while (la == 1) {
                        match(la, level);
                        class_binding_or_spec(level);
                    }
                }
                break;
            case 51:
                match(la, level);
                // Kind 77 leads a module type definition with an optional "=" body. Kind 64 leads
                // a chain of name, kind 10 and module type entries, each with an optional "="
                // module expression and joined by kind 1. Anything else is a kind 7 name with
                // parenthesized 47 … 68 parameters, an optional kind 10 module type and an
                // optional "=" body.
                if (la == 77) {
                    match(la, level);
                    ident(level + 1);
                    if (lexbuf.equals("=")) {
                        match(la, level + 1);
                        module_type(level + 1);
                    }
                } else if (la == 64) {
                    match(la, level);
                    match(7,level + 1);
                    match(10,level + 1);
                    module_type(level + 1);
                    if (lexbuf.equals("=")) {
                        match(la, level + 1);
                        module_expr(level + 1);
                    }
                    while (la == 1) {
                        match(la, level);
                        match(7,level + 1);
                        match(10,level + 1);
                        module_type(level + 1);
                        if (lexbuf.equals("=")) {
                            match(la, level + 1);
                            module_expr(level + 1);
                        }
                    }
                } else {
                    match(7,level);
                    while (la == 47) {
                        match(la, level);
                        match(7,level + 1);
                        match(10,level + 1);
                        module_type(level + 1);
                        match(68, level);
                    }
                    if (la == 10) {
                        match(la, level);
                        module_type(level + 1);
                    }
                    if (lexbuf.equals("=")) {
                        match(la, level + 1);
                        module_expr(level + 1);
                    }
                }
                break;
            case 34: {
                match(la, level);
                /* Try a module expression first, fall back to a module type */
                JCIndentLexerContext label = saveContext();
                try {
                    module_expr(level + 1);
                } catch(JCException ree) {
                    restoreContext(label);
                    module_type(level + 1);
                }
                break;
            }
            case 43:
                match(la, level);
                // An optional kind 64 token stays on the keyword's level. The bindings are
                // indented one level and joined by kind 1.
                if (la == 64)
                    match(la, level);
                let_binding(level + 1);
                while (la == 1) {
                    match(la, level);
                    let_binding(level + 1);
                }
                // An optional kind 87 continuation takes an expression at the same level, or one
                // level deeper when indentUnderIn was set.
                if (la == 87) {
                    match(la, level);
                    expr(level + indentAfterIn);
                }
                break;
            case 81:
                // Name and type are indented one level, while the kind 10 token between them stays
                // on the keyword's level.
                match(la, level);
                value_name(level + 1);
                match(10,level);
                typexpr(level + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Parses one definition inside a structure body; begin_module_expr calls it. The cases mirror
     * definition_or_specification, but nested parts stay on the same level and a missing "=" calls
     * error(). That throw can make an enclosing attempt backtrack.
     */
    void definition(int level) throws JCException, IOException {
        switch (la) {
            case 56:
                match(la, level);
                module_path(level);
                break;
            case 25:
                match(la, level);
                value_name(level);
                match(10,level);
                typexpr(level);
                if (lexbuf.equals("=")) {
                    match(la, level);
                    external_declaration(level);
                } else
                    error();
                break;
            case 77:
                match(la, level);
                typedef(level);
                while (la == 1) {
                    match(la, level);
                    typedef(level);
                }
                break;
            case 24:
                match(la, level);
                match(7, level);
                if (la == 55) {
                    match(la, level);
                    typexpr(level);
                    while (lexbuf.equals("*")) {
                        match(la, level);
                        typexpr(level);
                    }
                } else if (lexbuf.equals("=")) {
                    match(la, level);
                    match(7, level);
                    while (la == 14) {
                        match(la, level);
                        match(7, level);
                    }
                }
                break;
            case 9:
                match(la, level);
                if (la == 77) {
                    match(la, level);
                    classtype_def(level);
                    while (la == 1) {
                        match(la, level);
                        classtype_def(level);
                    }
                } else {
                    class_binding(level);
                    while (la == 1) {
                        match(la, level);
                        class_binding(level);
                    }
                }
                break;
            case 51:
                match(la, level);
                if (la == 77) {
                    match(la, level);
                    ident(level);
                    if (lexbuf.equals("=")) {
                        match(la, level);
                        module_type(level);
                    } else
                        error();
                } else if (la == 64) {
                    // Here every chained binding must carry "=" and a module expression, and the
                    // chain continues across kind 1 tokens.
                    match(la, level);
                    match(7,level);
                    match(10,level);
                    module_type(level);
                    if (lexbuf.equals("=")) {
                        match(la, level);
                        module_expr(level);
                        while (la == 1) {
                            match(la, level);
                            match(7,level);
                            match(10,level);
                            module_type(level);
                            if (lexbuf.equals("=")) {
                                match(la, level);
                                module_expr(level);
                            } else
                                error();
                        }
                    } else
                        error();
                } else {
                    // The last form requires "=" and a module expression after the name, any
                    // parameters and the optional kind 10 type.
                    match(7,level);
                    while (la == 47) {
                        match(la, level);
                        match(7,level);
                        match(10,level);
                        module_type(level);
                        match(68, level);
                    }
                    if (la == 10) {
                        match(la, level);
                        module_type(level);
                    }
                    if (lexbuf.equals("=")) {
                        match(la, level);
                        module_expr(level);
                    } else
                        error();
                }
                break;
            // In this context a kind 34 token accepts only a module expression, with no fallback
            // to a module type.
            case 34:
                match(la, level);
                module_expr(level);
                break;
            case 43:
                match(la, level);
                if (la == 64)
                    match(la, level);
                let_binding(level);
                while (la == 1) {
                    match(la, level);
                    let_binding(level);
                }
                if (la == 87) {
                    match(la, level);
                    expr(level + indentAfterIn);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses one item of a signature body; begin_module_type calls it, and the current kind
     * selects the item. Type expressions and nested module types go one level deeper than the
     * keyword. When no listed kind matches, a kind 34 token and a module type are required, so any
     * other token throws.
     */
    void specification(int level) throws JCException, IOException {
        if (la == 81) {
            match(la,level);
            value_name(level);
            match(10,level);
            typexpr(level + 1);
        } else if (la == 25) {
            match(la,level);
            value_name(level);
            match(10,level);
            typexpr(level + 1);
            // The item needs "=" after its type and then the single kind 72 token read by
            // external_declaration.
            if (lexbuf.equals("=")) {
                match(la,level);
            } else
                error();
            external_declaration(level + 1);
        } else if (la == 77) {
            match(la,level);
            typedef(level + 1);
            while (la == 1) {
                match(la,level);
                typedef(level + 1);
            }
        } else if (la == 24) {
            match(la,level);
            // A single constructor declaration follows, with any argument types indented one level
            // further.
            constr_decl(level + 1);
        } else if (la == 9) {
            match(la,level);
            if (la == 77) {
                match(la,level);
                classtype_def(level);
                while (la == 1) {
                    match(la,level);
                    classtype_def(level);
                }
            } else {
                // Class specifications follow, each after a kind 1 token beyond the first.
                class_spec(level);
                while (la == 1) {
                    match(1,level);
                    class_spec(level);
                }
            }
        } else if (la == 51) {
            match(la,level);
            // Kind 64 starts name, kind 10 and module type entries joined by kind 1. Kind 77
            // starts a module type name with an optional "=" body.
            if (la == 64) {
                match(la,level);
                match(7,level);
                match(10,level);
                module_type(level + 1);
                while (la == 1) {
                    match(la,level);
                    match(7,level);
                    match(10,level);
                    module_type(level + 1);
                }
            } else if (la == 77) {
                match(la,level);
                ident(level + 1);
                if (lexbuf.equals("=")) {
                    match(la,level);
                    module_type(level + 1);
                }
            } else {
                // The last form needs a kind 7 name, any parenthesized parameters, then a required
                // kind 10 token and module type. In the definition forms that type is optional.
                match(7,level);
                while (la == 47) {
                    match(la,level);
                    match(7,level + 1);
                    match(10,level + 1);
                    module_type(level + 1);
                    match(68,level);
                }
                match(10,level);
                module_type(level + 1);
            }
        } else if (la == 56) {
            match(la,level);
            module_path(level + 1);
        } else {
            match(34,level);
            module_type(level + 1);
        }
    }

    /**
     * Parses the second and later class bindings in definition_or_specification. It accepts an
     * optional kind 83 token, optional type parameters in 42 … 63, a name, then either an
     * immediate "=" body or parameters, an optional kind 10 class type and an optional "=" body.
     * Neither the type nor the body is required.
     */
    void class_binding_or_spec(int level) throws JCException, IOException {
        if (la == 83)
            match(la, level);
        if (la == 42) {
            match(la, level);
            type_parameters(level + 1);
            match(63,level);
        }
        match(46,level);
        if (lexbuf.equals("=")) {
            match(la, level + 1);
            class_expr(level + 1);
        }
        // Reads parameters until kind 10, "=", kind 20 or the end. parameter always consumes at
        // least one token or throws, so this loop cannot spin.
        while (la != 10 && !lexbuf.equals("=")
               && la != 20 && la != -1)
            parameter(level + 1);
        if (la == 10) {
            match(la, level + 1);
            class_type(level + 1);
        }
        if (lexbuf.equals("=")) {
            match(la, level + 1);
            class_expr(level + 1);
        }
    }

    /**
     * Stricter form used for the first class binding. After the name it requires one of these: "="
     * and a class expression; kind 10 with a class type, then "=" and an expression; or parameters
     * followed by one of those two. Any other token calls error().
     */
    void class_binding(int level) throws JCException, IOException {
        if (la == 83) {
            match(la, level);
        }
        if (la == 42) {
            match(la, level);
            type_parameters(level + 1);
            match(63,level);
        }
        match(46,level);
        if (lexbuf.equals("=")) {
            match(la, level);
            class_expr(level + 1);
        } else if (la == 10) {
            match(la, level);
            class_type(level + 1);
            if (lexbuf.equals("=")) {
                match(la, level);
            } else
                error();
            class_expr(level + 1);
        } else {
            // Unlike class_binding_or_spec, this loop does not stop at kind 20.
            while (la != 10 && !lexbuf.equals("=")
                   && la != -1)
                parameter(level + 1);
            if (la == 10) {
                match(la, level);
                class_type(level + 1);
                if (lexbuf.equals("=")) {
                    match(la, level);
                } else
                    error();
                class_expr(level + 1);
            } else if (lexbuf.equals("=")) {
                match(la, level);
                class_expr(level + 1);
            } else
                error();
        }
    }

    /**
     * Reads an optional kind 83 token, optional type parameters, then a name, a kind 10 token and
     * a class type. The name and type sit one level deeper than the opening tokens.
     */
    void class_spec(int level) throws JCException, IOException {
        if (la == 83) {
            match(la,level);
        }
        if (la == 42) {
            match(la,level);
            type_parameters(level + 1);
            match(63,level);
        }
        match(46,level + 1);
        match(10,level + 1);
        class_type(level + 1);
    }

    /**
     * Parses one binding with up to three attempts. Kind 51 starts a module binding. Otherwise it
     * first tries pattern "=" expression. If that throws, it rewinds and reads a value name, then
     * tries a kind 10 polymorphic type, "=" and the expression. If that throws too, it reads
     * parameters, an optional kind 10 type, "=" and the expression.
     */
    void let_binding(int level) throws JCException, IOException {
        if (la == 51) {
            match(la,level);
            match(7,level + 1);
            if (lexbuf.equals("=")) {
                match(la,level);
            } else
                error();
            module_expr(level + 1);
        } else {
            // The first attempt may write a lot of output before it fails. restoreContext deletes
            // that output, so the fallback rewrites those tokens at its own levels.
            JCIndentLexerContext label3 = saveContext();
            try {
                pattern(level);
                if (lexbuf.equals("=")) {
                    match(la,level);
                } else
                    error();
                expr(level);
            } catch(JCException ree) {
                restoreContext(label3);
                value_name(level);
                // This point lies after the value name, so the name's output survives the second
                // rewind.
                JCIndentLexerContext label1 = saveContext();
                try {
                    match(10,level);
                    poly_typexpr(level + 1);
                    if (lexbuf.equals("=")) {
                        match(la,level);
                    } else
                        error();
                    expr(level);
                } catch(JCException ree2) {
                    restoreContext(label1);
                    // Parameters are read up to kind 10, "=" or the end; the body expression stays
                    // at the binding's level.
                    while (la != 10 && !lexbuf.equals("=")
                           && la != -1) {
                        parameter(level);
                    }
                    if (la == 10) {
                        match(la,level);
                        typexpr(level);
                    }
                    if (lexbuf.equals("=")) {
                        match(la,level);
                    } else
                        error();
                    expr(level);
                }
            }
        }
    }

    /**
     * Reads an optional kind 83 token, optional type parameters, a name and a required "=", then a
     * class body type one level deeper.
     */
    void classtype_def(int level) throws JCException, IOException {
        if (la == 83)
            match(la,level);
        if (la == 42) {
            match(42,level);
            type_parameters(level + 1);
            match(63,level);
        };
        match(46,level);
        if (lexbuf.equals("=")) {
            match(la,level);
        } else
            error();
        class_body_type(level + 1);
    }

    /**
     * A module type is a head followed by any trailing constraint groups, so the constraint loop
     * applies whatever form the head takes.
     */
    void module_type(int level) throws JCException, IOException {
        begin_module_type(level);
        end_module_type(level);
    }

    void begin_module_type(int level) throws JCException, IOException {
        // Kind 101 opens a body of specifications up to kind 19, each optionally ended by kind 20.
        // The closing 19 is matched only if present, so reaching the end of input inside the body
        // returns without a throw.
        if (la == 101) {
            match(la,level);
            while (la != 19 && la != -1) {
                specification(level + 1);
                if (la == 20)
                    match(la,level);
            }
            if (la == 19)
                match(la,level);
        } else if (la == 30) {
            // Reads a parenthesized name with a kind 10 module type, then kind 65 and a result
            // module type one level deeper.
            match(la,level);
            match(47,level);
            match(7,level + 1);
            match(10,level + 1);
            module_type(level + 1);
            match(68,level);
            match(65,level);
            module_type(level + 1);
        } else if (la == 47) {
            match(la,level);
            module_type(level + 1);
            match(68,level);
        } else if (la == 51) {
            // Reads the tokens 51, 77 and 55 in that order, then a module expression one level
            // deeper.
            match(la,level);
            match(77,level);
            match(55,level);
            module_expr(level + 1);
        } else
            modtype_path(level);
    }

    /**
     * Each kind 85 token starts a group of constraints joined by kind 1, and groups may repeat.
     */
    void end_module_type(int level) throws JCException, IOException {
        while (la == 85) {
            match(la,level);
            mod_constraint(level + 1);
            while (la == 1) {
                match(la,level);
                mod_constraint(level + 1);
            }
        }
    }

    /**
     * A module expression is a head followed by any number of parenthesized arguments.
     */
    void module_expr(int level) throws JCException, IOException {
        begin_module_expr(level);
        end_module_expr(level);
    }

    void begin_module_expr(int level) throws JCException, IOException {
        // Kind 74 opens a body of definitions that must close with kind 19. Unlike the signature
        // body, a missing 19 throws here.
        if (la == 74) {
            match(la,level);
            while (la != 19 && la != -1) {
                definition(level + 1);
                if (la == 20)
                    match(la,level);
            }
            match(19,level);
        } else if (la == 30) {
            // The body after kind 65 goes two levels deeper than the kind 30 keyword.
            match(la,level);
            match(47,level);
            match(7,level + 1);
            match(10,level);
            module_type(level + 1);
            match(68,level);
            match(65,level + 1);
            module_expr(level + 2);
        } else if (la == 47) {
            // Inside parentheses, kind 81 introduces an expression with a kind 10 package type.
            // Otherwise a module expression follows, with an optional kind 10 module type. Both
            // forms require the closing 68.
            match(la,level);
            if (la == 81) {
                match(la,level + 1);
                expr(level + 2);
                match(10,level + 1);
                package_type(level + 2);
            } else {
                module_expr(level + 1);
                if (la == 10) {
                    match(la,level);
                    module_type(level + 1);
                }
            }
            match(68,level);
        } else {
            // Otherwise a kind 7 name, with further kind 7 names after each kind 14.
            match(7,level);
            while (la == 14) {
                match(la,level);
                match(7,level + 1);
            }
        }
    }

    /**
     * Each parenthesized module expression after the head is read as an argument one level deeper,
     * with its parentheses at the head's level.
     */
    void end_module_expr(int level) throws JCException, IOException {
        while (la == 47) {
            match(la,level);
            module_expr(level + 1);
            match(68,level);
        }
    }

    /**
     * Tries the "=" constraint forms first. On failure it rewinds to the same token and tries the
     * ":=" forms. match(la, level++) writes a token at the incoming level and raises level for
     * what follows. Example: at level 1 the kind 77 token goes at 1, the constructor at 2, "=" at
     * 2 and the type at 3.
     */
    void mod_constraint(int level) throws JCException, IOException {
        JCIndentLexerContext label = saveContext();
        try {
            if (la == 77) {
                match(la,level++);
                if (la == 61)
                    type_parameters(level);
                typeconstr(level);
                if (lexbuf.equals("=")) {
                    match(la,level++);
                    typexpr(level);
                } else
                    error();
            } else {
                match(51,level++);
                module_path(level);
                if (lexbuf.equals("=")) {
                    match(la,level++);
                    extended_module_path(level);
                } else
                    error();
            }
        } catch(JCException ree) {
            restoreContext(label);
            if (la == 77) {
                match(la,level++);
                if (la == 61)
                    type_parameters(level);
                match(46,level);
                if (lexbuf.equals(":=")) {
                    match(la,level++);
                    if (la == 61)
                        type_parameters(level);
                    typeconstr(level);
                } else
                    error();
            } else {
                match(51,level++);
                match(7,level);
                if (lexbuf.equals(":=")) {
                    match(la,level++);
                    extended_module_path(level);
                } else
                    error();
            }
        }
    }

    /**
     * Reads a kind 61 token with an optional identifier, repeated after each kind 12. ident
     * consumes nothing when the token is neither kind 46 nor kind 7.
     */
    void type_parameters(int level) throws JCException, IOException {
        match(61,level);
        ident(level);
        while (la == 12) {
            match(la,level);
            match(61,level);
            ident(level);
        }
    }

    /**
     * Parses one function or class parameter. "~" and "?" start prefixed forms. These are either
     * parenthesized (47 … 68) with an optional kind 10 type, plus an optional "=" default for "?",
     * or unparenthesized with an optional kind 10 pattern. Any other start first tries the
     * four-token form 47, 77, 46, 68 and falls back to a pattern.
     */
    void parameter(int level) throws JCException, IOException {
        if (lexbuf.equals("~")) {
            match(la,level);
            if (la == 47) {
                match(la,level);
                match(46,level + 1);
                if (la == 10) {
                    match(10,level);
                    typexpr(level + 2);
                }
                match(68,level);
            } else {
                match(46,level);
                if (la == 10) {
                    match(la,level);
                    pattern(level + 1);
                }
            }
        } else if (lexbuf.equals("?")) {
            match(la,level);
            if (la == 47) {
                match(la,level);
                match(46,level + 1);
                if (la == 10) {
                    match(10,level + 1);
                    typexpr(level + 2);
                }
                if (lexbuf.equals("=")) {
                    match(la,level + 1);
                    expr(level + 1);
                }
                match(68, level);
            } else {
                match(46,level);
                if (la == 10) {
                    match(la,level);
                    if (la == 47) {
                        match(la,level);
                        pattern(level + 1);
                        if (la == 10) {
                            match(la,level + 1);
                            typexpr(level + 2);
                        }
                        if (lexbuf.equals("=")) {
                            expr(level + 1);
                        }
                        match(68, level);
                    } else
                        pattern(level + 1);
                }
            }
        } else {
            // The four-token attempt is rolled back at its first mismatch, leaving a plain pattern
            // as the only alternative.
            JCIndentLexerContext labX = saveContext();
            try {
                match(47,level);
                match(77,level + 1);
                match(46,level + 2);
                match(68, level);
            } catch(JCException ree) {
                restoreContext(labX);
                pattern(level);
            }
        }
    }

    /**
     * Kind 54 opens a body: an optional parenthesized self type, field specifications while the
     * kind is 37, 81, 49 or 13, and a required kind 19. Kind 42 introduces bracketed type
     * arguments separated by kind 12, followed by a class path. Otherwise only a class path is
     * read, one level deeper.
     */
    void class_body_type(int level) throws JCException, IOException {
        if (la == 54) {
            match(la, level);
            if (la == 47) {
                match(la, level);
                typexpr(level + 1);
                match(68,level);
            }
            while (la == 37 || la == 81 ||
                   la == 49 || la == 13)
                class_field_spec(level + 1);
            match(19,level);
        } else if (la == 42) {
            match(la,level);
            typexpr(level);
            while (la == 12){
               match(la,level);
               typexpr(level +1);
            }
            match(63,level);
            class_path(level + 1);
        } else {
            class_path(level + 1);
        }
    }

    /**
     * Makes three attempts from the same point. First an optional "?" with a name, kind 10 and a
     * type. Then a plain type expression. Finally a class body type.
     */
    void class_type(int level) throws JCException, IOException {
        JCIndentLexerContext label = saveContext();
        try {
            if (lexbuf.equals("?"))
                match(la,level);
            match(46,level);
            match(10,level);
            typexpr(level + 1);
        } catch(JCException ree) {
            restoreContext(label);
            try {
                typexpr(level);
            } catch(JCException ree2) {
                restoreContext(label);
                class_body_type(level);
                // After the class body form, the next token must be 68, 1, 19 or "=", otherwise
                // jce is thrown to the caller.
                if (la != 68 &&
                    la != 1 &&
                    la != 19 &&
                    !lexbuf.equals("="))
                    throw jce;
            }
        }
    }

    /**
     * Parses one member of an object or class body, chosen by kinds 37, 81, 49 and 13. Any other
     * kind requires a kind 38 token followed by an expression.
     */
    void class_field(int level) throws JCException, IOException {
        if (la == 37) {
            match(la,level);
            // After the class expression, an optional kind 2 token introduces a value name one
            // level deeper.
            class_expr(level + 1);
            if (la == 2) {
                match(2,level);
                value_name(level + 1);
            }
        } else if (la == 81) {
            // Kind 81 fields: the optional 52 and 83 tokens each raise the level after being
            // written. Example: 81 at level 1, 52 at 2, 83 at 3, then the name and kind 10 at 4
            // and the type at 5.
            match(la,level++);
            if (la == 52)
                match(la,level++);
            if (la == 83) {
                match(la,level++);
                match(46,level);
                match(10,level);
                typexpr(level + 1);
            } else {
                match(46,level);
                if (la == 10) {
                    match(la,level);
                    typexpr(level + 1);
                }
                if (lexbuf.equals("=")) {
                    match(la,level);
                    expr(level + 1);
                } else
                    error();
            }
        } else if (la == 49) {
                // Kind 49 members take an optional kind 59 and kind 83 with the same level
                // raising. Without 83 they take parameters, an optional kind 10 polymorphic type,
                // then a required "=" and expression.
                match(la,level++);
                if (la == 59)
                    match(la,level++);
                if (la == 83) {
                    match(la,level++);
                    match(46,level);
                    match(10,level);
                    poly_typexpr(level + 1);
                } else {
                    match(46,level);
                    while (la != 10
                           && !lexbuf.equals("=") && la != -1)
                        parameter(level + 1);
                    if (la == 10) {
                        match(la,level);
                        poly_typexpr(level + 1);
                    }
                    if (lexbuf.equals("=")) {
                        match(la,level);
                        expr(level + 1);
                    } else
                        error();
                }
        } else if (la == 13) {
            // Kind 13 takes a type and an optional "=" with a second type, both at the member's
            // level.
            match(13,level);
            typexpr(level);
            if (lexbuf.equals("=")) {
                match(la,level);
                typexpr(level);
            }
        } else {
            match(38,level);
            expr(level + 1);
        }
    }

    /**
     * Specification counterpart of class_field: members carry types but no bodies. The final form
     * needs kind 13, a type, a required "=" and a second type two levels deeper.
     */
    void class_field_spec(int level) throws JCException, IOException {

        if (la == 37) {
            match(la,level);
            class_type(level + 1);
        } else if (la == 81) {
            match(la,level++);
            if (la == 52)
                match(la,level++);
            if (la == 83)
                match(la,level++);
            match(46,level);
            match(10,level);
            typexpr(level);
        } else if (la == 49){
            match(la,level++);
            if (la == 59)
                match(la,level++);
            if (la == 83)
                match(la,level++);
            match(46,level);
            match(10,level);
            poly_typexpr(level + 1);
        } else {
            match(13,level);
            typexpr(level + 1);
            if (lexbuf.equals("="))
                match(la,level + 1);
            else
                error();
            typexpr(level + 2);
        }
    }

    /**
     * A class expression is a head followed by any arguments.
     */
    void class_expr(int level) throws JCException, IOException {
        begin_class_expr(level);
        end_class_expr(level);
    }

    /**
     * Chooses the head of a class expression by its first kind. Kind 54 is an object body. Kind 43
     * is bindings with a required kind 87 and a class expression. Kind 28 is parameters up to kind
     * 65. Kind 47 is a parenthesized class expression with an optional type. Kind 42 is type
     * arguments before a class path. Anything else is a path.
     */
    void begin_class_expr(int level) throws JCException, IOException {
        if (la == 54) {
            match(la,level);
            if (la == 47) {
                match(la,level);
                pattern(level + 1);
                if (la == 10) {
                    match(la,level);
                    typexpr(level + 2);
                }
                match(68,level);
            }
            while (la == 37 || la == 81 ||
                   la == 49 || la == 13
                   || la == 38)
                class_field(level + 1);
            match(19,level);
        } else if (la == 43) {
            match(la,level);
            if (la == 64)
                match(la,level);
            // The first binding stays at the keyword's level, while each binding after a kind 1 is
            // indented one step.
            let_binding(level);
            while (la == 1) {
                match(la,level);
                let_binding(level + 1);
            }
            match(87,level);
            class_expr(level + indentAfterIn);
        } else if (la == 28) {
            match(la,level);
            parameter(level + 1);
            // At least one parameter is required, and more are read until kind 65 or the end. The
            // body then sits two levels deeper.
            while (la != 65 &&
                   la != -1) {
                parameter(level + 1);
            }
            match(65,level + 1);
            class_expr(level + 2);
        } else if (la == 47) {
            match(la,level);
            class_expr(level + 1);
            if (la == 10) {
                match(la,level + 1);
                class_type(level + 2);
            }
            match(68,level);
        } else if (la == 42) {
            match(la,level);
            typexpr(level+1);
            while (la == 12){
                match(la,level +1);
                typexpr(level +1);
            }
            match(63,level);
            class_path(level);
        } else {
            // A path is kind 7 names joined by kind 14. The first non-7 token after a 14 must be
            // the final kind 46 name, which ends the path. Without a kind 7 start, only a kind 46
            // name is accepted.
            if (la == 7) {
                match(la,level);
                while (la == 14) {
                    match(la,level + 1);
                    if (la != 7){
                        match(46,level + 1);
                        break;
                    }
                    match(la,level + 1);
                }
            } else
                match(46,level);
        }
    }

    /**
     * Unless the next kind is 1 or 19, arguments reads as many arguments as will parse. arguments
     * never passes jce on, so this may read none.
     */
    void end_class_expr(int level) throws JCException, IOException {
        if (la != 1 && la != 19)
            arguments(level + 1);
    }

    /**
     * A type definition is its parameters, a kind 46 name, then whatever body type_information
     * accepts.
     */
    void typedef(int level) throws JCException, IOException {
        type_params(level);
        match(46,level);
        type_information(level);
    }

    /**
     * Several parameters go in 47 … 68 separated by kind 12, one level deeper; a single parameter
     * is read bare.
     */
    void type_params(int level) throws JCException, IOException {
        if (la == 47) {
            match(la,level);
            type_param(level + 1);
            while (la == 12) {
                match(la,level + 1);
                type_param(level + 1);
            }
            match(68,level);
        } else
            type_param(level);
    }

    /**
     * Accepts kind 61 with an optional identifier, or "+" or "-" followed by kind 61 and an
     * identifier. Any other token consumes nothing, so a definition without parameters passes
     * straight through.
     */
    void type_param(int level) throws JCException, IOException {
        if (la == 61) {
            match(la,level);
            ident(level + 1);
        } else if (lexbuf.equals("+") || lexbuf.equals("-")) {
            match(la,level);
            match(61,level);
            ident(level + 2);
        }
    }

    /**
     * Tries an equation followed by a representation, then a representation alone, and if both
     * throw it rewinds and reads no body. This part therefore never throws. Constraint clauses
     * after kind 13 are then read in a second guarded attempt.
     */
    void type_information(int level) throws JCException, IOException {
        JCIndentLexerContext label = saveContext();
        try {
           type_equation(level);
           type_representation(level);
        } catch(JCException ree){
            restoreContext(label);
            try {
                type_representation(level);
            } catch(JCException ree2){
                restoreContext(label);
            }
        }
        // The save point lies before the whole constraint loop, so a failure in any clause also
        // rolls back all earlier clauses.
        JCIndentLexerContext label2 = saveContext();
        try{
            while (la == 13) {
                match(la,level);
                match(61,level + 1);
                ident(level + 2);
                if (lexbuf.equals("=")) {
                    match(la,level + 1);
                } else
                    error();
                typexpr(level + 1);
            }
        } catch(JCException ree){
            restoreContext(label2);
        }
    }

    /**
     * Acts only when the current text is "=". An optional kind 59 after it pushes the type one
     * level further. Example: at level 1, "=" goes at 1, the 59 token at 2 and the type at 3.
     */
    void type_equation(int level) throws JCException, IOException {
        if (lexbuf.equals("=")){
            match(la,level);
            if (la == 59){
                match(la,level + 1);
                level++;
            }
            typexpr(level + 1);
        }
    }

    /**
     * Acts only on "=". Kind 41 opens a record of field declarations separated by kind 69 and
     * closed by 62, and a separator directly before 62 is allowed. Otherwise a variant list
     * follows, with an optional leading "|" and constructors separated by "|", shifted by
     * indentFilter. Example: at level 1 with indentBeforePipe, each "|" goes at level 2 and each
     * constructor at level 3.
     */
    void type_representation(int level) throws JCException, IOException {
        if (lexbuf.equals("=")) {
            match(la,level);
            if (la == 59) {
                match(la,level);
            }
            if (la == 41) {
                match(la,level);
                field_decl(level + 1);
                while (la == 69) {
                    match(la,level + 1);
                    if (la == 62) {
                        break;
                    };
                    field_decl(level + 1);
                }
                match(62,level);
            } else {
                if (lexbuf.equals("|")) {
                    match(la, level + indentFilter);
                }
                constr_decl(level + indentFilter + 1);
                while (lexbuf.equals("|")){
                    match(la, level + indentFilter);
                    constr_decl(level + indentFilter + 1);
                }
            }
        }
   }

    /**
     * An optional kind 52 token raises the level for the name, the kind 10 token and the
     * polymorphic type that follow.
     */
    void field_decl(int level) throws JCException, IOException {
        if (la == 52)
            match(la,level++);
        match(46,level);
        match(10,level);
        poly_typexpr(level + 1);
    }

    /**
     * A kind 7 name, optionally followed by kind 55 and argument types separated by "*", one level
     * deeper.
     */
    void constr_decl(int level) throws JCException, IOException {
        match(7,level);
        if (la == 55) {
            match(la,level);
            typexpr(level + 1);
            while (lexbuf.equals("*")) {
                match(la,level + 1);
                typexpr(level + 1);
            }
        }
    }

    /**
     * A polymorphic type uses its own head rules but shares the postfix loop with plain types.
     */
    void poly_typexpr(int level) throws JCException, IOException {
        begin_poly_typexpr(level);
        end_poly_typexpr(level);
    }

    /**
     * Like begin_typexpr, but a run of kind 61 variables may be followed by kind 14 and a type.
     * Kind 46 may be followed by kind 10, a type, kind 65 and a result type. Child levels are
     * added to level rather than raising it, and a start that matches no case calls error().
     */
    void begin_poly_typexpr(int level) throws JCException, IOException {
        if (la == 61) {
            match(la,level);
            ident(level + 1);
            while (la == 61) {
                match(la,level);
                ident(level + 1);
            }
            if (la == 14) {
                match(la,level);
                typexpr(level + 1);
            }
        } else if (lexbuf.equals("_")) {
            match(la,level);
        } else if (la == 46) {
            match(la,level);
            if (la == 10) {
                match(la,level);
                typexpr(level + 1);
                match(65,level + 1);
                typexpr(level + 2);
            }
        } else if (lexbuf.equals("?")) {
            match(la,level);
            match(46,level);
            match(10,level);
            typexpr(level + 1);
        } else if (la == 7) {
            extended_module_path(level);
            if (la == 14)
                match(la, level + 1);
            match(46,level + 1);
        } else if (la == 47) {
            match(la,level);
            typexpr(level + 1);
            while (la == 12) {
                match(la,level + 1);
                typexpr(level + 1);
            }
            match(68,level);
            if (la == 70){
                match(la,level);
                class_path(level + 1);
            } else {
                typeconstr(level);
            }
        } else if (la == 42
                   || la == 100) {
            // Kinds 42 and 100 open a list of tag specifications separated by "|", closed by kind
            // 63 at the opener's level.
            match(la,level);
            if (lexbuf.equals("|")) {
                match(la,level + 1);
            }
            tag_spec(level + 2);
            while (lexbuf.equals("|")) {
                match(la,level + 1);
                tag_spec(level + 2);
            }
            match(63,level);
        } else if (la == 96) {
            // Kind 96 takes full tag specifications, then optionally ">" with one or more kind 4
            // and kind 7 pairs, and closes with kind 63.
            match(la,level);
            if (lexbuf.equals("|")) {
                match(la,level + 1);
            }
            tag_spec_full(level + 2);
            while (lexbuf.equals("|")) {
                match(la,level + 1);
                tag_spec_full(level + 2);
            }
            if (lexbuf.equals(">")) {
                match(la,level + 1);
                match(4,level + 1);
                match(7,level + 2);
                while (la == 4) {
                    match(la,level + 1);
                    match(7,level + 2);
                }
            }
            match(63,level);
        } else if (lexbuf.equals("<")) {
            // "<" opens method types separated by kind 69, where a ".." entry is also allowed, and
            // must close with ">", otherwise error() throws.
            match(la, level);
            if (la == 46) {
                method_type(level + 1);
                while (la == 69) {
                    match(la, level + 1);
                    if (la == 46)
                        method_type(level + 1);
                    else if (lexbuf.equals(".."))
                        match(la, level + 1);
                    else
                        error();
                }
                if (lexbuf.equals(">"))
                    match(la, level);
                else
                    error();
            } else {
                if (lexbuf.equals(".."))
                    match(la, level + 1);
                if (lexbuf.equals(">"))
                    match(la, level);
                else
                    error();
            }
        } else if (la == 70) {
            match(la,level);
            class_path(level + 1);
        } else {
            error();
        }
    }

    /**
     * Repeats postfix type forms while the token fits one. Kind 70 takes a class path, kind 65 a
     * right-hand side, kind 2 an aliased kind 61 variable, kinds 46 and 7 a type constructor
     * applied to what came before, and "*" another type one level deeper.
     */
    void end_poly_typexpr(int level) throws JCException, IOException {
        while (la == 70 ||
               la == 65 ||
               la == 2 || la == 46 ||
               la == 7 || lexbuf.equals("*")) {
            if (la == 70) {
                match(la,level);
                class_path(level + 1);
            } else if (la == 65) {
                match(la,level);
                // After kind 65, the right side is tried as a type expression first and falls back
                // to a class type from the same point.
                JCIndentLexerContext label = saveContext();
                try {
                    typexpr(level + 1);
                } catch(JCException ree) {
                    restoreContext(label);
                    class_type(level + 1);
                }
            } else if (la == 2) {
                match(la,level);
                match(61,level + 1);
                ident(level + 2);
            } else if (la == 46 ||
                       la == 7)
                typeconstr(level);
            else if (lexbuf.equals("*")) {
                match(la,level);
                typexpr(level + 1);
            }
        }
    }

    /**
     * Shares the postfix loop with poly_typexpr; only the head rules differ.
     */
    void typexpr(int level) throws JCException, IOException {
        begin_typexpr(level);
        end_poly_typexpr(level);
    }

    /**
     * Parses the head of a type. The bracketed and "<" forms raise level with level++ after their
     * opener and lower it before the closer, so the closer lines up with the opener. Example: at
     * level 2, a kind 42 opener is written at 2, each "|" at 3, each tag specification at 4 and
     * the closing 63 at 2.
     */
    void begin_typexpr(int level) throws JCException, IOException {
        if (la == 61) {
            match(la,level);
            ident(level +  1);
        } else if (lexbuf.equals("_")) {
            match(la,level);
        } else if (la == 46){
              match(la,level);
              if(la == 10){
                  match(la,level);
                  typexpr(level + 1);
              }
        } else if (lexbuf.equals("?")){
             match(la,level);
             match(46,level);
             match(10,level);
             typexpr(level + 1);
        } else if (la == 7){
            extended_module_path(level);
            if (la == 14)
                match(la,level + 1);
            match(46,level + 1);
        } else if (la == 47){
            match(la,level);
            // Inside parentheses, kind 51 leads a package type. Otherwise types separated by kind
            // 12 are followed by a class path after kind 70, or by a type constructor.
            if (la == 51){
                match(la,level + 1);
                package_type(level + 1);
                match(68,level);
            } else{
                typexpr(level + 1);
                while (la == 12){
                    match(la,level + 1);
                    typexpr(level + 1);
                }
                match(68,level);
                if (la == 70){
                    match(la, level);
                    class_path(level +  1);
                } else {
                    typeconstr(level);
                }
            }
        } else if (la == 42
                   || la == 100) {
            match(la,level++);
            if (lexbuf.equals("|")) {
                match(la, level);
            }
            tag_spec(level + 1);
            while (lexbuf.equals("|")){
                match(la, level);
                tag_spec(level + 1);
            }
            level--;
            match(63,level);
        } else if (la == 96) {
            match(la,level++);
            if (lexbuf.equals("|")) {
                match(la, level);
            }
            tag_spec_full(level + 1);
            while (lexbuf.equals("|")){
                match(la, level);
                tag_spec_full(level + 1);
            }
            if (lexbuf.equals(">")) {
                match(la, level);
                match(4,level);
                match(7,level + 1);
                while (la == 4){
                    match(la, level);
                    match(7,level + 1);
                }
            }
            level--;
            match(63,level);
        } else if (lexbuf.equals("<")) {
            match(la, level++);
            if (la == 46) {
                method_type(level);
                while (la == 69) {
                    match(la, level);
                    if (la == 46)
                        method_type(level);
                    else if (lexbuf.equals(".."))
                        match(la, level);
                    else
                        error();
                }
                if (lexbuf.equals(">")){
                    match(la, --level);
                } else
                    error();
            } else {
                if (lexbuf.equals(".."))
                    match(la, level);
                if (lexbuf.equals(">")){
                    match(la, --level);
                } else
                    error();
            }
        } else if (la == 70) {
            match(la,level);
            class_path(level + 1);
        }  else {
            error();
        }
    }

    /**
     * A kind 7 path, an optional kind 14 that raises the level, and a required kind 46 name. A
     * lone kind 46 is also accepted, and any other kind consumes nothing.
     */
    void typeconstr(int level) throws JCException, IOException{
        if (la == 7){
            extended_module_path(level);
            if (la == 14)
                match(la,level++);
            match(46,level);
        } else if (la == 46)
            match(la,level);
    }

    /**
     * Kind 4 starts a tag whose kind 7 name sits one level in, optionally followed by kind 55 and
     * a type a further level deeper. Anything else is read as a plain type.
     */
    void tag_spec(int level) throws JCException, IOException{
        if (la == 4) {
            match(la,level++);
            match(7,level);
            if (la == 55) {
                match(la,level++);
                typexpr(level);
            }
        } else
            typexpr(level);
    }

    /**
     * Adds "&"-joined types after the tag. level grows on each "&", so every further type sits one
     * level deeper than the one before it.
     */
    void tag_spec_full(int level) throws JCException, IOException{
        if (la == 4) {
            match(la,level++);
            match(7,level);
            if (la == 55){
                match(la,level++);
                typexpr(level);
            }
            while (lexbuf.equals("&")){
                match(la,level);
                level++;
                typexpr(level);
            }
        } else
            typexpr(level);
    }

    /**
     * A kind 46 name and kind 10 at the given level, then the polymorphic type one level deeper.
     */
    void method_type(int level)throws JCException, IOException{
        match(46,level);
        match(10,level++);
        poly_typexpr(level);
    }

    /**
     * One or more simple patterns separated by "|", all at one level, with an optional leading
     * "|".
     */
    void pattern(int level) throws JCException, IOException {
        if (lexbuf.equals("|")) {
            match(la,level);
        }
        simple_pattern(level);
        while (lexbuf.equals("|")) {
            match(la,level);
            simple_pattern(level);
        }
    }

    void simple_pattern(int level) throws JCException, IOException {
        begin_simple_pattern(level);
        end_simple_pattern(level);
     }

    /**
     * Chooses a pattern form by its first token. A start that matches no case calls error(), so a
     * pattern always consumes at least one token or throws.
     */
    void begin_simple_pattern(int level) throws JCException, IOException {
        if (la == 46) {
            match(la,level);
        } else if (la == 7) {
            // A constructor path may take an argument pattern. The attempt is rolled back if it
            // throws, which makes the argument optional.
            match(la,level);
            while (la == 14) {
                match(14,level + 1);
                match(7,level + 1);
            }
            JCIndentLexerContext label = saveContext();
            try{
                simple_pattern(level + 1);
            } catch (JCException ree) {
                restoreContext(label);
            }
        } else if (la == 47) {
            // Parentheses hold a pattern with an optional kind 10 type or, if that fails, an
            // operator name. level is raised inside and restored for the closing 68.
            match(la,level++);
            JCIndentLexerContext label = saveContext();
            try {
                pattern(level);
                if (la == 10) {
                    match(la,level);
                    typexpr(level + 1);
                }
            } catch(JCException ree) {
                restoreContext(label);
                operator_name(level + 1);
            }
            level--;
            match(68,level);
        } else if (lexbuf.equals("_"))
            match(la,level);
        else if (la == 39 || la == 26
                 || la == 72 || la == 6
                 || la == 18 || la == 80) {
            match(la,level);
        } else if (la == 8) {
            // Kind 8 may be followed by kind 16 and a second kind 8 token.
            match(la, level);
            if (la == 16) {
                match(la, level + 1);
                match(8, level);
            }
        } else if (la == 4) {
            match(la,level);
            match(7,level + 1);
            JCIndentLexerContext label = saveContext();
            try {
                simple_pattern(level + 1);
            } catch (JCException ree) {
                restoreContext(label);
            }
        } else if (la == 70) {
            match(la, level);
            match(46, level + 1);
        } else if (la == 41) {
            // Record pattern: fields with optional "=" patterns separated by kind 69. A "_" after
            // a separator ends the field list before the closing 62.
            match(la, level++);
            field(level);
            if (lexbuf.equals("=")) {
                match(la, level);
                pattern(level + 1);
            }
            while (la == 69) {
                match(la, level);
                if (lexbuf.equals("_")) {
                    match(la, level + 1);
                    break;
                }
                field(level);
                if (lexbuf.equals("=")) {
                    match(la, level);
                    pattern(level + 1);
                }
            }
            level--;
            match(62,level);
        } else if (la == 42) {
            // Kind 42 … 63 and kind 44 … 66 hold patterns separated by kind 69, one level deeper
            // than the brackets.
            match(la,level++);
            pattern(level);
            while (la == 69) {
                match(la,level);
                pattern(level);
            }
            level--;
            match(63,level);
        } else if (la == 44) {
            match(la,level++);
            pattern(level);
            while (la == 69) {
                match(la,level);
                pattern(level);
            }
            level--;
            match(66,level);
        } else {
            error();
        }
    }

    /**
     * Kinds 2, 12 and 11 join a further simple pattern at the same level. The right side recurses,
     * so a chain stays flat.
     */
    void end_simple_pattern(int level) throws JCException, IOException {
        while (la == 2 ||
               la == 12 ||
               la == 11) {
            match(la, level);
            simple_pattern(level);
        }
    }

    /**
     * Parses match arms shifted by indentFilter. Example at level 1 with indentBeforePipe: "|"
     * goes at 2, the pattern and kind 65 at 3, and the arm body at 4. Without the flag each of
     * these is one level shallower.
     */
    void pattern_matching(int level) throws JCException, IOException {
        level += indentFilter;
        if (lexbuf.equals("|")) {
            match(la,level);
        }
        pattern(level + 1);
        if (la == 103) {
            match(la,level + 1);
            expr(level + 2);
        }
        match(65,level + 1);
        expr(level + 2);
        while (lexbuf.equals("|")) {
            match(la,level);
            pattern(level + 1);
            if (la == 103) {
                match(la,level + 1);
                expr(level + 1);
            }
            match(65,level + 1);
            expr(level + 2);
        }
    }

    /**
     * At least one parameter, more until kind 103, kind 65 or the end, an optional kind 103 guard,
     * then kind 65 and a body two levels deeper.
     */
    void multiple_matching(int level) throws JCException, IOException {
        level += indentFilter;
        parameter(level);
        while (la != 103 &&
               la != 65 && la != -1)
            parameter(level);
        if (la == 103) {
            match(la,level);
            expr(level + 1);
        }
        match(65,level + 1);
        expr(level + 2);
    }

    /**
     * An optional parenthesized self pattern with an optional type, then class fields at this
     * level while the kind is 37, 81, 49, 13 or 38.
     */
    void class_body(int level) throws JCException, IOException {
        if (la == 47) {
            match(la,level++);
            pattern(level);
            if (la == 10){
                match(la,level);
                typexpr(level);
            }
            level--;
            match(68,level);
        }
        while (la == 37 || la == 81 ||
               la == 49 || la == 13
               || la == 38)
            class_field(level);
    };

    /**
     * A sequence of simple expressions joined by kind 69, all at the same level. The part after
     * each 69 is optional: if it throws, output is cut back to just after that 69, and the loop
     * goes on only if another 69 is current.
     */
    void expr(int level) throws JCException, IOException {
       simple_expr(level);
       while (la == 69) {
           match(la,level);
           JCIndentLexerContext label = saveContext();
           try {
             simple_expr(level);
           } catch (JCException ree) {
               restoreContext(label);
           }
       };
    }

    /**
     * An optional leading infix operator, an operand with its arguments one level deeper, then
     * further operator and operand pairs. The position is saved again after each operator, so a
     * failing operand rolls back only to just after that operator. The operator stays in the
     * output and the expression ends there.
     */
    void simple_expr(int level) throws JCException, IOException {
        if (infix_op(la)) {
            match(la,level);
        }
        very_simple_expr(level);
        arguments(level + 1);
        JCIndentLexerContext label = saveContext();
        try {
            while (infix_op(la)) {
                match(la,level);
                label = saveContext();
                very_simple_expr(level);
                arguments(level + 1);
            }
        } catch (JCException ree) {
            restoreContext(label);
        }
    }

    /**
     * Parses one operand by its first token, then hands trailing postfix forms to
     * end_very_simple_expr. A "-" that infix_op accepts is matched first as a leading sign.
     * Bracketed forms raise level after the opener and lower it before the closer, so closers line
     * up with their openers.
     */
    void very_simple_expr(int level) throws JCException, IOException {
        if (infix_op(la) && lexbuf.equals("-"))
            match(la,level);
        // A kind 46 name may be followed by "<-" with the assigned expression two levels deeper.
        if (la == 46) {
            match(la,level);
            if (lexbuf.equals("<-")) {
                match(la, level + 1);
                expr(level + 2);
            }
        } else if (la == 7) {
            // A kind 7 path continues after each kind 14 with another kind 7 and ends at a kind
            // 46. Anything else after the 14 must be a parenthesized operator name or expression,
            // which also ends the path.
            match(la,level++);
            while (la == 14) {
                match(la,level);
                if (la == 7)
                    match(la,level);
                else if (la == 46) {
                    match(la,level);
                    break;
                } else {
                    match(47,level);
                    JCIndentLexerContext label = saveContext();
                    try {
                        operator_name(level + 1);
                    } catch (JCException ree) {
                        restoreContext(label);
                        expr(level + 1);
                    }
                    match(68,level);
                    break;
                }
            }
        } else if (la == 39 || la == 26
                   || la == 8 || la == 72
                   || la == 6 || la == 18
                   || la == 80) {
            match(la,level);
        } else if (la == 47) {
            // Inside parentheses, kind 51 leads a module expression with a kind 10 package type.
            // Otherwise an expression takes optional kind 10 and kind 102 type annotations, with a
            // fallback to an operator name.
            match(la,level++);
            if (la == 51) {
                match(la,level);
                module_expr(level + 1);
                match(10,level + 1);
                package_type(level + 1);
            } else {
                JCIndentLexerContext label = saveContext();
                try {
                    expr(level);
                    if (la == 10) {
                        match(la,level);
                        typexpr(level + 1);
                    }
                    if (la == 102) {
                        match(la,level);
                        typexpr(level + 1);
                    }
                } catch (JCException ree) {
                    restoreContext(label);
                    operator_name(level + 1);
                }
            }
            level--;
            match(68,level);
        } else if (la == 4) {
            // A kind 4 tag with a kind 7 name may take an argument expression; the attempt is
            // rolled back if it throws.
            match(la,level++);
            match(7,level);
            JCIndentLexerContext label = saveContext();
            try{
                expr(level + 1);
            } catch(JCException ree) {
                restoreContext(label);
            }
        } else if (la == 5) {
            // Kind 5 … 19 encloses an expression one level deeper.
            match(la,level);
            expr(level + 1);
            match(19,level);
        } else if (la == 42) {
            // Elements are separated by kind 69, and a separator directly before the closing 63 is
            // allowed.
            match(la,level++);
            expr(level);
            while (la == 69) {
                match(la,level);
                if (la != 63)
                    expr(level);
            }
            level--;
            match(63,level);
        } else if (la == 96) {
            // Kind 96 … 97 may be empty. Components are separated by kind 69, and a separator
            // directly before 97 is allowed.
            match(la,level++);
            if (la != 97){
              stream_component(level);
              while (la == 69) {
                  match(la,level);
                  if (la != 97)
                      stream_component(level);
                  else break;
              }
            }
            level--;
            match(97,level);
        } else if (la == 90) {
            // Kind 90 takes a pattern unless the next token is kind 96 or "|", then stream arms
            // shifted by indentFilter.
            match(la,level);
            if(la != 96 && !lexbuf.equals("|"))
                pattern(level + 1);
            stream_matching(level + indentFilter);
        } else if (la == 44) {
            match(la,level++);
            expr(level);
            while (la == 69) {
                match(la,level);
                if (la != 66)
                    expr(level);
            }
            level--;
            match(66,level);
        } else if (la == 41) {
            // Record form: first tries an expression, kind 85 and field updates. If that throws,
            // it rewinds and reads plain fields whose values are simple expressions. Both forms
            // allow a separator before the closing 62.
            match(la, level++);
            JCIndentLexerContext label = saveContext();
            try {
                expr(level);
                match(85, level);
                field(level + 1);
                if (lexbuf.equals("=")) {
                    match(la, level + 1);
                    expr(level + 1);
                }
                while (la == 69) {
                    match(la, level + 1);
                    if (la != 62) {
                        field(level + 1);
                        if (lexbuf.equals("=")) {
                            match(la, level + 1);
                            expr(level + 1);
                        }
                    }
                }
            } catch (JCException ree) {
                restoreContext(label);
                field(level);
                if (lexbuf.equals("=")) {
                    match(la, level);
                    simple_expr(level + 1);
                }
                while (la == 69) {
                    match(la, level);
                    if (la != 62) {
                        field(level);
                        if (lexbuf.equals("=")) {
                            match(la, level);
                            simple_expr(level + 1);
                        }
                    }
                }
            }
            level--;
            match(62,level);
        } else if (la == 58) {
            match(la,level);
            very_simple_expr(level);
        } else if (la == 33) {
            // The branch after kind 94 is indented one step unless it starts with kind 5 or 47,
            // which stay at the keyword's level. The optional kind 95 branch follows the same rule
            // and also keeps a nested kind 33 at the same level, so chained forms do not drift
            // right. Example at level 1: a plain branch is written at level 2, and a kind 47
            // branch at level 1.
            match(la,level);
            expr(level + 1);
            match(94,level);
            if (la != 5 && la != 47)
                simple_expr(level + 1);
            else
                simple_expr(level);
            if (la == 95){
                match(la,level);
                if (la != 33 && la != 5 &&
                    la != 47)
                    simple_expr(level + 1);
                else
                    simple_expr(level);
            }
        } else if (la == 84) {
            match(la,level);
            expr(level + 1);
            match(98, level);
            expr(level + 1);
            match(99,level);
        } else if (la == 27) {
            // The kind 88 or 89 token goes back to the opening level through --level. Example at
            // level 0: the opener goes at 0, the identifier and "=" at 1, the first expression at
            // 2, kind 88 at 0, the second expression at 1, kind 98 at 0, the body at 1 and kind 99
            // at 0.
            match(la,level++);
            ident(level);
            if (lexbuf.equals("=")){
                match(la,level);
            } else
                error();
            expr(level + 1);
            if (la == 88)
                match(la,--level);
            else {
                level--;
                match(89,level);
            }
            expr(level + 1);
            match(98,level);
            expr(level + 1);
            match(99,level);
        } else if (la == 48) {
            // The subject goes one level deeper and kind 85 at the keyword's level. Arms follow
            // either through pattern_matching or, after kind 90, as stream arms.
            match(la,level);
            expr(level + 1);
            match(85,level);
            if (la != 90)
                pattern_matching(level);
            else {
                match(la,level + 1);
                if (la != 96 && !lexbuf.equals("|"))
                    pattern(level + 1);
                stream_matching(level + 1 + indentFilter);
            }
        } else if (la == 29) {
            match(la,level);
            pattern_matching(level);
        } else if (la == 28) {
            match(la,level);
            multiple_matching(level);
        } else if (la == 76) {
            match(la,level);
            expr(level + 1);
            match(85,level);
            pattern_matching(level);
        } else if (la == 43) {
            // Kind 56 after the keyword takes a module path before kind 87. Otherwise bindings
            // joined by kind 1 follow, then a required kind 87 and an expression shifted by
            // indentAfterIn.
            match(la,level);
            if (la == 56) {
                match(la,level);
                module_path(level + 1);
                match(87,level);
                expr(level + indentAfterIn);
            } else {
                if (la == 64)
                    match(la,level);
                let_binding(level + 1);
                while (la == 1) {
                    match(la,level);
                    let_binding(level + 1);
                }
                match(87,level);
                expr(level + indentAfterIn);
            }
        } else if (la == 53) {
            match(la,level);
            class_path(level + 1);
        } else if (la == 54) {
            match(la,level);
            class_body(level + 1);
            match(19,level);
        } else if (la == 45) {
            // Kind 45 … 67 holds kind 46 "=" expression entries separated by kind 69 and may be
            // empty. A separator directly before 67 is allowed.
            match(la,level++);
            if (la == 46) {
                match(46,level);
                if (lexbuf.equals("=")){
                    match(la,level);
                } else
                    error();
                expr(level + 1);
                while (la == 69) {
                    match(la,level + 1);
                    if (la != 67) {
                        match(46,level + 1);
                        if (lexbuf.equals("=")){
                            match(la,level + 1);
                        } else
                            error();
                        expr(level + 1);
                    }
                }
            }
            level--;
            match(67,level);
        } else if (la == 3) {
            // Any kind not handled above must be kind 40, otherwise match throws. That throw is
            // what ends the argument loop in arguments.
            match(la,level);
            expr(level + 1);
        } else
            match(40,level);
        end_very_simple_expr(level);
    }

    /**
     * Repeats postfix forms until none applies. Kind 14 followed by a parenthesized expression, a
     * bracketed expression or a field can take a "<-" assignment. Kind 70 takes a kind 46 name.
     * Kinds 11 and 12 take a further simple expression at the same level.
     */
    void end_very_simple_expr(int level) throws JCException, IOException {
        while (true) {
            if (la == 14) {
                match(la,level);
                if (la == 47) {
                    match(la,level);
                    expr(level + 1);
                    match(68,level);
                    if (lexbuf.equals("<-")) {
                        match(la, level + 1);
                        simple_expr(level + 2);
                    }
                } else if (la == 42) {
                    match(la,level);
                    expr(level + 1);
                    match(63,level);
                    if (lexbuf.equals("<-")) {
                        match(la, level + 1);
                        simple_expr(level + 2);
                    }
                } else {
                    field(level);
                    if (lexbuf.equals("<-")) {
                        match(la, level + 1);
                        simple_expr(level + 2);
                    }
                }
            } else if (la == 70) {
                match(la, level);
                match(46, level + 1);
            } else if (la == 11) {
                match(la,level);
                simple_expr(level);
            } else if (la == 12) {
                match(la,level);
                simple_expr(level);
            } else
                break;
        }
    }

    /**
     * Reads arguments until one fails. The failed attempt is undone and the loop ends, so jce
     * never leaves this method and it may read zero arguments.
     */
    void arguments(int level) throws JCException, IOException {
        while (true) {
            JCIndentLexerContext label = saveContext();
            try {
                argument(level);
            } catch(JCException ree) {
                restoreContext(label);
                break;
            }
        }
    }

    /**
     * "~" or "?" takes a kind 46 name and, after kind 10, a value operand. Anything else is a
     * plain operand.
     */
    void argument(int level) throws JCException, IOException {
        if (lexbuf.equals("~") || lexbuf.equals("?")) {
            match(la,level);
            match(46,level);
            if (la == 10) {
                match(la,level);
                very_simple_expr(level);
            }
        } else
            very_simple_expr(level);
    }

    /**
     * An optional kind 61 token raises the level for the expression that follows.
     */
    void stream_component(int level) throws JCException, IOException {
        if (la == 61) {
            match(la,level++);
        }
        simple_expr(level);
    }

    /**
     * Stream arms: each "|" at level, a stream pattern one level in, an optional pattern before
     * kind 65, then the body one level deeper.
     */
    void stream_matching(int level) throws JCException, IOException {
        if (lexbuf.equals("|"))
            match(la,level);
        stream_pattern(level + 1);
        if (la != 65)
            pattern(level);
        match(65,level);
        expr(level + 1);
        while (lexbuf.equals("|")) {
            match(la,level);
            stream_pattern(level + 1);
            if (la != 65)
                pattern(level);
            match(65,level);
            expr(level + 1);
        }
    }

    /**
     * Kind 96 … 97 holding components separated by kind 69. Components after a separator may take
     * "??" with an expression, and a separator directly before 97 is allowed.
     */
    void stream_pattern(int level) throws JCException, IOException{
        match(96,level);
        if (la != 97) {
            stream_pat_comp(level + 1);
            while (la == 69) {
                match(la,level + 1);
                stream_pat_comp(level + 1);
                if (lexbuf.equals("??")){
                    match(la,level + 1);
                    expr(level + 2);
                }
            }
        }
        if (la == 69)
            match(la, level + 1);
        match(97,level);
    }

    /**
     * A kind 61 component is written one level out, followed by a pattern and an optional kind 103
     * guard. Otherwise it tries pattern "=" expression and falls back to an identifier.
     */
    void stream_pat_comp(int level) throws JCException, IOException {
        if (la == 61) {
            match(la, --level);
            pattern(level + 1);
            if (la == 103) {
                match(la,level + 1);
                expr(level + 2);
            }
        } else {
            JCIndentLexerContext label = saveContext();
            try {
                pattern(level + 1);
                if (lexbuf.equals("=")) {
                    match(la,level + 1);
                } else
                    error();
                simple_expr(level + 2);
            } catch(JCException ree){
                restoreContext(label);
                ident(level + 1);
            }
        }
    }

    /**
     * A lone kind 46 name, or a kind 7 path through kind 14 separators, followed by a value name.
     */
    void value_path(int level) throws JCException, IOException {
        if (la == 46)
            value_name(level);
        else {
            match(7,level);
            while (la == 14) {
                match(la,level);
                if (la == 7)
                    match(la,level + 1);
            }
            value_name(level);
        }
    }

    /**
     * Stops after a kind 14 that is not followed by kind 7, leaving that token current for the
     * caller.
     */
    void module_path(int level) throws JCException, IOException {
        match(7,level);
        while (la == 14) {
            match(la,level);
            if (la == 7)
                match(la,level + 1);
            else
                break;
        }
    }

    /**
     * An optional module path followed by a required kind 46 name.
     */
    void class_path(int level) throws JCException, IOException {
        if (la == 7)
            module_path(level);
        match(46,level);
    }

    void field(int level) throws JCException, IOException {
            class_path(level);
    }

    /**
     * A lone kind 46 name, or an extended module path with an optional kind 14 and identifier.
     */
    void modtype_path(int level) throws JCException, IOException {
        if (la == 46)
            match(la,level);
        else {
            extended_module_path(level);
            if (la == 14) {
                match(la,level + 1);
                ident(level + 1);
            }
        }
    }

    /**
     * Like module_path, but a parenthesized path (47 … 68) is also accepted as an application and
     * read recursively two levels deeper.
     */
    void extended_module_path(int level) throws JCException, IOException {
        match(7,level);
        while (la == 14 || la == 47) {
            if (la != 14){
                match(la,level + 1);
                extended_module_path(level + 2);
                match(68,level + 1);
            } else
            {
                match(la,level + 1);
                if (la == 7)
                    match(la,level + 1);
                else
                    break;
            }
        }
    }

    /**
     * Accepts the same kinds and texts that is_operator_name tests, and calls error() for anything
     * else.
     */
    void operator_name(int level) throws JCException, IOException {
        if (la == 58 ||
            la == 36 ) {
            match(la,level);
        } else
            if (lexbuf.equals(":=") || lexbuf.equals("mod") ||
                lexbuf.equals("land") || lexbuf.equals("lor") ||
                lexbuf.equals("lxor") || lexbuf.equals("lsl") ||
                lexbuf.equals("lsr") || lexbuf.equals("asr"))
                match(la,level);
            else
                error();
    }

    /**
     * A kind 46 name, or an operator name inside 47 … 68.
     */
    void value_name(int level) throws JCException, IOException {
        if (la == 46)
            match(la,level);
        else {
            match(47,level);
            operator_name(level + 1);
            match(68,level);
        }
    }

    /**
     * An optional kind 86 token, then one kind 39 or 72 token, or a value path for kinds 7 and 46.
     * Any other kind leaves the argument empty.
     */
    void directive_argument(int level) throws JCException, IOException {
        if (la == 86)
            match(la,level);
        switch (la) {
            case 39:
            case 72:
                match(la, level);
                break;
            case 7:
            case 46:
                value_path(level);
                break;
        }
    }

    void external_declaration(int level) throws JCException, IOException {
        match(72, level);
    }

    /**
     * Consumes a kind 46 or 7 token if present and otherwise does nothing, so it never throws.
     */
    void ident(int level) throws JCException, IOException {
        if (la == 46 || la == 7)
            match(la,level);
    }

    boolean isIdent(int  la) throws JCException, IOException {
        return la == 46 ||
            la == 7;
    }

    /**
     * The text tests read the lexbuf field rather than the argument. The result describes the
     * argument only when it is the current la, as in every call here. A kind 36 token whose text
     * is "|" is excluded.
     */
    boolean infix_op(int la) throws JCException, IOException {
        return (la == 36 && !lexbuf.equals("|")) ||
            lexbuf.equals("*") ||
            lexbuf.equals("=") || lexbuf.equals("&") ||
            lexbuf.equals("or") || lexbuf.equals(":=") ||
            lexbuf.equals("mod") || lexbuf.equals("land") ||
            lexbuf.equals("lor") || lexbuf.equals("lxor") ||
            lexbuf.equals("lsl") || lexbuf.equals("lsr") ||
            lexbuf.equals("asr");
    }

    /**
     * A module type path, optionally followed by kind 85 and constraints joined by kind 1.
     */
    void package_type(int level) throws JCException, IOException {
        modtype_path(level);
        if (la == 85) {
            match(la,level);
            package_type_constraint(level + 1);
            while (la == 1) {
                match(la,level);
                package_type_constraint(level + 1);
            }
        }
    }

    /**
     * The sequence kind 77, kind 46 name, required "=", then a type.
     */
    void package_type_constraint(int level) throws JCException, IOException {
        match(77,level);
        match(46,level + 1);
        if (lexbuf.equals("=")) {
            match(la,level + 1);
        } else
            error();
        typexpr(level + 1);
    }

    /**
     * Throws the shared jce, either to the nearest backtracking catch or out of doIndent.
     */
    void error() throws JCException, IOException {
        throw jce;
    }

    JCIndentLexerContext saveContext() {
        // Records the current token, which sits one before tokenIndex, together with the output
        // length, so a later restore can reread that token and cut the output back.
        return new JCIndentLexerContext(tokenIndex - 1, result.length());
    }

    /**
     * Rewinds to a saved point. jclex rereads the saved token, so la, lexbuf, leading, trailing
     * and newline hold its stored values again, including any newline count that match had used
     * up. Output written after the save is then deleted.
     */
    void restoreContext(JCIndentLexerContext ilc) {
        tokenIndex = ilc.tokenIndex;
        la = jclex();
        result.delete(ilc.length, result.length());
    }

    /**
     * One lexed token: its kind, its offset and length in toIndent, its leading and trailing flags
     * and the number of line breaks before it. Values are never changed after lexing, which lets
     * restoreContext replay a token exactly.
     */
    class JCToken {

        JCToken(int num, int token_start, int token_length,
                int leading, int trailing, int newline) {
            this.num = num;
            this.token_start = token_start;
            this.token_length = token_length;
            this.leading = leading;
            this.trailing = trailing;
            this.newline = newline;
        }

        int num, token_start, token_length, leading, trailing, newline;
    }

    /**
     * A backtracking point: the index of the token to reread and the output length to truncate
     * back to.
     */
    class JCIndentLexerContext {

        JCIndentLexerContext(int tokenIndex, int length) {
            this.tokenIndex = tokenIndex;
            this.length = length;
        }

        int tokenIndex;
        int length;
    }
}
