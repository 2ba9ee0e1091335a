/*
 * Backs the delete list with three parallel lists, module names, sizes and package names, plus a
 * checked flag per row. getView fills a row from those lists and wires its checkbox to update the
 * flag, and collectDeleteList returns the names whose flag is set. Rows are matched to flags by
 * position, so all lists must share the names' order and be at least as long.
 */
package com.welnetec.archielesson.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteListViewAdapter extends ArrayAdapter<String>{
	//rows in the adapter will be assigned based on the ArrayList of objects it is initialized with
	private List<String> nodes, packages;
	private List<Integer> sizes;
	//Holds, for each row, whether it is slated for deletion
	private ArrayList<Boolean> positionChecked;
    private LayoutInflater mInflater;
	//Constructor marks every row as unchecked, and the row array becomes the passed ArrayList
    public DeleteListViewAdapter(Context context, int textViewResourceId, List<String> moduleNodes, List<Integer> moduleSizes, List<String> modulePackages, boolean isCurrent){
		super(context, textViewResourceId, moduleNodes);
		nodes = moduleNodes;
		packages = modulePackages;
		sizes = moduleSizes;
		// One flag per name, all false, so nothing is selected until the user ticks a row.
		positionChecked = new ArrayList<Boolean>();
		for (int i = 0; i < nodes.size(); i++){
			positionChecked.add(false);
		}
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//Turn the delete list into an ArrayList of the modules to be deleted
	public ArrayList<String> collectDeleteList(){
		ArrayList<String> returnList = new ArrayList<String>();
		for(int x = 0; x < positionChecked.size(); x++){
			if(positionChecked.get(x)){
				returnList.add(nodes.get(x));
			}
		}
		
		return returnList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		
		View v = convertView;
		if(v == null){
			v = mInflater.inflate(R.layout.delete_menurow, null, true);
		}
		
        String name = nodes.get(position);
        if (name != null) {
        	TextView moduleName = (TextView)v.findViewById(R.id.module_name);
        	if(moduleName != null){
        		moduleName.setText(name);
        	}
        }
        
        Integer size = sizes.get(position);
        if(size != null){
        	TextView moduleSize = (TextView)v.findViewById(R.id.module_size);
        	if(moduleSize != null){
        		// The size is divided by 1,000,000, so 2500000 shows as "Module size: 2.5 Mb".
        		moduleSize.setText("Module size: "+ Float.toString(size / 1000000f) + " Mb");
        	}
        }
        
        String path = packages.get(position);
        if(path != null){
        	ImageView icon = (ImageView)v.findViewById(R.id.module_icon);
        	if(icon != null){
        		// The icon is looked up by name: package "abc" gives the resource
        		// drawable/abc_icon in this app's package, and a name with no such resource yields
        		// id 0.
        		String uri = "drawable/"+path+"_icon";
        		int imageResource = v.getResources().getIdentifier(uri, null, getContext().getPackageName());
        		icon.setImageResource(imageResource);
        	}
        }
        
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.delete_checkbox);
        // On a recycled row the previous listener fires here, but it finds the row by the name
        // text already updated above and writes back the same flag.
        checkbox.setChecked(positionChecked.get(position));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	View vParentRow = (View) buttonView.getParent();
            	TextView tv = (TextView) vParentRow.findViewById(R.id.module_name);
            	// The row is found by its displayed name rather than a captured position, so
            	// duplicate names all resolve to the first match.
            	int position = nodes.indexOf(tv.getText());
            	positionChecked.set(position, isChecked);
            }
        });
		
		return v;
	}
}
