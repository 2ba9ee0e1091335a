package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * The parser used to parse the certificate data xml file
 */
public final class CertificateDataParser extends AndroidSaxXMLParser{
	/**
	 * Parallel lists. Index i in every list belongs to the i-th CertificateData element seen. A
	 * missing attribute is stored as null, so every list grows by one per element and the indexes
	 * stay aligned.
	 */
	private ArrayList<String> _courseNameArray = new ArrayList<String>(), _courseNumberArray = new ArrayList<String>(), _unitHoursArray = new ArrayList<String>(), _scoreTypeArray = new ArrayList<String>(),
	_appIDArray = new ArrayList<String>(),_appNameArray = new ArrayList<String>(), _facebookNamespaceArray = new ArrayList<String>(), _socialImageArray = new ArrayList<String>(), 
	_facebookIDArray = new ArrayList<String>(), _googlePathArray = new ArrayList<String>(), _actionNameArray = new ArrayList<String>(), 
	_scoreTableArray = new ArrayList<String>(), _permissionsDescriptionArray = new ArrayList<String>(), _hasInstructionsArray = new ArrayList<String>(),
	_hasTestingArray = new ArrayList<String>(), _hasAchievementsArray = new ArrayList<String>();
	
	public CertificateDataParser(String url, Context c)throws IOException {
		super(url,  c);
	}
	/**
	 * Each call appends to the lists and never clears them, so calling it twice repeats every
	 * entry.
	 */
	public void parse() {
        // Each CertificateData root element's attributes are appended to the lists
        RootElement root = new RootElement("CertificateData");
        
        StartElementListener rootStartListener = new StartElementListener() {
        	@Override
            public void start(Attributes a) {
        		// Attributes.getValue gives null for an absent attribute. It is added anyway so
        		// this list keeps the same length as the others.
        		_courseNameArray.add(a.getValue("courseName"));
        		_courseNumberArray.add(a.getValue("courseNo"));
        		_unitHoursArray.add(a.getValue("units"));
        		_scoreTypeArray.add(a.getValue("type"));
        		_appIDArray.add(a.getValue("appID"));
        		_appNameArray.add(a.getValue("appName"));
        		_facebookNamespaceArray.add(a.getValue("facebookNamespace"));
        		_socialImageArray.add(a.getValue("socialImage"));
        		_facebookIDArray.add(a.getValue("facebookAppID"));
        		_googlePathArray.add(a.getValue("googlePlay"));
        		_actionNameArray.add(a.getValue("actionName"));
        		_scoreTableArray.add(a.getValue("scoreTable"));
        		_permissionsDescriptionArray.add(a.getValue("permissionsDescription"));
        		_hasInstructionsArray.add(a.getValue("hasInstructions"));
        		_hasTestingArray.add(a.getValue("hasTesting"));
        		_hasAchievementsArray.add(a.getValue("hasAchievements"));
            }
        };
        
        root.setStartElementListener(rootStartListener);
       
        // The root's text body is not used; all data comes from attributes.
        EndTextElementListener rootEndListener = new EndTextElementListener() {
			@Override
			public void end(String body) {
			}
        };
        
        root.setEndTextElementListener(rootEndListener);
        
        try{
        	// The stream is read as UTF-8. Any parse or I/O failure is rethrown unchecked, and
        	// entries added before the failure stay in the lists.
        	Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Gets the course name based on the argument index.
	 * @param index The index of the courseNameArray where the course name is located.
	 * @return The course name found in the courseNameArray
	 */
	public String getCourseName(int index){
		// Throws IndexOutOfBoundsException for an index past the number of parsed elements. After
		// Deconstruct it throws NullPointerException.
		return _courseNameArray.get(index);
	}
	/**
	 * Gets all of the course names within the certificate data file.
	 * 
	 * @return The course name array. Iterate through to find each course 
	 */
	public ArrayList<String> getAllCourseNames() {
		// Returns the parser's own list, not a copy, so a caller's changes affect later index
		// lookups.
		return _courseNameArray;
	}
	/**
	 * Gets the course number corresponding to the index argument 
	 * @param index The index in the course number array being tested.
	 * @return The course number value.
	 */
	public String getCourseNumber(int index) {
		return _courseNumberArray.get(index);
	}
	/**
	 * Gets all of the course numbers within the certificate data file.
	 * @return The array where each course number is located.
	 */
	public ArrayList<String> getAllCourseNumbers() {
		return _courseNumberArray;
	}
	
	/**
	 * Gets the unit hours listed within the course content.
	 * @param index The index integer which identifies where in the unitHoursArray the particular unit hour
	 * is located.
	 * @return The unitHours contained with the certificateData file.
	 */
	public String getUnitHours(int index) {
		return _unitHoursArray.get(index);
	}
	/**
	 * Used to get the collection of the UnitHours from the course content.
	 * @return The unit hours array located within the certificate content.
	 */
	public ArrayList<String> getAllUnitHours() {
		return _unitHoursArray;
	}
	/**
	 * Retrieves the score type for the current course based on the course index.
	 * 
	 * @param index The unique identifying integer for the associated course extracted from the course numbers array.
	 * 
	 * @return The score type associated with the course used.
	 */
	public String getScoreType(int index) {
		return _scoreTypeArray.get(index);
	}
	/**
	 * Gets all of the score types for the certificates.
	 * 
	 * @return The certificate score types array
	 */
	public ArrayList<String> getAllScoreTypes() {
		return _scoreTypeArray;
	}
	/**
	 * Gets the appID for the course.
	 * @param index The index associated with one or more of these certificate
	 * @return The appID associated with the course. 
	 */
	public String getAppID(int index) {
		return _appIDArray.get(index);
	}
	/**
	 * Gets the array of App IDs.
	 * @return The list of all app IDs within the certificate parser.
	 */
	public ArrayList<String> getAllAppIDs() {
		return _appIDArray;
	}
	/**
	 * Gets the application name for the associated course or location in course certificate array.
	 * @param index The index associated with one or more of these certificates.
	 * @return The app name associated with the course.
	 */
	public String getAppName(int index) {
		return _appNameArray.get(index);
	}
	/**
	 * Gets the app names associated with each one specified.
	 * @return The list of app names. Iterate through this list to get each one.
	 */
	public ArrayList<String> getAllAppNames() {
		return _appNameArray;
	}
	/**
	 * Gets the facebook namespace for the certificate.
	 * @param index The index associated with one or more of these certificate
	 * @return The facebook namespace.
	 */
	public String getFacebookNamespace(int index) {
		return _facebookNamespaceArray.get(index);
	}
	/**
	 * Gets the list of facebook namespace names stored in the certificate data parser.
	 * @return The list of facebook namespaces.
	 */
	public ArrayList<String> getAllFacebookNamespaces() {
		return _facebookNamespaceArray;
	}
	/**
	 * Gets the social image path.
	 * @param index The index of the social image associated with each certificate.
	 * @return The social image associated with the certificate.
	 */
	public String getSocialImage(int index) {
		return _socialImageArray.get(index);
	}
	/**
	 * Gets the array collection of all social image paths.
	 * @return The social image paths array.
	 */
	public ArrayList<String> getAllSocialImages() {
		return _socialImageArray;
	}
	/**
	 * Gets the Facebook ID associated with each certificate
	 * @param index The index associated with the certificate.
	 * @return The facebook ID.
	 */
	public String getFacebookID(int index) {
		return _facebookIDArray.get(index);
	}
	/**
	 * The facebook ID array is used to gather all of the possible facebook IDs associated with the certificate data.
	 * @return The array of facebook IDs.
	 */
	public ArrayList<String> getAllFacebookIDs() {
		return _facebookIDArray;
	}
	/**
	 * Gets the google play path for the corresponding course certificate.
	 * @param index The index in the google path array to find the google path and return the value.
	 * @return The google play path.
	 */
	public String getGooglePath(int index) {
		return _googlePathArray.get(index);
	}
	/**
	 * Gets the entire collection of all google play paths.
	 * @return All google play paths.
	 */
	public ArrayList<String> getAllGooglePaths() {
		return _googlePathArray;
	}
	/**
	 * Gets the course action name.
	 * @param index The index associated with the action name needed.
	 * @return The action name.
	 */
	public String getActionName(int index) {
		return _actionNameArray.get(index);
	}
	/**
	 * Gets the entire collection of all course action names.
	 * @return The entire action name array.
	 */
	public ArrayList<String> getAllActionNames() {
		return _actionNameArray;
	}
	/**
	 * This has the score table for each particular certificate in the certificates list.
	 * @param index The location associated with the score table.
	 * @return The score table correspondent to the specified certificate.
	 */
	public String getScoreTable(int index) {
		return _scoreTableArray.get(index);
	}
	/**
	 * All of the score tables associated with each certificate found in the course.
	 * @return The entire score table array.
	 */
	public ArrayList<String> getAllScoreTables() {
		return _scoreTableArray;
	}
	/**
	 * Gets the description elements.
	 * @param index The index of the particular permissions description required.
	 * @return The permissions description.
	 */
	public String getPermissionsDescription(int index) {
		return _permissionsDescriptionArray.get(index);
	}
	/**
	 * All of the permission descriptions within the certificate data parser.
	 *  The certificate data section has several listings of descriptions.
	 * @return The permissions descriptions array.
	 */
	public ArrayList<String> getAllPermissionsDescriptions() {
		return _permissionsDescriptionArray;
	}
	/**
	 * Gets the indication of whether or not the course has any instructions.
	 * @param index The index of the particular course instructions variable.
	 * @return The hasInstructions property (true or false)
	 */
	public String getHasInstructions(int index) {
		// Returned as the raw attribute text; nothing here parses it into a boolean.
		return _hasInstructionsArray.get(index);
	}
	/**
	 * Gets a String value of the answer to whether or not the entire course has instructions or not.
	 * @return The hasInstructionsArray.
	 */
	public ArrayList<String> getAllHasInstructions() {
		return _hasInstructionsArray;
	}
	/**
	 * Gets a string representation of whether or not the location within certificate knows whether it 
	 * has testing.
	 * @param index Location for where to get the particular has testing value.
	 * @return The hasTesting boolean as a string
	 */
	public String getHasTesting(int index) {
		return _hasTestingArray.get(index);
	}
	/**
	 * Gets the hasTestingArray.
	 * @return The hasTestingArray.
	 */
	public ArrayList<String> getAllHasTesting() {
		return _hasTestingArray;
	}
	/**
	 * Gets the string representation of if the certificate has achievements.
	 * @param index The location of the particular hasAchievements value.
	 * @return A string representation of whether or not the index location has the achievements list.
	 */
	public String getHasAchievements(int index) {
		return _hasAchievementsArray.get(index);
	}
	/**
	 * Used for getting the array collection containing all of the has achievements values within certificate.
	 * @return The certificate has achievements array.
	 */
	public ArrayList<String> getAllHasAchievements() {
		return _hasAchievementsArray;
	}
	
	/**
	 * Clears the data from the arrays and removes the stream from memory.
	 * Call super to free its contents from memory.
	 */
	@Override
    public void Deconstruct(){
    	//Clear the ArrayLists from memory.
    	if(_courseNameArray != null){
    		// Each list is emptied and then nulled, so any getter for that field throws
    		// NullPointerException afterwards.
    		_courseNameArray.clear(); _courseNameArray = null;
    	}
    	
    	if(_courseNumberArray != null){
    		_courseNumberArray.clear(); _courseNumberArray = null;
    	}
    	
    	if(_unitHoursArray != null){
    		_unitHoursArray.clear(); _unitHoursArray = null;
    	}
    	
    	if(_scoreTypeArray != null){
    		_scoreTypeArray.clear(); _scoreTypeArray = null;
    	}
   
    	if(_appIDArray != null){
    		_appIDArray.clear(); _appIDArray = null;
    	}
    	
    	if(_appNameArray != null){
    		_appNameArray.clear(); _appNameArray = null;
    	}
       
    	if(_facebookNamespaceArray != null){
    		_facebookNamespaceArray.clear(); _facebookNamespaceArray = null;
    	}
    	
    	if(_socialImageArray != null){
    		_socialImageArray.clear(); _socialImageArray = null;
    	}
    	
    	if(_facebookIDArray != null){
    		_facebookIDArray.clear(); _facebookIDArray = null;
    	}
    	
    	if(_googlePathArray != null){
    		_googlePathArray.clear(); _googlePathArray = null;
    	}
    	
    	if(_actionNameArray != null){
    		_actionNameArray.clear(); _actionNameArray = null;
    	}
    	
    	if(_scoreTableArray != null){
    		_scoreTableArray.clear(); _scoreTableArray = null;
    	}
        
    	if(_permissionsDescriptionArray != null){
    		_permissionsDescriptionArray.clear(); _permissionsDescriptionArray = null;
    	}
    	
    	if(_hasInstructionsArray != null){
    		_hasInstructionsArray.clear(); _hasInstructionsArray = null;
    	}
        
    	if(_hasTestingArray != null){
    		_hasTestingArray.clear(); _hasTestingArray = null;
    	}
    	
    	if(_hasAchievementsArray != null){
    		_hasAchievementsArray.clear(); _hasAchievementsArray = null;
    	}
    	// Base cleanup runs last. It closes any asset stream and releases the shared lists and
    	// bitmaps.
    	super.Deconstruct();
	}
}
