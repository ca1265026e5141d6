package org.ow2.util.maven.plugin.xmleditor;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Editor setting values in an xml {@link Document}.
 */
public class XMLEditor {

	/**
	 * Edited document.
	 */
	private Document document;

	/**
	 * Constructor initializing all attributes.
	 * 
	 * @param document
	 *            Document to edit.
	 */
	public XMLEditor(final Document document) {
		this.document = document;
	}

	/**
	 * Give a value to every node selected by an XPath expression: an element's text or an attribute's value.
	 * 
	 * @param xmlPath
	 *            XPath expression selecting the nodes.
	 * @param value
	 *            Value to set.
	 * @throws XPathExpressionException
	 *             When the expression is invalid or does not give a node set.
	 */
	public void set(final String xmlPath, final String value) throws XPathExpressionException {
		final NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xmlPath, this.document,
				XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			nodes.item(i).setTextContent(value);
		}
	}

	/**
	 * Get the edited document.
	 * 
	 * @return The edited document.
	 */
	public Document getDocument() {
		return this.document;
	}

}
