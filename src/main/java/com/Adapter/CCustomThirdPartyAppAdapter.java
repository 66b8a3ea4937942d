/*
 * Lists the third-party features held in MainClass.thirdPartyFeatureList; each row shows an icon
 * decoded from the feature's Base64 image data and the feature's app name. The icon is scaled to a
 * fixed pixel size chosen by the screen's density bucket. Tapping an icon reads the position back
 * from its tag, sends the app name through main.sendMessage, and switches to the collaborate view
 * unless main.blockedForDND reports a block.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoFeature;

public class CCustomThirdPartyAppAdapter extends BaseAdapter {

	/**
	 * Left at its defaults and reused for every decode, so icons are decoded at their stored size
	 * before any scaling below.
	 */
	private BitmapFactory.Options bitmapopts = new BitmapFactory.Options();

	Context context;

	MainClass main = MainClass.getMainObj();

	public CCustomThirdPartyAppAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {

		return main.thirdPartyFeatureList.size();
	}

	public Object getItem(int position) {

		return main.thirdPartyFeatureList.get(position);
	}

	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			// The inflater comes from main.currentContext, not from the context given to the
			// constructor.
			LayoutInflater inflater = (LayoutInflater) main.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.thirdpartyfeaturelist, parent, false);
			// Sets explicit list-row params: full parent width and height that wraps the content.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			viewHolder = new ViewHolder();
			viewHolder.thirdPartyImg = (ImageView) convertView.findViewById(R.id.btntrp); 
			viewHolder.thirdPartyTextView = (TextView) convertView.findViewById(R.id.btntrptext);
			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position tags are refreshed on every bind so the click listener resolves the feature the
		// recycled row now shows.
		viewHolder.thirdPartyImg.setTag(position);
		viewHolder.thirdPartyTextView.setTag(position);

		PojoFeature feature = null;

		try {
			// A feature is read only while the list holds this position. Otherwise feature stays
			// null and the image and name are not bound.
			if (main.thirdPartyFeatureList.size() > position) {
				feature = main.thirdPartyFeatureList.get(position);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		viewHolder.thirdPartyImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				int position = (Integer) v.getTag();

				String appName = main.thirdPartyFeatureList.get(position).getAppName();
				
				Log.v("BITMAPHEIGHT", "Value of appName "+appName);
				
				main.sendMessage(10, appName);

				// The message above is sent on every tap; only the view switch depends on
				// blockedForDND returning false.
				if(!main.blockedForDND()){
					main.setCollaborateView(main.currentContext);
				}
				
							
			}
		});

		
		if (feature != null) {

			// The image text is turned into bytes and decoded with Base64.DEFAULT; this decode and
			// the scaling below sit outside the try block.
			byte[] imageAsBytes = Base64.decode(main.thirdPartyFeatureList.get(position).getImageData().getBytes(), Base64.DEFAULT);

			Bitmap newbitMap = null;
			// decodeByteArray returns null when the bytes are not a decodable image.
			Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, bitmapopts);

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int densityDpi = metrics.densityDpi;
			
			Log.v("BITMAPHEIGHT", "Value of density "+densityDpi);
			
			// Low and medium densities show the decoded bitmap as is; the others get a fixed size:
			// 72x72 for high, 96x96 for xhigh, 100x100 for xxhigh and xxxhigh, and 85x65 for 400
			// dpi. Any other value, for example 420 dpi, falls to the default case and also gets
			// 85x65.
			switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            	Log.v("BITMAPHEIGHT", "Value of density is low");
            	viewHolder.thirdPartyImg.setImageBitmap(bmp);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            	viewHolder.thirdPartyImg.setImageBitmap(bmp);
                break;
            case DisplayMetrics.DENSITY_HIGH:
            	Log.v("BITMAPHEIGHT", "Value of density is High");
            	// createScaledBitmap stretches to exactly the given width and height without
            	// keeping the aspect ratio; passing true applies filtering while scaling.
            	newbitMap = Bitmap.createScaledBitmap(bmp, 72, 72, true);
            	viewHolder.thirdPartyImg.setImageBitmap(newbitMap);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
            	Log.v("BITMAPHEIGHT", "Value of density is xHigh");
                newbitMap = Bitmap.createScaledBitmap(bmp, 96, 96, true);
            	viewHolder.thirdPartyImg.setImageBitmap(newbitMap);
                break;
            case DisplayMetrics.DENSITY_400:
            	Log.v("BITMAPHEIGHT", "Value of density is 400");
                newbitMap = Bitmap.createScaledBitmap(bmp, 85, 65, true);
            	viewHolder.thirdPartyImg.setImageBitmap(newbitMap);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            	Log.v("BITMAPHEIGHT", "Value of density is xxhigh");
                newbitMap = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            	viewHolder.thirdPartyImg.setImageBitmap(newbitMap);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
            	Log.v("BITMAPHEIGHT", "Value of density is xxxhigh");
                newbitMap = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            	viewHolder.thirdPartyImg.setImageBitmap(newbitMap);
                break;
                default:
                	Log.v("BITMAPHEIGHT", "Value of density is default");
            	newbitMap=Bitmap.createScaledBitmap(bmp, 85,65,true);
            	viewHolder.thirdPartyImg.setImageBitmap(newbitMap);
        }
			
			
			
			
			

			// The name is bound only when the feature was read, like the icon.
			viewHolder.thirdPartyTextView.setText("" + main.thirdPartyFeatureList.get(position).getAppName());
		}

		return convertView;

	}

	public class ViewHolder {
		ImageView thirdPartyImg;
		TextView thirdPartyTextView;

	}

}
