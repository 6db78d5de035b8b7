/*
 * Shows one restaurant, looked up in local storage by the "id" string extra of the launching
 * intent. onCreate finds the row whose sid column equals that extra and fills the toolbar title,
 * an HTML-rendered description and a cover image from it. The restaurant field is set once there
 * and is read later by the two button listeners, which open the tour or map address with
 * ACTION_VIEW. The system back key and the toolbar up arrow both end in onBackPressed, so they
 * share one exit animation.
 */
package uz.futuresoft.yaponamama.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.orm.query.Condition;
import com.orm.query.Select;

import uz.futuresoft.yaponamama.Models.Restaurants;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.Application;

public class RestaurantActivity extends AppCompatActivity {

    private Context mContext;

    private Toolbar toolbar;
    private ImageView image;
    private TextView text;
    private Button tourBtn;
    private Button mapBtn;

    private Restaurants restaurant;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by the one that Application.localeManager.setLocale returns
        // before the activity attaches, so this screen resolves its resources from that context.
        super.attachBaseContext(Application.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restaurant);

        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        String id = getIntent().getStringExtra("id");

        // first() takes one matching row, and the rest of onCreate uses restaurant without a
        // check, so the extra must name a stored sid.
        this.restaurant = Select.from(Restaurants.class).where(Condition.prop("sid").eq(id)).first();

        toolbar.setTitle(restaurant.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        image = findViewById(R.id.image);
        text = findViewById(R.id.text);
        tourBtn = findViewById(R.id.tourBtn);
        mapBtn = findViewById(R.id.mapBtn);

        text.setText(Html.fromHtml(this.restaurant.getDescription()));

        RequestOptions options = new RequestOptions();
        options.fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(mContext).load(restaurant.getCover()).apply(options).into(image);

        tourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tour address is null or empty, the button does nothing and no empty URI
                // is parsed.
                if (restaurant.getTour() != null && !restaurant.getTour().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(restaurant.getTour()));
                    startActivity(intent);
                }
            }
        });

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restaurant.getMap() != null && !restaurant.getMap().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(restaurant.getMap()));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super, so the two animations replace the default transition for this
        // finish.
        overridePendingTransition(R.anim.anim_out2, R.anim.anim_out);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Returning true marks the up press as handled, and it ends in the same finish and
        // animation as the back key.
        onBackPressed();
        return true;
    }
}
