package com.welnetec.archielesson.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** This class is responsible for parsing the XML files of the Loader program.
 *  The XML is read either from a local file or from an online URL; an online document
 *  is also saved to external storage as AllApps_Nodes.xml.
 *  This class works with XML nodes where each item in the tree has a tag, unique attributes, and a string.
 *  A new list is created for each necessary tag and member variables, e.g ArrayLists, are created
 *  to keep track of them.  The listener must be set up and initialized BEFORE the method 
 *  to parse the XML is called.
 */

public class LoaderXMLParser{
	
	/**
	 * The path is computed once, when the class loads.
	 */
	private static final String LOCAL_XML_PATH = Environment.getExternalStorageDirectory() + "/.XmlParser/AllApps_Nodes.xml";
	// member variables
	protected RootElement root;	
	public InputStream _localStream;
	/**
	 * Held per parser instance, so setURL or Deconstruct changes only this parser's online parse task.
	 */
	URL xmlUrl;
	public InputStream _onlineStream;
	protected String _rootPath;
	public String rootName;
	protected int _currentIndex;
	protected ArrayList<String> _nodeTypeArray;
	protected ArrayList<String> _nodeNameArray;
	protected ArrayList<String> _nodeModuleArray;
	protected OnlineXMLParseTask _parseTask;
	protected LocalXMLParseTask _localParseTask;
	protected boolean isLocal;
	protected Context context;
	protected WeakReference<FragmentActivity> parent;
	/**
	 * The online task sets this, and saveXMLFileToLocalStorage writes it and then clears it.
	 */
	private DOMSource ddmSource;
	
	public LoaderXMLParser(String xmlUrl, Context c, FragmentActivity parentActivity) throws IOException{
		_localStream = null;
		_onlineStream = null;
		// rootName is the name of the root XML element
		rootName = "LessonSection";
		isLocal = false;
		
		// Any string containing "http" anywhere counts as online. Anything else is opened as a
		// file here, so a missing file makes the constructor throw.
		if(xmlUrl.contains("http"))
		{
			// do nothing since isLocal stays false
		}
		else
		{
			isLocal = true;
			// getInputStream returns this stream for a local source. LocalXMLParseTask opens its
			// own stream from the path it is given.
			_localStream = new BufferedInputStream(new FileInputStream(xmlUrl));
		}
		
		parent = new WeakReference<FragmentActivity>(parentActivity);
		context = c;
		
		// initialize array member variables
		_nodeTypeArray = new ArrayList<String>();
		_nodeNameArray = new ArrayList<String>();
		_nodeModuleArray = new ArrayList<String>();
		
		// convert to a url
		setURL(xmlUrl);
	}
	
	public void setURL(String xmlUrl){
		// A local source leaves xmlUrl as it was.
		if(!isLocal)
		{
		try{
	    	this.xmlUrl = new URL(xmlUrl);
	    }
	    catch(MalformedURLException me){
	    	throw new RuntimeException(me);
	    }
		}
	}

	/** getInputStream returns the InputStream of the XML doc, either the local or the online one. */
	protected InputStream getInputStream(){	
		return isLocal ? _localStream : _onlineStream;
	}
	
	/** The parseLoaderXML method fetches data from the online URL and prepares it to be parsed into an RootElement with child elements. */
	public void parseLoaderXML(){
		root = new RootElement(rootName);
		// Listeners must be attached to the new root before the task parses. The node arrays are
		// not cleared, so a second parse appends to the results of the first.
		this.addLoaderListeners();	
		_parseTask = new OnlineXMLParseTask();
		_parseTask.execute();
	}
	
	/** The parseLocalLoaderXML method fetches data from a local path and prepares it to be parsed into an RootElement with child elements. */
	public void parseLocalLoaderXML(String localPath){
		root = new RootElement(rootName);
		this.addLoaderListeners();	
		_localParseTask = new LocalXMLParseTask();
		_localParseTask.execute(localPath);
	}

	/** This method contains the code that operates a listener, allowing the program to read the XML files, 
	 *  and retrieve data and text from them.  This method can be used to get the XML location of different tags.
	 */
	public void addLoaderListeners()
	{
			// Only elements at LessonSection/Nodes/Node reach these listeners.
			Element LoaderNode = root.getChild("Nodes").getChild("Node");
			final ArrayList<String> nodeTypeArray = _nodeTypeArray;
			final ArrayList<String> nodeNameArray = _nodeNameArray;
			final ArrayList<String> nodeModuleArray = _nodeModuleArray;
	        
	        // this listener is called at the start of each Node element
	        StartElementListener NodeStartTextListener = new StartElementListener() {
	        	// the start() method stores the "type" and "name" attributes of the node
	            public void start(Attributes attrs) {
	            	// check to make sure that the type attribute is not null
	            	if(attrs.getValue("type") != null)
	            	{ // the node type is added to the nodeTypeArray 
	            		// Type and name are added only when present, so the three arrays can
	            		// differ in length. An index lines up across them only when every Node has
	            		// both attributes.
	            		nodeTypeArray.add(attrs.getValue("type"));
	            	}
	            	// check to make sure that the name attribute is not null
	            	if(attrs.getValue("name") != null)
	            	{ 
	            		nodeNameArray.add(attrs.getValue("name"));
	            	}
	            }
	        };
	        LoaderNode.setStartElementListener(NodeStartTextListener);
	        
	        // this block stores the text of each node
	        EndTextElementListener NodeEndTextListener = new EndTextElementListener() {
	            public void end(String body) {
	            	// Every Node adds a body, including an empty one.
	            	nodeModuleArray.add(body);
            	}
            };
            LoaderNode.setEndTextElementListener(NodeEndTextListener);
	}
	
	public int getCurrentIndex(){
		return _currentIndex;
	}
	
	public void setCurrentIndex(int newIndex){
		_currentIndex = newIndex;
	}
	
	public String getNodeType(int index){
		return _nodeTypeArray.get(index);
	}
	
	public int getNodeTypeSize(){
		return _nodeTypeArray.size();
	}
	
	public String getNodeName(int index){
		return _nodeNameArray.get(index);
	}
	
	public int getNodeNameSize(){
		// Returns 0 after Deconstruct has set the array to null.
		return _nodeNameArray != null ? _nodeNameArray.size() : 0;
	}
	
	public String getNodeModule(int index){
		return _nodeModuleArray.get(index);
	}
	
	public int getNodeModuleSize(){
		return _nodeModuleArray.size();
	}

	/** The getProjectPath method returns the path of the external storage directory. */
	protected String getProjectPath(){
		// variables
		File root = Environment.getExternalStorageDirectory();
		String fullPath  = root.getPath();
		return fullPath;
    }
	
	@SuppressLint("NewApi")
	public void saveXMLFileToLocalStorage()
	{
	    //new data model - file in the LOCAL_XML_PATH
		File loaderPath = new File(LOCAL_XML_PATH).getParentFile();
		
	    if(!loaderPath.exists()) {
	    	loaderPath.mkdirs();
	    }
	    
	    File loaderXML = new File(LOCAL_XML_PATH);
	    
	    try {
    		// the transformer transforms the XML data from one form to another form (with encoding, decoding, etc.), 
    		// e.g., Source -> Result
    		TransformerFactory transformerFactory = TransformerFactory.newInstance();
    		// A transformer with no stylesheet copies the DOM unchanged and overwrites the file.
    		Transformer transformer = transformerFactory.newTransformer();
    		// create a result stream with the target local AllApps_Nodes.xml file
    		StreamResult ddmResult = new StreamResult(loaderXML);
    		// write the xml document to the file
    		transformer.transform(ddmSource, ddmResult);
    	} 
    	catch (TransformerException tfe) {
    			tfe.printStackTrace();
    	}
	    
	    // Cleared whether or not the write succeeded.
	    ddmSource = null;
	}
	
	/**
	 * Cancelling with true interrupts a running doInBackground.
	 */
	public void Deconstruct()
	{
		if(_nodeTypeArray != null)
		{ 
			_nodeTypeArray.clear(); 
			_nodeTypeArray = null; 
		}
		if(_nodeNameArray != null)
		{ 
			_nodeNameArray.clear();
			_nodeNameArray = null;
		}
		if(_nodeModuleArray != null)
		{ 
			_nodeModuleArray.clear(); 
			_nodeModuleArray = null;
		}
				
		if(_parseTask != null){ 
			_parseTask.cancel(true);
			_parseTask = null;
		}
		if(_localParseTask != null){ 
			_localParseTask.cancel(true);
			_localParseTask = null;
		}
		
		ddmSource = null;
		xmlUrl = null;
		_onlineStream = null;
		if(_localStream != null){
			try { _localStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		_localStream = null;
		root = null;
		
		parent = null;
		context = null;
	}

	/** 
	*  This class is necessary because in the XMLParser class we create a new thread within which we
	*  also parse the file.  In this class we define the behavior between threads, within which we parse the xml file's
	*  nodes and retrieve the text and attributes from within them. 
	*/
	private class LocalXMLParseTask extends AsyncTask<String,  Long, Long> {
		@Override
		protected Long doInBackground(String... urls) {
			File loaderXML = new File(urls[0]);
			InputStream is = null;
			
			if (loaderXML.exists()) {
				// convert the local xml file to an Inputstream
				try {
					is = new BufferedInputStream(new FileInputStream(loaderXML));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
					
			try {
				if (is == null) {
					// the file does not exist or could not be opened
					return 1L;
				}
				// The root's content handler drives the listeners set up in addLoaderListeners.
				// The stream is read as UTF-8.
				android.util.Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			catch (SAXException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			// A file that cannot be opened returns 1L; otherwise 0L is returned, so onPostExecute
			// takes the parsingCompleted branch whenever it runs uncancelled.
			return 0L;
		}
		
		@Override
		protected void onPostExecute(Long result){
			// The activity is held weakly and may already be gone.
			if(!isCancelled() && parent.get() != null)
			{
				if(result == 0L)
				{
					((ArchieDownloadLessonActivity)parent.get()).parsingCompleted();
				}
				else{
					((ArchieDownloadLessonActivity)parent.get()).downloadError();
				}
			}
		}
		
		@Override
		protected void onCancelled()
		{
			if(parent != null && parent.get() != null)
			{
				((ArchieDownloadLessonActivity)parent.get()).downloadError();
			}
		}
	}
	
	/** 
	 *  This class is necessary because in the XMLParser class we create a new thread within which we
	 *  also parse the file.  In this class we define the behavior between threads, within which we parse the xml file's
	 *  nodes and retrieve the text and attributes from within them. 
	 */
	private class OnlineXMLParseTask extends AsyncTask<GetObjectRequest,  Long, Long> {
		
		@Override
		protected void onPreExecute()
		{
		}
		
		@SuppressLint("NewApi")
		@Override
		protected Long doInBackground(GetObjectRequest... reqs) {
			InputStream is = getInputStream();
			final URL url = xmlUrl;
			if(url == null)
			{
				return 1L;
			}
			
			try
			{
				DocumentBuilderFactory xmlBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not load external entities where the parser supports these features
				try {
					xmlBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (ParserConfigurationException unsupported) {
					// the platform parser does not support these features
				}
				DocumentBuilder xmlBuilder = xmlBuilderFactory.newDocumentBuilder();
				// The document is fetched here only to save a copy to disk. The listener parse
				// below reads a second fetch of the same URL.
				Document ddmXML = xmlBuilder.parse(url.toString());
				ddmXML.getDocumentElement().normalize();
				
				// create xml source from this document
				ddmSource = new DOMSource(ddmXML);
				saveXMLFileToLocalStorage();
			}
			catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			}
			catch (IOException ioe) {
				System.out.println("I/O exception detected: " + ioe.getMessage());
			}
			catch (SAXException se) {
				System.out.println("SAX exception detected: " + se.getMessage());
			}				
			
			// The second fetch needs a connected network. Without one, is keeps the
			// getInputStream() value taken above, which is _onlineStream.
			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
            	try{
            		_onlineStream =  url.openConnection().getInputStream();
            		is = _onlineStream;
            	}
            	catch (IOException e) {
            		e.printStackTrace();
            		return 1L;
            	}
            } 
					
			try {
				if(is == null)
				{
					// With no stream nothing is parsed, and the task reports an error.
					getInputStream();
					return 1L;
				}
				else
				{
					android.util.Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				return 1L;
			}
			catch (SAXException e) {
				e.printStackTrace();
				return 1L;
			}
			finally {
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result){
			// parent is checked for null because Deconstruct sets it to null.
			if(!isCancelled() && parent != null && parent.get() != null)
			{
				if(result == 0L)
				{
					((ArchieDownloadLessonActivity)parent.get()).parsingCompleted();
				}
				else{
					((ArchieDownloadLessonActivity)parent.get()).downloadError();
				}
			}
		}
		
		@Override
		protected void onCancelled()
		{
			if(parent != null && parent.get() != null)
			{
				((ArchieDownloadLessonActivity)parent.get()).downloadError();
			}
		}
	}
}
