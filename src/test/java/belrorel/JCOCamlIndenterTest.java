/*
 * Checks the OCaml indenter two ways: through the window's Edit > Indent command, and by calling
 * doIndent directly. One test compares reindented window text with an exact layout. Another checks
 * that a wide mix of phrases changes only in whitespace and is stable on a second pass. The last
 * expects an unbalanced parenthesis to throw JCException.
 */
package belrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JCOCamlIndenterTest {

	static String indent(String text) throws Exception {
		// Every direct call uses the same fixed arguments, so outputs from separate calls can be
		// compared.
		return new JCOCamlIndenter().doIndent(text, 2, false, false).toString();
	}

	@Test
	void editIndentUsesTheOCamlIndenterWhenCheckedAndOCamlIsInUse() throws Exception {
		// The toplevel is chosen before the window opens and the option is ticked after input, so
		// Indent runs with both conditions the test name requires.
		Gui.click("Toplevel", "OCaml");
		JCInternalFrame w = Gui.newWindow(false);
		String text = "let rec map f = function\n| [] -> []\n| x :: l -> f x :: map f l;;\n"
			+ "module M = struct\ntype t = A | B of int\nlet v = B 3\nend;;\n"
			+ "let g x = let y = x * 2 in\nmatch y with 0 -> \"zero\" | _ -> string_of_int y;;\n"
			+ "class counter = object\nval mutable n = 0\nmethod incr = n <- n + 1\nend;;";
		Gui.input(w, text, 0, text.length());
		Gui.click(w, "Options", "Use indenter for ocaml");
		Gui.click(w, "Edit", "Indent");
		// Phrase bodies such as struct and object get four spaces and their closing end gets two,
		// while match cases and continuation lines get two.
		String expected = "let rec map f = function\n  | [] -> []\n  | x :: l -> f x :: map f l;;\n"
			+ "module M = struct\n    type t = A | B of int\n    let v = B 3\n  end;;\n"
			+ "let g x = let y = x * 2 in\n  match y with 0 -> \"zero\" | _ -> string_of_int y;;\n"
			+ "class counter = object\n    val mutable n = 0\n    method incr = n <- n + 1\n  end;;";
		assertEquals(expected, w.textArea1.getText());
		// The expected layout must be a fixed point of the indenter.
		assertEquals(expected, indent(expected));
	}

	@Test
	void ordinaryPhrasesKeepTheirTokensAndIndentTheSameTwice() throws Exception {
		String text = ";;\n(* comment *)\ntype point = { x : int; mutable y : int };;\n"
			+ "let q = { p with x = 3 };;\np.y <- 4;;\nlet f ?(z = 0) ~w x = x + w + z;;\nf ~w:1 2;;\n"
			+ "for i = 0 to 3 do print_int i done;;\nwhile !r > 0 do r := !r - 1 done;;\n"
			+ "let h x = if x > 0 then \"pos\" else if x < 0 then \"neg\" else \"zero\";;\n"
			+ "let t = try List.assoc 1 [] with Not_found -> \"none\";;\n"
			+ "module type S = sig\ntype t\nmodule N : sig type u end\nval f : t -> int\nend;;\n"
			+ "module F (X : S) = struct\nlet g x = X.f x + 1\nexternal h : int -> int = \"caml_h\"\nend;;\n"
			+ "external e : int -> int = \"caml_e\";;\n;;\n"
			+ "let v = `A 3 and c = 'x' and s = \"a \\\"b\\\" c\" and a = [| 1; 2 |];;\n"
			+ "let () = print_endline \"hi\";;\nexception E of string;;\n"
			+ "let u = List.map (fun x -> x * 2) [1; 2];;\nlet k = function Some y -> y | None -> 0;;\n"
			+ "#use \"foo.ml\";;\nlet a, b = 1, 2;;\ntype 'a t = Leaf | Node of 'a t * 'a * 'a t;;\n"
			+ "let obj = object method m = 1 end;;\nobj#m;;\nlet z = (+) 1 2;;";
		String once = indent(text);
		// Stripping all whitespace from both sides proves that only whitespace changed, so tokens
		// like escaped strings and the #use directive survive intact.
		assertEquals(text.replaceAll("\\s", ""), once.replaceAll("\\s", ""));
		assertEquals(once, indent(once));
	}

	@Test
	void anUnclosedParenthesisThrows() {
		// The opening parenthesis is never closed before the phrase ends at ";;".
		assertThrows(JCException.class, () -> indent("let x = (1 + 2;;"));
	}
}
