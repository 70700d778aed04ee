package com.meldanix.pdfbuilder.printer.create.menu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.meldanix.pdfbuilder.Alert;
import com.meldanix.pdfbuilder.filetype.Page;
import com.meldanix.pdfbuilder.filetype.Page.PageKind;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;
import com.meldanix.pdfbuilder.printer.create.adapter.PagePreviewAdapter;
import com.meldanix.pdfbuilder.setting.PreferencesActivity;

import java.util.List;

/**
 * Every menu comes in two forms. The *Popup methods use PopupMenu, which needs API level 11, hence
 * the target. The *AB methods use AlertDialog list dialogs for the same actions. Item order and
 * indexes must match between the two forms.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PagePreviewMenu
{
	private CreatePDFFragment createPDFFragment;
	private Context context;
	private PagePreviewAdapter pagePreviewAdp;
	private List<Page> pageList;
	
	public PagePreviewMenu(CreatePDFFragment createPDFFragment, Context context, PagePreviewAdapter pagePreviewAdp)
	{
		this.createPDFFragment = createPDFFragment;
		this.context = context;
		this.pagePreviewAdp = pagePreviewAdp;
		
		// Fetched once. All insertions and removals below act on this reference, and the fragment
		// is then asked to regenerate.
		pageList = createPDFFragment.getPageList();
	}
	
	// Page popup menu
	public void menuPagePopup(final View menu, final Page page, final int position)
	{
		// Create a Popup menu anchored at the menu view
		final PopupMenu popupMenu = new PopupMenu(context, menu);
		
		{
			// In case page is a not rotated image, rotation menu item shows
			if (page.getRotation()==0 && page.getPageKind()==PageKind.image)
				popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.rotation));
			
			// In case page has not bookmark, bookmark menu item shows
			if (page.getBookmark()==null||page.getBookmark().length()<1)
				popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.printer_create_add_bookmark));
			
			// Next defines doc menu items
			popupMenu.getMenu().add(0, 2, 0, context.getString(R.string.printer_create_insert_doc));
		}
		
		// Every page has the remove menu item
		popupMenu.getMenu().add(0, 3, 0, context.getString(R.string.remove));
		
		// Menu item to on click action definition
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(final MenuItem item) 
			{
				// Ids are fixed per action (0 rotation, 1 bookmark, 2 insert, 3 remove), whatever
				// items were skipped. The handler therefore needs no knowledge of which items were
				// added. This differs from the index-based dialogs in menuPageAB.
				if (item.getItemId()==0)
				{
					menuPageRotatePopup(menu, page, position); // Make another popup about rotation
				}
				else if (item.getItemId()==1)
				{
					menuPageBookmarkCreate(page, position);
				}
				else if (item.getItemId()==2)
				{
					menuPageDocumentPositionPopup(menu, position); // Make document insert popup
				}
				else if (item.getItemId()==3)
				{
					// remove(int) removes by index, not by object. position must still be this
					// page's index when the item is picked. It is captured when the listener is
					// set, so an earlier removal shifts it.
					pageList.remove(position);
					// The popup path regenerates pages with -2. The dialog path below calls
					// notifyDataSetChanged instead. Both then rebuild with -2, as every whole-list
					// change in this class does.
					createPDFFragment.generatePage(-2);
					createPDFFragment.generatePageBuild(-2);
				}
				
				// Returns false, so the item is not reported as consumed.
				return false;
			}
		});
		
		// After popup created, now add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				popupMenu.show(); // shows popup menu
			}
		});
	}

	/**
	 * Builds the dialog once, now, and shows it on every later click. Items and the click mapping
	 * therefore reflect the page as it was at the time of this call. setOnClickListener replaces
	 * any listener set earlier on this view by another method here.
	 */
	public void menuPageAB(final View menu, final Page page, final int position)
	{
		CharSequence rotation = context.getString(R.string.rotation);
		CharSequence bookmark = context.getString(R.string.printer_create_add_bookmark);
		CharSequence insertDoc = context.getString(R.string.printer_create_insert_doc);
		CharSequence remove= context.getString(R.string.remove);
		
		CharSequence items[];
		// Items are chosen from the page's state at the time this runs. In a list dialog the click
		// index is the position in this array, so the same item can have a different index on
		// different pages. For example, an unrotated image page that already has a bookmark gets
		// {rotation, insertDoc, remove}, so index 1 is insert. A page that is not an image and has
		// no bookmark gets {bookmark, insertDoc, remove}, so index 1 is also insert, but index 0
		// is bookmark.
		if (page.getRotation()==0 &&
				page.getPageKind()==PageKind.image &&
				(page.getBookmark()==null||page.getBookmark().length()<1))
		{
			items = new CharSequence[] {rotation, bookmark, insertDoc, remove};
		}
		else if (page.getRotation()==0 &&
				page.getPageKind()==PageKind.image ||
				(page.getBookmark()==null||page.getBookmark().length()<1))
		{
			// This branch is reached when exactly one of the two conditions holds. The case where
			// both hold was taken by the first branch, so one of the two inner ifs always fills
			// the array.
			items = new CharSequence[3];
			if (page.getRotation()==0 && page.getPageKind()==PageKind.image)
			{	
				items[0] = rotation;
				items[1] = insertDoc;
				items[2] = remove;
			}
			else if (page.getBookmark()==null||page.getBookmark().length()<1)
			{
				items[0] = bookmark;
				items[1] = insertDoc;
				items[2] = remove;
			}
		}
		else
		{
			items = new CharSequence[] {insertDoc, remove};
		}
		
		// Create and show the alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Every dialog in this class forces the inverse background the same way.
		builder.setInverseBackgroundForced(true);
		builder.setTitle(context.getString(R.string.pick_a_option));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	// Re-derives which of the three item arrays was built above, using the same
		    	// conditions in the same order. Any change to those conditions or to the array
		    	// contents has to be made in both places, or indexes will run the wrong action.
		    	if (page.getRotation()==0 && page.getPageKind()==PageKind.image &&
		    			(page.getBookmark()==null||page.getBookmark().length()<1))
		    	{
		    		if (item==0) menuPageRotateAB(menu, page, position);
		    		else if (item==1) menuPageBookmarkCreate(page, position);
			    	else if (item==2) menuPageDocumentPositionAB(menu, position);
			    	else if (item==3)
			    	{
			    		// The list is changed first, then the adapter is told, then the build is
			    		// regenerated. The adapter must not redraw from a list that still holds
			    		// the removed page.
			    		pageList.remove(position);
			    		pagePreviewAdp.notifyDataSetChanged();
			    		createPDFFragment.generatePageBuild(-2);
			    	}
		    	}
		    	else if ((page.getRotation()==0 &&
						page.getPageKind()==PageKind.image ||
						(page.getBookmark()==null||page.getBookmark().length()<1)))
		    	{
		    		if (page.getRotation()==0 && page.getPageKind()==PageKind.image)
		    		{
		    			if (item==0) menuPageRotateAB(menu, page, position);
				    	else if (item==1) menuPageDocumentPositionAB(menu, position);
				    	else if (item==2)
				    	{
				    		pageList.remove(position);
				    		pagePreviewAdp.notifyDataSetChanged();
				    		createPDFFragment.generatePageBuild(-2);
				    	}
		    		}
		    		else if (page.getBookmark()==null||page.getBookmark().length()<1)
		    		{
			    		if (item==0) menuPageBookmarkCreate(page, position);
				    	else if (item==1) menuPageDocumentPositionAB(menu, position);
				    	else if (item==2)
				    	{
				    		pageList.remove(position);
				    		pagePreviewAdp.notifyDataSetChanged();
				    		createPDFFragment.generatePageBuild(-2);
				    	}
		    		}
		    	}
		    	else 
		    	{
		    		if (item==0) menuPageDocumentPositionAB(menu, position);
			    	else if (item==1)
			    	{
			    		pageList.remove(position);
			    		pagePreviewAdp.notifyDataSetChanged();
			    		createPDFFragment.generatePageBuild(-2);
			    	}
		    	}
		    }
		});
		final AlertDialog alert = builder.create();
		
		// After alert created, now add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				alert.show(); // shows alert dialog
			}
		});
	}
	
	/**
	 * Binds the view's click to open the rotation popup directly, bypassing the page menu.
	 */
	public void menuRotatePopup(final View menu, final Page page, final int position)
	{
		// Add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				menuPageRotatePopup(menu, page, position);
			}
		});
	}
	
	/**
	 * Dialog counterpart of menuRotatePopup.
	 */
	public void menuRotateAB(final View menu, final Page page, final int position)
	{
		// Add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				menuPageRotateAB(menu, page, position);
			}
		});
	}
	
	// Page rotate popup menu: contains the rotation angles
	public void menuPageRotatePopup(final View menu, final Page page, final int position)
	{
		// Create a Popup menu anchored at the menu view
		final PopupMenu popupMenu = new PopupMenu(context, menu);
		
		// Add rotaion angles to popup menu
		popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.rotate_0));
		popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.rotate_90));
		popupMenu.getMenu().add(0, 2, 0, context.getString(R.string.rotate_180));
		popupMenu.getMenu().add(0, 3, 0, context.getString(R.string.rotate_270));
		
		// After popup created, shows it
		popupMenu.show();
		
		// Menu on click action definition
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			// Id 0 sets rotation back to 0. Ids 0 to 3 map to 0, 90, 180 and 270 degrees.
			public boolean onMenuItemClick(final MenuItem item) 
			{
				// Rotation to angle is make
				if (item.getItemId()==0) page.setRotation(0);
				else if (item.getItemId()==1) page.setRotation(90);
				else if (item.getItemId()==2) page.setRotation(180);
				else if (item.getItemId()==3) page.setRotation(270);
				
				/*
				 * Now refresh the list and regenerate the build page list
				 */
				createPDFFragment.generatePage(position);
				// Only the rotated page is regenerated, by its position. The build is still redone
				// with -2.
				createPDFFragment.generatePageBuild(-2);
				
				return false;
			}
		});
	}
	
	// Page rotate alert menu: contains the rotation angles
	public void menuPageRotateAB(final View menu, final Page page, final int position)
	{
		final CharSequence[] items = {
				context.getString(R.string.rotate_0),
				context.getString(R.string.rotate_90),
				context.getString(R.string.rotate_180),
				context.getString(R.string.rotate_270)};
		
		// Create and show the alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(context.getString(R.string.pick_a_option));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	// Rotation to angle is make
		    	if (item==0) page.setRotation(0);
				else if (item==1) page.setRotation(90);
				else if (item==2) page.setRotation(180);
				else if (item==3) page.setRotation(270);
				
				/*
				 * Now refresh the list and regenerate the build page list
				 */
				createPDFFragment.generatePage(position);
				createPDFFragment.generatePageBuild(-2);
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}

	// Create bookmark by click on menu
	public void menuPageBookmarkCreate(final Page page, final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
        LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = Inflater.inflate(R.layout.printer_create_bookmark_dialog, null);
        final EditText bookmarkNameEditText = (EditText) view.findViewById(R.id.bookmarkDialogNameEditText);
        bookmarkNameEditText.setText(page.getBookmark());
        builder.setTitle(context.getString(R.string.printer_create_choose_bookmarkname));
        builder.setView(view)
       	// Add action buttons
               	.setPositiveButton(R.string.printer_create_save_bookmark, new DialogInterface.OnClickListener()
               	{
               		public void onClick(DialogInterface dialog, int id)
               		{
               			// Checks if a bookmark name was entered
               			if (bookmarkNameEditText.getText().toString().length()>0)
        				{
               				// And sets the new page bookmark name
		                   	page.setBookmark(bookmarkNameEditText.getText().toString());
		                   	
		                   	/*
		    				 * Now refresh the list
		    				 */
		                   	createPDFFragment.generatePage(position);
        				}
        				else
        				{
        					Alert.alert(context, context.getString(R.string.printer_create_no_bookmarkname)); // Shows a alert
        				}
               		}
               	})
               	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
               	{
               		public void onClick(DialogInterface dialog, int id)
               		{
               		}
               	});
        final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}
	
	// Document position popup menu: contains befor this page and after this page
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void menuPageDocumentPositionPopup(final View menu, final int position)
	{
		final PopupMenu popupMenu = new PopupMenu(context, menu); // Create a Popup menu anchored at the menu view
		
		// Add two document (befor and after this page) items to popup menu
		popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.befor_this_page));
		popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.after_this_page));
		
		popupMenu.show(); // After popup created, now show popup menu
		
		// Menu item to on click action definition
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(final MenuItem item) 
			{
				// Same rule as in menuPageDocumentPositionAB: before gives position, after gives
				// position+1. For example, index 4 gives 4 or 5.
				int insertPosition = 0;
				if (item.getItemId()==0)
				{
					// Insert position is previous selected position
					insertPosition = position;
				}
				else if (item.getItemId()==1)
				{
					// Insert is next selected position
					insertPosition = position+1;
				}
				menuPageDocumentPopup(menu, insertPosition); // Make document insert popup
				
				return false;
			}
		});
	}
	
	// Document insert popup menu: contains the kinds of documents and pages to insert
	public void menuPageDocumentPopup(final View menu, final int position)
	{
		{
			// Sets insert document page position start index in createPDFFragment
			createPDFFragment.setInsertDocumentPosition(position);
			
			final PopupMenu popupMenu = new PopupMenu(context, menu); // Create a Popup menu anchored at the menu view
			
			// Add items to popup menu
			popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.printer_create_insert_pdf_doc));
			popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.printer_create_insert_image_page));
			popupMenu.getMenu().add(0, 2, 0, context.getString(R.string.printer_create_insert_image_camera));
			popupMenu.getMenu().add(0, 3, 0, context.getString(R.string.printer_create_insert_para_page));
			popupMenu.getMenu().add(0, 4, 0, context.getString(R.string.printer_create_insert_emty_page));
			popupMenu.getMenu().add(0, 5, 0, context.getString(R.string.printer_create_insert_xps_doc));
			popupMenu.getMenu().add(0, 6, 0, context.getString(R.string.printer_create_insert_cbz_doc));
			
			// After popup created, now show popup menu
			popupMenu.show();
			
			// Menu item to on click action definition
			popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
			{
				public boolean onMenuItemClick(final MenuItem item) 
				{
					// Ids 0 to 6 match the order of the items added above. The pdf, xps and cbz
					// entries open a second popup that chooses between the whole document and a
					// single page.
					if (item.getItemId()==0)
					{
						// INSERT_PDF_DOCUMENT
						final PopupMenu popupMenu1 = new PopupMenu(context, menu); // Create a Popup menu anchored at the menu view
						popupMenu1.getMenu().add(0, 0, 0, context.getString(R.string.whole_pdf_document));
						popupMenu1.getMenu().add(0, 1, 0, context.getString(R.string.one_page_from_pdf_document));
						
						// After popup created, now shows popup menu
						popupMenu1.show();
						
						// Menu item to on click action definition
						popupMenu1.setOnMenuItemClickListener(new OnMenuItemClickListener()
						{
							public boolean onMenuItemClick(final MenuItem item) 
							{
								if (item.getItemId()==0)
								{
									createPDFFragment.intentAddFullDoc("pdf");
								}
								else if(item.getItemId()==1)
								{
									createPDFFragment.intentAddOnePage("pdf");
								}
								
								return false;
							}
						});
					}
					else if (item.getItemId()==1)
					{
						// INSERT_IMAGE_PAGE
						if (PreferencesActivity.lite && (!PreferencesActivity.lite||pageList.size()>=PreferencesActivity.litePdfPages))
						{
							createPDFFragment.adMobPdfSizeAlert();
						}
						else
						{
							createPDFFragment.intentAddImage();
						}
					}
					else if(item.getItemId()==2)
					{
						// INSERT_IMAGE_CAMERA
						if (createPDFFragment.getCameraMethod().equals("1"))
						{
							createPDFFragment.intentAddImageCameraMet1();
						}
						else if (createPDFFragment.getCameraMethod().equals("2"))
						{
							createPDFFragment.intentAddImageCameraMet2();
						}
						else if (createPDFFragment.getCameraMethod().equals("3"))
						{
							createPDFFragment.intentAddImageCameraMet3();
						}
					}
					else if (item.getItemId()==3)
					{
						// INSERT_PARAGRAPH_PAGE
						addPara();
					}
					else if (item.getItemId()==4)
					{
						// INSERT_EMPTY_PAGE
						Page emptyPage = new Page(PageKind.empty);

						// Now add page to list
						pageList.add(createPDFFragment.getInsertDocumentPosition(), emptyPage);
						
						/*
						 * Now refresh the list and regenerate the build page list
				         */
						createPDFFragment.generatePage(-2);
						createPDFFragment.generatePageBuild(-2);
					}
					else if(item.getItemId()==5)
					{
						// INSERT_XPS_DOCUMENT
						final PopupMenu popupMenu1 = new PopupMenu(context, menu); // Create a Popup menu anchored at the menu view
						popupMenu1.getMenu().add(0, 0, 0, context.getString(R.string.whole_xps_document));
						popupMenu1.getMenu().add(0, 1, 0, context.getString(R.string.one_page_from_xps_document));
									
						// After popup created, now shows popup menu
						popupMenu1.show();
								
						// Menu on click action definition
						popupMenu1.setOnMenuItemClickListener(new OnMenuItemClickListener()
						{
							public boolean onMenuItemClick(final MenuItem item) 
							{
								if (item.getItemId()==0)
								{
									createPDFFragment.intentAddFullDoc("xps");
								}
								else if(item.getItemId()==1)
								{
									createPDFFragment.intentAddOnePage("xps");
								}
										
								return false;
							}
						});
					}
					else if (item.getItemId()==6)
					{
						// CBZ_DOCUMENT
						final PopupMenu popupMenu1 = new PopupMenu(context, menu); // Create a Popup menu anchored at the menu view
						popupMenu1.getMenu().add(0, 0, 0, context.getString(R.string.whole_cbz_document));
						popupMenu1.getMenu().add(0, 1, 0, context.getString(R.string.one_page_from_cbz_document));
								
						// After popup created, now shows popup menu
						popupMenu1.show();
									
						// Menu on click action definition
						popupMenu1.setOnMenuItemClickListener(new OnMenuItemClickListener()
						{
							public boolean onMenuItemClick(final MenuItem item) 
							{
								if (item.getItemId()==0)
								{
									createPDFFragment.intentAddFullDoc("cbz");
								}
								else if(item.getItemId()==1)
								{
									createPDFFragment.intentAddOnePage("cbz");
								}
										
								return false;
							}
						});
					}
					
					return false;
				}
			});
		}
	}
	
	// Document position alert menu: contains befor this page and after this page
	public void menuPageDocumentPositionAB(final View menu, final int position)
	{
		final CharSequence[] items = {
				context.getString(R.string.befor_this_page),
				context.getString(R.string.after_this_page)};
		
		// Create and show the alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(context.getString(R.string.pick_a_option));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	int insertPosition = 0;
		    	if (item==0)
		    	{
		    		// Insert position is previous selected position
		    		insertPosition = position;
		    	} 
		    	else if (item==1)
		    	{
		    		// Insert is next selected position
		    		insertPosition = position+1;
		    	}
		    	// Example: for the page at index 2, "before" inserts at 2 and "after" at 3. Only
		    	// two items exist, so the default of 0 is never used for a real choice.
		    	menuPageDocumentAB(insertPosition); // Make document insert popup
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}
	
	public void menuPageDocumentAB(final int position)
	{
		// Sets insert document page position start index in createPDFFragment
		createPDFFragment.setInsertDocumentPosition(position);
				
		final CharSequence[] items = {
				context.getString(R.string.printer_create_insert_pdf_doc),
				context.getString(R.string.printer_create_insert_image_page),
				context.getString(R.string.printer_create_insert_image_camera),
				context.getString(R.string.printer_create_insert_para_page),
		 		context.getString(R.string.printer_create_insert_emty_page),
		 		context.getString(R.string.printer_create_insert_xps_doc),
		 		context.getString(R.string.printer_create_insert_cbz_doc)};
				
		// Create and show the alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(context.getString(R.string.pick_a_option));
		// Indexes 0 to 6 follow the items array above in order. Keep it aligned with
		// menuPageDocumentPopup's ids.
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	// pdf, xps and cbz each open a second dialog: index 0 adds the whole document and
		    	// index 1 adds one page.
		    	if (item==0)
				{
		    		final CharSequence[] items = {
		    				context.getString(R.string.whole_pdf_document),
				    		context.getString(R.string.one_page_from_pdf_document)};
							
					// Create and show the alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setInverseBackgroundForced(true);
					builder.setTitle(context.getString(R.string.pick_a_option));
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int item)
					    {
					    	if (item==0)
							{
								createPDFFragment.intentAddFullDoc("pdf");
							}
							else if(item==1)
							{
								createPDFFragment.intentAddOnePage("pdf");
							}
					    }
					});
					final AlertDialog alert = builder.create();
					alert.show(); // shows alert dialog
				}
				else if (item==1)
				{
					// Reduces to: lite mode is on and the list already holds litePdfPages pages or
					// more. In that case the size alert is shown instead of the image picker.
					// Outside lite mode the picker always opens. The same test is used in the
					// popup variant.
					if (PreferencesActivity.lite && (!PreferencesActivity.lite||pageList.size()>=PreferencesActivity.litePdfPages))
					{
						createPDFFragment.adMobPdfSizeAlert();
					}
					else
					{
						createPDFFragment.intentAddImage();
					}
				}
				else if(item==2)
				{
					// Only the values "1", "2" and "3" launch a camera intent. Any other value
					// does nothing. A null return would throw on equals.
					if (createPDFFragment.getCameraMethod().equals("1"))
					{
						createPDFFragment.intentAddImageCameraMet1();
					}
					else if (createPDFFragment.getCameraMethod().equals("2"))
					{
						createPDFFragment.intentAddImageCameraMet2();
					}
					else if (createPDFFragment.getCameraMethod().equals("3"))
					{
						createPDFFragment.intentAddImageCameraMet3();
					}
				}
		    	else if (item==3)
		    	{
		    		addPara();
		    	}
				else if (item==4)
				{
					// INSERT_EMPTY_PAGE
					Page emptyPage = new Page(PageKind.empty);
	
					// Now add page to list
					pageList.add(createPDFFragment.getInsertDocumentPosition(), emptyPage);
					
					/*
					 * Now refresh the list and regenerate the build page list
				     */
					createPDFFragment.generatePage(-2);
					createPDFFragment.generatePageBuild(-2);
				}
				else if (item==5)
				{
					final CharSequence[] items = {
		    				context.getString(R.string.whole_xps_document),
				    		context.getString(R.string.one_page_from_xps_document)};
							
					// Create and show the alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setInverseBackgroundForced(true);
					builder.setTitle(context.getString(R.string.pick_a_option));
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int item)
					    {
					    	if (item==0)
							{
								createPDFFragment.intentAddFullDoc("xps");
							}
							else if(item==1)
							{
								createPDFFragment.intentAddOnePage("xps");
							}
					    }
					});
					final AlertDialog alert = builder.create();
					alert.show(); // shows alert dialog
				}
				else if (item==6)
				{
					final CharSequence[] items = {
		    				context.getString(R.string.whole_cbz_document),
				    		context.getString(R.string.one_page_from_cbz_document)};
							
					// Create and show the alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setInverseBackgroundForced(true);
					builder.setTitle(context.getString(R.string.pick_a_option));
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int item)
					    {
					    	if (item==0)
							{
								createPDFFragment.intentAddFullDoc("cbz");
							}
							else if(item==1)
							{
								createPDFFragment.intentAddOnePage("cbz");
							}
					    }
					});
					final AlertDialog alert = builder.create();
					alert.show(); // shows alert dialog
				}
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}
	
	// Adds paragraph page to pageList
	public void addPara()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
        LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = Inflater.inflate(R.layout.printer_create_paragraph_insert_dialog, null);
        final EditText paraNameET = (EditText) view.findViewById(R.id.insertParagraphDialogNameEditText);
        builder.setTitle(context.getString(R.string.printer_create_paragraphname));
        builder.setView(view)
			// Add action buttons
          	.setPositiveButton(R.string.printer_create_save_paragraph, new DialogInterface.OnClickListener()
	       	{
	       		public void onClick(DialogInterface dialog, int id)
	       		{
	       			// The page is created only when text was entered. Otherwise nothing is
	       			// inserted and an alert is shown.
	       			if (paraNameET.getText().toString().length()>0)
	       			{
	       				Page paraPage = new Page(PageKind.paragraph);
	       				paraPage.setParagraph(paraNameET.getText().toString());
						
	       				// Inserts at the stored position, so that value must lie between 0 and the
	       				// list size. This call throws outside that range.
	       				pageList.add(createPDFFragment.getInsertDocumentPosition(), paraPage);
	       				
	       				/*
	    				 * Now refresh the list and regenerate the build page list
					     */
	       				createPDFFragment.generatePage(-2);
	       				createPDFFragment.generatePageBuild(-2);
	       			}
	       			else
	       			{
	       				Alert.alert(context, context.getString(R.string.printer_create_no_paragraphname)); // Shows a alert
	       			}
	       		}
	       	})
	       	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
	       	{
               	public void onClick(DialogInterface dialog, int id)
               	{
               	}
	       	});
		final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}
	
	// Bookmark popup menu on click
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void menuBookmarkPopup(final View menu, final Page page, int position)
	{
		// Add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			// Unlike menuPagePopup, the popup is built on each click, so it never uses a stale
			// menu.
			public void onClick(View view)
			{
				// Create a Popup menu anchored at the menu view
				final PopupMenu popupMenu = new PopupMenu(context, menu);
				
				// Add items to popup menu
				popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.printer_create_rename_bookmark));
				popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.printer_create_remove_bookmark));
				
				// After popup created, now shows popup menu
				popupMenu.show();
				
				// Menu on click action definition
				popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(final MenuItem item) 
					{
						// Code here executes on main thread after user selects an item from popup menu
						if (item.getItemId()==0)
						{
							renameBookmark(page);
						}
						else if (item.getItemId()==1)
						{
							// Clears the bookmark with an empty string rather than null. The
							// checks in menuPagePopup and menuPageAB treat both values as "no
							// bookmark", so the add-bookmark item shows again.
							page.setBookmark("");
							pagePreviewAdp.notifyDataSetChanged();
						}
						
						return false;
					}
				});
			}
		});
	}
	
	// Bookmark alert menu on click
	public void menuBookmarkAB(final View menu, final Page page, int position)
	{
		// Add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				final CharSequence[] items = {
						context.getString(R.string.printer_create_rename_bookmark),
						context.getString(R.string.printer_create_remove_bookmark)};
				
				// Create and show the alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(context.getString(R.string.pick_a_option));
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int item)
				    {
				    	if (item==0)
				    	{
							renameBookmark(page);
						}
						else if(item==1)
						{
							// Same clearing rule as the popup variant: the empty string counts as
							// no bookmark.
							page.setBookmark("");
							pagePreviewAdp.notifyDataSetChanged();
						}
				    }
				});
				final AlertDialog alert = builder.create();
				alert.show(); // shows alert dialog
			}
		});
	}
	
	// Sets a new bookmark name
	public void renameBookmark(final Page page)
	{
		//Sets builder and link dialog view with class View
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
        LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = Inflater.inflate(R.layout.printer_create_bookmark_dialog, null);
        final EditText bookmarkNameEditText = (EditText) view.findViewById(R.id.bookmarkDialogNameEditText);
        bookmarkNameEditText.setText(page.getBookmark());
        builder.setTitle(context.getString(R.string.printer_create_choose_bookmarkname));
        builder.setView(view)
       	// Add action buttons
               	.setPositiveButton(R.string.printer_create_save_bookmark, new DialogInterface.OnClickListener()
               	{
               		public void onClick(DialogInterface dialog, int id)
               		{
               			// Set a new name to existing Bookmark
               			if (bookmarkNameEditText.getText().toString().length()>0)
        				{
               				// And sets the new page bookmark name
		                   	page.setBookmark(bookmarkNameEditText.getText().toString());
		                   	
		                   	pagePreviewAdp.notifyDataSetChanged();
        				}
        				else
        				{
        					Alert.alert(context, context.getString(R.string.printer_create_no_bookmarkname));
        				}
               		}
               	})
               	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
               	{
               		public void onClick(DialogInterface dialog, int id)
               		{
               		}
               	});
        final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}
	
	// Paragraph popup menu on click
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void menuParaPopup(final View menu, final Page page, final int position)
	{
		// Add click to menu view
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// Create a Popup menu anchored at the menu view
				final PopupMenu popupMenu = new PopupMenu(context, menu);
				
				// Add items to popup menu
				popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.printer_create_rename_paragraph));
				
				// After popup created, now shows popup menu
				popupMenu.show();
				
				// Menu on click action definition
				popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(final MenuItem item) 
					{
						// There is only one item, so any click renames.
						renamePara(page, position);
						
						return false;
					}
				});
			}
		});
	}
	
	// Paragraph alert menu on click
	public void menuParaAB(final View menu, final Page page, final int position)
	{
		menu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				final CharSequence[] items = {
						context.getString(R.string.printer_create_rename_paragraph)};

				// Create and show the alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(context.getString(R.string.pick_a_option));
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int item)
				    {
				    	if (item==0)
				    	{ 
				    		renamePara(page, position);
				    	}
				    }
				});
				final AlertDialog alert = builder.create();
				alert.show(); // shows alert dialog
			}
		});
	}
	
	// Sets a new paragraph name
	public void renamePara(final Page page, final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
        LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = Inflater.inflate(R.layout.printer_create_paragraph_rename_dialog, null);
        final EditText paraNameEditText = (EditText) view.findViewById(R.id.renameParagraphDialogNameEditText);
        paraNameEditText.setText(page.getParagraph());
        builder.setTitle(context.getString(R.string.printer_create_paragraphname));
        builder.setView(view)
       		// Add action buttons
          	.setPositiveButton(R.string.printer_create_rename_paragraph, new DialogInterface.OnClickListener()
          	{
          		public void onClick(DialogInterface dialog, int id)
          		{
          			// Set a new name to existing Paragraph
          			if (paraNameEditText.getText().toString().length()>0)
       				{
          				// And sets the new page paragraph name
          				page.setParagraph(paraNameEditText.getText().toString());
          				
       					pagePreviewAdp.notifyDataSetChanged();
       					createPDFFragment.generatePageBuild(-2);
       				}
          			else
       				{
       					Alert.alert(context, context.getString(R.string.printer_create_no_paragraphname));
       				}
          		}
          	})
          	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
          	{
          		public void onClick(DialogInterface dialog, int id)
          		{
          		}
	       	});
		final AlertDialog alert = builder.create();
		alert.show(); // shows alert dialog
	}

}
