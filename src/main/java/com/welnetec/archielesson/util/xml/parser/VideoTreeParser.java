/*
 * Parses a tree-video XML file through the inherited parsePAC2, using the path kept at
 * construction. Its addListeners override registers the parent's PAC listeners on the given root
 * and adds one more that appends the text of every HitAreas/ColorMap/Structure/Next element to
 * _nextArray. Deconstruct empties and drops the lists, deconstructs each ColorMap, drops the root
 * and then calls the parent's cleanup.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.welnetec.archielesson.util.xml.parser.colormaps.ColorMap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 *  Used by videoTree type interactions to parse .xml treeVideo files
 */

public class VideoTreeParser extends PACParser {
	
	public ArrayList<String> _colorsArray = null;
	/**
	 * Created up front, so the Next listener can append at once; values arrive in document order,
	 * duplicates included, and only Deconstruct empties the list.
	 */
	public ArrayList<String> _nextArray = new ArrayList<String>();
	private RootElement _root;
	private ArrayList<String> _images = null;
	private ArrayList<String> _cuePoints = null;
	private ArrayList<ColorMap> _colorMaps = null;
	public String _xmlUrl;

	public VideoTreeParser(String xmlUrl, String root, Context c)throws IOException{
		
		super(xmlUrl,root,c);
		// Kept so parseTreeVideo can hand the same path to parsePAC2.
		_xmlUrl=xmlUrl;
	}
	
	
    //
    // Parses the tree video file through the base PAC parser
    //

	public void parseTreeVideo() {
		
		super.parsePAC2(_xmlUrl);
		
		
	}
	
	
	@Override
	protected void addListeners(RootElement root){
		// The parent's listeners go on first; the Next listener is then added to the same root.
		super.addPACListeners(root);
		// Stored so Deconstruct can drop the reference.
		_root=root;
		
		// collect the "Next" target of each color map structure
		Element Next = _root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("Next");
		EndTextElementListener NextEndTextListener = new android.sax.EndTextElementListener() {
			@Override
			public void end(String body) {
				_nextArray.add(body);
			}
		};
		Next.setEndTextElementListener(NextEndTextListener);
	
	
	}
	
	
	@Override
	public void Deconstruct() {
		
		if (_colorsArray != null){
			_colorsArray.clear();
			_colorsArray = null;
		}
				
		if (_nextArray != null){
			_nextArray.clear();
			_nextArray = null;
		}
		
		
		if (_images != null){
			_images.clear();
			_images = null;			
		}
		
		if (_cuePoints != null){
			_cuePoints.clear();
			_cuePoints = null;			
		}
	
		if (_colorMaps != null){
			for(int i=0; i<_colorMaps.size();i++){
				// Each map recycles its own bitmap before its slot is nulled and the list is
				// dropped.
				_colorMaps.get(i).Deconstruct();
				_colorMaps.set(i,null);
			}
				_colorMaps.clear();
				_colorMaps = null;			
		}
	
		_root = null;
		super.Deconstruct();
	}
	
	

}
