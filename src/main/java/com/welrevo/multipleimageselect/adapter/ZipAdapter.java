/*
 * Lists zip files in a RecyclerView, showing each file's name, size and date. Each row has two
 * actions: tapping the row offers apps that can open the archive, and the share icon offers apps
 * that can receive it. Both actions build a file URI from the item's path and launch a chooser
 * through the context given to the constructor.
 */
package com.welrevo.multipleimageselect.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.models.ZipFileItem;

import java.util.ArrayList;

public class ZipAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<ZipFileItem> zipFiles;

    public ZipAdapter(Context context, ArrayList<ZipFileItem> zipFileItems) {
        this.context = context;
        this.zipFiles = zipFileItems;
    }

    @Override
    public int getItemCount() {
        return zipFiles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onCreateViewHolder and onBindViewHolder delegate to createHolder and bindItem, the typed
        // versions of the same steps. The cast in onBindViewHolder holds because createHolder only
        // returns ZipHolder.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZipAdapter.ZipHolder zipHolder = (ZipHolder) holder;
        bindItem(zipHolder, position);
    }

    public ZipHolder createHolder(ViewGroup parent, int viewType) {
        return new ZipHolder(LayoutInflater.from(context).inflate(R.layout.item_zip, parent, false));
    }

    public void bindItem(ZipHolder zipHolder, int position) {
        final ZipFileItem item = zipFiles.get(position);
        zipHolder.fileName.setText(item.getFileName());
        zipHolder.size.setText(item.getSize());
        zipHolder.date.setText(item.getDate());

        // Both listeners are set again on every bind, so a recycled row acts on the file it
        // currently shows.
        zipHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZip(item.getPath());
            }
        });
        zipHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareZip(item.getPath());
            }
        });
    }

    void openZip(String path) {
        try {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.parse("file://" + path), "application/zip");
            context.startActivity(Intent.createChooser(viewIntent, "Open with"));
        }
        catch (ActivityNotFoundException anfe) {
            // When no app can view the archive, a market: search URI for zip handlers is opened
            // instead. If nothing handles that either, the nested catch shows a toast, so the
            // second failure does not propagate.
            Uri uriUrl = Uri.parse("market://search?q=application/zip");
            Intent lVuIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
            try {
                context.startActivity(lVuIntent);
            }
            catch (ActivityNotFoundException innerExc) {
                Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    void shareZip(String path) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The stream extra carries the file URI, and the application/zip type lets the chooser
        // list only apps that accept zip content.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

        sendIntent.setType("application/zip");
        context.startActivity(Intent.createChooser(sendIntent, "Open with"));
    }


    class ZipHolder extends RecyclerView.ViewHolder {

        private TextView fileName, size, date;
        private ImageView shareButton;

        public ZipHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.textview_filename);
            size = itemView.findViewById(R.id.textview_size);
            date = itemView.findViewById(R.id.textview_date);
            shareButton = itemView.findViewById(R.id.imageViewShare);
        }
    }
}
