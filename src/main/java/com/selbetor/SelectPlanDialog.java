/*
 * A themed dialog that shows the given strings in a list through PlanWeekAdapter and passes row
 * clicks to the caller's listener. It closes when its button is pressed. The constructor only
 * stores its arguments, and the views are built in onCreate.
 */
package com.selbetor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selbetor.adapter.PlanWeekAdapter;

/**
 * 
 * 选择plan
 * 
 */
public class SelectPlanDialog extends Dialog {

	private Context context;
	private ListView depart_list;
	private AdapterView.OnItemClickListener onItemClickListener;
	private String[] departs;

	public SelectPlanDialog(Context context, int theme,
			AdapterView.OnItemClickListener onItemClickListener, String[] departs) {
		super(context, theme);
		this.context = context;
		this.onItemClickListener = onItemClickListener;
		this.departs = departs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_plan_dialog);
		depart_list = (ListView) this.findViewById(R.id.dialog_list);
		PlanWeekAdapter adapter = new PlanWeekAdapter(context, departs);
		depart_list.setAdapter(adapter);
		// Row clicks go only to the caller's listener; the dialog stays open unless that listener
		// dismisses it.
		depart_list.setOnItemClickListener(onItemClickListener);
		Button bt = (Button) this.findViewById(R.id.dialog_bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button is the only place in this class that closes the dialog.
				dismiss();
			}
		});
	}

}
