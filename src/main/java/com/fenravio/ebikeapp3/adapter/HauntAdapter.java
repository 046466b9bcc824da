/*
 * Lists HauntBean names, one per row, each with a delete button. The bean is stored as the tag of
 * both the delete button and the row view. The adapter handles button clicks itself by passing the
 * button's tag to the OnDeleteHauntListener, which decides what deleting means.
 */
package com.fenravio.ebikeapp3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.HauntBean;

import java.util.List;

public class HauntAdapter extends ArrayAdapter<Bean> implements View.OnClickListener {

    private static final String TAG = "HauntAdapter";

    private OnDeleteHauntListener mListener;
    private Context mContext;

    public static final int TAG_KEY = 0;

    public HauntAdapter(Context context, List<Bean> beans, OnDeleteHauntListener listener) {
        // The text view id is passed to ArrayAdapter as well, though getView fills each row
        // itself.
        super(context, R.layout.row_haunt_layout, R.id.rhl_text ,beans);
        mContext = context;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.row_haunt_layout, parent, false);

        TextView textView = (TextView) convertView.findViewById(R.id.rhl_text);
        ImageButton button = (ImageButton) convertView.findViewById(R.id.rhl_delete);
        // Every item must be a HauntBean; any other Bean type fails this cast.
        HauntBean hauntBean = (HauntBean) getItem(position);
        textView.setText(hauntBean.getName());
        // The tag is set again on each bind, so a recycled row's button reports its current bean.
        button.setTag(hauntBean);
        button.setOnClickListener(this);

        // set the hauntBean in the tag of convertView
        convertView.setTag(hauntBean);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the HauntBean set in getView, since only delete buttons register this
        // listener.
        mListener.onDeleteHauntButtonClick(v.getTag());
    }

    public interface OnDeleteHauntListener {
        void onDeleteHauntButtonClick(Object tag);
    }
}
