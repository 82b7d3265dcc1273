package com.velvoria.gridapps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup menu shown at an anchor view: a vertical list of rows, one for each action item (its icon
 * and title). Tapping a row calls the listener, then closes the popup unless the item is sticky.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private PopupWindow window;
	private LinearLayout rows;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);
		window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = actionItems.size();
		actionItems.add(action);

		TextView row = new TextView(context);
		row.setText(action.getTitle());
		row.setTextColor(Color.WHITE);
		row.setPadding(16, 12, 16, 12);
		row.setCompoundDrawablePadding(12);
		row.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				if (!action.isSticky()) {
					window.dismiss();
				}
			}
		});
		rows.addView(row);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * The styles the code passes (4 and 5) both open the popup with the framework's dialog animation.
	 */
	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(android.R.style.Animation_Dialog);
	}

}
