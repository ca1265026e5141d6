package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * Class allowing to save data from local to final file.
 * 
 */
public class DelegatorOutputStream extends FileOutputStream {

	/**
	 * Used to change used buffer size instead of writing one byte at once.
	 */
	private static final int BUFFER_SIZE = 0x2000;

	/**
	 * {@link DelegatorFileAccessor} used to do operation on accessing file.
	 */
	private DelegatorFileAccessor delegatorFileAccessor;

	/**
	 * Temporary file used if another {@link OutputStream} request.
	 */
	private File temporaryFile;

	/**
	 * Constructor used to initialize attributes for {@link IFileAccessor#getOutputStream()}.
	 * 
	 * @param delegatorFileAccessor
	 *            {@link DelegatorFileAccessor} used to do operation on accessing file.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	public DelegatorOutputStream(final DelegatorFileAccessor delegatorFileAccessor) throws IOException {
		// Opens the local copy for overwrite, truncating it. Every flush and close then pushes the
		// whole copy to the parent.
		super(delegatorFileAccessor.getDelegatorFile());
		this.delegatorFileAccessor = delegatorFileAccessor;
		this.temporaryFile = null;
	}

	/**
	 * Constructor used to initialize attributes for {@link IFileAccessor#getTemporaryOutputStream()}.
	 * 
	 * @param delegatorFileAccessor
	 *            {@link DelegatorFileAccessor} used to do operation on accessing file.
	 * @param temporaryFile
	 *            Temporary file used to write data.
	 * @throws FileNotFoundException
	 *             Unable to find.
	 */
	public DelegatorOutputStream(final DelegatorFileAccessor delegatorFileAccessor, final File temporaryFile) throws FileNotFoundException {
		// Writes go only to the given temporary file; the parent and the local copy stay untouched
		// until close.
		super(temporaryFile);
		this.delegatorFileAccessor = delegatorFileAccessor;
		this.temporaryFile = temporaryFile;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FileOutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		// In local mode every flush rewrites the parent with the full local copy, so each flush
		// repeats the whole upload. A temporary-file stream only flushes to disk.
		super.flush();
		// If some data are written and we are not in temporary creation.
		if (this.temporaryFile == null) {
			// Write data from local file to parent.
			this.delegatorFileAccessor.doWrite();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FileOutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// super.flush is used instead of flush, so the content is not pushed once here and then a
		// second time below.
		super.flush();
		super.close();
		// If we are in temporary creation
		if (this.temporaryFile != null) {
			// Write temporary file as final file content
			this.delegatorFileAccessor.doWrite(this.temporaryFile);
		} else {
			// Write data from local file to parent.
			this.delegatorFileAccessor.doWrite();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() {
		// Only temporary-file mode owns a file to remove; the local copy belongs to the accessor.
		if (this.temporaryFile != null) {
			this.temporaryFile.delete();
		}
	}

}
