/*
 * Lets the user pick the app language from a fixed list of three, Uzbek, Russian and English, each
 * keyed by its code. A tap passes that code to setNewLocale, which stores it through the shared
 * locale manager. It then restarts MainActivity in a cleared task and ends the process.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uz.futuresoft.yaponamama.Adapters.LanguageAdapter;
import uz.futuresoft.yaponamama.Models.Language;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

public class LanguageActivity extends AppCompatActivity {

    private Context mContext;

    private Toolbar toolbar;
    private LanguageAdapter adapter;
    private List<Language> list;
    private ListView listView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so this screen's own strings use it.
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.language));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The order here is both the order on screen and the index the click handler reads.
        list = new ArrayList<>();
        list.add(new Language("uz", "O'zbekcha"));
        list.add(new Language("ru", "Русский"));
        list.add(new Language("en", "English"));

        adapter = new LanguageAdapter(mContext, list);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Language language = list.get(i);
                setNewLocale(language.getKey(), true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The only caller passes true, so the toast branch is never reached from this screen, and the
     * returned true is ignored.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        Application.localeManager.setNewLocale(this, language);
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity, so the app reopens at
        // MainActivity with no old screens behind it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        if (restartProcess) {
            // Ends the process right after the start request, so the new task is built in a fresh
            // process rather than this one.
            System.exit(0);
        } else {
            Toast.makeText(this, "Activity restarted", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
