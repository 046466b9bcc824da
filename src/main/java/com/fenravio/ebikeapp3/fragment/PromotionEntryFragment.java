/*
 * Single promotion card whose picture opens a web page: the page address is stored as the image's
 * tag and the click handler starts an ACTION_VIEW intent for it.
 */
package com.fenravio.ebikeapp3.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.squareup.picasso.Picasso;

public class PromotionEntryFragment extends Fragment implements View.OnClickListener {
    private ImageView mPic;
    private TextView mText;
    public PromotionEntryFragment() {}

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A view with no tag is ignored; only the picture gets one, from R.string.jr_web.
        if (tag == null)
            return;
        String url = (String)tag;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promotion_entry, container, false);
        mPic = (ImageView) v.findViewById(R.id.fpe_pic);
        mPic.setOnClickListener(this);
        // The URL travels on the view tag and is read back by onClick.
        mPic.setTag(getResources().getString(R.string.jr_web));
        mText = (TextView) v.findViewById(R.id.fpe_text);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded again on each resume; RGB_565 stores two bytes per pixel and no alpha channel.
        Picasso.with(getActivity())
                .load(R.drawable.pic_jf_jr)
                .config(Bitmap.Config.RGB_565)
                .into(mPic);
        mText.setText(R.string.fpe_enter);
    }
}
