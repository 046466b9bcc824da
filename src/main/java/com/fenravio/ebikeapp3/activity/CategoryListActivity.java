/*
 * Shows the category names from R.array.categories in a list that can be filtered by typing. When
 * an item is tapped, it returns that item's index in the full array as the NAME_CATEGORY_INDEX
 * extra with RESULT_OK and finishes.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenravio.ebikeapp3.R;

import java.util.Arrays;

public class CategoryListActivity extends ListActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "CategoryListActivity";
	
	private String[] mCategorys;
	
	public static final String NAME_CATEGORY_INDEX = "namecategoryindex";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_categories);
        
        mCategorys = getResources().getStringArray(R.array.categories);
        
        // Use an existing ListAdapter that will map an array
        // of strings to TextViews
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
        		mCategorys));
        
        // Typing narrows the list, which is why onItemClick looks the item up by name instead of
        // using the position.
        getListView().setTextFilterEnabled(true);
        getListView().setOnItemClickListener(this);
        
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// With a typed filter the position is in the filtered list, so the item is looked up there.
		String selectedCategory = (String) parent.getItemAtPosition(position);
        Log.d(TAG, "seletedCategory = " + selectedCategory);
        
        Intent returnIntent = new Intent();
        // The index is looked up in the unfiltered array. For example, with categories [a, b, c]
        // and a filter that leaves only c at position 0, the result is 2. With duplicate names,
        // the first match's index is returned.
        returnIntent.putExtra(NAME_CATEGORY_INDEX, Arrays.asList(mCategorys).indexOf(selectedCategory));
    	this.setResult(Activity.RESULT_OK, returnIntent);
    	finish();
		
	}
}
