package org.ow2.util.maven.plugin.xmleditor;

/**
 * Maven goal editing xml files. All the work is done by {@link AbstractXmlEditorMojo#execute()}.
 * 
 * @goal edit
 */
public class XmlEditorMojo extends AbstractXmlEditorMojo {

}
