/*
 * Binds one list row per module: the name goes into a label and a comma-separated completion
 * string such as "1,0,1" sets three checkmark icons visible or invisible. The name list and value
 * list must match by index, and recycled row views are rebound in place on each call.
 */
package com.welnetec.archielesson.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import java.util.List;

/** This class is an extension of ArrayAdapter that takes in lists of module names and
 *  completion values and organizes them in the LoaderCompletionTableView ListActivity
 *  for a single user of a group
 */

public class LoaderCompletionViewAdapter extends ArrayAdapter<String>{
	
	// private member variables
	private LayoutInflater mInflater;
	private List<String> _moduleNames;
	private List<String> _completionValues;
	
	public LoaderCompletionViewAdapter(Context context, int textViewResourceId, List<String> moduleNames, List<String> completionValues){
		// The adapter's row count comes from moduleNames, so completionValues needs at least that
		// many entries for get(position) below.
		super(context, textViewResourceId, moduleNames);
		
		_moduleNames = moduleNames;
		_completionValues = completionValues;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View v=convertView;
		// A recycled row is reused as is; because every existing icon's visibility is set again
		// below, no stale state carries over.
		if(v == null)
		{
		    v = mInflater.inflate(R.layout.completion_entry, null, true);
		}
		
		String moduleName = _moduleNames.get(position);
		
		if(moduleName != null)
		{
			TextView moduleLabel = (TextView) v.findViewById(R.id.module_name_label);
			if(moduleLabel != null){
				moduleLabel.setText(_moduleNames.get(position));
			}
		}
		String completionValues = _completionValues.get(position);
		if(completionValues == null)
		{
			// A missing value counts as nothing completed, so all three checkmarks end up hidden.
			completionValues = "0,0,0";
		}
			
		if(completionValues != null)
		{
			ImageView instructionsCheck = (ImageView) v.findViewById(R.id.instructions_checkmark);
			ImageView trainingCheck = (ImageView) v.findViewById(R.id.training_checkmark);
			ImageView creditCheck = (ImageView) v.findViewById(R.id.credit_checkmark);
			// Each string needs at least three parts; any part other than exactly "0" shows its
			// icon, e.g. "1,0,2" shows instructions and credit and hides training.
			String[] values = completionValues.split(",");
			if(instructionsCheck != null)
			{
				if(values[0].equals("0"))
				{
					instructionsCheck.setVisibility( ImageView.INVISIBLE);
				}
				else
				{
					instructionsCheck.setVisibility( ImageView.VISIBLE);
				}
			}
			if(trainingCheck != null)
			{
				if(values[1].equals("0"))
				{
					trainingCheck.setVisibility( ImageView.INVISIBLE);
				}
				else
				{
					trainingCheck.setVisibility( ImageView.VISIBLE);
				}
			}
			if(creditCheck != null)
			{
				if(values[2].equals("0"))
				{
					creditCheck.setVisibility( ImageView.INVISIBLE);
				}
				else
				{
					creditCheck.setVisibility( ImageView.VISIBLE);
				}
			}
		}
		return v;
	}
}
