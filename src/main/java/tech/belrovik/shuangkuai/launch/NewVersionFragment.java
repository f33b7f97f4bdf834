/*
 * Shows one welcome page as a single image from the app's assets. getInstance keeps the asset path
 * both in a field and in the fragment arguments. onCreateView falls back to the argument when the
 * field is empty, as after the system recreates the fragment through its no-argument constructor,
 * then decodes the image into the view.
 */
package tech.belrovik.shuangkuai.launch;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import tech.belrovik.shuangkuai.R;

public class NewVersionFragment extends Fragment {
    private View mainView;
    private ImageView image;
    private String path;

    protected static NewVersionFragment getInstance(String path) {
        NewVersionFragment f = new NewVersionFragment();
        f.path = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = View.inflate(getActivity(), R.layout.fragment_new_version, null);
        image = (ImageView) mainView.findViewById(R.id.image);
        if (path == null && getArguments() != null) {
            path = getArguments().getString("path");
        }
        // A missing or unreadable asset only logs the error and leaves the image blank; the stream
        // is closed in finally either way.
        InputStream in = null;
        try {
            in = getActivity().getAssets().open(path);
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return mainView;
    }
}
