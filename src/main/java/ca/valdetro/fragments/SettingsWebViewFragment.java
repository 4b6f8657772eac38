package ca.valdetro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.valdetro.widgets.SettingsWebView;

/**
 * Shows the settings web pages (terms of use, privacy policy, about, FAQ, contact) in a web view
 * that fills the fragment.
 */
public class SettingsWebViewFragment extends BaseFragment {

    private SettingsWebView _webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _webView = new SettingsWebView(inflater.getContext());
        return _webView;
    }

    /**
     * Needs the view, so the fragment must be added first.
     */
    public void loadUrl(String url) {
        _webView.loadUrl(url);
    }
}
