/*
 * A file node that picks its icon from its file extension, compared case-insensitively. It checks
 * xml first, then images, fonts, css and html, and falls back to a generic file icon. Each group
 * has an Eclipse and an Android Studio variant.
 */
package app.tree.node;

import android.content.Context;

import app.core.apk.ApkSource;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

/**
 * A file node whose icon depends on the file extension.
 */
public class TypedFileNode extends TreeNode {

    public final String extension;

    public TypedFileNode(String simpleName, String fullName, ApkSource source) {
        super(simpleName, fullName, null, source);
        // The extension is everything after the last dot, so "a.tar.gz" gives "gz". With no dot,
        // lastIndexOf returns -1 and the whole name is used, so "LICENSE" stays "LICENSE". A name
        // ending in a dot gives an empty extension, which matches no group.
        this.extension = simpleName.substring(simpleName.lastIndexOf('.') + 1);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public int getIcon(Context context) {
        // The icon set is read once, so every branch below switches on the same value.
        final PreferenceActivity.IconSet iconSet = PreferenceActivity.getIconSet(context);

        // XML files share the Android file icon used by AndroidFileNode.
        if (extension.equalsIgnoreCase("xml")) {
            switch (iconSet) {
            case eclipse:
                return R.drawable.ic_eclipse_file_android;
            default:
                return R.drawable.ic_androidstudio_file_android;
            }
        }

        // Only png, jpg, jpeg and gif count as images. Other image formats, such as webp, get the
        // generic icon.
        if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg")
                || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif")) {
            switch (iconSet) {
            case eclipse:
                return R.drawable.ic_eclipse_file_image;
            default:
                return R.drawable.ic_androidstudio_file_image;
            }
        }

        if (extension.equalsIgnoreCase("ttf") || extension.equalsIgnoreCase("otf")) {
            switch (iconSet) {
            case eclipse:
                return R.drawable.ic_eclipse_file_font;
            default:
                return R.drawable.ic_androidstudio_file_font;
            }
        }

        if (extension.equalsIgnoreCase("css")) {
            switch (iconSet) {
            case eclipse:
                return R.drawable.ic_eclipse_file_css;
            default:
                return R.drawable.ic_androidstudio_file_css;
            }
        }

        // Only the exact extension "html" matches, so "htm" falls through to the generic icon.
        if (extension.equalsIgnoreCase("html")) {
            switch (iconSet) {
            case eclipse:
                return R.drawable.ic_eclipse_file_html;
            default:
                return R.drawable.ic_androidstudio_file_html;
            }
        }

        // Reached when no group matched, including an empty extension.
        switch (iconSet) {   // Generic file for unknown extensions
        case eclipse:
            return R.drawable.ic_eclipse_file_generic;
        default:
            return R.drawable.ic_androidstudio_file_generic;
        }
    }
}
