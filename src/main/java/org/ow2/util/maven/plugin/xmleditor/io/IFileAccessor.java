package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface used to do several operations on file.
 */
public interface IFileAccessor {

	/**
	 * Create a new {@link InputStream} used to the target file.
	 * 
	 * @return the created {@link InputStream}.
	 * @throws IOException Unable to read data.
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 * Create a new {@link OutputStream} used to the target file.
	 * 
	 * @return the created {@link OutputStream}.
	 * @throws IOException Unable to write data.
	 */
	public OutputStream getOutputStream() throws IOException;

	/**
	 * Create a new {@link OutputStream} to a temporary file.
	 * 
	 * @return the created {@link OutputStream}.
	 * @throws IOException Unable to write data.
	 */
	public OutputStream getTemporaryOutputStream() throws IOException;

}
