/*
 * Displays the activity_payment layout; onCreate only inflates it, with no data loading, listeners
 * or locale wrapping.
 */
package uz.futuresoft.yaponamama.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uz.futuresoft.yaponamama.R;

public class PaymentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
    }
}
