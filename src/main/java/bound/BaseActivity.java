package bound;

import androidx.appcompat.app.AppCompatActivity;

// Base of the caller-id and MNP screens: an AppCompat activity with the support action bar
public class BaseActivity extends AppCompatActivity {
}
