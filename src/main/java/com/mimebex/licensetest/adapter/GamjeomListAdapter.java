/*
 * Supplies GamjeomList rows to an Android list view. The adapter keeps the caller's list by
 * reference, and getCount and getItem read it directly, so later edits to that list show once the
 * view refreshes. getView builds each row and fills its sec, content and score views.
 */
package com.mimebex.licensetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimebex.licensetest.R;

import java.util.ArrayList;

public class GamjeomListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<GamjeomList> arSrc;

	public GamjeomListAdapter(Context context, ArrayList<GamjeomList> listItem) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = listItem;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return arSrc.size();
	}

	@Override
	public Object getItem(int position) {
		return arSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int res = R.layout.listview_gamjeom;
		// A new row is inflated on every call and convertView is not reused. Passing parent with
		// attachToRoot false gives the row its layout params without adding it to the parent.
		final View view = mInflater.inflate(res, parent, false);

		TextView tv = (TextView) view.findViewById(R.id.textViewSec);
		tv.setText(arSrc.get(position).sec);

		tv = (TextView) view.findViewById(R.id.textViewContent);
		tv.setText(arSrc.get(position).content);
		
		tv = (TextView) view.findViewById(R.id.textViewJumsu);
		// The "0" test comes first, so a zero score hides the view even when content contains
		// "실격". Otherwise, content containing "실격" shows that word in place of the score; for
		// example, jumsu "5" shows "실격".
		if (arSrc.get(position).jumsu.equals("0")) 
			tv.setVisibility(View.GONE);
		else if (arSrc.get(position).content.contains("실격")) 
			tv.setText("실격");
		else 
			tv.setText(arSrc.get(position).jumsu);

		return view;
	}

}
