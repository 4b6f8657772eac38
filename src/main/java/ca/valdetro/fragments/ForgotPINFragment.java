/*
 * Shows the forgot-PIN screen, whose admin-login button finishes the current activity, logs the
 * session out and starts AuthenticationActivity with two string extras.
 */
package ca.valdetro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.app.Session;

/**
 * This class presents the Forgot PIN Fragment, including a link to login as an admin.
 */
public class ForgotPINFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_forgot_pin,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button adminButton = (Button) view.findViewById(R.id.login_as_admin_btn);
        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity only schedules its end, so getActivity still returns it
                // when the intent is built below.
                getActivity().finish();
                // Logging out before authentication starts means the login screen opens with no
                // active session.
                Session.getSharedInstance().logout();

                Intent i = new Intent(getActivity(), AuthenticationActivity.class);
                i.putExtra("CV55", "Connexion");
                i.putExtra("event3", "");
                startActivity(i);
            }
        });
    }
}
