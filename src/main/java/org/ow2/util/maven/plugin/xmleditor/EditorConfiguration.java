package org.ow2.util.maven.plugin.xmleditor;

/**
 * Configuration of one xml file to edit, built by Maven from an editorConfiguration element.
 */
public class EditorConfiguration {

	/**
	 * Archive path holding the xml file, nested archives separated by "!", or null for a plain file.
	 */
	private String filePath = null;

	/**
	 * Xml file on disk, or entry name in the innermost archive of filePath.
	 */
	private String fileName = null;

	/**
	 * Operations to apply on the xml file.
	 */
	private EditorOperation[] editorOperations = null;

	/**
	 * Get the archive path.
	 * 
	 * @return The archive path, or null for a plain file.
	 */
	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * Get the xml file name.
	 * 
	 * @return The xml file name.
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Get the operations to apply.
	 * 
	 * @return The operations to apply.
	 */
	public EditorOperation[] getEditorOperations() {
		return this.editorOperations;
	}

}
