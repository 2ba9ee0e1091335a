/*
 * Turns a menu XML document into a list of chapter nodes, one per item under component/data/main,
 * each carrying the item's title and attributes plus a sub-node for each item nested directly
 * inside it.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welnetec.archielesson.util.xml.xmlNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public final class MenuXMLParser extends AndroidSaxXMLParser {
		
    public MenuXMLParser(String xmlUrl, Context c) throws IOException{
    	 super(xmlUrl, c);
    }
      
    public List<xmlNode> parse() {
      // Declared final so the listeners below can share it; it holds whichever chapter is
      // currently open.
      final xmlNode currentChapter = new xmlNode("");
      
      RootElement root = new RootElement("component");
 
      final List<xmlNode> chapters = new ArrayList<xmlNode>();
      
      Element item = root.getChild("data").getChild("main").getChild("item");
      item.setStartElementListener(new StartElementListener(){

			public void start(Attributes attributes) {					
				currentChapter.myName = attributes.getValue("title");
				// Set the attributes on the main item of the chapter
				currentChapter.setAttributes(attributes);
			}
      });
      
      item.setEndElementListener(new EndElementListener() {
       		public void end() {
       			// Stores the result of copy() because currentChapter is cleared right after and
       			// filled again by the next chapter.
       			chapters.add(currentChapter.copy());
       			currentChapter.clear();
       		}
      });
      
      // Only one level of nesting is read: items inside a sub-item get no listener and are
      // dropped. Two main items with 2 and 1 sub-items give two chapters with 2 and 1 sub-nodes.
      item.getChild("item").setStartElementListener(new StartElementListener() {			

			public void start(Attributes attributes) {
				xmlNode currentSubChapter = new xmlNode(attributes.getValue("title"));		
				currentSubChapter.setAttributes(attributes);
				currentChapter.mySubNodes.add(currentSubChapter);
			}
 
      });
      
      try {
        Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        
      } catch (Exception e) {
        // Any I/O or parse error becomes a RuntimeException, so callers never receive a partial
        // list.
        throw new RuntimeException(e);
      }
 
      return chapters;
    }
}
