/*
 * Loads a media pack plist from a local file or a URL and keeps the last key and string found
 * directly under its dict. The constructor treats any path containing http as remote and opens a
 * file stream at once for any other path. parseMediaPack builds the SAX root and listeners, then
 * an AsyncTask works off the main thread. For a URL the task first builds a DOM of the document,
 * then opens a connection if the network is up, parses with the SAX handlers and closes the
 * stream. On completion it calls hasUpdate on the parent view if that view still exists.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.welnetec.archielesson.loader.AndroidS3DonwloadExtractZipView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MediaPackXMLParser  {
	/**
	 * Held weakly so a pending task does not keep the view in memory; it may be gone by the time
	 * the task ends.
	 */
	protected WeakReference<AndroidS3DonwloadExtractZipView> _parent;
	protected RootElement _root;
	protected Context _context;
	public InputStream _localStream = null;
	/**
	 * Set only by the background task, after its connectivity check.
	 */
	public InputStream _onlineStream = null;
	private URL _url;
	private DOMSource ddmSource;
	protected MediaPackParseTask _mediaPackParseTask;
	
	protected String _key;
	protected String _string;
	
	protected String rootName = "plist";
	
	protected boolean _isLocal = false;
	
	public MediaPackXMLParser(String url, Context c, AndroidS3DonwloadExtractZipView parentActivity) throws IOException
	{
		// Any path without http is read as a file path; a missing file throws
		// FileNotFoundException from here.
		if(!url.contains("http"))
		{
			_isLocal = true;
			_localStream =  new BufferedInputStream(new FileInputStream(url));
		}
		
		_parent = new WeakReference<AndroidS3DonwloadExtractZipView>(parentActivity);
		
		_context = c;
		setURL(url);
	}
	
	public void setURL(String xmlUrl)
	{
		// Local parsers keep _url null, and the task skips its DOM and network steps in that case.
		if(!_isLocal)
		{
			try {
		    	_url = new URL(xmlUrl);
		    } catch (MalformedURLException e) {
		      throw new RuntimeException(e);
		    }
		}
	}
	
	public void parseMediaPack()
	{
		 _root = new RootElement(rootName);
		 addMediaPackListeners();
		 
		 _mediaPackParseTask = new MediaPackParseTask();
		 _mediaPackParseTask.execute();
	}
	
	protected InputStream getInputStream()
	{
		return _isLocal ? _localStream : _onlineStream;
	}

	/**
	 * The caller owns and must close the returned stream; a missing file becomes a
	 * RuntimeException.
	 */
	protected InputStream getInputStreamForDownloadedXML(String path) {
	    	try {
	    		File downloadXMLFile = new File(path);
	    		return new BufferedInputStream(new FileInputStream(downloadXMLFile));
	    	} catch (IOException e) {
	    		throw new RuntimeException(e);
	    	} 
	}
	
	private void addMediaPackListeners()
	{
		// Both listeners match only key and string elements that are direct children of
		// plist/dict; those in nested dicts are not seen.
		Element key = _root.getChild("dict").getChild("key");
		
		EndTextElementListener keyEndListener = new EndTextElementListener()
		{
			@Override
			public void end(String body) 
			{
				// Each match overwrites the field, so for key A, string x, key B, string y only B
				// and y remain.
				_key = body;
			}		
		};
		key.setEndTextElementListener(keyEndListener);
		
		Element string = _root.getChild("dict").getChild("string");
		EndTextElementListener stringEndListener = new EndTextElementListener()
		{
			@Override
			public void end(String body) {
				_string = body;	
			}		
		};
		string.setEndTextElementListener(stringEndListener);
		
	}
	
	public String getKey()
	{
		return _key;
	}
	
	public String getXMLString()
	{
		return _string;
		
	}
	
	private class MediaPackParseTask extends AsyncTask<GetObjectRequest, Long, Long>{
    	
    	@Override
    	protected void onPreExecute()
    	{
    		
    	}
    	
    	@SuppressLint("NewApi")
		@Override
        protected Long doInBackground(GetObjectRequest... reqs) {
        	
    		// On a first run for a remote URL this is null until the connection below opens.
    		InputStream is = getInputStream();
    		
    		try{
    			DocumentBuilderFactory xmlBuilderFactory = DocumentBuilderFactory.newInstance();
    			// Keep entity references unexpanded and resolve external entities and DTDs to empty content
    			xmlBuilderFactory.setExpandEntityReferences(false);
    			DocumentBuilder xmlBuilder = xmlBuilderFactory.newDocumentBuilder();
    			xmlBuilder.setEntityResolver(new EntityResolver() {
    				@Override
    				public InputSource resolveEntity(String publicId, String systemId) {
    					return new InputSource(new StringReader(""));
    				}
    			});
    			// The DOM parse fetches the URL itself, apart from the stream opened for the SAX
    			// parse below, and its errors are only logged.
    			if (_url != null)
    			{
    				Document ddmXML = xmlBuilder.parse(_url.toString());
    				ddmXML.getDocumentElement().normalize();
    				ddmSource = new DOMSource(ddmXML);
    			}
    		}catch(ParserConfigurationException pce){
    			pce.printStackTrace();
    		}
    		catch(IOException ioe){
    			System.out.println("I/O exception detected: " + ioe.getMessage());
    		}
    		catch(SAXException se){
    			System.out.println("SAX exception detected: " + se.getMessage());
    		}
    		
    		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
     	    NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
     	    // Without an active connection a remote parser leaves is null, so nothing is parsed,
     	    // yet onPostExecute still notifies the parent with key and string unset.
     	    if (_url != null && activeNetworkInfo != null && activeNetworkInfo.isConnected()) // Data connection is available
     	    {
    			try 
    			{
    				_onlineStream = _url.openConnection().getInputStream();
    				is = _onlineStream; 
    			} 
    			catch (IOException e) {
    				throw new RuntimeException(e);
    			}
    		} 
    							
			try {
	    		if ( is == null )
	    		{
	    			is = getInputStream();
	    		}
	    		else
	    		{
	    			Log.d("MediaPackXMLParser", "URL: " + _url);
	    			
	    			Xml.parse(is, Xml.Encoding.UTF_8, _root.getContentHandler());
	    		}
	    	}
	    	catch (IOException e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			catch (SAXException e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			finally
			{
				// This also closes a local file stream, so a local instance can be parsed only
				// once.
				if (is != null)
				{
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return (long) 0;
	    	
			
    	}
        
        @Override
        protected void onPostExecute(Long result) {
        	
        	// onPostExecute runs on the main thread; the weak reference is read once and checked
        	// because the view may already be gone.
        	AndroidS3DonwloadExtractZipView parent = _parent.get();
        	if (parent != null)
        	{
        		parent.hasUpdate();
        	}
        	
        }

        @Override
        protected void onCancelled() {
           
        }
    }
	
}
