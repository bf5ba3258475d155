/*
 * Queries the data objects whose parentURI equals a given container, sorted by a picture-sequence
 * metadata field, and builds a PictureFile for each result that carries this list's token, expiry
 * and URI prefix. The same four settings round-trip through JSON, so a list can be rebuilt from
 * its serialized form. After the base list has loaded, listProcessing makes one container query
 * for the comments of every picture at once. It then hands the returned comments, together with
 * locally pending uploads, to each picture's commentList by matching parent paths.
 */
package com.syterix.libpicturebook.data;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureList extends aquaObjectList{
	private static Logger Log = Logger.getLogger(PictureList.class);
	
	/**
	 * JSON keys under which toJSONObject writes the four settings below and setByJSONObject reads
	 * them back.
	 */
	public static String SELF_ATTR_AQUATOKEN = "aquatoken";
	public static String SELF_ATTR_EXPIRES = "expires";
	public static String SELF_ATTR_URIPREFIX = "uriprefix";
	public static String SELF_ATTR_PARENTURI = "parentURI";
	
	private String aquatoken = null;
	/**
	 * Passed to every PictureFile built by this list; zero or below counts as unset and is left
	 * out of the JSON.
	 */
	private long expires = 0;
	public String uriprefix = null;
	
	public String parentURI = null;
	
	public PictureList(aqua _aqua,String _parentURI,String _aquatoken,long _expires,String _uriprefix){
		super(_aqua);
		setEachNumber(0);
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		parentURI = _parentURI;
		
		// Selects CDMI data objects directly under parentURI and sorts them by the sequence
		// metadata, so _objectList order follows file sequence; it also requests every field
		// listed in PictureFile.needFields.
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		_query.setRootCondition(0, "parentURI", "==", parentURI);
		_query.setOrderBy("#SelfMetadata:"+PictureFile.META_COURSE_WARE_FILE_SEQUENCE);
		_query.setMetadataNeedAllFields(PictureFile.needFields);
		this.setAquaQuery(_query);
	}
	/**
	 * Builds the list from a JSON object through the base class alone; this constructor sets no
	 * query of its own.
	 */
	public PictureList(aqua _aqua,JSONObject obj){
		super(_aqua,obj);
	}
	/**
	 * Null strings and a non-positive expiry are skipped rather than written as null or zero. A
	 * JSON error is logged, and the partly filled object is still returned.
	 */
	public JSONObject toJSONObject(){
		JSONObject ret = super.toJSONObject();
		if(ret!=null){
			try{
				if(aquatoken!=null){
					ret.put(SELF_ATTR_AQUATOKEN, aquatoken);
				}
				if(expires>0){
					ret.put(SELF_ATTR_EXPIRES, expires);
				}
				if(uriprefix!=null){
					ret.put(SELF_ATTR_URIPREFIX, uriprefix);
				}
				if(parentURI!=null){
					ret.put(SELF_ATTR_PARENTURI, parentURI);
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	/**
	 * Returns the base class result. Each setting is overwritten only when its key is present and
	 * not JSON null, so missing keys keep current values; a type error is logged and skips the
	 * keys after it.
	 */
	public boolean setByJSONObject(JSONObject obj){
		boolean ret = super.setByJSONObject(obj);
		if(obj!=null){
			try{
				if(obj.has(SELF_ATTR_AQUATOKEN)&&!obj.isNull(SELF_ATTR_AQUATOKEN)){
					aquatoken = obj.getString(SELF_ATTR_AQUATOKEN);
				}
				if(obj.has(SELF_ATTR_EXPIRES)&&!obj.isNull(SELF_ATTR_EXPIRES)){
					expires = obj.getLong(SELF_ATTR_EXPIRES);
				}
				if(obj.has(SELF_ATTR_URIPREFIX)&&!obj.isNull(SELF_ATTR_URIPREFIX)){
					uriprefix = obj.getString(SELF_ATTR_URIPREFIX);
				}
				if(obj.has(SELF_ATTR_PARENTURI)&&!obj.isNull(SELF_ATTR_PARENTURI)){
					parentURI = obj.getString(SELF_ATTR_PARENTURI);
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	/**
	 * Each loaded entry becomes a PictureFile sharing this list's token, expiry and prefix.
	 */
	public aquaObject getObjectByJSONObject(JSONObject obj){
		return new PictureFile(mAqua,obj,aquatoken,expires,uriprefix);
	}
	
	/**
	 * Loads comment containers as objects with attachments, applies Comment's field set to the
	 * caller's query, and turns each entry into a Comment.
	 */
	private class CommentList extends aquaObjectList{
		public CommentList(aqua _aqua,aquaQuery query){
			super(_aqua);
			objectHasAttachment = true;
			query.setMetadataNeedAllFields(Comment.needFields);
			this.setAquaQuery(query);
		}
		public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject obj){
			return new Comment(mAqua,obj);
		}
	}
	
	/**
	 * Comments are attached before super.listProcessing runs, so base processing sees pictures
	 * that already carry their comments.
	 */
	public void listProcessing(){
		if(_objectList.size()>0){
			// parent[i] is the comment path of picture i; the second loop relies on parent and
			// _objectList sharing indices.
			String[] parent = new String[_objectList.size()];
			aquaQuery query = new aquaQuery("application/cdmi-container");
			int i;
			for(i=0;i<_objectList.size();i++){
				PictureFile tmp = (PictureFile)_objectList.get(i);
				// Clears earlier comments so that a reload does not add them twice.
				tmp.commentList.clear();
				String tmpName = ""+tmp.fileSequence;
				// Pads the sequence to three digits with leading zeros: 7 becomes "007" and 42
				// becomes "042", while 1234 stays "1234".
				while(tmpName.length()<3){
					tmpName = "0"+tmpName;
				}
				// For parentURI "/a/", objectName "b", user objectID "u1" and sequence 7, the path
				// is "/a/bu1/007/".
				parent[i] = tmp.parentURI+tmp.objectName+mAqua.mUser.objectID+"/"+tmpName+"/";
				// One root condition per picture, indexed by i, so a single request covers all
				// pictures.
				query.setRootCondition(i, "parentURI", "== ", parent[i]);
			}
			CommentList cList = new CommentList(mAqua,query);
			// Comments are attached only on a 200 response; otherwise every commentList stays
			// empty after the clear above.
			if(cList.getOnline(true,1).code==200){
				ArrayList<aquaObject> tmpList = cList.getList();
				for(i=0;i<parent.length;i++){
					PictureFile file = (PictureFile)_objectList.get(i);
					// Pending uploads for this path are added ahead of the fetched comments, and
					// the returned list is cleared after copying.
					ArrayList<aquaObjectHaveAttachment> comments = AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(mAqua,parent[i]);
					if(comments!=null&&comments.size()>0){
						for(int k=0;k<comments.size();k++){
							file.commentList.add((Comment)comments.get(k));
						}
						comments.clear();
					}
					// j advances only when nothing was removed, because remove(j) shifts the next
					// element into slot j; removing each match also shortens the scan for later
					// pictures.
					for(int j=0;j<tmpList.size();){
						if(tmpList.get(j).parentURI.compareTo(parent[i])==0){
							file.commentList.add((Comment)tmpList.get(j));
							tmpList.remove(j);
						}else{
							j++;
						}
					}
				}
			}
		}
		// Runs whether or not the list was empty or the comment fetch succeeded.
		super.listProcessing();
	}
}
