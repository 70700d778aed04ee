/*
 * Backs a list of split points for a document of numberPages pages, where each row shows a
 * SeekBar, a page button and a remove button. Every entry of the shared splitList is stored as
 * page number minus 2, so shown pages run from 2 to numberPages. getView binds fresh rows through
 * createSplitList and recycled rows through createSplitListUpdate, and both attach the same
 * handlers. Those handlers write dragged, typed or removed values straight back into the caller's
 * list.
 */
package com.meldanix.pdfbuilder.tools.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.meldanix.pdfbuilder.lite.R;

import java.util.List;

public class ToolsSplitAdapter extends ArrayAdapter<Integer> {

	private Context context;
	/**
	 * The caller's list, edited in place; with numberPages 10, a stored 3 shows as " 5/10".
	 */
	private List<Integer> splitList;
	private int resourceId;
	private int numberPages;
	/**
	 * Holds the EditText of the most recently opened number dialog, which that dialog's save
	 * handler reads.
	 */
	private EditText numberET;

	public ToolsSplitAdapter(Context context, int resourceId, List<Integer> splitList, int numberPages) {

		super(context, resourceId, splitList);
		this.splitList = splitList;
		this.context = context;
		this.resourceId = resourceId;
		this.numberPages = numberPages;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return splitList != null ? splitList.size() : 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		// A new view gets its widgets looked up once and kept in a ViewHolder tag. A recycled view
		// reuses them but must have its listeners rebound, because each listener captures the row
		// position.
		View myView = convertView;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myView = li.inflate(resourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			createSplitList(myView, position, viewHolder);
			myView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) myView.getTag();
			createSplitListUpdate(myView, position, viewHolder);
		}
		return myView;
	}

	@Override
	public Integer getItem(int position) {
		return splitList.get(position);
	}

	private static class ViewHolder {
		SeekBar sb;
		Button splitPageButton;
		ImageButton rmImg;
	}

	private void createSplitList(View myView, final int position, final ViewHolder viewHolder) {
		viewHolder.rmImg = (ImageButton) myView.findViewById(R.id.toolsSplitListRemoveImageButton);
		viewHolder.sb = (SeekBar) myView.findViewById(R.id.toolsSplitListSeekBar);
		// The max is set before the progress because SeekBar clamps progress to the current max.
		// With 10 pages the max is 8, so progress 8 maps to page 10.
		viewHolder.sb.setMax(numberPages - 2);
		viewHolder.sb.setProgress(splitList.get(position));
		viewHolder.splitPageButton = (Button) myView.findViewById(R.id.toolsSplitListButton);
		viewHolder.splitPageButton.setText(" " + (viewHolder.sb.getProgress() + 2) + "/" + numberPages);
		viewHolder.sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				viewHolder.splitPageButton.setText(" " + (seekBar.getProgress() + 2) + "/" + numberPages);
				splitList.set(position, seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				viewHolder.splitPageButton.setText(" " + (progress + 2) + "/" + numberPages);
			}
		});
		viewHolder.splitPageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.tools_change_number, null);
				numberET = (EditText) view.findViewById(R.id.toolsNumberEditText);
				numberET.setText(splitList.get(position) + 2 + "");
				builder.setTitle(context.getString(R.string.enter_number));
				builder.setView(view)
						// Add action buttons
						.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Empty input falls back to page 2.
								String number = "2";
								if (numberET.getText().toString().length() > 0) {
									number = numberET.getText().toString();
								}
								try {
									// The typed page is clamped to the range 2 to numberPages.
									// With 10 pages, 0 becomes 2 and 15 becomes 10.
									if (Integer.parseInt(number) < 2) {
										number = "2";
									} else if (Integer.parseInt(number) > numberPages) {
										number = numberPages + "";
									}
								} catch (NumberFormatException e) {
									// Digits past the int range are above the last page; a lone sign counts as empty.
									number = number.matches("\\d+") ? numberPages + "" : "2";
								}
								// The page is converted back to the stored offset, so page 10
								// becomes 8.
								splitList.set(position, Integer.parseInt(number) - 2);
								viewHolder.splitPageButton.setText(" " + number + "/" + numberPages);
								viewHolder.sb.setProgress(Integer.parseInt(number) - 2);
							}
						}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		viewHolder.rmImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because position is an int, remove takes the index overload rather than removing
				// an equal Integer value. notifyDataSetChanged then rebinds the rows, giving later
				// rows their new positions.
				splitList.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Repeats createSplitList's binding against the widgets already cached in the holder,
	 * re-reading max, progress and label for the new position.
	 */
	private void createSplitListUpdate(View myView, final int position, final ViewHolder viewHolder) {
		viewHolder.sb.setMax(numberPages - 2);
		viewHolder.sb.setProgress(splitList.get(position));
		viewHolder.splitPageButton.setText(" " + (viewHolder.sb.getProgress() + 2) + "/" + numberPages);
		viewHolder.sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				viewHolder.splitPageButton.setText(" " + (seekBar.getProgress() + 2) + "/" + numberPages);
				splitList.set(position, seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				viewHolder.splitPageButton.setText(" " + (progress + 2) + "/" + numberPages);
			}
		});
		viewHolder.splitPageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setInverseBackgroundForced(true);
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.tools_change_number, null);
				numberET = (EditText) view.findViewById(R.id.toolsNumberEditText);
				numberET.setText(splitList.get(position) + 2 + "");
				builder.setTitle(context.getString(R.string.enter_number));
				builder.setView(view)
						// Add action buttons
						.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String number = "2";
								if (numberET.getText().toString().length() > 0) {
									number = numberET.getText().toString();
								}
								try {
									if (Integer.parseInt(number) < 2) {
										number = "2";
									} else if (Integer.parseInt(number) > numberPages) {
										number = numberPages + "";
									}
								} catch (NumberFormatException e) {
									// Digits past the int range are above the last page; a lone sign counts as empty.
									number = number.matches("\\d+") ? numberPages + "" : "2";
								}
								splitList.set(position, Integer.parseInt(number) - 2);
								viewHolder.splitPageButton.setText(" " + number + "/" + numberPages);
								viewHolder.sb.setProgress(Integer.parseInt(number) - 2);
							}
						}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		viewHolder.rmImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				splitList.remove(position);
				notifyDataSetChanged();
			}
		});
	}
}
