/*
 * Builds a queried list of container objects whose parentURI equals the given one, sorted by
 * display_order ascending. Each JSON result becomes a Category tagged with this list's type.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

public class CategoryList extends aquaObjectList {

    public String type = null;

    public CategoryList(aqua Aqua, String type, String parentURI) {
        super(Aqua);
        this.type = type;
        aquaQuery mAquaQuery = new aquaQuery("application/cdmi-container");
        mAquaQuery.setRootCondition(0, "parentURI", "== ", parentURI);
        mAquaQuery.setMetadataNeedAllFields(Category.needFields);
        mAquaQuery.setOrderBy("+SelfMetadata:display_order");
        setAquaQuery(mAquaQuery);
        setEachNumber(0);
    }

    @Override
    public aquaObject getObjectByJSONObject(JSONObject jObject) {
        Category mCategory = new Category(mAqua, type, jObject);
        // A result with no display_order yields null instead of a Category.
        if (mCategory.display_order == null) {
            mCategory = null;
        }
        return mCategory;
    }

}
