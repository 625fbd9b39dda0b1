/*
 * Prints the text of a text component with word wrapping, using the component's font and font
 * metrics. The constructor expands tabs, splits the text into lines and runs the print dialog and
 * job with this object as the Printable. On the first print call the lines are wrapped to the page
 * width into splitLines. That list is then cut into fixed-size pages.
 */
package belrorel;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class JCPrinter implements Printable {

	private String[] lines;
	/**
	 * Wrapped output lines, filled once by makeLines and shared by every page call.
	 */
	private Vector<String> splitLines;
	private boolean firstPage = true;
	private Graphics2D g2d;
	private Graphics gr;
	/**
	 * Usable text width: imageable width minus a 20-point margin on each side.
	 */
	private double width;
	private FontMetrics fm;

	public JCPrinter(JTextComponent tc, int tabSize) {
		g2d = (Graphics2D) tc.getGraphics();
		fm = g2d.getFontMetrics();
		char[] ca = new char[tabSize];
		for (int i = 0; i < tabSize; i++) ca[i] = ' ';
		String spaces = new String(ca);
		// Each tab becomes tabSize spaces before splitting, so width measurement sees real
		// characters.
		lines = tc.getText().replaceAll("\t", spaces).split("\n");
		splitLines = new Vector<String>(lines.length);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException exc) {
				System.err.println(exc);
				JOptionPane.showMessageDialog(null, exc.getMessage());
			}				
		}
	}

	@Override
	public int print(Graphics gr, PageFormat pf, int page) {
		if (firstPage) {			
			// Wrapping needs the page width and a Graphics to measure with, so it runs on the
			// first print call rather than in the constructor.
			width = pf.getImageableWidth() - 40;
			this.gr = gr;
			makeLines();
			firstPage = false;
		}
		((Graphics2D)gr).translate(pf.getImageableX() + 20, pf.getImageableY() + 20);
		gr.setFont(g2d.getFont());		
		double lineHeight = fm.getHeight();
		// For example, an imageable height of 700 and a line height of 15 give (700-40)/15 = 44
		// lines per page.
		int linesPerPage = (int)((pf.getImageableHeight() - 40) / lineHeight);
		int pagesCount = splitLines.size() / linesPerPage;
		// Rounds up. With 100 wrapped lines and 44 per page: 100/44 = 2, and 88 < 100, so there
		// are 3 pages.
		if (linesPerPage * pagesCount < splitLines.size()) pagesCount++;		
		if (page >= pagesCount) return Printable.NO_SUCH_PAGE;
		// drawString places text by its baseline, so the first line starts one line height down.
		double y = lineHeight;
		for (int i = page * linesPerPage; i < splitLines.size() && i < (page + 1) * linesPerPage; i++) {
			gr.drawString(splitLines.elementAt(i), 0, (int)y);
			y += lineHeight;
		}
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Greedy wrap: each word is measured with its trailing space and appended while the running
	 * width stays under the limit. Otherwise the pending line is flushed and the word starts a new
	 * one.
	 */
	void makeLines() {
		for (int i = 0; i < lines.length; i++) {
			double w = 0;
			String s = "";
			String[] words = lines[i].split(" ");			
			for (int j = 0; j < words.length; j++) {
				double ws = fm.getStringBounds(words[j] + " ", gr).getWidth();
				w += ws;				
				if (w < width) {
					s += words[j] + " ";
				}
				else {
					// A word wider than a whole line flushes the pending text, then is broken into
					// character chunks.
					if (ws >= width) {
						if (!s.equals("")) splitLines.add(s);
						splitLines.addAll(splitWord(words[j]));
						s = "";
						w = 0;
					}
					else {
						splitLines.add(s);
						s = words[j] + " ";
						w = ws;
					}
				}
			}
			if (w > 0 && w < width) splitLines.add(s);
		}
	}
	
	/**
	 * Grows the substring from j one character at a time until it exceeds the width. It then emits
	 * it minus the last character and restarts there. The tail is emitted when the end of the word
	 * is reached.
	 */
	Vector<String> splitWord(String w) {
		Vector<String> v = new Vector<String>();
		int j = 0;
		while (j < w.length()) {
			for (int i = j + 1; i <= w.length(); i++) {
				String s =  w.substring(j, i);
				if (i < w.length()) {
					if (fm.getStringBounds(s, gr).getWidth() > width) {
						v.add(w.substring(j, --i));
						j = i;
					}
				}
				else {
					if (i > j) {
						v.add(s);
						j = i;
					}
				}
			}
		}
		return v;
	}
}
