package org.ow2.util.maven.plugin.xmleditor;

/**
 * One operation on an xml file, built by Maven from an editorOperation element.
 */
public class EditorOperation {

	/**
	 * Name of the operation, "set" being the applied one.
	 */
	private String name = null;

	/**
	 * XPath expression selecting the nodes to edit.
	 */
	private String xmlPath = null;

	/**
	 * Value given to the selected nodes.
	 */
	private String value = null;

	/**
	 * Get the operation name.
	 * 
	 * @return The operation name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the XPath expression.
	 * 
	 * @return The XPath expression.
	 */
	public String getXmlPath() {
		return this.xmlPath;
	}

	/**
	 * Get the value.
	 * 
	 * @return The value.
	 */
	public String getValue() {
		return this.value;
	}

}
