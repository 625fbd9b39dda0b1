/*
 * Checks the indenter both through Edit > Indent in a window and by calling doIndent directly.
 */
package belrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class JCIndenterTest {

	static String indent(String text) throws Exception {
		// A null buffer from doIndent stands for an indentation error and is passed on as null.
		StringBuffer sb = new JCIndenter().doIndent(text, 2, false, false);
		return sb == null ? null : sb.toString();
	}

	@Test
	void editIndentReindentsThePhraseUnderTheCaret() throws Exception {
		// Switches the toplevel to Caml-Light first; newWindow(false) then opens a window without
		// starting it.
		Gui.click("Toplevel", "Caml-Light");
		JCInternalFrame w = Gui.newWindow(false);
		// With the caret at 0 the phrase under it is the whole three-line text.
		Gui.input(w, "let rec fact n =\nif n = 0 then 1\nelse n * fact (n - 1);;", 0, 0);
		Gui.click(w, "Edit", "Indent");
		assertEquals("let rec fact n =\n  if n = 0 then 1\n  else n * fact (n - 1);;", w.textArea1.getText());
	}

	@Test
	void phrasesKeepTheirTokensAndIndentTheSameTwice() throws Exception {
		String text = "let f x = match x with\n| 0 -> 1\n| n -> n * 2;;\n"
			+ "let sum a =\nlet s = ref 0 in\nfor i = 0 to vect_length a - 1 do\ns := !s + a.(i)\ndone;\n"
			+ "while !s > 100 do\ns := !s / 2\ndone;\n!s;;\n"
			+ "type t;;\ntype shape =\n| Circle of float\n| Rect of float * float;;\n"
			+ "type person = {\nname : string;\nmutable age : int\n};;\n"
			+ "let older p = {name = p.name;\nage = p.age + 1};;\n"
			+ "#open \"list\";;\n(* (* nested *) comment *)\nlet c = `a` and l = [1; 2] and v = [|3|];;";
		String once = indent(text);
		// With all whitespace removed the text must be unchanged, so indenting only touches
		// whitespace.
		assertEquals(text.replaceAll("\\s", ""), once.replaceAll("\\s", ""));
		// The for body sits one level deeper than the let...in that holds it.
		assertEquals("let sum a =\n  let s = ref 0 in\n  for i = 0 to vect_length a - 1 do\n    s := !s + a.(i)\n  done;",
			once.substring(once.indexOf("let sum"), once.indexOf("done;") + 5));
		// Indenting already indented text must change nothing.
		assertEquals(once, indent(once));
	}

	@Test
	void anUnclosedParenthesisIsAnIndentationError() throws Exception {
		assertNull(indent("let x = (1 + 2;;"));
	}
}
