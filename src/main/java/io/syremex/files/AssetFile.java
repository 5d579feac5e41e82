package io.syremex.files;

import io.syremex.api.Files;


/**
 * Special variant of {@link DataFile.Entity}.<br>
 * Can be saved to or loaded from a directory using the inline methods.<br>
 * The directory can either be a file system path via {@link java.io.File#separator} or a URI like <tt>res://</tt> for the res folder of a desktop app.
 */
public interface AssetFile<T> extends DataFile.Entity {

	/**
	 * Tries to load the file at {@code fromDir}.
	 * @param fromDir either a file system path or URI. Needs to fulfill:
	 * <ul>
	 * 		<li> {@code fromDir + name + extension()}</li>
	 * </ul>
	 * @return the loaded file on success, {@code this} otherwise
	 */
	default T loadFrom (String fromDir) {
		// The path is built by plain concatenation in AssetFileAdapter, with no separator added,
		// so fromDir should end with "/" or "\\".
		return loadFrom(FileUtils.DEFAULT_IMPL, fromDir);
	}

	/**
	 * Sets {@code fileName} as {@link AssetFile#fileName()} and then loads the file via {@link FileUtils#DEFAULT_IMPL}.
	 * @param fromDir either a file system path or URI. Needs to fulfill:<ul>
	 * 		<li> {@code fromDir + fileName()}</li>
	 * </ul>
	 * @param fileName name of the file to load. This will overwrite the current {@link #fileName()}.
	 * @return the loaded file on success, {@code this} otherwise
	 */
	default T loadFrom(String fromDir, String fileName) {
		// The name is set before loading because the load path is built from fileName(). It stays
		// set even if the load fails.
		setFileName(fileName);
		return loadFrom(FileUtils.DEFAULT_IMPL, fromDir);
	}

	/**
	 * Tries to load the file at {@code inDir}
	 * @param inDir either a file system path or URI. Needs to fulfill:<ul>
	 * 		<li> {@code inDir + fileName()}</li>
	 * </ul>
	 * @param fileName name of the file to load. This will overwrite the current {@link #fileName()}.
	 * @return the loaded file on success, {@code this} otherwise
	 */
	default T loadFrom(Files files, String inDir, String fileName) {
		// Same as above: the name is overwritten first and kept whatever the outcome of the load.
		setFileName(fileName);
		return loadFrom(files, inDir);
	}

	/**
	 * Tries to save the file to {@code toDir}.<br>
	 * The {@link #fileName()} is appended, automatically finished with {@link #extension()}.
	 * @param toDir the directory to save to. May be a URI or file system path. Needs to fulfill:
	 * <ul>
	 * 		<li> {@code toDir + name + extension()}</li>
	 * </ul>
	 * @return true on success
	 */
	default boolean saveTo(String toDir){
		// Uses the fallback file API. toDir must end with a separator, since the file name is
		// appended directly.
		return saveTo(FileUtils.DEFAULT_IMPL, toDir);
	}

	/**
	 * Tries to save the file to {@code toDir}, having {@code fileName} as name.<br>
	 * The {@link #fileName()} is appended, automatically finished with {@link #extension()}.
	 * @param toDir the directory to save to. May be a URI or file system path. Needs to fulfill:
	 * <ul>
	 * 		<li> {@code toDir + name + extension()}</li>
	 * </ul>
	 * @param fileName the name of the file to save, like "yourAwesomeFile_59fa".<br>
	 * 		           You may use {@link io.syremex.util.Strings#randomToken(int)} as appendix
	 * @return true on success, false otherwise
	 */
	default boolean saveTo(String toDir, String fileName) {
		// The new name stays set even when the save fails, so later calls to save() and exists()
		// use it.
		setFileName(fileName);
		return saveTo(toDir);
	}

	/**
	 * Updates the file, if it has been loaded once by {@link AssetFile#loadFrom(String)}.<br>
	 * Saves to the same directory as in loadFrom.<br>
	 * Not automatically called!
	 */
	void save();

	/**
	 * Should write the file to {@code toDir} via the {@link Files#write} implementation of the {@code files} API provider.<br>
	 * {@code toDir} is a URI and has to be parsed via {@link FileUtils#fileFromURI(String)} by the implementation.<br>
	 * Consider adding the ".tmp" extension when doing so.
	 * @param files {@link Files} implementation of the current API
	 * @param toDir URI or direct path of the directory to save the file to
	 * @return true on success, false otherwise
	 */
	boolean saveTo(Files files, String toDir);

	/**
	 * Should read the file from {@code fromDir} via the {@link Files#open(String)} implementation of the {@code files} API provider.
	 * @param files {@link Files} implementation of the current API
	 * @param fromDir URI or direct name of the directory to load the file from
	 * @return the loaded file
	 */
	T loadFrom(Files files, String fromDir);

	/**
	 * Sets the new name of the file.<br>
	 * Should be done BEFORE {@link #saveTo(String)} or {@link #loadFrom(String)},
	 * because the file will be loaded or saved in the related methods expecting a directory/includes the file name (see the methods).
	 */
	void setFileName(final String fileName);

	/**
	 * @return the current name of the file
	 */
	String fileName();

	/**
	 * Just checks for the existence of this file with its name and extension in the given {@code directory}.
	 */
	default boolean exists(final String directory) {
		// This adds "/" between directory and name, unlike loadFrom and saveTo. The directory is
		// resolved with fileFromURI, as in saveTo, and repeated separators are collapsed, so a
		// directory that already ends in "/" still resolves to the same file.
		return FileUtils.fileFromURI(directory + "/" + fileName() + extension()).exists();
	}

}
