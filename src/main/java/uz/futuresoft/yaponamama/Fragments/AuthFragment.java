/*
 * Signs a user in with a phone number. auth trims and checks the field, posts it to the auth
 * endpoint, and on an OK state passes the returned account fields to signedIn. The inMain flag
 * travels in the fragment's arguments, and both signedIn and the register link read it to decide
 * where to go next; RegisterFragment gets the same flag. Any other state, or a request error,
 * shows a toast and leaves the form as it is.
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

import uz.futuresoft.yaponamama.Activities.MainActivity;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;
import uz.futuresoft.yaponamama.Utils.NetworkManager;
import uz.futuresoft.yaponamama.Utils.Toasty;

/**
 * Sign-in by phone. inMain is true when MainActivity's profile tab hosts it and false in
 * AuthActivity. Its link replaces it with RegisterFragment.
 */
public class AuthFragment extends Fragment {

    private Context mContext;

    private EditText phone;

    /**
     * Android makes a fragment again with this constructor; the flag stays in the arguments.
     */
    public AuthFragment() {
    }

    /**
     * Keeps the flag in the arguments rather than a field, so a copy Android rebuilds from saved
     * state still knows its host.
     */
    public AuthFragment(boolean inMain) {
        Bundle args = new Bundle();
        args.putBoolean("inMain", inMain);
        setArguments(args);
    }

    private boolean inMain() {
        return getArguments().getBoolean("inMain");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);

        mContext = getContext();

        phone = view.findViewById(R.id.phone);
        Button authBtn = view.findViewById(R.id.authBtn);
        TextView registerLink = view.findViewById(R.id.registerLink);

        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment inside mainContainer, so that container must belong to
                // whichever activity hosts it.
                getFragmentManager().beginTransaction().replace(R.id.mainContainer, new RegisterFragment(inMain())).commitAllowingStateLoss();
            }
        });

        return view;
    }

    private void auth() {
        String phoneText = phone.getText().toString().trim();

        // Only an empty field is caught here; the number's format is left to the server, whose
        // message is shown on failure.
        if (phoneText.isEmpty()) {
            Toasty.error(mContext, getResources().getString(R.string.fillAllFields), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("phone", phoneText);

        NetworkManager.getInstance().post("auth", new NetworkManager.OnResponse() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (response.getString("state").equals("OK")) {
                    // An OK reply must carry accountId, name, birthday and phone; getString throws
                    // JSONException if any of them is missing.
                    signedIn(AuthFragment.this, inMain(), response.getString("accountId"), response.getString("name"),
                            response.getString("birthday"), response.getString("phone"));
                } else {
                    Toasty.error(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Error error) throws JSONException {
                Toasty.error(mContext, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * Stores the account and the signed-in state, then shows the profile in MainActivity or
     * closes AuthActivity, so that the cart's checkout opens CheckoutActivity.
     */
    static void signedIn(Fragment fragment, boolean inMain, String accountId, String name, String birthday, String phone) {
        // CheckoutActivity sends the accountId saved here with each order.
        AndroidUtilities.setPreference("accountId", accountId);
        AndroidUtilities.setPreference("name", name);
        AndroidUtilities.setPreference("birthday", birthday);
        AndroidUtilities.setPreference("phone", phone);
        // Stored as the string "true", not as a boolean.
        AndroidUtilities.setPreference("isAuth", "true");

        if (inMain) {
            // With inMain true, the host is cast to MainActivity to retitle the toolbar before the
            // profile replaces this fragment.
            MainActivity activity = (MainActivity) fragment.getActivity();
            activity.changeToolbarTitle(activity.getResources().getString(R.string.title_profile));
            // commitAllowingStateLoss lets the swap go through even if the activity has already
            // saved its state, as can happen when the reply arrives late; commit would throw
            // there.
            fragment.getFragmentManager().beginTransaction().replace(R.id.mainContainer, new ProfileFragment()).commitAllowingStateLoss();
        } else {
            fragment.getActivity().finish();
        }
    }
}
