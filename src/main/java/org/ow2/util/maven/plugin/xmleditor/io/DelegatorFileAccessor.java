package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Tool used by {@link IFileAccessor} to accessing facility.
 *
 */
public class DelegatorFileAccessor implements IFileAccessor {

	/**
	 * Size of one buffer instead of reading and writing one byte at once.
	 */
	private static final int BUFFER_SIZE = 0x2000;

	/**
	 * Local File used to be delegate to final file.
	 */
	private File delegatorFile;

	/**
	 * {@link IFileAccessor} used to final saving.
	 */
	private IFileAccessor parentFileAccessor;

	/**
	 * Constructor used to initialize all attributes.
	 * 
	 * @param parentFileAccessor
	 *            {@link IFileAccessor} used to final saving.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	public DelegatorFileAccessor(final IFileAccessor parentFileAccessor) throws IOException {
		// A FileNotFoundException from the parent is not an error: the accessor starts with no
		// local copy, and getInputStream throws until something has been written.
		InputStream inputStream = null;
		try {
			inputStream = parentFileAccessor.getInputStream();
		} catch (final FileNotFoundException fnfe) {
		}
		this.initDelegatorFileAccessor(parentFileAccessor, inputStream);
	}

	/**
	 * Constructor used to initialize all attributes.
	 * 
	 * This constructor need to know the input stream to copy content in temporary and delegator file.
	 * 
	 * @param parentFileAccessor
	 *            {@link IFileAccessor} used to final saving.
	 * @param inputStream
	 *            Initial input file to create temporary and delegator file.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	protected DelegatorFileAccessor(final IFileAccessor parentFileAccessor, final InputStream inputStream) throws IOException {
		this.initDelegatorFileAccessor(parentFileAccessor, inputStream);
	}

	/**
	 * This is a private method used to initialize all attributes.
	 * 
	 * This method is used in constructor.
	 * 
	 * @param parentFileAccessor
	 *            {@link IFileAccessor} used to final saving.
	 * @param inputStream
	 *            Initial input file to create temporary and delegator file.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	private void initDelegatorFileAccessor(final IFileAccessor parentFileAccessor, final InputStream inputStream) throws IOException {
		// The parent content is copied once into a temporary file. All reads and writes then work
		// on that copy, and changes reach the parent only through doWrite. A null stream leaves
		// delegatorFile null.
		if (inputStream == null) {
			this.delegatorFile = null;
		} else {
			this.delegatorFile = File.createTempFile("DelegatorFileAccessor", ".data");
			final byte[] buf = new byte[BUFFER_SIZE];
			final OutputStream outputStream = new FileOutputStream(this.delegatorFile);
			int read = inputStream.read(buf);
			while (read != -1) {
				outputStream.write(buf, 0, read);
				read = inputStream.read(buf);
			}
			inputStream.close();
			outputStream.close();
		}
		this.parentFileAccessor = parentFileAccessor;
	}

	/**
	 * Write data from local file to parent using {@link IFileAccessor}.
	 * 
	 * @param parentFileAccessor
	 *            {@link IFileAccessor} to local file.
	 * @param inputStream
	 *            Local {@link InputStream} used to write in parent {@link IFileAccessor}.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	protected void writeToParent(final IFileAccessor parentFileAccessor, final InputStream inputStream) throws IOException {
		// Copies the whole local stream into a fresh output stream of the parent, then closes both.
		// Subclasses override this to change how the bytes are stored in the parent.
		final OutputStream parentOutputStream = parentFileAccessor.getOutputStream();
		final byte[] buf = new byte[BUFFER_SIZE];
		int read = inputStream.read(buf);
		while (read != -1) {
			parentOutputStream.write(buf, 0, read);
			read = inputStream.read(buf);
		}
		inputStream.close();
		parentOutputStream.close();
	}

	/**
	 * Write local file to final target.
	 * 
	 * @throws IOException
	 *             When I/Os issues.
	 */
	protected final void doWrite() throws IOException {
		// Sends the current local copy to the parent. This runs on every flush and close of a
		// DelegatorOutputStream opened by getOutputStream.
		this.writeToParent(this.parentFileAccessor, new FileInputStream(this.delegatorFile));
	}

	/**
	 * Write temporary file to final target.
	 * 
	 * @param temporaryFile
	 *            Temporary file used to save data.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	protected final void doWrite(final File temporaryFile) throws IOException {
		// Use private method to write temporary file to parent.
		this.writeToParent(this.parentFileAccessor, new FileInputStream(temporaryFile));

		// Save this new file to local file, in place of the old one. A parent that had no content
		// has no local file yet.
		if (this.delegatorFile == null) {
			this.delegatorFile = File.createTempFile("DelegatorFileAccessor", ".data");
		}
		Files.move(temporaryFile.toPath(), this.delegatorFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		// Absent content is reported as a missing file, which the constructor and
		// DelegatorZipFileAccessor treat as "nothing yet".
		if (this.delegatorFile == null) {
			throw new FileNotFoundException();
		}
		return new DelegatorInputStream(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		// When the parent had no content, the local copy is created here on first write, so a new
		// file or entry can be produced.
		if (this.delegatorFile == null) {
			this.delegatorFile = File.createTempFile("DelegatorFileAccessor", ".data");
		}
		return new DelegatorOutputStream(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor#getTemporaryOutputStream()
	 */
	public OutputStream getTemporaryOutputStream() throws IOException {
		// Writes go to a separate temporary file. On close it is pushed to the parent and then
		// replaces the local copy, so until then getInputStream still returns the old content.
		return new DelegatorOutputStream(this, File.createTempFile("DelegatorFileAccessor", ".data"));
	}

	/**
	 * Get saved local file.
	 * 
	 * @return The saved local file.
	 */
	protected File getDelegatorFile() {
		return this.delegatorFile;
	}

	/**
	 * Get parent {@link IFileAccessor}.
	 * 
	 * @return Parent {@link IFileAccessor}.
	 */
	public IFileAccessor getParentFileAccessor() {
		return this.parentFileAccessor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() {
		this.delegatorFile.delete();
	}

}
