/*
 * Shows a list of place names, each with an icon taken from a typed array at the same index; row
 * inflation and the icon are handled here, and the name text is left to ArrayAdapter.
 */
package com.fenravio.ebikeapp3.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.fenravio.ebikeapp3.R;

public class NearbyAdapter extends ArrayAdapter<String> {
    private static final String TAG = "NearbyAdapter";
    public static final int TAG_KEY = 0;

    private Context mContext;
    private TypedArray mPlaceIconsResId;

    public NearbyAdapter(Context context, String[] objects, TypedArray placeIconsResId) {
        // The extra id tells ArrayAdapter which TextView in the row receives each name.
        super(context, R.layout.row_nearby_layout, R.id.rnl_text,objects);

        mContext = context;
        mPlaceIconsResId = placeIconsResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_nearby_layout, parent, false);
        }

        ImageButton icon = convertView.findViewById(R.id.rnl_icon);
        // Icons are matched to names by position; where the array has no resource at that index,
        // the cafe drawable is used.
        icon.setImageResource(mPlaceIconsResId.getResourceId(position, R.drawable.ic_local_cafe_white_24dp));


        // convertView is no longer null at this point, so the base class reuses this row and only
        // sets the name text in it.
        return super.getView(position, convertView, parent);
    }

}
