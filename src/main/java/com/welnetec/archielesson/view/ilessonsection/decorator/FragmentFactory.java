/*
 * Maps a lesson section type string to the point-and-click or drag-and-drop fragment and to the
 * matching XML parser. Both methods test the same type names, so a fragment and its parser pair
 * up, and "AvatarSelection" reuses the point-and-click pair. Type matching ignores case, and type
 * must not be null.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.content.Context;

import com.welnetec.archielesson.util.xml.parser.AndroidSaxXMLParser;
import com.welnetec.archielesson.util.xml.parser.DADParser;
import com.welnetec.archielesson.util.xml.parser.PACParser;

import java.io.IOException;

public class FragmentFactory
{
	/**
	 * An unknown type returns the fragment passed in unchanged, so a caller's default survives.
	 */
	public static IFragmentDecorator GetFragment(String type, IFragmentDecorator fragment)
	{
		if (type.equalsIgnoreCase("PointAndClick") || type.equalsIgnoreCase("AvatarSelection"))
		{
			fragment = new PointAndClickFragment();
		}
		else if (type.equalsIgnoreCase("DragAndDrop"))
		{
			fragment = new DragAndDropFragment();
		}
		return fragment;
	}
	
	/**
	 * The parser is fully parsed before it is returned, with paths inside the data joined to
	 * root. An unrecognised type returns null.
	 */
	public static AndroidSaxXMLParser GetParser(String type, String path, String root, Context con) throws IOException
	{
		AndroidSaxXMLParser myParser = null;
		if (type.equalsIgnoreCase("PointAndClick") || type.equalsIgnoreCase("AvatarSelection"))
		{
			myParser = new PACParser(path, root, con);
			((PACParser)myParser).parsePAC1();
		}
		else if (type.equalsIgnoreCase("DragAndDrop"))
		{
			// rootName is assigned before parseDAD because parsing runs at once.
			myParser = new DADParser(path, root, con);
			((DADParser)myParser).rootName = "AnotherDragAndDrop";
			((DADParser)myParser).parseDAD();
		}
		return myParser;
		
	}
}
