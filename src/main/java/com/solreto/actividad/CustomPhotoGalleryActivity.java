/*
 * Shows every image in the external media store as a checkable grid and returns the chosen file
 * paths to the caller. onCreate copies each row's id and path into parallel arrays indexed by grid
 * position, and the adapter, click handlers and thumbnail loader share a selection array of the
 * same length. The select button joins the chosen paths into one string and returns RESULT_OK with
 * it in extra "data"; back returns RESULT_CANCELED. Thumbnails load in the background and are
 * dropped if the cell has since been reused.
 */
package com.solreto.actividad;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solreto.Servicios.R;

public class CustomPhotoGalleryActivity extends Activity {
    private Button btnSelect;
    /**
     * thumbnailsselection, arrPath and ids all have length count, and index i is cursor row i and
     * grid position i.
     */
    private boolean[] thumbnailsselection;
    private String[] arrPath;
    private int[] ids;
    private ImageAdapter imageAdapter;
    private int count;
    private GridView grdImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_gallery);
        grdImages = (GridView) findViewById(R.id.grdImages);
        btnSelect = (Button)findViewById(R.id.btnSelect);

        final String[] columns = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID };
        // Rows come in ascending _ID order, which fixes each image's position in the grid.
        final String orderBy = MediaStore.Images.Media._ID;
        Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);

        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        this.count = imagecursor.getCount();
        this.arrPath = new String[this.count];
        this.ids = new int[this.count];
        this.thumbnailsselection = new boolean[this.count];
        // Every row is copied here because the cursor is closed right after the adapter is set.
        for (int i = 0; i < this.count; i++) {
            imagecursor.moveToPosition(i);
            ids[i] = imagecursor.getInt(image_column_index);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            arrPath[i]= imagecursor.getString(dataColumnIndex);
        }
        imageAdapter = new ImageAdapter();
        grdImages.setAdapter(imageAdapter);
        // The cursor is closed only after every row has been copied into the arrays, and the
        // activity stops managing it so a restart does not requery it.
        stopManagingCursor(imagecursor);
        imagecursor.close();

        btnSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int len = thumbnailsselection.length;
                int cnt = 0;
                String selectImages = "";
                // Each selected path is followed by "|". Example: rows 0 and 2 selected with paths
                // a and c give "a|c|".
                for (int i = 0; i < len; i++)
                {
                    if (thumbnailsselection[i]){
                        cnt++;
                        selectImages = selectImages + arrPath[i] + "|";
                    }
                }
                // With nothing selected the activity stays open and only shows a toast.
                if (cnt == 0){
                    Toast.makeText(getApplicationContext(),
                            "Please select at least one image",
                            Toast.LENGTH_LONG).show();
                }else{
                    Log.d("SelectedImages", selectImages);
                    Intent i = new Intent();
                    i.putExtra("data", selectImages);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public ImageAdapter() {
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return count;
        }
        /**
         * Item and id are both the position; the arrays carry the real data.
         */
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.custom_gallery_item, null);
                holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
                holder.chkImage = (CheckBox) convertView.findViewById(R.id.chkImage);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The views' ids are set to the current position so the click handlers and the
            // thumbnail check use the row this recycled cell now shows.
            holder.chkImage.setId(position);
            holder.imgThumb.setId(position);
            holder.chkImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    // The array decides the new state and the box is set to match, so box and
                    // array cannot drift apart.
                    if (thumbnailsselection[id]){
                        cb.setChecked(false);
                        thumbnailsselection[id] = false;
                    } else {
                        cb.setChecked(true);
                        thumbnailsselection[id] = true;
                    }
                }
            });
            holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the position from the checkbox id, which the last bind updated.
                    int id = holder.chkImage.getId();
                    if (thumbnailsselection[id]){
                        holder.chkImage.setChecked(false);
                        thumbnailsselection[id] = false;
                    } else {
                        holder.chkImage.setChecked(true);
                        thumbnailsselection[id] = true;
                    }
                }
            });
            // Any failure starting the load leaves the cell's previous image in place.
            try {
                setBitmap(holder.imgThumb,ids[position]);
            } catch (Throwable e) {
            }
            // Restores the stored state on a recycled cell, which would otherwise show the old
            // row's check mark.
            holder.chkImage.setChecked(thumbnailsselection[position]);
            holder.id = position;
            return convertView;
        }
    }

    /**
     * Caches the two child views of a cell so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView imgThumb;
        CheckBox chkImage;
        int id;
    }

    /**
     * The thumbnail is loaded off the UI thread; a late bitmap is shown only if the view still
     * holds the image it was loaded for.
     */
    private void setBitmap(final ImageView iv, final int id) {
        new AsyncTask<Void,Void,Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(),id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Example: a cell bound to position 3 is reused for position 10 before its load
                // ends; ids[10] differs from ids[3], so the late bitmap is dropped.
                if (ids[iv.getId()] == id)
                    iv.setImageBitmap(bitmap);
            }
        }.execute();

    }
}
