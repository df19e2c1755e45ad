/*
 * Shows a dialog with a resource title and a list built from the given string array through
 * DepartAdapter. Row clicks go straight to the listener passed to the constructor, so the caller
 * decides what a selection does.
 */
package com.selbetor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PlayDayDialog extends Dialog {



	private Context context;
	private AdapterView.OnItemClickListener  onItemClickListener;
	private String[] playday_select;
	private	ListView  playday_list;
	
	public PlayDayDialog(Context context, int theme,AdapterView.OnItemClickListener listener,String[] playday) {
		super(context, theme);
		this.context = context;	
		onItemClickListener = listener;
		playday_select = playday;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.playday_dialog);

		TextView title = (TextView) findViewById(R.id.play_day_dialog_title);
		String	name = context.getResources().getString(R.string.playday_dialog_title);				
		title.setText(name);
		  playday_list  = (ListView) findViewById(R.id.playday_list);
		DepartAdapter adapter = new DepartAdapter(context, playday_select);
		playday_list.setAdapter(adapter); 			
		playday_list.setOnItemClickListener(onItemClickListener);
	}
}
