/*
 * Decodes the photo as a mutable bitmap wrapped in a Canvas, so each tool button draws straight
 * into the bitmap the ImageView shows and then invalidates the view. Saving compresses that same
 * bitmap, so every tool applied so far ends up in the written file.
 */
package com.welrevo.multipleimageselect.imageeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.imageeditor.base.BaseActivity;
import com.welrevo.multipleimageselect.imageeditor.tool.EditorTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the photo in the "photopath" extra, changes it with one button per EditorTool, and saves
 * the result as a new JPEG in the edited photos folder.
 */
public class EditImageActivity extends BaseActivity {

    private ImageView imageView;
    private Bitmap bitmap;
    private Canvas canvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        // Decoded mutable, so the tools draw straight onto the shown bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        String path = getIntent().getStringExtra("photopath");
        bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
        // Covers both a missing extra and an unreadable file; returning here keeps the rest of
        // onCreate from touching a null bitmap.
        if (bitmap == null) {
            Toast.makeText(this, "Unable to open photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        canvas = new Canvas(bitmap);
        imageView = (ImageView) findViewById(R.id.image_view_edit_image);
        imageView.setImageBitmap(bitmap);

        LinearLayout tools = (LinearLayout) findViewById(R.id.layout_edit_image_tools);
        // One button per enum constant in declaration order, labelled with the constant's name, so
        // a new constant gets a button automatically; applyTool draws nothing for a constant it
        // has no case for.
        for (final EditorTool tool : EditorTool.values()) {
            Button button = new Button(this);
            button.setText(tool.name());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTool(tool);
                }
            });
            tools.addView(button);
        }

        findViewById(R.id.button_edit_image_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    private void applyTool(EditorTool tool) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Marks scale with the photo: one eighth of the shorter side, at least 1. Example:
        // 4000x3000 gives 375, so the brush is 94.75 px wide from (375, 375) to (3625, 2625).
        int size = Math.max(1, Math.min(w, h) / 8);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        switch (tool) {
            case BRUSH:
                // A red stroke across the photo.
                paint.setColor(Color.RED);
                paint.setStrokeWidth(size / 4f + 1);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(size, size, w - size, h - size, paint);
                break;
            case TEXT:
                paint.setColor(Color.WHITE);
                paint.setTextSize(size);
                paint.setShadowLayer(4, 2, 2, Color.BLACK);
                canvas.drawText(getString(R.string.edit_image_text), size / 2f, h - size / 2f, paint);
                break;
            case ERASER:
                // Clears the middle of the photo to white.
                paint.setColor(Color.WHITE);
                // Covers the middle half on each axis; for 4000x3000 that is x 1000 to 3000 and y
                // 750 to 2250.
                canvas.drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, paint);
                break;
            case FILTER:
                // Grayscale: the photo is drawn back onto itself with zero saturation.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                // Drawing the bitmap onto a canvas over itself would read pixels while writing
                // them, so an immutable copy is the source and is recycled once drawn.
                Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                canvas.drawBitmap(source, 0, 0, paint);
                source.recycle();
                break;
            case EMOJI:
                paint.setTextSize(size * 2);
                paint.setTextAlign(Paint.Align.CENTER);
                // The text size is twice size, centred horizontally, with the baseline size/2
                // below the centre.
                canvas.drawText("\uD83D\uDE00", w / 2f, h / 2f + size / 2f, paint);
                break;
            case STICKER:
                // A yellow dot with a dark rim in the top right corner.
                paint.setColor(Color.YELLOW);
                canvas.drawCircle(w - size, size, size / 2f, paint);
                // The same paint is switched to stroke, so the rim is drawn over the edge of the
                // filled circle.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(size / 10f + 1);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(w - size, size, size / 2f, paint);
                break;
        }
        // The bitmap changed in place rather than through setImageBitmap, so the view must be told
        // to redraw.
        imageView.invalidate();
    }

    private void saveImage() {
        File dir = new File(AppConstants.galleryDir);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // The millisecond timestamp gives each save a new name instead of overwriting the source
        // photo.
        File file = new File(dir, "edited_" + System.currentTimeMillis() + ".jpg");
        // The stream is closed on both paths; a folder that could not be created surfaces here as
        // an IOException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to save photo", Toast.LENGTH_SHORT).show();
            // The activity stays open after a failure, so the edits are not lost.
            return;
        }
        Toast.makeText(this, "Saved to edited photos", Toast.LENGTH_SHORT).show();
        finish();
    }
}
