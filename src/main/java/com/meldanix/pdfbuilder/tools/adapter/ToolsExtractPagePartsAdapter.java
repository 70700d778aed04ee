/*
 * Shows and edits a list of page ranges, one row per int[2] holding a 1-based first and last page,
 * each with two seek bars, two number buttons and a remove button. The list handed to the
 * constructor is the adapter's only data. Row listeners edit it in place by swapping whole arrays
 * with set() and by remove(), then redraw their own views or call notifyDataSetChanged. Every edit
 * path keeps first ≤ last by pulling the other end along when one end crosses it. A recycled row
 * is rebound by updating its holder's ownPos and attaching fresh listeners.
 */
package com.meldanix.pdfbuilder.tools.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

public class ToolsExtractPagePartsAdapter extends ArrayAdapter<int[]> {
	
	/**
	 * The same list object is passed to the ArrayAdapter superclass, so every set or remove here
	 * changes what the adapter reports; no copy is kept.
	 */
	private List<int[]> extractPartsList;
	private Context context;
	private int resourceId;
	/**
	 * Shared by every row: each dialog opened from a button reassigns it, so a save click reads
	 * the EditText of whichever dialog was opened most recently.
	 */
	private EditText numberET;
	/**
	 * Total page count and the upper bound for every range end; seek bar maximums are one less
	 * because their progress is zero-based.
	 */
	private int numberPages;

	public ToolsExtractPagePartsAdapter(Context context, int resource, List<int[]> extractPartsNumberList, int numberPages) {
		super(context, resource, extractPartsNumberList);
		this.extractPartsList = extractPartsNumberList;
		this.context = context;
		this.resourceId = resource;
		this.numberPages = numberPages;
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty view rather than a NullPointerException.
		return extractPartsList!=null?extractPartsList.size():0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		// A new row is inflated, bound and tagged with its holder; a recycled row reuses the
		// holder already stored in its tag.
		if(myView==null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myView = li.inflate(resourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			// Binding runs before setTag, so the holder attached to the view already has every
			// widget reference filled in.
			createExtractPartsList(myView, position, viewHolder);
			myView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) myView.getTag();
			// Recycled rows only rebind values and listeners, skipping the findViewById lookups.
			createExtractPartsListUpdate(myView, position, viewHolder);
		}
		return myView;
	}
	
	@Override
	public int[] getItem(int position) {
		return extractPartsList.get(position);
	}
	
	/**
	 * Finds a fresh row's widgets, shows the range at position and attaches listeners that close
	 * over the holder, so they always use holder.ownPos rather than the position passed in.
	 */
	private void createExtractPartsList(View myView, int position, final ViewHolder viewHolder) {
		viewHolder.ownPos = position;
		viewHolder.rmImg = (ImageButton) myView.findViewById(R.id.toolsExtractPartsListRemoveImageButton);
		viewHolder.from = (SeekBar) myView.findViewById(R.id.toolsExtractPartsListFromSeekBar);
		// Progress 0..numberPages-1 maps to pages 1..numberPages; with 10 pages the bar runs from
		// 0 to 9.
		viewHolder.from.setMax(numberPages-1);
		viewHolder.fromPageButton = (Button) myView.findViewById(R.id.toolsExtractPartsListFromButton);
		viewHolder.to = (SeekBar) myView.findViewById(R.id.toolsExtractPartsListToSeekBar);
		viewHolder.to.setMax(numberPages-1);
		viewHolder.toPageButton = (Button) myView.findViewById(R.id.toolsExtractPartsListToButton);
		// Progress is set before any listener is attached, so nothing is written back to the list
		// here. For entry {3,7} with 10 pages, the bars sit at 2 and 6 and the buttons read "3/10"
		// and "7/10".
		viewHolder.from.setProgress(extractPartsList.get(viewHolder.ownPos)[0]-1);
		viewHolder.to.setProgress(extractPartsList.get(viewHolder.ownPos)[1]-1);
		viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
		viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
		// Moving the first-page bar stores its page as element 0 and keeps element 1 unless the
		// first page has passed it.
		viewHolder.from.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int[] newNumberTo = new int[2];
				newNumberTo[0] = seekBar.getProgress()+1;
				newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
				extractPartsList.set(viewHolder.ownPos, newNumberTo);
				// Crossing case: with {3,7} and the bar released at progress 8, the list first
				// holds {9,7}; since 7 < 9 the last-page bar is moved to 8 and the entry becomes
				// {9,9}.
				if(extractPartsList.get(viewHolder.ownPos)[1] < extractPartsList.get(viewHolder.ownPos)[0]) {
					viewHolder.to.setProgress(seekBar.getProgress());
					int[] newNumberFrom = new int[2];
					newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
					newNumberFrom[1] = viewHolder.to.getProgress()+1;
					extractPartsList.set(viewHolder.ownPos, newNumberFrom);
					viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
				}
				viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int[] newNumberTo = new int[2];
				newNumberTo[0] = seekBar.getProgress()+1;
				newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
				extractPartsList.set(viewHolder.ownPos, newNumberTo);
				if(extractPartsList.get(viewHolder.ownPos)[1] < extractPartsList.get(viewHolder.ownPos)[0]) {
					viewHolder.to.setProgress(seekBar.getProgress());
					int[] newNumberFrom = new int[2];
					newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
					newNumberFrom[1] = viewHolder.to.getProgress()+1;
					extractPartsList.set(viewHolder.ownPos, newNumberFrom);
					viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
				}
				// Uses the callback's progress value; in the crossing branch it matches the stored
				// first page.
				viewHolder.fromPageButton.setText((progress+1)+"/"+numberPages);
			}
		});
		// Mirror of the first-page handling: dragging the last-page bar below the first page pulls
		// the first-page bar down to the same page, e.g. {5,8} dragged to progress 2 becomes
		// {3,3}.
		viewHolder.to.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int[] newNumberFrom = new int[2];
				newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
				newNumberFrom[1] = seekBar.getProgress()+1;
				extractPartsList.set(viewHolder.ownPos, newNumberFrom);
				if(extractPartsList.get(viewHolder.ownPos)[0] > extractPartsList.get(viewHolder.ownPos)[1]) {
					viewHolder.from.setProgress(seekBar.getProgress());
					int[] newNumberTo = new int[2];
					newNumberTo[0] = viewHolder.from.getProgress()+1;
					newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
					extractPartsList.set(viewHolder.ownPos, newNumberTo);
					viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
				}
				viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int[] newNumberFrom = new int[2];
				newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
				newNumberFrom[1] = seekBar.getProgress()+1;
				extractPartsList.set(viewHolder.ownPos, newNumberFrom);
				if(extractPartsList.get(viewHolder.ownPos)[0] > extractPartsList.get(viewHolder.ownPos)[1]) {
					viewHolder.from.setProgress(seekBar.getProgress());
					int[] newNumberTo = new int[2];
					newNumberTo[0] = viewHolder.from.getProgress()+1;
					newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
					extractPartsList.set(viewHolder.ownPos, newNumberTo);
					viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
				}
				// Shows the page taken from the callback's progress argument.
				viewHolder.toPageButton.setText((progress+1)+"/"+numberPages);
			}
		});
		// Opens a dialog prefilled with the current first page; Save clamps the typed value into
		// 1..numberPages and stores it, and Close changes nothing.
		viewHolder.fromPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.tools_change_number, null);
				// The dialog's EditText is kept in the shared field so the Save handler below can
				// read it.
				numberET = (EditText) view.findViewById(R.id.toolsNumberEditText);
				numberET.setText(extractPartsList.get(viewHolder.ownPos)[0]+"");
				builder.setTitle(context.getString(R.string.enter_number));
				builder.setView(view)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Empty input counts as page 1.
						String number = "1";
						if(numberET.getText().toString().length() > 0) {
							number = numberET.getText().toString();
						}
						// Values below 1 become "1" and values above the page count become the
						// page count: with 10 pages, "0" or "-4" gives "1" and "25" gives "10".
						try {
							if(Integer.parseInt(number) < 1) {
								number = "1";
							} else if(Integer.parseInt(number) > numberPages) {
								number = numberPages+"";
							}
						} catch(NumberFormatException e) {
							// Digits past the int range are above the last page; a lone sign counts as empty.
							number = number.matches("\\d+") ? numberPages+"" : "1";
						}
						int[] newNumberTo = new int[2];
						// After clamping, the string holds a value that parses to a page in
						// 1..numberPages, so parsing it again here cannot throw.
						newNumberTo[0] = Integer.parseInt(number);
						newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
						extractPartsList.set(viewHolder.ownPos, newNumberTo);
						// Moving the bar also runs its onProgressChanged when the progress
						// differs, which performs the same list write and crossing check.
						viewHolder.from.setProgress(Integer.parseInt(number)-1);
						viewHolder.fromPageButton.setText(number+"/"+numberPages);
						// A typed first page beyond the last page collapses the range to that
						// single page: {2,4} with 7 typed becomes {7,7}.
						if(extractPartsList.get(viewHolder.ownPos)[0] > extractPartsList.get(viewHolder.ownPos)[1]) {
							int[] newNumberFrom = new int[2];
							newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
							newNumberFrom[1] = extractPartsList.get(viewHolder.ownPos)[0];
							extractPartsList.set(viewHolder.ownPos, newNumberFrom);
							viewHolder.to.setProgress(Integer.parseInt(number)-1);
							viewHolder.toPageButton.setText(number+"/"+numberPages);
						}
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// Same dialog for the last page; a value typed below the first page collapses the range to
		// that page.
		viewHolder.toPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.tools_change_number, null);
				numberET = (EditText) view.findViewById(R.id.toolsNumberEditText);
				numberET.setText(extractPartsList.get(viewHolder.ownPos)[1]+"");
				builder.setTitle(context.getString(R.string.enter_number));
				builder.setView(view)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String number = "1";
						if(numberET.getText().toString().length() > 0) {
							number = numberET.getText().toString();
						}
						try {
							if(Integer.parseInt(number) < 1) {
								number = "1";
							} else if(Integer.parseInt(number) > numberPages) {
								number = numberPages+"";
							}
						} catch(NumberFormatException e) {
							// Digits past the int range are above the last page; a lone sign counts as empty.
							number = number.matches("\\d+") ? numberPages+"" : "1";
						}
						int[] newNumberFrom = new int[2];
						newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
						newNumberFrom[1] = Integer.parseInt(number);
						extractPartsList.set(viewHolder.ownPos, newNumberFrom);
						viewHolder.to.setProgress(Integer.parseInt(number)-1);
						viewHolder.toPageButton.setText(number+"/"+numberPages);
						// For example {6,9} with 3 typed becomes {3,3}, and both bars and buttons
						// show page 3.
						if(extractPartsList.get(viewHolder.ownPos)[1] < extractPartsList.get(viewHolder.ownPos)[0]) {
							int[] newNumberTo = new int[2];
							newNumberTo[0] = extractPartsList.get(viewHolder.ownPos)[1];
							newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
							extractPartsList.set(viewHolder.ownPos, newNumberTo);
							viewHolder.from.setProgress(Integer.parseInt(number)-1);
							viewHolder.fromPageButton.setText(number+"/"+numberPages);
						}
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		viewHolder.rmImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(int) removes by index, so the row's current ownPos decides which range is
				// dropped.
				extractPartsList.remove(viewHolder.ownPos);
				// Redrawing rebinds every visible row, which resets each holder's ownPos to match
				// the shortened list.
				ToolsExtractPagePartsAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Rebinds a recycled row to a new position: refreshes bar limits, values and labels, then
	 * replaces all five listeners so they act on the holder's new ownPos.
	 */
	private void createExtractPartsListUpdate(View myView, int position, final ViewHolder viewHolder) {
		// ownPos must change before the setProgress calls below. The listeners left from the
		// earlier binding can fire on them, and with ownPos already updated they read and write
		// the newly bound entry.
		viewHolder.ownPos = position;
		viewHolder.from.setMax(numberPages-1);
		viewHolder.to.setMax(numberPages-1);
		viewHolder.from.setProgress(extractPartsList.get(viewHolder.ownPos)[0]-1);
		viewHolder.to.setProgress(extractPartsList.get(viewHolder.ownPos)[1]-1);
		viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
		viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
		viewHolder.from.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int[] newNumberTo = new int[2];
				newNumberTo[0] = seekBar.getProgress()+1;
				newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
				extractPartsList.set(viewHolder.ownPos, newNumberTo);
				if(extractPartsList.get(viewHolder.ownPos)[1] < extractPartsList.get(viewHolder.ownPos)[0]) {
					viewHolder.to.setProgress(seekBar.getProgress());
					int[] newNumberFrom = new int[2];
					newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
					newNumberFrom[1] = viewHolder.to.getProgress()+1;
					extractPartsList.set(viewHolder.ownPos, newNumberFrom);
					viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
				}
				viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int[] newNumberTo = new int[2];
				newNumberTo[0] = seekBar.getProgress()+1;
				newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
				extractPartsList.set(viewHolder.ownPos, newNumberTo);
				if(extractPartsList.get(viewHolder.ownPos)[1] < extractPartsList.get(viewHolder.ownPos)[0]) {
					// Crossing case: the last-page bar is moved to the first page's progress and
					// element 1 is set to the first page, giving the same {n,n} result as the
					// fresh-row listener.
					viewHolder.to.setProgress(seekBar.getProgress());
					int[] newNumberFrom = new int[2];
					newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
					newNumberFrom[1] = extractPartsList.get(viewHolder.ownPos)[0];
					extractPartsList.set(viewHolder.ownPos, newNumberFrom);
					viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
				}
				viewHolder.fromPageButton.setText((progress+1)+"/"+numberPages);
			}
		});
		// Same behaviour as the last-page bar listener on a fresh row, bound to the holder's new
		// position.
		viewHolder.to.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int[] newNumberFrom = new int[2];
				newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
				newNumberFrom[1] = seekBar.getProgress()+1;
				extractPartsList.set(viewHolder.ownPos, newNumberFrom);
				if(extractPartsList.get(viewHolder.ownPos)[0] > extractPartsList.get(viewHolder.ownPos)[1]) {
					viewHolder.from.setProgress(seekBar.getProgress());
					int[] newNumberTo = new int[2];
					newNumberTo[0] = viewHolder.from.getProgress()+1;
					newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
					extractPartsList.set(viewHolder.ownPos, newNumberTo);
					viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
				}
				viewHolder.toPageButton.setText(extractPartsList.get(viewHolder.ownPos)[1]+"/"+numberPages);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int[] newNumberFrom = new int[2];
				newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
				newNumberFrom[1] = seekBar.getProgress()+1;
				extractPartsList.set(viewHolder.ownPos, newNumberFrom);
				if(extractPartsList.get(viewHolder.ownPos)[0] > extractPartsList.get(viewHolder.ownPos)[1]) {
					viewHolder.from.setProgress(seekBar.getProgress());
					int[] newNumberTo = new int[2];
					newNumberTo[0] = viewHolder.from.getProgress()+1;
					newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
					extractPartsList.set(viewHolder.ownPos, newNumberTo);
					viewHolder.fromPageButton.setText(extractPartsList.get(viewHolder.ownPos)[0]+"/"+numberPages);
				}
				viewHolder.toPageButton.setText((progress+1)+"/"+numberPages);
			}
		});
		// Same first-page dialog as on a fresh row; clamping and the collapse to a single page
		// work the same way.
		viewHolder.fromPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.tools_change_number, null);
				numberET = (EditText) view.findViewById(R.id.toolsNumberEditText);
				numberET.setText(extractPartsList.get(viewHolder.ownPos)[0]+"");
				builder.setTitle(context.getString(R.string.enter_number));
				builder.setView(view)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String number = "1";
						if(numberET.getText().toString().length() > 0) {
							number = numberET.getText().toString();
						}
						try {
							if(Integer.parseInt(number) < 1) {
								number = "1";
							} else if(Integer.parseInt(number) > numberPages) {
								number = numberPages+"";
							}
						} catch(NumberFormatException e) {
							// Digits past the int range are above the last page; a lone sign counts as empty.
							number = number.matches("\\d+") ? numberPages+"" : "1";
						}
						int[] newNumberTo = new int[2];
						newNumberTo[0] = Integer.parseInt(number);
						newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
						extractPartsList.set(viewHolder.ownPos, newNumberTo);
						viewHolder.from.setProgress(Integer.parseInt(number)-1);
						viewHolder.fromPageButton.setText(number+"/"+numberPages);
						if(extractPartsList.get(viewHolder.ownPos)[0] > extractPartsList.get(viewHolder.ownPos)[1]) {
							int[] newNumberFrom = new int[2];
							newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
							newNumberFrom[1] = extractPartsList.get(viewHolder.ownPos)[0];
							extractPartsList.set(viewHolder.ownPos, newNumberFrom);
							viewHolder.to.setProgress(Integer.parseInt(number)-1);
							viewHolder.toPageButton.setText(number+"/"+numberPages);
						}
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// Same last-page dialog as on a fresh row.
		viewHolder.toPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.tools_change_number, null);
				numberET = (EditText) view.findViewById(R.id.toolsNumberEditText);
				numberET.setText(extractPartsList.get(viewHolder.ownPos)[1]+"");
				builder.setTitle(context.getString(R.string.enter_number));
				builder.setView(view)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String number = "1";
						if(numberET.getText().toString().length() > 0) {
							number = numberET.getText().toString();
						}
						try {
							if(Integer.parseInt(number) < 1) {
								number = "1";
							} else if(Integer.parseInt(number) > numberPages) {
								number = numberPages+"";
							}
						} catch(NumberFormatException e) {
							// Digits past the int range are above the last page; a lone sign counts as empty.
							number = number.matches("\\d+") ? numberPages+"" : "1";
						}
						int[] newNumberFrom = new int[2];
						newNumberFrom[0] = extractPartsList.get(viewHolder.ownPos)[0];
						newNumberFrom[1] = Integer.parseInt(number);
						extractPartsList.set(viewHolder.ownPos, newNumberFrom);
						viewHolder.to.setProgress(Integer.parseInt(number)-1);
						viewHolder.toPageButton.setText(number+"/"+numberPages);
						// Crossing case: element 0 is set to the typed page and element 1 already
						// holds it, so the range collapses to that single page.
						if(extractPartsList.get(viewHolder.ownPos)[1] < extractPartsList.get(viewHolder.ownPos)[0]) {
							int[] newNumberTo = new int[2];
							newNumberTo[0] = Integer.parseInt(number);
							newNumberTo[1] = extractPartsList.get(viewHolder.ownPos)[1];
							extractPartsList.set(viewHolder.ownPos, newNumberTo);
							viewHolder.from.setProgress(Integer.parseInt(number)-1);
							viewHolder.fromPageButton.setText(number+"/"+numberPages);
						}
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// Same removal as on a fresh row; it uses the ownPos from the latest binding.
		viewHolder.rmImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extractPartsList.remove(viewHolder.ownPos);
				ToolsExtractPagePartsAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Caches a row's widget references and the list index it currently shows, and is stored as the
	 * row view's tag.
	 */
	private static class ViewHolder {
		/**
		 * Index into extractPartsList for this row. It is reassigned on every bind, so it stays
		 * valid only until the list changes and the rows are redrawn.
		 */
		int ownPos;
		ImageButton rmImg;
		SeekBar from;
		Button fromPageButton;
		SeekBar to;
		Button toPageButton;
	}
}
