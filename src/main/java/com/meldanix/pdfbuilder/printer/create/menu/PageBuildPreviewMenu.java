/*
 * Builds the options menu for one PageBuild, a group of pages, as a PopupMenu on Honeycomb and
 * later or as an AlertDialog list otherwise. Both variants list, in order, an image-preview entry
 * when the group's first page is an image, a remove-all entry, and one go-to entry per page. A
 * go-to entry scrolls the fragment's preview list to that page's number. Remove-all deletes every
 * page of the group from the fragment's page list and regenerates with -2.
 */
package com.meldanix.pdfbuilder.printer.create.menu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.meldanix.pdfbuilder.filetype.Page;
import com.meldanix.pdfbuilder.filetype.PageBuild;
import com.meldanix.pdfbuilder.lite.R;
import com.meldanix.pdfbuilder.printer.create.CreatePDFFragment;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PageBuildPreviewMenu {
	private CreatePDFFragment createPDFFragment;
	private Context context;
	private PageBuild pageBuild;
	private List<Page> pageList;
	
	public PageBuildPreviewMenu(CreatePDFFragment createPDFFragment,
			Context context, PageBuild pageBuild) {
		this.createPDFFragment = createPDFFragment;
		this.context = context;
		this.pageBuild = pageBuild;
		// Taken once at construction; removals act on this reference, so it must be the same list
		// object the fragment keeps using.
		this.pageList = createPDFFragment.getPageList();
	}
	
	public void menuPageBuildMenu(View menu, final int position) {
		PopupMenu popupMenu = new PopupMenu(context, menu);
		// Only the first page decides whether the preview entry appears, and get(0) needs a
		// non-empty group.
		if(pageBuild.getPages().get(0).getPageKind() == Page.PageKind.image) {
			popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.show_preview_image));
		}
		// Item ids: 0 is preview, 1 is remove-all, and i+2 is the go-to entry for page i. Shown
		// numbers are getPageNumber()+1, so page number 0 shows as 1.
		popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.printer_create_remove_all_pages));
		for(int i = 0; i < pageBuild.getPages().size(); i++) {
			popupMenu.getMenu().add(0, i+2, 0, context.getString(R.string.goto_page)+ " " 
					+ (pageBuild.getPages().get(i).getPageNumber()+1));
		}
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Ids above 1 map back to page index id-2; id 4 is the third page, and the list
				// scrolls to its page number.
				if(item.getItemId() > 1) {
					createPDFFragment.getPagePreviewListView().
						smoothScrollToPosition(pageBuild.getPages().get(item.getItemId()-2).getPageNumber());
				} else if(item.getItemId() == 1) {
					for(int i = 0; i < pageBuild.getPages().size(); i++) {
						pageList.remove(pageBuild.getPages().get(i));
					}
					createPDFFragment.generatePage(-2);
					createPDFFragment.generatePageBuild(-2);
				} else if (item.getItemId() == 0) {
					createPDFFragment.generatePageBuildFullImageAndShow(position);
				}
				return false;
			}
		});
	}
	
	public void menuPageBuildMenuAB(final int position) {
		// start counts the fixed entries before the go-to entries: 2 with the preview, 1 without.
		// Three pages with an image first give 5 items, with go-to entries at 2, 3 and 4.
		int start = 1;
		if(pageBuild.getPages().get(0).getPageKind() == Page.PageKind.image) {
			start = 2;
		}
		CharSequence[] items = new CharSequence[pageBuild.getPages().size()+start];
		if(pageBuild.getPages().get(0).getPageKind() == Page.PageKind.image) {
			items[0] = context.getString(R.string.show_preview_image);
			items[1] = context.getString(R.string.printer_create_remove_all_pages);
		} else {
			items[0] = context.getString(R.string.printer_create_remove_all_pages);
		}
		for(int i = start, j = 0; i < pageBuild.getPages().size()+start; i++, j++) {
			items[i] = context.getString(R.string.goto_page) + " "
					+ (pageBuild.getPages().get(j).getPageNumber()+1);
		}
        
		final int finalStart = start;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        builder.setTitle(context.getString(R.string.pick_a_option));
        builder.setItems(items, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int item) {
        		// Dialog indexes are positions, not ids, so they are shifted by finalStart; with
        		// finalStart 2, index 3 is page 1.
        		if(item >= finalStart){
        			int i = item-finalStart;
    				createPDFFragment.getPagePreviewListView().
							smoothScrollToPosition(pageBuild.getPages().get(i).getPageNumber());
    			} else if(item == 0 && finalStart == 2) {
    				createPDFFragment.generatePageBuildFullImageAndShow(position);
    			} else if((item == 1 && finalStart == 2) || (item == 0 && finalStart == 1)) {
    				for(int i = 0; i < pageBuild.getPages().size(); i++) {
						pageList.remove(pageBuild.getPages().get(i));
					}
    				createPDFFragment.generatePage(-2);
    				createPDFFragment.generatePageBuild(-2);
    			}
        	}
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
}
