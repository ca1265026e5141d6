package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Tool used by {@link IFileAccessor} to accessing facility.
 *
 */
public class DelegatorZipFileAccessor extends DelegatorFileAccessor implements IFileAccessor {
	/**
	 * Size of one buffer instead of reading and writing one byte at once.
	 */
	private static final int BUFFER_SIZE = 0x2000;

	/**
	 * Name of {@link ZipEntry} used to detect the file in archive file.
	 */
	private String fileName;

	/**
	 * Search in archive parent {@link InputStream} the entry {@link ZipEntry}.
	 * @param parentFileAccessor {@link IFileAccessor} corresponding to archive file.
	 * @param fileName Name of {@link ZipEntry} used to detect the file in archive file.
	 * @return {@link InputStream} corresponding to matched {@link ZipEntry}.
	 * @throws IOException When I/Os issues.
	 */
	private static InputStream getInputStream(final IFileAccessor parentFileAccessor, final String fileName) throws IOException {
		// Returns the ZipInputStream positioned at the named entry. It returns null if the parent
		// has no content or no such entry, and null makes the accessor start empty.
		InputStream parentInputStream;
		try {
			parentInputStream = parentFileAccessor.getInputStream();
		} catch (final FileNotFoundException fnfe) {
			return null;
		}
		final ZipInputStream zis = new ZipInputStream(parentInputStream);
		ZipEntry zipEntry = zis.getNextEntry();
		if (zipEntry == null) {
			zis.close();
			return null;
		}
		// Entry names must match exactly, including directory prefix and case.
		while (!zipEntry.getName().equals(fileName)) {
			zipEntry = zis.getNextEntry();
			if (zipEntry == null) {
				zis.close();
				return null;
			}
		}
		return zis;
	}

	/**
	 * Constructor used to initialize all attributes.
	 * 
	 * @param parentFileAccessor
	 *            {@link IFileAccessor} corresponding to archive file.
	 * @param fileName
	 *            Name of {@link ZipEntry} used to detect the file in archive file.
	 * 
	 * @throws ZipException
	 *             When archive issues.
	 * @throws IOException
	 *             When I/Os issues.
	 */
	public DelegatorZipFileAccessor(final IFileAccessor parentFileAccessor, final String fileName) throws ZipException, IOException {
		// The superclass constructor copies the entry content into the local temporary file and
		// closes the archive stream.
		super(parentFileAccessor, getInputStream(parentFileAccessor, fileName));
		this.fileName = fileName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ow2.util.maven.plugin.xmleditor.io.DelegatorFileAccessor#writeToParent(org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor, java.io.InputStream)
	 */
	@Override
	protected void writeToParent(final IFileAccessor parentFileAccessor, final InputStream localFileInputStream) throws IOException {
		// Rebuilds the whole archive into the parent's temporary output. Entries are copied in
		// order, the matching one is replaced by the local content, and the parent is updated when
		// the zip stream closes.
		final ZipOutputStream zos = new ZipOutputStream(parentFileAccessor.getTemporaryOutputStream());
		InputStream parentInputStream = null;
		try {
			parentInputStream = parentFileAccessor.getInputStream();
		} catch (final FileNotFoundException fnfe) {
		}

		final byte[] buf = new byte[BUFFER_SIZE];
		boolean fileFound = false;
		if (parentInputStream != null) {
			final ZipInputStream zis = new ZipInputStream(parentInputStream);
			ZipEntry zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				InputStream inputStream;
				final boolean replaceZipFile = zipEntry.getName().equals(this.fileName);
				if (!replaceZipFile) {
					inputStream = zis;
				} else {
					// A fresh entry drops the old size, CRC and compressed size, which would not
					// match the new content.
					zipEntry = new ZipEntry(this.fileName);
					inputStream = localFileInputStream;
					fileFound = true;
				}
				zos.putNextEntry(zipEntry);
				int read = inputStream.read(buf);
				while (read != -1) {
					zos.write(buf, 0, read);
					read = inputStream.read(buf);
				}
				if (replaceZipFile) {
					inputStream.close();
				} else {
					zis.closeEntry();
				}
				zos.closeEntry();
				zipEntry = zis.getNextEntry();
			}
			zis.close();
		}
		// If the entry was not in the archive, or the parent had no content, the entry is appended
		// at the end.
		if (!fileFound) {
			final ZipEntry zipEntry = new ZipEntry(this.fileName);
			zos.putNextEntry(zipEntry);
			int read = localFileInputStream.read(buf);
			while (read != -1) {
				zos.write(buf, 0, read);
				read = localFileInputStream.read(buf);
			}
			localFileInputStream.close();
			zos.closeEntry();
		}
		// Closing the zip stream closes the temporary stream, which moves the new archive over the
		// parent's copy and pushes it further up.
		zos.close();
	}
}
