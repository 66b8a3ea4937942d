/*
 * Lists Eddystone beacons, showing for each one the address taken from its URL together with a
 * connect button. The caller replaces the whole list through replaceWith, and must set a
 * BleConnectListener before any connect tap, since the button calls it directly. A tap checks the
 * stored position again, writes the address to MainClass.bleSelectedIP and then notifies the
 * listener.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.Welnonex.collab8.CLoginActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.estimote.sdk.eddystone.Eddystone;

import java.util.ArrayList;
import java.util.Collection;

public class CEddystonesListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * A private list owned by the adapter; replaceWith copies the caller's beacons into it.
	 */
	private ArrayList<Eddystone> eddystones;
	MainClass main;
	CLoginActivity.BleConnectListener bleConnectListener;


	public CEddystonesListAdapter(Context context) {
		inflater =LayoutInflater.from(context);
		eddystones=new ArrayList<Eddystone>();
		main=MainClass.getMainObj();
	}

	/**
	 * Clears before adding so repeated scans never pile up beacons from earlier calls, then
	 * notifyDataSetChanged makes the list rebind its rows.
	 */
	public void replaceWith(Collection<Eddystone>  newEddystones) {
		eddystones.clear();
		eddystones.addAll(newEddystones);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return eddystones.size();
	}

	@Override
	public Eddystone getItem(int position) {
		return eddystones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		view = inflateIfRequired(view, position, parent);
		bind(getItem(position), view,position);
		return view;
	}

	private void bind(Eddystone eddystone, View view,int position) {
		CEddystonesListAdapter.ViewHolder holder = (CEddystonesListAdapter.ViewHolder) view.getTag();
		String address = addressFromUrl(eddystone.url);
		// Only rows whose URL yields an address get text and a beacon to connect to.
		if(address!=null)
		{
			holder.eddystoneUrlTextView.setText(address);

			holder.btnConnect.setTag(position);

			holder.btnConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Integer pos = (Integer) view.getTag();
					// The position is checked again at tap time because replaceWith may have
					// replaced the list since the row was bound.
					if (pos == null || pos < 0 || pos >= eddystones.size()) {
						return;
					}
					String selectedAddress = addressFromUrl(eddystones.get(pos).url);
					if (selectedAddress == null) {
						return;
					}

					// The address is written to shared state before the listener runs, so the
					// listener can read it from there.
					main.bleSelectedIP=selectedAddress;

					bleConnectListener.onBleSelected();

				}
			});

		}
		else
		{
			// A recycled row keeps neither the text nor the beacon of the row it showed before.
			holder.eddystoneUrlTextView.setText("");
			holder.btnConnect.setTag(null);
		}


	}


	private static String addressFromUrl(String url) {
		if (url == null) {
			return null;
		}
		String str[] = url.split("http://");
		if (str.length < 2 || str[1].length() == 0) {
			return null;
		}
		return str[1];
	}

	public void setBleConnectListener(CLoginActivity.BleConnectListener bleConnectListener)
	{
		this.bleConnectListener=bleConnectListener;
	}
	private View inflateIfRequired(View view, int position, ViewGroup parent) {
		if (view == null) {
			// Inflating with a null parent means layout params from the item XML root are not
			// applied to the row.
			view = inflater.inflate(R.layout.eddystone_item_list, null);
			view.setTag(new CEddystonesListAdapter.ViewHolder(view));
		}
		return view;
	}

	/**
	 * Finds the text and button once per inflated row; bind reads this holder from the view's tag.
	 */
	static class ViewHolder {
		final TextView eddystoneUrlTextView;
		final Button btnConnect;

		ViewHolder(View view) {
			eddystoneUrlTextView = (TextView) view.findViewById(R.id.txtEddyUrl);
			btnConnect = (Button) view.findViewById(R.id.btnEddyConnect);
		}
	}
}
