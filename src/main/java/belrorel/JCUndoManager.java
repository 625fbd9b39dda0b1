/*
 * Keeps an undo/redo history for a styled document, where each record stores an offset, the
 * inserted text and the text it replaced. Index i separates applied records from redoable ones.
 * Consecutive edits merge into one record until setType marks a new type. The busy flag keeps undo
 * and redo from recording their own document changes.
 */
package belrorel;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;

public class JCUndoManager {

	private Vector<JCUndoRecord> records;
	/**
	 * Number of applied records; records at i and above can be redone.
	 */
	private int i;
	private boolean busy;
	private DefaultStyledDocument doc;
	private JCInternalFrame iFrame;
	private int selStart, selEnd;
	/**
	 * Type and selection captured by setType, used when add opens the next record.
	 */
	private int type;
	private boolean newType;
	
	private class JCUndoRecord {		
		private int type;
		private int offs;
		private int selStart1, selStart2;
		private int selEnd1, selEnd2;
		private String replacingString;
		private String replacedString;

		private JCUndoRecord(int type, int offs, String replacingString, String replacedString) {
			this.type = type;
			this.offs = offs;
			this.replacingString = replacingString;
			this.replacedString = replacedString;
		}
	}
	
	public static final int UR_NONE = 0;
	public static final int UR_TYPING = 1;
	public static final int UR_CUT = 2;
	public static final int UR_PASTE = 3;
	public static final int UR_INDENT = 4;

	public JCUndoManager(DefaultStyledDocument doc, JCInternalFrame iFrame) {
		records = new Vector<JCUndoRecord>();
		i = 0;
		busy = false;
		this.doc = doc;
		this.iFrame = iFrame;
		type = UR_NONE;
		newType = true;
	}
	
	public void add(int offs, String ins, String del) {
		if (busy) return;
		JCUndoRecord rec;
		if (newType) {
			newType = false;
			// Starting a new record drops any redo tail beyond i before appending.
			records.setSize(i++);
			rec = new JCUndoRecord(type, offs, ins, del);
			rec.selStart1 = selStart;
			rec.selEnd1 = selEnd;
			records.add(rec);
			iFrame.updateUndoMenuTitle();
			iFrame.updateRedoMenuTitle();
		}
		else {
			merge(offs, ins, del);
			rec = records.get(i - 1);
		}
		// Selection after the edit, restored on redo; selStart1/selEnd1 hold the selection from
		// before it.
		rec.selStart2 = iFrame.textArea1.getSelectionStart();
		rec.selEnd2 = iFrame.textArea1.getSelectionEnd();
	}

	/**
	 * Folds a new edit into the last record. It takes the text from the smaller of the two offsets
	 * to the end of the document. It rebuilds that text as it was before both edits by reversing
	 * the new edit, then the old record. It then trims the common suffix, leaving the smallest
	 * replaced/replacing pair.
	 */
	void merge(int offs, String ins, String del) {
		JCUndoRecord rec = records.get(i - 1);
		try {
			// get current text
			int offs1;
			if (rec.offs > offs) offs1 = offs;
			else offs1 = rec.offs;
			int len = doc.getLength() - offs1;
			String text = doc.getText(offs1, len);
			// restore original text
			StringBuffer cur = new StringBuffer(text);
			// Example: the record has offs 5 and replacing "a", and the new edit inserts "b" at 6.
			// Reversing both and trimming the shared tail gives replaced "" and replacing "ab" at
			// 5.
			cur.replace(offs - offs1, offs + ins.length() - offs1, del);
			cur.replace(rec.offs - offs1, rec.offs + rec.replacingString.length() - offs1, rec.replacedString);
			// find differences
			int l1 = cur.length();
			int l2 = len;
			while (l1 > 0 && l2 > 0 && cur.charAt(--l1) == text.charAt(--l2))
				;
			// When the loop stopped on a mismatch, both indexes sit on differing characters, so
			// step back past them.
			if (l1 < cur.length() && cur.charAt(l1) != text.charAt(l2)) {
				l1++;
				l2++;
			}
			rec.offs = offs1;
			rec.replacedString = cur.substring(0, l1);
			rec.replacingString = text.substring(0, l2);
		} catch (BadLocationException exc) {
			System.out.println(exc);
		}
	}
	
	public void undo() throws BadLocationException {
		if (i == 0) return;
		busy = true;
		JCUndoRecord rec = records.get(--i);
		setType(rec.type);
		doc.remove(rec.offs, rec.replacingString.length());
		doc.insertString(rec.offs, rec.replacedString, new SimpleAttributeSet());
		iFrame.textArea1.setSelectionStart(rec.selStart1);
		iFrame.textArea1.setSelectionEnd(rec.selEnd1);		
		busy = false;		
		iFrame.updateUndoMenuTitle();
		iFrame.updateRedoMenuTitle();
		// Resetting the type makes the next typing open a fresh record instead of merging into
		// this one.
		setType(UR_TYPING);
	}
	
	public void redo() throws BadLocationException {
		if (i >= records.size()) return;
		busy = true;
		JCUndoRecord rec = records.get(i++);
		setType(rec.type);
		doc.remove(rec.offs, rec.replacedString.length());
		doc.insertString(rec.offs, rec.replacingString, new SimpleAttributeSet());
		iFrame.textArea1.setSelectionStart(rec.selStart2);
		iFrame.textArea1.setSelectionEnd(rec.selEnd2);
		busy = false;		
		iFrame.updateUndoMenuTitle();
		iFrame.updateRedoMenuTitle();
		setType(UR_TYPING);
	}

	public int getUndoType() {
		if (i > 0) return records.get(i - 1).type;
		else return UR_NONE;
	}

	public int getRedoType() {
		if (i < records.size()) return records.get(i).type;
		else return UR_NONE;
	}
	
	public void setType(int type) {
		this.type = type;
		newType = true;
		selStart = iFrame.textArea1.getSelectionStart();
		selEnd = iFrame.textArea1.getSelectionEnd();
	}
	
	public int getType() {
		return type;
	}
}
