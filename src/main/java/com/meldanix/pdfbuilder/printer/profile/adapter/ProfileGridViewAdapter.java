/*
 * Renders each Profile as one grid cell and wires that cell's actions. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, fills the cell from the profile at that
 * position, and sets fresh click listeners on every bind. The menu button hands the position to
 * ProfileMenu, which shows a popup on Honeycomb and later or a dialog list on older devices.
 * Tapping the content area starts CreatePDFActivity with that profile's id. getCount and getItem
 * both read the list held in profileList.
 */
package com.meldanix.pdfbuilder.printer.profile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.filetype.Profile;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFActivity;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewFragment;
import com.meldanix.pdfbuilder.printer.profile.menu.ProfileMenu;

import java.util.List;

public class ProfileGridViewAdapter extends ArrayAdapter<Profile>
{
	/**
	 * The same list is also handed to the ArrayAdapter superclass, but getCount and getItem read
	 * this field.
	 */
	private List<Profile> profileList;
	private Context context;
	private int viewResourceId;
	private ProfileOverviewFragment profileFragment;
	
	public ProfileGridViewAdapter(Context context, int layoutResID, List<Profile> profile, ProfileOverviewFragment profileFragment)
	{
		super(context, layoutResID, profile);
		
		this.profileList = profile;
		this.context = context;
		this.viewResourceId = layoutResID;
		
		this.profileFragment = profileFragment;
	}
	
	/**
	 * A null list yields a count of zero, so the grid shows no cells instead of throwing.
	 */
	@Override
	public int getCount() {return this.profileList != null ? this.profileList.size() : 0;}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View myView = convertView;
		ViewHolder viewHolder;
		
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// ViewHolder in the tag, so findViewById is not repeated.
		if(convertView == null)
		{
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// With a null root, the layout params on the inflated layout's root are not applied.
			myView = li.inflate(viewResourceId, null);
		
			viewHolder = new ViewHolder();
			
			viewHolder.titleTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewTitle);
			viewHolder.pagesTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewInfo);
			viewHolder.pageSizeTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewDinA);
			viewHolder.verticalOrientationTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewVerticalOrientation);
			viewHolder.ratioTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextVieRatio);
			viewHolder.borderTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewBorder);
			viewHolder.greyScaleTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewGreyScale);
			viewHolder.smallPageBuildPreviewTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewSmallPageBuildPreview);
			viewHolder.pagePreviewOpenTV = (TextView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewTextViewPagePreviewOpen);
			viewHolder.menuIV = (ImageButton) myView.findViewById(R.id.printerFragmentProfilDetailGridViewImageViewMenu);
			viewHolder.showHideIV = (ImageView) myView.findViewById(R.id.printerFragmentProfilDetailGridViewImageViewHide);
			viewHolder.contentLL = (LinearLayout) myView.findViewById(R.id.printerFragmentProfilDetailGridViewLinearLayoutContent);
			
			myView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)myView.getTag();
		
		viewHolder.titleTV.setText(this.getItem(position).getTitle());
		// For example, 2 horizontal and 3 vertical pages are shown as "2 x 3".
		viewHolder.pagesTV.setText(this.getItem(position).getHorizontalPages() + " x " + this.getItem(position).getVerticalPages());
		
		// A profile whose page size is null throws here; the catch blanks the field and shows an
		// alert, and it does so again each time that cell is bound.
		try{viewHolder.pageSizeTV.setText(" " + this.getItem(position).getPageSize().getName());}
		catch(NullPointerException e)
		{
			viewHolder.pageSizeTV.setText("");
			Alert.alert(this.getContext(), this.context.getString(R.string.profile_cant_read_pagesize));
		}
		
		viewHolder.verticalOrientationTV.setText(this.boolean2text(this.getItem(position).isVerticalOrientation())+"");
		viewHolder.ratioTV.setText(this.boolean2text(this.getItem(position).isRatio())+"");
		viewHolder.borderTV.setText(this.boolean2text(this.getItem(position).isBorder())+"");
		viewHolder.greyScaleTV.setText(this.boolean2text(this.getItem(position).isGreyScale())+"");
		viewHolder.smallPageBuildPreviewTV.setText(this.boolean2text(this.getItem(position).isSmallPageBuildPreview())+"");
		viewHolder.pagePreviewOpenTV.setText(this.boolean2text(this.getItem(position).isPagePreviewOpen())+"");
		
		final ImageView menuIV = viewHolder.menuIV; 
		
		// Listeners are replaced on every bind, so a recycled view always acts on the position it
		// currently shows.
		viewHolder.menuIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProfileMenu menu = new ProfileMenu(context, profileFragment);
				
				// PopupMenu only exists from Honeycomb on, so older devices get the AlertDialog
				// list instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					menu.menuProfilePopup(menuIV, position);
				else
					menu.menuProfileAB(position);
			}
		});
		
		viewHolder.showHideIV.setVisibility(ImageView.GONE);
		
		viewHolder.contentLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The position was captured when the cell was bound, and the profile is read from
				// the list at click time.
				Profile profile = profileList.get(position);
				
				Intent startPDFBuilderActivity = new Intent(profileFragment.getActivity(), CreatePDFActivity.class);
				// Only the profile's id is passed, under the "profileID" key.
				startPDFBuilderActivity.putExtra("profileID", profile.getId());
				profileFragment.startActivity(startPDFBuilderActivity);
			}
		});
		
		return myView;
	}
	
	/**
	 * Maps a flag to the localized yes or no string shown in the detail fields.
	 */
	private String boolean2text(boolean value)
	{
		if(value) return this.context.getString(R.string.yes);
		else return this.context.getString(R.string.no);
	}
	
	@Override
	public Profile getItem(int position)
	{
		// A position outside the list throws IndexOutOfBoundsException from List.get.
		return this.profileList.get(position);
	}
	
	/**
	 * Caches a cell's child views so rebinding a recycled row can skip the lookups.
	 */
	private static class ViewHolder 
	{
		TextView titleTV;
		TextView pagesTV;
		TextView pageSizeTV;
		TextView verticalOrientationTV;
		TextView ratioTV;
		TextView borderTV;
		TextView greyScaleTV;
		TextView smallPageBuildPreviewTV;
		TextView pagePreviewOpenTV;
		ImageButton menuIV;
		ImageView showHideIV;
		LinearLayout contentLL;
	}
}
