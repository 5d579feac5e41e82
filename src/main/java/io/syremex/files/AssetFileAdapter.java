package io.syremex.files;

import io.syremex.api.Files;
import io.syremex.log.Logger;
import io.syremex.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * For creating your own asset
 */
public abstract class AssetFileAdapter<T> implements AssetFile<T> {

	/**
	 * Null until setFileName is called.
	 */
	private String fileName;
	/**
	 * Recorded by loadFrom and used by save() as the target directory.
	 */
	private String fromDir;

	// if app crashes in the middle of writing, the source file is corrupted or missing
	// only safely saved (via a temporary file) if explicitly demanded
	private boolean safeSave = false;

	/**
	 * Returns this, cast to T, so the call can be chained.
	 */
	@SuppressWarnings("unchecked")
	public T safeSave(boolean value) {
		this.safeSave = value;
		return (T) this;
	}

	/**
	 *  Tries to load {@link #fileName()} + {@link #extension()} from {@code fromDir} synchronously.<br>
	 *  Errors are logged, {@code this} is returned in any case.
	 *
	 *  @param fromDir URI or direct path to the directory the file shall be loaded from.
	 *  {@code fromDir + fileName() + extension()} needs to be true.
	 */
	@Override
	public T loadFrom (Files files, String fromDir) {
		// Any failure is logged and swallowed, including a missing file or a bad format. The
		// caller gets this back either way and cannot tell a failed load from a successful one.
		try(DataFile file = new DataFile().setForReading(files.open(fromDir + fileName() + extension()))){
			file.read(this);
		} catch (Exception e) {
			Logger.trace(e);
		}
		// Stored even when the load failed, so a later save() still writes to this directory.
		this.fromDir = fromDir;
		return (T) this;
	}

	@Override
	public boolean saveTo(Files files, String toDir){
		String fileName = fileName() + extension();
		File f = FileUtils.fileFromURI(safeSave ? toDir + fileName + "_" + Strings.randomToken(3)+".tmp" : toDir + fileName);
		boolean success = false;
		// A folder that does not exist gives no stream.
		OutputStream out = files.write(f);
		if(out == null) return false;
		try(DataFile file = new DataFile().setForWriting(out)){
			file.write(this);
			success = true;
		} catch (IOException e) {
			Logger.trace(e);
		}
		if(success && safeSave){
			// The target is resolved with fileFromURI, like the temp file. The temp file is deleted
			// only after a successful copy, so a failed copy leaves it behind.
			success = FileUtils.copy(f, FileUtils.fileFromURI(toDir + fileName() + extension()));
			if(success) FileUtils.delete(f);
		}
		return success;
	}

	@Override
	public void save() {
		// Only saves after loadFrom has recorded a non-empty directory; otherwise it does nothing.
		if(fromDir != null && !fromDir.isEmpty()) saveTo(fromDir);
	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String fileName(){
		return fileName;
	}

}
