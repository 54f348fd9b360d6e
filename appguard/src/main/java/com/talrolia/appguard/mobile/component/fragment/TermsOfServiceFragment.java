/*
 * Shows the licence text from a raw resource as HTML in a WebView with zoom controls and a
 * transparent background. The resource is read fully into memory before it is loaded.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talrolia.appguard.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermsOfServiceFragment extends SherlockFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.terms_of_service_fragment, container, false);
        final WebView tos = (WebView) view.findViewById(R.id.tos_text);
        final String html = readRawResource(R.raw.licence);
        tos.loadData(html, "text/html; charset=UTF-8", "UTF-8");
        tos.getSettings().setBuiltInZoomControls(true);
        tos.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Copies the stream one byte at a time into a buffer and decodes it with
     * ByteArrayOutputStream.toString, which uses the platform default charset. On an IOException
     * the error is printed and whatever was read so far is returned.
     */
    private String readRawResource(final int resId) {
        final InputStream ris = getResources().openRawResource(resId);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int r;
            while ((r = ris.read()) != -1) {
                baos.write(r);
            }
            ris.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return baos.toString();
    }
}
