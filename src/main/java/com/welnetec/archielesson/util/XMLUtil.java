package com.welnetec.archielesson.util;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class XMLUtil {
	
	//HELPER METHOD TO CONVERT ATTRIBUTES INTO A HASHMAP WITH KEY AS ATTRIBUTE NAME
	//AND VALUE WITH ITS VALUE
	public static HashMap<String, String> AttributesToHashMap(Attributes attributes) {
		HashMap<String, String> hashmapAttributes = new HashMap<String, String>();
		for(int i = 0; i < attributes.getLength();i++)
		{
			hashmapAttributes.put(attributes.getLocalName(i), attributes.getValue(i));
		}
		return hashmapAttributes;
	}
}
