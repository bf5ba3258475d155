/*
 * List adapter that shows each TextLibrary entry as a single check box labelled with its comment,
 * and recycles rows through a ViewHodler kept in each row's tag. Checked state is kept outside the
 * rows, in checkboxStauts keyed by test_library_id. A single enable flag set through setEnable
 * applies to every row the next time getView runs.
 */
package com.syterix.libmyhomework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.syterix.libmyhomework.R;
import com.syterix.mylibaquapaas.assignment.TextLibrary;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProblemDepositoryListAdapter extends BaseAdapter {

    ArrayList<TextLibrary> mData;

    /**
     * Within this adapter the map is only read, and an id with no entry shows as unchecked, so
     * callers record selections here under test_library_id.
     */
    public Map<String, Boolean> checkboxStauts = new HashMap<String, Boolean>();

    boolean isEnable = false;

    public ProblemDepositoryListAdapter(ArrayList<TextLibrary> data){
        mData = data;
    }

    public void setEnable(boolean enable){
        isEnable = enable;
    }

    public boolean isEnable() {
        return isEnable;
    }

    @Override
    public int getCount() {
        if(mData == null){
            return 0;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.problem_depository_item,parent,false);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        }
        else{
            viewHodler = (ViewHodler) convertView.getTag();
        }

        TextLibrary data = mData.get(position);
        if(data != null){
            viewHodler.checkBox.setText(data.comment);

            if(data.test_library_id != null){
                Boolean status = checkboxStauts.get(data.test_library_id);
                viewHodler.checkBox.setChecked(status != null ? status : false);
            }
        }

        // This runs after the data checks, so rows with a null entry still follow the current
        // enable flag.
        viewHodler.checkBox.setEnabled(isEnable);

        return convertView;
    }

    public static class ViewHodler {
        public CheckBox checkBox = null;

        public ViewHodler(View itemView){
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
            ViewUtils.autoFit(itemView);
        }
    }
}
