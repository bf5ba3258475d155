package com.syterix.mylibbase.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A list adapter with selection and an A-Z section index.
 * <p>
 * Items are told apart by the value of their public field identifyAttrName (e.g. "objectID");
 * selectList holds the selected values (with singleSelect, at most one). Sections are the letters
 * A-Z and "#", by the first letter of the public field pyFieldName (no sections without one).
 */
public abstract class ATozBaseAdapter<T> extends BaseAdapter implements SectionIndexer {
	private static Logger Log = Logger.getLogger(ATozBaseAdapter.class);
	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	protected Context mContext;
	protected ArrayList<T> mData;
	private final boolean singleSelect;
	private final String identifyAttrName;
	private final ArrayList<String> selectList;
	private final String pyFieldName;

	public ATozBaseAdapter(Context context, ArrayList<T> data, boolean singleSelect, String identifyAttrName,
			ArrayList<String> selectList, String pyFieldName) {
		mContext = context;
		mData = data;
		this.singleSelect = singleSelect;
		this.identifyAttrName = identifyAttrName;
		this.selectList = selectList != null ? selectList : new ArrayList<String>();
		this.pyFieldName = pyFieldName;
	}

	/**
	 * Marks the item whose identifying value is id as selected; with singleSelect it replaces the
	 * previous selection.
	 */
	public void addSelect(String id) {
		if (id == null)
			return;
		if (singleSelect)
			selectList.clear();
		if (!selectList.contains(id))
			selectList.add(id);
	}

	public boolean isSelect(int position) {
		if (mData == null || position < 0 || position >= mData.size())
			return false;
		String id = readField(mData.get(position), identifyAttrName);
		return id != null && selectList.contains(id);
	}

	@Override
	public Object[] getSections() {
		return pyFieldName == null ? null : SECTIONS;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (pyFieldName == null || mData == null || position < 0 || position >= mData.size())
			return 0;
		String value = readField(mData.get(position), pyFieldName);
		if (value == null || value.length() == 0)
			return SECTIONS.length - 1;
		char c = value.toUpperCase(Locale.ROOT).charAt(0);
		return (c >= 'A' && c <= 'Z') ? c - 'A' : SECTIONS.length - 1;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mData != null) {
			for (int i = 0; i < mData.size(); i++) {
				if (getSectionForPosition(i) >= section)
					return i;
			}
		}
		return 0;
	}

	private static String readField(Object item, String fieldName) {
		if (item == null || fieldName == null)
			return null;
		try {
			Field f = item.getClass().getField(fieldName);
			Object value = f.get(item);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return null;
	}
}
