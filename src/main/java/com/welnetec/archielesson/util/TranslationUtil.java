/*
 * Translates fixed English labels, menu titles and activity instructions into Spanish when the
 * language is "spanish" or "spa" in any letter case, and otherwise returns the input unchanged.
 * Each lookup method calls one of three table builders, and each builder creates a new HashMap on
 * every call. Keys must match exactly, so under Spanish a key missing from a table yields null.
 * getNodesForLanguage uses the same language test to choose which node XML file name to use, and a
 * null language makes any of these methods throw.
 */
package com.welnetec.archielesson.util;

import java.util.HashMap;

public class TranslationUtil {

	/**
	 * Returns the Spanish node file name for "spanish" or "spa" and the default file name for
	 * every other language.
	 */
	public static String getNodesForLanguage(String language)
	{
		if(language.equalsIgnoreCase("spanish") || language.equalsIgnoreCase("spa")) {
			return "AllSteps_Nodes_spanish.xml";
		}
		else{
			return "AllSteps_Nodes.xml";
		}
	}
	
	/**
	 * Under Spanish, buttonName is looked up with its exact case in the home-page table, so
	 * "INSTRUCTIONS" gives "INSTRUCCIONES" while "Instructions" gives null. Other languages get
	 * buttonName back.
	 */
	public static String GetButtonForLanguage(String buttonName, String language)  
	{
		if(language.equalsIgnoreCase("spanish") || language.equalsIgnoreCase("spa"))
			return spanishHomePageButtons().get(buttonName);
		else
			return buttonName;
	}

	/**
	 * Works on a copy, so the caller's array is never changed. Under Spanish each entry becomes
	 * its table value, so {"Help", "Quit"} becomes {"Ayuda", null}. The table is rebuilt on each
	 * pass of the loop.
	 */
	public static String[] getMenuForLang(String language, String[] menu) {
		String[] myMenu = menu.clone();
		if (language.equalsIgnoreCase("spanish") || language.equalsIgnoreCase("spa")) {
			for (int i = 0; i < menu.length; i++) {
				myMenu[i] = spanishMenu().get(menu[i]);
			}

			return myMenu;
		} 
		else
			return myMenu;
	}

	/**
	 * This is the single-title form of getMenuForLang and uses the same table, so a title missing
	 * from it returns null under Spanish.
	 */
	public static String getMenuItemForLang(String title, String language) {
		if(language.equalsIgnoreCase("spanish") || language.equalsIgnoreCase("spa"))
			return spanishMenu().get(title);
		else
			return title;
	}

	/**
	 * Under Spanish this returns instruction text keyed by activity type. Other languages get the
	 * type name itself back, not any instruction text.
	 */
	public static String getInstructionsForActivityType(String type, String language){
		if(language.equalsIgnoreCase("spanish") || language.equalsIgnoreCase("spa"))
			return spanishInteractiveInstructions().get(type);
		else
			return type;
	}

	/**
	 * The keys are upper-case English labels. A new map is built on every call, so a caller that
	 * changes the returned map does not affect later lookups.
	 */
	public static HashMap<String, String> spanishHomePageButtons()
	{
		HashMap<String,String> mySpanishButtons = new HashMap<String, String>(); 
		
		//English,  Spanish
		mySpanishButtons.put("INSTRUCTIONS", "INSTRUCCIONES");
		mySpanishButtons.put("TRAINING MODE", "MODO DE INSTRUCCION");
		mySpanishButtons.put("TESTING MODE","MODO DE PRUEBA");
		mySpanishButtons.put("ACHIEVEMENTS", "LOGROS");
		
		return mySpanishButtons; 
	}

	/**
	 * Keys keep the case of the English menu titles. "Add Progress" maps to itself, so that title
	 * stays in English under Spanish instead of becoming null.
	 */
	public static HashMap<String, String> spanishMenu() {
		HashMap<String,String> mySpanishButtons = new HashMap<String, String>(); 
		mySpanishButtons.put("Help", "Ayuda");
		mySpanishButtons.put("Scores", "Resultados");
		mySpanishButtons.put("Options", "Opciones");
		mySpanishButtons.put("Homepage", "P\u00e1gina Principal");
		mySpanishButtons.put("Menu", "Men\u00fa");
		mySpanishButtons.put("Forward", "Adelante");
		mySpanishButtons.put("Backward", "Hacia Atr\u00e1s");
		mySpanishButtons.put("Debug", "Depurar");
		mySpanishButtons.put("Add Progress","Add Progress");
		return mySpanishButtons;
	}

	/**
	 * Keys are activity type names plus the dialog names Homepage, ImageSwapTutorial, CourseCredit
	 * and CourseCreditResend. A type that is not listed here yields null under Spanish.
	 */
	public static HashMap<String, String> spanishInteractiveInstructions() {
		HashMap<String,String> mySpanishDialog = new HashMap<String, String>(); 
		mySpanishDialog.put("Homepage","Bienvenido al programa. Comience por viendo el video de instrucciones sobre c\u00f3mo hacer el procedimiento. Luego practicar las tareas en el modo de preparaci\u00f3n. Finalmente, examina  su conocimiento en modo de prueba.");
		mySpanishDialog.put("DragAndDrop","Presiona y mantenga sus dedos en el objecto clasificado. Cuanto el objecto estas en su locaci\u00f3n correcto, detenga sus dedo de el.");
		mySpanishDialog.put("DragAndDropMaze","Toque y mantenga el objecto. Arrastra el objecto cuanto esta en su ubicaci\u00f3n correcto .");
		mySpanishDialog.put("DragAndGesture","Mueve su dedo por la pantalla en la manera in que tu vas a cumplir este ejercicio.");
		mySpanishDialog.put("DragAndWipe","Mueve su dedo por la pantalla a llegar a su objetctivo.");
		mySpanishDialog.put("DragAndDropFillSpots","Presiona y mantenga sus dedos en el objecto clasificado. Cuanto el objecto estas en su locaci\u00f3n correcto, detenga sus dedo de el.");
		mySpanishDialog.put("HintVideo","Hacia Atr\u00e1s");
		mySpanishDialog.put("ImageRotate","Para posicionar el objecto en su angulo correcto, arrastra el objecto con tu dedo. ");
		mySpanishDialog.put("ImageRotateSlider","Depurar");

		mySpanishDialog.put("ImageRotate360","Para posicionar el objecto en su angulo correcto, arrastra el objecto con tu dedo. ");
		mySpanishDialog.put("ImageSwap","Posiciona los iconos su orden correcto. Eleg\u00ed el icono para seleccionar lo y eligir el otra para cambiar sus lugares. Si un icono ya esta en su correcto lugar, Eligir lo para establear lo.");
		mySpanishDialog.put("LabeledVideo","Depurar");
		mySpanishDialog.put("MultiChoicePointAndClick","Selecciona las repuestas correctas. Para seleccionar or de seleccionar los opciones, presiona los con tus dedos.");
		mySpanishDialog.put("PointAndClick","Selecciona la repuesta correcta por presionado la repuesta en la pantalla.");
		mySpanishDialog.put("PointAndClickShowRemaining","Selecciona la repuesta correcta por presionado la repuesta en la pantalla.");
		mySpanishDialog.put("PointAndPinch","Usa dos dedos para apretar en la manera in que to vas a cumplir este ejercicio.");
		mySpanishDialog.put("PointAndHold","Mantenga uno o m\u00e1s dedos en el  lugar correcto en el tiempo correcto.");
		mySpanishDialog.put("PointAndVibrate","Mantenga uno o m\u00e1s dedos en el lugar correcto a sentir el pulso.");
		mySpanishDialog.put("PressAndPlay","Depurar");
		mySpanishDialog.put("Slider","-  Arrastra tu dedo para hacer el ajuste. Cuando pienses que tengas la posici\u00f3n correcta, presiona el bot\u00f3n para someter.");
		mySpanishDialog.put("TimedPointAndClick", "Depurar");
		mySpanishDialog.put("TwoFingerSlider","Usa dos dedos en el pr\u00f3ximo ejercicio. Usa un dedo a estabilizar el objecto, y el otro a mover el objecto.");
		mySpanishDialog.put("Video","Mira el video instructivo para aprender el procedimiento. Cuando el video termina, puedes continuar al modo de ejercicios.");
		mySpanishDialog.put("VideoTree", "Depurar");
		mySpanishDialog.put("ImageSwapTutorial", "In este ejercicio, vas a colocara iconos en su orden correcto.  A lograr lo, presiona el icono de el lugar a que lo quieres mover y despu\u00e9s presiona el icono a el lugar en que lo quieres. Si su posici\u00f3n en el ejercicio es incorrecto, los iconos no mueven y un X rojo va a aparecer. Si su posici\u00f3n esta correcto, los iconos se mueven a sus lugares a prop\u00f3sito.");
		mySpanishDialog.put("CourseCredit", "Has recibido  mas de 85% y es elegible para recibir horas de educaci\u00f3n en cr\u00e9ditos por CESBEMS .  Para obtener esos horas, necesitas completar sus formas de acreditaci\u00f3n. Le gustar\u00eda recibir sus cr\u00e9ditos ahora? ");
		mySpanishDialog.put("CourseCreditResend", "Parece que ya has  presentado sus solicitud de cr\u00e9dito en la clase. Necesitas el certificado enviado de nuevo?");
		return mySpanishDialog;
	}
}
