package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link IFileAccessor} of a file on disk.
 */
public class SystemFileAccessor implements IFileAccessor {

	/**
	 * Accessed file.
	 */
	private File file;

	/**
	 * Constructor initializing all attributes.
	 * 
	 * @param file
	 *            Accessed file.
	 */
	public SystemFileAccessor(final File file) {
		this.file = file;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		// A missing file throws FileNotFoundException, read by the delegators as "no content".
		return new FileInputStream(this.file);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(this.file);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor#getTemporaryOutputStream()
	 */
	public OutputStream getTemporaryOutputStream() throws IOException {
		// The temporary file stands in the target's folder, so the rename on close stays on one filesystem.
		final File folder = this.file.getAbsoluteFile().getParentFile();
		return new TemporaryOutputStream(File.createTempFile("SystemFileAccessor", ".data", folder), this.file);
	}

}
