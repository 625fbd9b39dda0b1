package belrorel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre pour les fichiers Caml (.ml, .oml et .mli)
 */
public class JCFileFilter extends FileFilter
{	
	/**
	 * Accepte tout repertoire (sauf .app), et seulement les fichiers .ml, .oml et .mli.
	 */
	public boolean accept(File f)
	{
		if(f != null)
		{
			String ext = getExtension(f);
			boolean b = f.isDirectory();
			try{
				// Directories pass unless their extension is app; plain files need an ml, oml or
				// mli extension, with case ignored.
				return (!(b && ext.equals("app")) && ( b || ext.equals("ml") || ext.equals("oml") || ext.equals("mli") ));
			}catch(NullPointerException e){
				return b;
			}
		}
		return false;
	}
	
	/**
	 * Renvoie l'extension du fichier passe en parametre.
	 */
	public String getExtension(File f)
	{
		if(f != null)
		{
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			
			// A leading dot (".ml") or a trailing dot gives an empty extension; "A.ML" gives "ml".
			if(i > 0 && i < filename.length()-1)
			{
				return filename.substring(i+1).toLowerCase();
			}else{
				return "";
			}
		}
		return null;
	}

	public String getDescription()
	{
		return "fichiers caml: *.ml *.oml *.mli";
	}
}
