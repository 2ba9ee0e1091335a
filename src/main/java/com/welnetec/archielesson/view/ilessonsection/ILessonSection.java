package com.welnetec.archielesson.view.ilessonsection;

/**
 * Contract each lesson section screen implements.
 */
public interface ILessonSection {
	public void parseData();
	
	public void ShowHelpPopup(); //aka Instructions
	
	public String getHelpText();
	
	public Boolean SeenInstructionsForThisType();  //checks if the instructions for this type have been seen before.
	
	public void onSubmit(); //Clicking the submit button!
	
	
}
