/*
 * The checked state lives on the MediaDocumentInformation objects themselves, so it survives row
 * recycling and is visible to anyone holding the same list. Checkboxes are visible only while
 * main.pdfDialogSelectedStatus is true, and every bind sets main.pdfOpenSelectedStatus to true.
 */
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
 * and getSelectedDocuments collects the checked rows.
 */
public class PdfListDocumentAdapter extends BaseAdapter
{
	
	/**
	 * This is the caller's list object, so getSelectedDocuments reflects changes the caller makes
	 * to its elements.
	 */
	public ArrayList<MediaDocumentInformation> objects;
	MainClass main;
	Context ctx;
	LayoutInflater lInflater;
	public PdfListDocumentAdapter(Context context,ArrayList<MediaDocumentInformation> documents) 
	{
		ctx = context;
		objects = documents;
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

		MediaDocumentInformation p = getDocument(position);

		((TextView) view.findViewById(R.id.mediaFileName)).setText(p.docName);
		CheckBox cbSelect = (CheckBox) view.findViewById(R.id.radioButton1);
		// One listener is shared by all rows; it finds its document through the checkbox tag.
		cbSelect.setOnCheckedChangeListener(checkChangeListener);
		// Set before setChecked, because setChecked can fire the listener. If a recycled box still
		// held its old tag, the listener would write this row's value onto the earlier row's
		// document.
		cbSelect.setTag(position);
		cbSelect.setChecked(p.selected);
	     
		main.pdfOpenSelectedStatus=true;
		// In dialog mode the box shows the row's own selection.
		if(main.pdfDialogSelectedStatus)
		{
			cbSelect.setVisibility(View.VISIBLE);
			cbSelect.setChecked(p.selected);
			
		}
		else
		{
			// A hidden box keeps its checked state, and the document's selected flag is unchanged.
			cbSelect.setVisibility(View.INVISIBLE);
		}
		return view;
		
	}

	MediaDocumentInformation getDocument(int position)
	{
		return ((MediaDocumentInformation) getItem(position));
	}

	/**
	 * Walks the list in order, so the result keeps list order. It is empty when nothing is
	 * checked.
	 */
	public ArrayList<MediaDocumentInformation> getSelectedDocuments()
	{
		ArrayList<MediaDocumentInformation> selectedDocuments = new ArrayList<MediaDocumentInformation>();
		for (MediaDocumentInformation p : objects)
		{
			if (p.selected)
				selectedDocuments.add(p);
		}
		return selectedDocuments;
	}

	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		{
			// The tag holds the position set at the last bind, which locates the document to
			// update.
			getDocument((Integer) buttonView.getTag()).selected = isChecked;
		}
	};
}
