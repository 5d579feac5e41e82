package io.syremex.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access. Each open and write has File, path and path-plus-directory forms. open(File)
 * declares IOException, but the String forms declare plain Exception, so callers of those need a
 * broader catch. The write methods declare no checked exceptions. setInternalDir takes a String,
 * while internalDir() returns a File.
 */
public interface Files {

  /**
   * Returns internally set directory
   * */
  File internalDir();

  /**
   * Opens {@link InputStream} for a system-specific file.
   *
   * @param file system-specific file to get InputStream for
   * @return resulting InputStream to read from
   * */
  InputStream open(File file) throws IOException;

  /**
   * Opens {@link InputStream} for a path-based, environment specific file.
   * @param path file path to get InputStream by
   *
   * @return resulting InputStream to read from
   * */
  InputStream open(String path) throws Exception;

  /**
   * Opens {@link InputStream} for a path-based, environment specific file.
   *
   * @param path file path to get InputStream by
   * @param dir directory to get the file from.
   * @return resulting InputStream to read from
   * */
  InputStream open(String path, String dir) throws Exception;

  /**
   * Override directory which would be used by {@link #open(String, String)} method if the PathDir variant is used
   *
   * @param internalDir directory that would be set as interior
   * */
  void setInternalDir(String internalDir);

  /**
   * Returns {@link OutputStream} which accesses provided file
   * @param file file for writing process
   * */
  OutputStream write(File file);

  /**
   * Returns {@link OutputStream} which accesses provided file.
   * @param path path to file for writing process
   * */
  OutputStream write(String path);

  /**
   * Returns {@link OutputStream} which accesses provided file.
   *
   * @param path path to file for writing process
   * @param dir directory to set file as current.
   * */
  OutputStream write(String path, String dir);
}
