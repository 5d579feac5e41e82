package io.syremex.files;

import io.syremex.api.Files;
import io.syremex.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/**
	 * Basic fallback implementation for {@link io.syremex.api.Files}.
	 */
	public static final Files DEFAULT_IMPL = new Files() {

		@Override public OutputStream write(File f) {
			return FileUtils.write(f.getAbsolutePath());
		}

		@Override public OutputStream write(String absolutePath) {
			return FileUtils.write(absolutePath);
		}

		@Override public OutputStream write (String folder, String file) {
			// Joins folder and file with no separator, so folder must end with one; open(folder,
			// file) below inserts "/" and normalizes instead.
			return FileUtils.write(folder+file);
		}

		@Override public InputStream open (File file) {
			return FileUtils.open(file);
		}

		@Override public InputStream open (String absolutePath) {
			return FileUtils.open(absolutePath);
		}

		@Override public InputStream open (String folder, String file) {
			return FileUtils.open(FileUtils.systemPath(folder + "/" + file));
		}

		// This fallback has no internal directory, so callers get null and setInternalDir does
		// nothing.
		@Override public File internalDir() {
			return null;
		}

		@Override public void setInternalDir(String internalDir) {}
	};

	/**
	 * Codes returned by getURISchema; INVALID means a plain file system path with no known scheme.
	 */
	public static final int INVALID = 0;
	public static final int RES = 1;
	public static final int SD = 2;
	public static final int URL = 3;
	public static final int JAR = 4;

	public static InputStream open(File file) {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Logger.trace("FileUtils.read " + file.getAbsolutePath(), e);
		}
		return null;
	}

	public static InputStream open (String folder, String file) {
		try {
			// Only file goes through systemPath, not folder; folder "res" and file "/a.png" give
			// "res" + separator + "a.png".
			return new FileInputStream(new File(folder + systemPath(file)));
		} catch (FileNotFoundException e) {
			Logger.trace("FileUtils.read " + folder + file, e);
		}
		return null;
	}

	public static OutputStream write(String path) {
		try {
			// FileOutputStream creates or truncates the file; a missing parent directory raises
			// FileNotFoundException, so null comes back.
			return new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			Logger.trace("FileUtils.write " + path, e);
		}
		return null;
	}

	/**
	 * Copy and close plain streams, by given path
	 */
	public static boolean writeFromStream(String target, InputStream in) {
		if(in == null) return false;
		try {
			OutputStream out = new FileOutputStream(target);
			int c;
			while ((c = in.read()) != -1) out.write(c);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens a resource from the class path
	 */
	public static InputStream resource(String file) {
		// getResourceAsStream gives null when no class path entry matches.
		return FileUtils.class.getClassLoader().getResourceAsStream(file);
	}

	private static InputStream resourceRelative(String relativePath, String resourcePath) {
		return open(relativePath, resourcePath);
	}

	public static InputStream open(String path) {
		int schema = getURISchema(path);
		if(schema == INVALID) {
			path = systemPath(path);
			return open(new File(path));
		} else if(schema == SD) {
			path = path.substring(5);
			return open(new File(path));
		} else if(schema == RES) {
			return resource(path.substring(6));
		} else if(schema == JAR) {
			return resource(path.substring(6));
		} else if(schema == URL) {
			try {
				return new URL(path).openStream();
			} catch (Exception e) {
				Logger.trace("FileUtils.open[URL] " + path, e);
			}
		}
		return null;
	}

	public static File fileFromURI (String path) {
		int schema = getURISchema(path);
		if(schema == SD) {
			return new File(path.substring(5));
		} else if(schema == RES) {
			URL url = FileUtils.class.getClassLoader().getResource(path.substring(6));
			if(url == null) return new File(systemPath(path));
			return new File(url.getFile());
		} else if(schema == URL) {
			try {
				return new File(new URL(path).getFile());
			} catch (Exception e) {
				Logger.trace("FileUtils.open[URL] " + path, e);
			}
		}
		return new File(systemPath(path));
	}

	public static InputStream openRelative (String base, String path) {
		int schema = getURISchema(path);
		if(schema == INVALID) {
			path = systemPath(path);
			return open(new File(path));
		} else if(schema == SD) {
			path = path.substring(5);
			return open(new File(path));
		} else if(schema == RES) {
			return resourceRelative(base, path.substring(6));
		} else if(schema == URL) {
			try {
				return new URL(path).openStream();
			} catch (Exception e) {
				Logger.trace("FileUtils.open[URL] " + path, e);
			}
		}
		return null;
	}

	/**
	 * @param path URI to parse
	 * @return an integer code of:<br>
	 *         0: if no known schema is given {@link #INVALID}<br>
	 *         1: if given <tt>res://</tt> {@link #RES}<br>
	 *         2: if given <tt>sd://</tt> {@link #SD}<br>
	 *         3: if given <tt>http://</tt> or <tt>https://</tt> {@link #URL}<br>
	 *         4: if given <tt>jar://</tt>
	 */
	public static int getURISchema(String path) {
		if(path.length() < 6) return 0;
		path = path.toLowerCase();
		char r = path.charAt(0);
		char e = path.charAt(1);
		char s = path.charAt(2);
		char c = path.charAt(3);
		char o = path.charAt(4);
		char l = path.charAt(5);
		if(r == 's' && e == 'd' && s == ':' && c == '/' && o == '/') return SD;
		if(r == 'r' && e == 'e' && s == 's' && c == ':' && o == '/' && l == '/') return RES;
		if(r == 'j' && e == 'a' && s == 'r' && c == ':' && o == '/' && l == '/') return JAR;
		if(r == 'h' && e == 't' && s == 't' && c == 'p'){
			if(path.length() < 7) return 0;
			char t = path.charAt(6);

			if(o == ':' && l == '/' && t == '/') return URL;
			if(path.length() < 8) return 0;
			char p = path.charAt(7);
			if(o == 's' && l == ':' && t == '/' && p == '/') return URL;
		}
		return INVALID;
	}

	public static String getURIBody(String URI, int schema){
		switch (schema){
			case RES :
			case JAR :
				return URI.substring(6);
			case URL :
				return URI.toLowerCase().substring(0, 5).equals("https") ? URI.substring(8) : URI.substring(7);
			default : return URI;
		}
	}

	public static String getResourceName(String URI){
		return URI.substring(6);
	}

	public static String systemPath(String path) {
		if(path == null) return null;
		StringBuilder pat = new StringBuilder(path.length());
		char[] arr = path.toCharArray();
		char last = ' ';
		// A path starting with two separators gets one extra separator here, because the loop
		// collapses runs; "//srv/x" becomes "//srv/x" on Unix instead of "/srv/x".
		if(arr.length > 1 && (arr[0] == '\\' || arr[0] == '/') && (arr[1] == '\\' || arr[1] == '/')) pat.append(File.separatorChar);
		for(char c : arr) {
			if(c == '\\' || c == '/') {
				// Maps both '/' and '\' to File.separatorChar and writes only the first of each
				// run.
				if(last != File.separatorChar) {
					pat.append(File.separatorChar);
					last = File.separatorChar;
				}
			} else {
				pat.append(c);
				last = c;
			}
		}
		return pat.toString();
	}

	/**
	 * @return extension of file like "bmp" or "txt" without "dot"
	 */
	public static String getExtension(final String filename) {
		String s = "";
		int l = filename.lastIndexOf('.');
		// Requiring l > 0 makes ".hidden" give ""; "a.BMP" gives "bmp".
		if (l > 0) s = filename.substring(l + 1).toLowerCase();
		return s;
	}

	/**
	 * Common intermediate method during save.
	 * @param extension file type extension like "bin" for the format
	 * @return the given filename + "." and the given extension
	 */
	public static String addExtension(final String filename, final String extension) {
		return filename + "." + extension;
	}

	/**
	 * @param extension file type extension like "bin" for the format
	 * @return a filename without the given extension.
	 */
	public static String quitExtension(final String filename, final String extension) {
		// The check is "ends with" the dot and extension. Strips the extension's length plus
		// one for the dot unless the extension starts with '.'. Example: ("a.bin", "bin") gives
		// "a".
		if(filename.toLowerCase().endsWith((extension.charAt(0) == '.' ? "" : ".") + extension.toLowerCase()))
			return filename.substring(0, filename.length() - (extension.length()+(extension.charAt(0) == '.' ? 0 : 1)));
		return filename;
	}

	/**
	 * Deletes all files in a directory
	 * @param dirPath directory to delete, without any system path fix
	 */
	public static boolean deleteDirectory(String dirPath) {
		try {
			File dirFile = new File(dirPath);
			if (dirFile.exists()) {
				File[] files = dirFile.listFiles();
				if (files != null) {
					// Only direct children are removed and the directory itself stays; a non-empty
					// subdirectory makes deleteIfExists throw, and that IOException is logged and
					// gives false.
					for (File file : files) java.nio.file.Files.deleteIfExists(file.toPath());
					return true;
				}
			}
		} catch (IOException e) {
			Logger.trace(e);
		}
		return false;
	}

	public static boolean copy(File sourceFile, File destFile) {
		try (FileChannel sourceChannel = new FileInputStream(sourceFile).getChannel()) {
			// The destination is created or truncated; one transferFrom call for the source's
			// size, then both channels close through try-with-resources.
			try (FileChannel destChannel = new FileOutputStream(destFile).getChannel()) {
				destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
				return true;
			}
		} catch (Exception e) {
			Logger.trace(e);
		}
		return false;
	}

	public static boolean copy(InputStream inputStream, File target) {
		try {
			// Overwrites an existing target; the input stream is left open for the caller.
			java.nio.file.Files.copy(inputStream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Logger.trace(e);
		}
		return false;
	}

	public static boolean delete(File f) {
		try {
			// A missing file returns false, so false does not tell absence apart from a failed
			// delete.
			if(!f.exists()) return false;
			return java.nio.file.Files.deleteIfExists(f.toPath());
		} catch (IOException e) {
			Logger.trace(e);
		}
		return false;
	}

	public static boolean exists(String path) {
		return new File(systemPath(path)).exists();
	}

	public static OutputStream nullOutputStream() {
		// Discards all bytes; Entity.getBytesSize writes through it so the DataOutputStream
		// counter gives the size without storing data.
		return new OutputStream() {
			@Override public void write(int b) {}

			@Override public void write(byte[] b) {}

			@Override public void write(byte[] b, int off, int len) {}
		};
	}
}
