/*
 * A themed dialog that lists the given department strings through a DepartAdapter and forwards
 * each row click to the caller's listener.
 */
package com.selbetor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

public class SelectDepartDialog extends Dialog {

	private Context context;
	private ListView depart_list;
	/**
	 * Passed straight to the ListView; nothing in this class dismisses the dialog, so the caller's
	 * listener must close it if a selection should end the dialog.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;
	private String[] departs;

	public SelectDepartDialog(Context context, int theme,
			AdapterView.OnItemClickListener onItemClickListener, String[] departs) {
		super(context, theme);
		this.context = context;
		this.onItemClickListener = onItemClickListener;
		this.departs = departs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_depart_dialog);
		// The list exists only after setContentView has inflated the layout, so the adapter and
		// listener are attached here rather than in the constructor.
		depart_list = (ListView) this.findViewById(R.id.depart_list);
		DepartAdapter adapter = new DepartAdapter(context, departs);
		depart_list.setAdapter(adapter);
		depart_list.setOnItemClickListener(onItemClickListener);
	}

}
