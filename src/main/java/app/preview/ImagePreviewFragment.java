/*
 * Previews an image file by decoding it into a bitmap and showing it with its type, file size and
 * pixel width and height. A seek bar sets the opacity of a white background behind the image and
 * moves a progress bar with it. Paths ending in ".text" are not decoded at all, and any path that
 * gives no bitmap only shows a toast. The type label comes from the file extension, not from the
 * decoded data.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.strings.concat.ConcatHelper;

import com.cyneren.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Image preview decoded with {@link BitmapFactory}.
 */
public class ImagePreviewFragment extends FilePreviewFragment {

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> keys) {}

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (getArguments().containsKey("arg_path")) {
            view = inflater.inflate(R.layout.fragment_tree_detail_image, container, false);

            // The progress bar mirrors the seek bar value, and the background is the view whose
            // white tint the seek bar changes.
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.imageview_background_progress);
            final SeekBar    seekBar      = (SeekBar)    view.findViewById(R.id.imageview_background_seeker);
            final View       background   = view.findViewById(R.id.imageview_background);

            // SeekBar on background dimness; updates progress bar and view tint simultaneously
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onStopTrackingTouch(SeekBar s)  {}
                @Override public void onStartTrackingTouch(SeekBar s) {}
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    // The value becomes the alpha byte of a white color, e.g. 10 gives "a", padded
                    // to "0a", so "#0affffff"; 128 gives "#80ffffff", about half opaque.
                    String hex = Integer.toHexString(progress);
                    if (hex.length() < 2) hex = ConcatHelper.concat("0", hex);
                    background.setBackgroundColor(Color.parseColor("#" + hex + "ffffff"));
                    progressBar.setProgress(progress);
                }
            });

            // The path is checked for null before it is decoded, so the else branch below can
            // lower-case it.
            String path = getArguments().getString("arg_path");
            // Paths ending in .text are not decoded
            Bitmap bitmap = (path == null || path.toLowerCase().endsWith(".text"))
                          ? null
                          : BitmapFactory.decodeFile(path);
            // decodeFile returns null when the file is missing or cannot be decoded, which leads
            // to the toast.
            if (bitmap == null) {
                showToast(R.string.preview_image_toast_unable_to_extract);
            } else {
                String lowerPath = path.toLowerCase();

                ((ImageView) view.findViewById(R.id.imageview)).setImageBitmap(bitmap);

                // Resolve human-readable file type from extension
                String fileType = lowerPath.endsWith(".gif")  ? "GIF"
                                : lowerPath.endsWith(".jpeg") ? "JPEG"
                                : lowerPath.endsWith(".jpg")  ? "JPG"
                                : lowerPath.endsWith(".9.png")? "NinePatch PNG"
                                : lowerPath.endsWith(".png")  ? "PNG"
                                : lowerPath.endsWith(".tex")  ? "TEX"
                                : lowerPath.endsWith("webp")  ? "WEBP"
                                : "";

                ((TextView) view.findViewById(R.id.resource_type)).setText(fileType);
                ((TextView) view.findViewById(R.id.resource_size)).setText(
                        Formatter.formatFileSize(getActivity(), new File(path).length()));

                // The size is that of the decoded bitmap, in pixels.
                String width  = bitmap.getWidth()  + " px";
                String height = bitmap.getHeight() + " px";
                ((TextView) view.findViewById(R.id.resource_width)).setText(width);
                ((TextView) view.findViewById(R.id.resource_height)).setText(height);
            }
        } else {
            // Without a path argument the layout is not inflated and the fragment returns no view.
            showToast(R.string.preview_image_toast_no_image);
        }
        return view;
    }
}
