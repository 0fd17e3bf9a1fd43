/*
 * Hosts the whole app in R.id.container. It starts reading the cached contacts before any fragment
 * exists and adds MainFragment under a tag only on a fresh start. Resume and back events are
 * passed to that fragment, which acts on them before the activity does.
 */
package jp.prirevia.umobile.ucall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import jp.prirevia.umobile.ucall.contacts.ContactsManager;

/**
 * The start. Reads the contacts cache, shows MainFragment and hands it the resume and the back
 * key.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG_MAIN = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every create, re-creation included; AppTest.start waits on isLoading for this
        // load to end.
        ContactsManager.defaultManager(this).loadFromLocal();
        // After re-creation the fragment manager restores MainFragment itself, so adding it again
        // would stack a second copy under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainFragment(), TAG_MAIN)
                    .commit();
        }
    }

    MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is looked up by TAG_MAIN each time; if it were missing, this call would
        // throw.
        getMainFragment().onActivityResume();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it used the key itself, for example to leave a search;
        // only otherwise does the activity take its default back step.
        if (!getMainFragment().onBackKeyPressed()) {
            super.onBackPressed();
        }
    }
}
