/*
 * Shows the signed-in cookbook user's uploaded images in a grid and can open one of them directly
 * from a fragment argument. onCreateView first picks a column count from the screen size, then
 * checks the connection and either starts ImageFetchTask or shows a retry dialog. The task posts
 * the user id to the server and parses the JSON reply into parallel arrays indexed by image. It
 * then builds an ImageListAdapter from those arrays and hides the progress wheel. Finally it runs
 * DelayTask, which waits about two seconds and then passes the "imageurl" argument to openImage.
 */
package com.garrivia.germanrecipes.imageSubmission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUploadFragment extends Fragment
{
	ImageListAdapter adapter;
	private GridLayoutManager gridLayoutManager;
	RecyclerView recyclerView;

	String screenSize;
	ProgressWheel progressWheel;
	String response = null;
	Context context;

	/**
	 * Scratch list reused by toList; each call replaces it with a new list, so lists returned
	 * earlier are not changed later.
	 */
	ArrayList<String> tempList;
	/**
	 * Parallel arrays filled by ImageFetchTask.onPostExecute, all of length imageCount, so index i
	 * describes the same image in each array.
	 */
	String[] imageIds = null, statuses = null;
	String userImages[], usernames[], likeCounts[];
	String likeFlags[], recipeCodes[];
	int imageCount = 0, positions[], columnCount = 0;
	String imageUrl = "";
	AsyncTask task = null;

	/**
	 * imageCount is still 0 when these are created, so they start empty with zero capacity until a
	 * successful fetch replaces them.
	 */
	ArrayList<String> imageUrls = new ArrayList<>(imageCount);
	ArrayList<String> imageStatuses = new ArrayList<>(imageCount);

	/**
	 * Copies the first number entries of urls into a new list; if the array is shorter, the
	 * exception is logged and the entries copied so far are returned.
	 */
	private ArrayList toList(String[] urls, int number)
	{
		tempList = new ArrayList<>();
		try
		{
			for(int i=0; i<number; i++)
			{
				tempList.add(urls[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return tempList;
	}

	/**
	 * Same copy as toList but into a local list; with number equal to the array length, for
	 * example 3 statuses, all three are copied in order.
	 */
	private ArrayList toArrayList(String str[], int number)
	{
		ArrayList<String> temp = new ArrayList<>();

		try
		{
			for(int i=0; i<number; i++)
			{
				temp.add(str[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Must run before the GridLayoutManager is built in onCreateView, because it sets columnCount.
	 */
	public void detectScreenLayout()
	{
		int screenLayout = this.getResources().getConfiguration().screenLayout;
		// Masking keeps only the size bits of screenLayout and drops the other layout flags, so
		// the switch can compare against the size constants.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayout)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				screenSize = "small";
				columnCount = 2;
				break;

			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				screenSize = "normal";
				columnCount = 2;
				break;

			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				screenSize = "large";
				columnCount = 3;
				break;

			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				screenSize = "xlarge";
				columnCount = 3;
				break;

			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				screenSize = "undefined";
				columnCount = 3;
				break;
		}
	}

	/**
	 * Finds the first imageIds entry equal to the given string and opens that single image; the
	 * lookup needs a completed fetch, so any exception such as null arrays is caught and logged.
	 */
	public void openImage(String url)
	{
		try
		{
			// 1000 marks "not found"; the open step runs only when a match replaced it.
			int pos = 1000;
			for(int i=0; i<imageIds.length; i++)
			{
				if(imageIds[i].equals(url))
				{
					pos = i;
					break;
				}
			}

			if(pos != 1000)
			{
				// The viewer gets one-element lists holding only the matched image's id, uploader
				// image, name and like count, together with the image's index in the full arrays.
				ArrayList<String> imgid = new ArrayList<>();
				imgid.add(imageIds[pos]);

				ArrayList<String> userImgs = new ArrayList<>();
				userImgs.add(userImages[pos]);

				ArrayList<String> userNames = new ArrayList<>();
				userNames.add(usernames[pos]);

				ArrayList<String> likeCount = new ArrayList<>();
				likeCount.add(likeCounts[pos]);

				adapter.viewHolder.openImageViewer(imgid, context, userImgs, userNames, likeCount, pos);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each press of Retry checks the connection again and either starts a new fetch or shows a
	 * freshly built copy of this dialog, so the user can keep retrying.
	 */
	public AlertDialog createRetryDialog()
	{
		AlertDialog retryDialog = new AlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setTitle(getString(R.string.no_connection))
				.setMessage(getString(R.string.no_internet))
				.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(AppSettings.checkConnection(getContext(), true))
						{
							new ImageFetchTask().execute();
						}
						else
						{
							createRetryDialog().show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// Leaving with Cancel or by dismissing the dialog goes back out of
							// this screen, because without a connection it has nothing to show.
							getActivity().onBackPressed();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						try
						{
							getActivity().onBackPressed();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				})
				.create();

		return retryDialog;
	}

	public void loadImages()
	{
		new ImageFetchTask().execute();
	}

	private class ImageFetchTask extends AsyncTask<Void, String, String>
	{
		/**
		 * Stores the reply in the fragment's response field and returns it; on a non-200 status
		 * the stored text is an error message, and on an exception the field keeps its earlier
		 * value, which is null before the first success.
		 */
		private String postRequest(String userId, String requestType)
		{
			try
			{
				// Create a new HttpClient and Post Header
				HttpClient httpClient = new DefaultHttpClient();
				// Passes the client to AppSettings.routeToServer before the request is executed.
				AppSettings.routeToServer(httpClient);
				HttpPost httppost = new HttpPost("https://recipes.example/testing/image_processor_aws.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userid", userId));
				// The form body carries two fields: the user id and the "flag" naming the request
				// type.
				nameValuePairs.add(new BasicNameValuePair("flag", requestType));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httppost);
				int status = response.getStatusLine().getStatusCode();

				if (status == 200)
				{
					// HTTP 200 means the request was successful.
					final HttpEntity entity = response.getEntity();
					ImageUploadFragment.this.response = EntityUtils.toString(entity);
				}
				else
				{
					ImageUploadFragment.this.response = "Error occurred! Http Status Code: " + status;
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ImageUploadFragment.this.response;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return postRequest(AppSettings.cookbookId, "getuserimages");
		}

		@Override
		protected void onPostExecute(String result)
		{
			// the adapter is only set up when the response was parsed
			boolean parsed = false;
			try
			{
				// Any reply that is not a JSON array throws here, including null or the non-200
				// error text, and leads to the "no uploads" dialog.
				JSONArray array = new JSONArray(result);
				// All arrays are reallocated at the reply's length, so a second fetch fully
				// replaces the data from the first.
				imageCount = array.length();

				imageIds = new String[imageCount];
				statuses = new String[imageCount];
				userImages = new String[imageCount];
				usernames = new String[imageCount];
				likeCounts = new String[imageCount];
				// positions is allocated at the new length but left zero-filled in this method.
				positions = new int[imageCount];
				likeFlags = new String[imageCount];
				recipeCodes = new String[imageCount];

				for (int i = 0; i < imageCount; i++)
				{
					JSONObject imagesData = array.getJSONObject(i);
					// getString throws if any of these keys is missing, so one incomplete entry
					// sends the whole reply down the failure path.
					imageIds[i] = imagesData.getString("img");
					statuses[i] = imagesData.getString("status");
					userImages[i] = imagesData.getString("userimage");
					usernames[i] = imagesData.getString("username");
					likeCounts[i] = imagesData.getString("likes");
					recipeCodes[i] = imagesData.getString("recipecode");
					likeFlags[i] = imagesData.getString("likeflag");
				}
				parsed = true;
			}
			catch (Exception e)
			{
				try
				{
					// Both OK and cancel leave the screen; building the dialog is wrapped because
					// getActivity may fail if the fragment is no longer attached.
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.no_image_uploads)
							.setMessage(R.string.hint_image_upload)
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									try
									{
										getActivity().onBackPressed();
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							})
							.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										getActivity().onBackPressed();
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							})
							.show();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}

			// The adapter is set up only when every entry parsed; otherwise the grid is left
			// without an adapter.
			if (parsed)
			{
				try
				{
					imageUrls = toList(imageIds, imageCount);
					imageStatuses = toArrayList(statuses, imageCount);

					// The adapter gets this fragment as well, and openImage relies on its
					// viewHolder, so openImage only works after this line has run.
					adapter = new ImageListAdapter(getActivity(), imageUrls, imageStatuses, imageIds, userImages, usernames, likeCounts, likeFlags, screenSize, positions, recipeCodes, ImageUploadFragment.this);
					recyclerView.setAdapter(adapter);
				}
				catch (Exception e){ e.printStackTrace(); }
			}

			try
			{
				progressWheel.setVisibility(View.GONE);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// open the image passed in the arguments, if any
			try
			{
				// DelayTask starts even when parsing failed; openImage then fails on the missing
				// data, and the exception is caught and logged.
				new DelayTask().execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			try
			{
				progressWheel.setVisibility(View.VISIBLE);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			super.onPreExecute();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.stag_grid_fragment_layout, container, false);
		progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

		detectScreenLayout();

		// The fetch starts before recyclerView and imageUrl are assigned, but onPostExecute runs
		// later on the main thread, after this method has returned.
		if (AppSettings.checkConnection(getContext(), true))
		{
			new ImageFetchTask().execute();
		}
		else
		{
			createRetryDialog().show();
		}

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
		recyclerView.setLayoutManager(gridLayoutManager);

		try
		{
			// getArguments may return null when no arguments were passed; the exception is caught
			// and imageUrl stays empty, so nothing is opened automatically.
			imageUrl = getArguments().getString("imageurl");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			AppSettings.trackEvent("image upload", "My images page", AppSettings.simCountry, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume()
	{
		try
		{
			((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
			((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_imageUploads).setChecked(true);
			getActivity().setTitle(getString(R.string.imageupload_title));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onResume();
	}

	/**
	 * Waits about two seconds off the main thread, then opens the image named in the fragment's
	 * "imageurl" argument.
	 */
	private class DelayTask extends AsyncTask<Void, String, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			// run() is called directly instead of start(), so the sleep takes place on this
			// AsyncTask's background thread and holds back onPostExecute for two seconds.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(2000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.run();
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A null or empty imageUrl means no image was requested, so nothing is opened.
			if (imageUrl != null && !imageUrl.equals(""))
			{
				openImage(imageUrl);
			}
		}
	}
}
