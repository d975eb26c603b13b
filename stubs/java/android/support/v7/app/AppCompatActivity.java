// Stand-in for appcompat-v7's AppCompatActivity: the served appcompat-v7 28.0.0 needs
// android.arch.lifecycle 1.1.1, which no registry here serves. The code only uses it as its activity base.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
