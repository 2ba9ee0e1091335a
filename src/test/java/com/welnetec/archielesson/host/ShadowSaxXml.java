package com.welnetec.archielesson.host;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stands in for Android's native Expat behind android.util.Xml.parse(InputStream, Encoding,
 * ContentHandler), which Robolectric does not load: the JDK's namespace-aware SAX parser feeds the
 * same ContentHandler (the app's parsers hand it android.sax.RootElement handlers).
 */
@Implements(Xml.class)
public class ShadowSaxXml {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
		XMLReader reader;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);
			factory.setNamespaceAware(true);
			reader = factory.newSAXParser().getXMLReader();
		} catch (Exception e) {
			throw new SAXException(e);
		}
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
