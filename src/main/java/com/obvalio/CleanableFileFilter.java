package com.obvalio;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

/**
 * <p>
 * For all readable files that are not in the 'Downloads' directory:
 * <ul>
 * <li>If the file is a directory, extract cleanable files recursively.</li>
 * <li>Else accept the file unless it ends with '.origin'.</li>
 * </ul>
 */
final class CleanableFileFilter implements FileFilter
{
	/**
	 * Receives cleanable files found inside subdirectories.
	 */
	private Collection<File> files;

	/**
	 * Creates a new filter.
	 * 
	 * @param files collects cleanable files.
	 */
	CleanableFileFilter(Collection<File> files)
	{
		this.files = files;
	}

	/**
	 * A directory is never accepted itself; its contents go into files instead. Only the immediate
	 * parent's name is compared with "Downloads".
	 */
	@Override
	public final boolean accept(File f)
	{
		// Keep all files in the 'Downloads' directory.
		if(!f.canRead() || f.getParentFile().getName().equals("Downloads"))
			return false;
		// Recursively extract cleanable files in directories.
		if(f.isDirectory())
		{
			try
			{
				KDLauncherActivity.collectCleanableFiles(files, f);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		// Keep '*.origin' files.
		else if(f.getPath().endsWith(".origin"))
			return false;
		// Accept any other file.
		else
			return true;
		return false;
	}
}
