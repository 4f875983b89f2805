/*
 * Final tutorial page. Its button marks setup as complete and then either closes the host
 * activity, when a MainActivity instance is already registered, or opens MainActivity with a fade
 * and then closes the host.
 */
package com.belvator.privacyadvisor.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvator.privacyadvisor.R;
import com.belvator.privacyadvisor.activities.MainActivity;

public class WizardTutoriaSecondFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		View rootView = inflater.inflate(R.layout.fragment_wizard_second_tutorial,
				container, false);
		
		Button finishTutorialBtn = (Button) rootView.findViewById(R.id.button1);
		finishTutorialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WizardUtils.checkAppStatus reads this flag on later launches to decide whether
				// to skip the EULA. apply updates the in-memory value at once and writes it to
				// disk in the background.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("setupComplete", true).apply();
				if(MainActivity.getGlobalInstance() != null){
					getActivity().finish();
				}else{
					Intent i = new Intent(getActivity(), MainActivity.class);
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					getActivity().finish();
				}
			}
		});
		
		return rootView;
	}
	
}
