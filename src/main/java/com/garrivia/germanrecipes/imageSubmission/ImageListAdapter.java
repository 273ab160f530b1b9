package com.garrivia.germanrecipes.imageSubmission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;

/**
 * Grid of the user's uploaded photos with their review status; a tap opens the photo in a
 * full-screen viewer with the uploader and the like count.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
	Activity activity;
	ArrayList<String> imageUrls, statuses;
	String[] imageIds, userImages, usernames, likeCounts;
	String screenSize;
	ImageLoader imageLoader = ImageLoader.getInstance();
	// The holder created last; ImageUploadFragment opens the viewer through it.
	public ViewHolder viewHolder;

	public ImageListAdapter(Activity activity, ArrayList<String> imageUrls, ArrayList<String> statuses, String[] imageIds, String[] userImages, String[] usernames, String[] likeCounts, String[] likeFlags, String screenSize, int[] positions, String[] recipeCodes, ImageUploadFragment fragment) {
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.statuses = statuses;
		this.imageIds = imageIds;
		this.userImages = userImages;
		this.usernames = usernames;
		this.likeCounts = likeCounts;
		this.screenSize = screenSize;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView status;

		public ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.upload_item_image);
			status = (TextView) itemView.findViewById(R.id.upload_item_status);
		}

		/*
		 * Shows the first photo of the lists in a full-screen dialog; position is its index in the
		 * adapter, used for its status.
		 */
		public void openImageViewer(ArrayList<String> images, Context context, ArrayList<String> userImgs, ArrayList<String> userNames, ArrayList<String> likes, int position) {
			final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// Same layouts as the recipe page's photo popup, chosen by screen size.
			if ("small".equals(screenSize) || "normal".equals(screenSize) || "large".equals(screenSize))
				dialog.setContentView(R.layout.popupmenu);
			else
				dialog.setContentView(R.layout.popupmenu_large_screen);
			// Only index 0 of each list is read, so callers pass one-element lists. statuses is
			// read by position instead.
			imageLoader.displayImage(images.get(0), (ImageView) dialog.findViewById(R.id.imgView2));
			imageLoader.displayImage(userImgs.get(0), (ImageView) dialog.findViewById(R.id.imgView3));
			((TextView) dialog.findViewById(R.id.username)).setText(userNames.get(0) + " - " + statuses.get(position));
			((TextView) dialog.findViewById(R.id.likeButtonText)).setText(likes.get(0));
			// INVISIBLE rather than GONE keeps the button's space, so the shared layout does not
			// shift.
			dialog.findViewById(R.id.overflow_button).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.closepopup).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// A tracking failure is only logged, because the dialog is already showing.
			try {
				AppSettings.trackEvent("image upload", "user viewing image", images.get(0), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A holder is recycled across positions, so this one may now be bound to any item.
		viewHolder = new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.image_upload_item, parent, false));
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		imageLoader.displayImage(imageUrls.get(position), holder.image);
		holder.status.setText(statuses.get(position));
		// Set on every bind, replacing the listener of the view's previous item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, because the position passed to bind may be
				// stale after the list changes.
				int pos = holder.getAdapterPosition();
				ArrayList<String> image = new ArrayList<>();
				// Each parallel array needs at least as many entries as imageUrls, since pos
				// ranges over imageUrls.
				image.add(imageIds[pos]);
				ArrayList<String> userImg = new ArrayList<>();
				userImg.add(userImages[pos]);
				ArrayList<String> userName = new ArrayList<>();
				userName.add(usernames[pos]);
				ArrayList<String> likes = new ArrayList<>();
				likes.add(likeCounts[pos]);
				holder.openImageViewer(image, activity, userImg, userName, likes, pos);
			}
		});
	}

	@Override
	public int getItemCount() {
		// The count comes from imageUrls alone, and statuses and the arrays are indexed with the
		// same positions.
		return imageUrls.size();
	}
}
