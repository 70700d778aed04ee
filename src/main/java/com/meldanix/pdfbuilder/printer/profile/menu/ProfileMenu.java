/*
 * Offers Edit and Remove for the profile at a grid position, either as a PopupMenu anchored to a
 * view or as an AlertDialog list. Both forms run the same steps. Edit passes the profile to the
 * fragment's editProfile. Remove calls removeProfile and refreshGridView, then also calls
 * rebuildGridView when fewer than three profiles remain. The profile is looked up in the
 * fragment's list at the moment the choice is made, not when the menu is built.
 */
package com.meldanix.pdfbuilder.printer.profile.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.profile.ProfileOverviewFragment;

public class ProfileMenu
{
	private Context context;
	private ProfileOverviewFragment profileFragment;
	
	public ProfileMenu(Context context, ProfileOverviewFragment profileFragment)
	{
		this.context = context;
		this.profileFragment = profileFragment;
	}
	
	public void menuProfilePopup(View menu, final int position)
	{
		final PopupMenu popupMenu = new PopupMenu(this.context, menu);
		
		// The item ids 0 and 1 are what onMenuItemClick branches on, so they must stay paired with
		// edit and remove.
		popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.edit));
		popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.remove));
		
		popupMenu.show();
		
		// The listener is attached after show(); this still works because clicks can only arrive
		// later on the UI thread.
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				if(item.getItemId() == 0)
					profileFragment.editProfile(profileFragment.getProfileList().get(position));
				else if(item.getItemId() == 1)
				{
					profileFragment.removeProfile(profileFragment.getProfileList().get(position));
					
					profileFragment.refreshGridView();
					
					// For example, removing one of three profiles leaves two, so the grid is both
					// refreshed and rebuilt; removing one of four leaves three, so it is only
					// refreshed.
					if(profileFragment.getProfileList().size() < 3)
						profileFragment.rebuildGridView();
				}
				return false;
			}
		}
		);
	}
	
	public void menuProfileAB(final int position)
	{
		// The array index is the item value passed to onClick, so 0 means edit and 1 means remove.
		final CharSequence[] items = {this.context.getString(R.string.edit), this.context.getString(R.string.remove)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(this.context.getString(R.string.pick_a_option));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	if(item == 0)
					profileFragment.editProfile(profileFragment.getProfileList().get(position));
				else if(item == 1)
				{
					profileFragment.removeProfile(profileFragment.getProfileList().get(position));
					
					profileFragment.refreshGridView();
					
					// Uses the same rule as the popup: the grid is rebuilt once the remaining
					// count drops below three.
					if(profileFragment.getProfileList().size() < 3)
						profileFragment.rebuildGridView();
				}
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
