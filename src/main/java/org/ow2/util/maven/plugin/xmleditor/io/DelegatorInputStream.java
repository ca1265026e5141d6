package org.ow2.util.maven.plugin.xmleditor.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Class allowing to read data from the local delegator file.
 */
public class DelegatorInputStream extends FileInputStream {

	/**
	 * {@link DelegatorFileAccessor} used to do operation on accessing file.
	 */
	private DelegatorFileAccessor delegatorFileAccessor;

	/**
	 * Constructor initializing all attributes.
	 * 
	 * @param delegatorFileAccessor
	 *            {@link DelegatorFileAccessor} to do operation on accessing file.
	 * @throws FileNotFoundException
	 *             Unable to find.
	 */
	public DelegatorInputStream(final DelegatorFileAccessor delegatorFileAccessor) throws FileNotFoundException {
		// Reads the accessor's local copy directly; nothing is read from the parent here.
		super(delegatorFileAccessor.getDelegatorFile());
		this.delegatorFileAccessor = delegatorFileAccessor;
	}

}
