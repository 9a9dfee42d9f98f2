package app.velvelio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;

/**
 * "Acerca de": the app's version. Shown from the side menu (MenuLateral) and, inside the About
 * screen, from the "Más" menu.
 */
public class AcercaDe extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_acerca_de, container, false);
        TextView version = (TextView) vista.findViewById(R.id.about_version);
        version.setText(getString(R.string.about_version, new SettingsDAC(getContext()).getVersionApp()));
        return vista;
    }
}
