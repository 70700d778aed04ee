/*
 * Feeds a grid of file entries to an Android AdapterView. Each cell shows the entry's name, a
 * highlight background when the entry is selected, and an icon picked by kind: folder, PDF by
 * extension, or other document. Icons are loaded from app assets through Universal Image Loader,
 * and child views are reused through a ViewHolder kept in each cell's tag. A shared listener fades
 * an icon in only the first time its asset URI finishes loading, and it tracks those URIs in a
 * static list that every adapter instance shares.
 */
package com.meldanix.pdfbuilder.filemanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.meldanix.pdfbuilder.filetype.MyFile;
import com.meldanix.pdfbuilder.lite.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileManagerAdapter extends BaseAdapter {
    private List<MyFile> fileList;
    private Context context;
    private int gridViewResourceId;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;

    public FileManagerAdapter(Context context, int gridViewResourceId,
            List<MyFile> fileList, DisplayImageOptions imageOptions,
            ImageLoader imageLoader) {
        this.fileList = fileList;
        this.context = context;
        this.gridViewResourceId = gridViewResourceId;
        this.imageOptions = imageOptions;
        this.imageLoader = imageLoader;

    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid shows empty instead of failing.
        return fileList != null ? fileList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView;
        ViewHolder viewHolder = null;

        // A fresh cell is inflated once and its two child lookups are cached in the holder. A
        // recycled cell gets its holder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = li.inflate(gridViewResourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTV = (TextView) myView
                    .findViewById(R.id.fileManagerActivityGridViewTextViewTitle);
            viewHolder.iconIV = (ImageView) myView
                    .findViewById(R.id.fileManagerActivityGridViewImageViewIcon);
            myView.setTag(viewHolder);
        } else {
            myView = convertView;
            viewHolder = (ViewHolder) myView.getTag();
        }
        String title = getItem(position).getName();
        viewHolder.titleTV.setText(title);
        MyFile item = getItem(position);
        if (item.isSelected()) {
            myView.setBackgroundResource(R.drawable.filemanager_selected);
        } else {
            // The background is reset explicitly because a recycled cell may still carry the
            // selected highlight from the position it showed before.
            myView.setBackgroundResource(0);
        }
        // An item that is neither a directory nor a file gets no displayImage call, so its icon
        // view keeps whatever image it showed last.
        if (item.isDirectory()) {
            imageLoader.displayImage("assets://folder.png",
                    viewHolder.iconIV, imageOptions, animateFirstListener);
        } else if (item.isFile()) {
            // The extension is everything after the last dot, compared case-insensitively, so
            // "report.PDF" gets the PDF icon. With no dot, lastIndexOf returns -1 and substring
            // starts at 0, so the whole name is compared and a file named "pdf" also matches.
            int dotposition = item.getName().lastIndexOf(".");
            if (item.getName()
                    .substring(dotposition + 1, item.getName().length())
                    .equalsIgnoreCase("pdf")) {
                imageLoader.displayImage("assets://filemanager_pdf.png",
                        viewHolder.iconIV, imageOptions, animateFirstListener);

            } else {
                imageLoader.displayImage("assets://filemanager_document.png",
                        viewHolder.iconIV, imageOptions, animateFirstListener);
            }
        }
        return myView;
    }

    /**
     * Each adapter holds its own listener, but the record of already-shown URIs lives in a static
     * field shared by all of them.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private static class ViewHolder {
        TextView titleTV;
        ImageView iconIV;
    }

    @Override
    public MyFile getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell entries apart.
        return 0;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * URIs are only ever added, never removed, and contains scans the list linearly. The
         * adapter passes only three distinct asset URIs, so the list stays at most three entries
         * long from this code.
         */
        final static List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A failed load with a null bitmap is ignored. The 500 ms fade runs once per URI, so
            // later loads of the same icon appear without animation.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
