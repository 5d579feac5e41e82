/*
 * Android file access for the app. Assets are opened through the AssetManager, writes go through
 * FileOutputStream, and named opens go either to assets or to FileUtils.open depending on the
 * scheme FileUtils reports. Failures are logged and return null rather than throwing. The asset
 * manager and cache directory are static, overwritten by each constructor and read by the static
 * accessors.
 */
package io.syremex.app;

import android.app.Activity;
import android.content.res.AssetManager;

import io.syremex.files.FileUtils;
import io.syremex.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Files implements io.syremex.api.Files
{
	/* Fields ................................... */
	private File internalDir;
	
	/**
	 * Shared by all instances and cleared by free, so asset opening requires a Files to have been
	 * built and not freed since.
	 */
	private static AssetManager assets;
	private static File cacheDir;

	/* Constructor .............................. */
	Files (Activity act)
	{
		this.internalDir = act.getFilesDir();
		Files.assets = act.getAssets();
		Files.cacheDir = act.getCacheDir();
	}
	
	/* Accessors ................................ */
	public static File cache()
	{ 
		return cacheDir;
	}
	
	public static AssetManager assets()
	{ 
		return assets;
	}
	
	public InputStream asset (String path, String name)
	{
		// Plain concatenation, so path must end with a separator: ("textures/", "a.png") opens
		// "textures/a.png".
		return asset (path + name);
	}
	
	public InputStream asset (String source)
	{
		InputStream in = null;
		
		try {
			
			in = assets.open (source);
		} catch (IOException e) {
			// Logs and returns null, so callers must check the stream.
			Logger.trace ("syremex: ", "Error loading asset: "+source, e);
			in = null;
		}
		
		return in;
	}
	
	@Override
	public OutputStream write (File file)
	{
		FileOutputStream os = null;
		
		try {
			os = new FileOutputStream (file);
		} catch (FileNotFoundException e) {
			Logger.trace ("Error: "+file.getAbsolutePath()+"\n", e);
		}
		
		return os;
	}

	@Override
	public OutputStream write (String filename)
	{
		FileOutputStream os = null;
		
		try {
			os = new FileOutputStream (filename);
		} catch (FileNotFoundException e) {
			Logger.trace ("Error: "+filename+"\n", e);
		}
		
		return os;
	}

	@Override
	public OutputStream write (String path, String filename)
	{
		return write (path + filename);
	}

	@Override
	public InputStream open (String filename)
	{
		int schema = FileUtils.getURISchema (filename);
		
		// When getURISchema returns 1, the body from getURIBody is opened as an asset; any other
		// result goes to FileUtils.open with the full name.
		if (schema == 1) {
			return asset (FileUtils.getURIBody (filename, schema));
		}
		
		return FileUtils.open (filename);
	}

	@Override
	public InputStream open (String path, String filename)
	{
		// Unlike write(path, filename), this inserts "/" and normalizes through systemPath before
		// the scheme check.
		String filePath = FileUtils.systemPath (path + "/" + filename);
		
		int schema = FileUtils.getURISchema (filePath);
		
		if (schema == 1) {
			return asset (FileUtils.getURIBody (filePath, schema));
		}
		
		return FileUtils.open (filePath);
	}

	@Override
	public InputStream open (File source)
	{
		return FileUtils.open (source);
	}
	
	@Override
	public File internalDir()
	{
		return internalDir;
	}
	
	@Override
	public void setInternalDir (String filename)
	{
	}

	void free()
	{
		assets = null;
	}
}
