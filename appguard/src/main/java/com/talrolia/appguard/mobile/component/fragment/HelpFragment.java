/*
 * Displays a help page, stored as a raw HTML resource, in a WebView on a transparent background.
 * readRawResource copies the resource byte by byte into memory, and onCreateView hands the
 * resulting string to the WebView.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talrolia.appguard.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpFragment extends SherlockFragment {

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        WebView webView = (WebView) view.findViewById(R.id.help_view);
        String html = readRawResource(R.raw.help);
        // The page is passed in as data with UTF-8 declared, so it is not fetched from any URL.
        webView.loadData(html, "text/html; charset=UTF-8", "UTF-8");
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        // A transparent page lets the layout background show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    private String readRawResource(int res) {
        InputStream in = getResources().openRawResource(res);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            int b;
            for(;;) {
                b = in.read();
                if (b == -1)
                    break;
                out.write(b);
            }
            in.close();
        } catch (IOException e) { 
            // A read error is only printed; the bytes read up to that point are still returned,
            // and an empty page results if there were none.
            e.printStackTrace();
        }     

        return out.toString();
    }
}
