package com.fensator.fcl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The app list's rows: icon, name and lock state. A tap locks or unlocks the app; a swipe on the
 * front view launches it (SwipeDismissAdapter).
 */
public class SwipeListGameAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final Context cont;
	/**
	 * The list is kept as given, so taps change the caller's items and a later change to the list
	 * shows after notifyDataSetChanged.
	 */
	private final List<GameInfoItem> data;

	public SwipeListGameAdapter(Context context, List<GameInfoItem> list) {

		cont = context;
		data = list;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they shift whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows take no clicks themselves: taps go through the list, so that the swipe's touch
		// listener on the list sees every gesture.
		((AdapterView<?>) parent).setOnItemClickListener(this);

		// A recycled row keeps its old views; icon, name and lock are all set below so none of
		// them shows a previous app.
		if (convertView == null)
			convertView = LayoutInflater.from(cont).inflate(R.layout.fc_game_row, parent, false);

		GameInfoItem item = data.get(position);

		((ImageView) convertView.findViewById(R.id.row_icon)).setImageDrawable(item.icon);
		((TextView) convertView.findViewById(R.id.row_name)).setText(item.appName);
		((ImageView) convertView.findViewById(R.id.row_lock)).setImageResource(item.isSelected
				? R.drawable.checkbox_selector_on : R.drawable.checkbox_selector_off_dark);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		GameInfoItem item = data.get(position);

		// Flipped before it is stored, so the block list follows the new state;
		// notifyDataSetChanged then redraws the lock icon.
		item.isSelected = !item.isSelected;

		if (item.isSelected)
			item.AddToBlockedList();
		else
			item.RemoveFromBlockedList();

		notifyDataSetChanged();
	}
}
