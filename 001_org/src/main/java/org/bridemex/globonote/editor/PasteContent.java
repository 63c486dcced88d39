/*
 * Carries pasted note markup together with the id of the folder it was copied from.
 * rebaseReferences parses the markup and finds images and file links that point into the source
 * folder. It copies each referenced file into the target folder under a unique name and rewrites
 * references whose name changed. Any failure returns the markup unchanged.
 */
package org.bridemex.globonote.editor;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.util.DataConverter;
import org.bridemex.util.FileUtil;
import org.xml.sax.InputSource;

public class PasteContent  {
    private static Logger logger = Logger.getLogger(GNoteEditorKit.class);

    private String content;

    private int folderId;

    public PasteContent(int folderId, String content) {
	this.folderId = folderId;
	this.content = content;
    }

    /**
     * Example: an img src "gndb:pic.png" from folder 3 pasted into folder 7 copies pic.png from
     * folder 3's path into folder 7's path; if getUniqueFile returns another name, the src is
     * rewritten to it.
     */
    public final String rebaseReferences(final int toFolderId) {
	if (folderId == toFolderId)
	    return content;
	try {
	    DocumentBuilderFactory domFactory =
		DocumentBuilderFactory.newInstance();
	    // no external entities in pasted content
	    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    domFactory.setExpandEntityReferences(false);
	    DocumentBuilder builder = domFactory.newDocumentBuilder();
	    StringReader sr = new StringReader(content);
	    Document doc = builder.parse(new InputSource(sr));
	    XPathFactory factory = XPathFactory.newInstance();
	    XPath xpath = factory.newXPath();
	    // Selects img nodes whose src starts with "gndb:" and a nodes whose href starts with
	    // "gndb:file:".
	    XPathExpression expr = xpath.compile("//img[@src[starts-with(.,'gndb:')]]|"+
						  "//a[@href[starts-with(.,'gndb:file:')]]");
	    NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
	    int length = nodes.getLength();
	    if (length == 0) {
		return content;
	    }
	    logger.debug("Copy and paste found " + length + " img/a nodes");
	    boolean needRewrite = false;
	    for (int i = 0; i < length; i++) {
		Node item = nodes.item(i);
		Node ref;
		String prefix = "gndb:";
		// A node without src is an a node, so the longer "gndb:file:" prefix is stripped from its
		// href.
		if ((ref = item.getAttributes().getNamedItem(HtmlTag.HtmlAttribute.SRC.toString())) == null) {
		    ref = item.getAttributes().getNamedItem(HtmlTag.HtmlAttribute.HREF.toString());
		    prefix = "gndb:file:";
		    if (ref == null) {
			continue;
		    }
		}
		String value = ref.getNodeValue();
		File oldFolder = new File(AppContext.getNotePath(folderId) + File.separator);
		File oldFile = new File(new String(AppContext.getNotePath(folderId)
						   + File.separator + value.substring(prefix.length())));
		// Canonical paths reject values such as "../x" that would resolve outside the source
		// folder.
		if (!isInsideFolder(oldFolder, oldFile)) {
		    logger.warn("Reference outside of note folder ignored: " + value);
		    continue;
		}
		File newFile = new File(AppContext.getNotePath(toFolderId) + File.separator +
					oldFile.getName());
		newFile = FileUtil.getUniqueFile(newFile);
		// mkdir creates only the last directory level.
		newFile.getParentFile().mkdir();
		// The file is copied whether or not its name changed; only a reference that differs from the new name needs rewriting.
		if (!newFile.getName().equals(value.substring(prefix.length()))) {
		    ref.setNodeValue(prefix + newFile.getName());
		    needRewrite = true;
		}
		FileUtil.copyFile(oldFile, newFile);
	    }
	    if (needRewrite) {
		// create String from doc tree
		return DataConverter.documentToString(doc);
	    } else
		return content;
	} catch (Exception e) {
	    logger.warn("Cannot process reference files", e);
	    return content;
	}
    }

    /**
     * The appended separator stops a folder "/a/b" from matching a file under "/a/bc".
     */
    private static boolean isInsideFolder(final File folder, final File file)
	throws IOException
    {
	String folderPath = folder.getCanonicalPath();
	if (!folderPath.endsWith(File.separator))
	    folderPath = folderPath + File.separator;
	return file.getCanonicalPath().startsWith(folderPath);
    }
}
