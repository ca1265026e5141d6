package org.ow2.util.maven.plugin.xmleditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.util.maven.plugin.xmleditor.io.DelegatorZipFileAccessor;
import org.ow2.util.maven.plugin.xmleditor.io.SystemFileAccessor;
import org.ow2.util.maven.plugin.xmleditor.io.TemporaryOutputStream;

/**
 * Runs the edit goal as Maven does: fields set by reflection, then {@link XmlEditorMojo#execute()}.
 */
public class XmlEditorMojoTest {

	/**
	 * Web descriptor with a default namespace and no xml declaration.
	 */
	private static final String WEB_XML = "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
			+ "<display-name>old</display-name></web-app>";

	/**
	 * Folder holding the edited files.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A plain file gets both the element text and the attribute value, non-ASCII text included.
	 */
	@Test
	public void editsPlainFile() throws Exception {
		final File file = this.write("web.xml", WEB_XML.getBytes(StandardCharsets.UTF_8));
		this.run(configuration(null, file.getPath(), operation("set", "/web-app/display-name", "Café"),
				operation("set", "/web-app/@version", "3.0")));
		final byte[] edited = Files.readAllBytes(file.toPath());
		assertEquals("Café", value(edited, "/web-app/display-name"));
		assertEquals("3.0", value(edited, "/web-app/@version"));
	}

	/**
	 * An entry of an archive is changed and the other entries are kept.
	 */
	@Test
	public void editsEntryInArchive() throws Exception {
		final File war = this.write("app.war", zip("index.html", "hello".getBytes(), "WEB-INF/web.xml", WEB_XML.getBytes()));
		this.run(configuration(war.getPath(), "WEB-INF/web.xml", operation("set", "/web-app/display-name", "war")));
		final byte[] edited = Files.readAllBytes(war.toPath());
		assertEquals("war", value(entry(edited, "WEB-INF/web.xml"), "/web-app/display-name"));
		assertArrayEquals("hello".getBytes(), entry(edited, "index.html"));
	}

	/**
	 * An entry of a war inside an ear is changed, the other entries of both being kept.
	 */
	@Test
	public void editsEntryInNestedArchive() throws Exception {
		final byte[] war = zip("WEB-INF/web.xml", WEB_XML.getBytes(), "index.html", "hello".getBytes());
		final File ear = this.write("app.ear", zip("META-INF/application.xml", "<application/>".getBytes(), "web.war", war));
		this.run(configuration(ear.getPath() + "!web.war", "WEB-INF/web.xml", operation("set", "/web-app/display-name", "ear")));
		final byte[] edited = Files.readAllBytes(ear.toPath());
		final byte[] editedWar = entry(edited, "web.war");
		assertEquals("ear", value(entry(editedWar, "WEB-INF/web.xml"), "/web-app/display-name"));
		assertArrayEquals("hello".getBytes(), entry(editedWar, "index.html"));
		assertArrayEquals("<application/>".getBytes(), entry(edited, "META-INF/application.xml"));
	}

	/**
	 * Configurations apply in order, and an operation not named "set" changes nothing.
	 */
	@Test
	public void appliesConfigurationsInOrder() throws Exception {
		final File file = this.write("web.xml", WEB_XML.getBytes());
		this.run(configuration(null, file.getPath(), operation("set", "/web-app/display-name", "first")),
				configuration(null, file.getPath(), operation("set", "/web-app/display-name", "second"),
						operation("remove", "/web-app/@version", "none")));
		final byte[] edited = Files.readAllBytes(file.toPath());
		assertEquals("second", value(edited, "/web-app/display-name"));
		assertEquals("2.5", value(edited, "/web-app/@version"));
	}

	/**
	 * A missing file, a missing entry, a malformed file and an invalid path each fail the build.
	 */
	@Test
	public void failsOnBadInput() throws Exception {
		final byte[] war = zip("index.html", "hello".getBytes());
		final File warFile = this.write("app.war", war);
		final File bad = this.write("bad.xml", "<web-app>".getBytes());
		final File good = this.write("web.xml", WEB_XML.getBytes());
		this.assertFails(configuration(null, new File(this.folder.getRoot(), "none.xml").getPath(),
				operation("set", "/web-app", "x")));
		this.assertFails(configuration(warFile.getPath(), "WEB-INF/web.xml", operation("set", "/web-app", "x")));
		assertArrayEquals(war, Files.readAllBytes(warFile.toPath()));
		this.assertFails(configuration(null, bad.getPath(), operation("set", "/web-app", "x")));
		this.assertFails(configuration(null, good.getPath(), operation("set", "/web-app/[", "x")));
	}

	/**
	 * Writing an entry of a war that the ear lacks adds the war with its entry.
	 */
	@Test
	public void writesEntryOfMissingNestedArchive() throws Exception {
		final File ear = this.write("app.ear", zip("META-INF/application.xml", "<application/>".getBytes()));
		final OutputStream outputStream = new DelegatorZipFileAccessor(new DelegatorZipFileAccessor(new SystemFileAccessor(ear),
				"web.war"), "WEB-INF/web.xml").getOutputStream();
		outputStream.write(WEB_XML.getBytes());
		outputStream.close();
		assertArrayEquals(WEB_XML.getBytes(), entry(entry(Files.readAllBytes(ear.toPath()), "web.war"), "WEB-INF/web.xml"));
	}

	/**
	 * A target that the temporary file cannot replace fails the close, and the target stays.
	 */
	@Test
	public void failsWhenTargetCannotBeReplaced() throws Exception {
		final File target = this.folder.newFolder("target");
		final File kept = this.write("target/kept.xml", WEB_XML.getBytes());
		final OutputStream outputStream = new TemporaryOutputStream(this.folder.newFile(), target);
		outputStream.write(WEB_XML.getBytes());
		try {
			outputStream.close();
			fail("IOException expected");
		} catch (final IOException e) {
			assertTrue(kept.exists());
		}
	}

	/**
	 * Run the goal and expect it to fail.
	 * 
	 * @param editorConfiguration
	 *            The only configuration.
	 */
	private void assertFails(final EditorConfiguration editorConfiguration) throws Exception {
		try {
			this.run(editorConfiguration);
			fail("MojoExecutionException expected");
		} catch (final MojoExecutionException e) {
			// Expected.
		}
	}

	/**
	 * Run the goal on the given configurations.
	 * 
	 * @param editorConfigurations
	 *            Configurations to apply.
	 */
	private void run(final EditorConfiguration... editorConfigurations) throws Exception {
		final XmlEditorMojo mojo = new XmlEditorMojo();
		setField(AbstractXmlEditorMojo.class, mojo, "editorConfigurations", editorConfigurations);
		mojo.execute();
	}

	/**
	 * Write a file in the temporary folder.
	 * 
	 * @param name
	 *            File name.
	 * @param content
	 *            File content.
	 * @return The written file.
	 */
	private File write(final String name, final byte[] content) throws Exception {
		final File file = new File(this.folder.getRoot(), name);
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * Build a configuration as Maven does.
	 * 
	 * @param filePath
	 *            Archive path, or null.
	 * @param fileName
	 *            Xml file or entry name.
	 * @param editorOperations
	 *            Operations.
	 * @return The configuration.
	 */
	private static EditorConfiguration configuration(final String filePath, final String fileName,
			final EditorOperation... editorOperations) throws Exception {
		final EditorConfiguration editorConfiguration = new EditorConfiguration();
		setField(EditorConfiguration.class, editorConfiguration, "filePath", filePath);
		setField(EditorConfiguration.class, editorConfiguration, "fileName", fileName);
		setField(EditorConfiguration.class, editorConfiguration, "editorOperations", editorOperations);
		return editorConfiguration;
	}

	/**
	 * Build an operation as Maven does.
	 * 
	 * @param name
	 *            Operation name.
	 * @param xmlPath
	 *            XPath expression.
	 * @param value
	 *            Value.
	 * @return The operation.
	 */
	private static EditorOperation operation(final String name, final String xmlPath, final String value) throws Exception {
		final EditorOperation editorOperation = new EditorOperation();
		setField(EditorOperation.class, editorOperation, "name", name);
		setField(EditorOperation.class, editorOperation, "xmlPath", xmlPath);
		setField(EditorOperation.class, editorOperation, "value", value);
		return editorOperation;
	}

	/**
	 * Set a private field, as Maven does.
	 * 
	 * @param type
	 *            Class declaring the field.
	 * @param object
	 *            Object to set.
	 * @param name
	 *            Field name.
	 * @param value
	 *            Field value.
	 */
	private static void setField(final Class<?> type, final Object object, final String name, final Object value) throws Exception {
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/**
	 * Build an archive.
	 * 
	 * @param namesAndContents
	 *            Entry names, each followed by its content.
	 * @return The archive bytes.
	 */
	private static byte[] zip(final Object... namesAndContents) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ZipOutputStream zos = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zos.putNextEntry(new ZipEntry((String) namesAndContents[i]));
			zos.write((byte[]) namesAndContents[i + 1]);
			zos.closeEntry();
		}
		zos.close();
		return bytes.toByteArray();
	}

	/**
	 * Read an entry of an archive.
	 * 
	 * @param archive
	 *            Archive bytes.
	 * @param name
	 *            Entry name.
	 * @return The entry content.
	 */
	private static byte[] entry(final byte[] archive, final String name) throws Exception {
		final ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(archive));
		for (ZipEntry zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry()) {
			if (zipEntry.getName().equals(name)) {
				return zis.readAllBytes();
			}
		}
		throw new AssertionError("No entry " + name);
	}

	/**
	 * Evaluate an XPath expression on an xml content parsed as the goal parses it.
	 * 
	 * @param xml
	 *            Xml bytes.
	 * @param xmlPath
	 *            XPath expression.
	 * @return The selected value.
	 */
	private static String value(final byte[] xml, final String xmlPath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xmlPath,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)));
	}
}
