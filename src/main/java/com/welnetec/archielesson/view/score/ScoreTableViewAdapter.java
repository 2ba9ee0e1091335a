/*
 * Fills each scorerow view with a score node name and a check or cross icon, taken from
 * ScoreUtil's pass flags at the same position. The constructor picks the current-attempt or
 * best-attempt flags by isCurrent, and getView reads them for each row.
 */
package com.welnetec.archielesson.view.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ScoreUtil;

import java.util.List;

public class ScoreTableViewAdapter extends ArrayAdapter<String> 
{
	private List<String> nodes;
	private List<Boolean> passFailList;
	
	private LayoutInflater mInflater; 
    
	public ScoreTableViewAdapter(Context context, int textViewResourceId, List<String> scoreNodes, boolean isCurrent)
	{
		super(context,textViewResourceId,scoreNodes);
		nodes = scoreNodes;
		
		if(isCurrent)
		{
			passFailList = ScoreUtil.getScoreNodePassingCurrent();
		}
		else
		{
			passFailList = ScoreUtil.getScoreNodePassingBest();
		}
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			v = mInflater.inflate(R.layout.scorerow, null, true);
		}
		 String name = nodes.get(position);
		 
		 // A null name skips the whole row update, so a reused row keeps its earlier text and
		 // icon.
		 if (name != null)
		 {
			 final TextView chapterText = (TextView) v.findViewById(R.id.toptext);
			 
			 if (chapterText != null)
			 {
				 chapterText.setText(name);
			 }

			 /**
			  * Icon part
			  */
			// Passed or failed on that node?
			final ImageView icon = (ImageView) v.findViewById(R.id.passFailIcon);
			
			// Positions beyond the flag list show the cross: with five names and three flags, rows
			// 3 and 4 get x_mark.
			if(passFailList.size()>position) 
			{	 
				if(passFailList.get(position))
				{
					icon.setImageResource(R.drawable.check_mark);
				}
				else
				{
					icon.setImageResource(R.drawable.x_mark);
				}
			}
			else
			{
				icon.setImageResource(R.drawable.x_mark);
			}

	}
	return v;
	}
}
