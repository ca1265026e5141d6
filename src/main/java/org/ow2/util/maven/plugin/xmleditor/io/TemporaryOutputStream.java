package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * This class saved data in temporary file and need to be saved in original file location.
 * 
 */
public class TemporaryOutputStream extends FileOutputStream {

	/**
	 * Original file to copy temporary file data.
	 */
	private File file;

	/**
	 * Temporary file used to write data.
	 */
	private File temporaryFile;

	/**
	 * Data goes to temporaryFile; the target file is replaced only on close.
	 */
	public TemporaryOutputStream(final File temporaryFile, final File file) throws FileNotFoundException {
		super(temporaryFile);
		this.temporaryFile = temporaryFile;
		this.file = file;
	}

	@Override
	public void close() throws IOException {
		// The stream is closed first so all bytes are on disk before the temporary file replaces the
		// target. A failed move throws and leaves the target as it was.
		super.close();
		Files.move(this.temporaryFile.toPath(), this.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	protected void finalize() {
		// After a successful move the temporary path no longer exists, so this delete only
		// matters when close was never reached.
		this.temporaryFile.delete();
	}

}
