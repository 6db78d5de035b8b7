/*
 * Shows one promotion read from the local database. The row is the one whose sid equals the "id"
 * extra of the launching intent. Its title is shown as plain text, its body is rendered from HTML
 * and its image is loaded by Glide. The locale wrapping and the exit animation follow the same
 * pattern as the app's other screens.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.orm.query.Condition;
import com.orm.query.Select;

import uz.futuresoft.yaponamama.Models.Actions;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

public class ActionDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context mContext;

    private TextView title;
    private TextView text;
    private ImageView image;

    private Actions action;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Application.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_actions));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extra is matched against the sid column, not the local row id.
        String id = getIntent().getStringExtra("id");

        // ORM query over the Actions table. first() returns the first matching row.
        action = Select.from(Actions.class)
                .where(Condition.prop("sid").eq(id))
                .first();

        title = findViewById(R.id.title);
        image = findViewById(R.id.image);
        text = findViewById(R.id.text);

        title.setText(action.getTitle());
        // Html.fromHtml turns the stored markup into styled text for the TextView.
        text.setText(Html.fromHtml(action.getText()));

        // Glide loads asynchronously and ties the request to this activity's lifecycle. fitCenter
        // scales the image to fit inside the view, and DiskCacheStrategy.DATA caches the
        // downloaded source data, so reopening the screen can reuse it.
        Glide.with(mContext)
                .load(action.getImage())
                .apply(new RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                )
                .into(image);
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
}
