/*
 * Collects a name, a birthday and a phone, posts them to the server's register method and, when
 * the answer's state is OK, passes the new account id and the typed values to
 * AuthFragment.signedIn, which handles what follows sign-in. The inMain flag lives in the fragment
 * arguments rather than in a field, so inMain() reads it on each call. It is passed on to
 * AuthFragment both after a successful sign-up and when the link swaps screens. The views are
 * looked up in onCreateView, which must run before any button can call register().
 */
package uz.futuresoft.yaponamama.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.NetworkManager;
import uz.futuresoft.yaponamama.Utils.Toasty;

/**
 * Sign-up with name, birthday (yyyy-MM-dd) and phone. inMain is true when MainActivity's profile
 * tab hosts it and false in AuthActivity. Its link replaces it with AuthFragment.
 */
public class RegisterFragment extends Fragment {

    private Context mContext;

    private EditText name;
    private EditText birthday;
    private EditText phone;

    /**
     * Android makes a fragment again with this constructor; the flag stays in the arguments.
     */
    public RegisterFragment() {
    }

    /**
     * Stores the flag under the key inMain() reads back, so it survives when Android makes the
     * fragment again with the empty constructor; inMain() depends on these arguments being
     * present.
     */
    public RegisterFragment(boolean inMain) {
        Bundle args = new Bundle();
        args.putBoolean("inMain", inMain);
        setArguments(args);
    }

    private boolean inMain() {
        return getArguments().getBoolean("inMain");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        mContext = getContext();

        name = view.findViewById(R.id.name);
        birthday = view.findViewById(R.id.birthday);
        phone = view.findViewById(R.id.phone);
        Button registerBtn = view.findViewById(R.id.registerBtn);
        TextView authLink = view.findViewById(R.id.authLink);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        authLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new AuthFragment gets the same flag, so it finishes in the same host.
                // commitAllowingStateLoss lets the swap go through even after the activity's state
                // has been saved, where commit would throw.
                getFragmentManager().beginTransaction().replace(R.id.mainContainer, new AuthFragment(inMain())).commitAllowingStateLoss();
            }
        });

        return view;
    }

    private void register() {
        // Trimming makes a field that holds only spaces count as empty in the check below.
        final String nameText = name.getText().toString().trim();
        final String birthdayText = birthday.getText().toString().trim();
        final String phoneText = phone.getText().toString().trim();

        // No request is sent when any field is empty. The birthday's format is not checked here.
        if (nameText.isEmpty() || birthdayText.isEmpty() || phoneText.isEmpty()) {
            Toasty.error(mContext, getResources().getString(R.string.fillAllFields), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("name", nameText);
        params.put("birthday", birthdayText);
        params.put("phone", phoneText);

        // The call returns at once; the callbacks below run when the answer to server_url plus
        // "register" arrives.
        NetworkManager.getInstance().post("register", new NetworkManager.OnResponse() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // If "state" or "accountId" is missing, getString throws, and NetworkManager
                // catches and prints the exception, so no toast appears.
                if (response.getString("state").equals("OK")) {
                    // The stored profile uses the trimmed values typed here; only the account id
                    // comes from the answer.
                    AuthFragment.signedIn(RegisterFragment.this, inMain(), response.getString("accountId"), nameText, birthdayText, phoneText);
                } else {
                    Toasty.error(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Error error) throws JSONException {
                // The message is the throwable's text, "HTTP " plus the status, or
                // NetworkManager's fixed text for an answer that is not a JSON object.
                Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }
}
