/*
 * Checks syntax colouring in an editor window and the lexer under it: the colour given to each
 * kind of token, the blink on a matching opener, and that tokens cover the text without gaps or
 * overlaps.
 */
package belrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

class JCHighlighterTest {

	/**
	 * Holds a nested comment with a quoted string inside, a string with escaped quotes and "(*",
	 * then keywords, a float, a hex number and array brackets on line two.
	 */
	static final String TEXT = "(* a (* nested *) \"comment\" *) let s = \"a \\\"(*\\\" b\";;\n"
		+ "let rec f x = if x > 0.5e3 then [| 1; 0x1F |] else begin f (x - 1) end;;";

	static Color foreground(JCInternalFrame w, int offset) {
		return StyleConstants.getForeground(w.jcHighlighter.getCharacterElement(offset).getAttributes());
	}

	/**
	 * Checks every character of part from its first occurrence at or after from: with from at line
	 * two, "let" matches the second line's let rather than "let s" on line one.
	 */
	void assertColor(JCInternalFrame w, String part, int from, int color) {
		int start = TEXT.indexOf(part, from);
		for (int i = start; i < start + part.length(); i++)
			assertEquals(w.colorTable[color], foreground(w, i), "'" + TEXT.charAt(i) + "' at " + i + " in " + part);
	}

	@Test
	void typingColoursCommentsStringsNumbersKeywordsDelimitersAndOperators() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		Gui.onEdt(() -> { w.textArea1.setText(TEXT); w.jcHighlighter.colorize(); return null; });
		assertColor(w, "(* a (* nested *) \"comment\" *)", 0, JCHighlighter.commentColor);
		// The whole string, escaped quotes included, must be string-coloured, so the "(*" inside
		// it opens no comment.
		assertColor(w, "\"a \\\"(*\\\" b\"", 0, JCHighlighter.stringColor);
		int line2 = TEXT.indexOf('\n');
		assertColor(w, ";;", 0, JCHighlighter.delimiterColor);
		assertColor(w, "let", line2, JCHighlighter.keywordColor);
		assertColor(w, "rec", line2, JCHighlighter.keywordColor);
		// The space between f and x is checked too and must also get otherColor.
		assertColor(w, "f x", line2, JCHighlighter.otherColor);
		assertColor(w, "if", line2, JCHighlighter.keywordColor);
		assertColor(w, ">", line2, JCHighlighter.operatorColor);
		assertColor(w, "0.5e3", line2, JCHighlighter.numberColor);
		assertColor(w, "[|", line2, JCHighlighter.delimiterColor);
		assertColor(w, "1", line2, JCHighlighter.numberColor);
		assertColor(w, "0x1F", line2, JCHighlighter.numberColor);
		assertColor(w, "begin", line2, JCHighlighter.keywordColor);
		// The first "(" on line two is the one in "(x - 1)".
		assertColor(w, "(", line2, JCHighlighter.delimiterColor);
		assertColor(w, "-", line2, JCHighlighter.operatorColor);
		assertColor(w, "end", line2, JCHighlighter.keywordColor);
	}

	@Test
	void typingAClosingParenthesisBlinksItsOpener() throws Exception {
		JCInternalFrame w = Gui.newWindow(false);
		String text = "let g f x = begin f (x - 1";
		Color background = Gui.onEdt(() -> {
			w.textArea1.setText(text);
			w.textArea1.setCaretPosition(text.length());
			// The ")" is typed through replaceSelection after the caret is set to the end, as
			// typing would insert it.
			w.textArea1.replaceSelection(")");
			w.jcHighlighter.colorize();
			return StyleConstants.getBackground(w.jcHighlighter.getCharacterElement(text.indexOf('(')).getAttributes());
		});
		assertEquals(Color.BLUE, background);
		long start = System.nanoTime();
		// An event thread round trip must finish within 200 ms, so the blink cannot be timed by
		// sleeping on that thread; the blue background must still go away later.
		Gui.onEdt(() -> null);
		assertTrue(System.nanoTime() - start < 200_000_000L, "the event thread slept through the blink");
		Gui.waitFor(() -> !Color.BLUE.equals(StyleConstants.getBackground(
			w.jcHighlighter.getCharacterElement(text.indexOf('(')).getAttributes())));
	}

	@Test
	void everyCharacterLiesInExactlyOneToken() throws Exception {
		StringBuilder text = new StringBuilder(TEXT);
		// Appends every character from 0 to 0x1FF twice, each pair on its own line, to reach odd
		// characters.
		for (char c = 0; c < 0x200; c++) text.append(c).append(c).append('\n');
		JCHighlightLexer lexer = new JCHighlightLexer(new java.io.StringReader(TEXT));
		while (lexer.yylex() != -1) ;
		lexer.reset(new java.io.StringReader(text.toString()));
		int end = 0;
		while (lexer.yylex() != -1) {
			// Each token must start where the last ended and be non-empty, and the last must end
			// at the text's length.
			assertEquals(end, lexer.token_begin);
			assertTrue(lexer.token_end > lexer.token_begin);
			end = lexer.token_end;
		}
		assertEquals(text.length(), end);
	}
}
