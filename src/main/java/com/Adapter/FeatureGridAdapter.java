/*
 * Builds a grid of feature buttons, each an ImageButton with a caption, from a list of PojoFeature
 * items. Every bound cell gets its feature enum as the button tag and one shared
 * FeaturesEventHandler as click listener, so a single handler serves all buttons. setFeatureUIRes
 * asks that handler to style the button and caption, then for some features shows or hides the
 * cell based on state held in MainClass: the server app version, p2Status and the gateway
 * operating system.
 */
package com.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.FeaturesEventHandler;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.ArrayList;

public class FeatureGridAdapter extends BaseAdapter {
	/**
	 * Supplies currentContext for inflating and styling, and the state the visibility checks read.
	 */
	MainClass main;
	/**
	 * Kept by reference from the constructor; getCount dereferences it without a null check.
	 */
	ArrayList<PojoFeature> featureItems = null;
	/**
	 * One instance is shared by every button as both click listener and styler.
	 */
	FeaturesEventHandler featuresEventHandler;
	public FeatureGridAdapter(ArrayList<PojoFeature> _featureItems) {
		featureItems = _featureItems;
		main = MainClass.getMainObj();
		featuresEventHandler = new FeaturesEventHandler();
	}
	@Override
	public int getCount() {
		return featureItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a boxed 0 when the list is null or empty, otherwise the item at position.
		return (featureItems == null || featureItems.size() == 0) ? 0
				: featureItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	
	public class ViewHolder {
		ImageButton featureImg;
		TextView featureTextView;
		EFeature efeature;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = view;
		LayoutInflater layoutInflater;
		ViewHolder gridViewHolder;

		if (itemView == null) {

			layoutInflater = (LayoutInflater) main.currentContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent but not attached to it, then given AbsListView params
			// for full width and content height.
			itemView = layoutInflater.inflate(R.layout.featuregriditem, parent,
					false);
			
			itemView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			gridViewHolder = new ViewHolder();
			gridViewHolder.featureImg = (ImageButton) itemView
					.findViewById(R.id.btnFeature);
			gridViewHolder.featureTextView = (TextView) itemView
					.findViewById(R.id.btnFeatureText);

		} else {
			// Reused cells carry the holder set at 387.
			gridViewHolder = (ViewHolder) itemView.getTag();
		}
		// If the position is out of range, nothing is bound and a new cell's holder is never
		// stored as its tag.
		if (featureItems != null && featureItems.size() > 0
				&& featureItems.size() > position) {

			PojoFeature pojoFeature = featureItems.get(position);
			// The enum tag is the only per-cell data the shared listener receives from the button.
			gridViewHolder.featureImg.setTag(pojoFeature.geteFeature());
			gridViewHolder.featureImg.setTag(pojoFeature.geteFeature());
			gridViewHolder.efeature = pojoFeature.geteFeature();
			gridViewHolder.featureImg.setOnClickListener(featuresEventHandler);
			gridViewHolder.featureImg.setOnClickListener(featuresEventHandler);
			
			setFeatureUIRes(pojoFeature, gridViewHolder);
			
			
			// The holder is tagged only after a successful bind.
			itemView.setTag(gridViewHolder);
		}
		
		return itemView;
	}
	
	/**
	 * Styles the button for its feature and, for some features, sets its visibility; a recycled
	 * cell keeps any visibility not overwritten here.
	 */
	public void setFeatureUIRes(PojoFeature featureItem,ViewHolder holder){
		switch (featureItem.geteFeature()) {
		case Chat:
			featuresEventHandler.chatButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			break;
		case CloudFileTransfer:
			
			featuresEventHandler.cloudTransferButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case Collaboration:
			featuresEventHandler.collaborationButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			// parseInt throws on a non-numeric version string; below the threshold both views go
			// GONE, freeing their space instead of leaving a gap.
			if (Integer.parseInt(main.lc.srvrServerAppVersion) < CollabUtility.FeatureAvailablityVersion_Collaboration) {
				holder.featureImg.setVisibility(View.GONE);
				holder.featureTextView.setVisibility(View.GONE);
			}
			break;
		case DropBox:
			featuresEventHandler.dropBoxButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case FileTransfer:
			featuresEventHandler.fileTransferButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case GoogleDrive:
			featuresEventHandler.googledriveButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case HDMI1:
			featuresEventHandler.thirdpartyinput1ButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			// Visible for p2Status 1 or 2, invisible for -1; other values leave the visibility
			// unchanged.
			if(main.p2Status == 1){
				holder.featureImg.setVisibility(View.VISIBLE);
				holder.featureTextView.setVisibility(View.VISIBLE);
			}
			if(main.p2Status == 2){
				holder.featureImg.setVisibility(View.VISIBLE);
				holder.featureTextView.setVisibility(View.VISIBLE);
			}
			if(main.p2Status == -1){
				holder.featureImg.setVisibility(View.INVISIBLE);
				holder.featureTextView.setVisibility(View.INVISIBLE);
			}
			break;
		case HDMI2:
			featuresEventHandler.thirdpartyinput2ButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			// Unlike HDMI1, visible only when p2Status is 2; 1 and -1 hide it.
			if(main.p2Status == 1){
				holder.featureImg.setVisibility(View.INVISIBLE);
				holder.featureTextView.setVisibility(View.INVISIBLE);
			}
			if(main.p2Status == 2){
				holder.featureImg.setVisibility(View.VISIBLE);
				holder.featureTextView.setVisibility(View.VISIBLE);
			}
			if(main.p2Status == -1){
				holder.featureImg.setVisibility(View.INVISIBLE);
				holder.featureTextView.setVisibility(View.INVISIBLE);
			}
			break;
		case Multimedia:
			featuresEventHandler.multimediaButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case OneDrive:
			featuresEventHandler.skydriveButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case PIP:
			featuresEventHandler.pipmodeButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			// Same rule as HDMI1: visible for 1 or 2, invisible for -1.
			if(main.p2Status == 1){
				holder.featureImg.setVisibility(View.VISIBLE);
				holder.featureTextView.setVisibility(View.VISIBLE);
			}
			if(main.p2Status == 2){
				holder.featureImg.setVisibility(View.VISIBLE);
				holder.featureTextView.setVisibility(View.VISIBLE);
			}
			if(main.p2Status == -1){
				holder.featureImg.setVisibility(View.INVISIBLE);
				holder.featureTextView.setVisibility(View.INVISIBLE);
			}
			break;
		case PhotoAlbum:
			featuresEventHandler.photoalbumButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
					
			break;
		case ViewGateway:
			featuresEventHandler.gatewayButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			// Windows shows the cell, Linux hides it, and any other value leaves it unchanged.
			if (main.gatewayOperatingSystem == MainClass.OSType.Windows){
				holder.featureImg.setVisibility(View.VISIBLE);
				holder.featureTextView.setVisibility(View.VISIBLE);
			} else if(main.gatewayOperatingSystem == MainClass.OSType.Linux) {
				holder.featureImg.setVisibility(View.INVISIBLE);
				holder.featureTextView.setVisibility(View.INVISIBLE);
			}
			
			break;
		case WebBrowser:
			featuresEventHandler.browserButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case WhiteBoard:
			featuresEventHandler.whiteBoardButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case ThirdPartyApps:
			featuresEventHandler.thirdPartyShortcutButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		case Poll:
			featuresEventHandler.ePollButtonUI( main.currentContext, holder.featureImg, holder.featureTextView);
			
			break;
		// Features without a case get no styling and keep the inflated look.
		default:
			break;
		}
		
		
	}
}
