package core.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen; the theme comes from the manifest.
 */
public class ThemedActivity extends AppCompatActivity {
}
