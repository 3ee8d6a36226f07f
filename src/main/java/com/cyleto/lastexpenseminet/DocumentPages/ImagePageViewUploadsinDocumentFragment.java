/*
 * Shows one uploaded document image in a fragment. onCreateView reads the file name from the
 * fragment arguments, makes the progress bar visible, configures the shared Universal Image Loader
 * singleton and then passes the name, image view and progress bar to
 * Universalimageloader.setImage. initImageLoader must run before showDocument because the
 * ImageLoader singleton needs a configuration before it can display anything.
 */
package com.cyleto.lastexpenseminet.DocumentPages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.cyleto.lastexpenseminet.LoginPage.SessionHandler;
import com.cyleto.lastexpenseminet.R;
import com.cyleto.lastexpenseminet.Util.HttpsTrustManager;
import com.cyleto.lastexpenseminet.Util.ServerAddress;
import com.cyleto.lastexpenseminet.Util.Universalimageloader;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePageViewUploadsinDocumentFragment extends Fragment {

    private static final String KEY_FILE_NAME = "filename";
    private ProgressBar spinner;
    private ImageView imageView;
    private SessionHandler session;
    private String documentName;

    public ImagePageViewUploadsinDocumentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vDocsImages = inflater.inflate(R.layout.fragment_imagepageviewuploadsindocumentfragment, container, false);
        session = new SessionHandler(getActivity().getApplicationContext());
        session.getUserDetails();
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments Bundle holding "filename"; without one,
        // getArguments returns null and this line throws.
        documentName = arguments.getString(KEY_FILE_NAME);

        imageView=vDocsImages.findViewById(R.id.imageViewUploadedDocs);
        spinner = vDocsImages.findViewById(R.id.progressBarViewImage);
        spinner.setVisibility(View.VISIBLE);

        initImageLoader();
        showDocument();

        return vDocsImages;
    }

    private void initImageLoader() {
        Universalimageloader universalImageLoader=new Universalimageloader(getActivity());
        ImageLoader.getInstance().init(universalImageLoader.getConfig());
    }

    private void showDocument() {
        HttpsTrustManager.allowMINETSSL();
        // Spaces in the name are percent-encoded so it can form part of a URL: for example, "my
        // cert.jpg" becomes "my%20cert.jpg". No other character is escaped.
        Universalimageloader.setImage(documentName.replaceAll(" ","%20"),imageView,spinner,ServerAddress.of("https://files.example/Certs/"));

    }

}
