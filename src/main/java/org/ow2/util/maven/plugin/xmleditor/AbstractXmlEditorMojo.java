package org.ow2.util.maven.plugin.xmleditor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.ow2.util.maven.plugin.xmleditor.io.DelegatorZipFileAccessor;
import org.ow2.util.maven.plugin.xmleditor.io.IFileAccessor;
import org.ow2.util.maven.plugin.xmleditor.io.SystemFileAccessor;
import org.w3c.dom.Document;

/**
 * Add operation on xml files. This plugin allows you modify values in specified xml file.
 *
 */
public abstract class AbstractXmlEditorMojo extends AbstractMojo {

	/**
	 * The Maven Project.
	 * 
	 * @parameter default-value="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject mavenProject;

	/**
	 * Array of all editor configurations to apply.
	 * 
	 * @parameter
	 * @required
	 */
	private EditorConfiguration[] editorConfigurations = null;

	/**
	 * Serializes the whole document to the writer as indented XML 1.0 with a declaration. The
	 * writer is not closed here.
	 */
	public static void writeDocumentTo(final Document document, final Writer writer) throws TransformerException {
		// Initialisation
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		final Properties outputProperties = new Properties();
		outputProperties.put(OutputKeys.METHOD, "xml");
		outputProperties.put(OutputKeys.VERSION, "1.0");
		outputProperties.put(OutputKeys.ENCODING,"ISO-8859-1");
		outputProperties.put(OutputKeys.STANDALONE, "yes");
		outputProperties.put(OutputKeys.INDENT, "yes");
		outputProperties.put(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperties(outputProperties);
	
		// We set as input a DOMSource object and the outputStream as output
		final Source input = new DOMSource(document);
		final Result output = new StreamResult(writer);
	
		// That's all, folks !
		transformer.transform(input, output);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.maven.plugin.Mojo#execute()
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		// Each configuration is handled in full before the next one: the file is located, parsed,
		// edited and written back. The first failure stops the run with a MojoExecutionException.
		for (final EditorConfiguration editorConfiguration : this.editorConfigurations) {
			String filePath = editorConfiguration.getFilePath();
			IFileAccessor fileAccessor;
			try {
				// Without a path, fileName is taken as a plain file on disk.
				if (filePath == null) {
					fileAccessor = new SystemFileAccessor(new File(editorConfiguration.getFileName()));
				} else {
					// "!" separates nested archives. The first part is a file on disk, each later
					// part is an entry inside the previous archive, and fileName is the entry in
					// the innermost one. Example: "a.ear!b.war" with fileName "WEB-INF/web.xml"
					// gives file a.ear, then entry b.war, then entry WEB-INF/web.xml.
					final String[] filePaths = filePath.split("!");
					fileAccessor = new SystemFileAccessor(new File(filePaths[0]));
					for (int i = 1; i < filePaths.length; i++) {
						fileAccessor = new DelegatorZipFileAccessor(fileAccessor, filePaths[i]);
					}
					fileAccessor = new DelegatorZipFileAccessor(fileAccessor, editorConfiguration.getFileName());
				}
			} catch (final IOException e) {
				e.printStackTrace();
				throw new MojoExecutionException("Accessing xml file issue", e);
			}
			try {
				final DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	
				final InputStream inputStream = fileAccessor.getInputStream();
				final XMLEditor xmlEditor;
				try {
					xmlEditor = new XMLEditor(db.parse(inputStream));
				} finally {
					inputStream.close();
				}
				for (final EditorOperation editorOperation : editorConfiguration.getEditorOperations()) {
					// Only operations named "set" are applied; any other name is ignored without
					// notice.
					if (editorOperation.getName().equals("set")) {
						xmlEditor.set(editorOperation.getXmlPath(), editorOperation.getValue());
					}
				}
	
				// Closing the writer closes the accessor's stream, and that close is what carries
				// the edited bytes back up through every enclosing archive to the disk file.
				// The bytes follow the encoding that writeDocumentTo declares: the document's own, else
				// ISO-8859-1.
				final String encoding = xmlEditor.getDocument().getXmlEncoding();
				final Writer writer = new OutputStreamWriter(fileAccessor.getOutputStream(), encoding == null ? "ISO-8859-1" : encoding);
				writeDocumentTo(xmlEditor.getDocument(), writer);
				writer.close();
			} catch (final Exception e) {
				e.printStackTrace();
				throw new MojoExecutionException("Unable to work with xml file", e);
			}
		}
	}
}
