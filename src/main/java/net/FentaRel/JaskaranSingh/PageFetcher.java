/*
 * Turns a feed url into text, the text into a DOM, and a DOM element into one child's text;
 * callers chain fetchXml, parseDocument and getValue, and each step reports failure as null or an
 * empty string instead of throwing.
 */
package net.FentaRel.JaskaranSingh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the media server's XML feeds. fetchXml returns null when the server can't be reached,
 * which the callers take as a network error.
 */
public class PageFetcher {

	public String fetchXml(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// An error page such as "404 Not Found" is returned as text: the callers check for it.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copyStream(in, out);
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Any IOException, such as an unknown host or a refused connection, becomes null.
			return null;
		}
	}

	public Document parseDocument(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Text that is not well-formed XML, an HTML error page for example, gives null rather
			// than a parse exception.
			return null;
		}
	}

	public String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants, so the first match at any depth wins; a
		// missing tag gives an empty string, never null.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
