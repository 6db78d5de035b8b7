/*
 * Shows the user's saved personal data as label/value rows, each value taken from a stored
 * preference. The birthday is turned from yyyy-MM-dd into dd.MM.yyyy when it parses and is left as
 * stored when it does not. Missing preferences stay null and are passed to PersonalDataAdapter as
 * they are.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uz.futuresoft.yaponamama.Adapters.PersonalDataAdapter;
import uz.futuresoft.yaponamama.Models.PersonalData;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.Application;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so the row labels resolve in the locale the locale manager chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Application.localeManager.setLocale(base));
    }

    private List<PersonalData> list;
    private PersonalDataAdapter adapter;

    private Context mContext;

    private Toolbar toolbar;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.personalData));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.listView);

        String birthday = AndroidUtilities.getPreference("birthday", null);
        // The birthday is reformatted only when one is stored; a missing one stays null for its
        // row.
        if (birthday != null) {
            birthday = getFormattedDate(birthday);
        }

        list = new ArrayList<>();
        list.add(new PersonalData(getResources().getString(R.string.fio), AndroidUtilities.getPreference("name", null)));
        list.add(new PersonalData(getResources().getString(R.string.birthDay), birthday));
        list.add(new PersonalData(getResources().getString(R.string.phone), AndroidUtilities.getPreference("phone", null)));
        list.add(new PersonalData(getResources().getString(R.string.cardNumber), AndroidUtilities.getPreference("phone", null)));

        adapter = new PersonalDataAdapter(mContext, list);
        listView.setAdapter(adapter);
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
     * Parses the stored text with the pattern yyyy-MM-dd and writes it back out with day first,
     * dots between the fields and the year last.
     */
    private String getFormattedDate(String birthday) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // A parse failure prints the stack trace and leaves date null, which sends the stored
            // text back unchanged below.
            date = sdf.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unparseable dates are shown as stored
        if (date == null) {
            return birthday;
        }

        // A new formatter is built for each call with the device's default locale; only digits and
        // dots appear in the result.
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }
}
