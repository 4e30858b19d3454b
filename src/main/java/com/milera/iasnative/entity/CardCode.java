/*
 * Parses a card description out of a request object and fills cardInfo, the optional
 * studentIDInfo, and the choices and topics lists from the topic array. All the work happens in
 * the constructor, so the public fields are ready once it returns. A missing required key surfaces
 * as JSONException.
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 卡编码 
 */
public class CardCode {
	
	public JSONObject cardInfo;    //card对象
	public StudentIDInfo studentIDInfo;    //studentID对象
	public List<Choice> choices = new ArrayList<Choice>();  //选择题集合
	public List<Topic> topics = new ArrayList<Topic>();  //题目集合
	
	
	// 构造函数 
	public CardCode(JSONObject params) throws JSONException{
		
		// cardCode holds JSON as text, so it is read with getString and then parsed a second time.
		String cardCodeJsonStr = params.getString("cardCode");
		JSONObject cardCodeObj = new JSONObject(cardCodeJsonStr);
		//解析
		
		//card
		if (cardCodeObj.has("card")) {
			cardInfo = cardCodeObj.getJSONObject("card");
		}else {
			// Without a card object, one is built from the top-level pageCount and currentPage,
			// which are both required. eid is copied when present and set to 0 when absent.
			int pageCount = cardCodeObj.getInt("pageCount");
			int currentPage = cardCodeObj.getInt("currentPage");
			cardInfo = new JSONObject();
			cardInfo.put("pageCount", pageCount);
			cardInfo.put("currentPage", currentPage);
			if (cardCodeObj.has("eid")) {
				int exerciseSheetID = cardCodeObj.getInt("eid");
				cardInfo.put("eid", exerciseSheetID);
			}else {
				cardInfo.put("eid", 0);
			}
		}
		
		//studentID
		if (cardCodeObj.has("studentID")) {
			JSONObject studentIDJson = cardCodeObj.getJSONObject("studentID");
			// The object is turned back into text for JsonMapper, which returns null when mapping
			// fails, so studentIDInfo is null either when the key is missing or when mapping
			// fails.
			studentIDInfo = JsonMapper.fromJson(studentIDJson.toString(),StudentIDInfo.class);
		}
		
		//topic
		JSONArray jsonArray = cardCodeObj.getJSONArray("topic");
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject topicObj = jsonArray.getJSONObject(i);
			int type = topicObj.getInt("type");
			if (type==1) {
				if (topicObj.has("blockPiecesRect")) { //选择题
					Choice choice = JsonMapper.fromJson(topicObj.toString(), Choice.class);
					this.choices.add(choice);
				}else {
					Topic topic = JsonMapper.fromJson(topicObj.toString(), Topic.class);
					this.topics.add(topic);
				}
			}else if (type==2) {
				Topic topic = JsonMapper.fromJson(topicObj.toString(), Topic.class);
				this.topics.add(topic);
			}
		}

	}
	
}
