/*
 * Fills a list with one row per entry of the shared MainClass object's listOfAllFiles, showing a
 * thumbnail, the file name, and either a selection check box or a share icon. getView reads each
 * entry by position and writes that position into the tags of the row's clickable views, and the
 * click listeners read it back to find the entry again. The check box toggles the entry's
 * selection flag and marks the shared state as changed. Tapping the thumbnail opens the file in an
 * outside viewer chosen by its lower-cased extension, and the share icon passes the path to
 * MainClass.shareAllFiles. main.chkBoxStatusForFtp decides which of the two trailing controls
 * every row shows.
 */
package com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welnonex.collab8.CGetAllFilesActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.CGetAllTypesFile;
import com.CalraDor.collab8.FileLoader;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;

public class CCustomAllFilesAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Count, items and clicks all read listOfAllFiles from this shared object on each call, so the
	 * adapter keeps no copy of the data.
	 */
	MainClass main = MainClass.getMainObj();
	public FileLoader fileLoader;

	public CCustomAllFilesAdapter(CGetAllFilesActivity cGetAllFilesActivity) {
		context = cGetAllFilesActivity;
		// Runs in the constructor, so it comes before any getView call that draws image thumbnails
		// through main.fileLoader.
		main.setFileLoader();
		
		
	}

	public int getCount() {
		return main.listOfAllFiles.size();
	}

	public Object getItem(int position) {
		return main.listOfAllFiles.get(position);
	}

	public long getItemId(int position) {
		// The position itself is the id, so ids follow list order and shift when entries are added
		// or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder stored as the view's tag; recycled rows then skip the
		// findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView =  inflater.inflate(R.layout.all_files_adapter_item, viewGroup, false);
			viewHolder = new ViewHolder();
			viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			viewHolder.fileImageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.fileShareImageView = (ImageView)convertView.findViewById(R.id.imageview_file_share);
			viewHolder.chkBox = (CheckBox)convertView.findViewById(R.id.check_box_file_delete);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
	
		// Tags are rewritten on every bind because a recycled row may have shown another position;
		// the thumbnail and share listeners read the position back from them at click time.
		viewHolder.fileImageView.setTag(position);
		viewHolder.chkBox.setTag(position);
		viewHolder.fileShareImageView.setTag(position);

		CGetAllTypesFile getAllFiles = null;
		try {

			// If the position is outside the list, get throws and the catch below leaves
			// getAllFiles null, so the content block near the end is skipped while visibility and
			// the other listeners are still set.
			getAllFiles = main.listOfAllFiles.get(position);
			
			
			// The check box id is set to the position so that its listener can find the entry
			// through getId.
			viewHolder.chkBox.setId(position);
			viewHolder.chkBox.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					CheckBox cb = (CheckBox) v;
					int id =cb.getId();
					// Toggles from the stored flag, not from the box's own state, and then sets
					// the box to match, so model and widget agree afterwards; for example an entry
					// whose selection is true becomes false and its box is unchecked.
					if (main.listOfAllFiles.get(id).selection) { 
						cb.setChecked(false);
						main.listOfAllFiles.get(id).selection = false;
					} else { 
						cb.setChecked(true);
						main.listOfAllFiles.get(id).selection= true;
					}
					
					main.setUIChanged(true);
					
				}
			});
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		 
		
		// One flag on the shared object switches every row between selecting files (check box) and
		// sharing them (share icon).
		if(main.chkBoxStatusForFtp){
			
			viewHolder.chkBox.setVisibility(View.VISIBLE);
			viewHolder.fileShareImageView.setVisibility(View.GONE);
		} else {
			viewHolder.chkBox.setVisibility(View.GONE);
			viewHolder.fileShareImageView.setVisibility(View.VISIBLE);
		}
	
		viewHolder.fileImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the position from the tag rather than the captured parameter, so a
				// recycled row opens the file it currently shows.
				int position = (Integer) v.getTag();
				String filePath= main.listOfAllFiles.get(position).getFilePath();
				String ext = CollabUtility.getFileExt(main.listOfAllFiles.get(position).getFileName());
				// Lower-casing gives the same lookup key for names such as PHOTO.JPG and photo.jpg
				// in the three supported-type checks below.
				String extToLower= ext.toLowerCase();
				if(CollabUtility.supportedImageFileTypes.contains(extToLower))
				{
				
					Intent intent = new Intent();   
				    // ACTION_VIEW with an image type lets the system choose an installed viewer;
				    // when no activity handles it, startActivity throws and the catch shows the
				    // not-supported toast.
				    intent.setAction(android.content.Intent.ACTION_VIEW); 
				    intent.setDataAndType(Uri.parse("file://"+filePath), "image/*");
				    
				    try
					{
						context.startActivity(intent); 
				    }
				    catch (Exception e)
				    {
				    	e.printStackTrace();
				    	CollabUtility.showThreadFreeToastLong(context,CollabUtility.getStringResource(context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
				    }
				
				}
				else if(CollabUtility.supportedVideoFileTypes.contains(extToLower))
				{
					Intent tostart = new Intent(Intent.ACTION_VIEW);
					
				
					// Same pattern as the image case, but the URI is built with Uri.fromFile and
					// the type is any video.
					tostart.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
				
					try 
					{
						context.startActivity(tostart);
					} catch (Exception e) 
					{
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(context,CollabUtility.getStringResource(context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
					}
				}
				else if(CollabUtility.supportedPdfFile.contains(extToLower))
				{
					File file = new File(filePath);
					Uri path = Uri.fromFile(file);
					
					Intent intent;
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					// setFlags replaces any flags already on the intent with
					// FLAG_ACTIVITY_CLEAR_TOP alone.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					try 
					{
						context.startActivity(intent);
					} catch (Exception e) 
					{
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(context,CollabUtility.getStringResource(context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
					}
				
				}
				else
				{
					// Any extension outside the image, video and PDF lists only shows the
					// not-supported toast.
					CollabUtility.showThreadFreeToastLong(context,CollabUtility.getStringResource(context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
				}
			
			}
		});

		viewHolder.fileShareImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing also takes its position from the tag, so it follows the row's current
				// entry.
				int position = (Integer) v.getTag();
				String filePath= main.listOfAllFiles.get(position).getFilePath();
				
				MainClass.shareAllFiles(context, filePath);
			
			}

		});

		// Only a row whose entry was read gets its check state, image and name rebound; for other
		// rows those views keep whatever they showed before.
		if (getAllFiles != null) {
			String fileExt = CollabUtility.getFileExt(main.listOfAllFiles.get(position).getFileName());
			
			// The check state is restored from the entry's flag, since a recycled box may still
			// carry the previous row's state.
			viewHolder.chkBox.setChecked(main.listOfAllFiles.get(position).selection);
			String fileExtToLowerCase= fileExt.toLowerCase();
			
			if(CollabUtility.supportedImageFileTypes.contains(fileExtToLowerCase))
			{
				viewHolder.fileImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				main.fileLoader.DisplayImage(main.listOfAllFiles.get(position).getFilePath(), viewHolder.fileImageView);
				viewHolder.fileName.setText(""+ main.listOfAllFiles.get(position).getFileName());
			}
			else if(CollabUtility.supportedVideoFileTypes.contains(fileExtToLowerCase)){
			
				try 
				{
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(main.listOfAllFiles.get(position).getFilePath());
					// getFrameAtTime takes microseconds, so 30000000 requests the sync frame
					// nearest the 30-second mark.
					Bitmap bitmap = retriever.getFrameAtTime(30000000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					// When no frame is returned, the row shows the name without an image.
					if(bitmap==null)
					{
						Log.v("bitmap"," MediaMetadataRetriever is null "+main.listOfAllFiles.get(position).getFilePath());
						viewHolder.fileImageView.setImageDrawable(null);
						viewHolder.fileName.setText(""+ main.listOfAllFiles.get(position).getFileName());
					}
					else
					{
						viewHolder.fileImageView.setImageBitmap(bitmap);
						viewHolder.fileImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						viewHolder.fileName.setText(""+ main.listOfAllFiles.get(position).getFileName());
					}
					// If setDataSource or getFrameAtTime throws, control jumps to the catch, so
					// this row's image and name are not set for that bind.
					retriever.release();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
			else if(CollabUtility.supportedPdfFile.contains(fileExtToLowerCase))
			{
				// PDFs get a fixed icon, centered without upscaling, in place of a rendered
				// preview.
				viewHolder.fileImageView.setImageResource(R.drawable.pdf_doc_icon);
				viewHolder.fileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.fileName.setText(""+ main.listOfAllFiles.get(position).getFileName());
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the four child views found once per inflated row so that rebinding a recycled row can
	 * reuse them.
	 */
	public class ViewHolder {
		ImageView fileImageView;
		TextView fileName;
		ImageView fileShareImageView;
		CheckBox chkBox;
	}

}
