package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;

import java.util.ArrayList;

/**
 * Checkbox list over the given documents. Each row's checked state is kept in its selected field,
 * and getBox collects the checked rows.
 */
public class PdfListDocumentAdapter extends BaseAdapter
{
	
	public ArrayList<MediaDocumentInformation> objects;
	MainClass main;
	Context ctx;
	LayoutInflater lInflater;
	public PdfListDocumentAdapter(Context context,ArrayList<MediaDocumentInformation> products) 
	{
		ctx = context;
		objects = products;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		main = MainClass.getMainObj();
	}
	
	@Override
	public int getCount()
	{
		return objects.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return objects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		View view = convertView;
		if (view == null) 
		{
			view = lInflater.inflate(R.layout.documentlistadapter, parent, false);
		}

		MediaDocumentInformation p = getProduct(position);

		((TextView) view.findViewById(R.id.mediaFileName)).setText(p.docName);
		CheckBox cbBuy = (CheckBox) view.findViewById(R.id.radioButton1);
		// The listener and tag are set before setChecked, so any change event that setChecked
		// fires writes to this row, not to the row the recycled box showed last.
		cbBuy.setOnCheckedChangeListener(myCheckChangList);
		cbBuy.setTag(position);
		cbBuy.setChecked(p.selected);
	     
		main.pdfOpenSelectedStatus=true;
		// In dialog mode the box shows the row's own selection.
		if(main.pdfDialogSelectedStatus)
		{
			cbBuy.setVisibility(View.VISIBLE);
			cbBuy.setChecked(p.selected);
			
		}
		else
		{
			cbBuy.setVisibility(View.INVISIBLE);
		}
		return view;
		
	}

	MediaDocumentInformation getProduct(int position)
	{
		return ((MediaDocumentInformation) getItem(position));
	}

	/**
	 * Returns a new list, empty when nothing is selected, in the same order as objects.
	 */
	public ArrayList<MediaDocumentInformation> getBox()
	{
		ArrayList<MediaDocumentInformation> box = new ArrayList<MediaDocumentInformation>();
		for (MediaDocumentInformation p : objects)
		{
			if (p.selected)
				box.add(p);
		}
		return box;
	}

	CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		{
			// The tag holds the position from this box's most recent bind.
			getProduct((Integer) buttonView.getTag()).selected = isChecked;
		}
	};
}
